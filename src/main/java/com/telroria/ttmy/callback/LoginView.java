/*
 * Callbacks that show a user's avatar value, nickname and mobile number, plus a balance and coupon
 * count as ints.
 */
package com.telroria.ttmy.callback;

public interface LoginView {
    public void showAvatar(String face);

    public void showNickname(String nickname);

    public void showMobile(String mobile);

    public void showBalance(int balance);

    public void showCouponCount(int couponCount);
}
