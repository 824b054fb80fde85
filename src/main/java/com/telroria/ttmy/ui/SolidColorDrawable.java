/*
 * Fills its bounds with a single color set from a color string, defaulting to white when the
 * string is null; recycle resets it to white.
 */
package com.telroria.ttmy.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class SolidColorDrawable extends ItemDrawable {

    private int color;

    private String colorText;

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    protected boolean acceptItem(ItemDrawable item) {
        return false;
    }

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Kept in a local copy for draw and also passed to super, so getBounds, which the UI hit
        // tests read, stays in step.
        this.bounds.set(bounds);
        super.setBounds(bounds);
    }

    public void setColorText(String color) {
        this.colorText = color;
        if (color == null) {
            this.color = Color.WHITE;
        } else {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot parse.
            this.color = Color.parseColor(color);
        }
        // Paint.setColor also sets alpha from the color, replacing any value given earlier to
        // setAlpha.
        paint.setColor(this.color);
        invalidateSelf();
    }

    @Override
    public void recycle() {
        setColorText(null);
    }

    @Override
    public void setDrawingEnabled(boolean enabled) {
        //nothing to do
    }


}
