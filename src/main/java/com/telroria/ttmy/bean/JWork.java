/*
 * Describes one work: its id, a list of JPage pages, page and edit dimensions, page and picture
 * counts, prices, cover and standard fields, shipping fee and coupon flag. Pages are the only
 * nested data; the copy constructor duplicates each page through JPage's own copy constructor,
 * while every other field is plain text. Being Serializable, the whole object, page list included,
 * can be passed as one serialized value as long as JPage is serializable too.
 */
package com.telroria.ttmy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JWork implements Serializable {

    private String id;
    /**
     * Null until set when built by the no-argument constructor; the copy constructor always leaves
     * it non-null.
     */
    private List<JPage> pages;
    private String page_w;
    private String page_h;
    private String edit_w;
    private String pagetotal;
    private String picnum;
    private String oprice;
    private String price;
    private String cover;
    private String cover_standard;
    private String shipfee;
    private String page_standard;
    private String is_coupon;

    public JWork(){
    }

    /**
     * Builds a new page list even when the source has none, so a source with null pages yields an
     * empty list here. Each JPage is copied, so editing a page in the copy leaves the source's
     * page untouched. The String fields can be shared as they are, since Strings cannot change. A
     * null jWork throws NullPointerException at getPages.
     */
    public JWork(JWork jWork){
        pages = new ArrayList<>();
        List<JPage> jPages = jWork.getPages();
        if (jPages!=null){
            for (JPage jPage:jPages){
                pages.add(new JPage(jPage));
            }
        }
        id = jWork.id;
        page_w = jWork.page_w;
        page_h = jWork.page_h;
        edit_w = jWork.edit_w;
        pagetotal = jWork.pagetotal;
        picnum = jWork.picnum;
        oprice = jWork.oprice;
        price = jWork.price;
        cover = jWork.cover;
        cover_standard = jWork.cover_standard;
        shipfee = jWork.shipfee;
        page_standard= jWork.page_standard;
        is_coupon = jWork.is_coupon;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show here; the
     * counts, prices and cover fields stay null.
     */
    public JWork(String id, List<JPage> pages, String page_w, String page_h, String edit_w) {
        this.id = id;
        this.pages = pages;
        this.edit_w = edit_w;
        this.page_h = page_h;
        this.page_w = page_w;
    }

    /**
     * As the five argument constructor, plus the page count, which is kept as text in pagetotal.
     */
    public JWork(String id, List<JPage> pages, int pagetotal, String page_w, String page_h,
                 String edit_w) {
        this(id, pages, page_w, page_h, edit_w);
        // For example, 24 is stored as "24"; the count is not checked, so 0 or a negative value is
        // stored as given.
        this.pagetotal = String.valueOf(pagetotal);
    }

    public String getCover() {
        return cover;
    }

    public String getCover_standard() {
        return cover_standard;
    }

    public String getEdit_w() {
        return edit_w;
    }

    public String getId() {
        return id;
    }

    public String getIs_coupon() {
        return is_coupon;
    }

    public String getOprice() {
        return oprice;
    }

    public String getPage_h() {
        return page_h;
    }

    public String getPage_standard() {
        return page_standard;
    }

    public String getPage_w() {
        return page_w;
    }

    public List<JPage> getPages() {
        return pages;
    }

    public String getPagetotal() {
        return pagetotal;
    }

    public String getPicnum() {
        return picnum;
    }

    public String getPrice() {
        return price;
    }

    public String getShipfee() {
        return shipfee;
    }

    /**
     * getWork_id and setWork_id read and write the same id field as getId and setId.
     */
    public String getWork_id() {
        return id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCover_standard(String cover_standard) {
        this.cover_standard = cover_standard;
    }

    public void setEdit_w(String edit_w) {
        this.edit_w = edit_w;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_coupon(String is_coupon) {
        this.is_coupon = is_coupon;
    }

    public void setOprice(String oprice) {
        this.oprice = oprice;
    }

    public void setPage_h(String page_h) {
        this.page_h = page_h;
    }

    public void setPage_standard(String page_standard) {
        this.page_standard = page_standard;
    }

    public void setPage_w(String page_w) {
        this.page_w = page_w;
    }

    public void setPages(List<JPage> pages) {
        this.pages = pages;
    }

    public void setPagetotal(String pagetotal) {
        this.pagetotal = pagetotal;
    }

    public void setPicnum(String picnum) {
        this.picnum = picnum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShipfee(String shipfee) {
        this.shipfee = shipfee;
    }

    public void setWork_id(String work_id) {
        this.id = work_id;
    }

    @Override
    public String toString() {
        return "JWork{" +
                "id='" + id + '\'' +
                ", pages=" + pages +
                ", page_w='" + page_w + '\'' +
                ", page_h='" + page_h + '\'' +
                ", edit_w='" + edit_w + '\'' +
                ", pagetotal='" + pagetotal + '\'' +
                ", picnum='" + picnum + '\'' +
                ", oprice='" + oprice + '\'' +
                ", price='" + price + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_standard='" + cover_standard + '\'' +
                ", shipfee='" + shipfee + '\'' +
                ", page_standard='" + page_standard + '\'' +
                ", is_coupon='" + is_coupon + '\'' +
                '}';
    }
}
