package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.PagePopupWindowAdapter;

import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

/**
 * Popup above the editor's bottom menu with a horizontal list of page thumbnails. A tap asks the
 * listener to open that page; the selection moves only when the listener returns true.
 */
public class PagePopupWindow extends MenuPopupWindow {
    private final PagePopupWindowAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private List<String> mPaths;

    public PagePopupWindow(Context context, int mode) {
        super(context, R.layout.popup_window_page);
        mAdapter = new PagePopupWindowAdapter(context, mode);
        View view = getContentView();
        HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.hsv_product_item);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener == null || mOnItemClickListener.onClick(position, mAdapter.getPath(position))) {
                    mAdapter.setSelectedIndex(position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setImagePathList(List<String> paths, ImageLoader imageLoader) {
        mPaths = paths;
        mAdapter.setData(paths, imageLoader);
        mAdapter.notifyDataSetChanged();
    }

    /** The page at index has a new thumbnail file: drop the cached one and show it. */
    public void setIcon(String path, int index) {
        if (mPaths != null && index >= 0 && index < mPaths.size()) {
            mPaths.set(index, path);
            mAdapter.recycleItem(path, index);
        }
    }

    public void updateIcon() {
        mAdapter.notifyDataSetChanged();
    }

    public void show(View anchor, int offset) {
        showAbove(anchor, offset);
    }

    public interface OnItemClickListener {
        boolean onClick(int position, String imagePath);
    }
}
