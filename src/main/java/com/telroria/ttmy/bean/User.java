/*
 * Pairs a uid string with a UserInfo; the no-argument constructor leaves both null, and the
 * UserInfo is kept as the same object, not a copy.
 */
package com.telroria.ttmy.bean;

public class User {
    private String uid;
    private UserInfo info;

    public User() {
    }

    public User(String uid, UserInfo info) {
        this.uid = uid;
        this.info = info;
    }

    public UserInfo getInfo() {
        return this.info;
    }

    public String getUid() {
        return this.uid;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
