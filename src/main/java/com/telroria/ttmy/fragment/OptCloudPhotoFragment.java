/*
 * Hosts a pager of cloud-disk photos whose adapter is built only once both the bound pager and a
 * CloudDiskLoader exist. Whichever of the two arrives second triggers setupAdapter. The listener,
 * selected paths and photo list are stored here so each adapter build picks them up, and later
 * changes to the listener or the paths are pushed to a live adapter.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.AlbumPagerAdapter;
import com.telroria.ttmy.adapter.ItemClickListener;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.CloudDiskLoader;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;

import king.dominic.jlibrary.View.JViewPager;

public class OptCloudPhotoFragment extends BaseFragment {

	@BindView(R.id.vp)
	JViewPager vp;

	private ImageGridView.OnOptPhotoListener optPhotoListener;
	private AlbumPagerAdapter photoAdapter;
	private CloudDiskLoader photoSelector;
	private ArrayList<MediaPhoto> photos;
	private ArrayList<String> selectedPaths;

	private void setupAdapter() {
		photoAdapter = new AlbumPagerAdapter(getActivity(), photoSelector,
				photos);
		photoAdapter.setOnOptPhotoListener(optPhotoListener);
		photoAdapter.setOnItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(View view, int realPos) {
				// Tapping an item jumps straight to page 1 without animation.
				vp.setCurrentItem(1, false);
			}
		});
		photoAdapter.setSelectedPaths(selectedPaths);
		vp.setAdapter(photoAdapter);
		// The loader is started only after the adapter is attached to the pager.
		photoSelector.load();
	}

	public void setPhotoSelector(CloudDiskLoader photoSelector) {
		this.photoSelector = photoSelector;
		if (vp != null) {
			setupAdapter();
		}
	}

	public void setOnOptPhotoListener(ImageGridView.OnOptPhotoListener optPhotoListener) {
		this.optPhotoListener = optPhotoListener;
		if (photoAdapter != null) {
			photoAdapter.setOnOptPhotoListener(optPhotoListener);
		}
	}

	public void setSelectedPaths(ArrayList<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
		if (photoAdapter != null) {
			photoAdapter.setSelectedPaths(selectedPaths);
		}
	}

	/**
	 * Only the list is kept. It reaches the adapter at the next setupAdapter, so it has to be set
	 * before the selector or the view arrives.
	 */
	public void setPhotos(ArrayList<MediaPhoto> photos, int savedPage) {
		this.photos = photos;
	}

	/**
	 * Needs setupAdapter to have run; photoAdapter is null before then.
	 */
	public void addPhoto(String path) {
		photoAdapter.loadPhotos(path);
	}

	/**
	 * Returns true only when the pager exists and was on another page. The jump is not animated.
	 */
	public boolean selectPage(int position) {
		boolean isChanged = false;
		if (vp != null && vp.getCurrentItem() != position) {
			vp.setCurrentItem(position, false);
			isChanged = true;
		}
		return isChanged;
	}

	@Override
	protected void initView() {
		View view = inflateContent(R.layout.fragment_opt_photo);
		ButterKnife.bind(this, view);

		// Turns scrolling off on the pager, so pages change through setCurrentItem calls such as
		// selectPage or an item tap.
		vp.setScrollable(false);
		if (photoSelector != null) {
			setupAdapter();
		}
	}

	/**
	 * Like addPhoto, this needs the adapter to exist already.
	 */
	public void clearSelection() {
		photoAdapter.refreshFolders();
	}

	public void refreshAdapter() {
		if (photoAdapter != null) {
			photoAdapter.refreshPhotos();
		}
	}
}
