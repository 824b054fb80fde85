/*
 * Shows a folder's photos as a four-column grid of square cells and marks selections in two ways.
 * The mark over a photo shows when the photo is in the selectedPhotos list given at construction.
 * The badge shows when the photo's file name matches an entry built by setSelectedPaths. fileNames
 * holds one name per photo in the same order, so it must be rebuilt through refresh whenever the
 * photos list changes. Taps go to the outside listener with the mark view and the tapped photo.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.CloudDiskLoader;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

public class SelectPhotoAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Held by reference; its owner refills it and then calls refresh.
     */
    private final List<MediaPhoto> photos;
    private final List<MediaPhoto> selectedPhotos;
    private final ImageLoader imageLoader;
    private final int itemPadding;
    /**
     * File name of each entry in photos, at the same index; isSelected reads it by adapter
     * position.
     */
    private ArrayList<String> fileNames;
    /**
     * Kept only to test for null in onBindViewHolder; the matching itself uses selectedEntries.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<SelectedPath> selectedEntries;
    private ImageGridView.OnOptPhotoListener photoClickListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (photoClickListener != null) {
                // Passes the mark view rather than the whole cell, together with the photo set as
                // the tag in onBindViewHolder.
                photoClickListener.onClick(view.findViewById(R.id.ivCover), (MediaPhoto) view.getTag());
            }
        }
    };


    public SelectPhotoAdapter(Context context, List<MediaPhoto> photos, List<MediaPhoto> selectedPhotos, ImageLoader imageLoader) {
        this.fileNames = new ArrayList<>();
        this.selectedEntries = new ArrayList<>();
        this.context = context;
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
        this.imageLoader = imageLoader;
        this.itemPadding = (int) context.getResources().getDimension(R.dimen.dp_2);
        buildFileNames();
    }

    private void buildFileNames() {
        fileNames.clear();
        for (MediaPhoto photo : photos) {
            // Removes that fixed suffix, then keeps the text after the last slash, e.g. a/b/c.jpg
            // gives c.jpg; a path with no slash is kept whole because lastIndexOf returns -1.
            String path = photo.getPath().replace("?imageView2/2/w/300", "");
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            fileNames.add(name);
        }

    }

    /**
     * Linear scan over the selected entries; a photo counts as selected when its file name equals
     * either the key or the file name of any entry.
     */
    private boolean isSelected(int position) {
        boolean selected = false;
        String fileName = fileNames.get(position);
        for (SelectedPath selectedPath : selectedEntries) {
            if (fileName.equals(selectedPath.path) || fileName.equals(selectedPath.name)) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectPhotoViewHolder holder = (SelectPhotoViewHolder) viewHolder;
        MediaPhoto photo = photos.get(position);

        holder.itemView.setTag(photo);
        holder.itemView.setOnClickListener(clickListener);

        // Membership uses the list's contains, so it depends on MediaPhoto's equals.
        if (selectedPhotos != null && selectedPhotos.contains(photo)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }

        holder.image.setImageResource(R.mipmap.moren);
        imageLoader.display(photo.getPath(), holder.image, null);

        // The badge stays hidden whenever setSelectedPaths has not been given a list.
        if (selectedPaths != null && isSelected(position)) {
            holder.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnPhotoClickListener(ImageGridView.OnOptPhotoListener clickListener) {
        this.photoClickListener = clickListener;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        selectedEntries.clear();
        if (selectedPaths != null) {
            // Earlier entries are cleared, so only the latest paths count. Null
            // and empty paths are skipped.
            for (String path : selectedPaths) {
                if (path == null || path.isEmpty()) {
                    continue;
                }

                SelectedPath selected = new SelectedPath();
                // Same name rule as buildFileNames, but without removing the suffix.
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                selected.name = fileName;
                // The second value that isSelected compares against file names.
                selected.path = CloudDiskLoader.buildFileKey(path);
                selectedEntries.add(selected);
            }

        }
    }

    public void refresh() {
        // Names are rebuilt before notifying so that isSelected reads indexes matching the current
        // photos.
        buildFileNames();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView = View.inflate(context, R.layout.item_opt_photo, null);
        return new SelectPhotoViewHolder(photoView);
    }

    class SelectedPath {
        String path;
        String name;
    }

    private class SelectPhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView selectedMark;
        private final ImageView image;
        private final ImageView selectedBadge;

        private SelectPhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ivPhoto);
            selectedMark = (ImageView) itemView.findViewById(R.id.ivCover);
            selectedBadge = (ImageView) itemView.findViewById(R.id.ivCover2);

            ViewGroup.LayoutParams imgParams = image.getLayoutParams();
            ViewGroup.LayoutParams coverParams = selectedMark.getLayoutParams();
            ViewGroup.LayoutParams coverParams2 = selectedBadge.getLayoutParams();

            // Four cells per row less padding, e.g. a 1080-pixel-wide screen gives 270 minus
            // itemPadding; the photo, mark and badge all get this square size so they overlay
            // exactly.
            int viewSize = App.screenSize.x / 4 - itemPadding;
            imgParams.height = imgParams.width = viewSize;
            coverParams.height = coverParams.width = viewSize;
            coverParams2.height = coverParams2.width = viewSize;

            image.setLayoutParams(imgParams);
            selectedMark.setLayoutParams(coverParams);
            selectedBadge.setLayoutParams(coverParams2);
        }
    }
}
