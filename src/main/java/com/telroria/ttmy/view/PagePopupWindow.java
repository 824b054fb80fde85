package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.PagePopupWindowAdapter;

import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

/**
 * Popup above the editor's bottom menu with a horizontal list of page thumbnails. A tap asks the
 * listener to open that page; the selection moves only when the listener returns true.
 */
public class PagePopupWindow extends PopupWindow {
    private final PagePopupWindowAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private List<String> mPaths;

    public PagePopupWindow(Context context, int mode) {
        mAdapter = new PagePopupWindowAdapter(context, mode);
        View view = View.inflate(context, R.layout.popup_window_page, null);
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
        view.findViewById(R.id.iv_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setAnimationStyle(R.style.popup_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) context.getResources().getDimension(R.dimen.dp_115));
        setFocusable(false);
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
        if (!isShowing()) {
            super.showAsDropDown(anchor, 0, -offset - getHeight());
        }
    }

    public interface OnItemClickListener {
        boolean onClick(int position, String imagePath);
    }
}
