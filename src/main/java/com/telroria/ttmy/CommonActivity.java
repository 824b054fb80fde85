/*
 * Hosts a WebView that loads the "url" intent extra, shows the "title" extra in a header text
 * view, and binds an ApiForJs object as "api" for page script, with a SplashView added over the
 * layout. When an activity started from here returns RESULT_OK, this screen passes RESULT_OK back
 * with an empty "val" extra and closes.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telroria.ttmy.util.ApiForJs;

public class CommonActivity extends TelroriaBaseActivity {
	private WebView webView;
	private SplashView splashView;
	private FrameLayout frameLayout;
	private TextView tv_top_common_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉窗口的标题栏
		setContentView(R.layout.activity_common);
		frameLayout = (FrameLayout)findViewById(R.id.fl);
		splashView = new SplashView(this);
		frameLayout.addView(splashView);
		webView = (WebView) findViewById(R.id.wb_common);		
		// The ApiForJs instance is given this activity, the WebView and the splash view, so script
		// calls on "api" are handled with access to them.
		webView.addJavascriptInterface(new ApiForJs(this , webView,this,splashView), "api");
		WebSettings webSettings = webView.getSettings();
		// Without JavaScript enabled, the page could not call the "api" interface bound above.
		webSettings.setJavaScriptEnabled(true); // 支持js
		// The caller must supply "url" and "title" as String extras; an intent with no extras
		// makes getExtras() return null, and this line throws.
		String Url = (String) getIntent().getExtras().get("url");
		String Title = (String) getIntent().getExtras().get("title");
		tv_top_common_title = (TextView)findViewById(R.id.txt_common_title);
		tv_top_common_title.setText(Title);
		webView.loadUrl(Url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Any other result code, such as a cancel, leaves this activity open, and the request
	        // code is never checked.
	        if (resultCode == Activity.RESULT_OK) {
	            Intent intent = new Intent();
	            intent.putExtra("val", "");
	            setResult(Activity.RESULT_OK, intent);
	            finish();
	        }
	    }

	/**
	 * The public void method taking a View has the signature that an android:onClick layout
	 * attribute requires.
	 */
	public void closeWindow(View view){
		finish();
	}
	
    @Override 
    public void onBackPressed() {
    	finish();
    	super.onBackPressed();
    };
}
