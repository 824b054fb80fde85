/*
 * Shows a two-page pager whose first page lists cloud-disk folders and whose second page shows a
 * four-column grid of photos. Both pages are built once in the constructor and then reused. The
 * folderItems and photoList lists are handed by reference to FolderAdapter and SelectPhotoAdapter,
 * so the refresh methods clear and refill them in place and then notify those adapters. Tapping a
 * folder first calls the outside listener and then asks the repository to load that folder by its
 * key. loadPhotos(key) copies the repository's photos for a key into the grid.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.CloudDiskPath;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.CloudDiskLoader;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {
    private final CloudDiskLoader repository;
    private final LayoutInflater inflater;
    /**
     * Holds the two page views by index, 0 for the folder list and 1 for the photo grid; getCount
     * returns its length, 2.
     */
    private final View[] pageViews;
    private final Context context;
    private final ArrayList<FolderItem> folderItems;
    private FolderAdapter folderAdapter;
    private SelectPhotoAdapter photoAdapter;
    private List<MediaPhoto> photoList;
    private ArrayList<String> selectedPaths;
    private ItemClickListener itemClickListener;
    /**
     * Photos passed to SelectPhotoAdapter as already chosen; the grid shows its mark on any photo
     * contained in this list.
     */
    private ArrayList<MediaPhoto> initialPhotos;

    public AlbumPagerAdapter(Context context, CloudDiskLoader repository, ArrayList<MediaPhoto> initialPhotos) {
        this.initialPhotos = initialPhotos;
        this.context = context;
        this.repository = repository;
        pageViews = new View[2];
        inflater = LayoutInflater.from(context);
        folderItems = new ArrayList<>();
        photoList = new ArrayList<>();

        initFolderPage();
        initPhotoPage();
    }

    private void initPhotoPage() {
        View view = inflater.inflate(R.layout.view_opt_photo_list, null);
        pageViews[1] = view;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_opt_photo_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        // Shares photoList by reference, so loadPhotos fills it in place and then only needs a
        // refresh.
        photoAdapter = new SelectPhotoAdapter(context, photoList, initialPhotos, repository.getImageLoader());
        recyclerView.setAdapter(photoAdapter);
    }

    private void initFolderPage() {
        View view = inflater.inflate(R.layout.view_opt_photo_list, null);
        pageViews[0] = view;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_opt_photo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter(context, folderItems, repository.getImageLoader());
        folderAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }

                FolderItem folder = folderItems.get(position);
                repository.loadFromJson(folder.key);
            }
        });
        recyclerView.setAdapter(folderAdapter);
    }

    public void refreshFolders() {
        // Clearing before rebuilding keeps the same list object that FolderAdapter reads from; a
        // null result from getPaths leaves the folder page empty.
        folderItems.clear();
        List<CloudDiskPath> folders = repository.getPaths();
        if (folders != null) {
            for (CloudDiskPath path : folders) {
                // Each path's name becomes the label and its id becomes the key later passed to
                // loadFromJson; these items have no cover path, so FolderAdapter shows its default
                // icon.
                folderItems.add(new FolderItem(path.getName(), path.getId()));
            }
        }

        folderAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnOptPhotoListener(ImageGridView.OnOptPhotoListener onOptPhotoListener) {
        if (photoAdapter != null) {
            photoAdapter.setOnPhotoClickListener(onOptPhotoListener);
        }

    }

    public void loadPhotos(String key) {
        photoList.clear();
        // A null photo list for the key leaves the grid empty instead of failing.
        if (repository.getPhotos(key) != null) {
            photoList.addAll(repository.getPhotos(key));
        }

        // refresh rebuilds the adapter's file names before notifying, which its selection check
        // needs once the list has changed.
        photoAdapter.refresh();
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        if (photoAdapter != null) {
            photoAdapter.setSelectedPaths(selectedPaths);
        }
    }

    public void refreshPhotos() {
        if (photoAdapter != null) {
            photoAdapter.refresh();
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The stored page view is only detached here, so instantiateItem can attach the same
        // instance again later.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews.length;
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
