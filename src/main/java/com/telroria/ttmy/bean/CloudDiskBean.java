/*
 * Holds one cloud-disk listing: an int count, capacity and last-time text, and a list of
 * CloudDiskPath entries; setCloudDiskBean overwrites all four fields from another instance.
 */
package com.telroria.ttmy.bean;

import java.util.List;

public class CloudDiskBean {

    private int all;
    private String capacity;
    private List<CloudDiskPath> xc;
    private String last_time;

    public int getAll() {
        return all;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getLast_time() {
        return last_time;
    }

    public List<CloudDiskPath> getXc() {
        return xc;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    /**
     * Copies field by field, so the list in xc becomes shared with bean rather than duplicated,
     * and adding to one list shows in both. A null bean throws NullPointerException.
     */
    public void setCloudDiskBean(CloudDiskBean bean) {
        all = bean.all;
        capacity = bean.capacity;
        xc = bean.xc;
        last_time = bean.last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setXc(List<CloudDiskPath> xc) {
        this.xc = xc;
    }

    @Override
    public String toString() {
        return "CloudDiskBean{" +
                "all=" + all +
                ", capacity='" + capacity + '\'' +
                ", xc=" + xc +
                ", last_time='" + last_time + '\'' +
                '}';
    }
}
