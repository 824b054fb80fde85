/*
 * Decodes image files into downsampled, EXIF-rotated Bitmaps and keeps up to maxSize of them in a
 * static in-memory cache keyed by file path. getBitmap first makes room by evicting the tail of
 * the keys list, then tries getFromMemory, and on a miss calls decodeFile, which sizes the sample
 * through getImageSize and rotates through readExifRotation. The keys list holds recency order
 * with the most recent at the front, and the map holds the bitmaps. Both are changed only under
 * lock so they stay in step. Every bitmap dropped from the cache is recycled, so callers must stop
 * using a bitmap once it is removed or cleared.
 */
package com.telroria.ttmy.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class BitmapCache {

    /**
     * Zero-length array used only as a monitor, guarding keys and cache together.
     */
    private final static byte[] lock = new byte[0];
    /**
     * Recency order of cache keys: addFirst on insert or hit, removeLast on eviction, so the tail
     * is the least recently used path.
     */
    private final static LinkedList<String> keys = new LinkedList<>();
    private static final Map<String, Bitmap> cache = new HashMap<>();
    /**
     * Sentinel that getImageSize returns when the file is missing or cannot be opened. decodeFile
     * compares against it with equals, which ImageSize does not override, so that comparison is an
     * identity check.
     */
    private static final ImageSize EMPTY_SIZE = new ImageSize(0, 0);
    /**
     * Shared bounds-only options whose outWidth/outHeight getImageSize reads after each decode,
     * which is why that method is synchronized.
     */
    private final static BitmapFactory.Options boundsOptions = new BitmapFactory.Options();

    /**
     * Limit on cached entries; because the check runs before insertion, at 20 entries one is
     * evicted before the 21st is added.
     */
    private static int maxSize = 20;

    static {
        boundsOptions.inJustDecodeBounds = true;
    }

    public static void initialize() {
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270, and 0 for any other
     * value, for a missing tag, or when the file cannot be read.
     */
    public static int readExifRotation(String src) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(src);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        int degree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }

        return degree;
    }

    /**
     * Returns a cached or freshly decoded bitmap, or null when path is null, width or height is
     * not positive, decoding fails, or memory runs out.
     */
    public static Bitmap getBitmap(String path, int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        Logger.info("bitmap", width + "-" + height + "getBitmap:" + path);
        if ((path != null) && (width > 0) && (height > 0)) {
            try {
                // 保证缓存的图片总数不超过maxSize
                synchronized (lock) {
                    // Eviction happens before lookup, so even a cache hit may drop the oldest
                    // entry when the cache is full.
                    if (keys.size() >= maxSize) {
                        evictOldest();
                    }
                }

                // 读取缓存在内存中的图片
                bitmap = getFromMemory(path, width, height);
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    return bitmap;
                }

                // 从文件加载图片
                bitmap = decodeFile(path, width, height, config);

                // 往内存缓存里面添加新的图片
                if (bitmap != null) {
                    // 缓存的key
                    String key = buildKey(path, width, height);
                    // 同步添加到缓存中
                    synchronized (lock) {
                        // Another thread may have cached the same path while this one decoded
                        // outside the lock. In that case the existing live bitmap is kept, the
                        // duplicate is recycled, and the cached one is returned so all callers
                        // share one instance.
                        if ((!cache.containsKey(key)) || (cache.get(key).isRecycled())) {
                            cache.put(key, bitmap);
                            keys.addFirst(key);
                        } else {
                            bitmap.recycle();
                            bitmap = cache.get(key);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                Logger.warn("BitMapUtil", "getBitmap: OutOfMemoryError");
            }
        }
        return bitmap;
    }

    /**
     * 返回缓存key，即图片路径
     *
     * @param url
     * @param width
     * @param height
     * @return
     */
    private static String buildKey(String url, int width, int height) {
        // Width and height are ignored: the key is the path alone, so one path requested at two
        // sizes shares one entry and returns whichever size was cached first. Null or empty paths
        // map to "".
        return (((url == null) || (url.length() == 0)) ? "" : url);
    }

    /**
     * Drains keys from the tail until removeLast throws NoSuchElementException on the empty list,
     * recycling each mapped bitmap and skipping empty keys.
     */
    public static void clearCache() {
        synchronized (lock) {
            boolean next_one = true;
            while (next_one) {
                try {
                    String key = keys.removeLast();
                    if (key.length() > 0) {
                        Bitmap bitmap = cache.remove(key);
                        if ((bitmap != null) && (!bitmap.isRecycled()))
                            bitmap.recycle();
                    }
                } catch (NoSuchElementException ex) {
                    next_one = false;
                }
            }
        }
    }

    /**
     * Close failures are only logged, so cleanup in finally blocks never throws from here.
     */
    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                Logger.warn("BitMapUtil", "closeInputStream==" + ex.toString());
            }
        }
    }

    /**
     * 从缓存中删除无用的图片
     *
     * @param url
     * @param width
     * @param height
     */
    public static void removeBitmap(String url, int width, int height) {
        synchronized (lock) {
            // The key is built the same way as on insert, so the entry for this path is removed
            // whatever width and height are passed.
            String key = buildKey(url, width, height);
            if (key.length() > 0) {
                keys.remove(key);
                Bitmap bitmap = cache.remove(key);
                if ((bitmap != null) && (!bitmap.isRecycled()))
                    bitmap.recycle();
            }
        }
    }

    /**
     * 从缓存中一次删除多张无用的图片
     */
    public static void removeAllExcept(List<String> urlList) {
        synchronized (lock) {
            // Iterator.remove keeps the list consistent during the walk. Matching is by exact
            // string, which works because each key equals its path.
            Iterator<String> it = keys.iterator();
            String key;
            Bitmap bitmap;
            while (it.hasNext()) {
                key = it.next();

                // 要删除的图片
                if (!urlList.contains(key)) {
                    it.remove();

                    // 删除该图片
                    bitmap = cache.remove(key);
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        bitmap.recycle();
                    }
                }
            }

            // 打印哪些图片还在缓存中
            logKeys();
        }
    }

    /**
     * 从缓存中直接读取图片
     *
     * @param url
     * @param width
     * @param height
     * @return
     */
    private static Bitmap getFromMemory(String url, int width, int height) {
        Bitmap bitmap = null;
        String key = buildKey(url, width, height);
        synchronized (lock) {
            bitmap = cache.get(key);
            // A missing or recycled entry yields null and its key is dropped from the list so the
            // caller decodes again. A live hit moves to the front only if its key was still
            // listed.
            if ((bitmap == null) || (bitmap.isRecycled())) {
                bitmap = null;
                keys.remove(key);
            } else {
                // 刷新图片在队列中的优先级
                if (keys.remove(key))
                    keys.addFirst(key);
            }
        }
        return bitmap;
    }

    /**
     * 通过图片的文件路径将图片加载到内存中。如果文件路径问空或者文件不存在，则返回null
     *
     * @param path
     * @return
     */
    private static Bitmap decodeFile(String path, int width, int height, Bitmap.Config config) {
        // Returns null when the file does not exist, its size cannot be read, decoding fails, or
        // rotation runs out of memory.
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            // 得到文件流
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);

                // 图片尺寸
                ImageSize size = getImageSize(path);
                // EMPTY_SIZE comes back only for missing or unopenable files, so this identity
                // test catches exactly those.
                if (size.equals(EMPTY_SIZE))
                    return null;

                // 按照宽高的比例取最大值
                int scale = Math.max((size.width / width), (size.height / height));

                // 加载配置
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                // Source size is divided by target size with integer division, and the larger axis
                // wins. For example, a 4000x3000 image at 1000x1000 gives max(4, 3) = 4. An image
                // smaller than the target gives 0, which is raised to 1 so it decodes at full
                // size.
                options.inSampleSize = (scale <= 0) ? 1 : scale;
                options.inPreferredConfig = config;

                // 加载图片
                try {
                    bitmap = BitmapFactory.decodeStream(bis, null, options);
                } catch (OutOfMemoryError e) {
                    Logger.warn("BitMapUtil", "getBitmap: OutOfMemoryError");
                    bitmap = null;
                }

                if (bitmap != null) {
                    // 对图片进行角度调整
                    Matrix matrix = new Matrix();
                    // Rotation is read again from EXIF; 0 degrees leaves an identity matrix.
                    matrix.postRotate(readExifRotation(path));
                    Bitmap temp = bitmap;
                    try {
                        // 对图片进行角度调整
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // createBitmap may return the source itself when no transform applies, so
                        // the original is recycled only when a new bitmap was made.
                        if (temp != bitmap) {
                            temp.recycle();
                        }
                        temp = null;
                    } catch (OutOfMemoryError ex) {
                        Logger.warn("BitMapUtil", "getBitmap: OutOfMemoryError");
                        bitmap = null;
                    } finally {
                        // temp is still set here only when createBitmap threw, so the decoded
                        // original is freed and null is returned.
                        if (temp != null) {
                            temp.recycle();
                            temp = null;
                        }
                    }
                } else {
                    // 解码失败时返回null
                    Logger.warn("BitMapUtil", "decodeFile: decode failed");
                }
            } catch (FileNotFoundException e) {
                Logger.warn("BitMapUtil", "createBitmap==" + e.toString());
            } finally {
                closeStream(fis);
                closeStream(bis);
            }
        }
        return bitmap;
    }

    /**
     * 获取位图尺寸
     *
     * @param path 文件路径
     * @return 尺寸对象
     */
    public static synchronized ImageSize getImageSize(String path) {
        // 检测文件路径是否存在
        File file = new File(path);
        // Reports the upright size: for a 90 or 270 degree EXIF rotation, width and height are
        // swapped. For example, a 4000x3000 image tagged 90 gives 3000x4000, so decodeFile scales
        // against the displayed shape.
        if (file.exists()) {
            // 只解码图片边界
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // A bounds-only decode fills outWidth/outHeight without allocating pixels, and its
                // null return is ignored.
                BitmapFactory.decodeStream(fis, null, boundsOptions);

                // 读取角度
                int d = readExifRotation(path);
                Logger.debug("BitMapUtil", "getBitMapSize: w=" + boundsOptions.outWidth + " h=" + boundsOptions.outHeight + "d=" + d);
                boolean isRotated = (d == 90 || d == 270);

                if (isRotated) {
                    return new ImageSize(boundsOptions.outHeight, boundsOptions.outWidth);
                }
                return new ImageSize(boundsOptions.outWidth, boundsOptions.outHeight);
            } catch (FileNotFoundException e) {
                // 文件无法打开时返回空尺寸
            } finally {
                closeStream(fis);
            }
        }
        return EMPTY_SIZE;
    }

    /**
     * 最老的图片被释放
     */
    private static void evictOldest() {
        // Only called when keys holds at least maxSize entries, so removeLast always finds an
        // element.
        synchronized (lock) {
            Bitmap bitmap;
            String key = keys.removeLast();
            if (key.length() > 0) {
                bitmap = cache.remove(key);
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
        }
    }

    private static void logKeys() {
        Logger.debug("bitmap", "-------------------------------------------------------------");
        for (String key : keys) {
            Logger.debug("bitmap", "key:" + key);
        }
    }

    /**
     * 尺寸转换辅助类
     */
    public static class ImageSize {
        /**
         * Read directly by decodeFile through the enclosing class.
         */
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
