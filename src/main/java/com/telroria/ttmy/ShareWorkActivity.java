/*
 * Posts a text-only share of the current work to the share endpoint and marks the work as shared
 * locally on success. The user id and work id come from TelroriaConfig, not from the intent. The
 * button checks that the trimmed text is non-empty, shows a progress dialog and runs doShareWork,
 * whose background step sends the form and whose UI step reads the "status" field.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Works;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWorkActivity extends Activity {

	private Button btn_share;
	private EditText et_context;

	private ProgressDialog mProgressDialog;
	private TelroriaConfig config ;
	private String workid;
	private String uid;
	/**
	 * Overwritten in onCreate by the intent's "channel" extra, which may be null; it only decides
	 * whether result code 1 is set.
	 */
	private String channel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_work);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在准备数据...");
		mProgressDialog.show();

		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// et_context is assigned later in onCreate, which is fine because this runs only
				// on a click after onCreate has finished.
				String content = et_context.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(ShareWorkActivity.this, "您总得说几句吧", Toast.LENGTH_SHORT).show();
				} else {
					mProgressDialog.setMessage("正在上传数据...");
					mProgressDialog.show();
					new doShareWork().execute(content);
				}
			}
		});

		config = new TelroriaConfig(ShareWorkActivity.this);
		uid = config.getConfig("uid");
		workid = config.getConfig("server_workid");
		et_context = (EditText) findViewById(R.id.et_context);
		channel = this.getIntent().getStringExtra("channel");
		mProgressDialog.dismiss();
	}

	public void closeWindow(View view) {
		this.finish();
	}

	class doShareWork extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String content = params[0];
			String strResult = null;
			// Any exception during the request is swallowed, leaving strResult null.
			try {
				BasicNameValuePair bParams1 = new BasicNameValuePair("mid",ShareWorkActivity.this.workid);
				BasicNameValuePair bParams2 = new BasicNameValuePair("uid",ShareWorkActivity.this.uid);
				// Type "1" here, whereas ShareOrderActivity sends "2" together with a list of
				// picture keys.
				BasicNameValuePair bParams3 = new BasicNameValuePair("type", "1");
				BasicNameValuePair bParams4 = new BasicNameValuePair("content", content);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(bParams1);
				nameValuePairs.add(bParams2);
				nameValuePairs.add(bParams3);
				nameValuePairs.add(bParams4);

				strResult = C.post("http://share-api.example/app/appapi/share", nameValuePairs);
				Log.e("data", strResult);
			} catch (Exception ex) {

			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			try {
				JSONObject respJSON = new JSONObject(result);
				String status = respJSON.get("status").toString();
				// On status "1" the work is marked shared through Works.setShared and the screen
				// finishes; any other status shows a failure toast and keeps the text for another
				// try. A JSONException is only printed, leaving the screen open with the dialog
				// dismissed.
				if (status.equals("1")) {
					Toast.makeText(ShareWorkActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
					Works worksdb = new Works(ShareWorkActivity.this);
					worksdb.setShared(workid);
					Toast.makeText(ShareWorkActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					// Result code 1 is set only when no channel was given; with a channel, the
					// caller gets the default result, RESULT_CANCELED.
					if(("".equals(channel)) || (channel == null)){
						ShareWorkActivity.this.setResult(1);
					}
					ShareWorkActivity.this.finish();
				} else {
					Toast.makeText(ShareWorkActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
