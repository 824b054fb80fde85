/*
 * Reads the user's profile through a UserInfoHolder and pushes each field to a LoginView when
 * refresh is called.
 */
package com.telroria.ttmy.presenter;

import android.content.Context;

import com.telroria.ttmy.model2.UserInfoHolder;
import com.telroria.ttmy.callback.LoginView;
import com.telroria.ttmy.fragment.BaseFragment;

public class ProfilePresenter {
    private final LoginView view;
    private final UserInfoHolder model;

    public ProfilePresenter(LoginView view) {
        this.view = view;
        Context context = (view instanceof Context) ? (Context) view : null;
        // A BaseFragment view supplies its activity, overriding the Context case; any other view
        // leaves context null.
        if (view instanceof BaseFragment) {
            context = ((BaseFragment)view).getActivity();
        }
        this.model = new UserInfoHolder(context);
    }

    public void refresh() {
        // load runs before the avatar, nickname, mobile, balance and coupon count are pushed; the
        // plain getters below do not call load.
        model.load();
        view.showAvatar(model.getFace());
        view.showNickname(model.getNickname());
        view.showMobile(model.getMobile());
        view.showBalance(model.getBalance());
        view.showCouponCount(model.getCouponCount());
    }

    public String getFace() {
        return this.model.getFace();
    }

    public String getNickname() {
        return this.model.getNickname();
    }

}
