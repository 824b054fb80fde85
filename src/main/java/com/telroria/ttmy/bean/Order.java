/*
 * Holds one order line: work and good names, totals and shipping price, picture, ids for the
 * record, order, work and product, page count and standard, count, category, status, a technology
 * name and a Cover in sub. Filled only through setters, so every field is null until set.
 */
package com.telroria.ttmy.bean;

public class Order {

    private String work_name;
    private String good_name;
    /**
     * total, shipprice, num and pagetotal are Strings, so sums or counts need parsing and null
     * must be allowed for.
     */
    private String total;
    private String works_id;
    private String shipprice;
    private String pic;
    /**
     * id, orderid, works_id and productid are separate fields; getId returns only id, not orderid.
     */
    private String id;
    private String pagetotal;
    private String category;
    /**
     * name is kept apart from work_name and good_name.
     */
    private String name;
    private String status;
    private String orderid;
    private String productid;
    private String num;
    private String page_standard;
    private String technology_name;
    /**
     * sub is the only field that is not a String; getSub returns the stored reference itself, so
     * changes made through it show in this Order.
     */
    private Cover sub;

    public String getCategory() {
        return category;
    }

    public String getGood_name() {
        return good_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPage_standard() {
        return page_standard;
    }

    public String getPagetotal() {
        return pagetotal;
    }

    public String getPic() {
        return pic;
    }

    public String getProductid() {
        return productid;
    }

    public String getShipprice() {
        return shipprice;
    }

    public String getStatus() {
        return status;
    }

    public Cover getSub() {
        return sub;
    }

    public String getTechnology_name() {
        return technology_name;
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

    public void setCategory(String category) {
        this.category = category;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPage_standard(String page_standard) {
        this.page_standard = page_standard;
    }

    public void setPagetotal(String pagetotal) {
        this.pagetotal = pagetotal;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setShipprice(String shipprice) {
        this.shipprice = shipprice;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the reference given, null included, without copying.
     */
    public void setSub(Cover sub) {
        this.sub = sub;
    }

    public void setTechnology_name(String technology_name) {
        this.technology_name = technology_name;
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
