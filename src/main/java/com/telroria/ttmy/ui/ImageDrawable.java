/*
 * Draws one bitmap scaled into a stored bounds rect and owns that bitmap: replacing it, recycling
 * the drawable or absorbing another ImageDrawable calls Bitmap.recycle on the bitmap being
 * dropped. Alpha, color filter and the quality flags share one Paint, so each applies to every
 * later draw.
 */
package com.telroria.ttmy.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageDrawable extends ItemDrawable {

    private Bitmap bitmap;

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    @Override
    public void draw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a missing or recycled bitmap is skipped.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // A null source rect draws the whole bitmap, scaled to fill the bounds.
        canvas.drawBitmap(bitmap, null, bounds, paint);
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
        if (item instanceof ImageDrawable) {
            return tryRecycleFrom((ImageDrawable) item);
        }
        return false;
    }

    /**
     * Recycles the other drawable's bitmap only when this one holds a bitmap not equal to it, so a
     * shared bitmap that this drawable still draws survives; true means a bitmap was recycled.
     */
    private boolean tryRecycleFrom(ImageDrawable other) {
        if (bitmap != null && !bitmap.equals(other.bitmap)) {
            if (other.bitmap != null && !other.bitmap.isRecycled()) {
                other.bitmap.recycle();
                other.bitmap = null;
                return true;
            }
        }
        return false;
    }

    @Override
    public int getId() {
        return -3;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Copies the values, so the caller may reuse its Rect; this overload does not pass them to
        // super.
        this.bounds.set(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.bounds.set(left, top, right, bottom);
    }

    @Override
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void setBitmap(Bitmap b) {
        // Passing the current bitmap again does not recycle it.
        if (bitmap != null && bitmap != b && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = b;
        invalidateSelf();
    }

    @Override
    public boolean performClick() {
        return false;
    }

    @Override
    public void setDrawingEnabled(boolean enabled) {
        // true turns off anti-aliasing, dithering and bitmap filtering; false turns them on.
        if (enabled) {
            paint.setAntiAlias(false);
            paint.setDither(false);
            paint.setFilterBitmap(false);
        } else {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }
    }
}
