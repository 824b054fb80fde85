/*
 * Lets the presenter show amounts as ready-made strings, with only the payable and coupon amounts
 * as floats; the increase and decrease methods change a value and return its new text.
 */
package com.telroria.ttmy.model2;

import com.telroria.ttmy.callback2.RefreshCallback;

import king.dominic.jlibrary.http.VolleyImageLoader;

/**
 * What the order screen's presenter (ConfigPresenter) asks of its model: the goods, the amounts,
 * the address and the submit.
 */
public interface OrderContract {

	void loadOrderInfo();

	String getOrderIcon();

	String getMouldName();

	String getStandard();

	String getPageCount();

	String getOrderPrice();

	String getShipFee();

	String getSubtotal();

	float getPayableAmount();

	String getMaxDiscount();

	String getCoverTitle();

	String getCount();

	String increaseCount();

	String decreaseCount();

	String getDiscount();

	String increaseDiscount();

	String decreaseDiscount();

	float setCouponAmount(float amount);

	void setCouponNumber(String couponNumber);

	int getCouponCount();

	boolean isCoupon();

	/**
	 * In SubmitOrderModel the receiver getters return empty text until this finds an address.
	 */
	void loadAddress();

	String getReceiverName();

	String getPhone();

	String getAddress();

	VolleyImageLoader getRequestHelper();

	void submitOrder(RefreshCallback callback, String remarks);

	/**
	 * Filled from the server's answer only after submitOrder succeeds.
	 */
	String getOrderInfo();

	String getPayPrice();

	String getWorkName();

	String getOrderId();

	String getWorkId();
}
