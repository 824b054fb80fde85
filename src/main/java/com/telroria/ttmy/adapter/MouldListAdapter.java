/*
 * Shows mould items in a RecyclerView as cards with a cover thumbnail, a title and a page-count
 * line. onCreateViewHolder sizes each card from the screen width and uses the view type from
 * getItemViewType to set alternating left margins. onBindViewHolder fills the card, stores the
 * item as the view's tag and attaches one shared click listener. That listener reads the tag back
 * and passes the item's id and title to the OnItemClickListener set through setItemClickListener,
 * if there is one.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.MouldItem;

import java.util.List;

import king.dominic.jlibrary.http.BitmapProcessor;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class MouldListAdapter extends RecyclerView.Adapter {
    private final VolleyImageLoader imageLoader;
    private final Handler handler;
    private final List<MouldItem> items;
    private final Context context;
    private final int coverWidth;
    private final DisplayOptions displayOptions;
    private final int titleTextSize;
    private final int contentTextSize;
    private OnItemClickListener listener;
    /**
     * Relies on onBindViewHolder having stored the MouldItem as the view's tag before any click; a
     * click while no listener is set does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null){
                MouldItem item = (MouldItem) v.getTag();
                listener.onItemClick(v, item.getId(), item.getTitle());
            }

        }
    };

    public MouldListAdapter(Context context, List<MouldItem> items) {
        super();

        this.context = context;
        this.items = items;
        imageLoader = new VolleyImageLoader(App.requestQueue);
        handler = new Handler();
        // Worked example: a 1080-pixel-wide screen gives 1080 × 0.453125 = 489.375, truncated to
        // 489; the thumbnail URL asks for an image of that same width.
        coverWidth = (int) (App.screenSize.x * 0.453125f);
        displayOptions = new DisplayOptions();
        // The transformer hands the decoded bitmap back unchanged.
        displayOptions.setTransformer(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bmp, ImageView imageView) {
                return bmp;
            }
        });
        titleTextSize = (int)this.context.getResources().getDimension(R.dimen.sp_10);
        contentTextSize = (int)this.context.getResources().getDimension(R.dimen.sp_11);
    }

    /**
     * Colours the first three characters gray and the rest red; the text must be at least three
     * characters long for both span ranges to be valid.
     */
    private SpannableStringBuilder buildTitle(String pageCount) {
        SpannableStringBuilder builder = new SpannableStringBuilder(pageCount);
        int redColor = ContextCompat.getColor(context, R.color.red);
        int grayColor = ContextCompat.getColor(context, R.color.gray1);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(grayColor);
        builder.setSpan(colorSpan1, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(redColor);
        builder.setSpan(colorSpan2, 3, pageCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
        MouldViewHolder holder = (MouldViewHolder) itemViewHolder;
        MouldItem item = items.get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);

        holder.titleView.setText(item.getTitle());
        // The page-count text is formatted from a string resource with the item's picture count,
        // then split-coloured by buildTitle.
        holder.contentView.setText(buildTitle(context.getString(R.string.page_pic_count, item.getPic_count())));

        String url = ImageUrls.thumbnailUrl(item.getCover(), coverWidth);
        imageLoader.display(url, holder.coverView, displayOptions);
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Even positions get type 0 and odd positions get type 1, which the view holder turns into a
     * full or a half left margin.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mould_list, parent, false);
        return new MouldViewHolder(view, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String mouldId, String mouldTitle);
    }

    /**
     * Sets the sizes of its cover and content block once, in the constructor, so a recycled holder
     * keeps those sizes on every later bind.
     */
    private static class MouldViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout contentLayout;
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView contentView;
        int leftMargin = App.screenSize.x / 32;
        int cellWidth = (int) (App.screenSize.x * 0.453125f);

        private MouldViewHolder(View itemView, int viewType) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            layoutParams.width = cellWidth;
            // With a cellWidth of 489, the cover is 489 × 28 / 29 = 472 pixels high in integer
            // arithmetic.
            layoutParams.height = cellWidth * 28 / 29;

            FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            linearLayoutParams.width = cellWidth;
            // For the same width the content block is 489 × 4 / 3 = 652 pixels high; the cast
            // requires ll_content to sit inside a FrameLayout in the layout.
            linearLayoutParams.height = cellWidth * 4/3;
            // On a 1080-pixel screen leftMargin is 1080 / 32 = 33, so type 0 rows get a margin of
            // 33 and type 1 rows get 16.
            if (viewType == 0) {
                linearLayoutParams.leftMargin = leftMargin;
            }
            if (viewType == 1) {
                linearLayoutParams.leftMargin = leftMargin/2;
            }
        }
    }
}
