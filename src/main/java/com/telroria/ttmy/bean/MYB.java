package com.telroria.ttmy.bean;

/**
 * One line of the MeiYinBi (points) history, read by Gson. score is text with its sign, "+n" for a
 * gain and "-n" for a deduction; the list colours the line from that sign.
 */
public class MYB {
    private String score;
    private String detail;
    private String create_time;

    public String getCreate_time() {
        return create_time;
    }

    public String getDetail() {
        return detail;
    }

    public String getScore() {
        return score;
    }
}
