/*
 * Renders one page into a bitmap of w×h scaled by rate. It draws the background colour, the tiled
 * shading, the image moulds (each a photo clipped to a mask), the background image and finally the
 * text, in that order so later layers sit on top. create stores the work's folder in the static
 * mouldfile, and createBackground and createMould read it to resolve relative paths, so they rely
 * on create having set it first. Every image is loaded through BitmapDispose, and temporary
 * bitmaps are recycled as soon as they have been drawn.
 */
package com.telroria.ttmy.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.image.BitmapCache;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.model.ProductionModel;
import com.telroria.ttmy.model.ShadingModel;

import java.util.List;

public class CreateImageUtil {
	private static String mouldfile;

	public static Bitmap create(String work_id, JPage jpage, int w, int h,
			float rate, float rateOnPC, float rateA, Context context) {
		Log.d("jgm","开始绘制图片...");
		mouldfile = ProductionModel.worksDir + "/" + work_id + "/";
		String bg_color = jpage.getBg_color(); // 背景色
		String shading = jpage.getShading();// 底纹
		List<JMould> jmoulds = jpage.getMoulds();// 模型
		String background = jpage.getBackground();// 背景图
		// Pixel size of the output; for example, w 750 with rate 0.5 gives 375 pixels wide.
		int realW = (int) (w * rate);
		int realH = (int) (h * rate);
		// Factor applied to every mould and text position, size and font size.
		float scale = rate * rateOnPC;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		// 在相应分辨率上创建Bitmap
		Bitmap bitmap = Bitmap.createBitmap(realW, realH, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Log.d("jgm","初始化完成...");
		// 画背景色
		if (bg_color == null || bg_color.equals("")) {
			// A missing or empty colour falls back to white, since parseColor rejects an empty
			// string.
			bg_color = "#FFFFFF";
		}
		canvas.drawColor(Color.parseColor(bg_color));
		Log.d("jgm","背景色绘制完成...");
		// 画底纹
		if (shading != null && !shading.equals("")) {
			creatShading(canvas, paint, realW, realH, rate, shading);
		}
		Log.d("jgm","底纹绘制完成...");

		// 画模型
		if (jmoulds != null && jmoulds.size() != 0) {
			createMould(canvas, paint, jmoulds, scale, rate, rateA);
		}
		Log.d("jgm","模型绘制完成...");

		// 画底图
		if (background != null && !background.equals("")) {
			createBackground(background, realW, realH, canvas, paint);
		}
		Log.d("jgm","背景图绘制完成...");

		// 画文字
		if (jmoulds != null && jmoulds.size() != 0) {
			createText(context, canvas, jmoulds, scale);
		}
		Log.d("jgm","文字绘制完成...");
		return bitmap;
	}

	/**
	 * Draws only moulds of type "1". One TextPaint is reused for all of them, so if a font asset
	 * fails to load, the text keeps the typeface set for the previous mould.
	 */
	private static void createText(Context context, Canvas canvas,
			List<JMould> moulds, float scale) {
		Typeface typeFont;
		Resources res = context.getResources();
		TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		tp.density = res.getDisplayMetrics().density; // 文本缩放比率

		for (JMould mould : moulds) {
			if (mould == null) {
				continue;
			}
			String type = mould.getType();
			if (type == null || !type.equals("1")) {// 不是文字
				continue;
			}
			String text = mould.getText(); // 文字
			String color = mould.getColor(); // 字体颜色
			String font = mould.getFont(); // 字体
			float x = Float.parseFloat(mould.getX()) * scale; // 坐标x
			float y = Float.parseFloat(mould.getY()) * scale; // 坐标y
			float fontsize = Float.parseFloat(mould.getSize()) * scale; // 字号

			// 设置字体
			try {
				typeFont = Typeface.createFromAsset(context.getAssets(), "font/"+font+".ttf");
				tp.setTypeface(typeFont);
			} catch (Exception e) {
				Log.e("jgm", "CreateImageUtil:未找到字体");
			}
			tp.setTextSize(fontsize); // 文字大小
			tp.setColor(Color.parseColor(color)); // 文字颜色
			tp.getFontMetrics();
			float multyH = tp.getFontMetricsInt(null);
			// top is negative, being above the baseline, so y - top moves the baseline down and
			// treats y as the top of the text: with y 100 and top -30 the baseline lands at 130.
			float to = tp.getFontMetrics().top;
			// 横排
			if (mould.getFont_direct().equals("0")) {
				canvas.drawText(text, x, y - to, tp);
			} else {// 竖排
				float positionX = x;
				float positionY = y - to;
				char[] cText = text.toCharArray();
				int i = 0;
				for (char c : cText) {
					String mText = String.valueOf(c);
					canvas.drawText(mText, positionX, i*multyH + positionY, tp);
					i++;
				}
			}
		}

	}

	/**
	 * The path is relative to the work folder; the image is fitted inside the page with
	 * subsampling and drawn at the origin.
	 */
	private static void createBackground(String background, int w, int h,
			Canvas canvas, Paint paint) {
		Bitmap temp = null;
		background = mouldfile + background;
		temp = BitmapDispose.get(background, w, h, BitmapDispose.modeIN_S());
		if (temp != null && !temp.isRecycled()) {
			canvas.drawBitmap(temp, 0, 0, paint);
			clearBitmap(temp);
		}
	}

	/**
	 * Loads the shading at its original size times rate, with alpha and subsampling, then tiles it
	 * across the page.
	 */
	private static void creatShading(Canvas canvas, Paint paint, int realW,
			int realH, float rate, String shading) {
		// 获取底纹原图尺寸
		BitmapCache.ImageSize size = BitmapCache.getImageSize(ShadingModel.SHADING_DIR
				+ shading);
		int imgW = (int) (size.getWidth() * rate);
		int imgH = (int) (size.getHeight() * rate);
		Bitmap shadingTemp = BitmapDispose.get(ShadingModel.SHADING_DIR
				+ shading, imgW, imgH, BitmapDispose.modeIN_A_S());
		if (shadingTemp == null || shadingTemp.isRecycled()) {
			return;
		}
		// 平铺底纹
		shadingTemp = createRepeater(realW, realH, shadingTemp);
		canvas.drawBitmap(shadingTemp, 0, 0, paint);
		clearBitmap(shadingTemp);
	}

	/**
	 * Handles only entries of type "0". For each, the mask image is fitted inside the target
	 * rectangle and the photo is scaled to cover it. The photo is then clipped to the mask and the
	 * result is drawn at the scaled position. A missing bitmap stops the whole loop rather than
	 * skipping that entry.
	 */
	private static void createMould(Canvas canvas, Paint paint,
			List<JMould> jmoulds, float scale, float rate, float rateA) {
		for (JMould mould : jmoulds) {
			if (mould == null) {
				continue;
			}
			String type = mould.getType();
			if (type == null || !type.equals("0")) {
				continue;
			}
			String moldPath = mould.getMould();// 背面图
			String imgPath = mould.getImage();// 正面图
			String mString = mould.getMatrix();// 正面图位置矩阵
			String x = mould.getX();// 正面图所处背面图的x坐标
			String y = mould.getY();// 正面图所处背面图的y坐标
			String w = mould.getW();// 正面图所处背面图的w
			String h = mould.getH();// 正面图所处背面图的h

			float realX = Float.parseFloat(x) * scale;
			float realY = Float.parseFloat(y) * scale;
			float realW = Float.parseFloat(w) * scale;
			float realH = Float.parseFloat(h) * scale;

			Bitmap mouldBmp = BitmapDispose.get(mouldfile + moldPath,
					(int) realW, (int) realH, BitmapDispose.modeIN_A_S());
			if (mouldBmp == null || mouldBmp.isRecycled()) {
				break;
			}

			Bitmap photoBmp = BitmapDispose.get(imgPath, (int) realW,
					(int) realH, BitmapDispose.modeOUT_S());
			if (photoBmp == null || photoBmp.isRecycled()) {
				break;
			}

			int rw1 = photoBmp.getWidth();
			int rh1 = photoBmp.getHeight();
			Log.d("jgm","rw1:"+rw1+",rw2:"+photoBmp.getWidth()+"rh1:"+rh1+"rh2:"+photoBmp.getHeight());
			
			Matrix matrix = stringToMatrix(mString);
			
			Log.d("matrix", "1:"+matrix);
			float[] temp = new float[9];
			matrix.getValues(temp);
			// Only the translation entries are rescaled: dividing by rateA/scale multiplies them
			// by scale/rateA, so an offset of 50 with scale 2 and rateA 4 becomes 25.
			temp[2] = temp[2]/(rateA/scale);
			temp[5] = temp[5]/(rateA/scale);
			matrix.setValues(temp);
			Log.d("matrix", "2:"+matrix+"rateA:"+rateA+"rate:"+scale+"w"+realW);
			// Pre-translating centres the photo in the rectangle before the stored transform runs;
			// a 300×200 photo in a 200×200 rectangle shifts by (-50, 0).
			matrix.preTranslate((realW - rw1) / 2.0f, (realH - rh1) / 2.0f);
			Log.d("matrix", "3:"+matrix);
			
			Bitmap resultBmp = compositePicture(realW, realH, mouldBmp,
					photoBmp, matrix);
			clearBitmap(mouldBmp);
			clearBitmap(photoBmp);
			canvas.drawBitmap(resultBmp, realX, realY, paint);
			clearBitmap(resultBmp);
		}

	}

	/**
	 * The result is w×h truncated to ints, in ARGB_4444 so areas outside the mask stay
	 * transparent. Allocation is retried twice after clearing the image cache, and a third
	 * OutOfMemoryError propagates.
	 */
	private static Bitmap compositePicture(float w, float h, Bitmap mouldBmp,
			Bitmap photoBmp, Matrix m) {
		Bitmap output;
		int newW = (int) w;
		int newH = (int) h;
		try {
			output = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			App.clearImageCache();
			newW = (int) w;
			newH = (int) h;
			try {
				output = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e2) {
				App.clearImageCache();
				output = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_4444);				
			}	
		}

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		paint.setColor(Color.parseColor("#BAB399"));
		// 第一步，绘制mould模型
		RectF mDestRect = new RectF(0, 0, w, h);
		Rect mSrcRect = new Rect(0, 0, mouldBmp.getWidth(),
				mouldBmp.getHeight());

		// The mask is stretched over the whole output, whatever its own size.
		canvas.drawBitmap(mouldBmp, mSrcRect, mDestRect, paint);

		// 第二步，在被画矩形的范围再画出一个矩形
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// SRC_IN with white keeps the mask's alpha but turns every covered pixel white.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

		// 第三步，裁剪photo到输出画面
		canvas.drawBitmap(photoBmp, m, paint);

		return output;
	}

	/**
	 * Null-safe and skips bitmaps that are already recycled, so it may be called more than once on
	 * the same bitmap.
	 */
	private static void clearBitmap(Bitmap src) {
		if (src != null && !src.isRecycled()) {
			src.recycle();
		}
	}

	/**
	 * Parses text like "[2,0,10,0,2,20,0,0,1]" into the nine matrix values in row order. A value
	 * is stored only when a comma follows it, so the number before ']' is not stored and its slot
	 * keeps the identity value, as does every slot after the last comma. Null or empty input gives
	 * the identity, and input with more than nine commas throws ArrayIndexOutOfBoundsException.
	 */
	public static Matrix stringToMatrix(String matrixString) {
		Matrix matrix = new Matrix();
		if (matrixString == null || matrixString.equals("")) {
			return matrix;
		}
		float[] temp = new float[9];
		// Starting from the identity values keeps unparsed slots neutral.
		matrix.getValues(temp);
		StringBuffer buff = new StringBuffer();
		char[] cs = matrixString.toCharArray();
		int count = 0;
		for (char c : cs) {
			if (c == '[') {
				continue;
			} else if (c == ',') {
				temp[count] = Float.parseFloat(buff.toString());
				buff = new StringBuffer();
				count++;
			} else if (c == ']') {
				break;
			} else {
				buff.append(c);
			}
		}
		matrix.setValues(temp);
		return matrix;
	}

	/**
	 * 使用src的图片平铺整个画面
	 * 
	 * @param w
	 *            最终图像的宽
	 * @param h
	 *            最终图像的高
	 * @param src
	 *            平铺的源
	 * @return 平铺完后的图像
	 */
	public static Bitmap createRepeater(int w, int h, Bitmap src) {
		Bitmap bitmap;
		// Ceiling division: a 250-pixel width with 100-pixel tiles gives (100 + 249) / 100 = 3
		// tiles, and the canvas edge clips the last one.
		int wCount = (src.getWidth() + w - 1) / src.getWidth();// 横向重复数
		int hCount = (src.getHeight() + h - 1) / src.getHeight();// 纵向重复数
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			App.clearImageCache();
			try {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e2) {
				App.clearImageCache();
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);				
			}	
		}
		Canvas canvas = new Canvas(bitmap);
		for (int cy = 0; cy < hCount; cy++) {
			for (int cx = 0; cx < wCount; cx++) {
				canvas.drawBitmap(src, src.getWidth() * cx, src.getHeight()
						* cy, null);
			}
		}
		// The source is recycled here, so callers must not use the bitmap they passed in.
		clearBitmap(src);
		return bitmap;
	}
}
