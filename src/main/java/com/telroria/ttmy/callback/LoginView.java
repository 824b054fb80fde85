package com.telroria.ttmy.callback;

public interface LoginView {
    public void showPage(int pageIndex);

    public void showError(String msg);

    public void showCodeSent(String msg);

    public void showCountdown(int seconds);

    public void showPhoneError(String msg);
}
