/*
 * Shows a two-page pager over photos already grouped by folder: page 0 lists one folder's photos
 * by date through a DateGroupAdapter, and page 1 lists the folders. Nothing is built until
 * setPhotoGroups, which makes the folder items, inflates both pages and creates new adapters each
 * time it runs. Tapping a folder calls the outside listener and then regroups that folder's photos
 * by date on the date page. Settings given before the pages exist are kept in fields and applied
 * when the pages are built.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.ImageLoader;

public class GroupedPhotoPagerAdapter extends PagerAdapter {
    /**
     * Always two entries, 0 for the date list and 1 for the folders; both stay null until
     * setPhotoGroups runs.
     */
    private final View[] pageViews;
    private final ImageLoader imageLoader;
    private final Context context;
    private final ArrayList<FolderItem> folders;
    private DateGroupAdapter dateAdapter;
    private Map<String, List<MediaPhoto>> photosByFolder;
    private ArrayList<String> selectedPaths;
    private ItemClickListener itemClickListener;
    private ImageGridView.OnOptPhotoListener optPhotoListener;

    public GroupedPhotoPagerAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        folders = new ArrayList<>();
        pageViews = new View[2];
    }

    private void initFolderPage() {
        View view = View.inflate(context, R.layout.view_opt_photo_list, null);
        pageViews[1] = view;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_opt_photo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        FolderAdapter adapter = new FolderAdapter(context, folders, imageLoader);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }

                FolderItem folder = folders.get(position);
                // Looks up the tapped folder's photos in the map given to setPhotoGroups and
                // replaces the date page's groups with them.
                dateAdapter.groupByDate(GroupedPhotoPagerAdapter.this.photosByFolder.get(folder.key));
            }
        });
        // Re-applies paths stored before this build; dateAdapter already exists here because
        // initDateListPage runs first.
        if (selectedPaths != null) {
            dateAdapter.setSelectedPaths(selectedPaths);
        }

        recyclerView.setAdapter(adapter);
    }

    private void initDateListPage() {
        View dateListView = View.inflate(context, R.layout.view_opt_photo_list, null);
        pageViews[0] = dateListView;
        RecyclerView dateList = (RecyclerView) dateListView.findViewById(R.id.rv_opt_photo_list);
        dateList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dateAdapter = new DateGroupAdapter(context, imageLoader);
        if (optPhotoListener != null) {
            dateAdapter.setOnPhotoClickListener(optPhotoListener);
        }
        dateList.setAdapter(dateAdapter);
    }

    public void refreshDateList() {
        if (dateAdapter != null) {
            dateAdapter.notifyDataSetChanged();
        }

    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnOptPhotoListener(ImageGridView.OnOptPhotoListener listener) {
        this.optPhotoListener = listener;
        // dateAdapter is used without a null check, so this call must follow setPhotoGroups.
        dateAdapter.setOnPhotoClickListener(listener);
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (dateAdapter != null) {
            dateAdapter.setSelectedPaths(this.selectedPaths);
        }
    }

    public void setPhotos(List<MediaPhoto> photos, int position) {
        // Also needs setPhotoGroups first; DateGroupAdapter only passes these values to rows it
        // creates afterwards.
        dateAdapter.setPhotos(photos, position);
    }

    public void setPhotoGroups(Map<String, List<MediaPhoto>> groups) {
        this.photosByFolder = groups;
        folders.clear();
        // Each group's first photo supplies the cover, so every list must hold at least one photo;
        // the label shows the key and the photo count.
        for (String key : groups.keySet()) {
            List<MediaPhoto> list = groups.get(key);
            FolderItem folder = new FolderItem(list.get(0).getPath(), key, list.size());
            folders.add(folder);
        }

        // The date page must be built first because the folder page reads dateAdapter.
        initDateListPage();
        initFolderPage();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // Views from an earlier setPhotoGroups call are not in the new array, so they get
        // POSITION_NONE and the pager replaces them after notifyDataSetChanged.
        for (View pageView : pageViews) {
            if (pageView == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews[position]);
        return pageViews[position];
    }

}
