/*
 * Static helpers around the signed-in user. They keep login credentials and the push tag in
 * Config, store the user and score through UserDao, set the session and IM tokens on App, cache
 * the avatar file, and request a profile update and an IM token over HTTP. onLogin is the step
 * after a successful login: it records the analytics sign-in, saves the user, starts the avatar
 * download, sets the tokens and credentials, and registers the uid as the push alias when needed.
 * Each UserDao is opened and closed within a single call.
 */
package com.telroria.ttmy.image;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telroria.ttmy.App;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.dao.UserDao;
import com.telroria.ttmy.net.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.JsonCallback;

public class UserInfoUtil {

	/**
	 * Uses the same keys read by getUserPhone and getUserPassword; logout writes empty strings to
	 * both.
	 */
	private static void saveAccount(final String username, final String password) {
		Config.getInstance().putValue("UserInfoUtilPhone", username);
		Config.getInstance().putValue("UserInfoUtilPassword", password);
	}

	public static String getUserPhone() {
		return Config.getInstance().getValue("UserInfoUtilPhone");
	}

	public static String getUserPassword() {
		return Config.getInstance().getValue("UserInfoUtilPassword");
	}

	public static void saveScore(Context context, String uid, float score) {
		UserDao dao = new UserDao(context, uid);
		dao.updateScore(score);
		dao.close();
	}

	public static float readScore(Context context, String uid) {
		UserDao dao = new UserDao(context, uid);
		float score = dao.getScore();
		dao.close();
		return score;
	}

	public static void onLogin(Context context, final User user, Map<String, String> params) {
		MobclickAgent.onProfileSignIn(user.getUid());

		UserDao dao = new UserDao(context, user.getUid());
		dao.saveUser(user);
		dao.close();

		cacheUserIcon(user.getInfo().getFace());

		App.sessionToken = user.getUid();
		App.imToken = user.getInfo().getRy_token();
		// Reads the "username" and "password" entries of the login params; a missing key passes
		// null.
		saveAccount(params.get("username"), params.get("password"));

		// JPushTag holds the uid confirmed by the last successful alias callback. Logging in again
		// with the same uid skips registration, and a failed registration leaves the key
		// unchanged, so the next login tries again.
		if (!user.getUid().equals(Config.getInstance().getValue("JPushTag"))) {
			JPushInterface.setAliasAndTags(context, user.getUid(), null, new TagAliasCallback() {

				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					// Only result code 0 is treated as success and recorded.
					switch (code) {
					case 0:
						Config.getInstance().putValue("JPushTag", user.getUid());
						break;
					}

				}
			});
		}

	}

	public static void logout() {
		MobclickAgent.onProfileSignOff();
		saveAccount("", "");
		App.sessionToken = "";
		App.isEnabled = true;
	}

	/**
	 * The uid and ry_token go as request headers, and the response is passed straight to the
	 * caller's callback.
	 */
	public static void updateUserInfo(ImageLoader imageLoader, User user, JsonCallback callback) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("uid", user.getUid());
		headers.put("ry_token", user.getInfo().getRy_token());
		imageLoader.fetchJsonWithHeaders("http://www.app-server.example/app/user/updateInfo", callback, headers);
	}

	public static void fetchImToken(ImageLoader imageLoader, User user, JsonCallback jsonCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getInfo().getUid());
		params.put("name", user.getInfo().getMobile());
		params.put("portraitUri", ImageUrls.thumbnailUrl(user.getInfo().getFace(), 100));
		// Wraps the caller's callback: it extracts "token" from the response, and reports success
		// only when the request succeeded and a token was parsed.
		imageLoader.fetchJsonWithParams("https://api.cn.ronghub.com/user/getToken.json", new JsonCallback() {

			@Override
			public void getJson(String json, boolean isSuccessful) {
				Logger.debug("GET_IM_TOKEN", "token:" + (json == null ? "null" : "<received>"));

				String token = null;
				if (json != null && !json.equals("")) {
					try {
						JSONObject result = new JSONObject(json);
						// The token is also stored on App. If parsing fails, token stays null and
						// the caller receives (null, false).
						App.imToken = token = result.getString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (jsonCallback != null) {
					jsonCallback.getJson(token, isSuccessful && token != null);
				}
			}
		}, params, createSignedHeaders());
	}

	/**
	 * Builds the signed headers for the token request: a random nonce, a timestamp in seconds, and
	 * the sha1Hex of secret, nonce and timestamp concatenated. With a nonce of "42" and a
	 * timestamp of "T", the signed string is the secret followed by "42T". If any step throws, the
	 * headers added so far are returned.
	 */
	private static Map<String, String> createSignedHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		try {
			String appSecret = "YOUR_APP_SECRET";
			// Math.random() times 1E06, cast to int, gives a nonce from 0 up to 999999.
			String rand = "" + (int) (Math.random() * 1E06);
			String tiem = "" + System.currentTimeMillis() / 1000L;
			headers.put("App-Key", "YOUR_APP_KEY");
			headers.put("Nonce", rand);
			headers.put("Timestamp", tiem);
			headers.put("Signature", PermissionUtils.sha1Hex(appSecret + rand + tiem));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}

	public static void cacheUserIcon(String uri) {
		if (uri != null && !uri.isEmpty()) {
			// The cached file mirrors the relative uri under App.userDir. It is fetched once, as a
			// 400-size thumbnail, so an existing file is never refreshed.
			final File face = new File(App.userDir, uri);
			if (!face.getParentFile().exists()) {
				face.getParentFile().mkdirs();
			}
			if (!face.exists()) {
				HttpUtil.get(ImageUrls.thumbnailUrl(uri, 400), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] res) {
						Logger.debug("GET_USER_ICON", "onSuccess: ............");
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(face);
							// The flush moves the buffered bytes into fos before the finally block
							// closes it.
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							bos.write(res);
							bos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}

				});
			}
		}
	}

}
