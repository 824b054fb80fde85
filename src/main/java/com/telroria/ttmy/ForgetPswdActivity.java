/*
 * Resets a password by phone. The user requests an SMS code for a number of at least 11
 * characters, and the code from the server's reply is stored. Submitting compares the typed code
 * and current number with the stored code and the number used for the request, then posts the new
 * password. The server's status/msg JSON is shown as a toast, and status "1" closes the screen. A
 * 60-second TimeCount blocks the code button meanwhile, onDestroy cancels requests tagged "forget"
 * and "code" along with the timer, and taps outside the focused EditText hide the keyboard.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswdActivity extends Activity {
	private EditText mobile_phone, poss_word, security_code;
	private Button auth_code;
	
	/**
	 * Holds the code from the server reply; null means no code has arrived yet, including while a
	 * fresh request is pending, because requesting clears it first.
	 */
	public String verification_code;

	public String uid, username;
	private Button btnRegister;
	/**
	 * strusername is first set to the number the code was requested for; submit checks against it
	 * and then reads it again, and getParams reads these fields when the request is sent.
	 */
	public String strusername, strpassword;
	public String strauth_code;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口的标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pswd);
		// A 60000 ms total with 1000 ms ticks makes onTick show the whole seconds left, for
		// example 45000 ms left → "45s".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		// 电话号
		mobile_phone = (EditText) findViewById(R.id.edit_phone);
		mobile_phone.requestFocus();
		poss_word = (EditText) findViewById(R.id.edit_pswd);
		// 授权码
		security_code = (EditText) findViewById(R.id.edit_code);

		btnRegister = (Button) findViewById(R.id.btn_register);
		 btnRegister.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							strauth_code = security_code.getText().toString();
							Log.i("", "验证码已输入");
							
							// Null here means the code was never requested, its reply has not
							// arrived, or the reply failed to parse.
							if(verification_code==null){
								Toast.makeText(ForgetPswdActivity.this, "请获取验证码！", Toast.LENGTH_SHORT).show();
							}else{
								// Both conditions must hold, so changing the phone field after
								// requesting a code fails with the wrong-code toast even when the
								// code matches.
								if(verification_code.equals(strauth_code) && mobile_phone.getText().toString().trim().equals(strusername)){
									strusername = mobile_phone.getText().toString().trim();
									strpassword = poss_word.getText().toString().trim();
									resetPassword();
								}else{
									Toast.makeText(ForgetPswdActivity.this, "验证码错误,请重新输入！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		
		auth_code = (Button) findViewById(R.id.btn_code);
		auth_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = mobile_phone.getText().toString().trim();
				// Only length is checked: anything of 11 or more characters, digits or not, is
				// accepted.
				if(number.length()<11){
					Toast.makeText(ForgetPswdActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				}else{
					// Clearing the old code first means submit reports "get a code" until the new
					// reply arrives, so an earlier code cannot be reused for this request.
					verification_code = null;
					strusername = number;
					requestVerificationCode(number);
					// The countdown starts at once, whether or not the request later succeeds.
					time.start(); // 开始计时
				}				
			}
		});
	}

	/**
	 * 得到服务器返回的数据，显示，并根据情况结束当前activity
	 */
	private void handlerPost(final String result) {
		// new Handler() uses the calling thread's looper; Volley delivers responses on the main
		// thread, so the Runnable runs there after this call returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// Both "status" and "msg" must be present; a missing field raises
					// JSONException, which is only printed, so no toast appears.
					JSONObject object = new JSONObject(result);
					String[] array = { object.getString("status"),
							object.getString("msg")};
					Toast.makeText(ForgetPswdActivity.this, array[1], Toast.LENGTH_SHORT).show();
					// Only status "1" closes the screen; any other status leaves the form open for
					// another try.
					if (array[0].equals("1")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 把数据提交给服务器端
	 */
	public void resetPassword() {
		
		String url = "http://api.app.example/app/user/resetpwd";
		final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handlerPost(response);
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ForgetPswdActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("password", strpassword);
				map.put("mobile", strusername);
				map.put("verifycode", strauth_code);
				return map;
			}
		};
		// The tag lets onDestroy cancel this request if the activity closes before the reply
		// arrives.
		stringRequest.setTag("forget");
		App.requestQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		App.requestQueue.cancelAll("forget");
		App.requestQueue.cancelAll("code");
		time.cancel();
		super.onDestroy();
	}

	/*
	 * 用来控制点击EditText以外部分收起键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused
		// EditText, and the event is still dispatched normally so its target receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch is strictly outside its rectangle in
	 * the window: a field at (40,200) sized 600x100 spans x 40–640 and y 200–300, so a touch at
	 * (300,350) returns true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取验证码，显示
	 */
	public void requestVerificationCode(String mobile) {			
		// The number is appended to the request path rather than sent as a POST parameter.
		String url = "http://api.app.example/app/user/verify/mobile/"+mobile;
		final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					// 获取到一个包含验证码内容的json
					try {
						JSONObject resultObj = new JSONObject(response);
						// get(...).toString() accepts a numeric or string "code"; a missing field
						// raises JSONException and shows the network-error toast.
						verification_code = resultObj.get("code").toString();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ForgetPswdActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ForgetPswdActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
					}
				});
			stringRequest.setTag("code");
			App.requestQueue.add(stringRequest);
		}

	/**
	 * 定义一个倒计时的内部类 60秒倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Each tick makes the button unclickable and shows the seconds left; onFinish restores the
		 * label and clickability.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			auth_code.setText("获取验证码");
			auth_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			auth_code.setClickable(false);
			auth_code.setText(millisUntilFinished / 1000 + "s");
		}
	}
	public void closeWindow(View view){
		finish();
	}
    @Override 
    public void onBackPressed() {
    	// Back only finishes this activity, the same as closeWindow.
    	finish();
    };

	@Override
	protected void onPause ( ) {
		// StatService page tracking is paired with the lifecycle, with onPause here and onResume
		// below.
		StatService. onPause ( this ) ;
		super.onPause();
	}
	@Override
	protected void onResume ( ) {
		StatService. onResume ( this ) ;
		super.onResume();
	}

}
