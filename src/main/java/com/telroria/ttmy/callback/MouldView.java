/*
 * Receives mould items already grouped under string keys, with one list for each group.
 */
package com.telroria.ttmy.callback;

import com.telroria.ttmy.bean.MouldItem;

import java.util.List;
import java.util.Map;

/**
 * 模板界面的回调接口声明
 */
public interface MouldView {

    public void showMouldGroups(Map<String, List<MouldItem>> map);
}
