/*
 * Shows the user agreement: fetches JSON from a fixed endpoint through a Volley-backed loader,
 * parses it with Gson into UserProtocol, and loads its HTML content into a WebView placed in the
 * bound frame.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.UserProtocol;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ProtocolActivity extends WebBaseActivity {

    @BindView(R.id.fl_protocol_content)
    FrameLayout flProtocolContent;

    private WebView webView;
    private VolleyImageLoader protocolLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // Must follow setContentView so that flProtocolContent can be found.
        ButterKnife.bind(this);

        protocolLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        loadProtocol();
    }

    private void loadProtocol() {
        webView = getWebView("ProtocolActivity");

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(getResources().getString(R.string.protocol));
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flProtocolContent.addView(webView);
        protocolLoader.fetchJson("https://www.printshop.example/app/appapi/xieyi", new JsonCallback() {
            @Override
            public void getJson(String result, boolean fromCache) {
                // An empty, null or literal "null" result is skipped and the page stays blank.
                if (result != null && !result.equals("") && !result.equals("null")) {
                    Gson gson = new Gson();
                    UserProtocol dto = gson.fromJson(result, UserProtocol.class);
                    // The HTML string is loaded with no base URL, as UTF-8.
                    webView.loadDataWithBaseURL(null, dto.getContent(), "text/html", "utf-8", null);
                }
            }
        });
    }
}
