/*
 * Displays one article in a WebView that serves as the whole content view. onCreate builds the web
 * view and the toolbar, then loadArticle fetches the article JSON by the articleId extra. It
 * parses the JSON with Gson into Article, puts the title in the top menu and renders the HTML
 * body.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.Article;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ArticleActivity extends WebBaseActivity {

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = getWebView("article");
        setContentView(webView);
        initToolbar();
        String articleId = getIntent().getStringExtra("articleId");
        loadArticle(articleId);
    }

    private void loadArticle(String id){
        webView.getSettings().setDefaultTextEncodingName("UTF-8") ;
        VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue);
        String url="http://www.photoprint.example/app/appapi/articledetail/id/"+id;
        imageLoader.fetchJson(url, new JsonCallback() {
            @Override
            public void getJson(String cachedJsonString, boolean isCache) {
                // isCache is not consulted, so every non-empty payload delivered here re-renders
                // the page. An empty body or the literal text "null" is ignored, leaving the page
                // as it was.
                if(cachedJsonString!=null&&!"".equals(cachedJsonString)&&!"null".equals(cachedJsonString)){

                    Gson gson=new Gson();
                    Article article = gson.fromJson(cachedJsonString, Article.class);
                    topMenu.setCenterIcon(article.getTitle());

                    // A style block is prepended so images are capped at the view width and keep
                    // their proportions. The null base URL means relative links in the content are
                    // not resolved against any site.
                    webView.loadDataWithBaseURL(null,"<head>" +
                            "    <style>"+
                            "\n     \n" +
                            "    img{\n" +
                            "     max-width:100%;\n" +
                            "     height:auto;\n" +
                            "    }\n     \n" +
                            "    </style></head>"+article.getContent(), "text/html","utf-8",null);
                }
            }
        });
    }

    private void initToolbar() {
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArticleActivity.this.finish();
            }
        });
        topMenu.setBottomLine(0);
    }
}
