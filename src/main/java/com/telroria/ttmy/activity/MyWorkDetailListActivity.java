/*
 * Lists thumbnails of every page of the work whose id is stored in Config. The page list is
 * fetched as JSON from the server on the first focus change and on each pull-to-refresh. A page
 * becomes a local file URL when a saved copy exists in the work's picture folder, otherwise a
 * remote thumbnail URL from ImageUrls, and these URLs collect in pageUrls, which feeds the
 * adapter. Tapping an item opens MyWorkDetailActivity on that page and closes this screen; the
 * detail screen relaunches the list when it finishes.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.MyWorkDetailListAdapter;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;
import king.dominic.jlibrary.http.JsonCallback;

public class MyWorkDetailListActivity extends BaseActivity {
    private ListView listView;
    private String workId;
    private JWork work;
    private VolleyImageLoader loader;
    private ArrayList<String> pageUrls;
    private MyWorkDetailListAdapter adapter;
    private boolean firstLoad = true;

    /**
     * Each item view's tag must hold its page index as an Integer; that index becomes the detail
     * screen's starting page.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = MyWorkDetailListActivity.this.getIntent();
            intent.setClass(MyWorkDetailListActivity.this, MyWorkDetailActivity.class);
            // The full pageUrls list goes along with the intent, so the detail screen shows these
            // local or thumbnail URLs.
            intent.putStringArrayListExtra("file:///android_asset/mywork-detail.html", MyWorkDetailListActivity.this.pageUrls);
            intent.putExtra("index", (Integer) v.getTag());
            intent.putExtra("FINISH", true);
            MyWorkDetailListActivity.this.startActivity(intent);
            // This screen closes on hand-off, and MyWorkDetailActivity brings it back through the
            // FINISH flag.
            MyWorkDetailListActivity.this.finish();
        }
    };

    private boolean containsName(String[] names, String name) {
        boolean result = false;
        for (String n : names) {
            if (n.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // Uses the locally saved copy of the page when one exists, else a remote thumbnail.
    private void addPageUrl(String pageUrl) {
        // The folder is pictureDir followed by the work id, the same path MyWorkDetailActivity
        // checks.
        File path = new File(App.pictureDir + workId);
        if (path.exists()) {
            String prefix = path.getAbsolutePath();
            String[] files = path.list();
            // The page value itself is compared with the saved file names, so a match happens only
            // when it equals a bare file name exactly.
            if (containsName(files, pageUrl)) {
                pageUrls.add("file://" + prefix + File.separator + pageUrl);
                return;
            }
        }
        pageUrls.add(ImageUrls.thumbnailUrl(pageUrl, 400));
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_my_work_detail_list);
        View header = new View(this);
        // A blank header row, -1 (match parent) wide and 20dp high, adds top spacing. It shifts
        // list positions by one, but the click listener reads the page index from the tag instead.
        header.setLayoutParams(new AbsListView.LayoutParams(-1, (int) getResources().getDimension(R.dimen.dp_20)));
        listView.addHeaderView(header);
    }

    private void initTitleBar() {
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(getIntent().getStringExtra("WEB_VIEW_TITLE"));
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setBottomLine(0);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        fetchWork();
    }

    private void bindAdapter() {
        adapter = new MyWorkDetailListAdapter(this, loader, pageUrls);
        adapter.setClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    private void fetchWork() {
        loader.fetchJson("http://www.photobook.example/app/works/getdetail_n_/id/" + workId, new JsonCallback() {
            @Override
            public void getJson(String jsonInfo, boolean redirecting) {
                // A null or empty body, or the literal "null", counts as no data: the list stays
                // as it was and only the refresh indicator stops.
                if (jsonInfo != null && !jsonInfo.equals("") && !jsonInfo.equals("null")) {
                    Gson gson = new Gson();
                    try {
                        work = gson.fromJson(jsonInfo, JWork.class);
                    } catch (JsonSyntaxException e) {
                        // A body that is not work JSON is treated as no data.
                        stopRefresh();
                        return;
                    }
                    List<JPage> pages = work.getPages();
                    // The list is cleared before refilling, so a refresh replaces the entries
                    // instead of appending to them; a new adapter is bound each time.
                    pageUrls.clear();
                    for (JPage p : pages) {
                        addPageUrl(p.getPic());
                    }
                    bindAdapter();
                }
                stopRefresh();
            }
        });
    }

    @Override
    public void finish() {
        App.clearImageCache();
        super.finish();
    }

    @Override
    protected void onRefresh() {
        startRefresh();
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRefreshLayout(new int[] {-65536});
        setContentView(R.layout.activity_my_detail_list);
        initListView();
        loader = new VolleyImageLoader(App.requestQueue);
        // The id is read once at creation, and every fetch and local-file check uses it.
        workId = Config.getInstance().getValue("server_workid");
        pageUrls = new ArrayList<>();
        initTitleBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus change of either kind starts the initial load through onRefresh, which
        // also shows the refresh indicator.
        if (firstLoad) {
            firstLoad = false;
            onRefresh();
        }
    }
}
