/*
 * Settings screen with rows for the service agreement, feedback, password change and version
 * check. Row clicks go to onClick. The version check runs a Volley request whose result is handed
 * to a Handler that compares version codes and offers an update. onResume reloads the stored uid
 * each time, which controls the password row and whether feedback needs a login first.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.telroria.ttmy.activity.LoginActivity;
import com.telroria.ttmy.activity.ProtocolActivity;
import com.telroria.ttmy.bean.VersionBean;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.CommonUtils;
import com.telroria.ttmy.image.ApkUpdater;

public class SettingUpActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_service;
	private LinearLayout ll_opnian;
	private LinearLayout ll_version;
	private TextView tv_version;
	private TelroriaConfig config;
	private LinearLayout ll_pswd;
	/**
	 * Created in onCreate on the main thread, so its messages run there. Codes: 0 means a version
	 * arrived, -1 means the request failed.
	 */
	private Handler handler;
	/**
	 * Set by the response callback before message 0 is sent; the handler reads it only for that
	 * message.
	 */
	private VersionBean netVersion;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		config = new TelroriaConfig(this);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_opnian = (LinearLayout) findViewById(R.id.ll_giveOpnion);
		ll_pswd = (LinearLayout) findViewById(R.id.ll_updatePswd);
		ll_version = (LinearLayout) findViewById(R.id.ll_checkVersion);
		tv_version = (TextView) findViewById(R.id.tv_version);
		String versionName = CommonUtils
				.getVersionName(getApplicationContext());
		tv_version.setText(getResources().getString(R.string.app_version)
				+ versionName);
		ll_opnian.setOnClickListener(this);
		ll_pswd.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		ll_version.setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Server version is parsed as an integer and compared with the local
					// versionCode; e.g. server "12" against local 11 opens the update dialog,
					// while 11 or lower shows "already newest".
					if (Integer.parseInt(netVersion.getVersion()) > CommonUtils
							.getVersionCode(getApplicationContext())) {
						showDialogFragment(getResources().getString(
								R.string.app_updata_content), netVersion
								.getLoadpath());
						break;
					}
					Toast.makeText(
							SettingUpActivity.this,
							getResources().getString(R.string.app_is_newest),
							Toast.LENGTH_SHORT).show();
					break;

				case 1:
					break;

				default:
					Toast.makeText(
							SettingUpActivity.this,
							getResources().getString(
									R.string.connent_intent_fail),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void showDialogFragment(String content, final String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_updata_title);
		// Not cancellable, so the user must choose update or cancel.
		builder.setCancelable(false);
		builder.setMessage(content)
				.setPositiveButton(R.string.app_updata_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								ApkUpdater newApk = new ApkUpdater();
								// Starts the download of the APK at the server-given load path.
								newApk.start(uri, SettingUpActivity.this);
							}
						})
				.setNegativeButton(R.string.app_updata_cancal,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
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
		// Read on every resume so the password row appears or hides after returning from login.
		uid = config.getConfig("uid");
		if (uid != null && !uid.equals("")) {
			ll_pswd.setVisibility(View.VISIBLE);
		} else {
			ll_pswd.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void checkVersion() {
		StringRequest request = new StringRequest(
				"http://update.example/app/appapi/checkupdate/type/android",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						netVersion = gson.fromJson(response,
								VersionBean.class);
						// The version is stored in a field and only a message code is posted; the
						// handler reads netVersion for case 0.
						handler.sendEmptyMessage(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or server error shows the connection-failure toast through
						// the handler's default branch.
						handler.sendEmptyMessage(-1);
					}
				});
		App.requestQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with data, such as from the login screen started by the feedback row, opens
		// the feedback screen.
		if (data != null) {
			Intent intent = new Intent();
			intent.setClass(this, OpnianActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_service:
			Intent intent0 = new Intent();
			intent0.setClass(this, ProtocolActivity.class);
			startActivity(intent0);
			break;
		case R.id.ll_giveOpnion:
			if (uid != null && !uid.equals("")) {
				Intent intent1 = new Intent();
				intent1.setClass(this, OpnianActivity.class);
				startActivity(intent1);
			} else {
				Intent intent = new Intent();
				// The extra names the screen the login flow was started for.
				intent.putExtra("val", "OpnianActivity");
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_updatePswd:
			Intent intent1 = new Intent();
			intent1.setClass(this, UpdatePswdActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_checkVersion:
			checkVersion();
			break;
		default:
			break;
		}
	}

}
