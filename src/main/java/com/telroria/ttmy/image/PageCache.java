/*
 * Keeps a disk cache of rendered page images, stored as files named page_N in a fixed
 * external-storage folder. The Builder collects the page list and dimensions; construction derives
 * the text scale and width when they are left at 1 and, by default, wipes and recreates the
 * folder. writePage renders one page with ImageCreator and writes it as a JPEG. removeStalePages
 * renders every page whose file is not in a given listing, and restorePages copies existing files
 * in as page_0, page_1 and so on. renderTextImage writes only a page's text layer as a PNG under a
 * per-project folder.
 */
package com.telroria.ttmy.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Environment;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.callback2.RefreshCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PageCache {

	private final String name;

	private final Context context;

	private final String textDir;

	private boolean stopped;

	private final float scale;

	private final float textScale;

	private final float textWidth;

	private final float pageWidth;

	private final float pageHeight;

	private final List<JPage> pages;

	private final RefreshCallback styleConfig;

	/**
	 * Static and fixed, so every instance reads and writes the same page_N files.
	 */
	private final static String cacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/tiantianmeiyin/cache/";

	/**
	 * A value of 1 for textScale or textWidth means "derive it"; for example pageWidth 1080 with
	 * widthUnit 360 gives a textScale of 3. Because 1 is the marker, an explicit 1 is also
	 * replaced.
	 */
	private PageCache(Builder builder) {
		stopped = false;
		context = builder.context;
		name = builder.name;
		textDir = App.pictureDir + name + "TEXT" + File.separator;
		scale = builder.scale;
		if (builder.textScale == 1) {
			textScale = builder.pageWidth / builder.widthUnit;
		} else {
			textScale = builder.textScale;
		}
		if (builder.textWidth == 1) {
			textWidth = (App.screenSize.x - context.getResources()
					.getDimension(R.dimen.dp_24)) / builder.widthUnit;
		} else {
			textWidth = builder.textWidth;
		}
		pageWidth = builder.pageWidth;
		pageHeight = builder.pageHeight;
		styleConfig = builder.styleRef;
		pages = builder.pageList;
		// autoInit defaults to true, so building an instance deletes the whole cache folder.
		if (builder.autoInit) {
			init();
		}
	}

	public static class Builder {

		private Context context;

		private String name;

		/**
		 * No setter in this Builder writes scale, and the constructor is private, so pages render
		 * at this third of pageWidth and pageHeight.
		 */
		private float scale = 0.33333334F;

		private float pageWidth = 0;

		private float pageHeight = 0;

		private float textScale = 1f;

		private float textWidth = 1f;

		private float widthUnit;

		private RefreshCallback styleRef;

		private List<JPage> pageList;

		private boolean autoInit = true;

		public Builder(Context context, String name) {
			super();
			this.context = context;
			this.name = name;
		}

		public Builder setPageWidth(float pageWidth) {
			this.pageWidth = pageWidth;
			return this;
		}

		public Builder setPages(List<JPage> pages) {
			this.pageList = pages;
			return this;
		}

		public Builder setAutoInit(boolean autoInit) {
			this.autoInit = autoInit;
			return this;
		}

		public PageCache build() {
			return new PageCache(this);
		}

		public Builder setPageHeight(float pageHeight) {
			this.pageHeight = pageHeight;
			return this;
		}

		/**
		 * Writes textScale, which is used for moulds and text, not the page scale field.
		 */
		public Builder setScale(float scale) {
			this.textScale = scale;
			return this;
		}

		public Builder setTextWidth(float textScaleWidth) {
			this.textWidth = textScaleWidth;
			return this;
		}

		public Builder setWidthUnit(float widthUnit) {
			this.widthUnit = widthUnit;
			return this;
		}

	}

	private OutputStream openOutput(File file) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file));
	}

	private InputStream openInput(File file) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	public void init() {
		clearCacheDir();
	}

	/**
	 * Copies the files into the cache in list order as page_0, page_1 and so on. A missing source
	 * is skipped but still uses up its index.
	 */
	public void restorePages(List<String> files) {
		if (files == null || files.isEmpty()) {
			return;
		}

		File cacheDirFile = new File(cacheDir);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}

		int index = 0;
		for (String path : files) {
			File orig = new File(path);
			copyFile(orig, cacheDirFile, "page_" + index);
			index++;
		}
	}

	/**
	 * Returns null when the folder is absent. Sorting compares numeric suffixes, so page_10
	 * follows page_2, and names without a number sort as 0.
	 */
	public static List<String> listPageFiles() {
		File file = new File(cacheDir);
		if (!file.exists()) {
			return null;
		}
		File[] pages = file.listFiles();
		List<String> cachePages = new ArrayList<String>();
		for (File page : pages) {
			cachePages.add(page.getAbsolutePath());
		}
		Collections.sort(cachePages, new Comparator<String>() {

			@Override
			public int compare(String left, String right) {
				return parsePageIndex(left) - parsePageIndex(right);
			}

		});
		return cachePages;
	}

	public static File[] listCacheFiles() {
		File file = new File(cacheDir);
		if (!file.exists()) {
			return null;
		}
		return file.listFiles();
	}

	/**
	 * After the requested page, every other page without a cache file is rendered too.
	 */
	public void renderPage(int page) {
		writePage(page);
		pruneStalePages();
	}

	/**
	 * Files have no extension even though they hold JPEG data at quality 100. Failures to open or
	 * close the file are printed and the method returns normally.
	 */
	public void writePage(int page) {
		JPage jPage = pages.get(page);
		if (jPage == null || page < 0) {
			return;
		}
		Bitmap canvasBitmap = ImageCreator.createPageBitmap(name, jPage,
				(int) pageWidth, (int) pageHeight, scale, textScale,
				textWidth, context);
		OutputStream outputStream = null;
		try {
			outputStream = openPageOutput(page);
			canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			canvasBitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				closeStream(outputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void pruneStalePages() {
		removeStalePages(listPageFiles());
	}

	public void deleteAllPages() {
		removeStalePages(null);
	}

	/**
	 * Rewrites each page whose path is not in list; a null list rewrites all of them. Matching
	 * works because pageFilePath and getAbsolutePath both build the same absolute string.
	 */
	private void removeStalePages(List<String> list) {
		if (pages == null || pages.isEmpty()) {
			return;
		}

		int length = pages.size();
		for (int i = 0; i < length; i++) {
			if (list != null && list.contains(pageFilePath(i))) {
				continue;
			}

			writePage(i);
		}
	}

	// Reads the number after the last '_' of a "page_N" file path; 0 if none.
	private static int parsePageIndex(String filePath) {
		String pageStr = filePath.substring(filePath.lastIndexOf('_') + 1);
		int page = 0;
		try {
			page = Integer.parseInt(pageStr);
		} catch (NumberFormatException nfe) {
			;
		}
		return page;
	}

	private OutputStream openPageOutput(int page) throws FileNotFoundException {
		return openOutput(new File(pageFilePath(page)));
	}

	public static String pageFilePath(int page) {
		return cacheDir + "page_" + page;
	}

	/**
	 * Deletes the folder and its contents, then recreates it empty.
	 */
	private void clearCacheDir() {
		File cacheDirFile = new File(cacheDir);
		PermissionUtils.deleteRecursive(cacheDirFile);
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}
	}

	private void closeStream(Closeable stream) throws IOException {
		if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Copies in 4 MiB chunks, flushing after each. A read, write or output-close failure deletes
	 * the partial destination file; a failure closing the input does not.
	 */
	private void copyFile(File src, File dstdir, String dstfile) {
		if (!src.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		byte[] buffer = new byte[4096 * 1024];
		int len = 0;
		boolean failed = false;
		try {
			in = openInput(src);
			out = openOutput(new File(dstdir, dstfile));
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		} finally {
			try {
				closeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				closeStream(out);
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
			if (failed) {
				new File(dstdir, dstfile).delete();
			}
		}
	}

	/**
	 * The ARGB_8888 canvas starts transparent, so the PNG contains only text drawn at textScale.
	 * Name "a" and page 3 give textDir + "apage_3_text.png". The path is returned even when
	 * nothing was written.
	 */
	public String renderTextImage(JPage jPage) {
		Bitmap canvasBitmap = Bitmap.createBitmap((int) pageWidth,
				(int) pageHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		String textFile = textDir + name + "page_" + jPage.getPage()
				+ "_text.png";
		ImageCreator.saveTextPage(context, jPage, canvas, canvasBitmap,
				textFile, textScale);
		canvasBitmap.recycle();
		return textFile;
	}

	public void cancel() {
		stopped = true;
	}

	/**
	 * Only deletes the folder; saveTextPage recreates parent folders when it next writes.
	 */
	public void clearTextDir() {
		File textDirFile = new File(textDir);
		PermissionUtils.deleteRecursive(textDirFile);
	}
}
