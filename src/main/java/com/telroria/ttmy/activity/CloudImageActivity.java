/*
 * Shows the "images" extra as a four-column grid of thumbnails under the "title" extra, and opens
 * CloudImage2Activity at the tapped picture. Thumbnails load from each URL plus a width suffix,
 * while the pager gets the original URLs.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.SelectPhotoAdapter;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class CloudImageActivity extends BaseActivity {

    @BindView(R.id.rv_opt_photo_list)
    RecyclerView rvOptPhotoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_opt_photo_list);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        topMenu.setCenterIcon(title);
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setBottomLine(0);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        rvOptPhotoList.setLayoutManager(layoutManager);
        final ArrayList<String> images = intent.getStringArrayListExtra("images");
        final ArrayList<MediaPhoto> photos = new ArrayList<>();
        Logger.debug("CloudImageActivity", "onCreate: " + images);
        // Each cell is a quarter of the screen width: 1080 pixels give 270, and that number is
        // added to every URL.
        int width = App.screenSize.x / 4;
        // A missing extra leaves the grid empty instead of failing.
        if (images != null) {
            for (String image : images) {
                photos.add(new MediaPhoto(image + "?imageView2/2/w/" + width, 0, 0, null));
            }
        }
        VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        imageLoader.setContext(this);
        SelectPhotoAdapter photoAdapter = new SelectPhotoAdapter(this, photos, null, imageLoader);
        rvOptPhotoList.setAdapter(photoAdapter);
        photoAdapter.setOnPhotoClickListener(new ImageGridView.OnOptPhotoListener() {
            @Override
            public void onClick(View view, MediaPhoto photo) {
                // photos and images are built in the same order, so this position also indexes the
                // original URL list.
                int index = photos.indexOf(photo);
                Intent intent = new Intent(CloudImageActivity.this, CloudImage2Activity.class);
                // The original URLs go without the width suffix, and "index" is the key the pager
                // reads for its start page.
                intent.putExtra("images", images);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
    }
}
