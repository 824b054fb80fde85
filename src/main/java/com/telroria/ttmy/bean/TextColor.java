/*
 * Groups three strings, back_color, text_color and value, each null until its setter runs. Nothing
 * here checks or parses the color strings, so callers that parse them must handle bad input.
 */
package com.telroria.ttmy.bean;

public class TextColor {
    private String back_color;
    private String text_color;
    private String value;

    public String getBack_color() {
        return this.back_color;
    }

    public String getText_color() {
        return this.text_color;
    }

    public String getValue() {
        return this.value;
    }

    public void setBack_color(String back_color) {
        this.back_color = back_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
