/*
 * Builds and holds the adapter for a two-page view vp that shows grouped MediaPhoto items, and
 * keeps the photo list, selected index, selected paths and photo listener in fields. The setters
 * can be called before or after initView: each stores its value and forwards it to the adapter
 * only if the adapter already exists. setupAdapter reads those stored fields, so values set
 * earlier are applied when the adapter is built. The adapter is built once, by whichever of
 * initView or setDataSource runs last with both an activity and vp available.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.ItemClickListener;
import com.telroria.ttmy.adapter.GroupedPhotoPagerAdapter;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.View.JViewPager;
import king.dominic.jlibrary.http.ImageLoader;

public class OptPhotoFragment extends BaseFragment {
    @BindView(R.id.vp)
    JViewPager vp;
    private ImageLoader dataSource;
    private Map<String, List<MediaPhoto>> photoGroups;
    private ArrayList<String> photoPaths;
    private ImageGridView.OnOptPhotoListener photoListener;
    private List<MediaPhoto> photos;
    private int selectedIndex;
    private GroupedPhotoPagerAdapter adapter;

    @Override
    protected void initView() {
        ButterKnife.bind(this, inflateContent(R.layout.fragment_opt_photo));

        // Scrolling is turned off before the adapter is attached, so the page changes made in this
        // class come from its setCurrentItem calls.
        vp.setScrollable(false);

        // Covers setDataSource being called before the view was bound; the adapter == null check
        // stops a second adapter from being built.
        if (dataSource != null && adapter == null)
            setDataSource(dataSource, photoGroups);
    }

    private void setupAdapter(ImageLoader dataSource, Map<String, List<MediaPhoto>> photoGroups) {
        adapter = new GroupedPhotoPagerAdapter(getActivity(), dataSource);
        // Any item click returns vp to page 0 without animation.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                vp.setCurrentItem(0, false);
            }
        });
        // Every stored field is pushed into the new adapter here, so setters called before setup
        // are not lost.
        adapter.setPhotoGroups(photoGroups);
        adapter.setPhotos(photos, selectedIndex);
        adapter.setOnOptPhotoListener(photoListener);
        adapter.setSelectedPaths(photoPaths);

        vp.setAdapter(adapter);
        // Setup always opens on page 1, and item clicks send it back to page 0.
        vp.setCurrentItem(1);
    }

    public void setPhotoListener(ImageGridView.OnOptPhotoListener photoListener) {
        // Forwarded immediately when the adapter exists and also stored, so a later setupAdapter
        // applies the same listener.
        if (adapter != null)
            adapter.setOnOptPhotoListener(photoListener);

        this.photoListener = photoListener;
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        if (adapter != null)
            adapter.setSelectedPaths(photoPaths);
    }

    public void setPhotos(List<MediaPhoto> photos, int selectedIndex) {
        if (adapter != null)
            adapter.setPhotos(photos, selectedIndex);

        this.photos = photos;
        this.selectedIndex = selectedIndex;
    }

    public void setDataSource(ImageLoader dataSource, Map<String, List<MediaPhoto>> photoGroups) {
        this.dataSource = dataSource;
        this.photoGroups = photoGroups;

        // vp is only non-null after initView has bound the layout, so calls made before that only
        // store the arguments for initView to use.
        if (getActivity() != null && vp != null && adapter == null) {
            setupAdapter(dataSource, photoGroups);
        }
    }

    /**
     * Switches the pager to the given page without animation.
     *
     * @return true if the page was changed
     */
    public boolean selectPage(int page) {
        // Returns false both before vp is bound and when the page is already current. For example,
        // selectPage(1) right after setup returns false.
        if (vp != null && vp.getCurrentItem() != page) {
            vp.setCurrentItem(page, false);
            return true;
        }
        return false;
    }

    public void refresh() {
        // Does nothing before the adapter exists, and the refresh is not queued for later.
        if (adapter != null) {
            adapter.refreshDateList();
        }
    }
}
