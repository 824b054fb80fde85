package com.telroria.ttmy.bean;

/**
 * One product of a home category, read by Gson from the "sub" array of the category list. All
 * fields are strings and stay null when the JSON has no such key. id is the product category id
 * (stored as "cate_id"), cover is the product icon and cover2 the large image shown in the product
 * summary list. price is text for R.string.product_price and is not parsed here.
 */
public class Cover {
    private String id;
    private String title;
    private String price;
    private String standard;
    private String cover;
    private String cover2;

    public String getCover() {
        return cover;
    }

    public String getCover2() {
        return cover2;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getStandard() {
        return standard;
    }

    public String getTitle() {
        return title;
    }
}
