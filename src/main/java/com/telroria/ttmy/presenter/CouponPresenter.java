/*
 * Presenter for the coupon list fragment, backed by a CouponModel. A fetch shows loading, sends
 * the code typed in the view, and on completion either refreshes and shows the model's list or
 * shows the model's error message. Opening a coupon applies it only if it has not yet expired.
 */
package com.telroria.ttmy.presenter;

import com.telroria.ttmy.bean.Coupon;
import com.telroria.ttmy.model2.CouponModel;
import com.telroria.ttmy.callback.WorkView;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.fragment.BaseFragment;

import king.dominic.jlibrary.http.ImageLoader;

public class CouponPresenter {

    private final CouponModel service;
    private final WorkView view;

    /**
     * view must be a BaseFragment, since its activity becomes the model's context.
     */
    public CouponPresenter(WorkView view) {
        this.view = view;
        this.service = new CouponModel();
        service.setContext(((BaseFragment)view).getActivity());
    }

    public void requestCoupons() {
        view.showLoading();
        String code = view.getCouponCode();
        // Loading is hidden on both outcomes before the result is handled.
        service.fetchCoupon(code, new RefreshCallback() {
            @Override
            public void onStatus(int progress, String message) {
            }

            @Override
            public void onRefreshed(boolean success) {
                view.hideLoading();
                if (success) {
                    view.onRefresh();
                    showList();
                } else {
                    view.showError(service.getErrorMessage());
                }
            }
        });
    }

    /**
     * end_time is compared in seconds, so the current milliseconds are divided by 1000; an
     * end_time of 100 against a current 99 seconds applies the coupon, and 100 or less shows an
     * error.
     */
    public void openCoupon(int position) {
        Coupon coupon = service.getCoupon(position);
        if (coupon.getEnd_time() > System.currentTimeMillis() / 1000) {
            view.useCoupon(coupon.getMoney(), coupon.getNumber());
        } else {
            view.showError("已过期");
        }
    }

    public ImageLoader getImageLoader() {
        return service.getClient();
    }

    public void showList() {
        view.showCoupons(service.loadCoupons());
    }
}
