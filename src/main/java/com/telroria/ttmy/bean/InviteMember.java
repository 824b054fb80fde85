/*
 * Holds one invitation record: id, uid, mobile, create time, status, an issms flag, newuid and
 * value, all as text, set through setters only.
 */
package com.telroria.ttmy.bean;

public class InviteMember {

    /**
     * Only the implicit no-argument constructor exists, so every field stays null until its setter
     * runs; callers reading status or issms must allow for null.
     */
    private String id;
    private String uid;
    private String mobile;
    private String create_time;
    /**
     * status and issms are Strings, so any comparison with a number has to parse or compare text.
     */
    private String status;
    private String issms;
    private String newuid;
    private String value;

    public String getCreate_time() {
        return create_time;
    }

    public String getId() {
        return id;
    }

    public String getIssms() {
        return issms;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNewuid() {
        return newuid;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getValue() {
        return value;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssms(String issms) {
        this.issms = issms;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewuid(String newuid) {
        this.newuid = newuid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
