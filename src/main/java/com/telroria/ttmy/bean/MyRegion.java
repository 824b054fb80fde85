package com.telroria.ttmy.bean;

/**
 * One row of the region table: a province, city or district with its code and its parent's code.
 */
public class MyRegion {

    private String id;
    private String name;
    private String parentId;

    public MyRegion(String id, String name, String parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
