/*
 * Lists page images as rows, each with a title made from basePath and a zero-padded page number,
 * and a photo sized to 72% of the screen width. The constructor clears the app-wide image cache
 * and loads images through a new VolleyImageLoader on the shared request queue and cache. Row 0
 * gets the cover title and drops its divider in favour of top padding.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;

import java.util.List;

import king.dominic.jlibrary.http.VolleyImageLoader;
import king.dominic.jlibrary.http.DisplayOptions;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    private final List<String> paths;
    private final Context context;

    /**
     * Width divided by height for each photo; the holder sets the photo height to width /
     * aspectRatio.
     */
    private final float aspectRatio;

    private final VolleyImageLoader imageLoader;

    private final int padding;
    private final DisplayOptions imageOptions;
    private final String basePath;

    public PreviewAdapter(Context context, List<String> paths, float aspectRatio, String basePath) {
        this.basePath = basePath;
        this.context = context;
        this.paths = paths;
        App.imageCache.clear();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        this.aspectRatio = aspectRatio;
        padding = (int) context.getResources().getDimension(R.dimen.dp_20);

        imageOptions = new DisplayOptions();
        // The requested width matches the photo view's 72% of the screen width, and the height
        // bound is left at Integer.MAX_VALUE.
        imageOptions.setWidth((int) (App.screenSize.x * 0.72)).setHeight(Integer.MAX_VALUE);
    }

    private String formatPageTitle(int pos) {
        StringBuilder sb = new StringBuilder(basePath);
        sb.append("/");
        if (pos == 0) {
            sb.append("封面");
        } else {
            // curOrder is the position's digit count minus one, and totalOrder is how many more
            // digits the size has; with 120 paths, position 5 gives 005, 15 gives 015 and 115
            // gives 115.
            int curOrder = (int) Math.log10(pos);
            int totalOrder = (int) Math.log10(paths.size() / Math.pow(10, curOrder));
            for (int i = 0; i < totalOrder; i++) {
                sb.append("0");
            }

            sb.append(pos);
        }

        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return this.paths == null ? 0 : this.paths.size();
    }



    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        holder.titleView.setText(formatPageTitle(position));
        // The first row has no divider and extra top padding; other rows reset both, because a
        // recycled row may have been row 0.
        if (position == 0) {
            holder.topDivider.setVisibility(View.INVISIBLE);
            holder.itemView.setPadding(0, padding, 0, 0);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        imageLoader.display(this.paths.get(position), holder.photoView, imageOptions);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View previewView = View.inflate(context, R.layout.item_preview, null);
        PreviewViewHolder previewViewHolder = new PreviewViewHolder(previewView, aspectRatio);
        return previewViewHolder;
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;
        private final TextView titleView;
        private final View topDivider;

        public PreviewViewHolder(View itemView, float aspectRatio) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.top);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);

            // e.g. a 1080-pixel-wide screen gives a width of 777 and, with aspectRatio 0.75, a
            // height of 1036.
            int width = (int) (App.screenSize.x * 0.72f);
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = width;
            params.height = (int) (width / aspectRatio);
            photoView.setLayoutParams(params);
        }
    }
}
