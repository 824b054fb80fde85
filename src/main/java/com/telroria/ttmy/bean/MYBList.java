package com.telroria.ttmy.bean;

import java.util.List;

/**
 * The MeiYinBi (points) page, read by Gson: total points ever obtained, the current score and the
 * history lines. total and score are text, as the presenter takes them.
 */
public class MYBList {

    private String total;
    private String score;
    private List<MYB> list;

    public String getTotal() {
        return total;
    }

    public String getScore() {
        return score;
    }

    public List<MYB> getList() {
        return list;
    }
}
