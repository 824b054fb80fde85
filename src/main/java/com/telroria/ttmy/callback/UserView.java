/*
 * Callbacks for account screens: getters read the phone number, code and password fields,
 * askResetCode answers with a boolean, and results come back as toasts and success hooks.
 */
package com.telroria.ttmy.callback;

public interface UserView {
    public String getPhoneNumber();

    public String getVerificationCode();

    public String getPassword();

    public String getNewPassword();

    public String getPasswordConfirmation();

    public String getPictureCode();

    public boolean askResetCode();

    public void showToast(int resId);

    public void showToast(String text);

    public void onLoginSuccess();

    /**
     * These default methods do nothing, so an implementor overrides only the events its screen
     * uses.
     */
    public default void showCodeSent() {}

    public default void onSendCodeFailed() {}

    public default void showPictureCodeDialog() {}

    public default void onPasswordChanged() {}

    public default void onRegisterSuccess() {}

    public default void showLoading() {}

    public default void hideLoading() {}
}
