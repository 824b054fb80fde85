package com.telroria.ttmy.bean;

/**
 * An article opened from a home banner, read by Gson from appapi/articledetail: a title and its
 * HTML content.
 */
public class Article {

    private String title;

    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
