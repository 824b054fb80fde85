/*
 * Loads image files from disk as bitmaps scaled to a target box, and returns the shared image
 * cache's bitmap for the path when that bitmap is still live. One instance is built when the class
 * loads; it owns reusable decode options, a Matrix and a single mutable Size that every SizeMode
 * writes into. On a miss, createBitmap runs three steps: readSize fills Size with the file's
 * bounds, applyMode turns them into a subsample factor and pixel config, and decodeBitmap decodes
 * the file, recomputes the scale from the decoded size and applies scale plus EXIF rotation. Each
 * step reads what the previous step left in the shared fields, so they must run in that order.
 */
package com.telroria.ttmy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.telroria.ttmy.App;

import king.dominic.jlibrary.http.BitmapCache;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDispose {

	private static BitmapDispose instance = null;// 当前实例
	
	static {  
        // Running this at class load lets every static accessor below dereference instance without
        // a null check.
        createInstance();  
    }
	private BitmapCache cache;
    /**
     * Full decode options; applyMode rewrites inSampleSize and inPreferredConfig before each
     * decode.
     */
    private final BitmapFactory.Options options;
    /**
     * Bounds-only options used by readSize, so no pixel memory is allocated when measuring.
     */
    private BitmapFactory.Options optionsSize;
    private InSize inSize;
    private OutSize outSize;
    private InSizeSmall inSizeSmall;
    private OutSizeSmall outSizeSmall;
    private AlphaInSizeSmall alphaInSizeSmall;
    /**
     * Single result record shared by all modes, readSize and applyMode; every getSize call
     * overwrites it and returns this same object.
     */
    private Size size;
    private Matrix matrix;
    /**
     * Limits decodeBitmap to one nested retry after an OutOfMemoryError.
     */
    private boolean decodeRetried = false;
    
    private BitmapDispose(){
    	cache = App.imageCache;
    	options = new BitmapFactory.Options();
        optionsSize = new BitmapFactory.Options();
        inSize = new InSize();
        outSize = new OutSize();
        inSizeSmall = new InSizeSmall();
        outSizeSmall = new OutSizeSmall();
        alphaInSizeSmall = new AlphaInSizeSmall();
        size = new Size();
        matrix = new Matrix();
    	options.inDither = true;
    	optionsSize.inJustDecodeBounds = true;
    }

	private static void createInstance(){
		if (instance == null) {
			synchronized (BitmapDispose.class) {
				if (instance == null) {
					instance = new BitmapDispose();
				}
			}
		}
	}
	
	public static SizeMode modeIN(){
		return instance.inSize;
	}
	
	public static SizeMode modeOUT(){
		return instance.outSize;
	}
	
	public static SizeMode modeIN_S(){
		return instance.inSizeSmall;
	}
	
	public static SizeMode modeOUT_S(){
		return instance.outSizeSmall;
	}
	
	public static SizeMode modeIN_A_S(){
		return instance.alphaInSizeSmall;
	}
	
	public static Bitmap get(String path, int w, int h, SizeMode mode){
		return instance.getBitmap(path, w, h, mode);
	}
	
	/**
	 * A non-positive target size yields null before the cache is touched. On a cache miss, or when
	 * the cached bitmap is recycled, it decodes from the file. If that throws OutOfMemoryError it
	 * clears the image cache and tries once more, and a second failure propagates.
	 */
	private Bitmap getBitmap(String path, int w, int h, SizeMode mode){
		Bitmap bitmap = null;
		if (w <= 0 || h <= 0) {
			return null;
		}
		bitmap = cache.getBitmap(path);
		if (bitmap == null || bitmap.isRecycled()) {
			try {
				bitmap = createBitmap(path, w, h, mode);
			} catch (OutOfMemoryError e) {
				App.clearImageCache();
				bitmap = createBitmap(path, w, h, mode);
			}
		}
		return bitmap;
	}
	
	/**
	 * Takes the source size bw×bh and the target w×h, stores a source-over-target scale factor in
	 * the shared Size and returns that Size.
	 */
	interface SizeMode {
    	Size getSize(int bw, int bh, int w, int h);
    }
    
    private class InSize implements SizeMode {
        @Override
        public Size getSize(int bw, int bh, int w, int h) {
            float scaleW = (float) bw * 1.0F / w;
            float scaleH = (float) bh * 1.0F / h;

            // The larger ratio makes the result fit inside the box: a 400×200 image into 100×100
            // gives ratios 4 and 2, so scale is 4 and the image shrinks to 100×50.
            size.scale = scaleW > scaleH ? scaleW : scaleH;
            if (size.scale == scaleH) {
                size.w = (int) (bw / scaleW);
                size.h = h;
            } else {
                size.w = w;
                size.h = (int) (bh / scaleW);
            }
            return size;
        }
    }

    private class OutSize implements SizeMode {
        @Override
        public Size getSize(int bw, int bh, int w, int h) {
            float scaleW = (float) bw * 1.0F / w;
            float scaleH = (float) bh * 1.0F / h;

            // The smaller ratio makes the result cover the box: the same 400×200 image into
            // 100×100 gets scale 2 and becomes 200×100.
            size.scale = scaleW < scaleH ? scaleW : scaleH;
            if (size.scale == scaleH) {
                size.w = (int) (bw / scaleW);
                size.h = h;
            } else {
                size.w = w;
                size.h = (int) (bh / scaleW);
            }
            return size;
        }
    }

    /**
     * isSmall lets applyMode subsample during decode and isAlpha selects a pixel format with
     * alpha; both are cleared after use so the next call starts clean.
     */
    class Size{
        float scale;
        boolean isSmall = false;
        boolean isAlpha = false;
        int w;
        int h;
        public Size(int w, int h) {
            this.w = w;
            this.h = h;
        }
		public Size() {		}
    }
    
    /**
     * Same fit-inside scale, but flags the decode for subsampling.
     */
    private class InSizeSmall extends InSize {
        @Override
        public Size getSize(int bw, int bh, int w, int h) {
            size.isSmall = true;
            return super.getSize(bw, bh, w, h);
        }
    }

    private class OutSizeSmall extends OutSize {
        @Override
        public Size getSize(int bw, int bh, int w, int h) {
        	size.isSmall = true;
            return super.getSize(bw, bh, w, h);
        }
    }

    /**
     * Fit-inside scale with subsampling and an alpha-capable pixel format.
     */
    private class AlphaInSizeSmall extends InSizeSmall {
        @Override
        public Size getSize(int bw, int bh, int w, int h) {
        	size.isAlpha = true;
            return super.getSize(bw, bh, w, h);
        }
    }
    
    /**
     * If the file is missing, the exception is only printed and size.w and size.h keep the values
     * from the previous call.
     */
    private void readSize(String path){
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
			fis = new FileInputStream(path);
			bis = new BufferedInputStream(fis);
			BitmapFactory.decodeStream(bis, null, optionsSize);
			size.w = optionsSize.outWidth;
			size.h = optionsSize.outHeight;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			closeInputStream(fis);
			closeInputStream(bis);
		}
    }
    
    private void closeInputStream(InputStream is){
    	if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Decodes with the options set by applyMode, then runs mode again on the actual decoded size,
     * because the decoder's sampling may differ from the one requested. The scale from that second
     * run is what the matrix applies, and rotation is post-applied so it happens after scaling.
     * Returns null when the file is missing or cannot be decoded.
     */
    private Bitmap decodeBitmap(String path, SizeMode mode, int destW, int destH){
    	FileInputStream fis = null;
    	BufferedInputStream bis = null;
    	Bitmap bitmap = null;
        Bitmap bmp = null;
        try {       	
        	fis = new FileInputStream(path);
        	bis = new BufferedInputStream(fis);
        	bitmap = BitmapFactory.decodeStream(bis, null, options);
        	if (bitmap != null) {
				mode.getSize(bitmap.getWidth(), bitmap.getHeight(), destW, destH);
				// The mode has just set the flags again, so they are cleared here to keep them
				// from reaching the next applyMode.
				size.isSmall = false;
				size.isAlpha = false;
				matrix.setScale(1.0F / size.scale, 1.0F / size.scale);
	            matrix.postRotate(com.telroria.ttmy.image.BitmapCache.readExifRotation(path));
	            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	            // createBitmap can return the source itself when no transform is needed, so only a
	            // distinct source is recycled.
	            if (bmp != bitmap) {
					bitmap.recycle();
					bitmap = null;
				}
        	} else {
				return null;
			}
		} catch (OutOfMemoryError e) {
			// Both bitmaps are freed first so the retry has the memory they held.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
            if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
            App.clearImageCache();
            // Retries once with the same arguments after freeing both bitmaps and memory.
            if (!decodeRetried) {
                decodeRetried = true;
                try {
                    bmp = decodeBitmap(path, mode, destW, destH);
                } finally {
                    // Reset even if the retry throws, so later calls still get their own retry.
                    decodeRetried = false;
                }
            }
		} catch (FileNotFoundException e) {
			Log.e("BitmapDispose", "createBitmapOUT:" + e.getMessage());
			e.printStackTrace();
		}finally {
	        closeInputStream(fis);
	        closeInputStream(bis);
	    }
    	return bmp;
    }
    
    private void applyMode(int destW, int destH, SizeMode mode) {
    	mode.getSize(size.w, size.h, destW, destH);
        // Subsampling is used only for small modes with at least a 2× reduction; the integer part
        // becomes inSampleSize and the remainder stays in scale, so scale 4.5 gives inSampleSize 4
        // and scale 1.125.
        if (!size.isSmall || size.scale < 2) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = (int) size.scale;
            size.scale = size.scale / (int) size.scale;
        }

        if (size.isAlpha) {
            // ARGB_4444 keeps transparency; RGB_565 has none, and both use two bytes per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        size.isSmall = false;
        size.isAlpha = false;
    }
    
    private Bitmap createBitmap(String path, int destW, int destH, SizeMode mode){
    	readSize(path);
		applyMode(destW, destH, mode);
		return decodeBitmap(path, mode, destW, destH);
    }
}
