/*
 * Shows a full-screen pager over the image URLs passed in the "images" extra. It opens at the
 * "index" extra and keeps a page/total counter. The inner adapter reuses page views that were
 * taken off screen, resets each to a placeholder, and loads its image at screen size.
 */
package com.telroria.ttmy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class CloudImage2Activity extends BaseActivity {
    @BindView(R.id.gv_image)
    ViewPager gvImage;
    @BindView(R.id.tv_page_index)
    TextView tvPageIndex;
    /**
     * Set once from the extra list's size; the counter assumes the list never changes.
     */
    private int pageCount;

    private void updatePageIndex(int index) {
        // Shows the position counted from one: index 2 of 5 images reads "3/5".
        tvPageIndex.setText(index + 1 + "/" + pageCount);
    }

    @OnClick(R.id.back)
    public void onClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_image);
        ButterKnife.bind(this);
        topMenu.setVisibility(View.GONE);
        Intent intent = getIntent();
        ArrayList<String> images = intent.getStringArrayListExtra("images");
        // The extra must be present; getStringArrayListExtra returns null without it, and this
        // size call would throw NullPointerException.
        pageCount = images.size();
        int index = intent.getIntExtra("index", 0);
        gvImage.setAdapter(new ImagePagerAdapter(this, images, new VolleyImageLoader(App.requestQueue, App.imageCache)));
        gvImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The counter is also set directly, because a pager already on item 0 fires no selection
        // event for setCurrentItem(0).
        gvImage.setCurrentItem(index);
        updatePageIndex(index);
    }

    class ImagePagerAdapter extends PagerAdapter {
        private final List<String> images;
        private final Context context;
        /**
         * Page views removed by destroyItem wait here for the next instantiateItem.
         */
        private final LinkedList<View> recycledViews = new LinkedList<>();
        private final ImageLoader imageLoader;
        private final DisplayOptions displayOptions;

        public ImagePagerAdapter(Context context, List<String> images, ImageLoader imageLoader) {
            this.images = images;
            this.context = context;
            this.imageLoader = imageLoader;
            displayOptions = new DisplayOptions();
            // Every image is requested at the screen's pixel size.
            displayOptions.setWidth(App.screenSize.x).setHeight(App.screenSize.y);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            recycledViews.add((View) object);
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (!recycledViews.isEmpty()) {
                // remove takes the oldest recycled view first.
                view = recycledViews.remove();
            } else {
                view = View.inflate(context, R.layout.item_cloud_image, null);
            }
            ImageView imgPic = (ImageView) view.findViewById(R.id.image);
            // Resets to the placeholder so a recycled view does not show its old image while the
            // new one loads.
            imgPic.setImageResource(R.mipmap.moren);
            imageLoader.display(images.get(position), imgPic, displayOptions);
            Logger.debug("Adapter", "instantiateItem: " + images.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return view == o;
        }
    }
}
