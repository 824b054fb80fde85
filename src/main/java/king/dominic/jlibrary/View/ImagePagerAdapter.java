/*
 * Pages a fixed set of drawable resources. One FIT_XY ImageView is built for each resource id up
 * front, and the same views are added and removed as the pager asks. Each view carries an
 * ItemClickHandler that reports its position and resource id to the item-click listener when one
 * is set.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private List<ImageView> images = new ArrayList<ImageView>();
	private AdapterView.OnItemClickListener onItemClickListener;
	
	public ImagePagerAdapter(Context context, List<Integer> id){
		// A null id list keeps the empty list from the field initializer, giving zero pages.
		if(id != null){
			images = new ArrayList<ImageView>();
			int position = 0;
			for(int i : id){
				ImageView iv = new ImageView(context);
				iv.setImageResource(i);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(new ItemClickHandler(iv, position, i));
				images.add(iv);
				position++;
			}
		}
	}
	
	@Override  
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(images.get(position));
		return images.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	
	class ItemClickHandler implements View.OnClickListener{

		private final View view;
		private final int position;
		private final long id;
		
		ItemClickHandler(View view, int position, long id){
			this.view = view;
			this.position = position;
			this.id = id;
		}
		
		@Override
		public void onClick(View v) {
			if(onItemClickListener != null){
				// No AdapterView exists here, so null is passed as the parent; the id is the
				// drawable resource id.
				onItemClickListener.onItemClick(null, view, position, id);
			}
		}

	}
}
