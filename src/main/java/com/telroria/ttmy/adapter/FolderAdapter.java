/*
 * Lists folders as rows with a cover image and a title, and reports a tap on a row as its adapter
 * position to one ItemClickListener. The position is stored as the row view's tag at bind time,
 * and one shared click listener reads it back. The folder list is held by reference, so owners
 * change it in place and then notify this adapter.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.R;

import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private final Context context;
    private final List<FolderItem> folders;
    private final ImageLoader imageLoader;
    private ItemClickListener itemClickListener;
    /**
     * Shared by every row; the tag it reads is the position set in onBindViewHolder, so it matches
     * the row's latest binding.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    };

    public FolderAdapter(Context context, List<FolderItem> folders, ImageLoader imageLoader) {
        this.context = context;
        this.folders = folders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.itemView.setTag(position);
        FolderItem folder = folders.get(position);
        // The default icon is set first so a recycled row never keeps an earlier folder's cover,
        // and it stays when coverPath is null.
        holder.cover.setImageResource(R.mipmap.file_path);
        if (folder.coverPath != null) {
            imageLoader.display(folder.coverPath, holder.cover, null);
        }

        holder.title.setText(folder.label);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View folderView = View.inflate(context, R.layout.item_picture_select, null);
        FolderViewHolder viewHolder = new FolderViewHolder(folderView, clickListener);
        return viewHolder;
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;

        public FolderViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            cover = (ImageView) itemView.findViewById(R.id.iv_picture_select);
            title = (TextView) itemView.findViewById(R.id.it_picture_select);
        }
    }
}
