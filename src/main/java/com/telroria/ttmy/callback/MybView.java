/*
 * Callbacks that show a list of MYB beans plus obtained, count and used values passed as message
 * strings.
 */
package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.MYB;

import java.util.List;

public interface MybView {
    public void showMybList(List<MYB> mybList);

    public void showObtainedMyb(String msg);

    public void showMybCount(String msg);

    public void showUsedMyb(String msg);
}
