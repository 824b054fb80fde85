package com.telroria.ttmy.asyncimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of downloaded bitmaps keyed by their URL, shared by all instances and limited to
 * an eighth of the heap.
 */
public class ImageDownLoader {

	private static LruCache<String, Bitmap> memoryCache;

	public ImageDownLoader(Context context) {
		synchronized (ImageDownLoader.class) {
			if (memoryCache == null) {
				int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
				memoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}
}
