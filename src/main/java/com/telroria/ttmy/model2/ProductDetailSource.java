/*
 * Contract for the product detail screen: one asynchronous load, getters over the loaded detail,
 * and a step that saves order details.
 */
package com.telroria.ttmy.model2;

import com.telroria.ttmy.callback2.RefreshCallback;

import java.util.List;

public interface ProductDetailSource {

	/**
	 * return null,if not loaded!
	 */
	List<String> getPageImages();

	void loadDetail(String productId, RefreshCallback callback);

	String getPicNum();

	String getPageTotal();

	String getPrice();

	void saveOrderInfo();

	boolean hasDetail();

}
