/*
 * Holds a work's category, goodname and work_name strings plus its list of JPage entries, all null
 * until their setters run.
 */
package com.telroria.ttmy.bean;

import java.util.List;

public class WorkDetail {
    private String category;
    private String goodname;
    /**
     * pages is stored and returned as the same list object, so callers must check it for null, and
     * any change to it is shared with every holder.
     */
    private List<JPage> pages;
    private String work_name;

    public String getCategory() {
        return this.category;
    }

    public String getGoodname() {
        return this.goodname;
    }

    public List<JPage> getPages() {
        return this.pages;
    }

    public String getWork_name() {
        return this.work_name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public void setPages(List<JPage> pages) {
        this.pages = pages;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }
}
