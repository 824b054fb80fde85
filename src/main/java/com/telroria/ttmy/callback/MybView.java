package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.MYB;

import java.util.List;

public interface MybView {
    public void showMybList(List<MYB> mybList);

    public void showMybTitle(String msg);

    public void showMybImage(String msg);

    public void showMybError(String msg);
}
