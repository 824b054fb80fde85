/*
 * Holds one message: a long time plus detail, type, status, work id and name, total, order id and
 * id as text, all set in one constructor.
 */
package com.telroria.ttmy.bean;

public class Message {
    /**
     * time is the only numeric field; the rest are Strings, null only if passed or set as null.
     */
    private long time;
    private String detail;
    private String messageType;
    private String status;
    private String works_id;
    private String work_name;
    /**
     * total is text, so any amount arithmetic needs parsing by the caller.
     */
    private String total;
    private String orderid;
    private String id;

    /**
     * Eight of the nine parameters are Strings, so the argument order must match exactly: after
     * time and detail come messageType, status, works_id, work_name, total, orderid and id, and a
     * swap still compiles without error.
     */
    public Message(long time, String detail, String messageType, String status, String works_id, String work_name, String total, String orderid, String id) {
        this.time = time;
        this.detail = detail;
        this.messageType = messageType;
        this.status = status;
        this.works_id = works_id;
        this.work_name = work_name;
        this.total = total;
        this.orderid = orderid;
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getTotal() {
        return total;
    }

    public String getWork_name() {
        return work_name;
    }

    public String getWorks_id() {
        return works_id;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public void setWorks_id(String works_id) {
        this.works_id = works_id;
    }
}
