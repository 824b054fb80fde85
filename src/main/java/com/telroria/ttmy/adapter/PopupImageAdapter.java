/*
 * Lists page images loaded from local file paths. Each row is drawn with a dark mask, except the
 * row at currentPosition, which shows its page label instead. getView reuses rows through a view
 * holder kept in the tag, schedules the selection state through updateSelection and starts the
 * image load. setPageAt swaps in a new path and can reload a given row view at once.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;

import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class PopupImageAdapter extends BaseAdapter {
    private final VolleyImageLoader imageLoader;
    private Context context;
    private List<String> paths;
    private int pageNumber;
    private final DisplayOptions displayOptions;
    private Handler handler;
    /**
     * Public so the owner can choose the highlighted row; each row picks up a change the next time
     * getView runs for it.
     */
    public int currentPosition;
    private String tag = "HLVAdapter";
    private final float thumbSize;

    public PopupImageAdapter(Context context, List<String> paths, int pageNumber) {
        super();
        imageLoader = new VolleyImageLoader(App.requestQueue);
        handler = new Handler();
        thumbSize = context.getResources().getDimension(R.dimen.dp_57);
        // Images are requested at 100 × 100, with the same fallback resource for failed loads and
        // for empty ones.
        displayOptions = new DisplayOptions().setWidth(100).setHeight(100).setErrorRes(R.mipmap.moren).setEmptyRes(R.mipmap.moren);
        this.context = context;
        this.paths = paths;
        this.pageNumber = pageNumber;
        currentPosition = 0;
    }

    /**
     * Posts the change instead of applying it at once, so the visibilities are set on the
     * handler's thread after getView returns. Every row starts masked and unlabelled, and only the
     * row where position equals currentPosition is switched the other way.
     */
    private void updateSelection(final PopupViewHolder holder, final int position) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                holder.pageLabel.setVisibility(View.INVISIBLE);
                holder.darkMask.setVisibility(View.VISIBLE);
                if (position == currentPosition) {
                    holder.pageLabel.setVisibility(View.VISIBLE);
                    holder.darkMask.setVisibility(View.INVISIBLE);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Replaces the path in the same list the caller passed in, so position must already exist in
     * that list; when load is true, buffer must be a row view that contains iv_pagepic.
     */
    public void setPageAt(String path, int position, View buffer, boolean load) {
        paths.set(position, path);
        if (load) {
            ImageView imageView = (ImageView) buffer.findViewById(R.id.iv_pagepic);
            imageLoader.display("file://" + path, imageView, displayOptions);
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder;
        if (convertView == null) {
            holder = new PopupViewHolder();
            convertView = View.inflate(context, R.layout.moban_popup_item, null);
            holder.darkMask = (ImageView) convertView.findViewById(R.id.iv_dark);
            holder.pageImage = (ImageView) convertView.findViewById(R.id.iv_pagepic);
            holder.pageLabel = (TextView) convertView.findViewById(R.id.tv_pagenumber);
            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }
        updateSelection(holder, position);
        imageLoader.display("file://" + paths.get(position), holder.pageImage, displayOptions);
        return convertView;
    }

    private static class PopupViewHolder {
        private ImageView pageImage;
        private TextView pageLabel;
        private ImageView darkMask;
    }
}
