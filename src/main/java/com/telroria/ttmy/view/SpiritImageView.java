/*
 * Lets the user place a photo inside a mould bitmap by dragging, pinching, rotating or calling the
 * button methods, all of which change one shared transform. Each onDraw passes that transform to
 * TelroriaConfig.getBmpFromModel to composite the photo with the mould. It also writes the
 * transform, with the setInitImage offset and scale removed, into each Mould of page named
 * mouldName. Finally it compares the scale with normalRate, stores the result as that mould's
 * scale state and paints a red warning when the scale is too large. Both bitmaps, width, height,
 * page and mouldName must be set, and setInitImage run, before a draw saves anything.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Mould;
import com.telroria.ttmy.model.Page;
import android.util.Log;

import java.util.List;

public class SpiritImageView extends ImageView
{
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	/**
	 * 0 is idle, 1 is a one-finger drag, 2 is two-finger zoom and rotate; onDraw draws a red
	 * border while it is 1.
	 */
	private int mode = 0;
	private PointF startPoint = new PointF();
	private Matrix matrix = new Matrix();
	private String currentRegion = "";
	private Matrix currentMatrix = new Matrix();
	private float startDis;
	private PointF midPoint;
	private Context mContext;
	float oldRotation = 0;
	private Bitmap mouldBmp = null;
	private Bitmap photoBmp = null;
	public Page page;
	public String pageName = "";
	public String mouldName = "";
	/**
	 * Numeric strings parsed as floats on every draw; they size the composite and center the
	 * warning text.
	 */
	public String width = "0";
	public String height = "0";
	/**
	 * Upper limit for the x scale; a resizeSacle above 1 divides the scale before the comparison.
	 */
	public float normalRate = 0;
	public float resizeSacle = 1;

	public SpiritImageView(Context context)
	{
		super(context);
		mContext = context;
	}

	public SpiritImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public SpiritImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas)

	{
		// Skips drawing until layout has given the view a size.
		if (getWidth() == 0 || getHeight() == 0)
			return;
		int w = getWidth();
		int h = getHeight();

		if (mouldBmp != null && photoBmp != null)
		{
			float[] values = new float[9];
			// Android order: 0 scale x, 1 skew x, 2 translate x, 3 skew y, 4 scale y, 5 translate
			// y.
			matrix.getValues(values);
			// 填表
			saveMatrix(values[0], values[1], values[2], values[3], values[4], values[5]);

			// 抠图
			Bitmap roundBitmap = new TelroriaConfig(mContext).getBmpFromModel(mouldBmp, photoBmp,
					matrix, Float.parseFloat(width), Float.parseFloat(height));

			canvas.drawBitmap(roundBitmap, 0, 0, null);

			// 判断像素
			float absvalue0 = Math.abs(values[0]);
			String scaleState = "";
			// Example with normalRate 2 and resizeSacle 1.5: an x scale of 2.4 gives 1.6 and state
			// "1"; 3.3 gives 2.2, state "0" and the warning.
			if (resizeSacle > 1)
			{
				if (normalRate >= absvalue0 / resizeSacle)
				{
					scaleState = "1";
				} else
				{
					scaleState = "0";
				}
			} else
			{
				if (normalRate >= absvalue0)
				{
					scaleState = "1";
				} else
				{
					scaleState = "0";
				}
			}

			saveScaleState(scaleState);
			if (scaleState.equals("0"))
			{
				Paint pText = new Paint();
				pText.setColor(Color.parseColor("#ff0000"));
				pText.setTextSize(60);
				String msg = "像素不足！";
				float textWidth = pText.measureText(msg);
				// Centered horizontally in width and drawn 40 px above the vertical middle of
				// height.
				canvas.drawText(msg, (Float.parseFloat(width) - textWidth) / 2,
						(Float.parseFloat(height) - 80) / 2, pText);
			}
			// During a one-finger drag, a 6 px red frame outlines the view.
			if (mode == 1)
			{
				Paint p = new Paint();
				p.setColor(Color.RED);
				p.setStrokeWidth(6);
				canvas.drawLine(0, 0, 0, h, p);
				canvas.drawLine(0, 0, w, 0, p);
				canvas.drawLine(w, 0, w, h, p);
				canvas.drawLine(0, h, w, h, p);
			}
		}
	}

	public void setMouldPic(Bitmap bmp)
	{
		Log.e("data", "MouldPic:" + "w:" + bmp.getWidth() + ",h:" + bmp.getHeight());
		this.mouldBmp = bmp;
	}

	public void setPhotoPic(Bitmap bmp)
	{
		this.photoBmp = bmp;
	}

	public void setWidthHeight(String swidth, String sheight)
	{
		this.width = swidth;
		this.height = sheight;
	}

	/**
	 * Replaces the six affine entries and keeps the last row of the current matrix; nothing is
	 * invalidated, so the change shows on the next redraw.
	 */
	public void setMouldMatrix(float pos1, float pos2, float pos3, float pos4, float pos5, float pos6)
	{
		float[] values = new float[9];
		matrix.getValues(values);
		values[0] = pos1;
		values[1] = pos2;
		values[2] = pos3;
		values[3] = pos4;
		values[4] = pos5;
		values[5] = pos6;
		Log.i("", "result setmatrix:" + pos1 + "," + pos2 + "," + pos3 + "," + pos4 + "," + pos5 + ","
				+ pos6 + ",");
		matrix.setValues(values);
	}

	public void setTranslate(String dx, String dy)
	{
		// Float.parseFloat throws on non-numeric text; no redraw is requested here.
		matrix.postTranslate(Float.parseFloat(dx), Float.parseFloat(dy));
	}

	public void setBigger()
	{
		// Scales by 10% about the view center, with the pivot from integer division.
		matrix.postScale(1.1f, 1.1f, this.getWidth() / 2, this.getHeight() / 2);
		invalidate();
	}

	public void setSmaller()
	{
		matrix.postScale(0.9f, 0.9f, this.getWidth() / 2, this.getHeight() / 2);
		invalidate();
	}

	public void setRotate()
	{
		matrix.postRotate(90, this.getWidth() / 2, this.getHeight() / 2);
		invalidate();
	}

	public void setReverse()
	{
		// Mirroring about x = 0 and then shifting by the width flips the image across the view's
		// vertical center: with width 600, x 100 maps to 500.
		matrix.postScale(-1, 1);
		matrix.postTranslate(this.getWidth(), 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// 触摸
			new TelroriaConfig(mContext).setConfig("touch_mode", "");
			mode = MODE_DRAG;
			// Snapshot so each move rebuilds the matrix from the gesture start instead of stacking
			// deltas.
			currentMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = MODE_ZOOM;
			currentMatrix.set(matrix);
			startDis = distance(event);
			if (startDis > 10f)
			{
				// midPoint is set only when startDis exceeds 10, and MOVE reads it only under the
				// same test.
				midPoint = mid(event);
			}
			oldRotation = rotation(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG)
			{
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.set(currentMatrix);
				matrix.postTranslate(dx, dy);
				new TelroriaConfig(mContext).setConfig("touch_mode", "drag");

			} else if (mode == MODE_ZOOM)
			{
				float endDis = distance(event);
				if (endDis > 10f && startDis > 10f)
				{
					// Example: fingers 100 px apart at the start and 150 px apart now give scale
					// 1.5 about the midpoint.
					float scale = endDis / startDis;
					matrix.set(currentMatrix);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);

					float r = rotation(event) - oldRotation;
					matrix.postRotate(r, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		}
		// Redraws after every event, which also saves the matrix into the mould again.
		invalidate();
		return super.onTouchEvent(event);
	}

	private float distance(MotionEvent event)
	{
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF mid(MotionEvent event)
	{
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	private float rotation(MotionEvent event)
	{
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * dx, dy and sc are set by setInitImage and removed from the matrix in saveMatrix, so saved
	 * values are relative to the initial placement.
	 */
	private float dx;// 记录显示在屏幕上时显示的图片与原图的缩放比例的 X 方向的平移量
	private float dy; // 记录显示在屏幕上时显示的图片与原图的缩放比例的 Y 方向的平移量
	private float sc; // 记录显示在屏幕上时显示的图片与原图的缩放比例

	public void setInitImage(float dx, float dy, float scaling)// 将图片归原位置
	{
		// 注意顺序，先平移后以中心为基点缩放

		this.dx = dx;
		this.dy = dy;
		this.sc = scaling;
		setTranslate(dx + "", dy + "");
		Log.d("jgm", "dx:" + dx + "-dy:" + dy);

		matrix.postScale(scaling, scaling, (float) this.getWidth() / 2, (float) this.getHeight() / 2);// 缩放
		// Left edge of content that spanned dx to width minus dx, after scaling about the center:
		// width 1000, dx 100, sc 0.5 give (1000 - 800 * 0.5) / 2 = 300. Relies on getWidth(), so
		// the view must already be laid out.
		this.dx = (this.getWidth() - (this.getWidth() - dx - dx) * sc) / 2;
		this.dy = (this.getHeight() - (this.getHeight() - dy - dy) * sc) / 2;
		Log.d("jgm", "dx:" + dx + "-dy:" + dy);
		Log.d("jgm", "sc:" + sc);
		invalidate();
		Log.d("jgm", "m:" + matrix);
	}

	private void saveMatrix(float pos1, float pos2, float pos3, float pos4, float pos5, float pos6)
	{

		Log.d("jgm", "s:" + dx + "-" + dy + ":" + this.matrix);

		// Subtracts the initial offsets and divides the four scale and skew entries by sc, which
		// stays 0 until setInitImage runs.
		pos3 = pos3 - dx;
		pos6 = pos6 - dy;
		pos1 = pos1 / sc;
		pos2 = pos2 / sc;
		pos4 = pos4 / sc;
		pos5 = pos5 / sc;
		// Every mould with a matching name is updated, not only the first; page must be set first.
		List<Mould> ms = page.getMoulds();
		for (int j = 0; j < ms.size(); j++)
		{
			Mould d = ms.get(j);
			String mould_name = d.getModel_name();
			if (mould_name.equals(mouldName))
			{
				// Stored order is scale x, skew x, skew y, scale y, translate x, translate y.
				String matrix = "[" + pos1 + "," + pos2 + "," + pos4 + "," + pos5 + "," + pos3 + ","
						+ pos6 + "]";
				d.setPos1(pos1);
				d.setPos2(pos2);
				d.setPos3(pos3);
				d.setPos4(pos4);
				d.setPos5(pos5);
				d.setPos6(pos6);
				d.setMatrix(matrix);

				Log.d("jgm", "View:" + getWidth() + "&" + getHeight());
			}
		}
	}

	private void saveScaleState(String scaleState)
	{

		// Same name match as saveMatrix: every matching mould gets the state.
		List<Mould> ms = page.getMoulds();
		for (int j = 0; j < ms.size(); j++)
		{
			Mould d = ms.get(j);
			String mould_name = d.getModel_name();
			if (mould_name.equals(mouldName))
			{
				d.setScaleState(scaleState);
			}
		}

	}

}
