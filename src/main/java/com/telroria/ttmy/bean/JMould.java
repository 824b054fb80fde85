package com.telroria.ttmy.bean;

import java.io.Serializable;

/**
 * One item of a page: a photo slot (type "0"), a text (type "1") or another overlay. Read by Gson
 * from the product and work JSON and written back by Gson when a work is uploaded, so the field
 * names are the JSON keys. Serializable because a JWork travels in an Intent with its pages and
 * their moulds.
 * <p>
 * x, y, w, h, size and lineheight are numeric strings and are parsed only where they are used.
 */
public class JMould implements Serializable {

    private String mouldid;
    private String type;
    /**
     * File name of the mask or overlay of this item.
     */
    private String mould;
    /**
     * Photo path while editing, remote name once uploaded. getPhoto reads the same field.
     */
    private String image;
    /**
     * "[9 values][cx,cy]" while editing, "[6 values]" in an uploaded work.
     */
    private String matrix;
    private String x;
    private String y;
    private String w;
    private String h;
    private float scale;
    private String text;
    private String color;
    private String size;
    private String font;
    private String font_direct;
    private String model_name;
    /**
     * Text alignment, "1", "2" or "3".
     */
    private String dqfs;
    private String ems;
    private String lineheight;
    private int textModeStatus;

    /**
     * For Gson.
     */
    public JMould() {
    }

    /**
     * Copy constructor. All fields are strings or numbers, so a field by field copy leaves the
     * source alone when the copy is edited. A null mould throws.
     */
    public JMould(JMould mould) {
        mouldid = mould.mouldid;
        type = mould.type;
        this.mould = mould.mould;
        image = mould.image;
        matrix = mould.matrix;
        x = mould.x;
        y = mould.y;
        w = mould.w;
        h = mould.h;
        scale = mould.scale;
        text = mould.text;
        color = mould.color;
        size = mould.size;
        font = mould.font;
        font_direct = mould.font_direct;
        model_name = mould.model_name;
        dqfs = mould.dqfs;
        ems = mould.ems;
        lineheight = mould.lineheight;
        textModeStatus = mould.textModeStatus;
    }

    /**
     * As the 19 argument constructor, with dqfs, ems and lineheight left null.
     */
    public JMould(String mouldid, String mould, String image, String text, String color,
                  String size, String font, String type, String matrix, String x, String y,
                  String w, String h, float scale, String font_direct, String model_name) {
        this(mouldid, mould, image, text, color, size, font, type, matrix, x, y, w, h, scale,
                font_direct, model_name, null, null, null);
    }

    public JMould(String mouldid, String mould, String image, String text, String color,
                  String size, String font, String type, String matrix, String x, String y,
                  String w, String h, float scale, String font_direct, String model_name,
                  String dqfs, String ems, String lineheight) {
        this.mouldid = mouldid;
        this.mould = mould;
        this.image = image;
        this.text = text;
        this.color = color;
        this.size = size;
        this.font = font;
        this.type = type;
        this.matrix = matrix;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.scale = scale;
        this.font_direct = font_direct;
        this.model_name = model_name;
        this.dqfs = dqfs;
        this.ems = ems;
        this.lineheight = lineheight;
    }

    public String getColor() {
        return color;
    }

    public String getDqfs() {
        return dqfs;
    }

    public String getEms() {
        return ems;
    }

    public String getFont() {
        return font;
    }

    public String getFont_direct() {
        return font_direct;
    }

    public String getH() {
        return h;
    }

    public String getImage() {
        return image;
    }

    public String getLineheight() {
        return lineheight;
    }

    public String getMatrix() {
        return matrix;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getMould() {
        return mould;
    }

    public String getMouldid() {
        return mouldid;
    }

    /**
     * Alias of getImage. Both read the same image field.
     */
    public String getPhoto() {
        return image;
    }

    public float getScale() {
        return scale;
    }

    public String getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public int getTextModeStatus() {
        return textModeStatus;
    }

    public String getType() {
        return type;
    }

    public String getW() {
        return w;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextModeStatus(int textModeStatus) {
        this.textModeStatus = textModeStatus;
    }
}
