/*
 * Renders one page description into a bitmap by stacking layers on an opaque canvas: background
 * colour, a tiled texture, image moulds (type "0") clipped to mask shapes, a full-page background
 * image, then text moulds (type "1") on top. createPageBitmap sets the static basePath before
 * drawImageMoulds and drawBackground read it, so those two only find files after a
 * createPageBitmap call for the same project name. saveTextPage reuses the text pass on a caller's
 * canvas and writes the result as a PNG. Loaded bitmaps are recycled as soon as they have been
 * drawn.
 */
package com.telroria.ttmy.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.text.TextUtils;

import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.model.ProductionModel;
import com.telroria.ttmy.model.ShadingModel;
import com.telroria.ttmy.ui.ProductTextDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageCreator {

	/**
	 * Set to the project's works folder at the start of each createPageBitmap call; mould and
	 * background file names are resolved against it.
	 */
	private static String basePath;

	/**
	 * The output is the page size times pageScale, while mould coordinates use pageScale *
	 * textScale; for example 1080 x 1920 at pageScale 0.5 gives a 540 x 960 bitmap.
	 */
	public static Bitmap createPageBitmap(String name, JPage jPage,
			int pageWidth, int pageHeight, float pageScale, float textScale,
			float textWidth, Context context) {
		basePath = ProductionModel.worksDir+"/"+name+"/";
		String bg_color = jPage.getBg_color();
		String shading = jPage.getShading();
		List<JMould> moulds = jPage.getMoulds();
		String background = jPage.getBackground();

		Bitmap canvasBitmap = null;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		int ratioWidth = (int) (pageWidth * pageScale);
		int ratioHeight = (int) (pageHeight * pageScale);
		// For example, pageScale 0.5 and textScale 3 give imageScale 1.5, so a mould at x = 100 is
		// drawn at 150.
		float imageScale = pageScale * textScale;

		// 底板颜色和透明度
		canvasBitmap = Bitmap.createBitmap(ratioWidth, ratioHeight,
				Config.RGB_565);
		// RGB_565 has no alpha channel, so the page is fully opaque and starts as the fill colour
		// below.
		Canvas canvas = new Canvas(canvasBitmap);
		// A null or empty bg_color falls back to white; any other value must be a string
		// Color.parseColor accepts, or it throws.
		canvas.drawColor(Color.parseColor((bg_color == null || bg_color
				.equals("")) ? "#FFFFFF" : bg_color));

		// 画纹理
		if (shading != null && !shading.equals("")) {
			// The texture is tiled over the colour fill and tinted with shadingColor when one is
			// given.
			drawShading(canvas, paint, ratioWidth, ratioHeight, pageScale,
					shading, jPage.getShadingColor());
		}

		// 处理遮罩
		if (moulds != null && moulds.size() != 0) {
			// Image moulds are drawn before the background image, so opaque parts of that image
			// cover them.
			drawImageMoulds(canvas, paint, moulds, imageScale, pageScale,textWidth);
		}

		// 画背景图
		if (background != null && !background.equals("")) {
			drawBackground(background, ratioWidth, ratioHeight, canvas, paint);
		}

		// Text moulds go last so they sit above every other layer.
		if (moulds != null && moulds.size() != 0) {
			drawTextMoulds(context, canvas, moulds, imageScale);
		}

		return canvasBitmap;
	}

	/**
	 * Parses a bracketed, comma-separated list into a Matrix; a null or empty string returns the
	 * identity matrix.
	 */
	public static Matrix parseMatrix(String matrixStr) {
		Matrix matrix = new Matrix();
		if (matrixStr != null && !matrixStr.equals("")) {
			int i = 0;
			float[] values = new float[9];
			// Entries start as identity values, so any slot the string does not fill keeps them.
			matrix.getValues(values);
			StringBuffer value_buffer = new StringBuffer();
			char[] matrix_charArray = matrixStr.toCharArray();
			for (char c : matrix_charArray) {
				if (c == '[')
					continue;
				else if (c == ',') {
					// Each comma commits the collected characters as one value. More than nine
					// commas overflows the array, and an empty field throws NumberFormatException.
					values[i++] = Float.parseFloat(value_buffer.toString());
					value_buffer = new StringBuffer();
				} else if (c == ']') {
					// The text after the last comma is never parsed, so "[a,b,c,d,e,f,g,h,i]"
					// fills slots 0 to 7 and slot 8 keeps the identity's 1.
					break;
				} else {
					value_buffer.append(c);
				}
			}
			matrix.setValues(values);
		}
		return matrix;
	}

	/**
	 * Tiles imgBitmap from the top-left corner to cover width x height. The method takes ownership
	 * of imgBitmap and recycles it once it has been copied into a tile.
	 */
	public static void drawRepeater(int width, int height, Bitmap imgBitmap,
			Canvas canvas, Paint paint, String shadingColor) {
		if (width == 0 || height == 0 || imgBitmap == null)
			return;
		int imageWidth = imgBitmap.getWidth();
		int imageLength = imgBitmap.getHeight();
		// Ceiling division; a width of 500 with 120-pixel tiles gives 5 columns, and the last one
		// is clipped by the canvas edge.
		int xRepeater = (width + imageWidth - 1) / imageWidth;
		int yRepeater = (height + imageLength - 1) / imageLength;
		try {
			// The tile is copied into a bitmap with alpha so that the tint below can keep the
			// texture's transparency.
			Bitmap sampleBitmap = Bitmap.createBitmap(imageWidth, imageLength,
					Config.ARGB_4444);
			Canvas sampleCanvas = new Canvas(sampleBitmap);
			sampleCanvas.drawBitmap(imgBitmap, 0, 0, null);
			recycleBitmap(imgBitmap);
			// An empty string or the literal "null" means no tint.
			if (shadingColor != null & !"".equals(shadingColor)
					&& !"null".equals(shadingColor)) {
				// SRC_IN replaces every pixel's colour with the tint and keeps its alpha, which
				// recolours the pattern.
				sampleCanvas.drawColor(Color.parseColor(shadingColor),
						PorterDuff.Mode.SRC_IN);
			}
			for (int h = 0; h < yRepeater; h++) {
				for (int w = 0; w < xRepeater; w++) {
					canvas.drawBitmap(sampleBitmap, w * imageWidth, h
							* imageLength, paint);
				}
			}
			recycleBitmap(sampleBitmap);
		} catch (OutOfMemoryError e) {
			Logger.logError("CreateImageUtil", "createRepeater: ...", e);
		}
	}

	/**
	 * Builds a pageW x pageH image in which maskBitmap, placed by matrix, shows only where
	 * dstBitmap has alpha. drawImageMoulds passes the mask shape as dstBitmap and the user's image
	 * as maskBitmap.
	 */
	private static Bitmap maskBitmap(float pageW, float pageH,
			Bitmap dstBitmap, Bitmap maskBitmap, Matrix matrix) {
		Bitmap canvasBitmap = null;
		try {
			canvasBitmap = Bitmap.createBitmap((int) pageW, (int) pageH,
					Config.ARGB_4444);
		} catch (OutOfMemoryError e1) {
			// On OutOfMemoryError the allocation is retried up to twice, each time after
			// BitmapCache.initialize(). A third failure propagates to the caller.
			BitmapCache.initialize();
			try {
				canvasBitmap = Bitmap.createBitmap((int) pageW, (int) pageH,
						Config.ARGB_4444);
			} catch (OutOfMemoryError e2) {
				BitmapCache.initialize();
				canvasBitmap = Bitmap.createBitmap((int) pageW, (int) pageH,
						Config.ARGB_4444);
			}
		}

		Canvas canvas = new Canvas(canvasBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		paint.setColor(Color.parseColor("#BAB399"));
		RectF rectF = new RectF(0, 0, pageW, pageH);
		// The shape is stretched to the whole output rectangle whatever its own size.
		canvas.drawBitmap(dstBitmap, new Rect(0, 0, dstBitmap.getWidth(),
				dstBitmap.getHeight()), rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

		// Turns every drawn pixel white while keeping its alpha, leaving only the shape's
		// coverage.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		// SRC_ATOP keeps the destination alpha, so the image appears only inside the shape.
		canvas.drawBitmap(maskBitmap, matrix, paint);
		return canvasBitmap;
	}

	/**
	 * Draws each mould of type "1" that has non-empty text. A non-numeric coordinate, size or line
	 * height throws and stops the remaining moulds.
	 */
	private static void drawTextMoulds(Context context, Canvas canvas,
			List<JMould> moulds, float imageScale) {
		Resources res = context.getResources();
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		float density = res.getDisplayMetrics().density;
		paint.density = density;
		for (JMould mould : moulds) {
			if (mould == null)
				continue;
			String type = mould.getType();
			if (type == null || !type.equals("1"))
				continue;
			String text = mould.getText();
			if (text == null || "".equals(text))
				continue;
			String color = mould.getColor();
			String font = mould.getFont();
			float mould_x = Float.parseFloat(mould.getX()) * imageScale;
			float mould_y = Float.parseFloat(mould.getY()) * imageScale;
			float mould_w = Float.parseFloat(mould.getW()) * imageScale;
			float mould_h = Float.parseFloat(mould.getH()) * imageScale;
			float mould_size = Float.parseFloat(mould.getSize()) * imageScale;
			// dqfs "2" centres and "3" right-aligns; "1", null and any other value leave left
			// alignment.
			int gravity = 0;
			String dqfs = mould.getDqfs();
			if ("1".equals(dqfs)) {
				gravity = 0; // left
			}
			if ("2".equals(dqfs)) {
				gravity = 1; // center
			}
			if ("3".equals(dqfs)) {
				gravity = 2; // right
			}
			try {
				// createFromFile throws when the font file is missing or unreadable, so the
				// default typeface is used instead.
				paint.setTypeface(Typeface.createFromFile(App.fontDir + font));
			} catch (Exception e) {
				Logger.warn("CreateImageUtil", "createText: " + e);
				paint.setTypeface(Typeface.DEFAULT);
			}

			paint.setTextSize(mould_size);
			paint.setColor(Color.parseColor(color));
			
			// A lineheight of "1.5" becomes 0.5, which adds half the text size to each line step
			// in drawWrappedText; an empty value adds nothing.
			String lineheight = mould.getLineheight();
			drawWrappedText(text, paint, canvas, mould_x, mould_y, mould_w,
					mould_h, gravity,
					TextUtils.isEmpty(lineheight) ? 0 :
					Float.parseFloat(lineheight) - 1f);
		}
	}
	
	/**
	 * Draws only the text layer onto the caller's canvas and writes canvasBitmap to path as a PNG,
	 * creating parent folders. Nothing is written when the page has no moulds, and I/O errors are
	 * printed, not thrown.
	 */
	public static void saveTextPage(Context context, JPage jPage, Canvas canvas, Bitmap canvasBitmap, String path, float textScale) {
		List<JMould> moulds = jPage.getMoulds();
		if (moulds == null || moulds.isEmpty()) {
			return;
		}
		// Here textScale is used directly as the mould scale, with no pageScale factor.
		drawTextMoulds(context, canvas, moulds, textScale);
		
		File savedPhotoFile = new File(path);
		try {
			if (!savedPhotoFile.getParentFile().exists()) {
				savedPhotoFile.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(savedPhotoFile);
			try {
				// PNG is lossless, so the quality argument has no effect.
				canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Scales the texture's stored size by pageScale, loads it at that size and tiles it across the
	 * page; drawRepeater recycles the loaded bitmap.
	 */
	private static void drawShading(Canvas canvas, Paint paint, int ratioWidth,
			int ratioHeight, float pageScale, String shading,
			String shadingColor) {
		BitmapCache.ImageSize imgSize = BitmapCache.getImageSize(ShadingModel.SHADING_DIR
				+ shading);
		int shadingWidth = (int) (imgSize.getWidth() * pageScale);
		int shadingHeight = (int) (imgSize.getHeight() * pageScale);
		Bitmap shadingImg = BitmapLoader.load(
				ShadingModel.SHADING_DIR + shading, shadingWidth, shadingHeight, BitmapLoader.getFillArgbScaler());
		drawRepeater(ratioWidth, ratioHeight, shadingImg, canvas, paint,
				shadingColor);
	}

	// 遍历图片遮罩
	private static void drawImageMoulds(Canvas canvas, Paint paint,
			List<JMould> moulds, float imageScale, float pageScale, float textWidth) {
		// Each type "0" mould is cut out of the user's image file using the mask file from
		// basePath, then drawn at its scaled position. Moulds with a non-positive size, or whose
		// mask or image fails to load, are skipped.
		for (JMould mould : moulds) {
			if (mould == null)
				continue;
			String type = mould.getType();
			if (type == null || !type.equals("0"))
				continue;

			// 遮罩图片名称
			String mould_name_str = mould.getMould();
			// 需要裁剪的图片
			String image_file = mould.getImage();
			String matrix_str = mould.getMatrix();
			float mould_x = Float.parseFloat(mould.getX()) * imageScale;
			float mould_y = Float.parseFloat(mould.getY()) * imageScale;
			float mould_w = Float.parseFloat(mould.getW()) * imageScale;
			float mould_h = Float.parseFloat(mould.getH()) * imageScale;
			if (mould_w <= 0 || mould_h <= 0) {
				continue;
			}
			Bitmap mouldBitmap;
			int mouldWidth = (int) mould_w;
			int mouldHeight = (int) mould_h;
			// The mask is loaded at the mould's scaled pixel size, truncated to whole pixels.
			mouldBitmap = BitmapLoader.load(basePath + mould_name_str,
					mouldWidth, mouldHeight, BitmapLoader.getFillArgbScaler());
			if (mouldBitmap == null || mouldBitmap.isRecycled()) {
				continue;
			}

			// The user's image path is used as given, not resolved against basePath.
			Bitmap dstImg = BitmapLoader.load(
					image_file, mouldWidth, mouldHeight,
					BitmapLoader.getFitSampleScaler());
			
			if (dstImg == null || dstImg.isRecycled()) {
				// The already loaded mask is recycled before skipping so it is not left behind.
				recycleBitmap(mouldBitmap);
				continue;
			}
			
			int dstWidth = dstImg.getWidth();
			int dstHeight = dstImg.getHeight();

			Matrix matrix = parseMatrix(matrix_str);
			float[] values = new float[9];
			matrix.getValues(values);
			// Stored translations are multiplied by imageScale / textWidth; for example 90 with
			// textWidth 3 and imageScale 1.5 becomes 45.
			values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / (textWidth / imageScale);
			values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / (textWidth / imageScale);
			matrix.setValues(values);
			// preTranslate applies first, centring the image in the mould box before the stored
			// transform; a 300-pixel image in a 200-pixel box shifts by -50.
			matrix.preTranslate((mould_w - dstWidth) / 2,
					(mould_h - dstHeight) / 2);
			Bitmap bitmap = maskBitmap(mould_w, mould_h, mouldBitmap, dstImg, matrix);
			recycleBitmap(mouldBitmap);
			recycleBitmap(dstImg);
			canvas.drawBitmap(bitmap, mould_x, mould_y, paint);
			recycleBitmap(bitmap);
		}
	}

	/**
	 * Loads the background from basePath at page size and draws it at the origin; a file that
	 * fails to load is silently skipped.
	 */
	private static void drawBackground(String bgFile, int ratioWidth,
			int ratioHeight, Canvas canvas, Paint paint) {
		Bitmap background = BitmapLoader.load(basePath+bgFile,
				ratioWidth, ratioHeight, BitmapLoader.getFillSampleScaler());
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, 0, 0, paint);
			recycleBitmap(background);
		}
	}
	
	/**
	 * Breaks text into lines inside the mould box and draws each through drawAlignedText, moving
	 * the canvas down one line step per line and restoring it at the end. When the input contains
	 * '\r', lines break only at '\n' and are capped at the parsed line count; otherwise lines also
	 * wrap by width and stop at the box height.
	 */
	private static void drawWrappedText(String inputText, TextPaint paint, Canvas canvas, float mould_x,
			float mould_y, float mould_w, float mould_h, int gravity,
			float lineheight) {
		// Line step is the font's ascent-to-descent height plus the extra spacing; ascent -37,
		// descent 10, size 40 and extra 0.5 give 67.
		float lineSpacing = paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent +
				paint.getTextSize() *
				lineheight;
		// top is negative, so the translation puts the tallest glyphs' tops at mould_y.
		float ascent = paint.getFontMetrics().top;
		int lineCount = 0;
		int textLineCount = 1;
		int hight = 0;
		// The '\r' check runs on the raw input, before toPlainText converts it.
		boolean showLine = inputText.contains("\r");
		String text = ProductTextDrawable.toPlainText(inputText);
		int showLine_linecount = ProductTextDrawable.parseLineCount(inputText);
		char[] textChar = text.toCharArray();
		int length = textChar.length;
		Rect rect = new Rect();
		int save = canvas.save();
		canvas.translate(mould_x, mould_y - ascent);
		for (int i = 0; i < length; i++) {
			lineCount++;
			if(showLine && textLineCount > showLine_linecount){
				break;
			}
			// Measures the current line from its first character up to and including i.
			paint.getTextBounds(textChar, i - lineCount + 1, lineCount, rect);
			// The height limit applies only in wrapping mode, or when no line count was parsed
			// (-1). Once it is reached, nothing more is drawn.
			if (!showLine || showLine_linecount == -1) {
				if ((hight + (rect.height() * 0.8f)) >= mould_h) {
					break;
				}
			}
			if (textChar[i] == '\n') {
				// The '\n' is drawn as part of its line, and the next line starts after it.
				drawAlignedText(textChar, i - lineCount + 1, lineCount, rect,
						canvas, paint, gravity, mould_w);
				canvas.translate(0, lineSpacing);
				textLineCount++;
				lineCount = 0;
				hight += lineSpacing;
			}else if (!showLine && rect.width() > mould_w) {
				// The overflowing character is left out of this line; i-- makes the next pass
				// start the new line with it.
				drawAlignedText(textChar, i - lineCount + 1, lineCount - 1  , rect,
						canvas, paint, gravity, mould_w);
				hight += lineSpacing;
				canvas.translate(0, lineSpacing);
				// hight is an int, so each += drops the fractional part of lineSpacing.
				i--;
				lineCount = 0;
				textLineCount++;
			} else if (i == length - 1) {
				drawAlignedText(textChar, i - lineCount + 1, lineCount, rect,
						canvas, paint, gravity, mould_w);
				break;
			}
		}
		// Undoes every translation made above, so the caller's canvas is left as it was.
		canvas.restoreToCount(save);
	}

	/**
	 * Draws one line segment at baseline 0 of the already translated canvas, placing it by gravity
	 * inside mould_w.
	 */
	private static void drawAlignedText(char[] text, int start, int length, Rect rect,Canvas canvas, TextPaint paint, int gravity, float mould_w) {
		float x = 0;
		// Left alignment needs no width. The other modes re-measure because the caller's rect may
		// include an extra character.
		if (gravity != 0)
			paint.getTextBounds(text, start, length, rect);
		switch (gravity) {
		case 0:
			x = 0;
			break;
		case 1:
			x = (mould_w - rect.width()) / 2;
			break;
		case 2:
			x = mould_w - rect.width();
			break;
		}
		canvas.drawText(text, start, length, x, 0, paint);
	}

}
