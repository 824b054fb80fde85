/*
 * One entry of a cloud-disk listing, holding id, name and update time as text; CloudDiskBean keeps
 * a list of these.
 */
package com.telroria.ttmy.bean;

public class CloudDiskPath {
    private String id;
    private String  update_time;
    private String name;

    public CloudDiskPath(){}

    /**
     * Parameter order is id, name, update_time, which differs from the field order; all three are
     * Strings, so a swap still compiles.
     */
    public CloudDiskPath(String id,String name,String update_time){
        this.id = id;
        this.name = name;
        this.update_time = update_time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * The text leaves out update_time, so two entries differing only in time print alike.
     */
    @Override
    public String toString() {
        return "CloudDiskPath{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
