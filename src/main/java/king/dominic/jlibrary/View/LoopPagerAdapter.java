/*
 * Pages a list of image URLs in a form suited to looping. The view list holds the real items with
 * a copy of the last one in front and a copy of the first at the end, so n URLs give n+2 pages.
 * Every view is created and handed to the ImageLoader at construction, and its URL is kept as the
 * view tag for click reporting.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

public class LoopPagerAdapter extends PagerAdapter{
	private List<View> views;
	private ImageLoader loader;
	
	public LoopPagerAdapter(Context context,ImageLoader loader,
			DisplayOptions options, List<String> ids) {
		initViews(context, loader, options, ids);
	}
	
	private void addImageView(Context context, String url,
			DisplayOptions options) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setTag(url);
		loader.display(url, iv, options);
		views.add(iv);
	}
	
	// Pads the list with the last item in front and the first item at the end for looping.
	private void initViews(Context context,ImageLoader loader,
			DisplayOptions options, List<String> ids) {
		this.loader = loader;
		views = new ArrayList<View>();
		int size = ids.size();
		// An empty list produces no views and no padding copies, so getCount returns 0.
		if (size == 0) {
			return;
		}
		addImageView(context, ids.get(size-1), options);
		for (String id:ids) {
			addImageView(context, id, options);
		}
		addImageView(context, ids.get(0), options);
	}
	
	public void setPageClickListener(LoopViewPager.OnPageClickListener listener) {
		int size = views.size();
		int index = 0;
		for (View view:views) {
			// Maps a view index to a real item index: the leading copy reports the last item, the
			// trailing copy reports item 0, and the rest shift down by one. With 3 URLs there are
			// 5 views, and indexes 0 to 4 report 2, 0, 1, 2, 0.
			view.setOnClickListener(new PageClickHandler(index == 0? size-3:(index == size-1?0: index-1), listener));
			index++;
		}
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from the prebuilt list, which holds the same view that
		// instantiateItem added.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	class PageClickHandler implements View.OnClickListener{

		private final int index;
		private final LoopViewPager.OnPageClickListener listener;
		
		PageClickHandler(int index, LoopViewPager.OnPageClickListener listener){
			this.index = index;
			this.listener = listener;
		}
		
		@Override
		public void onClick(View v) {
			// The listener gets the raw click first, then the page callback with the URL read back
			// from the view tag and the real item index.
			listener.onClick(v);
			listener.onPageClick(v, (String) v.getTag(), index);
		}
	}
	

}
