/*
 * Shows a work's pages full screen in a swipeable gallery, opened at the index passed by the
 * caller, with a "current/total" label. Page URLs come from an intent extra. buildPictureList
 * swaps in locally saved files from the picture folder of the work id held in Config. Loading
 * happens on the first gain of window focus. On finish the image cache is cleared, and when the
 * FINISH extra is set, the same intent relaunches MyWorkDetailListActivity, which closed itself
 * when it opened this screen.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.View.GalleryView;
import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class MyWorkDetailActivity extends BaseActivity {

    @BindView(R.id.gv_my_work)
    GalleryView gvMyWork;
    @BindView(R.id.tv_my_work_index)
    TextView tvMyWorkIndex;

    private int pageCount;
    private boolean firstLoad = true;

    // Uses the locally saved copy of a page when one exists, else its remote URL.
    private List<String> buildPictureList(List<String> pages, String id) {
        ArrayList<String> result = new ArrayList<>();
        if (id != null) {
            File path = new File(App.pictureDir + id);
            Logger.info("PhoneDetailActivity", "checkNativePicture:" + path);
            // File.list returns null when the folder does not exist or cannot be read.
            String[] files = path.list();
            if (pages != null || files != null && files.length != 0) {
                ArrayList<String> names = new ArrayList<String>();
                for (String page : pages) {
                    // A page's file name is the text after its last slash, so "a/b/p3.jpg" is
                    // looked up as "p3.jpg" in the work's folder.
                    int p = page.lastIndexOf("/");
                    String name = page.substring(p + 1, page.length());
                    names.add(name);
                }
                // names and pages share indices, so a page with no local file falls back to the
                // URL at the same position. When the folder is empty or unreadable, nothing is
                // added here, and the check below returns the pages unchanged.
                if (files != null && files.length > 0) {
                    String prefix = path.getAbsolutePath();
                    int count = names.size();
                    for (int i = 0; i < count; i++) {
                        String name = names.get(i);
                        if (containsName(files, name)) {
                            result.add("file://" + prefix + File.separator + name);
                        } else {
                            result.add(pages.get(i));
                        }
                    }
                }
                if (result.size() == 0) {
                    result.addAll(pages);
                }
            }
        } else {
            result.addAll(pages);
        }
        return result;
    }

    private void showPageIndex(int index) {
        // For example, index 3 with 10 pages shows "3/10". Callers pass one-based positions.
        String text = index + "/" + pageCount;
        tvMyWorkIndex.setText(text);
    }

    private void loadPictures() {
        Intent intent = getIntent();
        // The page list arrives under the same extra key that MyWorkDetailListActivity writes it
        // with. Its size is the total shown in the label.
        List<String> pages = intent.getStringArrayListExtra("file:///android_asset/mywork-detail.html");
        pageCount = pages.size();
        // An intent without "index" starts at page 0, which the label shows as 1.
        int index = intent.getIntExtra("index", 0);
        Config cfg = Config.getInstance();
        String id = cfg.getValue("server_workid");
        gvMyWork.setFirstPage(index);
        gvMyWork
                .start(buildPictureList(pages, id), new VolleyImageLoader(App.requestQueue, App.imageCache), App.screenSize.x, null);
        gvMyWork.setPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showPageIndex(position + 1);
            }
        });
        showPageIndex(index + 1);
    }

    private void initTitleBar() {
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(getIntent().getStringExtra("WEB_VIEW_TITLE"));
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    boolean containsName(String[] names, String name) {
        boolean result = false;
        for (String n : names) {
            if (n.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void finish() {
        App.clearImageCache();
        Intent intent = getIntent();
        // MyWorkDetailListActivity sets this flag when it hands off here. Reusing getIntent keeps
        // its extras, such as the title and page list, for the relaunched list.
        boolean bFinish = intent.getBooleanExtra("FINISH", false);
        if (bFinish) {
            intent.setClass(MyWorkDetailActivity.this, MyWorkDetailListActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work_detail);

        ButterKnife.bind(this);

        initTitleBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a gain of focus triggers the one-time load; losing focus does nothing.
        if (hasFocus) {
            if (firstLoad) {
                firstLoad = false;
                loadPictures();
            }
        }
    }
}
