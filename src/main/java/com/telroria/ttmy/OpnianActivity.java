/*
 * Lets the user type feedback and send it to the server. A TextWatcher reveals the counter labels
 * on the first edit and keeps the count text current. The send button accepts content longer than
 * five characters, then posts it when a uid is stored and opens LoginActivity when none is. Login
 * state is re-read in every onResume, so coming back from login enables sending. HttpPostTask
 * posts the uid and content off the main thread and treats only the exact body {"status":1} as
 * success.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.HttpUtils_2;
import com.telroria.ttmy.util.Log;

import java.util.TreeMap;

public class OpnianActivity extends Activity implements View.OnClickListener {
	private LinearLayout mRoot;
	private EditText et_opnian;
	private TextView textSize;
	private TextView textMaxSize;
	private Button btn_send;
	private TelroriaConfig config;
	private boolean isLogin;
	private String uid;
	private String TAG = OpnianActivity.class.getName();
	/**
	 * True until the first edit reveals the counters; it is reset after a successful send.
	 */
	private boolean isEditor = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opnian);
		mRoot = (LinearLayout) findViewById(R.id.root);
		et_opnian = (EditText) findViewById(R.id.et_opnian);
		textSize = (TextView) findViewById(R.id.tv_text_size);
		textMaxSize = (TextView) findViewById(R.id.tv_text_maxsize);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// The counters stay hidden until the user starts typing.
		textSize.setVisibility(View.GONE);
		textMaxSize.setVisibility(View.GONE);
		config = new TelroriaConfig(this);
		et_opnian.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isEditor) {
					isEditor = false;
					textSize.setVisibility(View.VISIBLE);
					textMaxSize.setVisibility(View.VISIBLE);

				}
				// Counts chars of the whole text, so typing "hello" shows 5.
				textSize.setText("您已输入" + s.length() + "个字符");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void closeWindow(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		uid = config.getConfig("uid");
		// Any non-empty stored uid counts as logged in.
		isLogin = !uid.equals("");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = et_opnian.getText().toString();
			// Five characters or fewer is rejected, so six is the minimum; the duration 0 equals
			// Toast.LENGTH_SHORT.
			if (content.length() <= 5) {
				Toast.makeText(this,
						getResources().getString(R.string.text_length_less), 0)
						.show();
			} else {
				if (isLogin) {
					new HttpPostTask().execute(content);
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}

			break;

		default:
			break;
		}

	}

	/** 后台添加数据AsyncTask */
	private class HttpPostTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... str) {
			// 提交的参数
			TreeMap<String, String> params = new TreeMap<String, String>();
			// 添加用户的uid
			params.put("uid", uid);
			params.put("content", str[0]);
			// 提交服务器返回数据内容
			String key = "";
			String result = "";
			key = HttpUtils_2.submitPostData("http://api.example/app/appapi/message", params,
					"UTF-8");
			Log.d(TAG, key);
			result = key;
			Log.d("jgm", key);
			return result;
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			// A null result is shown as a connection failure.
			if (result == null) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.connent_intent_fail), 0)
						.show();
			} else if (result.equals("{\"status\":1}")) {
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				// The form is reset before finish() closes the screen.
				et_opnian.setText("");
				textSize.setVisibility(View.GONE);
				textMaxSize.setVisibility(View.GONE);
				isEditor = true;
				finish();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.connent_intent_fail), 0)
						.show();
			}
		}

	}
}
