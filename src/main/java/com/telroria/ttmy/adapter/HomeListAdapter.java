/*
 * Lays out home content as a two-column grid inside a list: each list row holds two items, and row
 * n shows items 2n and 2n+1. getView inflates a row once, sizes its frames and title widths from
 * the screen width, then bindLeft and bindRight fill or hide each cell. Every filled image carries
 * its item as the view tag and has the shared click listener, so the listener set through
 * setClickListener can read which item was tapped.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.HomeContentBean;

import king.dominic.jlibrary.http.ImageLoader;

import java.util.List;

public class HomeListAdapter extends BaseAdapter
{
    private final Context                   context;
    private final List<HomeContentBean> items;
    /**
     * Rows take this listener when they are bound, so rows bound before setClickListener keep
     * whatever listener was current at that time.
     */
    private       View.OnClickListener      clickListener;
    private final ImageLoader               imageLoader;

    public HomeListAdapter(Context context, List<HomeContentBean> items, ImageLoader imageLoader)
    {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    // Each row shows two items
    @Override
    public int getCount()
    {
        // This is the ceiling of size / 2: 5 items give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows.
        return items.size() / 2 + items.size() % 2;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_home, null);
            holder = new ViewHolder(convertView);
            ViewGroup.LayoutParams lpl = holder.flLeft.getLayoutParams();
            ViewGroup.LayoutParams lpr = holder.flRight.getLayoutParams();
            // Sizing happens only when a row is first inflated, and recycled rows keep these
            // values; on a 1080-pixel-wide screen each frame is 540 tall and each title is 270
            // wide.
            lpl.height = (App.screenSize.x / 2);
            lpr.height = (App.screenSize.x / 2);
            holder.flLeft.setLayoutParams(lpl);
            holder.flRight.setLayoutParams(lpr);

            ViewGroup.LayoutParams tvl = holder.tvLeft.getLayoutParams();
            ViewGroup.LayoutParams tvr = holder.tvRight.getLayoutParams();
            tvl.width = (App.screenSize.x / 4);
            tvr.width = (App.screenSize.x / 4);
            holder.tvLeft.setLayoutParams(tvl);
            holder.tvRight.setLayoutParams(tvr);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        bindLeft(holder, position * 2);
        // Row 2 of 5 items binds left index 4 and right index 5; index 5 is past the end, so the
        // right cell is hidden.
        bindRight(holder, position * 2 + 1);
        return convertView;
    }

    private void bindLeft(ViewHolder holder, int position)
    {
        // The old bitmap is cleared before either branch so a recycled cell never shows the
        // previous item's image.
        holder.ivLeft.setImageBitmap(null);
        if (position >= items.size())
        {
            holder.ivLeft.setTag(null);
            holder.ivLeft.setOnClickListener(null);
            holder.tvLeft.setText(null);
            // INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
            holder.flLeft.setVisibility(View.INVISIBLE);
        } else
        {
            holder.flLeft.setVisibility(View.VISIBLE);
            HomeContentBean item = items.get(position);
            holder.ivLeft.setTag(item);
            holder.ivLeft.setOnClickListener(clickListener);
            holder.tvLeft.setText(item.getTitle());
            // The thumbnail is requested at half the screen width, the same value used for the
            // frame height, and no display options are passed.
            imageLoader.display(ImageUrls.thumbnailUrl(item.getIcon(), (App.screenSize.x / 2)), holder.ivLeft, null);
        }
    }

    private void bindRight(ViewHolder holder, int position)
    {
        // This mirrors bindLeft for the odd-indexed item of the row.
        holder.ivRight.setImageBitmap(null);
        if (position >= items.size())
        {
            holder.ivRight.setTag(null);
            holder.ivRight.setOnClickListener(null);
            holder.tvRight.setText(null);
            holder.flRight.setVisibility(View.INVISIBLE);
        } else
        {
            holder.flRight.setVisibility(View.VISIBLE);
            HomeContentBean item = items.get(position);
            holder.ivRight.setTag(item);
            holder.ivRight.setOnClickListener(clickListener);
            holder.tvRight.setText(item.getTitle());
            imageLoader.display(ImageUrls.thumbnailUrl(item.getIcon(), (App.screenSize.x / 2)), holder.ivRight, null);
        }
    }

    static class ViewHolder
    {
        @BindView(R.id.iv_left)  ImageView   ivLeft;
        @BindView(R.id.tv_left)  TextView    tvLeft;
        @BindView(R.id.fl_left)  FrameLayout flLeft;
        @BindView(R.id.iv_right) ImageView   ivRight;
        @BindView(R.id.tv_right) TextView    tvRight;
        @BindView(R.id.fl_right) FrameLayout flRight;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
