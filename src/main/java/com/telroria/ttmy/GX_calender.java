/*
 * Shows the bundled calendar.html asset in a WebView with JavaScript enabled and an ApiForJs bound
 * as "api". Both the header button and an image return to MainActivity, and the back key ends the
 * whole process.
 */
package com.telroria.ttmy;

import com.telroria.ttmy.activity.MainActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.telroria.ttmy.util.ApiForJs;

/**
 * 个性日历
 *
 */
public class GX_calender extends Activity {

    private Button button;
    private ImageView imageView;
    private WebView webView;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gxcalender );
        button = (Button)findViewById(R.id.buttontlmb);
        //头部返回首页
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GX_calender.this,MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
                // activities above it, including this one, are closed instead of a new copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        webView = (WebView)findViewById(R.id.wb_tailimoban);
        webView.addJavascriptInterface(new ApiForJs(this , webView), "api");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        webView.loadUrl("file:///android_asset/calendar.html");
        imageView = (ImageView)findViewById(R.id.imageViewtaili1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GX_calender.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ) {
            // The first back press terminates the process outright; repeat events from a held key
            // skip this branch.
            System.exit(0);   //退出程序
        }
        // Every back key event, repeats included, reports handled, so the default back behaviour
        // never runs; other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown( keyCode, event );
    }



}
