package com.telroria.ttmy.callback;

import java.util.List;

public interface ListView2 {
    public void showItems(List<String> list);

    public void showCount(String text);

    public void showDetail(String text);

    public void showHint(String text);

    public void showWarning(String text);
}
