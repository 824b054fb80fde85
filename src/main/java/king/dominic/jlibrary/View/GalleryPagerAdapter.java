/*
 * Pages a list of image paths by inflating an item layout for each page and handing its IV view to
 * the ImageLoader. Views that destroyItem detaches are queued and reused by the next
 * instantiateItem. The IV of each attached position is kept by position, so the
 * GalleryView.LayoutCallback methods can resize or re-alpha pages that are on screen. Width and
 * alpha set through those callbacks also become the defaults for pages created later.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import king.dominic.jlibrary.JLibraryResources;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

public class GalleryPagerAdapter extends PagerAdapter implements GalleryView.LayoutCallback {
	private final Context context;
	private final ImageLoader loader;
	private final List<String> paths;
	private final ImageView.ScaleType scaleType;
	private final DisplayOptions options;
	/**
	 * Entries are added in createItemView and removed in destroyItem.
	 */
	private final HashMap<Integer, IV> loadedViews;
	/**
	 * Queue of detached page views: pollRecycledView takes from the head and destroyItem appends
	 * at the tail.
	 */
	private final LinkedList<View> recycledViews;
	private final boolean looping;
	private final GalleryView.SizeChangeListener sizeChangeListener;
	/**
	 * Width given to every new page; starts at the builder value and is replaced by layoutItem.
	 */
	private int imageWidth;
	/**
	 * Alpha given to new pages; scaleBy replaces it without touching pages already shown.
	 */
	private float alpha;
	
	
	private GalleryPagerAdapter(Builder builder) {
		this.context = builder.context;
		this.paths = builder.paths;
		this.loader = builder.loader;
		this.options = builder.options;
		this.imageWidth = builder.imageWidth;
		this.alpha = builder.alpha;
		this.scaleType = builder.scaleType;
		this.sizeChangeListener = builder.sizeChangeListener;
		this.looping = builder.looping;
		this.loadedViews = new HashMap<Integer, IV>();
		recycledViews = new LinkedList<View>();
	}
	
	/**
	 * Context, paths and loader are required. Alpha defaults to 1, scale type to FIT_CENTER, and
	 * width to 0 unless set.
	 */
	public static class Builder {
		private final Context context;
		private final List<String> paths;
		private final ImageLoader loader;
		private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
		private DisplayOptions options;
		private int imageWidth;
		private float alpha = 1f;
		private GalleryView.SizeChangeListener sizeChangeListener;
		private boolean looping = true;
		
		public Builder(Context context,
		final List<String> paths, final ImageLoader loader) {
			this.context = context;
			this.paths = paths;
			this.loader = loader;
		}
		
		public Builder setAlpha(float alpha) {
			this.alpha = alpha;
			return this;
		}
		
		public Builder setImageWidth(int width) {
			this.imageWidth = width;
			return this;
		}
		
		public Builder setSizeChangeListener(GalleryView.SizeChangeListener l) {
			this.sizeChangeListener = l;
			return this;
		}
		
		public Builder setOptions(DisplayOptions options) {
			this.options = options;
			return this;
		}
		
		public GalleryPagerAdapter build() {
			return new GalleryPagerAdapter(this);
		}
	}
	
	@Override
	public int getCount() {
		// A null path list reports no pages.
		return paths== null? 0:paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createItemView(container, position);
	}
	
	private View pollRecycledView() {
		// Returns null when nothing is queued, so the caller inflates a fresh layout.
		return recycledViews.isEmpty()?null:recycledViews.remove();
	}
	
	
	private View createItemView(ViewGroup container, int position) {
		View v = pollRecycledView();
		if(v == null) {
			v = View.inflate(context, JLibraryResources.Layout.item_galler, null);
		}
		// Listener, width and alpha are set on every call because a recycled view still carries
		// the settings of the page it last showed.
		IV iv = (IV)v.findViewById(JLibraryResources.Id.iv);
		iv.setOnSizeChangeListener(sizeChangeListener);
		iv.setIVWidth(imageWidth);
		iv.setAlpha(alpha);
		container.addView(v);
		loader.display(paths.get(position), iv, options);
		// Keyed by adapter position, the same index that scaleAt and layoutItemAt look up.
		loadedViews.put(position, iv);
		return v;
	}
	
	@Override
	public void scaleBy(float alpha) {
		this.alpha = alpha;
	}
	
	@Override
	public void scaleAt(float alpha, int index) {
		// Positions that are not attached have no entry, so the call does nothing for them.
		IV iv = loadedViews.get(index);
		if (iv != null) {
			iv.setAlpha(alpha);
		}
	}
	
	@Override
	public void layoutItem(int width, int height, ImageView.ScaleType scaleType) {
		// Stored before the empty check so pages created after this call also get the new width,
		// even when none are attached yet.
		imageWidth = width;
		if (loadedViews.isEmpty()) {
			return;
		}
		for (IV v : loadedViews.values()) {
			v.setIVWidth(imageWidth);
			// A null scale type leaves each page's current scale type unchanged.
			if (scaleType != null)
				v.setScaleType(scaleType);
		}
	}
	
	@Override
	public void layoutItemAt(int width, int height, ImageView.ScaleType scaleType,
			int index) {
		IV iv = loadedViews.get(index);
		if (iv != null) {
			iv.setIVWidth(width);
			if (scaleType != null)
				iv.setScaleType(scaleType);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page object is the view itself, as returned by createItemView, which is why
		// isViewFromObject compares by identity.
		View view = (View)object;
		container.removeView(view);
		loadedViews.remove(position);
		recycledViews.add(view);
	}

}
