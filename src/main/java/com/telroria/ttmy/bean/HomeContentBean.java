package com.telroria.ttmy.bean;

import java.util.List;

/**
 * One product category of the home page, read by Gson: a title, an icon key and its products in
 * sub. sub is null when the JSON has no "sub" key. Equality is identity, which is what the home
 * list's indexOf lookup needs.
 */
public class HomeContentBean {
    private String title;
    private String icon;
    private List<Cover> sub;

    public String getIcon() {
        return icon;
    }

    public List<Cover> getSub() {
        return sub;
    }

    public String getTitle() {
        return title;
    }
}
