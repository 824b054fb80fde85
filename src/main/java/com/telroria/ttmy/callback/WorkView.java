package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.Coupon;

import java.util.List;

public interface WorkView {
    public void showProgress(float progress, String msg);

    public void showCoupons(List<Coupon> coupons);

    public void showError(String field);

    public String getTitle();

    public void showLoading();

    public void hideLoading();

    public void onRefresh();
}
