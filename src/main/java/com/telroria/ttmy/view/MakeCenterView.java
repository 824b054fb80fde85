/*
 * Renders a layered picture on a SurfaceView from its own thread, and lets the user move,
 * pinch-scale and rotate the lower image by touch. surfaceCreated seeds the shared gesture matrix,
 * starts the render loop and starts a separate font download. surfaceDestroyed clears the flag
 * that ends the loop. Each frame draws resource a2 through the gesture matrix, paints bitmap a1
 * over it only where a2 left pixels, then draws sText and records its width. onTouchEvent uses
 * that width to store in TelroriaConfig whether the text was tapped, and runs gestures only where
 * a1 is transparent at the touch point.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.model.TelroriaConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MakeCenterView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Drawn at (10, 30) on every frame, so a new value appears within one frame period.
	 */
	public String sText = "";
	/**
	 * Set on the UI thread by surfaceCreated and cleared by surfaceDestroyed; volatile so the
	 * render thread's while loop sees the change and exits.
	 */
	private volatile boolean flag;
	/**
	 * 当前線程
	 */
	private Thread th;
	/**
	 * 畫布
	 */
	private Canvas canvas;
	/**
	 * 與SurfaceView有關
	 */
	private SurfaceHolder sfh;
	/**
	 * Captured once when the surface is created; surfaceChanged does not update them.
	 */
	private int screanW, screanH;
	/**
	 * Last touch position, overwritten on every touch event before the hit tests use it.
	 */
	private int textX = 10;
	private int textY = 10;
	/**
	 * Pixel width of sText, measured in myDraw; the text hit box in onTouchEvent runs from x 10 to
	 * 10 plus this width, so it stays 0 until the first frame is drawn.
	 */
	private float textW = 0;
	private Bitmap bmp;
	private Paint paint;

	public MakeCenterView(Context context)
	{
		super(context);
		sfh = this.getHolder();
		sfh.addCallback(this);// 把。。。作为参数实例化
		paint = new Paint();
		paint.setColor(Color.WHITE);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a1);
		setFocusable(true);// 设置为可得到焦点
	}

	public MakeCenterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		sfh = this.getHolder();
		sfh.addCallback(this);// 把。。。作为参数实例化
		paint = new Paint();
		paint.setColor(Color.WHITE);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a1);
		setFocusable(true);// 设置为可得到焦点
	}

	/**
	 * Angle in degrees of the line between the two pointers when the second finger went down; zoom
	 * moves rotate by the change from it.
	 */
	float oldRotation = 0;

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		screanW = this.getWidth();
		screanH = this.getHeight();
		// Seeds the gesture matrix: rotate 30 degrees, scale 0.91 by 0.9 about (120, 120), then
		// shift by (120, 120); post calls stack onto whatever the matrix already holds.
		matrix.postRotate(30);
		matrix.postScale(0.91f, 0.9f, 120, 120);
		matrix.postTranslate(120, 120);
		// The flag must be true before the thread starts, or run() would see false and return at
		// once.
		flag = true;
		th = new Thread(this);
		th.start();
		final String sDir = new File(getContext().getFilesDir(), "font/FZZYJW.TTF").getPath();

		final String urlStr = "http://www.font-server.example/wechat/egg/FZZYJW.TTF";
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the UI thread; the existence check only decides whether to create the
				// parent directories, and the download itself runs every time the surface is
				// created.
				File file = new File(sDir);
				File tmp = new File(sDir + ".tmp");
				if (!file.exists())
				{
					file.getParentFile().mkdirs();

				}
				InputStream is = null;
				OutputStream os = null;
				try
				{
					URL url = new URL(urlStr);
					URLConnection connaction = url.openConnection();

					// The reported length is only logged; the copy loop reads until the end of the
					// stream regardless.
					int contentLength = connaction.getContentLength();
					System.out.println("长度 :" + contentLength);
					is = connaction.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					// Bytes go to a .tmp sibling first, and the real file is deleted and replaced
					// by it only after the whole stream has been copied.
					os = new FileOutputStream(tmp);
					while ((len = is.read(bs)) != -1)
					{
						os.write(bs, 0, len);
					}
					// Closed and nulled here so the rename sees a finished file and the finally
					// block does not close it a second time.
					os.close();
					os = null;
					file.delete();
					tmp.renameTo(file);
				} catch (Exception e)
				{
					e.printStackTrace();
					// A failure during the transfer discards the temporary file, and the existing
					// font file is not touched.
					tmp.delete();
				} finally
				{
					closeQuietly(os);
					closeQuietly(is);
				}
			}
		}).start();
	}

	/**
	 * A null argument is skipped and close errors are only printed, so cleanup in finally never
	 * throws.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 当SurfaceView改变的时候触发
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * 当SurfaceView销毁的时候触发
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		flag = false;
	}

	/**
	 * 自定义方法
	 */
	protected void myDraw()
	{
		try
		{
			// 通过lockCanvas方法得到该画布并锁定画布
			canvas = sfh.lockCanvas();
			// Wipes the previous frame to transparent before the layers are drawn again.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.a2);

			// On the identity array of a new ColorMatrix with rChannel false, the red row becomes
			// all zeros and the green and blue rows become luminance weights.
			ColorMatrix mAlphaMatrix = new ColorMatrix();
			float array[] = mAlphaMatrix.getArray();
			setColorFilterMatrix(array, false, true, true);
			Paint mPaint = new Paint();

			newHalfColorMatrix();

			// SRC_ATOP draws the source only where the destination already has alpha, so a1 shows
			// only over pixels that a2 just covered.
			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
			mPaint.setXfermode(mode);

			// Taken before drawing, so a1 is placed with the canvas's own transform and ignores
			// the gesture matrix.
			Matrix pMatrix = canvas.getMatrix();
			canvas.drawBitmap(bmp2, matrix, null);

			canvas.drawBitmap(bmp, pMatrix, mPaint);
			mPaint.setXfermode(null);

			Paint pText = new Paint();
			pText.setColor(Color.BLUE);
			pText.setTextSize(24);
			pText.setTypeface(Typeface.SANS_SERIF);
			canvas.drawText(sText, 10, 30, pText);
			// Measured with the same 24 px paint used for drawing, so the touch hit box matches
			// the drawn text.
			textW = pText.measureText(sText);
			// 修改完成后调用unlockCanvasAndPost方法进行解锁并提交
			sfh.unlockCanvasAndPost(canvas);
			// Nulled after posting so the finally block does not post the same canvas twice.
			canvas = null;

		} catch (Exception err)
		{

		} finally
		{
			// 當有異常時，canvas可能為空，需檢查
			if (canvas != null)
			{
				// 修改完成后调用unlockCanvasAndPost方法进行解锁并提交
				sfh.unlockCanvasAndPost(canvas);
				canvas = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 自定义的logic方法
	 */
	private void logic()
	{
	}

	/**
	 * run
	 */
	@Override
	public void run()
	{
		// 實現兩件事：1.畫。2.維持每秒20個畫面
		while (flag)
		{
			long start = System.currentTimeMillis();
			myDraw();
			logic();
			long end = System.currentTimeMillis();
			try
			{
				// Keeps a 50 ms frame period: a frame that takes 12 ms sleeps 38 ms, and a frame
				// of 50 ms or more starts the next one at once.
				if (end - start < 50)
				{
					Thread.sleep(50 - (end - start));
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void alert(String msg)
	{
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Transform for a2, written by touch events on the UI thread and read by the render thread on
	 * every frame; currentMatrix is the snapshot a gesture starts from.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();

	/** 第一個觸點* */
	private static final int MODE_DRAG = 1;
	/** 第二個觸點* */
	private static final int MODE_ZOOM = 2;

	/**
	 * 0 means no gesture, so ACTION_MOVE changes nothing until a finger goes down.
	 */
	private int mode = 0;

	private PointF startPoint = new PointF();
	private float startDis;
	private PointF midPoint;

	public boolean onTouchEvent(MotionEvent event)
	{
		textX = (int) event.getX();
		textY = (int) event.getY();

		// Box from x 10 to 10 + textW and y 30 to 52; for example, a tap at (50, 40) with textW
		// 100 stores "1".
		if (textX > 10 && textX < 10 + textW && textY > 30 && textY < 52)
		{
			new TelroriaConfig(getContext()).setConfig("isText", "1");
		} else
		{
			new TelroriaConfig(getContext()).setConfig("isText", "0");
		}
		// Reads a1's pixel at the touch point in a1's own coordinates; points outside the bitmap
		// leave clr at 0 and count as transparent.
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.a1);
		int clr = 0;
		if (textX >= 0 && textY >= 0 && textX < temp.getWidth() && textY < temp.getHeight())
			clr = temp.getPixel(textX, textY);
		// 只在透明像素處處理手勢
		if (clr == 0)
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// 觸摸
				mode = MODE_DRAG;
				// Snapshot so each move rebuilds the matrix from the gesture start instead of
				// stacking deltas.
				currentMatrix.set(matrix);
				startPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				currentMatrix.set(matrix);
				startDis = distance(event);
				if (startDis > 10f)
				{
					// midPoint is set only when startDis exceeds 10, and MOVE reads it only under
					// the same test, so it is never read before being set.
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
				} else if (mode == MODE_ZOOM)
				{
					float endDis = distance(event);
					if (startDis > 10f && endDis > 10f)
					{
						// Example: fingers 100 px apart at the start and 150 px apart now give
						// scale 1.5 about the midpoint, then a rotation by the change in angle.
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
		}
		// Returning false on an opaque pixel leaves the event unconsumed.
		if (clr != 0)
			return false;
		return true;
	}

	// 触碰两点間距離
	private float distance(MotionEvent event)
	{
		// Reads pointer indices 0 and 1, so it is only called while two pointers are down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private PointF mid(MotionEvent event)
	{
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	// 取旋转角度
	private float rotation(MotionEvent event)
	{
		// Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180;
		// pointer 0 at (0, 0) and pointer 1 at (10, 10) give -135.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	// 色彩遮罩
	public void setColorFilterMatrix(float[] colorMatrix, boolean rChannel, boolean gChannel,
			boolean bChannel)
	{
		// Rows of the 4x5 matrix are indices 0-4 red, 5-9 green and 10-14 blue. An enabled
		// channel's row gets luminance weights, so its output is the gray value. A disabled
		// channel keeps its other entries but loses its own diagonal.
		colorMatrix[0] = colorMatrix[6] = colorMatrix[12] = 0;
		if (rChannel)
		{
			colorMatrix[0] = 0.213f;
			colorMatrix[1] = 0.715f;
			colorMatrix[2] = 0.072f;
		}
		if (gChannel)
		{
			colorMatrix[5] = 0.213f;
			colorMatrix[6] = 0.715f;
			colorMatrix[7] = 0.072f;
		}
		if (bChannel)
		{
			colorMatrix[10] = 0.213f;
			colorMatrix[11] = 0.715f;
			colorMatrix[12] = 0.072f;
		}
	}

	final static int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	public float[] newHalfColorMatrix()
	{
		// Indices 3, 4, 8, 9, 13 and 14 (alpha and offset columns of the color rows) are 0, the
		// other color entries are 0.5, index 18 is 1 and the rest of the alpha row is 0. Each
		// color becomes half of R+G+B with alpha kept; for example, (200, 100, 60) becomes 180 in
		// all three.
		float cm[] = new float[20];
		for (int i = 0; i < 20; i++)
		{
			if (i < 15 && ((i + 2) % 5 == 0 || (i + 1) % 5 == 0))
			{
				cm[i] = 0;
			} else if (i < 15 || i == 18)
			{
				if (i == 18)
					cm[i] = 1;
				else
					cm[i] = 0.5f;
			} else
			{
				cm[i] = 0;
			}

		}
		return cm;
	}

	public void reverse(Matrix m, float width)
	{
		// Overwrites m with a horizontal mirror shifted by width: for width 100, x 0 maps to 100
		// and x 100 maps to 0.
		m.setScale(-1, 1);
		m.postTranslate(width, 0);
	}
}
