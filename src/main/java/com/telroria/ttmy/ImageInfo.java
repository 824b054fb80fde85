/*
 * Plain holder pairing an int image id with a message string, exposed through public fields and
 * through getters and setters.
 */
package com.telroria.ttmy;

/**
 * 轮播图
 *
 */
public class ImageInfo {
    public int imgId;
    public String imgMsg;
    public ImageInfo(int imgId, String imgMsg) {
        this.imgId = imgId;
        this.imgMsg = imgMsg;
    }
    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgMsg() {
        return imgMsg;
    }

    public void setImgMsg(String imgMsg) {
        this.imgMsg = imgMsg;
    }
}
