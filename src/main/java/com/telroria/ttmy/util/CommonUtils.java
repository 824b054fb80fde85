/*
 * Small static helpers for the old screens: decoding unicode escapes, date formatting, a two-pass
 * box blur on bitmaps, window screenshots, PNG encoding, and pass-throughs to PermissionUtils for
 * version and status bar values.
 */
package com.telroria.ttmy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telroria.ttmy.image.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Helpers of the old screens (members they call). */
public class CommonUtils {
	/** "\u5bc6\u7801" escapes to their characters; other text stays. */
	public static String unicode2String(String unicode) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < unicode.length()) {
			if (unicode.startsWith("\\u", i) && i + 6 <= unicode.length()) {
				sb.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(unicode.charAt(i++));
			}
		}
		return sb.toString();
	}

	public static String getDateToString(long time) {
		// Formats in the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** Box blur of the given radius (two passes); a copy unless reuse is true and the bitmap is mutable. */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The copy is mutable ARGB_8888 so setPixels below can write into it.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The first pass blurs along each row into tmp; the second swaps length and step to blur
		// each column of tmp back into pix.
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each line of len pixels (step apart) over +-radius; lines are lineStep apart. */
	private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends, so edge pixels average fewer samples: radius
				// 2 at i = 0 averages 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[l * lineStep + k * step];
					// The unsigned shift keeps alpha in 0..255 instead of sign-extending a
					// negative int.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** The activity's window drawn into a bitmap. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out reports a size of 0, which createBitmap rejects, so 1 is the
		// floor.
		int w = Math.max(1, view.getWidth());
		int h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static String getVersionName(Context context) {
		return PermissionUtils.getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		return PermissionUtils.getVersionCode(context);
	}

	public static int getStatusBarHeight(Context context) {
		return PermissionUtils.getStatusBarHeight(context);
	}
}
