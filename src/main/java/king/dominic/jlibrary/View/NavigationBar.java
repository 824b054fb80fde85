/*
 * A LinearLayout that builds items from paired text and image resource arrays, each item an
 * inflated layout holding a text and an icon, and keeps at most one of them selected. Styling read
 * from XML attributes (spacing, text color, text size, icon size) is applied to each item as it is
 * built. A click on an item selects it through setCurrentItem and then passes the item's index,
 * stored as its view tag, to the OnItemClickListener.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import king.dominic.jlibrary.JLibraryResources;

public class NavigationBar extends LinearLayout{

	private float paddingBetween;
	private ColorStateList textColor;
	private OnItemClickListener onItemClickListener;
	private float textSize;
	private float imageSize;
	
	public NavigationBar(Context context) {
		this(context, null);
	}
	
	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes, text color, text size and icon size keep the item layout's defaults,
		// and the spacing is 0.
		if (attrs != null) {
			TypedArray typed = context.obtainStyledAttributes(attrs,
					JLibraryResources.Styleable.NavigationBar);
			paddingBetween = typed.getDimension(
					JLibraryResources.Styleable.NavigationBar_nbPaddingBetween, 0);
			textColor = typed.getColorStateList(JLibraryResources.Styleable.NavigationBar_nbTextColor);
			textSize = typed.getDimension(
					JLibraryResources.Styleable.NavigationBar_nbTextSize, 0);
			imageSize = typed.getDimension(JLibraryResources.Styleable.NavigationBar_nbImageSize, 0);
			typed.recycle();
		}
	}
	
	public void setCurrentItem(int position) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Selection is by child index; a position outside 0 to count-1 leaves every child
			// unselected.
			getChildAt(i).setSelected(i == position);
		}
	}
	
	public void setItem(int[] textRes, int[]imageRes) {
		// Texts and images are paired by index, so differing lengths are rejected before any view
		// is added.
		if (textRes.length != imageRes.length) {
			throw new IllegalStateException("textRes.length != imageRes.length");
		}
		for (int i = 0; i < textRes.length; i++) {
			View v = View.inflate(getContext(), JLibraryResources.Layout.item_navigation, null);
			TextView tv = (TextView) v.findViewById(JLibraryResources.Id.text);
			ImageView iv = (ImageView) v.findViewById(JLibraryResources.Id.image);
			tv.setText(textRes[i]);
			iv.setImageResource(imageRes[i]);
			if (textColor != null) {
				tv.setTextColor(textColor);
			}
			// Only the text's top padding carries the configured spacing; the other sides are set
			// to 0.
			tv.setPadding(0, (int)paddingBetween, 0, 0);
			if (textSize != 0) {
				// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that
				// getDimension returned.
				tv.setTextSize(0, textSize);
			}
			if (imageSize != 0) {
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				params.width  = params.height = (int)imageSize;
				iv.setLayoutParams(params);
			}
			// The index stored here is what the click listener reads back.
			v.setTag(i);
			v.setOnClickListener(itemClickListener);
			// Zero width with weight 1 makes the items share the bar's width equally.
			LinearLayout.LayoutParams params = new LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			v.setLayoutParams(params);
			addView(v);
		}
		// The first child starts out selected.
		setCurrentItem(0);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			setCurrentItem(position);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(NavigationBar.this, v, position);
			}
		}
	};
	
	public interface OnItemClickListener {
		void onItemClick(ViewParent parent, final View view, final int position);
	}
	
}
