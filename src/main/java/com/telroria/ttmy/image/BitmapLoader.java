/*
 * Decodes an image file into a Bitmap sized against a target width and height, through one shared
 * instance whose option objects and DecodeState are reused by every call. load hands the request
 * to loadSafely, which runs decodeScaled. That method calls readBounds to put the file's pixel
 * size into DecodeState, then applyScale, where a ScaleStrategy picks a scale that becomes a
 * sample size and a pixel format, then decodeWithRetry, which decodes the file and scales and
 * rotates the result with a Matrix. Strategies write into that same DecodeState, so each step
 * reads what the step before left there, and the steps must run in this order.
 */
package com.telroria.ttmy.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Created once by the static initializer; every static entry point goes through it.
     */
    private  static  BitmapLoader instance;
    /**
     * Used for full decodes; applyScale rewrites inSampleSize and inPreferredConfig before each
     * one.
     */
    private final BitmapFactory.Options decodeOptions=new BitmapFactory.Options();
    /**
     * The constructor sets inJustDecodeBounds here, so a decode with these options only fills
     * outWidth and outHeight.
     */
    private BitmapFactory.Options  boundsOptions=new BitmapFactory.Options();
    private FillScaler fillScaler=new FillScaler();
    private FitScaler fitScaler=new FitScaler();
    private FillSampleScaler fillSampleScaler=new FillSampleScaler();
    private FitSampleScaler fitSampleScaler=new FitSampleScaler();
    private FillArgbScaler fillArgbScaler=new FillArgbScaler();
    /**
     * One scratch object shared by all strategies: each scale call overwrites it and returns this
     * same instance, not a new one.
     */
    private DecodeState decodeState=new DecodeState();
    private Matrix matrix = new Matrix();


    static{
        ensureInstance();
    }

    /**
     * Implementations write a scale factor (source size over target size) and a resulting size
     * into the shared DecodeState and return it.
     */
    interface ScaleStrategy{
        DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight);
    };

    private class FillScaler implements ScaleStrategy {
        @Override
        public DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight){
            float s1 = srcWidth * 1.0f / dstWidth;
            float s2 = srcHeight * 1.0f / dstHeight;
            // Takes the larger of the two ratios. Example: source 400x300 and target 100x100 give
            // s1 = 4 and s2 = 3, so scale = 4 and the else branch sets the size to 100x75.
            decodeState.scale = s1 > s2 ? s1 : s2;
            if (decodeState.scale == s2) {
                decodeState.width = (int) (srcWidth / s1);
                decodeState.height = dstHeight;
            } else {
                decodeState.width = dstWidth;
                decodeState.height = (int) (srcHeight / s1);
            }
            return decodeState;
        }
    }

    private class FitScaler implements ScaleStrategy {
        @Override
        public DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
            float s1 = srcWidth * 1.0f / dstWidth;
            float s2 = srcHeight * 1.0f / dstHeight;
            // Takes the smaller of the two ratios, so the source divided by it is at least as
            // large as the target on both sides.
            decodeState.scale = s1 < s2 ? s1 : s2;
            if (decodeState.scale == s2) {
                decodeState.width = (int) (srcWidth / s1);
                decodeState.height = dstHeight;
            } else {
                decodeState.width = dstWidth;
                decodeState.height = (int) (srcHeight / s1);
            }
            return decodeState;
        }
    }

    private class FillSampleScaler extends FillScaler
    {
        @Override
        public DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
        {
            // The flag is set before super.scale so that applyScale sees it; applyScale clears it
            // once it has been read.
            decodeState.useSampling = true;
            return super.scale(srcWidth, srcHeight, dstWidth, dstHeight);
        }
    }

    private class FitSampleScaler extends FitScaler
    {
        @Override
        public DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
        {
            decodeState.useSampling = true;
            return super.scale(srcWidth, srcHeight, dstWidth, dstHeight);
        }
    }

    private class FillArgbScaler extends FillSampleScaler
    {
        @Override
        public DecodeState scale(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
        {
            // Marks the 4444 pixel format, and the call to super also sets useSampling, so this
            // strategy gets both.
            decodeState.useArgb4444 = true;
            return super.scale(srcWidth, srcHeight, dstWidth, dstHeight);
        }
    }

    class DecodeState {
        int width;
        int height;
        float scale;
        boolean useSampling = false;
        boolean useArgb4444 = false;
    }

    private  BitmapLoader(){
        // Dithering applies to every full decode, since these options are reused.
        decodeOptions.inDither=true;
        boundsOptions.inJustDecodeBounds=true;
    }

    public static ScaleStrategy getFillSampleScaler() {
        return instance.fillSampleScaler;
    }

    public static ScaleStrategy getFillArgbScaler() {
        return instance.fillArgbScaler;
    }

    public static ScaleStrategy getFitSampleScaler() {
        return instance.fitSampleScaler;
    }


    /**
     * Returns null when width or height is not positive, because loadSafely then skips decoding.
     */
    public static Bitmap load(String path, int width, int height, ScaleStrategy s){
        return instance.loadSafely(path,width,height,s);
    }

   /**
    * An OutOfMemoryError on the first attempt leads to BitmapCache.initialize and one more
    * attempt; an error on the second attempt reaches the caller.
    */
   private Bitmap loadSafely(String path, int width, int height, ScaleStrategy s){
        Bitmap bmp = null;
        if (width > 0 && height > 0 && (bmp == null || bmp.isRecycled())){
            try {
                bmp = decodeScaled(path, width, height, s);
            } catch (OutOfMemoryError e){
                BitmapCache.initialize();
                bmp = decodeScaled(path, width, height, s);
            }
        }
        return bmp;
    }

    private Bitmap decodeScaled(String path, int width, int height, ScaleStrategy s) {
        readBounds(path);
        applyScale(width, height, s);
        return decodeWithRetry(path, s, width, height);
    }


    private void readBounds(String path){
          InputStream is = null;
          BufferedInputStream bis=null;
        try {
            if (path == null || path.isEmpty()){
                decodeState.width = 0;
                decodeState.height = 0;
                return;
            }
            is = new FileInputStream(path);
            bis=new BufferedInputStream(is);
            // The decode reads only the header because of boundsOptions; closing bis below also
            // closes the underlying stream.
            BitmapFactory.decodeStream(bis, null, boundsOptions);
            decodeState.width = boundsOptions.outWidth;
            decodeState.height = boundsOptions.outHeight;
        }catch (FileNotFoundException e){
          e.printStackTrace();
        }finally {
            closeStream(is);
            closeStream(bis);
        }
    }

    private void closeStream(InputStream stream){
        if (stream!=null){
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyScale(int width, int height, ScaleStrategy s){
        s.scale(decodeState.width, decodeState.height, width, height);
        // Sampling is used only for a scale of 2 or more, and only the integer part is used.
        // Example: scale 3.5 gives inSampleSize 3.
        if (decodeState.useSampling && decodeState.scale >= 2){
            decodeOptions.inSampleSize = (int)decodeState.scale;
            decodeState.scale /= (int)decodeState.scale;
        } else {
            decodeOptions.inSampleSize = 1;
        }
        // ARGB_4444 keeps an alpha channel; otherwise RGB_565 is used.
        if (decodeState.useArgb4444){
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        } else {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // Resetting both flags means a later strategy that does not set them gets the defaults.
        decodeState.useSampling = false;
        decodeState.useArgb4444 = false;
    }


    private Bitmap decodeWithRetry(String path, ScaleStrategy s, int width, int height) {
        Bitmap bitmap = null;
        Bitmap tempBitmap = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;

            try {
                // A zero target size also returns null here, before the file is opened.
                if (path == null || path.isEmpty() || width == 0 || height == 0) {
                    return null;
                }
                fis = new FileInputStream(path);
                bis = new BufferedInputStream(fis);
                try {
                    tempBitmap = BitmapFactory.decodeStream(bis, null, decodeOptions);
                    if (null == tempBitmap) {
                        //没有解析出bitmap
                        return null;
                    }
                    //旋转图片
                    int rotation = BitmapCache.readExifRotation(path);
                    //先调整宽高
                    if (rotation == 90 || rotation == 270) {
                        // For a 90 or 270 degree rotation, width and height are swapped so the
                        // scale is worked out for the image as it will appear. This call works
                        // from the decoded and already sampled bitmap and replaces the scale that
                        // applyScale used.
                        s.scale(tempBitmap.getHeight(), tempBitmap.getWidth(), width, height);
                    } else {
                        s.scale(tempBitmap.getWidth(), tempBitmap.getHeight(), width, height);
                    }
                    decodeState.useSampling = false;
                    decodeState.useArgb4444 = false;
                    // Scales by the inverse of the ratio, then rotates by the degrees that
                    // readExifRotation returned. Example: scale 2 halves each side.
                    matrix.setScale(1 / decodeState.scale, 1 / decodeState.scale);
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                    // createBitmap can hand back the same object when nothing changes, so the
                    // source is recycled only when a new bitmap was made.
                    if (bitmap != tempBitmap) {
                        tempBitmap.recycle();
                    }
                } catch (OutOfMemoryError oom) {
                    // Both bitmaps are released before BitmapCache.initialize, and the error is
                    // passed on to loadSafely, which retries the decode once.
                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    BitmapCache.initialize();
                    throw oom;
                }
            } catch (FileNotFoundException fe) {
                // A missing file is logged and null is returned, since bitmap is still unset.
                Logger.warn("BitmapDispose","createBitmapOUT:" + fe.getMessage());
                fe.printStackTrace();
            } finally {
                // Closes this call's streams even when an error is passed on.
                closeStream(fis);
                closeStream(bis);
            }
            return bitmap;

    }

    /**
     * Called from the static initializer; the null checks inside the lock keep it at one instance.
     */
    private static void ensureInstance(){
        if(null==instance){
            synchronized (BitmapLoader.class){
                if(null==instance){
                    instance=new BitmapLoader();
                }
            }
        }
    }

}
