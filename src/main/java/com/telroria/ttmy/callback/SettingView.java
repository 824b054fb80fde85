/*
 * Callbacks that show order figures and receiver details. Most values arrive as display strings,
 * but the payable and coupon amounts come as floats and the coupon count as an int. getRemarks is
 * the only method that reads a value back from the screen.
 */
package com.telroria.ttmy.callback;

public interface SettingView {

    public void showOrderIcon(String value);

    public void showWorkImage(String value);

    public void showTitleCount(String value, String extra);

    public void showOrderPrice(String value);

    public void showShipFee(String value);

    public void showSubtotal(String value);

    public void showPayable(float value);

    public void showMaxDiscount(String value);

    public void showCoverTitle(String value);

    public void showCount(String value);

    public void showDiscount(String value);

    public void showCouponAmount(float value);

    public void showCouponCount(int value);

    public void showReceiverName(String value);

    public void showPhone(String value);

    public void showAddress(String value);

    public void showOrderInfo(String key, float value, String extra);

    public String getRemarks();
}
