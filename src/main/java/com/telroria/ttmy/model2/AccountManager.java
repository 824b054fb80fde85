package com.telroria.ttmy.model2;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.callback2.MessageCallback;
import com.telroria.ttmy.image.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

/**
 * The account on the server: log in, SMS code, register, reset and change password. Every answer
 * goes to the MessageCallback: onResult with a string id for the outcomes the callers know,
 * showMessage with the server's own text for a refusal ("未注册" for an unknown phone).
 */
public class AccountManager implements ImageStore {

	private static final String USER_URL = "http://www.photoprint.example/app/user/";

	private final Context context;
	private final MessageCallback callback;
	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue);

	public AccountManager(Context context, MessageCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Password login; a success stores the user (UserInfoUtil.onLogin) and reports login_success.
	 */
	@Override
	public void login(String phone, String password) {
		login(phone, password, R.string.login_success);
	}

	/**
	 * Register with the SMS code sent by sendRegisterCode; the new user is logged in.
	 */
	@Override
	public void register(final String phone, final String password, String code) {
		if (code == null || code.isEmpty()) {
			callback.onResult(R.string.verification_code_empty);
			return;
		}
		post("register", new Accepted() {
			@Override
			void onAccepted(String json) {
				onLogin(json, phone, password, R.string.register_login_success);
			}
		}, "username", phone, "password", password, "verifycode", code);
	}

	/**
	 * Sends the SMS code for a new account.
	 */
	@Override
	public void sendRegisterCode(String phone) {
		requestCode(phone, "register", null);
	}

	/**
	 * Sends the SMS code for a password reset, once the picture code is right.
	 */
	@Override
	public void sendResetCode(String phone, String captcha) {
		requestCode(phone, "reset", captcha);
	}

	/**
	 * Resets the password with the SMS code, then logs in with the new one.
	 */
	@Override
	public void resetPassword(final String phone, final String password, String code) {
		post("resetpwd", new Accepted() {
			@Override
			void onAccepted(String json) {
				login(phone, password, R.string.modify_login_success);
			}
		}, "mobile", phone, "password", password, "verifycode", code);
	}

	/**
	 * Changes the password of the logged-in user (uid), then logs in again with the new one so the
	 * stored account stays valid.
	 */
	@Override
	public void changePassword(String uid, String oldPassword, final String newPassword) {
		post("profile", new Accepted() {
			@Override
			void onAccepted(String json) {
				login(UserInfoUtil.getUserPhone(), newPassword, R.string.modify_login_success);
			}
		}, "uid", uid, "old", oldPassword, "new", newPassword);
	}

	/**
	 * Shows a new picture code for the phone.
	 */
	@Override
	public void showCaptcha(ImageView iv, String phone) {
		client.display(USER_URL + "captcha/mobile/" + phone + "/t/" + System.currentTimeMillis(), iv, null);
	}

	private void login(final String phone, final String password, final int successMessageId) {
		post("login", new Accepted() {
			@Override
			void onAccepted(String json) {
				onLogin(json, phone, password, successMessageId);
			}
		}, "username", phone, "password", password);
	}

	/**
	 * POSTs the form (name, value, ...; a null value is left out) to the user action.
	 */
	private void post(String action, JsonCallback callback, String... form) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < form.length; i += 2) {
			if (form[i + 1] != null) {
				params.put(form[i], form[i + 1]);
			}
		}
		client.fetchJsonWithHeaders(USER_URL + action, callback, params);
	}

	private void onLogin(String json, String phone, String password, int successMessageId) {
		User user = new Gson().fromJson(json, User.class);
		Map<String, String> account = new HashMap<>();
		account.put("username", phone);
		account.put("password", password);
		UserInfoUtil.onLogin(context, user, account);
		callback.onResult(successMessageId);
	}

	private void requestCode(String phone, String type, String captcha) {
		post("verify/mobile/" + phone, new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				if (!isNew) {
					callback.onResult(R.string.send_code_fail);
				} else if (answer(json, true) != null) {
					callback.onResult(R.string.send_verification_code_success);
				}
			}
		}, "type", type, "captcha", captcha);
	}

	/**
	 * Goes on only when the server accepted the request.
	 */
	private abstract class Accepted implements JsonCallback {
		abstract void onAccepted(String json);

		@Override
		public void getJson(String json, boolean isNew) {
			if (answer(json, isNew) != null) {
				onAccepted(json);
			}
		}
	}

	/**
	 * The answer when the server accepted the request (status 1 or true); otherwise reports the
	 * failure (no answer: no_internet; a refusal: the server's text) and returns null.
	 */
	private JSONObject answer(String json, boolean isNew) {
		if (!isNew || json == null) {
			callback.onResult(R.string.no_internet);
			return null;
		}
		try {
			JSONObject answer = new JSONObject(json);
			String status = answer.optString("status");
			if (status.equals("1") || status.equals("true")) {
				return answer;
			}
			String info = answer.optString("info");
			callback.showMessage(info.isEmpty() ? answer.optString("msg") : info);
		} catch (JSONException e) {
			callback.onResult(R.string.no_internet);
		}
		return null;
	}
}
