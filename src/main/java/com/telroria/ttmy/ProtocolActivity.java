/*
 * Loads the user agreement from the server as JSON, deserialises it with Gson and shows its HTML
 * content in a WebView, falling back to the Volley cache when the request fails. Both listeners
 * report through a main-thread Handler. Message 0 means protocol has been filled and can be shown,
 * and -1 means nothing is available, which shows a connection-failure toast.
 */
package com.telroria.ttmy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telroria.entity.UserProtocol;

// 显示协议
public class ProtocolActivity extends BaseActivity {
	private WebView webProtocol;
	private ProgressBar progress;

	private UserProtocol protocol;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, because a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		webProtocol = (WebView) findViewById(R.id.web_protocol);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					Toast.makeText(
							ProtocolActivity.this,
							getResources().getString(
									R.string.connent_intent_fail),
							Toast.LENGTH_SHORT).show();
					progress.setVisibility(View.GONE);
				} else {
					String mContent = protocol.getContent();
					// The content string is loaded as HTML text, not as a URL to fetch.
					webProtocol.loadDataWithBaseURL(null, mContent,
							"text/html", "utf-8", null);
					progress.setVisibility(View.GONE);
				}
			}
		};
		StringRequest stringRequest = new StringRequest("http://shop.example/app/appapi/xieyi",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						protocol = gson.fromJson(response,
								UserProtocol.class);
						handler.sendEmptyMessage(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Cache mCache = App.queues.getCache();
						if (mCache == null) {
							handler.sendEmptyMessage(-1);
							return;
						}
						// Looks up the cached reply under the request URL, so this string must
						// match the one the request was created with.
						Cache.Entry entity = mCache.get("http://shop.example/app/appapi/xieyi");
						if (entity == null) {
							handler.sendEmptyMessage(-1);
							return;
						}
						String content = new String(entity.data);
						Gson gson = new Gson();
						protocol = gson.fromJson(content, UserProtocol.class);
						handler.sendEmptyMessage(0);
					}
				});
		App.queues.add(stringRequest);
	}

	public void closeWindow(View view)
	{
		finish();
	}

}
