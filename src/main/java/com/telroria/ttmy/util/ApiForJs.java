package com.telroria.ttmy.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telroria.ttmy.SplashView;
import com.telroria.ttmy.model.TelroriaConfig;

/**
 * The "api" object of the older web pages: reads and writes the old config table (TelroriaConfig),
 * the store that the older screens share. The loading overlay (SplashView) that a screen hands in goes
 * once its page has loaded.
 */
public class ApiForJs {
	private Context context;
	private WebView webView;
	private Activity activity;
	private SplashView splashView;

	public ApiForJs(Context context, WebView webView) {
		this(context, webView, null, null);
	}

	public ApiForJs(Context context, WebView webView, Activity activity, SplashView splashView) {
		this.context = context;
		this.webView = webView;
		this.activity = activity;
		this.splashView = splashView;
		if (webView != null && splashView != null) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						ApiForJs.this.splashView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void setConfig(String item, String value) {
		new TelroriaConfig(context).setConfig(item, value);
	}

	@JavascriptInterface
	public String getConfig(String item) {
		return new TelroriaConfig(context).getConfig(item);
	}
}
