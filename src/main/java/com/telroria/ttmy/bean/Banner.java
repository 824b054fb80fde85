package com.telroria.ttmy.bean;

/**
 * A home banner, read by Gson from appapi/getslide/place/1: the image key and the id of the
 * article it opens.
 */
public class Banner {

    private String icon;

    private String article_id;

    public String getIcon() {
        return icon;
    }

    public String getArticle_id() {
        return article_id;
    }
}
