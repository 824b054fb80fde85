/*
 * Registers a new account by phone number in two steps. A tap on the code button posts the number
 * to the verify endpoint, keeps the returned code and the number it was sent for, and starts a
 * one-minute countdown that locks the button. A tap on register compares the typed code and the
 * current number with those kept values, and only then posts username, password and code to the
 * register endpoint. On a positive uid, uid and username go to ApiForJs.setConfig, the launching
 * intent's "val" extra is sent back with RESULT_OK, and the screen closes. Touches outside a
 * focused text field hide the soft keyboard, and both tagged requests and the timer are cancelled
 * on destroy.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.util.ApiForJs;
import com.telroria.ttmy.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	public String uid, username;
	private TimeCount time;
	private Button auth_code, btnRegister;
	private EditText mobile_phone, poss_word, security_code;
	public String strusername, strpassword, strauth_code;
	/**
	 * Code taken from the verify reply; it stays null until a reply parses, which the register
	 * click checks before asking the user to fetch a code.
	 */
	public String verification_code;
	/**
	 * Phone number the current verification_code was issued for, set together with it in
	 * requestVerificationCode.
	 */
	private String code_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		// 60000 ms in total with a tick every 1000 ms, so the code button stays locked for about a
		// minute after each request.
		time = new TimeCount(60000, 1000);

		mobile_phone = (EditText) findViewById(R.id.edit_phone);
		mobile_phone.requestFocus();
		poss_word = (EditText) findViewById(R.id.edit_pswd);
		security_code = (EditText) findViewById(R.id.edit_code);

		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strauth_code = security_code.getText().toString();
				Log.i("", "验证码  " + strauth_code);
				if (verification_code == null) {
					Toast.makeText(RegisterActivity.this, "请获取验证码！", Toast.LENGTH_SHORT).show();
				} else {
					// Both the typed code and the current number must match the values the verify
					// reply stored, so editing the number after requesting a code fails here until
					// a code is fetched for the new number.
					if (verification_code.equals(strauth_code)
							&& mobile_phone.getText().toString().trim().equals(code_mobile)) {
						// getParams reads these fields when the request body is built, so they
						// must be set before register() is called.
						strusername = mobile_phone.getText().toString().trim();
						strpassword = poss_word.getText().toString().trim();
						register();
					} else {
						Toast.makeText(RegisterActivity.this, "验证码错误,请重新输入！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		auth_code = (Button) findViewById(R.id.btn_code);
		auth_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = mobile_phone.getText().toString().trim();
				// Only the length is checked: fewer than 11 characters after trimming is rejected,
				// and anything longer is sent as is.
				if (number.length() < 11) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				} else {
					requestVerificationCode(number.trim());
					// The countdown starts as soon as the request is queued, whether or not the
					// reply later succeeds.
					time.start();
				}
			}
		});
	}

	public void register() {
		StringRequest sr = new StringRequest(Method.POST, "http://api.example/app/user/register",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg) {
						try {
							JSONObject obj = new JSONObject(arg);
							uid = obj.getString("uid");
							// A uid below 1 means registration was refused, and the reply's info
							// text is shown instead of logging in.
							if (Integer.parseInt(uid) < 1) {
								Toast.makeText(RegisterActivity.this,
										obj.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								username = strusername;
								ApiForJs apiInstance = new ApiForJs(
										RegisterActivity.this, null);
								apiInstance.setConfig("uid", uid);
								apiInstance.setConfig("username", username);
								Intent intent = new Intent();
								// The caller's "val" extra is passed back unchanged with the
								// result.
								intent.putExtra("val", getIntent().getStringExtra("val"));
								setResult(Activity.RESULT_OK, intent);
								Toast.makeText(RegisterActivity.this, "注册并登录成功！", Toast.LENGTH_SHORT).show();
								RegisterActivity.this.finish();
							}
						} catch (JSONException e) {
							// Reached when the reply is not JSON or lacks uid or info.
							Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", strusername);
				params.put("password", strpassword);
				params.put("verifycode", strauth_code);
				return params;
			}
		};
		// The tag lets onDestroy cancel this request if the screen closes before the reply
		// arrives.
		sr.setTag("register");
		App.requestQueue.add(sr);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			auth_code.setText("获取验证码");
			auth_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			auth_code.setClickable(false);
			// Integer division shows whole seconds left, e.g. 45500 ms becomes "45s"; the button
			// stays unclickable while ticking, and onFinish restores its label and clickability.
			auth_code.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling both tags stops late replies from showing toasts or setting fields on a
		// destroyed activity, and cancelling the timer stops it touching the button afterwards.
		App.requestQueue.cancelAll("register");
		App.requestQueue.cancelAll("code");
		time.cancel();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked for hiding the keyboard; that touch is then
		// passed on as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached for non-down actions that no view in the window consumed.
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * rectangle in the window. The bounds use strict inequalities, so a touch exactly on an edge
	 * counts as outside. A null or non-text view gives false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void requestVerificationCode(final String mobile) {
		// The number is appended to the URL path rather than sent as a form parameter.
		StringRequest sr = new StringRequest(Method.POST, "http://api.example/app/user/verify/mobile/"
				+ mobile, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg) {
				try {
					JSONObject obj = new JSONObject(arg);
					// get(...).toString() accepts the code whether the JSON holds it as a number
					// or a string; a malformed reply is ignored, leaving any earlier code and
					// number in place.
					verification_code = obj.get("code").toString();
					code_mobile = mobile;
				} catch (JSONException e) {

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		});
		sr.setTag("code");
		App.requestQueue.add(sr);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
        StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * Takes a View so it matches the signature an XML onClick handler needs.
	 */
	public void closeWindow(View view) {
		finish();
	}
}
