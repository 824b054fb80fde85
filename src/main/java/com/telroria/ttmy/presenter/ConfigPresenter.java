/*
 * Presenter for the order confirmation screen, keeping a SettingView and a SubmitOrderModel in
 * step. The single constructor argument must be both the view and an Android Context. Each user
 * action (count, discount, coupon, address) calls one model method and then re-reads the amounts
 * that change, so the view never recomputes prices. couponInUse, set by setCoupon, decides whether
 * the coupon-count hint may still be shown. Submitting passes the view's remarks to the model and
 * shows the resulting order info when the model reports back.
 */
package com.telroria.ttmy.presenter;

import android.content.Context;

import com.telroria.ttmy.model2.OrderContract;
import com.telroria.ttmy.model2.SubmitOrderModel;
import com.telroria.ttmy.callback.SettingView;
import com.telroria.ttmy.callback2.RefreshCallback;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class ConfigPresenter {


    private final SettingView view;
    private final OrderContract service;
    /**
     * True only after setCoupon received a positive amount; while true, showHint leaves the
     * coupon-count hint alone.
     */
    private boolean couponInUse;

    /**
     * obj must implement SettingView and be a Context, or one of the two casts throws
     * ClassCastException.
     */
    public ConfigPresenter(Object obj) {
        couponInUse = false;
        this.view = (SettingView) obj;
        this.service = new SubmitOrderModel((Context) obj);
    }

    /**
     * loadOrderInfo must run first so that every getter below reads freshly loaded order data.
     */
    private void pushState() {
        service.loadOrderInfo();
        view.showOrderIcon(service.getOrderIcon());
        view.showWorkImage(service.getMouldName());
        view.showTitleCount(service.getStandard(), service.getPageCount());
        view.showOrderPrice(service.getOrderPrice());
        view.showShipFee(service.getShipFee());
        view.showSubtotal(service.getSubtotal());
        view.showPayable(service.getPayableAmount());
        view.showMaxDiscount(service.getMaxDiscount());
        view.showCoverTitle(service.getCoverTitle());
    }


    /**
     * The count is shown first, then the address, then the order amounts, then the coupon hint.
     */
    public void init() {
        view.showCount(service.getCount());
        showAddress();
        pushState();
        showHint();
    }

    /**
     * An amount of 0 or less clears coupon use and brings the coupon-count hint back; a positive
     * amount shows the amount the model returns from setCouponAmount. For example setCoupon(0, n)
     * shows the hint, while setCoupon(5, n) shows the model's accepted amount instead. Payable and
     * discount are refreshed in both cases.
     */
    public void setCoupon(float amount, String couponNumber) {
        couponInUse = amount > 0;
        service.setCouponNumber(couponNumber);
        if (!couponInUse) {
            service.setCouponAmount(amount);
            showHint();
        } else {
            float couponAmount = service.setCouponAmount(amount);
            view.showCouponAmount(couponAmount);
        }
        view.showPayable(service.getPayableAmount());
        view.showDiscount(service.getDiscount());
    }

    public void increaseCount() {
        view.showCount(service.increaseCount());
        view.showSubtotal(service.getSubtotal());
        view.showPayable(service.getPayableAmount());
    }

    /**
     * Unlike increaseCount, this also refreshes the discount, since the model may lower it when
     * the count drops.
     */
    public void decreaseCount() {
        view.showCount(service.decreaseCount());
        view.showSubtotal(service.getSubtotal());
        view.showPayable(service.getPayableAmount());
        view.showDiscount(service.getDiscount());
    }
    /**
     * The model returns the new discount; payable is re-read because it depends on it.
     */
    public void increaseDiscount() {
        view.showDiscount(service.increaseDiscount());
        view.showPayable(service.getPayableAmount());
    }

    public void decreaseDiscount() {
        view.showDiscount(service.decreaseDiscount());
        view.showPayable(service.getPayableAmount());
    }

    public void showAddress() {
        service.loadAddress();
        view.showReceiverName(service.getReceiverName());
        view.showPhone(service.getPhone());
        view.showAddress(service.getAddress());
    }

    public VolleyImageLoader getRequestHelper() {
        return service.getRequestHelper();
    }

    public void submitOrder() {
        // The request carries the remarks typed on the view. Order info and amounts are shown on every
        // completion.
        service.submitOrder(new RefreshCallback() {
            @Override
            public void onStatus(int progress, String message) {

            }

            @Override
            public void onRefreshed(boolean success) {
                String orderInfo = service.getOrderInfo();
                float money = service.getPayableAmount();
                view.showOrderInfo(orderInfo, money, service.getPayPrice());
            }
        }, view.getRemarks());
    }


    public String getWorkName() {
        return service.getWorkName();
    }

    public String getOrderId() {
        return service.getOrderId();
    }

    public String getWorkId() {
        return service.getWorkId();
    }

    /**
     * Hidden while a coupon is applied, so the count of available coupons only shows when none is
     * chosen.
     */
    public void showHint() {
        if (!couponInUse) {
            int couponCount = service.getCouponCount();
            view.showCouponCount(couponCount);
        }
    }

    public boolean isCoupon() {
        return service.isCoupon();
    }


}
