/*
 * Callbacks that show banner image URLs, a message count, a list of home content items and a text
 * message.
 */
package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.HomeContentBean;

import java.util.List;

public interface HomeView {

    public void showBanners(List<String> imageUrls);

    public void showMessageCount(int count);

    public void showContents(List<HomeContentBean> list);

    public void showMessage(String message);
}
