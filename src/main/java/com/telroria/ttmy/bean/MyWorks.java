/*
 * Holds one saved work as listed for a user: ids for the user, good, category and product, names,
 * picture and good picture, times, prices, page total and standard, share and coupon flags, scale,
 * shipping fee, title, and two int states. It has only the implicit constructor and plain getters
 * and setters, so every field is null or 0 until its setter runs. Several names match JWork's
 * fields, but no method here converts between the two classes.
 */
package com.telroria.ttmy.bean;

public class MyWorks {

    /**
     * id, uid, good_id, cate_id and product_id are all Strings, so comparing them with numeric ids
     * needs parsing.
     */
    private String id;
    private String uid;
    private String good_id;
    /**
     * category and cate_id are kept apart, as are product_catename and product_id; each getter
     * returns only its own field.
     */
    private String category;
    private String status;
    private String work_name;
    private String good_name;
    private String picture;
    private String create_time;
    private String update_time;
    private String cate_id;
    private String product_id;
    private String product_catename;
    /**
     * price and oprice are text, so any difference or discount has to be computed by parsing both,
     * and either may be null.
     */
    private String price;
    private String oprice;
    private String good_pic;
    /**
     * pagetotal is text here, while JWork's six-argument constructor builds the same kind of field
     * from an int.
     */
    private String pagetotal;
    private String isshare;
    /**
     * scale and isshare are kept as text with no parsing.
     */
    private String scale;
    /**
     * over and continue_edit are the only int fields and read 0 when never set, whereas an unset
     * String field reads null.
     */
    private int over;
    private int continue_edit;
    private String shipfee;
    private String page_standard;
    private String is_coupon;
    /**
     * title is stored apart from work_name and good_name.
     */
    private String title;

    public String getCate_id() {
        return cate_id;
    }

    public String getCategory() {
        return category;
    }

    public int getContinue_edit() {
        return continue_edit;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getGood_pic() {
        return good_pic;
    }

    public String getId() {
        return id;
    }

    public String getIs_coupon() {
        return is_coupon;
    }

    public String getIsshare() {
        return isshare;
    }

    public String getOprice() {
        return oprice;
    }

    public int getOver() {
        return over;
    }

    public String getPage_standard() {
        return page_standard;
    }

    public String getPagetotal() {
        return pagetotal;
    }

    public String getPicture() {
        return picture;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_catename() {
        return product_catename;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getScale() {
        return scale;
    }

    public String getShipfee() {
        return shipfee;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getWork_name() {
        return work_name;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContinue_edit(int continue_edit) {
        this.continue_edit = continue_edit;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public void setGood_pic(String good_pic) {
        this.good_pic = good_pic;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_coupon(String is_coupon) {
        this.is_coupon = is_coupon;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public void setOprice(String oprice) {
        this.oprice = oprice;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public void setPage_standard(String page_standard) {
        this.page_standard = page_standard;
    }

    public void setPagetotal(String pagetotal) {
        this.pagetotal = pagetotal;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_catename(String product_catename) {
        this.product_catename = product_catename;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setShipfee(String shipfee) {
        this.shipfee = shipfee;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }
}
