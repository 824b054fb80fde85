package com.telroria.ttmy.bean;

/**
 * One common question with its answer, read by Gson from the FAQ list.
 */
public class FAQBean {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
