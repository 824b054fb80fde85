/*
 * Tiles a shading pattern across its bounds. setShadingBitmap copies the given bitmap into a tile
 * no larger than the bounds, optionally recolors it, and works out how many columns and rows draw
 * must repeat. Bounds must be set before the bitmap, because the tile size and counts come from
 * them. Clicks are never handled, and accepting another ShadingDrawable may recycle that one's
 * bitmap.
 */
package com.telroria.ttmy.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.telroria.ttmy.image.Logger;

public class ShadingDrawable extends ItemDrawable {
	private final Paint paint = new Paint();
	private final Rect tileBounds = new Rect();
	private Bitmap shadingBitmap;
	private int tileWidth;
	private int tileHeight;
	private Canvas bitmapCanvas;
	private String shadingColor;
	private int columns;
	private int rows;

	public ShadingDrawable() {
		bitmapCanvas = new Canvas();
	}

	@Override
	protected boolean acceptItem(ItemDrawable dr) {
		return dr instanceof ShadingDrawable && recycleOther((ShadingDrawable) dr);
	}

	/**
	 * Recycles the other drawable's bitmap only when this one has a bitmap that differs from it
	 * and the other's is still live. It returns true only in that case, which is what addDrawable
	 * reports.
	 */
	private boolean recycleOther(ShadingDrawable dr) {
		boolean recycle = false;
		if(shadingBitmap != null && !shadingBitmap.equals(dr.shadingBitmap)) {
			if(dr.shadingBitmap != null && !dr.shadingBitmap.isRecycled()) {
				dr.shadingBitmap.recycle();
				dr.shadingBitmap = null;
				recycle = true;
			}
		}
		return recycle;
	}


	@Override
	public void recycle() {
		if(shadingBitmap != null && !shadingBitmap.isRecycled()) {
			shadingBitmap.recycle();
			shadingBitmap = null;
		}
	}

	@Override
	public boolean performClick() {
		return false;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public void setBounds(Rect bounds) {
		tileBounds.set(bounds);
		super.setBounds(bounds);
	}

	/**
	 * The source bitmap is recycled after copying, so callers must not use it afterwards. Example:
	 * bounds of 1000x800 and a 300x300 bitmap give a 300x300 tile, 4 columns (1000/300 = 3, plus 1
	 * for the 100-pixel remainder) and 3 rows (800/300 = 2, plus 1).
	 */
	public void setShadingBitmap(Bitmap bitmap) {

		if(shadingBitmap != null && !shadingBitmap.isRecycled()) {
			shadingBitmap.recycle();
		}

		if(bitmap != null) {
			tileWidth = bitmap.getWidth() < tileBounds.width() ? bitmap.getWidth() : tileBounds.width();
			tileHeight = bitmap.getHeight() <  tileBounds.height() ? bitmap.getHeight() : tileBounds.height();

            if(tileWidth > 0 && tileHeight > 0) {
                if(!bitmap.isRecycled()) {
                    try {
                        shadingBitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e) {
                        Logger.logError("ShadingDrawable", "setShading: ", e);
                        return;
                    }


                    bitmapCanvas.setBitmap(shadingBitmap);
                    bitmapCanvas.drawBitmap(bitmap, 0, 0, null);

                    bitmap.recycle();

                    // SRC_IN keeps the pattern's alpha and replaces its color. Color.parseColor
                    // throws IllegalArgumentException for text it cannot parse.
                    if(shadingColor != null && !"".equals(shadingColor)) {
                        bitmapCanvas.drawColor(Color.parseColor(shadingColor), PorterDuff.Mode.SRC_IN);
                    }

                    columns = (tileBounds.width() / tileWidth + (tileBounds.width() % tileWidth == 0 ? 0 : 1));

                    rows = (tileBounds.height() / tileHeight + (tileBounds.height() % tileHeight == 0 ? 0 : 1));

                }
                invalidateSelf();
            }
		}
	}


	@Override
	public void draw(Canvas canvas) {
		if(shadingBitmap != null && !shadingBitmap.isRecycled()) {
			for (int i = 0; i < columns; i++) {
				for (int j = 0; j < rows; j++) {
					canvas.drawBitmap(shadingBitmap, tileBounds.left + i * tileWidth, tileBounds.top + j * tileHeight, paint);
				}				
			}					
		}
	}

	public void setShadingColor(String colorText) {
		shadingColor = colorText;
		// Tints the existing tile immediately. Without a tile, the color is only stored for the
		// next setShadingBitmap.
		if(shadingBitmap != null && !shadingBitmap.isRecycled() && colorText != null && !"".equals(colorText)) {
			bitmapCanvas.drawColor(Color.parseColor(colorText), PorterDuff.Mode.SRC_IN);
			invalidateSelf();
		}
	}

	@Override
	public void setDrawingEnabled(boolean drawingEnabled) {

	}

	@Override
	public int getId() {
		return -2;
	}


}
