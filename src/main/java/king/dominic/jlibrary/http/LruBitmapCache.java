/*
 * LruCache of bitmaps sized by pixel count, so maxSize is a pixel budget: 1,000,000 holds ten
 * 400x250 bitmaps of 100,000 each. Evicted bitmaps are recycled only when recycleOnEvict is set,
 * which the one-argument constructor leaves off.
 */
package king.dominic.jlibrary.http;

import android.graphics.Bitmap;
import android.util.LruCache;

import king.dominic.jlibrary.log.Log2;

class LruBitmapCache extends LruCache<String, Bitmap> {

    private final boolean recycleOnEvict;

    LruBitmapCache(int maxSize) {
        this(maxSize, false);
    }

    LruBitmapCache(int maxSize, boolean recycleOnEvict) {
        super(maxSize);
        this.recycleOnEvict = recycleOnEvict;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getWidth() * value.getHeight();
    }

    public void clearAll() {
        evictAll();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
        onEntryRemoved(evicted, key, oldBitmap, newBitmap);
    }

    protected void onEntryRemoved(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {
        // Only evictions recycle, including those from clearAll, because evictAll reports its
        // entries as evicted; remove and replacement leave the bitmap to its holder.
        if (recycleOnEvict && evicted) {
            oldBitmap.recycle();
        }
        Log2.warn("BitmapLruCache", "old bitmap recycle!" + (recycleOnEvict && evicted));
    }
}
