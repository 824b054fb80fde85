/*
 * Bundles a list of MYBMessage as res and a list of OrderMessage as res1. Both lists are kept as
 * the same objects passed in or set, so changes made through any reference to them are shared.
 */
package com.telroria.ttmy.bean;

import java.util.List;

public class UserMessage {
    private List<MYBMessage> res;
    private List<OrderMessage> res1;

    public UserMessage(List<MYBMessage> res, List<OrderMessage> res1) {
        this.res = res;
        this.res1 = res1;
    }

    public List<MYBMessage> getRes() {
        return this.res;
    }

    public List<OrderMessage> getRes1() {
        return this.res1;
    }

    public void setRes(List<MYBMessage> res) {
        this.res = res;
    }

    public void setRes1(List<OrderMessage> res1) {
        this.res1 = res1;
    }
}
