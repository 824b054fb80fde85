/*
 * Collects rects and draws each as four red lines, one outline per rect. addRect grows each rect
 * outward by the half stroke width current at the time it is added, so the stroke lies outside the
 * given bounds. Later setStrokeWidth calls change line thickness but not the offset of rects
 * already added.
 */
package com.telroria.ttmy.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class OutlineRectDrawable extends ItemDrawable {

    private final Paint paint = new Paint();

    private Rect[] rects;
    private float halfStrokeWidth = 10 / 2f;

    public OutlineRectDrawable() {
        super();
        paint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas) {
        if (rects == null) {
            return;
        }
        // Vertical lines run half a stroke past top and bottom so the corners are filled where
        // they meet the horizontal lines.
        for (Rect rect : rects) {
            //left
            canvas.drawLine(rect.left, rect.top - halfStrokeWidth, rect.left, rect.bottom + halfStrokeWidth, paint);
            //top
            canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
            //right
            canvas.drawLine(rect.right, rect.top - halfStrokeWidth, rect.right, rect.bottom + halfStrokeWidth, paint);
            //bottom
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    protected boolean acceptItem(ItemDrawable item) {
        return false;
    }

    @Override
    public int getId() {
        return -5;
    }

    @Override
    public void recycle() {
        rects = null;
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        halfStrokeWidth = width / 2;
    }

    public void addRect(Rect bound) {
        // The offset is truncated to int: with stroke 7 the half is 3.5, so the bound
        // (100,100,200,150) becomes (97,97,203,153).
        Rect rect = new Rect(bound.left - (int) halfStrokeWidth, bound.top - (int) halfStrokeWidth, bound.right + (int) halfStrokeWidth, bound.bottom + (int) halfStrokeWidth);
        if (rects != null) {
            // The array grows by one slot per call, copying the old entries.
            Rect[] nRects = new Rect[rects.length + 1];
            for (int i = 0; i < rects.length; i++) {
                nRects[i] = rects[i];
            }
            nRects[rects.length] = rect;
            rects = nRects;
        } else
            rects = new Rect[]{rect};
    }

    @Override
    public void setDrawingEnabled(boolean enabled) {
        //nothing to do
    }
}
