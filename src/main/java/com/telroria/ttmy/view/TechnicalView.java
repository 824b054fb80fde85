/*
 * Arranges child views in rows that wrap like words on a line. onMeasure measures every child,
 * takes the full offered width and, unless the height is exact, adds up the row heights. onLayout
 * then places the children using the same gaps and the same wrapping rule, so the height reserved
 * matches the rows that are drawn.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telroria.ttmy.R;

/**
 * Lays out its children left to right and wraps to a new row when the next child no longer fits.
 */
public class TechnicalView extends ViewGroup {

    /**
     * Horizontal gap between neighbours in a row and vertical gap between rows, both read once
     * from the dp_10 dimension.
     */
    private final int leftP, topP;

    public TechnicalView(Context context) {
        this(context, null);
    }

    public TechnicalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TechnicalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        leftP = (int) context.getResources().getDimension(R.dimen.dp_10);
        topP = (int) context.getResources().getDimension(R.dimen.dp_10);
    }

    /**
     * Replays the onLayout wrapping over children that are already measured, counting each row as
     * its tallest child plus topP. Example: width 300, gaps 10 and three 100x40 children. The row
     * breaks before the third child because 210 + 100 + 10 > 300, so the height is 50 + 50 = 100.
     */
    private int measureHeight(int mode, int size, int width) {
        int height = 0;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                height = size;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                final int count = getChildCount();
                int line_height = 0;
                // Starting at -leftP cancels the gap added before a row's first child, so for that
                // child the test reduces to child_width > width.
                int offset = -leftP;
                for (int i = 0; i < count; i += 1) {
                    View child = getChildAt(i);
                    int child_width = child.getMeasuredWidth();
                    if (offset + child_width + leftP > width) {
                        height += line_height;
                        offset = -leftP;
                        line_height = child.getMeasuredHeight() + topP;
                    }
                    line_height = Math.max(child.getMeasuredHeight() + topP, line_height);
                    // The open row is added only at the last child; with no children the height
                    // stays 0.
                    if (i == count - 1)
                        height += line_height;
                    offset += child_width + leftP;
                }
                break;
        }
        return height;
    }

    /**
     * Returns the spec size in every mode, so the view always claims the whole offered width.
     */
    private int measureWidth(int mode, int size) {
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                return size;
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int count = getChildCount();
        int line_height = 0;
        int top = 0;
        int left = 0;
        for (int i = 0; i < count; i += 1) {
            View child = getChildAt(i);
            int child_width = child.getMeasuredWidth();
            int child_height = child.getMeasuredHeight();
            // A child that starts a row is placed even when it is wider than the view, so an
            // oversized child never leaves an empty row above it.
            if (left != 0 && left + child_width > width) {
                left = 0;
                top += line_height + topP;
                line_height = 0;
            }
            child.layout(left, top, left + child_width, top + child_height);
            left += child_width + leftP;
            line_height = Math.max(child_height, line_height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec);
        int width_size = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);
        int height_size = MeasureSpec.getSize(heightMeasureSpec);
        width_size = measureWidth(width, width_size);
        // Children must be measured before measureHeight, because it reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        height_size = measureHeight(height, height_size, width_size);
        setMeasuredDimension(width_size, height_size);
    }
}
