/*
 * Lets the signed-in user change their password. onClick validates the form and then starts
 * PostPSWTask, which posts the uid with the old and new passwords off the main thread. On success
 * the stored uid is cleared and the login screen opens; otherwise a message taken from the
 * response is shown.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.CommonUtils;
import com.telroria.ttmy.util.HttpUtils_2;

import java.util.TreeMap;

public class UpdatePswdActivity extends Activity implements OnClickListener {

	private Button btn_confirm;
	private EditText et_pswd;
	private EditText et_newpswd;
	private EditText et_confirmpswd;

	private String pswd;
	private String newpswd;
	private String confirmpswd;
	private TelroriaConfig config;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request has to come before setContentView; once content has been added, the
		// window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pswd);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		et_newpswd = (EditText) findViewById(R.id.et_newpswd);
		et_confirmpswd = (EditText) findViewById(R.id.et_confirmpswd);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		et_pswd.requestFocus();// 显示密码输入框获得焦点
		config = new TelroriaConfig(this);
		uid = config.getConfig("uid");
		btn_confirm.setOnClickListener(this);
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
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
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		pswd = et_pswd.getText().toString();
		newpswd = et_newpswd.getText().toString();
		confirmpswd = et_confirmpswd.getText().toString();
		// Length is checked first, then the match, so "abc12" fails at length 5 without any
		// comparison. Only a mismatch clears the two new-password fields, and the old password is
		// not checked locally.
		if (newpswd.length() < 6) {
			showToast(getResources().getString(R.string.password_length_6));
		} else {
			if (!newpswd.equals(confirmpswd)) {
				showToast(getResources().getString(R.string.two_password_error));
				et_newpswd.setText("");
				et_confirmpswd.setText("");
			} else {
				// doInBackground sends the fields read above, so they must be set before execute.
				new PostPSWTask().execute();
			}
		}
	}

	private class PostPSWTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			TreeMap<String, String> treeMap = new TreeMap<String, String>();
			treeMap.put("uid", uid);
			treeMap.put("old", pswd);
			treeMap.put("new", newpswd);
			String result = HttpUtils_2.submitPostData(
					"http://app.example/app/user/profile", treeMap, "UTF-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result is treated as a failed connection.
			if (result == null) {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(R.string.connent_intent_fail),
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("{\"status\":true}")) {
				Toast.makeText(getApplicationContext(), "密码修改成功",
						Toast.LENGTH_SHORT).show();
				// Clearing the stored uid ends the session before the login screen opens.
				config.setConfig("uid", "");
				Intent intent = new Intent(UpdatePswdActivity.this,
						LoginActivity.class);

				intent.putExtra("val", "main_activity");
				startActivity(intent);
				UpdatePswdActivity.this.finish();
			} else {
				// Cuts the message out by position: it starts two characters after the last colon
				// and drops the final two characters, so {"status":false,"info":"abc"} yields abc.
				String temp = result.substring(result.lastIndexOf(":") + 2,
						result.length() - 2);

				temp = CommonUtils.unicode2String(temp);
				// One specific server message is replaced with a shorter text about the old
				// password.
				if (temp.equals("验证出错：密码不正确！")) {
					temp = "原密码不正确";
				}
				Toast.makeText(getApplicationContext(), temp,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
