/*
 * Shows a work's page in a WebView and lets the user share it or go on to place an order. onCreate
 * exposes a JavaScript bridge named "api" and looks up the work by the server work id stored in
 * config to fill in the share title, image and link. It then loads the URL passed in the intent. A
 * share tap blurs a screenshot behind the share screen, and any returning screen hides that
 * overlay. The reload flag, set in onNewIntent and cleared in onPause, makes onResume reload the
 * page.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.SubmitOrderActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Works;
import com.telroria.ttmy.util.ApiForJs;
import com.telroria.ttmy.util.CommonUtils;

public class WorkDetailActivity extends Activity {
	private TextView tv_goorder;
	private WebView webView;
	private ImageView mohu, back;
	private LinearLayout ll_share;
	private TelroriaConfig config;
	private String targeturl;
	/**
	 * These are defaults for the share fields; onCreate replaces shareImg and content with values
	 * from the work record or from config.
	 */
	private String shareImg = "http://app.example/Public/Home/images/ic_launcher.png";
	private String content = "";
	private String title = "天天美印";
	private boolean reload;
	private AlertDialog alertDialog;
	private TextView tv_cancel;
	private View view;

	public String server_workid;
	private SplashView splashView;

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_work_detail);
		initView();

		splashView = new SplashView(WorkDetailActivity.this);
		// With JavaScript enabled below, page scripts can call ApiForJs methods through the name
		// api.
		webView.addJavascriptInterface(new ApiForJs(this, webView,
				WorkDetailActivity.this, splashView), "api");// 调用分享公共类
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String Url = getIntent().getStringExtra("url");

		ll_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 模糊背景
				Bitmap bitmap = CommonUtils.takeScreenShot(WorkDetailActivity.this);
				// The screenshot is blurred with radius 3 and shown over the page;
				// onActivityResult hides it again.
				Bitmap fastblur = CommonUtils.doBlur(bitmap, 3, false);
				mohu.setImageBitmap(fastblur);
				back.setVisibility(View.VISIBLE);
				mohu.setVisibility(View.VISIBLE);
				// 跳转分享界面
				Intent intent = new Intent(WorkDetailActivity.this,
						SharePopuActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("shareImg", shareImg);
				intent.putExtra("targeturl", targeturl);
				startActivityForResult(intent, 0);
			}
		});

		tv_goorder.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// config is read only when the button is clicked, by which time onCreate has
				// assigned it further down.
				String isHasConfig = config.getConfig("isHasConfig");
				// Ordering is refused when the isHasConfig value is missing or empty.
				if (isHasConfig == null || isHasConfig.equals("")) {
					Toast.makeText(getApplicationContext(),
							"SD卡中无此作品，无法下单", Toast.LENGTH_SHORT).show();
				} else {
					goOrder();
				}
			}
		});

		// 获取分享配置
		config = new TelroriaConfig(this);
		targeturl = "http://app.example/home/appinvite/index/u/"
				+ config.getConfig("uid");
		server_workid = config.getConfig("server_workid");

		Works mWorks = new Works(getApplicationContext());
		Works work = mWorks.getWorkByServerWorkid(server_workid);
		// Share image and text come from the work. If its picUrl is null or empty, they fall back
		// to the shareIMG and goods_title config values.
		shareImg = "http://images.example/" + work.picUrl + "?imageView2/2/w/250";
		content = work.title;
		if (work.picUrl == null || work.picUrl.equals("")) {
			shareImg = "http://images.example/" + config.getConfig("shareIMG");
			content = config.getConfig("goods_title");
		}
		// This workshow page for the server work id is the link that the share screen receives.
		targeturl = "http://app.example/home/appinvite/workshow/id/"
				+ server_workid;
		webView.loadUrl(Url);

		view = getLayoutInflater().inflate(R.layout.share_work, null);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the blur overlay after any returning screen, share or order, whatever the result.
		mohu.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
	}

	private void initView() {
		tv_goorder = (TextView) findViewById(R.id.tv_goorder);
		mohu = (ImageView) findViewById(R.id.mohu);
		back = (ImageView) findViewById(R.id.background);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		webView = (WebView) findViewById(R.id.wb_common);
	}

	// 提交订单
	protected void goOrder() {
		Intent intent = new Intent();
		intent.setClass(this, SubmitOrderActivity.class);
		startActivityForResult(intent, 0);
	}

	// 首页
	public void gohome(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public void closeWindow(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		reload = false;
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused instance receives its new intent here rather than through getIntent, so the
		// reload extra is copied into the field before onResume reads it.
		reload = intent.getBooleanExtra("reload", false);
		// 通过getIntent()获取不到Oncreate()中的Intent

		super.onNewIntent(intent);

	}

	@Override
	protected void onResume() {
		// Reloads only when the latest new intent asked for it; onPause clears the flag so that
		// later resumes keep the page as it is.
		if (reload) {
			webView.reload();
		}
		StatService.onResume(this);
		super.onResume();
	}
}
