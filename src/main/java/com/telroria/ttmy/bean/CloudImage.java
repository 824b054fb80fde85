/*
 * Holds an image key with its width and height, all kept as text with no parsing, filled either
 * through the three-argument constructor or through setters after the empty one.
 */
package com.telroria.ttmy.bean;

public class CloudImage {
    private String img_key;
    private String width;
    private String height;

    public CloudImage(String img_key,String width,String height){

        this.img_key = img_key;
        this.width = width;
        this.height = height;
    }

    public CloudImage(){}

    public String getHeight() {
        return height;
    }

    public String getImg_key() {
        return img_key;
    }

    public String getWidth() {
        return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImg_key(String img_key) {
        this.img_key = img_key;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
