/*
 * The paint carries either a shader over the bitmap or the plain colour. onBoundsChange recomputes
 * the oval and, for a bitmap, the shader matrix that maps the whole bitmap onto it. draw only
 * fills that oval, so nothing is drawn before bounds are set.
 */
package com.telroria.ttmy.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 椭圆图：把位图（头像）或纯色画成填满边界的椭圆，border 为椭圆与边界之间留出的宽度（像素）。
 */
public class OvalDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Bitmap bitmap;
    /**
     * Intrinsic size: the bitmap's size, or the size passed in with a colour.
     */
    private final int width, height, border;

    public OvalDrawable(Bitmap bitmap, int border) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.border = border;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public OvalDrawable(int color, int width, int height, int border) {
        this.bitmap = null;
        this.width = width;
        this.height = height;
        this.border = border;
        paint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Example: bounds 0,0,100,100 with border 4 give an oval from 4,4 to 96,96.
        oval.set(bounds.left + border, bounds.top + border, bounds.right - border, bounds.bottom - border);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // FILL scales each axis separately, so the aspect ratio is not kept: a 200 by 100
            // bitmap in a 92 by 92 oval scales by 0.46 across and 0.92 down.
            matrix.setRectToRect(new RectF(0, 0, width, height), oval, Matrix.ScaleToFit.FILL);
            paint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(oval, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The drawable leaves pixels outside the oval untouched, so it is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
