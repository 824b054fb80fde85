/*
 * Uploads a photo-book work to the server and saves it locally through two public entry points
 * that share remoteNames, the map from local file paths to server file names. onInitDone renders a
 * text image for each page, uploads those images one at a time (uploadMode 2), then uploads the
 * work's new local photos (uploadMode 0), and finally posts the page and mould JSON, reporting
 * each step to the listener as onProgress(done, total). onUploaded first obtains a work id from
 * the server when none was given. It then copies the cached page images into the work's picture
 * directory under their server names, posts the page list, and stores the work in the local
 * databases before calling the listener's onRenderDone. cancel stops progress and new uploads, and
 * a later onInitDone rebuilds the renderer and starts again with whatever paths are still queued.
 */
package com.telroria.ttmy.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.PictureInfo;
import com.telroria.ttmy.dao.CloudDiskDao;
import com.telroria.ttmy.dao.UnuploadedWorkDao;
import com.telroria.ttmy.dao.UploadPictureDao;
import com.telroria.ttmy.dao.WorkDao2;
import com.telroria.ttmy.net.HttpUtil;
import com.telroria.ttmy.ui.ProductTextDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * An instance serves a single work: workId, remoteNames and the queues persist across calls, so a
 * restart after cancel reuses them rather than starting empty.
 */
public class WorkUpload {

    private final VolleyImageLoader httpClient;
    private final Config preferences;
    private final UploadListener listener;
    private final JWork work;
    private final String workName;
    private final Context context;

    /**
     * Null or empty until workIdCallback stores the server's id; it names the picture subdirectory
     * and is part of several preference keys.
     */
    private String workId;
    /**
     * Progress denominator set in prepareUpload; completedCount is the running numerator, raised
     * once per rendered page, once per successful upload and once before the work info is sent.
     */
    private int totalSteps;
    private int completedCount;
    /**
     * Set to 2 while page text images upload and to 0 while photos upload; finishUpload branches
     * on it to move to the next phase.
     */
    private int uploadMode;

    private PageCache pageRenderer;
    private Gson gson;
    private boolean cancelled;
    /**
     * Pages rendered in the current run, compared with the page count to detect the end of
     * rendering; cancel resets it so a restart counts from zero.
     */
    private int renderedPages;

    /**
     * Paths that have claimed a slot in fillUploadSlots but have not yet been handed to the
     * uploader by pumpUploads.
     */
    private LinkedList<String> inFlight = new LinkedList<>();
    /**
     * Local files waiting for upload, filled by onInitDone with text images and by collectImages
     * with photos, and refilled with paths whose upload fails after cancel.
     */
    private LinkedList<String> waitingPaths = new LinkedList<>();
    /**
     * Local path to server file name; every uploader call, the page list and the local copies look
     * names up here.
     */
    private HashMap<String, String> remoteNames = new HashMap<>();
    /**
     * Upload slots in use: fillUploadSlots claims one only while this is below one, and a success,
     * or a failure after cancel, releases it.
     */
    private volatile int activeCount = 0;
    /**
     * Keys already on the cloud disk; getNewImageName uses them to skip photos that need no
     * upload.
     */
    private ArrayList<String> existingFiles = new ArrayList<>();

    /**
     * Called from the constructor: it loads the cloud disk listing, and the loader's path callback
     * calls listener.onInitDone, which tells the caller it may start. existingFiles is read right
     * after load() returns.
     */
    private void onRenderDone() {
        CloudDiskLoader cloudDiskLoader = new CloudDiskLoader.Builder(new CloudDiskDao(context, App.sessionToken))
                .setPreferences(context.getSharedPreferences("first_pref", Context.MODE_PRIVATE)).setCacheTtl(1000)
                .setPathCallback(new JsonCallback() {
                    @Override
                    public void getJson(String result, boolean fromNetwork) {
                        listener.onInitDone();
                    }
                }).setConfig(Config.getInstance()).setUid(App.sessionToken).build();
        cloudDiskLoader.load();
        existingFiles = cloudDiskLoader.getAllKeys();
    }

    /**
     * workId may be null or empty for a work the server has not registered yet; startUpload then
     * requests one first.
     */
    public WorkUpload(Context context, JWork work, String workId, String workName, UploadListener listener) {
        this.context = context;
        this.workId = workId;
        this.workName = workName;
        this.work = work;
        httpClient = new VolleyImageLoader(App.requestQueue);
        preferences = Config.getInstance();
        this.listener = listener;

        onRenderDone();
    }

    /**
     * Builds the uploadWorkInfo payload from a JWork copy: image moulds get their server name and
     * a six-value matrix, and text moulds have their markers stripped by ProductTextDrawable.
     */
    private JWork prepareWork(JWork work) {
        JWork serverWork = new JWork(work);
        List<JPage> list = serverWork.getPages();
        if (list == null) return serverWork;
        for (JPage page : list) {
            List<JMould> moulds = page.getMoulds();
            if (moulds == null) continue;
            for (JMould mould : moulds) {
                if (mould != null) {
                    if ("0".equals(mould.getType())) {
                        // Gives the name already in remoteNames, or the same key a cloud-disk file
                        // or a fresh upload uses, so the server can match the photo it holds.
                        mould.setImage(getRemoteName(mould.getImage()));
                        String m = mould.getMatrix();
                        // A missing matrix becomes the identity nine values with a zero pair, so
                        // the bracket parsing below still finds its delimiters.
                        if (m == null) m = "[1,0,0,0,1,0,0,0,1][0,0]";
                        Matrix matrix = ImageCreator.parseMatrix(m);
                        // The matrix string holds nine values and then a trailing pair, as in
                        // "[1,0,0,0,1,0,0,0,1][30,40]". offsetX and offsetY are read from the last
                        // bracket group, which gives 30 and 40 here.
                        float offsetX = Float.parseFloat(m.substring(m.lastIndexOf("[") + 1, m.lastIndexOf(",")));
                        float offsetY = Float.parseFloat(m.substring(m.lastIndexOf(",") + 1, m.lastIndexOf("]")));
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // The stored pair is taken off the translation values, which Android's
                        // getValues places at indexes 2 and 5.
                        values[2] = values[2] - offsetX;
                        values[5] = values[5] - offsetY;
                        // getValues is row-ordered, so this writes scaleX, skewY, skewX, scaleY,
                        // transX, transY; a parsed identity with translation 100,50 and pair
                        // [30,40] gives "[1.0,0.0,0.0,1.0,70.0,10.0]".
                        mould.setMatrix("[" + values[0] + "," + values[3] + "," + values[1] + "," + values[4] + "," + values[2] + "," + values[5] + "]");
                    } else if ("1".equals(mould.getType())) {
                        String s = ProductTextDrawable.stripMarkers(mould.getText());
                        mould.setText(s);
                    }
                }
            }
        }
        return serverWork;
    }

    /**
     * Copies a cached page image into pictureDir/workId under the name assignPictures recorded for
     * its absolute path and returns that name. An IOException is only printed, so the name comes
     * back even when the copy is partial or absent.
     */
    private String copyFileToWorkDir(File file) {
        String destName = remoteNames.get(file.getAbsolutePath());

        File destFile = new File(App.pictureDir + workId, destName);
        Logger.debug("WorkUpload", "save: " + file.getAbsolutePath());
        if (!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(destFile);
            // A 2 MiB buffer, with each chunk flushed as soon as it is written.
            byte[] buf = new byte[1024 * 1024 * 2];
            int len;
            while (true) {
                len = fis.read(buf);
                if (len == -1) break;
                fos.write(buf, 0, len);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destName;
    }

    /**
     * Registers one uploaded photo with the save_photo endpoint as a one-element JSON array; the
     * reply is ignored, so the run goes on whatever the server answers.
     */
    private void onImageReady(String serverName) {
        Map<String, String> formData = new HashMap<>();
        String jsonPhotos = "[\"" + serverName + "\"]";
        formData.put("uid", App.sessionToken);
        formData.put("photos", jsonPhotos);
        httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/save_photo/", new JsonCallback() {
            @Override
            public void getJson(String result, boolean fromNetwork) {

            }
        }, formData);
    }

    /**
     * Final stage of the onUploaded path, run on an io thread: it records the page picture paths
     * for this work, broadcasts the upload-picture intent, writes the work to the local database
     * and marks it as pending upload.
     */
    private void saveAndNotifyPictures(ArrayList<String> picPaths) {
        Observable.just(picPaths).flatMap(new Func1<ArrayList<String>, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(ArrayList<String> strings) {
                UploadPictureDao.getInstance(context.getApplicationContext()).savePictures(workId, strings);
                Intent intent = new Intent("com.telroria.uploadpicture");
                context.sendBroadcast(intent);

                saveToDatabase();
                flagWorkPending();

                // The observable emits nothing and only completes, so onRenderDone comes after the
                // database work. An exception there goes to onError, which reports the failed save
                // instead, and onRenderDone is then not called.
                return Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        subscriber.onCompleted();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
                listener.onRenderDone();
            }

            @Override
            public void onError(Throwable e) {
                showSaveError("作品保存数据库失败");
            }

            @Override
            public void onNext(Integer i) {

            }
        });
    }

    /**
     * Page text images are named through makeCachedImage.
     */
    private String makeWordImage(String path) {
        return makeCachedImage(path);
    }

    /**
     * Returns null for an empty path, a cloud-disk URL or a missing file; otherwise a name from
     * hashing twice the path joined with the current time in milliseconds, so the name is not
     * fixed by the path alone.
     */
    private String makeCachedImage(String path) {
        if (path == null || "".equals(path) || path.contains(CloudDiskLoader.URL_MARKER))
            return null;

        if (!new File(path).exists()) return null;
        return PermissionUtils.hash(PermissionUtils.hash(path + System.currentTimeMillis()));
    }

    /**
     * Has the same null cases as makeCachedImage, plus null when the file's cloud-disk key is
     * already in existingFiles; a non-null result is the key to upload the photo under.
     */
    private String getNewImageName(String path) {
        if (path == null || "".equals(path) || path.contains(CloudDiskLoader.URL_MARKER))
            return null;

        if (!new File(path).exists()) return null;
        String newImageName = CloudDiskLoader.buildFileKey(path);
        if (existingFiles.contains(newImageName)) return null;
        return newImageName;
    }

    /**
     * Never null for a non-null path: a cloud-disk URL maps to its last path segment, and a local
     * file maps to its cloud-disk key.
     */
    private String getRemoteName(String path) {
        if (path == null) return null;
        String name = remoteNames.get(path);
        if (name == null) {
            if (path.contains(CloudDiskLoader.URL_MARKER)) {
                name = new File(path).getName();
            } else {
                name = CloudDiskLoader.buildFileKey(path);
            }
        }
        return name;
    }

    /**
     * Removes entries until it reaches one that is not a cloud-disk URL, discarding the URLs, and
     * returns null once the queue is empty; recursion depth grows with the number of consecutive
     * URL entries.
     */
    private String pollNextLocalPath(Queue<String> paths) {
        String path = null;
        if (paths.isEmpty()) return null;
        path = paths.remove();

        if (path.contains(CloudDiskLoader.URL_MARKER)) {
            path = pollNextLocalPath(paths);
        }
        return path;
    }

    // 同时最多只有一张图片在上传
    private synchronized void fillUploadSlots(Queue<String> paths) {
        if (paths.isEmpty()) return;
        // With activeCount already at 1, canFill is 0 and the loop does not run; at 0, exactly one
        // path is claimed.
        int canFill = 1 - activeCount;
        for (int i = 0; i < canFill; i++) {
            String path = pollNextLocalPath(paths);
            // Only URL entries were left, so the slot stays free.
            if (path == null) return;
            activeCount++;
            inFlight.add(path);
        }
    }

    /**
     * Handles each uploader result. A success frees the slot, counts a step and starts the next
     * path, and after the last path pumpUploads finds everything empty and ends the phase. A
     * failure before cancel retries the same path under the same remote name with no limit on
     * attempts, keeping its slot.
     */
    private HttpUtil.UploadCallback uploadCallback = new HttpUtil.UploadCallback() {
        @Override
        public void onResult(String localPath, boolean success) {
            if (success) {
                if (uploadMode == 0) {
                    // Only the photo phase registers files with save_photo; text images are not
                    // sent there.
                    onImageReady(localPath);
                }
                // The slot is given back even once cancelled, so that a restart through onInitDone
                // can fill it.
                activeCount--;
                if (!cancelled) {
                    listener.onProgress(++completedCount, totalSteps);
                    fillUploadSlots(waitingPaths);
                    pumpUploads();
                }
            } else {
                if (!cancelled) {
                    HttpUtil.fetchTokenAndUpload(httpClient, localPath, remoteNames.get(localPath), uploadCallback);
                } else {
                    // Once cancelled, the slot is given back and the path queued again for a restart.
                    activeCount--;
                    waitingPaths.add(localPath);
                }
            }
        }
    };

    /**
     * Builds a new page renderer from the work's page sizes and edit width; prepareUpload calls
     * this on every run, so a renderer stopped by cancel is replaced. The sizes are strings, so a
     * non-numeric one throws NumberFormatException here.
     */
    private void onCancelled() {
        pageRenderer = new PageCache.Builder(context.getApplicationContext(), workId)
                .setPages(work.getPages()).setPageWidth(Float.parseFloat(work.getPage_w()))
                .setPageHeight(Float.parseFloat(work.getPage_h()))
                .setWidthUnit(Float.parseFloat(work.getEdit_w())).setAutoInit(false).build();
    }

    /**
     * Resets the run state and sizes the progress. copyCount applies the same test as
     * collectImages, but it counts moulds rather than distinct paths.
     */
    private void prepareUpload() {
        cancelled = false;
        onCancelled();
        int copyCount = 0;

        for (JPage page : work.getPages()) {
            List<JMould> moulds = page.getMoulds();
            if (moulds == null) continue;
            for (JMould mould : moulds) {
                if ("0".equals(mould.getType()) && !TextUtils.isEmpty(mould.getImage())) {
                    if (getNewImageName(mould.getImage()) == null) continue;
                    copyCount++;
                }
            }
        }

        Logger.debug("WorkUpload", "initUploadAll: " + waitingPaths);
        // 待上传图片数 + 作品信息 1 步 + 每页 2 步
        totalSteps = copyCount + 1 + work.getPages().size() * 2;
        completedCount = 0;
    }

    /**
     * Starts the text-image phase. When no text image was queued, pumpUploads goes straight to
     * finishUpload and so to the photos.
     */
    private void onAllPagesRendered() {
        uploadMode = 2;
        fillUploadSlots(waitingPaths);
        pumpUploads();
    }

    /**
     * Photo phase: queues the work's photos that are not yet on the cloud disk and uploads them
     * one by one, after which finishUpload sends the work info.
     */
    private void uploadPhotos() {
        uploadMode = 0;
        collectImages();
        Logger.debug("WorkUpload", "uploadPhotos: " + waitingPaths);
        fillUploadSlots(waitingPaths);
        pumpUploads();
    }

    /**
     * Hands every claimed path to the uploader, or ends the phase once nothing is claimed, queued
     * or in progress. While an upload is running it does nothing, because inFlight is empty and
     * activeCount is 1.
     */
    private void pumpUploads() {
        if (cancelled) return;
        // size is read before the loop because remove shrinks the list as the loop runs.
        int size = inFlight.size();
        if (size == 0 && waitingPaths.isEmpty() && activeCount == 0) {
            finishUpload();
        } else {
            for (int i = 0; i < size; i++) {
                String localPath = inFlight.remove();
                HttpUtil.fetchTokenAndUpload(httpClient, localPath, remoteNames.get(localPath), uploadCallback);
            }
        }
    }

    /**
     * Marks the work as pending upload; removeWorkFromDb clears the mark after the server accepts
     * the work info.
     */
    private void flagWorkPending() {
        UnuploadedWorkDao dao = new UnuploadedWorkDao(context, App.sessionToken);
        dao.addWork(workId);
        dao.close();
    }

    /**
     * Moves between phases: after the text images (mode 2) the photos start, and after the photos
     * (mode 0) the last step is counted and the work info is posted.
     */
    private void finishUpload() {
        switch (uploadMode) {
            case 0:
                listener.onProgress(++completedCount, totalSteps);
                uploadWorkInfo();
                break;
            case 2:
                uploadPhotos();
                break;
        }
    }

    private void startUpload() {
        if (workId == null || workId.isEmpty())
            saveToServer();
        else
            saveWorkInfo();
    }

    /**
     * Stores the work id and name in preferences and maps the page images to server names before
     * copying them off the main thread.
     */
    private void saveWorkInfo() {
        preferences.putValue("server_workid", workId);
        preferences.putValue("WORK_NAME" + workId, workName);
        assignPictures();
        Logger.debug("WorkUpload", "saveWorkInfo: " + remoteNames);
        loadPreviewImages();
    }

    /**
     * saveFilesFunc runs on an io thread and saveResultAction on the main thread, and the latter
     * continues with uploadPageInfo.
     */
    private void loadPreviewImages() {
        Observable.just(PageCache.listCacheFiles()).map(saveFilesFunc).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveResultAction);
    }

    /**
     * Posts one entry per page, numbered from 1, holding the remote name of that page's image; two
     * pages give entries 1 and 2, and the delete drops the comma after the last one. This must run
     * before savePicturesAndSend, which replaces each page's pic with its remote name, because the
     * lookup here is keyed by the local path.
     */
    private void uploadPageInfo() {
        gson = new Gson();
        StringBuilder builder = new StringBuilder("[");
        List<JPage> pages = work.getPages();
        int length = pages.size();
        for (int i = 0; i < length; i++) {
            JPage jPages = pages.get(i);
            String remoteName = remoteNames.get(jPages.getPic());
            PictureInfo pictureInfo = new PictureInfo(i + 1, remoteName);
            builder.append(gson.toJson(pictureInfo)).append(",");
        }
        builder.delete(builder.length() - 1, builder.length());
        builder.append("]");
        Map<String, String> formData = new HashMap<>();
        formData.put("uid", App.sessionToken);
        formData.put("works_id", workId);
        formData.put("pages", builder.toString());
        formData.put("work_name", workName);
        // The page list goes with is_upload 0, and uploadWorkInfo later sends the full pages with
        // 1.
        formData.put("is_upload", "0");
        formData.put("device", "android");
        Logger.debug("WorkUpload", "upLoadLittlePictureInfo: " + formData);
        /**
         * 上传要转成功之后才往下执行
         */
        httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/savepage_", new JsonCallback() {
            @Override
            public void getJson(String result, boolean fromNetwork) {
                // A result that did not come from the network gets one more attempt with the same
                // form, and a second such result ends the save with an error.
                if (fromNetwork) {
                    Logger.debug("WorkUpload", "getJson0: " + result);
                    savePicturesAndSend();
                } else {
                    httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/savepage_", new JsonCallback() {
                        @Override
                        public void getJson(String result, boolean fromNetwork) {
                            if (fromNetwork) {
                                Logger.debug("WorkUpload", "getJson0: " + result);
                                savePicturesAndSend();
                            } else {
                                showSaveError("网络连接失败", "UPLOAD_LITTLE_PICTURE_INFO");
                            }
                        }
                    }, formData);
                }
            }
        }, formData);
    }

    /**
     * Last step of the onInitDone path: it sends the prepared pages with the first mould's scale,
     * and on success the work leaves the pending list and listener.onUploaded runs. The retry
     * works as in uploadPageInfo.
     */
    private void uploadWorkInfo() {
        JWork serverWork = prepareWork(work);
        // gson already exists only when uploadPageInfo ran earlier in this instance.
        if (gson == null) gson = new Gson();
        String pagesJson = gson.toJson(serverWork.getPages());
        String scale = String.valueOf(firstScale(serverWork.getPages()));
        Map<String, String> formData = new HashMap<>();
        formData.put("scale", scale);
        formData.put("uid", App.sessionToken);
        formData.put("works_id", workId);
        formData.put("is_upload", "1");
        formData.put("pages", pagesJson);
        formData.put("device", "android");
        Logger.debug("WorkUpload", "uploadWorkInfo1: " + formData);
        Logger.debug("WorkUpload", "uploadWorkInfo2: " + pagesJson);
        httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/savepage_", new JsonCallback() {
            @Override
            public void getJson(String result, boolean fromNetwork) {
                if (fromNetwork) {
                    Logger.debug("WorkUpload", "getJson: " + result);
                    onUploadComplete();
                } else {
                    httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/savepage_", new JsonCallback() {
                        @Override
                        public void getJson(String result, boolean fromNetwork) {
                            if (fromNetwork) {
                                Logger.debug("WorkUpload", "getJson: " + result);
                                onUploadComplete();
                            } else {
                                showSaveError("网络连接失败", "UPLOAD_WORK_INFO");
                            }
                        }
                    }, formData);
                }
            }
        }, formData);
    }

    /**
     * Stores the work under workId plus "_MY", rewriting the work's own id too, and records in
     * preferences whether every image mould has a photo. A DAO failure is rethrown unchecked so
     * that the observer in saveAndNotifyPictures reports it, and the DAO is released in either
     * case.
     */
    private void saveToDatabase() {
        WorkDao2 dao = WorkDao2.getSharedInstance(context);
        dao.setWorkId(workId + "_MY");
        work.setId(workId + "_MY");
        boolean isOver = allImagesSet(work.getPages());
        preferences.putValue("isOver" + workId, isOver + "");
        Logger.debug("WorkUpload", "saveToDatabase: " + work.toString());

        try {
            dao.saveWork2(work);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            dao.release();
        }
    }

    /**
     * Asks the server for a new work id for this product, and workIdCallback continues the save.
     */
    private void saveToServer() {
        Map<String, String> formData = new HashMap<>();
        formData.put("uid", App.sessionToken);
        formData.put("product_id", work.getWork_id());
        Logger.debug("WorkUpload", "getWorkId: " + formData);
        httpClient.fetchJsonWithHeaders("https://www.photobook.example/app/works/saveworks", workIdCallback, formData);
    }

    private JsonCallback workIdCallback = new JsonCallback() {
        @Override
        public void getJson(String result, boolean fromNetwork) {
            Logger.debug("WorkUpload", "getJson: " + result);
            if (fromNetwork) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = new JSONObject(result).getInt("status");
                    if (status == 1) {
                        // Only an accepted answer's info is the work id, and the listener receives it.
                        workId = object.getString("info");
                        listener.onImageReady(workId);
                        saveWorkInfo();
                    } else {
                        // Any other status, like unparsable JSON, ends the save with an error.
                        showSaveError("未知错误");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showSaveError("未知错误");
                }
            } else {
                showSaveError("网络连接失败", "GET_WORK_ID");
            }
        }
    };

    /**
     * Expects at least one message: the first is shown in a toast, and an optional second is
     * logged as a tag. Every call reports the end of the run to the listener through onError2.
     */
    private void showSaveError(String... msg) {
        Toast.makeText(context.getApplicationContext(), "保存失败：" + msg[0], Toast.LENGTH_SHORT).show();
        if (msg.length > 1) {
            Logger.debug("WorkUpload", "showToast: " + msg[1]);
        }
        listener.onError2();
    }

    /**
     * Queues each distinct local photo only once, because a path already in remoteNames is
     * skipped; a photo used by several moulds, or collected in an earlier run, is therefore not
     * queued again.
     */
    private void collectImages() {
        List<JPage> pages = work.getPages();
        if (pages == null || pages.isEmpty()) return;
        for (JPage page : pages) {
            List<JMould> moulds = page.getMoulds();
            if (moulds == null || moulds.isEmpty()) continue;
            for (JMould mould : moulds) {
                if ("0".equals(mould.getType())) {
                    String path = mould.getImage();
                    String newImageName = getNewImageName(path);
                    if (newImageName == null) continue;
                    if (!remoteNames.containsKey(path)) {
                        remoteNames.put(path, newImageName);
                        waitingPaths.add(path);
                    }
                }
            }
        }
    }

    /**
     * Pairs the cached page files with the pages in order, setting each page's pic, and gives each
     * file a fresh name from makeCachedImage. i advances only when a name is made, so when a file
     * is rejected the next file overwrites the same page's pic.
     */
    private void assignPictures() {
        List<String> list = PageCache.listPageFiles();
        if (list != null && !list.isEmpty()) {
            List<JPage> pages = work.getPages();
            int i = 0;
            int size = pages.size();
            for (String path : list) {
                if (i < size) pages.get(i).setPic(path);
                String newImageName = makeCachedImage(path);
                if (newImageName == null) continue;
                remoteNames.put(path, newImageName);
                i++;
            }
        }
    }

    /**
     * Switches each page's pic from its local file to its remote name and collects the copies'
     * paths in pictureDir/workId, where copyFileToWorkDir wrote them.
     */
    private void savePicturesAndSend() {
        List<JPage> pages = work.getPages();

        String picPathPrefix = App.pictureDir + workId + File.separator;
        ArrayList<String> localPaths = new ArrayList<>();
        for (JPage page : pages) {
            String pic = page.getPic();
            String name = remoteNames.get(pic);
            String localPicPath = picPathPrefix + name;
            page.setPic(name);
            localPaths.add(localPicPath);
            Logger.debug("WorkUpload", "savePictureAndSendReceiver: " + name);
        }
        saveAndNotifyPictures(localPaths);
    }

    /**
     * Runs after the server accepts the work info.
     */
    private void onUploadComplete() {
        removeWorkFromDb();
        listener.onUploaded();
    }

    private void removeWorkFromDb() {
        UnuploadedWorkDao dao = new UnuploadedWorkDao(context, App.sessionToken);
        dao.removeWork(workId);
        dao.close();
    }

    /**
     * Empties the work's picture directory first so only this run's copies remain, then copies
     * each cached file. The ordered map links each source file name, such as "page_0", to its new
     * name.
     */
    private Func1<File[], Map<String, String>> saveFilesFunc = new Func1<File[], Map<String, String>>() {
        @Override
        public Map<String, String> call(File[] files) {
            PermissionUtils.deleteRecursive(new File(App.pictureDir, workId));
            Map<String, String> cachePaths = new LinkedHashMap<>();
            for (File file : files) {
                cachePaths.put(file.getName(), copyFileToWorkDir(file));
            }
            return cachePaths;
        }
    };

    /**
     * When the first page's image was copied, a thumbnail URL for its new name, built with
     * ImageUrls.thumbnailUrl and 200, is stored as both share image and order icon. uploadPageInfo
     * runs either way.
     */
    private Action1<Map<String, String>> saveResultAction = new Action1<Map<String, String>>() {
        @Override
        public void call(Map<String, String> cachePaths) {
            if (cachePaths.containsKey("page_0")) {
                String path = ImageUrls.thumbnailUrl(cachePaths.get("page_0"), 200);
                preferences.putValue("SHARE_IMAGE", path);
                preferences.putValue("ORDER_ICON", path);
            }
            uploadPageInfo();
        }
    };

    /**
     * False for a null list or for any image mould with a null or empty image; an empty list, or
     * pages without moulds, count as complete.
     */
    public static boolean allImagesSet(List<JPage> pages) {
        if (pages == null) return false;
        for (JPage page : pages) {
            List<JMould> moulds = page.getMoulds();
            if (moulds == null) continue;
            for (JMould mould : moulds) {
                if ("0".equals(mould.getType()) && (mould.getImage() == null || mould.getImage().equals("")))
                    return false;
            }
        }
        return true;
    }

    /**
     * Every mould has the page scale, so the first mould of any page gives the work's scale (0,
     * JMould's default, when there is none).
     */
    public static float firstScale(List<JPage> pages) {
        for (JPage page : pages) {
            if (page.getMoulds() != null && !page.getMoulds().isEmpty()) return page.getMoulds().get(0).getScale();
        }
        return 0;
    }

    /**
     * Entry point for saving: gets a work id when needed, then copies the page images, posts the
     * page list and stores the work locally.
     */
    public void onUploaded() {
        startUpload();
    }

    public interface UploadListener {
        void onProgress(int cost, int total);

        void onImageReady(String serverName);

        void onUploaded();

        void onCancelled();

        void onRenderDone();

        void onInitDone();

        void onError2();
    }

    /**
     * Uploads already sent still report back, and uploadCallback then only releases their slots or
     * requeues them, while the render observer stops counting. pumpUploads does nothing until
     * prepareUpload clears the flag.
     */
    public void cancel() {
        cancelled = true;
        if (pageRenderer != null) pageRenderer.cancel();
        renderedPages = 0;
        listener.onCancelled();
    }

    /**
     * Entry point for uploading: pages render one after another on an io thread, each text image
     * is named and queued, and the main-thread observer counts pages until all are done.
     */
    public void onInitDone() {
        prepareUpload();
        pageRenderer.clearTextDir();
        Observable.from(work.getPages()).map(new Func1<JPage, String>() {
            @Override
            public String call(JPage page) {
                String localPath = pageRenderer.renderTextImage(page);
                String wordImageName = makeWordImage(localPath);
                page.setWord_png(wordImageName);
                remoteNames.put(localPath, wordImageName);
                // A page without moulds gets no text image, so there is nothing of it to upload.
                if (wordImageName != null) waitingPaths.add(localPath);
                Logger.debug("WorkUpload", "call: " + localPath);
                return localPath;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                Logger.debug("WorkUpload", "call2: .................." + s);
                if (!cancelled) {
                    listener.onProgress(++completedCount, totalSteps);
                    renderedPages++;
                    if (renderedPages >= work.getPages().size()) {
                        Logger.debug("WorkUpload", "call3: ..................");
                        onAllPagesRendered();
                    }
                }
            }
        });
    }
}
