package com.telroria.ttmy.bean;

/**
 * The user agreement, read by Gson; content is HTML.
 */
public class UserProtocol {

    private String content;

    public String getContent() {
        return content;
    }
}
