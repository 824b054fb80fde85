/*
 * Holds one item's fields as strings, all null until set, since only the default constructor
 * exists. The getters and setters read and replace single fields with no conversion or validation.
 */
package com.telroria.ttmy.bean;

public class Technical {
    private String description;
    private String good_title;
    private String id;
    /**
     * is_coupon is also a string, so callers compare its text rather than test a boolean.
     */
    private String is_coupon;
    private String name;
    private String pid_title;
    /**
     * price and shipfee are kept as text exactly as set, so any arithmetic needs parsing by the
     * caller, which must also handle null.
     */
    private String price;
    private String shipfee;
    private String thumbnail;

    public String getDescription() {
        return this.description;
    }

    public String getGood_title() {
        return this.good_title;
    }

    public String getId() {
        return this.id;
    }

    public String getIs_coupon() {
        return this.is_coupon;
    }

    public String getName() {
        return this.name;
    }

    public String getPid_title() {
        return this.pid_title;
    }

    public String getPrice() {
        return this.price;
    }

    public String getShipfee() {
        return this.shipfee;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGood_title(String good_title) {
        this.good_title = good_title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_coupon(String is_coupon) {
        this.is_coupon = is_coupon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid_title(String pid_title) {
        this.pid_title = pid_title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShipfee(String shipfee) {
        this.shipfee = shipfee;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
