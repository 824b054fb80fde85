package com.telroria.ttmy.callback2;

public interface RefreshCallback {
    void onRefreshed(boolean success);
    void onItemSelected(int max,String text);
}
