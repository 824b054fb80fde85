/*
 * Each scroll callback decides whether the list is at its top and enables the attached
 * SwipeRefreshLayout only then. With no layout attached, scrolling changes nothing.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表：外层的下拉刷新只在列表滚到顶部时才可用。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to itself; another setOnScrollListener call would replace this and stop
        // the check.
        setOnScrollListener(this);
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (swipeRefreshLayout != null) {
            // At the top means position 0 is the first visible item and its top is not above the
            // list's top; an empty list counts as at the top. A first item with top -5 disables
            // refresh.
            boolean atTop = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            swipeRefreshLayout.setEnabled(atTop);
        }
    }
}
