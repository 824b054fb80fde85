package com.telroria.ttmy.callback;

public interface UserView {
    public String getName();

    public String getNickname();

    public String getAvatar();

    public void setGender(int gender);

    public String getPhone();

    public String getEmail();

    public void setToken(String token);

    public String getSession();

    public boolean isLogin();

    public void clearSession();

    public void refreshProfile();

    public void logout();

    public void clearCache();
}
