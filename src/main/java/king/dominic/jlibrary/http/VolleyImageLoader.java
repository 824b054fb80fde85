/*
 * Loads images and JSON over Volley. display sends URLs to Picasso when usePicasso is set, local
 * paths to its own decode pipeline, and other URLs to Volley's ImageLoader. For local images,
 * loadLocal records each view's latest URL, checks the memory cache and queues a LoadTask.
 * dispatchNext runs up to ten tasks at once, decoding on an io thread and delivering on the main
 * thread, and each delivery dispatches the next. JSON requests fall back to Volley's cache and
 * then to the last response saved in Config, so Config.init must precede construction.
 */
package king.dominic.jlibrary.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import king.dominic.jlibrary.JLibraryResources;

import king.dominic.jlibrary.config.Config;

import king.dominic.jlibrary.log.Log2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public class VolleyImageLoader implements ImageLoader {

    private RequestQueue requestQueue;
    private BitmapCache memCache;
    private Context context;

    private boolean animate = true;
    private boolean usePicasso = false;

    /**
     * Counts local decodes that are dispatched but not yet delivered; dispatchNext stops at ten.
     */
    private int activeRequests = 0;
    /**
     * Holds the latest URL asked for each view, with weak keys so views can still be collected.
     * decodeLocal and deliverAction compare against it to skip work for views that have since been
     * rebound to another URL, as in recycled list rows.
     */
    private Map<ImageView, String> pendingUrls;

    private Func1<LoadTask, LoadTask> decodeFunc = new Func1<LoadTask, LoadTask>() {
        @Override
        public LoadTask call(LoadTask loadTask) {
            decodeLocal(loadTask);
            return loadTask;
        }
    };

    /**
     * Runs on the main thread. It shows the bitmap only if the view still wants this URL, clears
     * the task's references, frees a slot and starts the next queued task, so the queue drains one
     * completion at a time.
     */
    private Action1<LoadTask> deliverAction = new Action1<LoadTask>() {
        @Override
        public void call(LoadTask loadTask) {
            if (loadTask.url.equals(pendingUrls.get(loadTask.view))) {
                showBitmap(loadTask.url, loadTask.view, loadTask.bitmap, false);
            }
            pendingMap.remove(loadTask.view);

            loadTask.view = null;
            loadTask.bitmap = null;
            loadTask.options = null;
            loadTask.url = null;
            activeRequests--;
            dispatchNext();
        }
    };
    /**
     * Keeps at most one queued task per view, so enqueue can find and drop a superseded one.
     */
    private HashMap<ImageView, LoadTask> pendingMap = new HashMap<>();
    /**
     * dispatchNext takes tasks from the end, so the most recent request is decoded first.
     */
    private Vector<LoadTask> pendingQueue = new Vector<>();

    public VolleyImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        // This cache stores nothing: getBitmap always returns null and putBitmap ignores its
        // input, so each display decodes or fetches again.
        this.memCache = new BitmapCache(1) {
            @Override
            public Bitmap getBitmap(String s) {
                return null;
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {

            }
        };
    }

    public VolleyImageLoader(RequestQueue requestQueue, BitmapCache memCache) {
        this.requestQueue = requestQueue;
        this.memCache = memCache;
    }

    private class LoadTask {
        String url;
        ImageView view;
        DisplayOptions options;
        Bitmap bitmap;
    }

    /**
     * Set while the instance is built, so Config.init must have run before either constructor;
     * otherwise Config.getInstance throws.
     */
    private final Config configStore = Config.getInstance();

    /**
     * Callers here pass fromNet false, so local images never animate.
     */
    private void showBitmap(String url, ImageView imageView, Bitmap bitmap, boolean fromNet) {
        memCache.putBitmap(url, bitmap);
        imageView.setImageBitmap(bitmap);
        if (bitmap != null && animate && fromNet && context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, JLibraryResources.anim.image_loader);
            imageView.setAnimation(animation);
        }
    }

    /**
     * On success it passes the body with isNew true and saves it in Config under the URL. On
     * failure it falls back first to Volley's cached bytes for the URL, decoded with the platform
     * charset, and then to the Config copy, which is null if the URL never succeeded; both
     * fallbacks report isNew false.
     */
    private void executeJsonRequest(final String url, final JsonCallback callback, int method, final Map<String, String> params, final Map<String, String> headers){
        if (!checkInit()) {
            return;
        }
        if (callback == null) {
            Log2.logError("VolleyHttp", "JsonResponseHandler is null!");
            return;
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                callback.getJson(response, true);
                configStore.putValue(url, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log2.error("VolleyHttp", "onErrorResponse: 网络连接异常：", error);
                final com.android.volley.Cache cache = requestQueue.getCache();
                if (cache != null) {
                    final com.android.volley.Cache.Entry entry = cache.get(url);
                    if (entry != null) {
                        final String data = new String(entry.data);
                        callback.getJson(data, false);
                        return;
                    }
                }
                // fall back to the last stored response
                final String oldData = configStore.getValue(url);
                callback.getJson(oldData, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Caller headers are merged with the base ones inside the caller's own map, and
                // base entries overwrite caller entries of the same name.
                Map<String, String> baseHeaders = super.getHeaders();
                if (headers != null){
                    if (baseHeaders != null) {
                        headers.putAll(baseHeaders);
                    }
                    Log2.warn("VolleyHttp","getHeaders: " + headers.toString());
                    return headers;
                }
                return baseHeaders;
            }
        };
        // Twenty-second timeout with no retries; the URL tag lets requests be cancelled by URL.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 0, 1.0F));
        request.setTag(url);
        requestQueue.add(request);
    }

    /**
     * Replaces any queued task for the same view, so only its latest request waits; a task already
     * dispatched is stopped instead by the URL check in deliverAction.
     */
    private void enqueue(LoadTask task) {
        if (pendingMap.containsKey(task.view)) {
            LoadTask remove = pendingMap.get(task.view);
            pendingQueue.remove(remove);
        }
        pendingMap.put(task.view, task);
        pendingQueue.add(task);
    }

    /**
     * Never returns false: it throws when requestQueue or memCache is null.
     */
    private boolean checkInit() {
        if (requestQueue == null || memCache == null)
            throw new RuntimeException("No init,please init first!");
        return true;
    }

    private void dispatchNext() {
        if (activeRequests > 9 || pendingQueue.isEmpty()) {
            return;
        }
        activeRequests++;
        // Removes the last queued task, which makes the queue last-in first-out.
        Observable.just(pendingQueue.remove(pendingQueue.size() - 1))
            .map(decodeFunc)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(deliverAction);
    }

    /**
     * Decodes only while the view still maps to this URL; otherwise task.bitmap stays null.
     */
    private void decodeLocal(LoadTask task) {
        if (pendingUrls != null
            && task.view != null
            && pendingUrls.get(task.view) != null
            && pendingUrls.get(task.view).equals(task.url)) {
            String path = task.url.replace("file://", "");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            int reqHeight = task.options.height;
            if (reqHeight <= 0) {
                reqHeight = 200;
            }
            int reqWidth = task.options.width;
            if (reqWidth <= 0) {
                reqWidth = 200;
            }
            // The first pass reads only outWidth and outHeight, allocating no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // The sample size is the larger integer ratio. A 1600x1200 file with the 200 default
            // gives max(1200/200, 1600/200) = 8, decoding about 200x150. Files smaller than
            // requested give 0, which BitmapFactory treats as 1.
            opts.inSampleSize = opts.outHeight / reqHeight > opts.outWidth / reqWidth ? opts.outHeight
                / reqHeight : opts.outWidth / reqWidth;
            opts.inJustDecodeBounds = false;

            Bitmap bitmap = null;
            try {
                Bitmap inBitmap = BitmapFactory.decodeFile(path, opts);
                bitmap = task.options.transformer.process(inBitmap, task.view);
            } catch (OutOfMemoryError e) {
                Log2.logError("VolleyHttp", "imageLoaderLocationImage:" + e.getMessage());
            }
            task.bitmap = bitmap;
        }
    }

    private boolean loadLocal(String url, ImageView imageView, DisplayOptions options) {
        if (pendingUrls == null) {
            pendingUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        }
        pendingUrls.put(imageView, url);
        if (url.contains("file://") || (!url.contains("http://") && !url.contains("https://"))) {
            Bitmap bitmap = memCache.getBitmap(url);
            if (bitmap == null) {
                bitmap = memCache.getBitmap("file://" + url);
            }
            if (bitmap == null) {
                bitmap = memCache.getBitmap(url.replace("file://", ""));
            }
            if (bitmap == null) {
                LoadTask task = new LoadTask();
                task.url = url;
                task.view = imageView;
                task.options = options;
                enqueue(task);
                dispatchNext();
            } else {
                showBitmap(url, imageView, bitmap, false);
            }
            return true;
        }
        return false;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void display(final String url, final ImageView imageView, DisplayOptions options) {
        if (usePicasso) {
            displayWithPicasso(url, imageView, options);
            return;
        }
        checkInit();
        if (options == null) {
            options = new DisplayOptions();
        }
        boolean loadLocal = loadLocal(url, imageView, options);
        if (loadLocal) return;
        // A new Volley ImageLoader is made per call, sharing the request queue and memory cache.
        com.android.volley.toolbox.ImageLoader imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, memCache);
        final DisplayOptions opts = options;
        com.android.volley.toolbox.ImageLoader.ImageListener loadListener = new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer container, boolean immediate) {
                // Volley's first, immediate callback carries a null bitmap when nothing is cached,
                // which shows emptyRes as a placeholder until the network reply arrives.
                Bitmap imageBitmap = container.getBitmap();
                if (imageBitmap != null) {
                    if (opts.transformer != null) {
                        imageBitmap = opts.transformer.process(imageBitmap, imageView);
                        imageView.setImageBitmap(imageBitmap);
                    } else {
                        imageView.setImageBitmap(imageBitmap);
                    }
                    if (animate && context != null) {
                        Animation animation = AnimationUtils.loadAnimation(context, JLibraryResources.anim.image_loader);
                        imageView.setAnimation(animation);
                    }
                } else if (opts.emptyRes != 0) {
                    imageView.setImageResource(opts.emptyRes);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (opts.errorRes != 0) {
                    imageView.setImageResource(opts.errorRes);
                }
            }
        };
        // A zero in either dimension requests the image with no size limit.
        if (options.width == 0 || options.height == 0) {
            imageLoader.get(url, loadListener);
        } else {
            imageLoader.get(url, loadListener, options.width, options.height);
        }
    }

    @Override
    public void fetchJson(String url, JsonCallback callback) {
        executeJsonRequest(url, callback, Request.Method.GET, null, null);
    }

    @Override
    public void fetchJsonWithHeaders(String url, JsonCallback callback, Map<String, String> params) {
        // Sends params as the POST body with no extra headers.
        executeJsonRequest(url, callback, Request.Method.POST, params, null);
    }

    @Override
    public void fetchJsonWithParams(String url, JsonCallback callback, Map<String, String> params, Map<String, String> headers) {
        executeJsonRequest(url, callback, Request.Method.POST, params, headers);
    }

    /**
     * load image by Picasso
     * @param url web url
     * @param imageView imageview
     * @param options DisplayOptions
     */
    public void displayWithPicasso(final String url, final ImageView imageView,
                                       DisplayOptions options) {
        if (imageView == null || url == null || url.isEmpty()) return;
        if (options == null) {
            options = new DisplayOptions().setWidth(200).setHeight(200);
        }
        Picasso.with(imageView.getContext())
            .load(url)
            .resize(options.width == 0 ? 200 : options.width,options.height == 0 ? 200 : options.height)
            .into(imageView);
    }
}
