package com.telroria.ttmy.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Groups two Bitmaps, position and size floats, a rate, a Matrix and an int position in public
 * fields. The constructor stores the Bitmap and Matrix references themselves, so changes to them
 * by any holder show everywhere.
 */
public class MouldObserveBean {
    public Bitmap mould;
    public Bitmap image;
    public float x;
    public float y;
    public float w;
    public float h;
    public float rate;
    public Matrix matrix;
    public int position;

    public MouldObserveBean(Bitmap mould, Bitmap image, float x, float y, float w, float h, float rate, Matrix matrix, int position) {
        this.mould = mould;
        this.image = image;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.rate = rate;
        this.matrix = matrix;
        this.position =position;
    }
}
