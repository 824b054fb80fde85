package com.telroria.ttmy.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telroria.ttmy.image.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares one static client and upload token across all callers, so the token fetched by one upload
 * is reused by later ones.
 */
public class HttpUtil {
    private static AsyncHttpClient client;
    /**
     * Holds the last token that was non-null, non-empty and not the literal "null". It stays null
     * until one such fetch succeeds.
     */
    private static String token;

    static {
        client = new AsyncHttpClient();
        client.setTimeout(11000);
    }

    /**
     * Returns -1 when there is no active network, 1 for Wi-Fi and 0 for any other active type.
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return -1;
        } else if (ConnectivityManager.TYPE_WIFI != connectivityManager.getActiveNetworkInfo().getType()) {
            return 0;
        }
        return 1;
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void getChecked(String url, BinaryHttpResponseHandler handler){
        Logger.debug("HttpUtil","get: "+ url);
        // A null or empty URL, or the bare CDN root, never reaches the client. handler.onFailure is called
        // at once with 100 and three nulls.
        if (url==null
                || "".equals(url)
                || url.equals("http://cdn.photobook.example/")){
            Logger.debug("HttpUtil2","get: "+ url);
            handler.onFailure(100,null,null,null);
        }else{
            client.get(url, handler);
        }
    }

    /**
     * Fetches an upload token, then uploads the image.
     * @param localPath local path of image
     * @param key [optional]remote access id
     */
    public static void fetchTokenAndUpload(ImageLoader loader, final String localPath,
                                           final String key, final UploadCallback callback){
        loader.fetchJson("http://www.photobook.example/app/Upload/get_qiniu_token", new JsonCallback() {
            @Override
            public void getJson(String json, boolean success) {
                if (success){
                    String remoteToken = null;
                    try {
                        remoteToken = new JSONObject(json).getString("token");
                        // Only a usable token replaces the cached one, which upload below uses.
                        if (remoteToken!=null &&
                                !remoteToken.equals("") &&
                                    !remoteToken.equals("null"))
                        token = remoteToken;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // Runs even if parsing throws; the cached token is used, null if none was
                        // ever fetched.
                        upload(localPath,key,token,callback);
                    }
                }else{
                    // A failed fetch falls back to the cached token, which may still be null.
                    upload(localPath, key,token,callback);
                }
            }
        });
    }

    private static void upload(final String localPath,final  String key, String uploadToken,
                               final  UploadCallback callback){
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(localPath, key, uploadToken,
                new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                if (responseInfo == null) {
                                    callback.onResult(localPath, false);
                                    return;
                                }
                                // Success needs both responseInfo.statusCode equal to 200 and a JSON body.
                                // Only then does the callback get the remote "key" instead of the
                                // local path.
                                if (responseInfo.statusCode == 200 && jsonObject != null) {
                                    try {
                                        String key = jsonObject.getString("key");
                                        callback.onResult(key, true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }

                                } else {
                                    callback.onResult(localPath, false);
                                }
                            }
                        }, null
        );
    }

    /**
     * onResult gets the remote key on success and the local path on failure.
     */
    public interface UploadCallback{
        void onResult(String key, boolean success);
    }

}
