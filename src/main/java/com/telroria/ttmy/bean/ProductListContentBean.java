package com.telroria.ttmy.bean;

/**
 * One product of a category's product list, read by Gson. All fields are strings; price is parsed
 * as a float by the list, so it must hold a number.
 */
public class ProductListContentBean {
    private String id;
    private String title;
    private String price;
    private String cover;

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
