// Stand-in for the HaoRan ImageFilter library's rainbow filter (not served): real rainbow tint across the picture.
package haoran.imagefilter;

import android.graphics.Bitmap;

/**
 * Blends a left-to-right rainbow (red, yellow, green, cyan, blue, magenta) over the picture at a
 * quarter strength, keeping each pixel's alpha.
 */
public class RainBowFilter implements IImageFilter {

    private static final int STRENGTH = 64; // of 255

    public RainBowFilter() {
    }

    @Override
    public Bitmap process(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] band = new int[w];
        for (int x = 0; x < w; x++) {
            band[x] = rainbow(w > 1 ? (float) x / (w - 1) : 0f);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = px[i];
                int t = band[x];
                int r = mix((c >> 16) & 0xff, (t >> 16) & 0xff);
                int g = mix((c >> 8) & 0xff, (t >> 8) & 0xff);
                int b = mix(c & 0xff, t & 0xff);
                px[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int mix(int v, int tint) {
        return v + (tint - v) * STRENGTH / 255;
    }

    /** Fully saturated colour at hue position f (0..1 over red..magenta). */
    private static int rainbow(float f) {
        float hue = f * 5f; // six colours, five steps
        int sector = Math.min((int) hue, 4);
        int up = Math.round((hue - sector) * 255f);
        int down = 255 - up;
        switch (sector) {
            case 0:
                return (255 << 16) | (up << 8);          // red -> yellow
            case 1:
                return (down << 16) | (255 << 8);        // yellow -> green
            case 2:
                return (255 << 8) | up;                  // green -> cyan
            case 3:
                return (down << 8) | 255;                // cyan -> blue
            default:
                return (up << 16) | 255;                 // blue -> magenta
        }
    }
}
