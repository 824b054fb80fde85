/*
 * Holds one order record as plain strings, with no parsing or checks. The constructor fills nine
 * fields and leaves uid, get_time and is_get null until their setters run. Each getter and setter
 * only reads or replaces one field, so a value such as total stays text, and callers must convert
 * it and check it for null themselves.
 */
package com.telroria.ttmy.bean;

public class OrderMessage {
    private String create_time;
    private String detail;
    private String get_time;
    private String id;
    private String is_get;
    /**
     * order_id and orderid are separate fields, each set by its own constructor argument and
     * setter; neither is derived from the other.
     */
    private String order_id;
    private String orderid;
    private String status;
    private String total;
    private String uid;
    private String work_name;
    private String works_id;

    /**
     * The arguments are positional strings in an order unlike the field list (total comes before
     * work_name, and orderid is last). Because every argument is a string, swapped arguments still
     * compile and store values in the wrong fields.
     */
    public OrderMessage(String id, String order_id, String status, String create_time, String detail, String works_id, String total, String work_name, String orderid) {
        this.id = id;
        this.order_id = order_id;
        this.status = status;
        this.create_time = create_time;
        this.detail = detail;
        this.works_id = works_id;
        this.work_name = work_name;
        this.total = total;
        this.orderid = orderid;
    }

    public String getCreate_time() {
        return this.create_time;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getGet_time() {
        return this.get_time;
    }

    public String getId() {
        return this.id;
    }

    public String getIs_get() {
        return this.is_get;
    }

    public String getOrder_id() {
        return this.order_id;
    }

    public String getOrderid() {
        return this.orderid;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTotal() {
        return this.total;
    }

    public String getUid() {
        return this.uid;
    }

    public String getWork_name() {
        return this.work_name;
    }

    public String getWorks_id() {
        return this.works_id;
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

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public void setWorks_id(String works_id) {
        this.works_id = works_id;
    }
}
