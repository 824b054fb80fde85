/*
 * Holds one record with id, uid, score, type, detail, an is_get flag, and create and get times,
 * all as text.
 */
package com.telroria.ttmy.bean;

public class MYBMessage {

    private String id;
    private String uid;
    /**
     * score is text; any sum or comparison by value needs parsing first.
     */
    private String score;
    private String type;
    private String detail;
    private String is_get;
    private String create_time;
    private String get_time;

    /**
     * Takes only five of the eight fields; uid, is_get and get_time stay null until their setters
     * run, so readers of those getters must allow for null. There is no no-argument constructor.
     */
    public MYBMessage(String id, String score, String type, String detail, String create_time) {
        this.id = id;
        this.score = score;
        this.type = type;
        this.detail = detail;
        this.create_time = create_time;
    }


    public String getCreate_time() {
        return create_time;
    }

    public String getDetail() {
        return detail;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getId() {
        return id;
    }

    public String getIs_get() {
        return is_get;
    }

    public String getScore() {
        return score;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_get(String is_get) {
        this.is_get = is_get;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
