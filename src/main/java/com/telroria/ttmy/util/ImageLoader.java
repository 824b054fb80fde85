/*
 * Loads list-row images from the network into a memory cache and sets each one on the ImageView
 * whose tag matches its entry. An entry may carry extra comma-separated parts; only the part
 * before the first comma is fetched and used as the cache key, while the whole string is the view
 * tag. loadImages starts one AsyncTask per uncached entry in a range. Each task downloads and
 * caches on a background thread and sets the bitmap on the main thread, and mTasks tracks the
 * tasks so cancelAllTasks can stop them.
 */
package com.telroria.ttmy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.ListView;

import com.telroria.ttmy.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class ImageLoader {
	/**
	 * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定阀值时会将最少最近使用的图片移除掉。
	 */
	private LruCache<String, Bitmap> mCache;

	/**
	 * ListView的实例
	 */
	private ListView mListView;

	/**
	 * 图片URL地址的数组
	 */
	private String[] urls;

	/**
	 * 记录所有正在下载或等待下载的任务。
	 */
	private Set<ImageAsyncTask> mTasks;

	/**
	 * @param urls
	 *            图片URL地址的数组
	 * @param listView
	 *            ListView的实例
	 */

	public ImageLoader(String[] urls, ListView listView) {

		// 获取最大可用内存
		int MAXMemory = (int) Runtime.getRuntime().maxMemory();
		// Cache budget in bytes is one eighth of the heap limit; with a 256 MB limit that is 32
		// MB.
		int cacheSize = MAXMemory / 8; // 缓存空间大小根据具体需要设定
		mCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries by pixel bytes, so the budget counts bytes, not entries; a
				// 100x100 ARGB_8888 bitmap counts 40000.
				return value.getByteCount();
			}

		};
		this.urls = urls;
		mListView = listView;
		mTasks = new HashSet<ImageAsyncTask>();
	}

	/**
	 * 将一张图片存储到LruCache中。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @param bitmap
	 *            LruCache的值，这里传入从网络上下载的Bitmap对象。
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so when two tasks fetch the same address the first bitmap
		// stays.
		if (getBitmapFromCache(key) == null) {
			mCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @return 对应传入键的Bitmap对象，或者null。
	 */
	public Bitmap getBitmapFromCache(String key) {
		return mCache.get(key);
	}

	/*
	 * 连接url并解析成bitmap
	 */
	public Bitmap getBitmapFromUrl(String urlString) {
		Bitmap bitmap;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			is = new BufferedInputStream(connection.getInputStream());
			byte[] data = readStream(is);
			if (data != null) {
				// decodeByteArray gives null for bytes it cannot decode, so null also means an
				// unreadable image; any exception below likewise ends in null.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				connection.disconnect();
				return bitmap;
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 取消所有正在下载或等待下载的任务。
	 */
	public void cancelAllTasks() {
		if (mTasks != null) {
			for (ImageAsyncTask task : mTasks) {
				task.cancel(false);
			}
		}
	}

	// 这里是一个简单的读取图片的工具类
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads in 1 KB chunks until end of stream and closes the input as well; a 2500-byte
		// stream takes reads of 1024, 1024 and 452.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();

	}

	/**
	 * Covers positions start to end-1, so end must not exceed urls.length. A cached entry is set
	 * at once on its tagged row; an uncached one starts a download task.
	 */
	public void loadImages(int start, int end) {
		for (int i = start; i < end; i++) {
			if (urls.length <= 0) {
				return;
			}
			String url = urls[i];
			// The address is the part before the first comma, so "a.jpg,3" is fetched and cached
			// as "a.jpg" while the row is matched on "a.jpg,3".
			String[] strs = url.split(",");
			Bitmap bitmap = getBitmapFromCache(strs[0]);
			if (bitmap == null) {
				ImageAsyncTask task = new ImageAsyncTask(url);
				task.execute(url);
				mTasks.add(task);
			} else {
				// findViewWithTag gives null when no visible row carries the tag, so rows that
				// have scrolled away are skipped.
				ImageView imageView = (ImageView) mListView.findViewWithTag(url); // 这个地方是用findViewWithTag完成图片的对位的
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Only reads the cache: it shows the cached bitmap or the default drawable and starts no
	 * download, so loadImages must fill the cache.
	 */
	public void showImageByAsyncTask(ImageView imageView, String imageUrl) {
		String[] strs = imageUrl.split(",");
		Bitmap bitmap = getBitmapFromCache(strs[0]);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.moren);
		}

	}


	/**
	 * 异步下载图片的任务。
	 */
	private class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * 图片的URL(路经地址组合下标值)
		 */
		private String mUrl;

		/**
		 * 
		 * @param url
		 */
		public ImageAsyncTask(String url) {
			// The full comma-separated string is kept so onPostExecute can find the row by its
			// tag.
			mUrl = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread; caching here keeps the bitmap even if its row is gone when
			// the task ends.
			String[] strs = params[0].split(",");
			Bitmap bitmap = getBitmapFromUrl(strs[0]); // 使用工具类
			if (bitmap != null) {
				addBitmapToCache(strs[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the main thread; the task leaves mTasks whether or not a bitmap arrived.
			mTasks.remove(this);
			ImageView imageView = (ImageView) mListView.findViewWithTag(mUrl); // 这个地方是用findViewWithTag完成图片的对位的
			// A failed download leaves the row's current image unchanged.
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mTasks.remove(this);
		}
	}
}
