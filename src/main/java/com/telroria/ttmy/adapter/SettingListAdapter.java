/*
 * Shows a fixed settings menu of four rows built from three parallel arrays of icons, title
 * strings and side texts, indexed by list position. Only the last row has side text: the version
 * header followed by the app's version name.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;

public class SettingListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * All three arrays must keep the same length, because getCount uses this one and getView
     * indexes the others with the same position.
     */
    private final int[] iconIds;
    private final int[] titleIds;
    private final String[] contents;

    public SettingListAdapter(Context context) {
        this.context = context;
        iconIds = new int[]{
                R.mipmap.protocol,
                R.mipmap.about_we,
                R.mipmap.feedback,
                R.mipmap.update
        };
        titleIds = new int[]{
                R.string.protocol,
                R.string.about_we,
                R.string.feedback,
                R.string.update
        };
        contents = new String[]{
                "",
                "",
                "",
                context.getResources().getString(R.string.version_header) + App.versionName
        };
    }

    @Override
    public int getCount() {
        return iconIds.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view passed in is not reused.
        view = View.inflate(context, R.layout.item_setting, null);
        ViewHolder holder = new ViewHolder(view);
        holder.ivSettingIcon.setImageResource(iconIds[i]);
        holder.tvSettingText.setText(titleIds[i]);
        holder.tvSettingContent.setText(contents[i]);
        // The tag holds the title's string resource id, so a click handler can tell which setting
        // row was tapped.
        view.setTag(titleIds[i]);
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.iv_setting_icon)
        ImageView ivSettingIcon;
        @BindView(R.id.tv_setting_text)
        TextView tvSettingText;
        @BindView(R.id.tv_setting_content)
        TextView tvSettingContent;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
