/*
 * Runs an image carousel that advances one page every interval and wraps around: the adapter holds
 * one extra page at each end, and when scrolling rests on one of them the pager jumps without
 * animation to the matching real page. A private listener registered in the constructor turns
 * padded positions into real ones before passing them to the single listener kept by
 * setOnPageChangeListener. The advancing Runnable reposts itself, is cancelled on detach, and is
 * restarted on attach once startLoop has been called.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;
import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

/**
 * 模块作用：自动轮播的ViewPager。页面由LoopPagerAdapter在首尾各补一页，
 * 滑到补的页时跳回对应的真实页；监听器收到的是真实下标 0..n-1。
 */
public class LoopViewPager extends ViewPager {

    public interface OnPageClickListener {
        void onClick(View v);

        void onPageClick(View v, String url, int index);
    }

    private final FixedDurationScroller scroller;
    private long interval = 3000;
    private boolean looping;
    private OnPageChangeListener listener;
    private LoopPagerAdapter adapter;
    private OnPageClickListener clickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one page or none it only reschedules; it never stops by itself.
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, interval);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        scroller = new FixedDurationScroller(context, new DecelerateInterpolator());
        // The pager's private scroller field is replaced so setDuration controls how long a page
        // animation takes; if the reflection fails, the pager keeps its own scroller and
        // setDuration changes nothing.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(realIndex(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) listener.onPageSelected(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = adapter == null ? 0 : adapter.getCount();
                // Needs count above 2, that is at least one real page plus both pads; with 3 real
                // pages count is 5, so resting on 0 jumps to 3 and resting on 4 jumps to 1.
                if (state == SCROLL_STATE_IDLE && count > 2) {
                    int current = getCurrentItem();
                    if (current == 0) setCurrentItem(count - 2, false);
                    else if (current == count - 1) setCurrentItem(1, false);
                }
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * With 3 real pages (count 5), positions 0 to 4 map to 2, 0, 1, 2, 0: each pad reports the
     * real page it mirrors.
     */
    private int realIndex(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 2) return 0;
        if (position == 0) return count - 3;
        if (position == count - 1) return 0;
        return position - 1;
    }

    public void setDuration(int duration) {
        scroller.setDuration(duration);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startLoop() {
        // Removing first keeps at most one advance pending however often this is called.
        removeCallbacks(next);
        looping = true;
        postDelayed(next, interval);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setImages(ImageLoader loader, List<String> urls, DisplayOptions options) {
        adapter = new LoopPagerAdapter(getContext(), loader, options, urls);
        if (clickListener != null) adapter.setPageClickListener(clickListener);
        setAdapter(adapter);
        // The first real page is shown without a page-selected report: LoopView builds its dots
        // (the first one selected) only after this call.
        OnPageChangeListener owner = listener;
        listener = null;
        setCurrentItem(1, false);
        listener = owner;
    }

    public void setOnItemClickListener(OnPageClickListener listener) {
        clickListener = listener;
        if (adapter != null) adapter.setPageClickListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (looping) startLoop();
    }
}
