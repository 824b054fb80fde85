/*
 * Shows photos grouped into rows by the day they were taken, newest day first, with each row
 * holding a date label and an ImageGridView of that day's photos. groupByDate rebuilds the
 * grouping from a flat list. onCreateViewHolder hands each new ImageGridView the values last given
 * to setPhotos and setSelectedPaths, so these must be set before rows are created if every row is
 * to get them.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.ImageLoader;

public class DateGroupAdapter extends RecyclerView.Adapter<DateGroupAdapter.DateViewHolder> {
    private final Context context;
    /**
     * Maps each date string to its photos; the display order comes from the sorted dates list, not
     * from this map.
     */
    private final Map<String, List<MediaPhoto>> photosByDate;
    private final ArrayList<String> dates;
    private final ImageLoader imageLoader;
    /**
     * Extra top padding given only to the first row, read from a dimension resource.
     */
    private final int padding;
    private ArrayList<String> selectedPaths;
    private ImageGridView.OnOptPhotoListener photoClickListener;
    /**
     * Photo list and index passed to each new row's grid through setOptImage; changing them later
     * only affects rows created afterwards.
     */
    private List<MediaPhoto> photos;
    private int photoIndex;

    public DateGroupAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.photosByDate = new LinkedHashMap<>();
        this.dates = new ArrayList<>();
        this.imageLoader = imageLoader;
        this.padding = (int) context.getResources().getDimension(R.dimen.dp_20);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        String date = dates.get(position);
        List<MediaPhoto> list = photosByDate.get(date);

        holder.imageGrid.setImage(list);
        holder.imageGrid.setOnOptPhotoListener(photoClickListener);
        holder.dateText.setText(date);
        // The first row hides its top divider and gets extra top padding; other rows reset both,
        // because a recycled view may have been row 0.
        if (position == 0) {
            holder.topDivider.setVisibility(View.INVISIBLE);
            holder.itemView.setPadding(0, padding, 0, 0);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    public void setOnPhotoClickListener(ImageGridView.OnOptPhotoListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void groupByDate(List<MediaPhoto> list) {
        // A null or empty list clears the previous groups and returns early.
        photosByDate.clear();
        dates.clear();
        if (list == null || list.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        for (MediaPhoto photo : list) {
            // Photos whose dates format to the same string share one group; the first time a
            // string is seen, it is added to dates and given an empty list.
            String dateStr = PermissionUtils.formatDate(photo.getTaken());
            // contains scans the list, so grouping n photos into d dates takes about n times d
            // comparisons.
            if (!dates.contains(dateStr)) {
                dates.add(dateStr);
                photosByDate.put(dateStr, new ArrayList<MediaPhoto>());
            }

            photosByDate.get(dateStr).add(photo);
        }

        // Sorts newest first by removing every dash and comparing the rest as an int, e.g. 1-23
        // becomes 123 and ranks above 1-05 as 105; each formatted date must therefore be digits
        // and dashes only, or parseInt throws NumberFormatException.
        Collections.sort(dates, new Comparator<String>() {

            public int compare(String s, String t1) {
                String d1 = s.replaceAll("-", "");
                String d2 = t1.replaceAll("-", "");
                int d1r = Integer.parseInt(d1);
                int d2r = Integer.parseInt(d2);
                if (d1r > d2r) {
                    return -1;
                } else if (d1r < d2r) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        notifyDataSetChanged();
    }

    public void setPhotos(List<MediaPhoto> photos, int position) {
        this.photos = photos;
        this.photoIndex = position;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View dateGroup = View.inflate(context, R.layout.view_opt_photo_l_grid, null);
        // The row's grid is configured once here with the current photos, index, selected paths
        // and loader; onBindViewHolder only swaps its images and listener.
        DateViewHolder dateViewHolder = new DateViewHolder(dateGroup, imageLoader, photos, photoIndex, selectedPaths);
        return dateViewHolder;
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private final ImageGridView imageGrid;
        private final TextView dateText;
        private final View topDivider;

        public DateViewHolder(View itemView, ImageLoader imageLoader, List<MediaPhoto> list, int position,
                              ArrayList<String> selectedPaths) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.top);
            dateText = (TextView) itemView.findViewById(R.id.tv_time);
            imageGrid = (ImageGridView) itemView.findViewById(R.id.igv);
            imageGrid.setOptImage(list, position);
            imageGrid.setPhotoList(selectedPaths);
            imageGrid.setHttp(imageLoader);
        }
    }
}
