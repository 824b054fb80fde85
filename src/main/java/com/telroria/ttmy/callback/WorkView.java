/*
 * Callbacks for coupons on a work: applying a coupon's money and number, listing coupons, reading
 * a typed code, errors, loading and refresh.
 */
package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.Coupon;

import java.util.List;

public interface WorkView {
    public void useCoupon(float money, String number);

    public void showCoupons(List<Coupon> coupons);

    public void showError(String message);

    public String getCouponCode();

    public void showLoading();

    public void hideLoading();

    public void onRefresh();
}
