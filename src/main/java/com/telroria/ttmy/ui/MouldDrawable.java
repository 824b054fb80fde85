/*
 * Composites a user image through a mould bitmap's alpha into an offscreen buffer the size of the
 * view area and draws that buffer into the view rectangle, while touch gestures pan and pinch-zoom
 * the image inside the mould. resize must run before setImage, since it sets viewBounds and
 * allocates the buffer that setImage's cover scale and every render depend on. Gestures and the
 * zoom, rotate and flip calls all edit imageMatrix; draw renders from a copy, then, unless a drag
 * is in progress, constrainMatrix corrects imageMatrix so the image keeps covering the view.
 */
package com.telroria.ttmy.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.telroria.ttmy.image.Logger;

/**
 * 模板与图片合成
 */
public class MouldDrawable extends ItemDrawable {

	/**
	 * Shared by all buffer passes; its alpha, smoothing and color filter affect only the image and
	 * mould inside the buffer, since the buffer reaches the view canvas with no paint.
	 */
	private final Paint paint = new Paint();
	// 图片加模板的显示区域
	private final RectF viewBounds = new RectF();
	// 实际内容区域，位于viewport的左上角
	private final RectF contentBounds = new RectF();
	// 图片
	private Bitmap scaledImage;
	// 模板
	private Bitmap mould;

	// 合成后的图片缓冲
	private Bitmap buffer;
	private final Canvas bufferCanvas = new Canvas();

	// 水平和垂直方向的偏移量
	private float offsetX;
	private float offsetY;

	// 阴影
	private Bitmap shade;
	// 是否显示阴影
	private boolean shadowEnabled = false;

	// 当前滤镜实際生效的顏色矩陣
	private ColorFilter colorFilter;

	public static interface OnDropListener {
		public void onDrop(MouldDrawable src, MouldDrawable dst);
	}

	private OnDropListener dropListener;
	private int drawableId;
	// 移动后的图片显示区域
	private RectF imageBounds;

	private final PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private final PorterDuffXfermode srcXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);

	// 图片缩放绘制矩阵，内部使用
	private final Matrix imageMatrix = new Matrix();
	// 图片变更绘制矩阵，内部使用
	private final Matrix drawMatrix = new Matrix();
	private final RectF mappedBounds = new RectF();

	private Bitmap overlay;

	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MODE_ZOOM = 10;

	private final PointF lastTouch;
	// 多点触摸
	private PointF pivot;

	/**
	 * Re-based on every zoom move, so each step scales by the change since the previous event.
	 */
	private float pinchDistance;
	/**
	 * While set, draw skips constrainMatrix so the image can be dragged past the edges.
	 */
	private boolean dragging;
	private int touchMode;
	private float fitScale;
	private float imageDensity;

	private MouldDrawable() {

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		lastTouch = new PointF();

		// 去色滤镜，用于试试美化
		float m[] = new float[] { 0.3f, 0.3f, 0.3f, 0, 25, 0.3f, 0.3f, 0.3f, 0,
				25, 0.3f, 0.3f, 0.3f, 0, 25, 0, 0, 0, 1, 0 };
		ColorMatrix colorMatrix = new ColorMatrix(m);

		paint.setColorFilter(colorFilter);
	}

	public MouldDrawable(Bitmap mould, Bitmap image, RectF rect,
			Matrix matrix,float density) {
		this();
		if (null != rect) {
			this.resize(rect);
		}
		if (null != mould) {
			this.setMould(mould);
		}
		if (null != image) {
			this.setImage(image, matrix,density);
		}
	}

	private void drawShade(Canvas canvas) {

		// SRC_ATOP tints only pixels the buffer already holds, so transparent areas outside the
		// mould stay clear before the shade bitmap is laid over them.
		if (null != shade && !shade.isRecycled()) {
			// 使遮罩区显示为半透明阴影
			canvas.drawColor(Color.parseColor("#50000000"),
					PorterDuff.Mode.SRC_ATOP);
			// 将阴影贴图叠加到透明区域上
			int saveCount = canvas.save();
			// Centers the shade: a 300x200 view and a 100x100 shade give an offset of (100, 50).
			canvas.translate((viewBounds.width() - shade.getWidth()) / 2,
					(viewBounds.height() - shade.getHeight()) / 2);
			canvas.drawBitmap(shade, 0, 0, null);
			canvas.restoreToCount(saveCount);

		}

	}

	/**
	 * 触屏缩放和平移的计算
	 */
	private void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:

			touchMode = TOUCH_MODE_ZOOM;
			pinchDistance = spacing(event);
			// The pivot is only replaced when the fingers are more than 10 pixels apart or none
			// exists yet.
			if (pinchDistance > 10f || null == pivot) {
				pivot = midpoint(event);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_MODE_DRAG;
			dragging = true;
			lastTouch.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:

			if (touchMode == TOUCH_MODE_DRAG || touchMode == TOUCH_MODE_ZOOM) {

				if (touchMode == TOUCH_MODE_DRAG) {
					float dx = event.getX() - lastTouch.x;
					float dy = event.getY() - lastTouch.y;
					imageMatrix.postTranslate(dx, dy);
					lastTouch.set(event.getX(), event.getY());
				}

				if (touchMode == TOUCH_MODE_ZOOM && event.getPointerCount() > 1) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Example: fingers going from 100 to 120 pixels apart scale by 1.2 about
						// the pivot; no scaling happens once they are 10 pixels or closer.
						float scale = newDist / pinchDistance;
						imageMatrix.postScale(scale, scale, pivot.x, pivot.y);
					}

					// 先和换算一下，使计算的中心点是上一次缩放后的结果
					pinchDistance = spacing(event);
					if (pinchDistance > 10f) {
						pivot = midpoint(event);
					}
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * 将缓冲区的图片引用置空
	 */
	private boolean releaseBuffers(MouldDrawable mouldDrawable) {

		// The other drawable's composite buffer is recycled unconditionally, while its image and
		// mould are recycled only when not shared with this one.
		if (mouldDrawable.buffer != null && !mouldDrawable.buffer.isRecycled()) {
			mouldDrawable.buffer.recycle();
			mouldDrawable.buffer = null;
		}

		boolean result1 = this.recycleImage(mouldDrawable);
		boolean result2 = this.recycleMould(mouldDrawable);

		// Releasing only the buffer still returns false.
		return result1 || result2;
	}

	/**
	 * 手指多点触摸计算
	 */
	private float spacing(MotionEvent event) {
		// Needs at least two pointers; it is called only for pointer-down and for moves with more
		// than one pointer.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void drawOverlay(Canvas canvas) {
		if (null != overlay && !overlay.isRecycled()) {

			int saveCount = canvas.save();
			canvas.translate((viewBounds.width() - overlay.getWidth()) / 2,
					(viewBounds.height() - overlay.getHeight()) / 2);
			canvas.drawBitmap(overlay, 0, 0, null);
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * 释放内存
	 */
	private boolean recycleMould(MouldDrawable mouldDrawable) {

		boolean result1 = false;
		// Nothing is recycled when this drawable has no mould, or when both hold the same bitmap,
		// since recycling it would break this one too.
		if (null != mould && !mould.equals(mouldDrawable.mould)
				&& null != mouldDrawable.mould
				&& !mouldDrawable.mould.isRecycled()) {

			mouldDrawable.mould.recycle();
			mouldDrawable.mould = null;
			result1 = true;
		}

		return result1;
	}

	/**
	 * 手指多点触摸计算
	 */
	private PointF midpoint(MotionEvent event) {
		// 这里使用的中心点坐标是相对控件坐标的
		float x = (event.getX(1) + event.getX(0)) / 2 - viewBounds.left;
		float y = (event.getY(1) + event.getY(0)) / 2 - viewBounds.top;
		return new PointF(x, y);
	}

	/**
	 * 释放内存
	 */
	private boolean recycleImage(MouldDrawable mouldDrawable) {

		boolean result1 = false;
		if (null != scaledImage && !scaledImage.equals(mouldDrawable.scaledImage)
				&& null != mouldDrawable.scaledImage
				&& !mouldDrawable.scaledImage.isRecycled()) {

			mouldDrawable.scaledImage.recycle();
			mouldDrawable.scaledImage = null;
			result1 = true;
		}

		return result1;
	}

	/**
	 * 将图片用模板合成在一起
	 */
	private Bitmap renderMasked() {

		// SRC copies the transformed image into the cleared buffer; DST_IN then keeps it only
		// where the mould is opaque, scaling its alpha by the mould's, so the mould's shape
		// becomes the image outline.
		paint.setXfermode(srcXfermode);
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.drawBitmap(scaledImage, drawMatrix, paint);

		paint.setXfermode(dstInXfermode);
		bufferCanvas.drawBitmap(mould, null, contentBounds, paint);

		if (isPixelDeficient()) {
			drawOverlay(bufferCanvas);
		}
		if (shadowEnabled) {

			drawShade(bufferCanvas);
		}
		return buffer;
	}

	/**
	 * 只绘制模板
	 */
	private Bitmap renderMould() {
		// Clearing the xfermode is needed because renderMasked leaves DST_IN on the shared paint,
		// which against the cleared buffer would draw nothing.
		paint.setXfermode(null);
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.drawBitmap(mould, null, contentBounds, paint);
		if (shadowEnabled) {

			drawShade(bufferCanvas);
		}

		return buffer;
	}

	/**
	 * 防止拖动或缩放后到原始位置的距离差
	 */
	private void constrainMatrix() {
		drawMatrix.mapRect(mappedBounds, imageBounds);

		if (mappedBounds.width() < viewBounds.width()
				|| mappedBounds.height() < viewBounds.height()) {

			float scale;
			// Picks the larger ratio so both sides reach the view: a 100x80 image in a 200x100
			// view gets max(2, 1.25) = 2, becoming 200x160 about its own center.
			if (viewBounds.width() / mappedBounds.width() > viewBounds.height()
					/ mappedBounds.height()) {
				scale = viewBounds.width() / mappedBounds.width();
			} else {
				scale = viewBounds.height() / mappedBounds.height();

			}

			imageMatrix.postScale(scale, scale,mappedBounds.left +
					   mappedBounds.width() / 2,
					    mappedBounds.top +
					   mappedBounds.height() / 2);
			invalidateSelf();

		} else {

			// Otherwise each exposed edge is closed by a shift; the 0.01 tolerance keeps float
			// error from moving a snapped image every frame.
			if (mappedBounds.left > 0.01f) {

				imageMatrix.postTranslate(-mappedBounds.left, 0);
				invalidateSelf();
			}

			if (mappedBounds.top > 0.01f) {

				imageMatrix.postTranslate(0, -mappedBounds.top);
				invalidateSelf();
			}

			if (mappedBounds.right < viewBounds.width() - 0.01f) {

				imageMatrix.postTranslate(viewBounds.width()
						- mappedBounds.right, 0);
				invalidateSelf();
			}

			if (mappedBounds.bottom < viewBounds.height() - 0.01f) {

				imageMatrix.postTranslate(0, viewBounds.height()
						- mappedBounds.bottom);
				invalidateSelf();
			}
		}

	}

	private boolean isPixelDeficient() {

		float[] values = new float[9];
		drawMatrix.getValues(values);
		// Scale magnitude from the first column, so it stays correct after rotate.
		final float scaleFactor = (float) Math.sqrt(values[Matrix.MSCALE_X]
				* values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y]
				* values[Matrix.MSKEW_Y]);
		
		Logger.debug("MouldDrawable", "isPixelDeficiency: "+imageDensity/fitScale+"-"+scaleFactor *0.6f);
		// Example: density 1 and fitScale 0.5 give 2; a current scale of 4 gives 2.4, so the test
		// is true and renderMasked draws the overlay.
		return imageDensity/fitScale < scaleFactor*0.6f;
	}

	@Override
	public void recycle() {

		// Only the mould and scaled image are recycled; buffer, shade and overlay are left as they
		// are.
		if (null != mould && !mould.isRecycled()) {
			mould.recycle();
			mould = null;

		}

		if (null != scaledImage && !scaledImage.isRecycled()) {

			scaledImage.recycle();
			scaledImage = null;
		}
	}

	public void setDrawableId(int id) {

		this.drawableId = id;

	}

	public void setMould(Bitmap bitmap) {
		Logger.debug("MouldDrawable", "setMould: "+bitmap);

		if (null != bitmap && !bitmap.isRecycled()) {
			this.mould = bitmap;
			this.invalidateSelf();
		}
	}

	public void setImage(Bitmap _bitmap, Matrix scaleMatrix,float density) {

		Logger.debug("MouldDrawable", "setImage: "+_bitmap+scaleMatrix+density);
		if (null != _bitmap && !_bitmap.isRecycled()) {
			
			Matrix scaleMatrix2 = new Matrix();
			
			// Previous matrix, scale and density are saved so an OutOfMemoryError while scaling
			// leaves the drawable as it was.
			final Matrix previousMatrix = new Matrix(imageMatrix);
			final float previousFitScale = fitScale;
			final float previousDensity = imageDensity;
			imageDensity = density;
			if (null == scaleMatrix) {
				scaleMatrix = new Matrix();
			}
			imageMatrix.set(scaleMatrix);

			// 获取尺寸
			int width = _bitmap.getWidth();
			int height = _bitmap.getHeight();

			// 调整图片已适合模板区域，同时要防止空隙
			if (viewBounds.width() * 1f / width > viewBounds.height() * 1f
					/ height) {
				fitScale = viewBounds.width() * 1f / width;

			} else {
				fitScale = viewBounds.height() * 1f / height;

			}

			if (fitScale != 0) {

				scaleMatrix2.setScale(fitScale, fitScale);

				Bitmap bitmap = null;
				try {
					bitmap = Bitmap.createBitmap(_bitmap, 0, 0, width, height,
							scaleMatrix2, true);
				} catch (OutOfMemoryError e) {
					imageMatrix.set(previousMatrix);
					fitScale = previousFitScale;
					imageDensity = previousDensity;
					Logger.warn("MouldDrawable", "setImage: OutOfMemoryError.................");
				}

				if (bitmap != null) {

					// 释放图片
					if(!_bitmap.equals(bitmap))
					_bitmap.recycle();
					
					scaledImage = bitmap;

					// 计算偏移量
					offsetX = (viewBounds.width() - bitmap.getWidth()) / 2;
					offsetY = (viewBounds.height() - bitmap.getHeight()) / 2;
					// Offsets center the scaled image in the view: the 300x300 example gives (0,
					// -50); pre-translating applies them before the caller's matrix.
					imageMatrix.preTranslate(offsetX, offsetY);

					imageBounds = new RectF(0, 0, bitmap.getWidth(),
							bitmap.getHeight());

					this.invalidateSelf();
				}
			}

		} else {

			// 释放图片
			scaledImage = null;

			// With no usable bitmap the image is dropped and draw falls back to rendering the
			// mould alone.
			this.invalidateSelf();
		}

	}

	public void resize(RectF _bounds) {
		if (_bounds.width() <= 0 || _bounds.height() <= 0)
			return;
		viewBounds.set(_bounds);
		contentBounds.set(0, 0, _bounds.width(), _bounds.height());
		// Allocated anew on each call and sized to the truncated view size.
		buffer = Bitmap.createBitmap((int) _bounds.width(),
				(int) _bounds.height(), Bitmap.Config.ARGB_8888);
		bufferCanvas.setBitmap(buffer);
		this.setBounds((int) _bounds.left, (int) _bounds.top,
				(int) _bounds.right, (int) _bounds.bottom);
	}

	@Override
	public int getOpacity() {

		return PixelFormat.UNKNOWN;
	}

	public void dispatchTouch(Drawable target, int targetId, MotionEvent event2) {

		if ((event2.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
				|| (event2.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {

			// target must be a MouldDrawable for the cast.
			if (null != dropListener && target != this && touchMode == TOUCH_MODE_DRAG && targetId == 3) {

				dropListener.onDrop(this, (MouldDrawable) target);
			}
			// Any up event ends the gesture; clearing dragging lets the next draw run
			// constrainMatrix and snap the image to the edges.
			touchMode = TOUCH_MODE_NONE;
			dragging = false;
			this.invalidateSelf();

		} else {
			this.handleTouch(event2);
			this.invalidateSelf();
		}
	}

	public void setListener(OnDropListener listener) {

		this.dropListener = listener;
	}

	@Override
	public void setDrawingEnabled(boolean enabled) {

		// Enabling turns smoothing and the color filter off; disabling restores them, using the
		// filter stored by setColorFilter.
		if (enabled) {
			paint.setAntiAlias(false);
			paint.setDither(false);
			paint.setFilterBitmap(false);
			paint.setColorFilter(null);

		} else {
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			paint.setColorFilter(colorFilter);

		}

	}

	@Override
	protected boolean acceptItem(ItemDrawable itemDrawable) {

		if (itemDrawable instanceof MouldDrawable) {
			return this
					.releaseBuffers((MouldDrawable) itemDrawable);
		} else {

			return false;
		}
	}

	public void setOverlay(Bitmap overlay) {
		this.overlay = overlay;

	}

	public void setShadowEnabled(boolean enabled) {

		this.shadowEnabled = enabled;
	}

	public Matrix getAdjustedMatrix() {
		Matrix adMatrix = new Matrix(imageMatrix);

		adMatrix.preTranslate(-offsetX, -offsetY);

		return adMatrix;
	}

	public void setShade(Bitmap shade) {
		this.shade = shade;

	}

	PointF getImageCenter() {
		Matrix mtx = getAdjustedMatrix();

		// Get center point
		float[] values = new float[9];
		mtx.getValues(values);
		// Relies on mappedBounds from the last constrainMatrix pass, so the result reflects the
		// last drawn frame.
		float centerX = values[2]-mappedBounds.centerX() + contentBounds.centerX();
		float centerY = values[5]-mappedBounds.centerY() + contentBounds.centerY();
		Logger.debug("MouldDrawable", "matrixCalculator: w1="+centerX+" h1="+centerY+" "+mtx);
		
		return new PointF(centerX, centerY);
	}

	@Override
	public void draw(Canvas canvas) {
		
		if (null != mould && !mould.isRecycled()) {

			if (null != scaledImage && !scaledImage.isRecycled()) {

				// Copying imageMatrix keeps this frame's rendering and pixel test on one matrix,
				// while constrainMatrix edits imageMatrix and invalidates, so its corrections
				// appear on the next frame.
				drawMatrix.set(imageMatrix);
				canvas.drawBitmap(this.renderMasked(), null, viewBounds,
						null);
				if (dragging == false) {
					// Make sure image is snapped to sides.
					this.constrainMatrix();
				}
			} else {

				canvas.drawBitmap(this.renderMould(), null, viewBounds,
						null);
			}

		}
	}

	public void zoomIn() {
		// Scales about the buffer center; a zoom-out that leaves the image smaller than the view
		// is undone by constrainMatrix on the next draw unless a drag is active.
		imageMatrix.postScale(1.1f, 1.1f, viewBounds.width() / 2,
				viewBounds.height() / 2);
		invalidateSelf();

	}

	public void zoomOut() {
		imageMatrix.postScale(0.9f, 0.9f, viewBounds.width() / 2,
				viewBounds.height() / 2);
		invalidateSelf();
	}

	public void rotate() {
		imageMatrix.postRotate(90, viewBounds.width() / 2,
				viewBounds.height() / 2);
		invalidateSelf();
	}

	@Override
	public int getId() {
		return drawableId;
	}

	@Override
	public void setAlpha(int alpha) {

		paint.setAlpha(alpha);
		invalidateSelf();

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

		this.colorFilter = cf;
		paint.setColorFilter(cf);
		invalidateSelf();

	}

	public void flipHorizontal() {

		// Mirroring maps x to -x, then shifting by the view width brings it back: x becomes width
		// - x, so the flip is about the buffer's vertical center line.
		imageMatrix.postScale(-1, 1);
		imageMatrix.postTranslate(viewBounds.width(), 0);
		invalidateSelf();
	}

}
