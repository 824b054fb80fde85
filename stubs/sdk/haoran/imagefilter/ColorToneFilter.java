// Stand-in for the HaoRan ImageFilter library's colour tone filter (not served): real blend toward a colour tone.
package haoran.imagefilter;

import android.graphics.Bitmap;

/**
 * Each pixel's luminance is tinted with the tone colour (its RGB; its alpha is ignored) and blended
 * over the pixel: depth 0 keeps the picture, 255 gives the pure tone.
 */
public class ColorToneFilter implements IImageFilter {

    private final int toneR;
    private final int toneG;
    private final int toneB;
    private final int depth;

    public ColorToneFilter(int color, int depth) {
        this.toneR = (color >> 16) & 0xff;
        this.toneG = (color >> 8) & 0xff;
        this.toneB = color & 0xff;
        this.depth = Math.max(0, Math.min(255, depth));
    }

    @Override
    public Bitmap process(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            int y = (r * 299 + g * 587 + b * 114 + 500) / 1000;
            // tone: the luminance lit by the tone colour, lifted so that dark tones keep detail
            int tr = y * (128 + toneR / 2) / 255;
            int tg = y * (128 + toneG / 2) / 255;
            int tb = y * (128 + toneB / 2) / 255;
            r = r + (tr - r) * depth / 255;
            g = g + (tg - g) * depth / 255;
            b = b + (tb - b) * depth / 255;
            px[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
