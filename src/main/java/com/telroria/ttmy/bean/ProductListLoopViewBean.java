package com.telroria.ttmy.bean;

/**
 * A slide above a category's product list, read by Gson from appapi/getslide/place/2: its image
 * key.
 */
public class ProductListLoopViewBean {

    private String icon;

    public String getIcon() {
        return icon;
    }
}
