/*
 * Adapts LruBitmapCache to Volley's ImageCache. Null or empty keys count as misses and are ignored
 * on put, recycled bitmaps are dropped on read, and put never replaces an entry already held.
 */
package king.dominic.jlibrary.http;

import android.graphics.Bitmap;

import king.dominic.jlibrary.log.Log2;

public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private LruBitmapCache cache;

    /**
     * forMem is a pixel budget, since LruBitmapCache sizes each entry by width times height.
     */
    public BitmapCache(int forMem) {
        cache = new LruBitmapCache(forMem);
    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap cacheBitmap;
        if (cache != null && key != null && !key.equals("")) {
            cacheBitmap = cache.get(key);
            if (cacheBitmap != null) {
                // A recycled bitmap can't be drawn; removing it lets the next load refill the key.
                if (cacheBitmap.isRecycled()) {
                    cache.remove(key);
                    cacheBitmap = null;
                }
            }
        } else {
            cacheBitmap = null;
        }
        return cacheBitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null && cache != null && key != null && !key.equals("")) {
            Bitmap b = cache.get(key);
            if (b == null) cache.put(key, bitmap);
        }
    }

    public void clear() {
        Log2.debug("BitmapCache", "You has clear all memory cache of volley!");
        cache.clearAll();
    }
}
