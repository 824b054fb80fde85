/*
 * Wraps one shared AsyncHttpClient for GET requests and offers two upload paths. The first sends a
 * local file as a multipart POST and reports progress and the result to a
 * ShadingModel.ProgressListner. The second sends a file to Qiniu, after first fetching an upload
 * token through the app's Volley queue. The token is kept in a static field, so a failed or bad
 * token response still uploads with the last good token. All results arrive asynchronously through
 * listeners.
 */
package com.telroria.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telroria.ttmy.App;
import com.telroria.ttmy.model.ShadingModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Used by every get overload and returned by getClient, so any setting made on it affects all
	 * of these requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Last accepted Qiniu token, shared by all uploads. It stays null until a token response
	 * passes the check in the public qiniuUploadPhoto.
	 */
	private static String token;
	static {
		// Timeout in milliseconds for the shared client only. uploadFile builds its own client, so
		// this value does not apply there.
		client.setTimeout(11000);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) {
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(urlString, params, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) {
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		client.get(urlString, params, res);
	}

	public static void get(String urlString, BinaryHttpResponseHandler bHandler) {
		client.get(urlString, bHandler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Posts the file as a multipart part named key. Progress goes to l.onProgress, and success or
	 * failure goes to l.onResponse with the original path. A missing or zero-length file is only
	 * logged, so l gets no callback at all.
	 */
	public static void uploadFile(String path, String url, String key,
			final ShadingModel.ProgressListner l) throws Exception {
		File file = new File(path);
		if (file.exists() && file.length() > 0) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put(key, file);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					Log.i("jgm", "上传 Progress>>>>>" + bytesWritten + " / "
							+ totalSize);
					l.onProgress(bytesWritten, totalSize);

				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					l.onResponse(false, path);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					l.onResponse(true, path);
				}
			});

		} else {
			Log.e("jgm", "文件不存在:" + file.getAbsolutePath());
		}
	}

	/**
	 * Uploads the file without giving a key. On a 200 response with a JSON body, the listener gets
	 * the key the server returns and true; otherwise it gets the local path and false.
	 */
	private static void qiniuUploadPhoto(final String path,String token,final CompleteListener l) {
		Log.d("jgm", "开始上传...");
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(path, null, token,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info, JSONObject json) {
						Log.d("jgm","上传七牛返回的数据："+key+">>>>"+info.statusCode+">>>>"+json);
						if(info!=null&&info.statusCode==200&&json!=null){
							try {
								l.complete(json.getString("key"), true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							l.complete(path, false);
						}
					}
				}, null);
	}

	/**
	 * The upload starts only from the token request's callbacks, so it never begins before that
	 * request finishes. On a network error it goes ahead with whatever token is cached.
	 */
	public static void qiniuUploadPhoto(final String path,
			final CompleteListener l) {
		StringRequest stringRequest = new StringRequest(
				"http://upload-host.example/app/Upload/get_qiniu_token",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						String token = null;
						try {
							Log.d("jgm", "得到token:" + result);
							token = new JSONObject(result).getString("token");
							// An empty string or the literal "null" is not cached, so an earlier
							// good token survives a bad response.
							if(token!=null&&!token.equals("")&&!token.equals("null")){
								//缓存token，获取失败时使用
								HttpUtil.token = token;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}finally{
							// finally runs even when the catch returns, so the upload starts on
							// every response, with the cached token, null if none was ever fetched.
							qiniuUploadPhoto(path, HttpUtil.token, l);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network failure: fall back to the cached token, which may still be null.
						qiniuUploadPhoto(path, HttpUtil.token, l);
					}
				});
		App.requestQueue.add(stringRequest);

	}

	/**
	 * Gets the server key with true on success, or the local path with false.
	 */
	public static interface CompleteListener {
		public void complete(String path, boolean isOk);
	}
}
