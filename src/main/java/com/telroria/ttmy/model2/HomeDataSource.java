/*
 * Contract for home screen data: asynchronous loads of contents and banners reported through
 * RefreshCallback, then getters over the loaded lists.
 */
package com.telroria.ttmy.model2;

import com.telroria.ttmy.bean.HomeContentBean;
import com.telroria.ttmy.callback2.RefreshCallback;

import java.util.List;

public interface HomeDataSource {

	void loadContents(RefreshCallback callback);

	int getMessageCount();

	void loadBanners(RefreshCallback callback);

	List<HomeContentBean> getContents();

	List<String> getBannerIcons();

	String getArticleId(int index);

}
