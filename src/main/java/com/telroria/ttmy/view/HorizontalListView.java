/*
 * Builds one child per adapter item and lays them out in a single row shifted left by scrollX.
 * Drags seen by the GestureDetector change scrollX and request a new layout, and a tap is matched
 * to the child under the finger. Children are created only when their count differs from the
 * adapter's, so the DataSetObserver drops them on each change to force a rebuild on the next
 * measure or layout. contentWidth is found in onLayout and bounds how far scrollTo may go.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right: every item of the adapter is a child, the row scrolls by dragging
 * and a tap on an item calls the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted left; scrollTo keeps it between 0 and contentWidth minus the view
	 * width.
	 */
	private int scrollX;
	/**
	 * Total width of the children plus both paddings at the last layout; 0 until then.
	 */
	private int contentWidth;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Dropping every child makes the count differ from the adapter's, so fillChildren
			// rebuilds all items even when the item count is unchanged.
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the last position minus the current one, so a drag to the left raises
				// scrollX.
				scrollTo(scrollX + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child edges already include the scroll shift, so they compare directly with
					// the touch x. The child index equals the adapter position because every item
					// is a child, in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void scrollTo(int x) {
		// Example: contentWidth 1000 and width 400 allow 0 to 600, so x 700 gives 600. Content
		// narrower than the view always gives 0.
		scrollX = Math.max(0, Math.min(x, contentWidth - getWidth()));
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left end.
		scrollX = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fillChildren();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unspecified specs let each item take its own size.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width stays as super measured it; height becomes the tallest child plus padding unless
		// the parent fixed it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
		}
	}

	private void fillChildren() {
		// Rebuilt only when the count differs. No views are recycled, because getView is always
		// passed null.
		if (adapter == null || getChildCount() == adapter.getCount()) return;
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, i, params, true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fillChildren();
		// Example: left and right padding 10, children 100 and 200 wide, scrollX 50: the children
		// start at -40 and 60, x ends at 260, and contentWidth is 260 + 50 + 10 = 320.
		int x = getPaddingLeft() - scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children measured in onMeasure are not measured again unless they asked for layout
			// or still have zero width.
			if (child.isLayoutRequested() || child.getMeasuredWidth() == 0) {
				child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			}
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + scrollX + getPaddingRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
