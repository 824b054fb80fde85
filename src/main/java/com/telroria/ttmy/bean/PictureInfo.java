/*
 * Pairs an int page with a pic string; the constructor sets both, and the setters replace either
 * one without any checks.
 */
package com.telroria.ttmy.bean;

public class PictureInfo {
    private int page;
    private String pic;

    public PictureInfo(int page, String pic) {
        this.page = page;
        this.pic = pic;
    }

    public int getPage() {
        return this.page;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
