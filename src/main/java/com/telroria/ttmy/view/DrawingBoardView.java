/*
 * A custom view that fits a photo into a mould of fixed size w × h and lets the user drag,
 * pinch-zoom and twist the photo with one or two fingers. Each draw clears an offscreen bitmap,
 * paints the mould into it, then paints the photo through the current matrix with SRC_ATOP, so the
 * photo shows only where the mould has pixels. setPhoto pre-scales the photo to cover the mould
 * and centres it, and getIMatrix and matrixCalculator remove or reinterpret that centring for
 * callers. onDraw also shows a low-resolution icon once the photo is enlarged beyond rate, and a
 * red border while the view is focused and the last touch landed inside it.
 */
package com.telroria.ttmy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;

/**
 * Andoid移动旋转缩放图片
 */
public class DrawingBoardView extends View {
	private static final String TAG = "DrawingBoardView";

	/**
	 * 资源的总宽度、总高度；默认为画布的宽度、高度。
	 */
	private float w;
	private float h;

	private Rect mDestRect;

	/*
	 * 状态常量：拖动、缩放
	 */
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/**
	 * 0 means no gesture, and any finger lifting sets it back to 0.
	 */
	private int mode = 0; // 当前状态
	private float startDis; // 两指起始距离

	/*
	 * 存储按下时的坐标
	 */
	private PointF startPoint = new PointF();
	/*
	 * 相片的当前变换矩阵
	 */
	private Matrix matrix = new Matrix();
	/*
	 * 手指按下时矩阵的副本
	 */
	private Matrix currentMatrix = new Matrix();
	/**
	 * 画布，用于合成output。
	 */
	private final Canvas mouldCanvas;
	private final Paint mouldPaint;
	/**
	 * 合成后的图片：前景和背景的合成。
	 */
	Bitmap output;

	/**
	 * Angle of the two-finger line when the second finger went down, in degrees.
	 */
	float oldRotation = 0;

	/*
	 * 画布位置
	 */
	private float left;
	private float top;
	/*
	 * 按下时两指中心 点
	 */
	private PointF midPoint;

	/**
	 * mouldImage，默认为空。
	 */
	private Bitmap mouldBmp = null;
	/**
	 * photoImage，默认为空。
	 */
	private Bitmap photoBmp = null;

	/**
	 * 相片旋转缩放时，警示线的绘制。
	 */
	public boolean isSele;
	/**
	 * 是否正在触摸。
	 */
	private boolean isTouch;
	private ScrollView scrollView;

	public String pageName = "";
	public String mouldName = "";
	/**
	 * 当前矩阵的缩放倍数。
	 */
	public float resizeSacle = 1f;
	/**
	 * 相片铺满画布的缩放倍数：判断像素不足时使用。
	 */
	private float scale;
	/**
	 * 警示线宽度。
	 */
	private float line;
	private float size;
	/**
	 * 像素不足的判定阈值。
	 */
	private float rate;

	/**
	 * Size of the pre-scaled photo bitmap.
	 */
	private float ow;
	private float oh;
	/**
	 * Offset that centres the pre-scaled photo in the mould; setPhoto pre-applies it to the matrix
	 * and getIMatrix removes it again.
	 */
	private float dx1;
	private float dy1;

	/**
	 * If the w × h output bitmap cannot be allocated, output stays null and onDraw draws nothing.
	 * setPhoto must come after w and h are set, since it scales to them.
	 */
	public DrawingBoardView(Context context, float w, float h,Bitmap mouldBmp, Bitmap photoBmp, Matrix matrix,
			float rate) {
		super(context);
		this.line = context.getResources().getDimension(R.dimen.dp_3);
		this.size = context.getResources().getDimension(R.dimen.sp_14);
		this.w = w;
		this.h = h;
		this.mDestRect=new Rect(0,0,(int)w,(int)h);
		try{
		this.output = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e) {
			Logger.warn(TAG, "setMould: OutOfMemoryError");
		}
		mouldCanvas = output != null ? new Canvas(output) : new Canvas();
		mouldPaint = new Paint();
		
		setFocusable(true); // 捕获焦点
		setFocusableInTouchMode(true);

		setMould(mouldBmp);
		setPhoto(photoBmp, matrix, rate);
	}

	/**
	 * Clearing output first is needed because the same bitmap is reused for every frame. The mould
	 * is drawn with no transfer mode, stretched into the w × h rectangle. SRC_ATOP then keeps the
	 * mould's alpha, so photo pixels land only on opaque mould areas and the rest are dropped.
	 */
	private void compositePicture() {
		// 先绘制模板，再以SRC_ATOP叠加相片。
		/*
		 * 抗锯齿
		 */
		mouldPaint.setAntiAlias(true);
	
		/*
		 * 滤波处理
		 */
		mouldPaint.setFilterBitmap(true);
		
		mouldCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mouldPaint.setXfermode(null);
		if (mouldBmp != null&&!mouldBmp.isRecycled()) {
			mouldCanvas.drawBitmap(mouldBmp, null, mDestRect, mouldPaint);
		}
		mouldPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		// 防抖动
		mouldPaint.setDither(true);

		if (photoBmp != null&&!photoBmp.isRecycled()) {
			mouldCanvas.drawBitmap(photoBmp, matrix, mouldPaint);

		}

	}

	/**
	 * 求出移动多点触摸手势两个点距离
	 */
	private float distance(MotionEvent event) {
		// Needs two pointers; for example, (0,0) and (30,40) give 50.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 绘制短像素图标。
	 */
	private void drawPixelDeficiency(Canvas canvas) {
		// Decoded on every draw that needs it, recycled straight after, and drawn centred on the w
		// × h area.
		Bitmap pixelDeficiency = BitmapFactory.decodeResource(getResources(),
				R.mipmap.pixel_deficiency);
		canvas.drawBitmap(pixelDeficiency,
				(w - pixelDeficiency.getWidth()) / 2f,
				(h - pixelDeficiency.getHeight()) / 2f,
				null);
		pixelDeficiency.recycle();
	}

	/**
	 * 四条红色警示线
	 * 
	 * @param canvas
	 */
	private void drawWarningline(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStrokeWidth(line);
		// Each line is inset by half its stroke so the full stroke width stays inside the view:
		// with a 6 px stroke the lines run 3 px in.
		float margin = line / 2;
		canvas.drawLine(margin, margin, margin, h - margin, p);// 竖线
		canvas.drawLine(margin, margin, w - margin, margin, p);
		canvas.drawLine(
				w- margin, margin, w - margin, h - margin, p);
		canvas.drawLine(margin, h - margin, w - margin, h - margin, p);
	}

	/*
	 * 求出移动多点触摸手势中心点
	 */
	private PointF mid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}

	/**
	 * 计算移动多点触摸过程中的旋转角度
	 */
	@SuppressLint("FloatMath")
	private float rotation(MotionEvent event) {
		// Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180; only
		// its change between events is used.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/*
	 * 处理触摸手势
	 */
	private void touch(MotionEvent event, float x, float y) {
		float scaleNow, x2, y2, angle;
		isSele = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN://单点触摸
			mode = MODE_DRAG; // 设置拖动状态
			// Gestures are applied to the copy saved here rather than compounded per event, so
			// each MOVE recomputes from the start of the gesture.
			currentMatrix.set(matrix); // 记录初始矩阵
			startPoint.set(x, y); // 记录起点
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture, and a remaining finger does not drag again
			// until a new ACTION_DOWN.
			mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN://多点触摸
			mode = MODE_ZOOM;
			currentMatrix.set(matrix); // 记录初始矩阵
			startDis = distance(event); // 两指起始距离
			// Pinches narrower than 10 px keep the previous midpoint, if there is one.
			if (startDis > 10f || midPoint == null) { // 两点距离大于10时记录中心点
				midPoint = mid(event);
			}

			oldRotation = rotation(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) { // 拖动
				// The drag offset is measured from the down point: down at (100,100) and now at
				// (130,90) gives a translation of (30,-10) on top of the saved matrix.
				x2 = event.getX() - startPoint.x;
				y2 = event.getY() - startPoint.y;
				matrix.set(currentMatrix);
				matrix.postTranslate(x2, y2);
			} else if (mode == MODE_ZOOM) { // 缩放旋转
				float newDistance = distance(event);
				if (newDistance > 10f) {
					// Scale is relative to the starting two-finger distance: 100 px apart at the
					// start and 150 px now gives 1.5. Rotation is the angle change since the
					// second finger went down, and both are applied around the saved midpoint.
					// Distances of 10 px or less are ignored.
					scaleNow = newDistance / startDis; // 放大倍数
					matrix.set(currentMatrix);

					matrix.postScale(scaleNow, scaleNow, midPoint.x, midPoint.y);
					angle = rotation(event);
					x2 = angle - oldRotation;
					matrix.postRotate(x2, midPoint.x, midPoint.y);
				}

			}
			break;
		}

	}

	/**
	 * 释放bitmap
	 * 
	 */
	public void clear() {
		// Frees the output and photo bitmaps and leaves the mould bitmap untouched; since output
		// is not recreated, onDraw draws nothing afterwards.
		if (output != null&&!output.isRecycled()) {
			output.recycle();
			output = null;
		}
		if (photoBmp != null&&!photoBmp.isRecycled()) {
			photoBmp.recycle();
			photoBmp = null;
		}
	}

	/**
	 * 返回去掉居中偏移后的矩阵。
	 */
	public Matrix getIMatrix() {
		Logger.debug("matrix", "0:" + matrix);
		// Works on a copy so the live matrix is kept. setPhoto applied a translate by (dx1, dy1)
		// before the user's transform, and pre-translating by the negatives cancels it, giving the
		// transform relative to the uncentred photo.
		Matrix iMatrix = new Matrix(matrix);

		iMatrix.preTranslate(-dx1, -dy1);
		Logger.debug("jgm", "" + iMatrix);
		return iMatrix;
	}

	/**
	 * 相片缩小
	 */
	public void smaller() {
		// Shrinks by 10% about the view centre; integer division drops the half pixel on odd
		// sizes.
		matrix.postScale(0.9f, 0.9f, getWidth() / 2, getHeight() / 2);
		invalidate();
	}


	/**
	 * Treats the matrix as a uniform scale sx plus a rotation, recovering sx, cos and sin from its
	 * first column. It returns where the top-left corner of a w × h box ends up when the box is
	 * scaled by sx and rotated about the view centre. srcR cancels out, leaving x = w/2 - (w·cos -
	 * h·sin)·sx/2. With no rotation and sx 0.5, x is w/4 and y is h/4.
	 */
	public PointF matrixCalculator() {

		Matrix iMatrix = getIMatrix();
		Logger.debug("matrix", "" + iMatrix);
		float[] imatrix = new float[9];
		iMatrix.getValues(imatrix);
		float sx = (float) Math.sqrt(imatrix[3] * imatrix[3] + imatrix[0] * imatrix[0]);
		float cos = imatrix[0] / sx;
		float sin = imatrix[3] / sx;
		float srcR = (float) Math.sqrt(w * w + h * h);
		float srcDx = w / srcR;
		float srcDy = h / srcR;
		float x = 0;
		float y = 0;
		x = w / 2 - srcR * (srcDx * cos - srcDy * sin) / 2 * sx;
		y = h / 2 - srcR * (sin * srcDx + cos * srcDy) / 2 * sx;
		return new PointF(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until both sizes are non-zero, both bitmaps are live and output was
		// allocated.
		if(w==0||h==0)return ;
		if(this.mouldBmp==null||this.photoBmp==null||mouldBmp.isRecycled()||photoBmp.isRecycled()||output==null)return ;
		if (mouldBmp == null || photoBmp == null) {
		}else {
			// The scale factor is the length of the matrix's first column, so rotation does not
			// change it.
			float[] latest = new float[9];
			matrix.getValues(latest);
			// 融合
			compositePicture();
			// 绘制
			canvas.drawBitmap(output, 0, 0, null);
			// 检测缩放倍数
			float sx = (float) Math.sqrt((latest[0] * latest[0] + latest[3] * latest[3]));
			resizeSacle = sx;
			// sx times the pre-scale gives the total enlargement of the source photo: a pre-scale
			// of 2 and a user zoom of 1.5 make 3, which shows the icon when rate is 2.5.
			if (rate < sx * scale) {
				drawPixelDeficiency(canvas);
			}

			// The border needs both focus and isSele, which onTouchEvent clears and touch sets, so
			// it shows only after an event inside the view.
			if (isFocused() && isSele) {
				drawWarningline(canvas);
			}
		}
	}

	/**
	 * 触摸事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isSele is cleared on every event and set again only by touch, so an event outside the
		// view removes the border.
		isSele = false;
		float x = event.getX(), y = event.getY();
		// An ACTION_UP anywhere, even outside the view bounds, gives scrolling back to the parent
		// ScrollView.
		if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
			if (scrollView != null) {
				scrollView.requestDisallowInterceptTouchEvent(false);
			}
			isTouch = false;
		}
		// Only events within (0, w) × (0, h) reach the gesture code, and while such an event is
		// not ACTION_UP the ScrollView is asked not to intercept.
		if (x > 0 && x < w && y > 0 && y < h) {
			touch(event, x, y);
			if (event.getAction() != MotionEvent.ACTION_UP) {
				if (scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				isTouch = true;
			} else {
				if (scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				}
				isTouch = false;
			}
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	/**
	 * 横向翻转
	 */
	public void reverse() {
		// postScale(-1, 1) mirrors about x = 0, and the width shift moves the image back into
		// view: x = 10 in a 300 px view goes to -10, then to 290.
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		invalidate();
	}

	/**
	 * 旋转
	 */
	public void rotate() {
		// Turns the photo 90 degrees about the view centre.
		matrix.postRotate(90, getWidth() / 2, getHeight() / 2);
		invalidate();
	}

	/**
	 * 直接设置矩阵的前六个值。
	 */
	@Deprecated
	public void setMatrix(float scaleX, float skewX,float transX,float skewY,float scaleY, float transY) {

		// Keeps the perspective row (values 6 to 8) and replaces the affine part; no redraw is
		// requested.
		float[] values = new float[9];
		matrix.getValues(values);
		values[0] = scaleX;
		values[1] = skewX;
		values[2] = transX;
		values[3] = skewY;
		values[4] = scaleY;
		values[5] = transY;
		matrix.setValues(values);

	}

	/**
	 * 替换当前矩阵。
	 */
	@Deprecated
	public void setMatrix(Matrix matrix) {
		// Stores the caller's instance itself, so later changes made by either side affect the
		// other.
		this.matrix = matrix;
	}

	/**
	 * 设置背景。
	 * 
	 * @param bitmap
	 *            背景
	 */
	public void setMould(Bitmap bitmap) {
		// Null is ignored, and a redraw is requested only when a photo is already set.
		if (bitmap != null) {
				mouldBmp = bitmap;
				if (photoBmp != null) {
					invalidate();
				}
		}
	}

	@Deprecated
	public void setMouldPic(Bitmap mouldBmp) {
		this.mouldBmp = mouldBmp;
	}

	/**
	 * 设置滑动冲突的ScollView
	 * 
	 * @param scrollView
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void setOnTouchListener(ScrollView scrollView) {
		// The listener sends every event through onTouchEvent and consumes it, so onTouchEvent's
		// scroll handling applies to this ScrollView.
		this.scrollView = scrollView;
		// 抢夺滑动事件
		setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * 设置内容。
	 * 
	 * @param bitmap
	 *            相片
	 */
	public void setPhoto(Bitmap bitmap, Matrix matrix, float rate) {
		// A null bitmap leaves everything unchanged, including rate and matrix. The given matrix
		// is used directly, not copied.
		if (bitmap != null) {
			Matrix scale_m = new Matrix();
			this.rate = rate;
			this.matrix = matrix == null ? new Matrix() : matrix;
			int ow_o = bitmap.getWidth();
			int oh_o = bitmap.getHeight();
			// Picks the larger of the two ratios so the photo covers the mould: for a 600 × 400
			// mould and a 300 × 300 photo the ratios are 2 and 1.33, so the photo becomes 600 ×
			// 600.
			this.scale = w / ow_o > h / oh_o ? w / ow_o : h / oh_o;
			if (scale != 0) {
				scale_m.setScale(scale, scale);
				Bitmap bitmapRe=null;
				try{
					bitmapRe= Bitmap.createBitmap(bitmap, 0, 0, ow_o, oh_o, scale_m, true);
				}catch(OutOfMemoryError e) {
					Logger.warn(TAG, "setMould: OutOfMemoryError");
				}
				if (bitmapRe != null) {
					// The input bitmap is recycled once a scaled copy exists, unless createBitmap
					// returned the same instance, so callers must not use it afterwards.
					if (bitmapRe != bitmap)bitmap.recycle();
					photoBmp = bitmapRe;
					ow = photoBmp.getWidth();
					oh = photoBmp.getHeight();
					// Centring offsets: continuing the example, dx1 is 0 and dy1 is (400 - 600) /
					// 2 = -100.
					dx1 = (w - ow) / 2f;
					dy1 = (h - oh) / 2f;
					// preTranslate places the centring before any transform the caller supplied.
					this.matrix.preTranslate(dx1, dy1);
					if (mouldBmp != null) {
						invalidate();
					}
				}
			}
		}
	}

	@Deprecated
	public void setPhotoPic(Bitmap bitmap) {
		photoBmp = bitmap;
		invalidate();
	}

	public void setTopLeft(float top, float left) {
		this.top = top;
		this.left = left;
		invalidate();
	}

	public void bigger() {
		matrix.postScale(1.1f, 1.1f, getWidth() / 2, getHeight() / 2);
		invalidate();
	}

	public void translate(String dx, String dy) {
		// Values are parsed as floats, so a non-numeric string throws NumberFormatException; no
		// invalidate is called here.
		matrix.postTranslate(Float.parseFloat(dx), Float.parseFloat(dy));
	}

}
