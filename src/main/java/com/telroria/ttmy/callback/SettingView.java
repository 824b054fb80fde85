package com.telroria.ttmy.callback;

public interface SettingView {

    public void saveValue(String key, String value);

    public void saveValues(String key, String value, String extra);

    public void setTabIndex(int tabIndex);

    public void showAvatar(String value);

    public void showCache(String value);

    public void showEmail(String value);

    public void showName(String value);

    public void showNickname(String value);

    public void showPhone(String value);

    public void showVersion(String value);

    public String getToken();

    public void setToken(String token);

    public void showNotice(String value);

    public void showUpdate(String value);

    public void showPrivacy(String value);

    public void showAbout(String value);

    public void showFeedback(String value);

    public void showLanguage(String value);
}
