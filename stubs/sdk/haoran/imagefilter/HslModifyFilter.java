// Stand-in for the HaoRan ImageFilter library's HSL filter (not served): real hue shift in HSL space.
package haoran.imagefilter;

import android.graphics.Bitmap;

/** Turns every pixel's hue by the given number of degrees; saturation and lightness stay. */
public class HslModifyFilter implements IImageFilter {

    private final float hueShift;

    public HslModifyFilter(float hueShift) {
        this.hueShift = hueShift;
    }

    @Override
    public Bitmap process(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float shift = ((hueShift % 360f) + 360f) % 360f / 360f;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float r = ((c >> 16) & 0xff) / 255f;
            float g = ((c >> 8) & 0xff) / 255f;
            float b = (c & 0xff) / 255f;
            float max = Math.max(r, Math.max(g, b));
            float min = Math.min(r, Math.min(g, b));
            float l = (max + min) / 2f;
            if (max == min) {
                continue; // grey: no hue to turn
            }
            float d = max - min;
            float s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            float hue;
            if (max == r) {
                hue = (g - b) / d + (g < b ? 6f : 0f);
            } else if (max == g) {
                hue = (b - r) / d + 2f;
            } else {
                hue = (r - g) / d + 4f;
            }
            hue = hue / 6f + shift;
            if (hue >= 1f) {
                hue -= 1f;
            }
            float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
            float p = 2f * l - q;
            int nr = Math.round(hueToChannel(p, q, hue + 1f / 3f) * 255f);
            int ng = Math.round(hueToChannel(p, q, hue) * 255f);
            int nb = Math.round(hueToChannel(p, q, hue - 1f / 3f) * 255f);
            px[i] = (c & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static float hueToChannel(float p, float q, float t) {
        if (t < 0f) {
            t += 1f;
        }
        if (t > 1f) {
            t -= 1f;
        }
        if (t < 1f / 6f) {
            return p + (q - p) * 6f * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6f;
        }
        return p;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
