/*
 * Uploads the photos of a queued work one after another and then sends the work's pages. checkWork
 * loads the next work from OverWorkDao. startUpload finds the first mould with an existing local
 * image and starts an UploadImageCallback, which stores each returned URL in its mould and then
 * uploads the next image. After the last image, submitWork rewrites mould matrices and sends the
 * pages as JSON; on success completeUpload may mark the work finished in the DAO. Progress goes
 * out as broadcasts, and the outcome goes to the constructor's HttpUtil.UploadCallback.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.dao.OverWorkDao;
import com.telroria.ttmy.image.ImageCreator;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.WorkUpload;
import com.telroria.ttmy.net.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class WorkUploadModel {

    private final Context _context;
    private final Intent _broadcastIntent;
    private List<String> pendingPaths;
    private List<String> uploadedPaths;
    private Gson gson;
    private OverWorkDao workDao;
    /**
     * The next value to broadcast; sendProgress posts it and then increments it.
     */
    private int progress;
    private int totalUploads;
    /**
     * Counted by startUpload as moulds whose type is neither null nor "1" and whose image is
     * non-empty, whether or not the file exists.
     */
    private int maxProgress;
    private final VolleyImageLoader imageLoader;
    private HttpUtil.UploadCallback callback;
    private JWork work;

    public WorkUploadModel(Context _context, final HttpUtil.UploadCallback callback) {
        this._context = _context;
        this._broadcastIntent = new Intent();
        this.workDao = OverWorkDao.getInstance(_context);
        this.gson = new Gson();
        this.pendingPaths = new ArrayList<>();
        this.uploadedPaths = new ArrayList<>();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        this.callback = callback;
    }

    /**
     * Finds a URL stored for this image under its path followed by its EXIF DateTime text, so a
     * file reuses an earlier upload only while both match. A missing tag appends the text "null",
     * and an IOException yields null, which leads to a fresh upload.
     */
    private String getStoredValue(String key) {
        String value = null;
        try {
            ExifInterface exifInterface = new ExifInterface(key);
            String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            value = workDao.getValue(key + time);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * One instance carries the whole chain: it is passed to every upload and keeps the page and
     * mould position of the current image between results.
     */
    private class UploadImageCallback implements HttpUtil.UploadCallback {
        private String path;
        private int mouldIndex;
        private int pageIndex;
        private int pageCount;
        private JMould currentMould;

        public UploadImageCallback(int mouldIndex, int pageIndex) {
            this.mouldIndex = mouldIndex;
            this.pageIndex = pageIndex;
            pageCount = work.getPages().size();
        }

        /**
         * Skips, through nextMould, moulds whose image is null or not an existing file, and
         * returns null once past the last page.
         */
        private String nextImagePath() {
            if (pageIndex < pageCount) {
                String path;
                if (currentMould != null) {
                    path = currentMould.getImage();
                } else {
                    path = work.getPages().get(pageIndex).getMoulds().get(mouldIndex).getImage();
                }
                if (path == null || !new File(path).exists()) {
                    currentMould = nextMould();
                    path = nextImagePath();
                }
                return path;
            }
            return null;
        }

        /**
         * Moves to the next mould whose type is neither null nor "1". Past a page's last mould, it
         * advances pageIndex and sets mouldIndex to -1, so the recursive increment lands on mould
         * 0 of the next page. Returns null once pageIndex reaches pageCount.
         */
        private JMould nextMould() {
            mouldIndex++;
            if (pageIndex < pageCount) {
                JPage targetPage = work.getPages().get(pageIndex);
                List<JMould> moulds = targetPage.getMoulds();
                if (mouldIndex < moulds.size()) {
                    JMould targetMould = moulds.get(mouldIndex);
                    if (targetMould.getType() == null || targetMould.getType().equals("1")) {
                        targetMould = nextMould();
                    }
                    return targetMould;
                } else {
                    pageIndex++;
                    mouldIndex = -1;
                    return nextMould();
                }
            }
            return null;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public void onResult(String result, boolean success) {
            // The URL is cached under the file's path and written into the mould at the current
            // position, replacing its local path, before moving on.
            if (success) {
                sendProgress(false);
                storeValue(path, result);
                JPage page = work.getPages().get(pageIndex);
                if (page != null) {
                    currentMould = page.getMoulds().get(mouldIndex);
                }
                if (currentMould != null) {
                    currentMould.setImage(result);
                }
                currentMould = nextMould();
            } else {
                // A failed upload ends the run and tells the service, as a failed submit does; the
                // work stays queued for the next trigger.
                callback.onResult(null, false);
                return;
            }
            // path is reassigned so the next result is stored under the file just sent. With
            // nothing left, the final progress goes out and the pages are submitted.
            path = nextImagePath();
            if (path != null) {
                uploadImage(path, this);
            } else {
                sendProgress(true);
                submitWork();
            }
        }
    }

    /**
     * A cached URL goes straight to onResult on the calling thread, so already-uploaded images are
     * passed through in nested calls with no request.
     */
    private void uploadImage(String path, UploadImageCallback callback) {
        String imageUrl = getStoredValue(path);
        if (imageUrl == null) {
            HttpUtil.fetchTokenAndUpload(imageLoader, path, null, callback);
        } else {
            callback.onResult(imageUrl, true);
        }
    }

    private void storeValue(String path, String imageUrl) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            workDao.putValue(path + exifInterface.getAttribute(ExifInterface.TAG_DATETIME), imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendProgress(boolean isComplete) {
        _broadcastIntent.putExtra("isComplete", isComplete);
        _broadcastIntent.putExtra("max", maxProgress);
        // Sent before incrementing: with three uploads the broadcasts carry 0 at the start, then
        // 1, 2 and 3 after each upload, then 4 with isComplete true.
        _broadcastIntent.putExtra("progress", progress++);
        _broadcastIntent.setAction("com.progress.broadcast");
        _context.sendBroadcast(_broadcastIntent);
    }

    private void completeUpload() {
        // finishWork runs under a lock on the class object and only when uploadedPaths holds
        // totalUploads entries; the callback gets success either way.
        synchronized (WorkUploadModel.class) {

            if (uploadedPaths.size() == totalUploads) {
                workDao.finishWork(work);
            }
        }
        callback.onResult(null, true);
    }

    /**
     * For each type "0" mould, the stored string holds bracketed matrix values followed by a
     * bracketed x,y pair, read after the last "[" and split at the last ",". The pair is
     * subtracted from the translations, so a trailing [10,20] lowers them by 10 and 20. The result
     * has six values in the order scale x, skew y, skew x, scale y, translate x, translate y, and
     * no pair. A null string stands for the identity with pair [0,0].
     */
    private void fixMatrices() {
        List<JPage> pages = work.getPages();
        for (JPage page : pages) {
            List<JMould> moulds = page.getMoulds();
            for (JMould mould : moulds) {
                if (mould != null && "0".equals(mould.getType())) {
                    String matrixStr = mould.getMatrix();
                    if (matrixStr == null) {
                        Logger.warn("", "mould:" + mould);
                        matrixStr = "[1,0,0,0,1,0,0,0,1][0,0]";
                    }
                    Matrix matrix = ImageCreator.parseMatrix(matrixStr);
                    float x = Float.parseFloat(matrixStr.substring(matrixStr.lastIndexOf("[") + 1, matrixStr.lastIndexOf(",")));
                    float y = Float.parseFloat(matrixStr.substring(matrixStr.lastIndexOf(",") + 1, matrixStr.lastIndexOf("]")));
                    float[] values=new float[9];
                    matrix.getValues(values);
                    values[2]-=x;
                    values[5]-=y;
                    matrixStr="[" + values[Matrix.MSCALE_X] + "," + values[Matrix.MSKEW_Y] + "," +
                            values[Matrix.MSKEW_X] + "," + values[Matrix.MSCALE_Y] + "," +
                            values[Matrix.MTRANS_X] + "," + values[Matrix.MTRANS_Y] + "]";
                    mould.setMatrix(matrixStr);
                }
            }
        }
    }

    /**
     * Must return true before startUpload or submitWork, which read work; false means the DAO had
     * no next work.
     */
    public boolean checkWork() {
        pendingPaths.clear();
        uploadedPaths.clear();
        work = workDao.nextWork();
        return work != null;
    }

    public boolean reloadWork(Context context) {
        workDao = workDao.reload(context);
        return checkWork();
    }

    /**
     * Counts maxProgress, broadcasts the start, then starts an UploadImageCallback at the first
     * uploadable mould in page and mould order and returns; that callback uploads the rest. Images
     * whose file is missing are logged and passed over.
     */
    public void startUpload() {
        List<JPage> pages = work.getPages();

        maxProgress = 0;
        for (JPage page : pages) {
            List<JMould> items = page.getMoulds();
            if (items != null) {
                for (JMould item : items) {

                    if (item != null && item.getType() != null && !item.getType().equals("1")) {
                        String image = item.getImage();
                        if (image != null && !image.equals("")) {

                            maxProgress++;
                        }
                    }
                }
            }
        }

        progress = 0;
        sendProgress(false);
        UploadImageCallback imageCallback;
        int pageIndex = 0;
        for (JPage page : pages) {
            pageIndex++;
            List<JMould> items = page.getMoulds();
            if (items != null) {
                int itemIndex = 0;
                for (JMould item : items) {
                    itemIndex++;
                    if (item != null && item.getType() != null && !item.getType().equals("1")) {
                        String image = item.getImage();
                        if (image != null && !image.equals("")) {
                            File f=new File(image);
                            if(f.exists()){


                                // Both counters were incremented before the checks, so the
                                // pre-decrement gives zero-based indices: the third mould of the
                                // second page yields mouldIndex 2 and pageIndex 1.
                                imageCallback = new UploadImageCallback(--itemIndex, --pageIndex);

                                imageCallback.setPath(image);
                                uploadImage(image, imageCallback);
                                return;
                            }else{
                                Logger.warn("UpLoadWorkModel","XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                            }
                        }
                    }
                }
            }
        }

        totalUploads = pendingPaths.size();
        // With no photo file left to upload, the pages are sent at once, as after the last upload.
        sendProgress(true);
        submitWork();
    }

    /**
     * fixMatrices runs first, so the pages JSON carries the rewritten matrices and the URLs
     * written into the moulds. Success goes through completeUpload, and failure goes straight to
     * the callback.
     */
    public void submitWork() {
        fixMatrices();
        String data = gson.toJson(work.getPages());
        Map<String, String> params = new HashMap<>();
        params.put("scale", "" + WorkUpload.firstScale(work.getPages()));
        params.put("uid", workDao.getCurrentUid());
        params.put("works_id", workDao.getCurrentWorkId());
        params.put("is_upload", "1");
        params.put("pages", data);
        Logger.debug("uploadWorkInfo", "uploadWorkInfo: " + params);
        imageLoader.fetchJsonWithHeaders("",new JsonCallback() {
            @Override
            public void getJson(String json, boolean isSuccess) {
                Logger.debug("uploadWorkInfo", "getJson: " + json);
                if (isSuccess) {
                    completeUpload();
                } else {
                    callback.onResult(null, false);
                }
            }
        }, params);
    }



    public void cancelUpload() {
        if(workDao!=null){
            workDao.release();
        }
    }
}
