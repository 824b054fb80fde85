/*
 * Feeds a popup grid of pages whose look depends on the mode fixed at construction. Mode 0 loads
 * local files and covers every item except the selected one. Mode 1 treats each path as a color
 * string and paints it as the background. Mode 2 loads a cropped remote image tinted grey and
 * frames only the selected item. selectedIndex picks the highlighted item; it is set by index or
 * by path, and each of those setters refreshes the list. The recycle methods free cached bitmaps
 * for local paths and then refresh.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;

import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

/**
 * 页面弹出窗口的适配器
 */
public class PagePopupWindowAdapter extends BaseAdapter {
    private final Context context;
    private List<String> paths;
    //当前选中的item
    private int selectedIndex = 0;
    //模式，0 只有选中模式和未选中有封面，1 纯色背景，2 只有选中框
    private int mode = -1;
    /**
     * These options are built only in mode 2, where they limit loads to 200 by 200; the other
     * modes pass null options.
     */
    private DisplayOptions imageOptions;
    /**
     * This is set only through setData, and modes 0 and 2 need it set before any item is bound.
     */
    private ImageLoader imageLoader;

    public PagePopupWindowAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        if (mode == 2) {
            imageOptions = new DisplayOptions();
            imageOptions.setWidth(200).setHeight(200);
        }
    }

    /**
     * Unlike setData and the selection setters, this does not call notifyDataSetChanged.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setData(List<String> paths, ImageLoader imageLoader) {
        this.paths = paths;
        this.imageLoader = imageLoader;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_page_popup_window, null);
            holder = new ViewHolder(convertView);
            // The white background and grey SRC_IN tint are applied once, when the row is created.
            // Because the mode never changes for an adapter, reused rows keep them.
            if (mode == 2) {
                holder.ivIcon.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.ivIcon.setColorFilter(0xff888888, PorterDuff.Mode.SRC_IN);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设为null，防止复用时导致前一张图片显示一瞬间
        holder.ivIcon.setImageBitmap(null);
        switch (mode) {
            case 0:
                bindCoverMode(holder, position);
                imageLoader.display("file://" + paths.get(position), holder.ivIcon, null);
                break;
            case 1:
                bindSelectedOnly(holder, position);
                // Each path must be a color string that Color.parseColor accepts, such as
                // "#ffffff"; anything else throws.
                holder.ivIcon.setBackgroundColor(Color.parseColor(paths.get(position)));
                break;
            case 2:
                bindSelectionMode(holder, position);
                imageLoader.display(ImageUrls.croppedUrl(paths.get(position), 600, 600), holder.ivIcon, imageOptions);
                break;
        }
        return convertView;
    }

    /**
     * 绑定只有选中项显示选中框的类型
     */
    private void bindSelectionMode(ViewHolder holder, int position) {
        holder.viewCover.setVisibility(View.INVISIBLE);
        holder.viewSelected.setVisibility(View.INVISIBLE);
        if (position == selectedIndex) {
            holder.viewSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定有选中和未选中图标都有图片的类型
     */
    private void bindCoverMode(ViewHolder holder, int position) {
        holder.viewCover.setVisibility(View.VISIBLE);
        holder.viewSelected.setVisibility(View.INVISIBLE);
        if (position == selectedIndex) {
            holder.viewCover.setVisibility(View.INVISIBLE);
            holder.viewSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定纯色背景的类型
     */
    private void bindSelectedOnly(ViewHolder holder, int position) {
        holder.viewSelected.setVisibility(View.INVISIBLE);
        if (position == selectedIndex) {
            holder.viewSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 回收全部bitmap
     */
    public void recycleAll(){
        // Each path's cached bitmap is recycled, and then the list is told to rebind its rows.
        for (String path : paths) {
            recycleBitmap(path);
        }
        notifyDataSetChanged();
    }
    /**
     * 传入path，回收该bitmap
     */
    private void recycleBitmap(String path) {
        Bitmap bitmap = App.imageCache.getBitmap("file://" + path);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 回收bitmap资源之后，通知适配器刷新视图
     */
    public void recycleItem(String path, int position) {
        recycleBitmap(path);
        notifyDataSetChanged();
    }

    /**
     * 根据路径设置选中项
     */
    public void setSelectedPath(String selectedPath) {
        // The index starts at -1, so a path that matches nothing highlights no item. An empty or
        // null path falls back to index 0 unless some path equals it. For example, with paths [a,
        // b], selecting "b" gives 1 and selecting "c" gives -1.
        selectedIndex = -1;
        if (TextUtils.isEmpty(selectedPath)) {
            selectedIndex = 0;
        }
        int i = 0;
        for (String path : paths) {
            if (path.equals(selectedPath)) {
                selectedIndex = i;
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    public String getPath(int position) {
        // This returns null when no paths are set; otherwise the position must be in range.
        return paths == null ? null : paths.get(position);
    }

    static class ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.view_cover)
        View viewCover;
        @BindView(R.id.view_selected)
        View viewSelected;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
