// Stand-in for the HaoRan ImageFilter library's black-and-white filter (not served): real greyscale by luminance.
package haoran.imagefilter;

import android.graphics.Bitmap;

public class BlackWhiteFilter implements IImageFilter {

    public BlackWhiteFilter() {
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
            px[i] = (c & 0xff000000) | (y << 16) | (y << 8) | y;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
