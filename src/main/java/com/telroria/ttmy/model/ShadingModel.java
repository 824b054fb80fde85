/*
 * Keeps the shading image files named under the SHADING config key on external storage and fetches
 * any that are absent. At construction the names are read and the missing files are downloaded.
 * Their byte counts are combined into one 0 to 100 progress value for the ProgressCallback, whose
 * onStart fires when nothing is missing or when the last of those downloads finishes. Later,
 * loadBitmap decodes a file through BitmapCache; if that fails, it queues one on-demand download
 * through the handler. downloadSet tracks such names until DownloadCallback.finish clears them.
 */
package com.telroria.ttmy.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.callback2.ProgressCallback;
import com.telroria.ttmy.image.BitmapCache;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.net.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShadingModel {
    /** What an upload reports: bytes sent so far, and the result with the local path. */
    public interface ProgressListner {
        void onProgress(long bytesWritten, long totalSize);

        void onResponse(boolean success, String path);
    }

    /**
     * Files are stored and looked up here by bare name, both by the startup check and by
     * loadBitmap.
     */
    public static final String SHADING_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tiantianmeiyin/Shadings/";
    private ProgressCallback progressCallback;
    /**
     * Parallel to totalBytes: each DownloadCallback owns the slot at its index, which holds the
     * bytes received against the bytes expected.
     */
    private List<Long> downloadedBytes;
    private List<Long> totalBytes;
    private List<String> shadingNames;
    /**
     * Counts only finished downloads that carry a callback; when it equals totalCount, onStart
     * fires.
     */
    private int completedCount=0;
    /**
     * Names with an on-demand download pending. loadBitmap creates the set lazily, so a name is
     * requested at most once at a time.
     */
    public  Set<String> downloadSet;
    /**
     * 下载的总文件数
     */
    private int totalCount;

    /**
     * A null, empty or literal "null" config value leaves the list empty, and empty array elements
     * are skipped. Downloading starts here, so progressCallback must be usable before the
     * constructor returns.
     */
    public ShadingModel(ProgressCallback progressCallback) {
        Logger.debug("","Shading Model...");
        this.progressCallback=progressCallback;
        shadingNames=new ArrayList<>();
        String names= king.dominic.jlibrary.config.Config.getInstance().getValue("SHADING");
        if(names!=null && !"".equals(names) && !"null".equals(names)){
            JsonArray array=new JsonParser().parse(names).getAsJsonArray();
            for (JsonElement jsonElement : array) {
                if(jsonElement.getAsString()!=null && !"".equals(jsonElement.getAsString())){
                    shadingNames.add(jsonElement.getAsString());
                }
            }
        }
        downloadMissing();
    }

    private List<String> filterMissing(List<String> names){
        List<String> missingList=new ArrayList<>();
        File file;
        for (String name : names) {
            file=new File(SHADING_DIR+name);
            if(!file.exists()){
                missingList.add(name);
            }
        }
        return missingList;
    }

    private void downloadFile(String path,ProgressCallback callback){
        String url=""+path;
        HttpUtil.get(url, new DownloadCallback(path,url,callback));
    }

    /**
     * The byte lists are rebuilt before any DownloadCallback is made, so each callback gets a
     * slot. When nothing is missing, onStart fires at once.
     */
    private void downloadMissing(){
        List<String> missingList=filterMissing(shadingNames);
        totalBytes=new ArrayList<>();
        downloadedBytes=new ArrayList<>();
        totalCount=missingList.size();
        if(totalCount==0){
            progressCallback.onStart();
        }

        for (String name : missingList) {
            downloadFile(name,progressCallback);
        }
    }

    private class DownloadCallback extends AsyncHttpResponseHandler {
        private int index;
        private String fileName;
        private String url;
        private int retryCount;
        private ProgressCallback callback;

        public DownloadCallback(String fileName,String url,ProgressCallback callback) {
            if(totalBytes!=null){
                totalBytes.add(0L);
                downloadedBytes.add(0L);
                index=totalBytes.size()-1;
            }
            this.fileName=fileName;
            this.url=url;
            retryCount=0;
            this.callback=callback;
        }

        /**
         * For downloads with a callback, success and failure both count toward totalCount, so
         * onStart follows the last file either way.
         */
        private void finish(boolean success){
            if(downloadSet!=null && downloadSet.contains(fileName)){
                downloadSet.remove(fileName);
            }
            if(callback!=null){
                completedCount++;
                callback.onFinish(success,fileName);
                if(completedCount==totalCount){
                    callback.onStart();
                }
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            File file=new File(SHADING_DIR+fileName);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            FileOutputStream fileOutputStream=null;
            try {
                fileOutputStream=new FileOutputStream(file);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if(fileOutputStream!=null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached in the finally block, after the close attempt.
                finish(true);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Reissues the request with this same handler, so retryCount and the progress slot
            // carry over. That allows three retries, four attempts in all, before finish(false).
            if(retryCount<3){
                retryCount++;
                HttpUtil.get(url,this);
            }else{
                finish(false);
            }
        }

        @Override
        public void onProgress(long current, long total) {
            if(callback!=null){
                downloadedBytes.set(index,current);
                totalBytes.set(index,total);
                // Each slot is worth an equal share of 100, scaled by its downloaded fraction once
                // its size is known. With two slots, 30 of 60 bytes in one and no size yet in the
                // other, this reports 25 of 100. On-demand downloads also hold slots and so count
                // in the divisor. The sum is truncated to a long.
                int count=totalBytes.size();
                float each=100f/count;
                float progress=0;
                for(int i=0;i<count;i++){
                    progress+=totalBytes.get(i)>0?each*downloadedBytes.get(i)/totalBytes.get(i):0;
                }
                callback.onProgress((long) progress, 100L);

                super.onProgress(current, total);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String path=(String) msg.obj;
            downloadFile(path,null);
        }
    };

    /**
     * Returns null when BitmapCache cannot load the file at this size; the name is then queued for
     * download once. Later calls keep returning null until finish clears the name. After that the
     * file is read again or, if still absent, fetched again.
     */
    public Bitmap loadBitmap(String fileName,int width,int height){
        Bitmap bitmap= BitmapCache.getBitmap(SHADING_DIR +fileName,width,height, Bitmap.Config.ARGB_4444);
        if(bitmap==null){
            if(downloadSet==null){
                downloadSet=new HashSet<>();
            }

            if(downloadSet.contains(fileName)){
                return null;
            }else{
                downloadSet.add(fileName);
                Message msg= Message.obtain();
                msg.obj=fileName;
                handler.sendMessage(msg);
            }
        }
        Log.v("","downloadList:"+downloadSet);
        return bitmap;
    }

    public BitmapCache.ImageSize getImageSize(String fileName){
        return BitmapCache.getImageSize(SHADING_DIR+fileName);
    }

    public List<String> getShadingList(){
        return shadingNames;
    }
}
