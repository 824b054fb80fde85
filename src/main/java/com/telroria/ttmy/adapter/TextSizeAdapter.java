/*
 * Offers five text sizes in a list, marks the chosen one with a check icon and returns the size
 * picked. Each row previews a fixed size, baseTextSize times 1.2 to the power of its index, while
 * the value returned by select comes from sizeList, which setCurrentSize can replace with sizes
 * around a given base.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.List;

public class TextSizeAdapter extends BaseAdapter {

	private List<Float> sizeList;
	/**
	 * Preview sizes for the rows; never changed after construction, unlike sizeList.
	 */
	private List<Float> textSizes;

	private Context context;

	private final float baseTextSize;
	/**
	 * -1 means no row is checked.
	 */
	private int selectedIndex;

	public TextSizeAdapter(Context context) {
		baseTextSize = context.getResources().getDimension(R.dimen.sp_10);
		this.context = context;
		Logger.debug("jgm", "select:" + selectedIndex);
		selectedIndex = -1;
		sizeList = new ArrayList<>();
		textSizes = new ArrayList<>();
		for (int i = 0; i < 5; ++i) {
			sizeList.add((float) (baseTextSize * Math.pow(1.2, i)));
			textSizes.add((float) (baseTextSize * Math.pow(1.2, i)));
		}
	}

	/**
	 * The index must be 0 to 4; redraws so that only that row shows the check.
	 */
	public float select(int selectIndex) {
		selectedIndex = selectIndex;
		this.notifyDataSetChanged();
		return sizeList.get(selectedIndex);
	}

	public void setCurrentSize(Float size, Float currentSize) {
		sizeList.clear();
		// Five 10% steps around size; e.g. size 20 gives about 16.53, 18.18, 20, 22 and 24.2.
		sizeList.add(size / 1.1f / 1.1f);
		sizeList.add(size / 1.1f);
		sizeList.add(size);
		sizeList.add(size * 1.1f);
		sizeList.add(size * 1.1f * 1.1f);

		for (int i = 0; i < sizeList.size(); i++) {
			Logger.debug("setTextSize", "currentSize:" + currentSize + "\t"
					+ "size:" + sizeList.get(i));
			// The 0.2 tolerance absorbs float rounding; with size 20 and currentSize 22, row 3 is
			// checked. If nothing matches, the previous selection stays.
			if (Math.abs(currentSize - sizeList.get(i)) < 0.2f) {
				selectedIndex = i;
				break;
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sizeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextSizeHolder holder;
		if (convertView == null) {
			holder = new TextSizeHolder();
			convertView = View.inflate(context, R.layout.item_text_size, null);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
			convertView.setTag(holder);
		} else {
			holder = (TextSizeHolder) convertView.getTag();
		}
		if (selectedIndex == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so the text stays aligned across rows.
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				textSizes.get(position));
		AbsListView.LayoutParams params;
		
		// Each row is a tenth of the screen height.
		params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.screenSize.y / 10);
		convertView.setLayoutParams(params);
		return convertView;
	}

	private static class TextSizeHolder {

		private ImageView checkIcon;
		private TextView sizeView;
	}
}
