/*
 * Holds one coupon's owner, ids, number, amount, end time, two background images, detail and
 * status, with getters and setters for each and a text form for logging.
 */
package com.telroria.ttmy.bean;

public class Coupon {
    public   static  final String MONEY = "MONEY";
    public   static  final String NUMBER = "NUMBER";
    /**
     * uid, id and coupon_id are three separate ints; the constructor takes them in that order, and
     * as they share a type a swap compiles silently.
     */
    private int uid;
    private int id;
    private int coupon_id;
    private String number;//优惠券编号
    private float money;//优惠金额
    /**
     * end_time is a long and is stored and returned as given, with no unit conversion in this
     * class.
     */
    private long end_time;
    private String valid_img;//"可用"背景图
    private String loser_img;//"不可用"背景图
    private String info;//详情
    private int status; //状态

    /**
     * info and status are not parameters, so they stay null and 0 until setInfo and setStatus are
     * called.
     */
    public Coupon(int uid, int id, int coupon_id, String number, float money, long end_time, String valid_img, String loser_img) {
        this.uid = uid;
        this.id = id;
        this.coupon_id = coupon_id;
        this.number = number;
        this.money = money;
        this.end_time = end_time;
        this.valid_img = valid_img;
        this.loser_img = loser_img;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getLoser_img() {
        return loser_img;
    }

    public float getMoney() {
        return money;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public int getUid() {
        return uid;
    }

    public String getValid_img() {
        return valid_img;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLoser_img(String loser_img) {
        this.loser_img = loser_img;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setValid_img(String valid_img) {
        this.valid_img = valid_img;
    }

    /**
     * The text omits id, coupon_id, info and status; money prints in float form, for example 5.0.
     */
    @Override
    public String toString() {
        return "uid=" +uid+" number="+number +" money=" + money+" endTime=" +end_time+" valid_img=" +valid_img+" loser_img="+loser_img;
    }
}
