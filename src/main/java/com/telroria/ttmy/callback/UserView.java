package com.telroria.ttmy.callback;

public interface UserView {
    public String getName();

    public String getNickname();

    public String getAvatar();

    public String getPhone();

    public String getEmail();

    public String getSession();

    public boolean isLogin();

    public void showToast(int resId);

    public void showToast(String text);

    public void onLoginSuccess();

    public default void showCodeSent() {}

    public default void onSendCodeFailed() {}

    public default void showPasswordLogin() {}

    public default void onPasswordChanged() {}

    public default void onRegisterSuccess() {}

    public default void showLoading() {}

    public default void hideLoading() {}
}
