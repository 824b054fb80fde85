/*
 * Keeps a per-user copy of a cloud photo disk in step with the server and downloads its photos
 * into a local folder. On construction the directory list and each directory's photos are read
 * from the DAO into an in-memory map. load() decides, from a time-to-live kept in
 * SharedPreferences, whether to fetch the directory list again; a fresh list is compared with the
 * stored one, and only changed directories are refetched one after another, each synced back to
 * the DAO. A separate queue downloads photos one at a time into photoDir, reporting each step
 * through UploadCallback.
 */
package com.telroria.ttmy.image;

import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.CloudDiskBean;
import com.telroria.ttmy.bean.CloudDiskPath;
import com.telroria.ttmy.bean.CloudImage;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.dao.CloudDiskDao;
import com.telroria.ttmy.net.HttpUtil;

import cz.msebera.android.httpclient.Header;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class CloudDiskLoader {

    /**
     * Built once, when the class loads, from the external storage root; it ends in "/", so plain
     * string concatenation with a key gives a path inside it.
     */
    public static final String CLOUD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tiantianmeiyin/cloud/";
    /** Marks a photo path as a cloud-disk photo (downloaded into CLOUD_DIR under its key). */
    public static final String URL_MARKER = CLOUD_DIR;
    private final ImageLoader imageLoader;
    private final String uid;
    private final String photoDir;
    private final String baseUrl;
    private final String dirBaseUrl;
    private final SharedPreferences preferences;
    private final Config config;
    /**
     * Milliseconds between network refreshes of the directory list; the Builder's default of 10 *
     * 60 * 1000 gives 600,000 ms, or ten minutes.
     */
    private final int cacheTtl;
    private final JsonCallback pathCallback;
    private final JsonCallback photoCallback;
    private final RefreshCallback refreshCallback;
    private final UploadCallback uploadCallback;
    private final CloudDiskDao cloudDiskDao;
    private final PhotoSource primarySource;
    private final PhotoSource secondarySource;
    private final CloudDiskBean cloudDiskBean;
    /**
     * Directory id to photo list, in insertion order; the order decides which match
     * replaceWithCached and getAllKeys find first.
     */
    private final LinkedHashMap<String, List<MediaPhoto>> photoMap;
    private final Gson gson;
    private final JsonParser jsonParser;
    /**
     * Directories whose photos must be fetched again, as chosen by changedPaths; null or empty
     * means none.
     */
    private List<CloudDiskPath> pendingPaths;
    private Queue<MediaPhoto> downloadQueue;
    /**
     * Size of the running download batch, used as the denominator in onQueueProgress; it grows
     * when more photos join a batch already running.
     */
    private int totalCount;
    private int pathTotal;
    /**
     * pathIndex walks pendingPaths from 0 up to pathTotal; each directory response advances it by
     * one.
     */
    private int pathIndex;
    /**
     * The photo being downloaded; null means the queue is idle, which is how enqueueDownloads
     * decides whether to start a new run.
     */
    private MediaPhoto currentPhoto;
    private com.loopj.android.http.BinaryHttpResponseHandler downloadHandler = new com.loopj.android.http.BinaryHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // 10001 is the status downloadNext passes when the file is already on disk; with it
            // there are no bytes to write.
            if (statusCode != 10001) {
                CloudDiskLoader.this.writeFile(new File(CloudDiskLoader.this.photoDir, CloudDiskLoader.this.currentPhoto.getKey()), response);
            }
            if (CloudDiskLoader.this.uploadCallback != null)
                CloudDiskLoader.this.uploadCallback.onDownloaded(CloudDiskLoader.this.currentPhoto);
            // The photo's path is moved to its local file only on success, so a failed photo keeps
            // whatever path it had before.
            CloudDiskLoader.this.currentPhoto.setPath(CloudDiskLoader.this.localPath(CloudDiskLoader.this.currentPhoto.getKey()));
            Logger.debug("CloudDiskManager", "onSuccess: " + CloudDiskLoader.this.currentPhoto);
            // Each result, success or failure, starts the next download, so the queue runs
            // strictly one photo at a time.
            CloudDiskLoader.this.downloadNext();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            if (CloudDiskLoader.this.uploadCallback != null)
                CloudDiskLoader.this.uploadCallback.onDownloadFailed(CloudDiskLoader.this.currentPhoto);
            CloudDiskLoader.this.downloadNext();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            if (CloudDiskLoader.this.uploadCallback != null)
                CloudDiskLoader.this.uploadCallback.onDownloadProgress(bytesWritten, totalSize, CloudDiskLoader.this.currentPhoto);
        }
    };
    private JsonCallback pathLoadCallback = new JsonCallback() {
        @Override
        public void getJson(String content, boolean isNew) {
            if (PermissionUtils.isValidText(content)) {
                CloudDiskBean bean = CloudDiskLoader.this.gson.fromJson(content, CloudDiskBean.class);
                // The pending list must be worked out before setCloudDiskBean below, because
                // changedPaths compares against the bean still stored from before this response.
                CloudDiskLoader.this.pendingPaths = CloudDiskLoader.this.changedPaths(bean);
                CloudDiskLoader.this.cloudDiskBean.setCloudDiskBean(bean);
                CloudDiskLoader.this.cloudDiskDao.open();
                CloudDiskLoader.this.cloudDiskDao.saveDisk(CloudDiskLoader.this.cloudDiskBean);
                CloudDiskLoader.this.cloudDiskDao.close();
                CloudDiskLoader.this.fetchDirPhotos();
            } else if (CloudDiskLoader.this.pathCallback != null)
                CloudDiskLoader.this.pathCallback.getJson(content, isNew);
        }
    };

    /**
     * Any field the Builder leaves null gets a default here; initFromCache runs last because it
     * needs cloudDiskDao, cloudDiskBean and photoMap already set.
     */
    private CloudDiskLoader(Builder builder) {
        this.imageLoader = builder.imageLoader == null ? new VolleyImageLoader(App.requestQueue, App.imageCache) : builder.imageLoader;
        this.uid = builder.uid == null ? App.sessionToken : builder.uid;
        this.photoDir = builder.photoDir == null ? CLOUD_DIR : builder.photoDir;
        this.baseUrl = builder.baseUrl == null ? "" : builder.baseUrl;
        this.dirBaseUrl = builder.dirBaseUrl == null ? "" : builder.dirBaseUrl;
        this.preferences = builder.preferences;
        this.config = builder.config;
        this.cacheTtl = builder.cacheTtl;
        this.pathCallback = builder.pathCallback;
        this.photoCallback = builder.photoCallback;
        this.refreshCallback = builder.refreshCallback;
        this.uploadCallback = builder.uploadCallback;
        this.cloudDiskDao = builder.cloudDiskDao;
        this.primarySource = builder.primarySource == null ? new DefaultPhotoSource() : builder.primarySource;
        this.secondarySource = builder.secondarySource == null ? new EmptyPhotoSource() : builder.secondarySource;
        this.cloudDiskBean = builder.cloudDiskBean == null ? new CloudDiskBean() : builder.cloudDiskBean;

        this.photoMap = new LinkedHashMap<String, List<MediaPhoto>>();

        this.gson = new Gson();
        this.jsonParser = new JsonParser();

        initFromCache();
    }

    private OutputStream openOutput(File file) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    /**
     * Returns null when the response bean is null or when its last_time equals the stored one,
     * meaning nothing to refetch. A null last_time returns the whole list. Otherwise only
     * directories whose update_time differs from the stored copy, or that the stored list lacks,
     * are kept: with stored dirs {a:t1, b:t2} and new {a:t1, b:t3, c:t4}, the result is [b, c].
     */
    private List<CloudDiskPath> changedPaths(CloudDiskBean bean) {
        List<CloudDiskPath> paths = null;
        if (bean != null) {
            if (bean.getLast_time() == null) {
                paths = bean.getXc();
            } else if (!bean.getLast_time().equals(this.cloudDiskBean.getLast_time())) {
                List<CloudDiskPath> raw = bean.getXc();
                paths = new ArrayList<CloudDiskPath>();
                if (raw != null) {
                    for (CloudDiskPath p : raw) {
                        if (!this.isUnchanged(p, this.cloudDiskBean.getXc()))
                            paths.add(p);
                    }
                }
            }
        }
        return paths;
    }

    private void saveLastUpdateTime(long now) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(this.lastUpdateKey(), now);
        editor.apply();
    }

    /**
     * A null stream is allowed, since openOutput may have thrown before anything was opened.
     */
    private void closeStream(Closeable stream) throws IOException {
        if (stream != null) stream.close();
    }

    /**
     * Write errors are printed and swallowed, so callers cannot tell a failed write from a good
     * one.
     */
    private void writeFile(File outFile, byte[] bytes) {
        OutputStream out = null;
        try {
            out = this.openOutput(outFile);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                this.closeStream(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the directory's list the first time an id is seen, then appends the converted photo.
     */
    private void addPhoto(String dirId, CloudImage photo) {
        if (!photoMap.containsKey(dirId)) {
            photoMap.put(dirId, new ArrayList<MediaPhoto>());
        }
        photoMap.get(dirId).add(MediaPhoto.create(photo));
    }

    /**
     * Called with a freshly received directory as the first argument and the stored list as the
     * second. A null directory counts as unchanged and is skipped; an empty stored list, a null
     * update_time or an id the stored list lacks all count as changed.
     */
    private boolean isUnchanged(CloudDiskPath oldPath, List<CloudDiskPath> newPaths) {
        if (oldPath == null)
            return true;
        if (newPaths == null || newPaths.isEmpty())
            return false;
        String oldTime = oldPath.getUpdate_time();
        if (oldTime == null)
            return false;
        for (CloudDiskPath newPath : newPaths) {
            if (newPath.getId().equals(oldPath.getId())) {
                return oldTime.equals(newPath.getUpdate_time());
            }
        }
        return false;
    }

    /**
     * Returns null when no file exists at the path. The key is a hash of the path and its EXIF
     * date-time, hashed again with them prepended; when EXIF cannot be read it is built from the
     * path alone. A null date-time is concatenated as the text "null".
     */
    public static String buildFileKey(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        try {
            ExifInterface exif = new ExifInterface(path);
            String dt = exif.getAttribute(ExifInterface.TAG_DATETIME);
            String hash = PermissionUtils.hashHex(path + dt);
            return PermissionUtils.hashHex(hash + path + dt);
        } catch (IOException e) {
            String hash = PermissionUtils.hashHex(path);
            return PermissionUtils.hashHex(hash + path);
        }
    }

    /**
     * Opens the DAO, copies the stored disk into cloudDiskBean, loads every stored directory's
     * photos into photoMap, then closes the DAO.
     */
    private void initFromCache() {
        this.cloudDiskDao.open();
        CloudDiskBean bean = this.cloudDiskDao.loadDisk();
        this.cloudDiskBean.setCloudDiskBean(bean);
        List<CloudDiskPath> paths = bean.getXc();
        Logger.debug("CloudDiskManager", "init: " + this.cloudDiskBean);
        if (paths != null) {
            for (CloudDiskPath p : paths) {
                for (CloudImage i : this.cloudDiskDao.getPhotos(p.getId())) {
                    addPhoto(p.getId(), i);
                }
            }
        }
        this.cloudDiskDao.close();
    }

    private long getLastUpdateTime() {
        return this.preferences.getLong(this.lastUpdateKey(), 0L);
    }

    /**
     * The refresh timestamp is kept separately for each uid, so switching users does not reuse
     * another user's timer.
     */
    private String lastUpdateKey() {
        return "CLOUD_UPDATE_UID_" + this.uid;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private String dirUrl(String dirId) {
        return this.dirBaseUrl + "/uid/" + this.uid + "/dir_id/" + dirId;
    }

    /**
     * The time is saved when the request is sent rather than when it answers, so the next refresh
     * waits a full TTL from this call whatever the outcome.
     */
    private void refreshFromNetwork() {
        this.saveLastUpdateTime(this.currentTime());
        this.imageLoader.fetchJson(this.pathListUrl(), this.pathLoadCallback);
    }

    private String pathListUrl() {
        return this.baseUrl + "/uid/" + this.uid;
    }

    /**
     * Starts a new batch with the queue's current size as its total.
     */
    private void startDownloads() {
        this.totalCount = this.downloadQueue.size();
        this.downloadNext();
    }

    /**
     * Progress is reported before each removal, so three queued photos report (3,3), (2,3) and
     * (1,3), then onComplete once the queue is empty.
     */
    private void downloadNext() {
        if (downloadQueue.isEmpty()) {
            currentPhoto = null;
            if (uploadCallback != null) uploadCallback.onComplete();
            return;
        }
        if (uploadCallback != null)
            uploadCallback.onQueueProgress(downloadQueue.size(), totalCount);
        currentPhoto = downloadQueue.remove();
        // Photos whose key is null or resolves outside photoDir are reported as failed and skipped
        // without any request.
        if (!this.isInPhotoDir(currentPhoto.getKey())) {
            if (uploadCallback != null) uploadCallback.onDownloadFailed(currentPhoto);
            downloadNext();
            return;
        }
        if (this.fileExists(currentPhoto.getKey())) {
            // already on disk: report success without downloading
            downloadHandler.onSuccess(10001, null, null);
        } else
            HttpUtil.get("" + currentPhoto.getKey(), downloadHandler);

    }

    /**
     * Both paths are made canonical so ".." segments are resolved first; adding the separator
     * stops a sibling such as "/x/cloud2/f" from matching the base "/x/cloud".
     */
    private boolean isInPhotoDir(String key) {
        if (key == null) return false;
        try {
            String base = new File(photoDir).getCanonicalPath();
            String target = new File(photoDir, key).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Photo lists for every directory are cleared here; only directories fetched in this pass are
     * filled again. The DAO stays open across all directory requests and is closed by fetchNextDir
     * when the last one is done.
     */
    private void fetchDirPhotos() {
        if (this.pendingPaths == null || this.pendingPaths.isEmpty()) {
            if (this.pathCallback != null) {
                pathCallback.getJson(null, false);
            }
            return;
        }
        this.photoMap.clear();
        this.pathTotal = this.pendingPaths.size();
        this.pathIndex = 0;
        this.cloudDiskDao.open();
        this.fetchNextDir();
    }

    /**
     * Requests one directory at a time; its DirPhotoCallback advances pathIndex and calls back
     * here, so the chain finishes by reporting (null, true) to the path callback.
     */
    private void fetchNextDir() {
        if (this.pathIndex >= this.pathTotal) {
            this.cloudDiskDao.close();
            if (this.pathCallback != null) {
                this.pathCallback.getJson(null, true);
            }
            return;
        }
        String dirId = this.pendingPaths.get(this.pathIndex).getId();
        String dirName = this.pendingPaths.get(this.pathIndex).getName();
        this.imageLoader.fetchJson(this.dirUrl(dirId), new DirPhotoCallback(dirId, dirName));
    }

    /**
     * Plain concatenation, so photoDir needs a trailing separator for this to name the same file
     * writeFile created.
     */
    public String localPath(String key) {
        return this.photoDir + key;
    }

    /**
     * Works in place and returns the same list. Each entry whose path starts with "http" is
     * replaced by the first cached photo with an equal key, searching directories in map order;
     * local entries and entries with no match stay as they were.
     */
    public List<MediaPhoto> replaceWithCached(List<MediaPhoto> storageList, Map<String, List<MediaPhoto>> cloudCache) {
        int total = storageList.size();
        Set<String> dirIds = cloudCache.keySet();
        for (int i = 0; i < total; i++) {
            MediaPhoto photo = storageList.get(i);
            if (photo.getPath().startsWith("http")) {
                List<MediaPhoto> cached;
                for (String dirId : dirIds) {
                    boolean replaced = false;
                    cached = cloudCache.get(dirId);
                    if (cached != null) {
                        for (MediaPhoto p : cached) {
                            String cloudKey = p.getKey();
                            if (cloudKey != null && cloudKey.equals(photo.getKey())) {
                                replaced = true;
                                storageList.set(i, p);
                                break;
                            }
                        }
                    }
                    if (replaced) break;
                }
            }
        }
        return storageList;
    }

    /**
     * A null or empty last_time, or a TTL that has run out, triggers a network refresh; with no
     * saved timestamp the stored time is 0, so the first call always refreshes. Otherwise the JSON
     * that config holds under the path-list URL is re-parsed if no directory list is loaded, or
     * just handed to the path callback. Example: saved at 1,000,000 ms and now 1,500,000 gives
     * 500,000 < 600,000, so no request.
     */
    public void load() {
        if (this.cloudDiskBean.getLast_time() == null || this.cloudDiskBean.getLast_time().isEmpty()
                || this.currentTime() - this.getLastUpdateTime() >= this.cacheTtl) {
            refreshFromNetwork();
        } else if (this.cloudDiskBean.getXc() == null) {
            this.pathLoadCallback.getJson(this.config.getValue(this.pathListUrl()), true);
        } else if (this.pathCallback != null) {
            this.pathCallback.getJson(this.config.getValue(this.pathListUrl()), true);
        }
    }

    /**
     * Null or empty input is ignored. The target folder is created before any download can write
     * into it.
     */
    public void enqueueDownloads(List<MediaPhoto> photos) {
        if (photos == null || photos.isEmpty()) return;
        if (downloadQueue == null) downloadQueue = new LinkedList<MediaPhoto>();
        downloadQueue.addAll(photos);
        File dir = new File(photoDir);
        if (!dir.exists()) dir.mkdirs();
        // a batch added while another is downloading joins its queue
        if (currentPhoto == null) startDownloads();
        else totalCount += photos.size();
    }

    public List<CloudDiskPath> getPaths() {
        return cloudDiskBean.getXc();
    }

    /**
     * Keeps entries whose path starts with "http"; null entries and null paths are dropped.
     */
    public List<MediaPhoto> filterRemote(List<MediaPhoto> photos) {
        List<MediaPhoto> remote = new ArrayList<MediaPhoto>();
        for (MediaPhoto p : photos) {
            if (p != null && p.getPath() != null && p.getPath().startsWith("http"))
                remote.add(p);
        }
        return remote;
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public void loadFromJson(String json) {
        photoCallback.getJson(json, true);
    }

    /**
     * Collects every photo key across all directories in map order, null keys included.
     */
    ArrayList<String> getAllKeys() {
        Set<String> dirIds = this.photoMap.keySet();
        ArrayList<String> keys = new ArrayList<String>();
        for (String dirId : dirIds) {
            List<MediaPhoto> photos = this.photoMap.get(dirId);
            if (photos == null) continue;
            for (MediaPhoto p : photos) {
                keys.add(p.getKey());
            }
        }
        return keys;
    }

    public List<MediaPhoto> getPhotos(String dirId) {
        return this.photoMap.get(dirId);
    }

    /**
     * Returns null, not an empty list, when the directory is unknown or holds no photos; the
     * literal "?imageView2/2/w/300" query is removed from each path.
     */
    public ArrayList<String> getPhotoPaths(String dirId) {
        List<MediaPhoto> photos = this.photoMap.get(dirId);
        if (photos == null || photos.isEmpty()) return null;
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaPhoto p : photos) {
            paths.add(p.getPath().replace("?imageView2/2/w/300", ""));
        }
        return paths;
    }

    public boolean fileExists(String key) {
        return new File(photoDir, key).exists();
    }

    /**
     * Falls back to the id itself when no directory with that id is loaded.
     */
    public String getDirName(String id) {
        List<CloudDiskPath> paths = this.cloudDiskBean.getXc();
        if (paths != null) {
            for (CloudDiskPath p : paths) {
                if (p.getId().equals(id))
                    return p.getName();
            }
        }
        return id;
    }

    /**
     * Events from the download queue, all fired on the path downloadNext drives.
     */
    public interface UploadCallback {
        void onComplete();

        void onQueueProgress(int remaining, int total);

        void onDownloadProgress(long bytesWritten, long totalSize, MediaPhoto photo);

        void onDownloaded(MediaPhoto photo);

        void onDownloadFailed(MediaPhoto photo);
    }

    public interface PhotoSource {
    }

    /**
     * The DAO is required up front because the constructor reads from it at once; a uid left at
     * its default takes App.sessionToken as it stood when the Builder was made.
     */
    public static class Builder {
        private final CloudDiskDao cloudDiskDao;
        private ImageLoader imageLoader;
        private String uid = App.sessionToken;
        private String photoDir;
        private int cacheTtl = 10 * 60 * 1000;
        private String baseUrl;
        private String dirBaseUrl;
        private SharedPreferences preferences;
        private Config config;
        private JsonCallback pathCallback;
        private JsonCallback photoCallback;
        private RefreshCallback refreshCallback;
        private UploadCallback uploadCallback;
        private PhotoSource primarySource;
        private PhotoSource secondarySource;
        private CloudDiskBean cloudDiskBean;

        public Builder(CloudDiskDao cloudDiskDao) {
            this.cloudDiskDao = cloudDiskDao;
        }

        public Builder setCacheTtl(int cacheTtl) {
            this.cacheTtl = cacheTtl;
            return this;
        }

        public Builder setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
            return this;
        }

        public Builder setCloudDiskBean(CloudDiskBean bean) {
            this.cloudDiskBean = bean;
            return this;
        }

        public Builder setUploadCallback(UploadCallback cb) {
            this.uploadCallback = cb;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setConfig(Config config) {
            this.config = config;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setPathCallback(JsonCallback cb) {
            this.pathCallback = cb;
            return this;
        }

        public CloudDiskLoader build() {
            return new CloudDiskLoader(this);
        }

        public Builder setPhotoCallback(JsonCallback cb) {
            this.photoCallback = cb;
            return this;
        }
    }

    private class DefaultPhotoSource implements PhotoSource {
    }

    private class EmptyPhotoSource implements PhotoSource {
    }

    /**
     * Remembers which directory a response belongs to, because directory requests are chained and
     * each needs its own id and name.
     */
    private class DirPhotoCallback implements JsonCallback {
        private final String dirId;
        private final String dirName;

        DirPhotoCallback(String dirId, String dirName) {
            this.dirId = dirId;
            this.dirName = dirName;
        }


        @Override
        public void getJson(String content, boolean isNew) {
            // A valid body must be a JSON array of photos; each is added to photoMap and the whole
            // list is synced to the DAO under this directory.
            if (PermissionUtils.isValidText(content)) {
                JsonArray array = CloudDiskLoader.this.jsonParser.parse(content).getAsJsonArray();
                ArrayList<CloudImage> photos = new ArrayList<CloudImage>();
                for (JsonElement e : array) {
                    CloudImage photo = CloudDiskLoader.this.gson.fromJson(e, CloudImage.class);
                    photos.add(photo);
                    CloudDiskLoader.this.addPhoto(this.dirId, photo);
                }
                CloudDiskLoader.this.cloudDiskDao.syncPhotos(photos, this.dirId, this.dirName);
            }
            // The index advances even when the body is rejected, so one empty or failed directory
            // does not stop the chain.
            CloudDiskLoader.this.pathIndex++;
            CloudDiskLoader.this.fetchNextDir();
        }
    }
}
