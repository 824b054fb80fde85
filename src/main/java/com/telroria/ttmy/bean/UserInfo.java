/*
 * Holds a user's profile as eighteen string fields, with no parsing or validation. It can be built
 * empty, leaving every field null for the setters to fill, or filled all at once through the long
 * constructor. Each getter and setter only reads or replaces one field, and toString is the only
 * behaviour beyond storage.
 */
package com.telroria.ttmy.bean;

public class UserInfo {
    private String account;
    private String area;
    private String birthday;
    private String face;
    private String last_login_ip;
    private String last_login_time;
    private String login;
    private String mobile;
    private String nickname;
    private String paykey;
    private String qq;
    private String reg_ip;
    private String reg_time;
    private String ry_token;
    /**
     * score and the time fields such as reg_time are stored as text, so any comparison or
     * arithmetic on them needs parsing by the caller.
     */
    private String score;
    private String sex;
    private String status;
    private String uid;

    /**
     * Leaves every field null, so code that reads a field must expect null until the matching
     * setter has run.
     */
    public UserInfo(){
    }
    /**
     * Takes eighteen positional strings in an order unlike the field declarations, with uid,
     * nickname, account and paykey first and ry_token last. Because they share one type, swapped
     * arguments compile silently and store values in the wrong fields. Every field is assigned, so
     * a field is null afterwards only if null was passed.
     */
    public UserInfo(String uid, String nickname, String account, String paykey, String birthday, String area, String score, String login, String reg_ip, String reg_time, String last_login_ip, String last_login_time, String status, String mobile, String face, String sex, String qq, String ry_token) {
        this.uid = uid;
        this.nickname = nickname;
        this.account = account;
        this.paykey = paykey;
        this.birthday = birthday;
        this.area = area;
        this.score = score;
        this.login = login;
        this.reg_ip = reg_ip;
        this.reg_time = reg_time;
        this.last_login_ip = last_login_ip;
        this.last_login_time = last_login_time;
        this.status = status;
        this.mobile = mobile;
        this.face = face;
        this.sex = sex;
        this.qq = qq;
        this.ry_token = ry_token;
    }

    public String getAccount() {
        return this.account;
    }

    public String getArea() {
        return this.area;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getFace() {
        return this.face;
    }

    public String getLast_login_ip() {
        return this.last_login_ip;
    }

    public String getLast_login_time() {
        return this.last_login_time;
    }

    public String getLogin() {
        return this.login;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPaykey() {
        return this.paykey;
    }

    public String getQq() {
        return this.qq;
    }

    public String getReg_ip() {
        return this.reg_ip;
    }

    public String getReg_time() {
        return this.reg_time;
    }

    public String getRy_token() {
        return this.ry_token;
    }

    public String getScore() {
        return this.score;
    }

    public String getSex() {
        return this.sex;
    }

    public String getStatus() {
        return this.status;
    }

    public String getUid() {
        return this.uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLast_login_ip(String last_login_ip) {
        this.last_login_ip = last_login_ip;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPaykey(String paykey) {
        this.paykey = paykey;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReg_ip(String reg_ip) {
        this.reg_ip = reg_ip;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public void setRy_token(String ry_token) {
        this.ry_token = ry_token;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * Lists all eighteen fields in constructor order, not declaration order, each in single
     * quotes. A null field prints as 'null', so an unset value and the literal text null look the
     * same. paykey, ry_token, mobile and both IP fields are included, so any log of this string
     * carries those values.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", account='" + account + '\'' +
                ", paykey='" + paykey + '\'' +
                ", birthday='" + birthday + '\'' +
                ", area='" + area + '\'' +
                ", score='" + score + '\'' +
                ", login='" + login + '\'' +
                ", reg_ip='" + reg_ip + '\'' +
                ", reg_time='" + reg_time + '\'' +
                ", last_login_ip='" + last_login_ip + '\'' +
                ", last_login_time='" + last_login_time + '\'' +
                ", status='" + status + '\'' +
                ", mobile='" + mobile + '\'' +
                ", face='" + face + '\'' +
                ", sex='" + sex + '\'' +
                ", qq='" + qq + '\'' +
                ", ry_token='" + ry_token + '\'' +
                '}';
    }
}
