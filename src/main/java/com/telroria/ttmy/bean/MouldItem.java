/*
 * Holds one item with id, title, category name, page count, cover and picture count, filled only
 * through setters.
 */
package com.telroria.ttmy.bean;

public class MouldItem {

    private String id;
    private String title;
    private String cate_name;
    /**
     * pagecount and pic_count are ints and read 0 until set, while the String fields read null; a
     * 0 here cannot be told apart from a value never set.
     */
    private int pagecount;
    private String cover;
    private int pic_count;

    public String getCate_name() {
        return cate_name;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getPic_count() {
        return pic_count;
    }

    public String getTitle() {
        return title;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void setPic_count(int pic_count) {
        this.pic_count = pic_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
