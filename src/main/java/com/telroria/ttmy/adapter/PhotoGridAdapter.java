/*
 * Shows chosen photos in a grid and removes a photo from the list as soon as it is tapped, then
 * tells the outside listener. Each photo is compared with the photo at the same index in
 * originalPhotos, and a dark mask is shown when it is much smaller. setPhotos must be called
 * before the adapter is asked for its count, since photos starts as null.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.GridPhotoViewHolder> {
    private final Context context;
    private final ImageLoader imageLoader;
    private final List<MediaPhoto> originalPhotos;
    /**
     * Set by setPhotos and kept by reference, so removals on tap change the caller's list.
     */
    private List<MediaPhoto> photos;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the photo bound to this view, set in onBindViewHolder.
            MediaPhoto photo = (MediaPhoto) view.getTag();
            // Removal and the notify happen before the listener runs, so the listener sees the
            // shortened list.
            removePhoto(photo);
            if (photoClickListener != null) {
                photoClickListener.onClick(view, photo);
            }
        }
    };
    private ImageGridView.OnOptPhotoListener photoClickListener;

    public PhotoGridAdapter(Context context, ImageLoader imageLoader, List<MediaPhoto> originalPhotos) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.originalPhotos = originalPhotos;
    }

    private void removePhoto(MediaPhoto photo) {
        photos.remove(photo);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(GridPhotoViewHolder holder, int position) {
        MediaPhoto photo = photos.get(position);
        // Matched by index with photos, so originalPhotos must have at least as many entries.
        MediaPhoto oriPhoto = this.originalPhotos.get(position);
        holder.itemView.setTag(photo);
        holder.darkMask.setVisibility(View.INVISIBLE);
        Logger.debug("onBindViewHolder", "onBindViewHolder: h1=" + photo.getHeight() + " w1=" + photo.getWidth() + " h2=" + oriPhoto.getHeight() + " w2=" + oriPhoto.getWidth());
        // Masked when either side is below 60% of the original; e.g. against a 1000x800 original,
        // a 550x700 photo is masked because 550 is less than 600.
        if (photo.getHeight() < oriPhoto.getHeight() * .6f || photo.getWidth() < oriPhoto.getWidth() * .6f) {
            holder.darkMask.setVisibility(View.VISIBLE);
        }

        // The placeholder is set first so a recycled cell does not show an earlier image while
        // loading.
        holder.imageView.setImageResource(R.mipmap.moren);
        imageLoader.display(photo.getPath(), holder.imageView, null);
    }

    public void setOnPhotoClickListener(ImageGridView.OnOptPhotoListener clickListener) {
        this.photoClickListener = clickListener;
    }

    public void setPhotos(ArrayList<MediaPhoto> selectedPhotos) {
        this.photos = selectedPhotos;
    }

    @Override
    public GridPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.gallery_item1, null);
        itemView.setOnClickListener(clickListener);
        return new GridPhotoViewHolder(itemView);
    }

    static class GridPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView darkMask;
        private ImageView imageView;

        public GridPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView1);
            darkMask = (ImageView) itemView.findViewById(R.id.image_dark);
        }
    }
}
