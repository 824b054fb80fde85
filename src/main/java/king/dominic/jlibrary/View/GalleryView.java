/*
 * Lays out a pager as a gallery: the current page is shown wide and at full scale, and its
 * neighbours are narrower, half scale and pulled in by a negative page margin. start derives the
 * sizes from the screen width, and initPages builds the adapter, which also serves as the
 * LayoutCallback. The callback's first usable size report rescales the sizes to fit this view's
 * height. PageScrollRelay turns scroll offsets into per-page width and scale changes through
 * applyPageScale, and it forwards every event to the optional outside listener.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import king.dominic.jlibrary.JLibraryResources;
import king.dominic.jlibrary.log.Log2;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

/**
 * 说明：画廊效果视图
 */
public class GalleryView extends FrameLayout {

    /**
     * Its adapter must be the object held in layoutCallback, because initPages sets one and the
     * same object as both.
     */
    private final JViewPager viewPager;
    private int centerWidth;
    private int centerIndex;
    private LayoutCallback layoutCallback;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int firstPage = 0;
    private ImageView.ScaleType scaleType;
    private int  pageCount;
    private int pageWidth;

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = View.inflate(context, JLibraryResources.Layout.layout_gallery, null);
        viewPager = (JViewPager) rootView.findViewById(JLibraryResources.Id.j_page);
        addView(rootView);
    }

    /**
     * The 0.9 factor is used only when the position equals centerIndex. With scale 0.8 and factor
     * 1.0, a pageWidth of 700 becomes 560. updateLayout then pushes the new sizes to the items.
     */
    private float scaleForPage(float scale, int positon) {
        float reviseScale = 1;
        if (positon == centerIndex) {
            reviseScale = 0.9f;
        } else {
            reviseScale = 1.0f;
        }
        Log2.warn("GalleryView", positon + "-" + centerWidth + "setLayoutParams: " + reviseScale);
        //适当调整缩放比例
        pageWidth = (int) (pageWidth * scale * reviseScale);
        centerWidth = (int) (centerWidth * scale * reviseScale);
        centerIndex = (int) (centerIndex * scale * reviseScale);
        updateLayout();
        return reviseScale;
    }

    /**
     * Every item is first set to the centerIndex width at half scale, and then firstPage is
     * overridden to centerWidth at full scale. The order matters: swapped, the first page would
     * lose its larger size.
     */
    private void updateLayout() {
        layoutCallback.layoutItem(centerIndex, ViewGroup.LayoutParams
                .WRAP_CONTENT, scaleType);
        layoutCallback.layoutItemAt(centerWidth, ViewGroup.LayoutParams.WRAP_CONTENT, scaleType,
                firstPage);
        layoutCallback.scaleBy(0.5f);
        layoutCallback.scaleAt(1.0f, firstPage);
    }

    private void setCenterSize(int centerWidth, int centerIndex) {
        this.centerWidth = centerWidth;
        this.centerIndex = centerIndex;
    }

    /**
     * As offset goes from 0 to 1, the left page grows from centerIndex to centerWidth and from
     * scale 0.5 to 1, while the right page shrinks the other way. With centerWidth 700,
     * centerIndex 630 and offset 0.5, both pages get 665 at scale 0.75.
     */
    private void applyPageScale(int left, int right, float offset) {
        int leftDc = (int) ((centerWidth - centerIndex) * offset);
        int rightDc = (int) ((centerWidth - centerIndex) * offset);
        // Skipped for -1 or pageCount, which are positions outside the adapter.
        if (left != -1 && left != pageCount) {
            //左大右小，分别移动
            layoutCallback.layoutItemAt(centerIndex + leftDc, ViewGroup.LayoutParams.WRAP_CONTENT,
                    null, left);
            layoutCallback.scaleAt(0.5f + offset / 2, left);
        }
        layoutCallback.layoutItemAt(centerWidth - rightDc, ViewGroup.LayoutParams.WRAP_CONTENT,
                null, right);
        layoutCallback.scaleAt(1.0f - offset / 2, right);
    }

    private void initPages(List<String> urls, ImageLoader imageLoader, int pageWidth, int
            centerWidth, DisplayOptions options) {
        // The pageWidth argument is stored as centerWidth and the centerWidth argument as
        // centerIndex. With a 1000 px screen, start passes 700 and 630.
        setCenterSize(pageWidth, centerWidth);
        // Without caller options, images are requested at 500 by 2500.
        DisplayOptions _options = options == null ? new DisplayOptions().setWidth(500).setHeight
                (2500) : options;
        layoutCallback = new GalleryPagerAdapter.Builder(getContext(), urls, imageLoader).setAlpha(0.5f)
                .setImageWidth(centerWidth)
                .setOptions(_options).setSizeChangeListener(new SizeChangeListener() {
                    //根据view的高度修改viewpager的页边距
                    boolean first = true;//保证仅执行一次

                    @Override
                    public void onSizeChanged(ViewGroup.LayoutParams vp) {
                        int curHeight = GalleryView.this.getHeight();
                        // Acts only on the first report where this view has a positive height
                        // smaller than the item's height, for example 800 against 1000, which
                        // gives scale 0.8.
                        if (first
                                && curHeight < vp.height
                                && curHeight > 0) {
                            first = false;
                            float scale = curHeight * 1.0f / vp.height;
                            //根据高度缩放
                            GalleryView.this.scaleForPage(scale, vp.width);
                            //修改页边距（间距）
                            viewPager.setPageMargin((int) -(GalleryView.this.getWidth() - 0.7 * GalleryView.this.pageWidth));
                        }
                    }
                }).build();
        // The cast requires the builder to return a PagerAdapter.
        viewPager.setAdapter((PagerAdapter) layoutCallback);
        // pageCount must be set before scrolling starts, because applyPageScale compares against
        // it.
        pageCount = urls.size();
        setupPager();
        updateLayout();
    }

    private void setupPager() {
        //设置开始页数
        viewPager.setCurrentItem(firstPage, false);
        //设置缓存页数
        viewPager.setOffscreenPageLimit(3);
        //设置页边距
        viewPager.setPageMargin(-(int) (getWidth() - 0.7 * pageWidth));
        // The margin is the negative of the view width minus 70% of pageWidth, so with width 1000
        // and pageWidth 1000 the pages overlap by 300 px.
        viewPager.addOnPageChangeListener(new PageScrollRelay());
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Stores the full screen width as pageWidth, then passes 70% and 63% of it as the item widths.
     */
    public void start(List<String> urls, ImageLoader imageLoader, int screenWidth,
                      DisplayOptions options) {
        pageWidth = screenWidth;
        initPages(urls, imageLoader, (int) (screenWidth * 0.7), (int) (screenWidth * 0.63),
                options);
    }

    public void setCurrentItem(int page) {
        this.viewPager.setCurrentItem(page);
    }

    public void setCurrentItem(int page, boolean scroll) {
        this.viewPager.setCurrentItem(page, scroll);
    }

    /**
     * Takes effect only if it is called before start, because setupPager and updateLayout read it
     * there.
     */
    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // A null scale type keeps the previous one. The layout is refreshed only once start has
        // created the callback.
        if (scaleType != null)
            this.scaleType = scaleType;
        if (layoutCallback != null)
            updateLayout();
    }

    public interface LayoutCallback {
        public void layoutItemAt(int centerWidth, int height, ImageView.ScaleType scaleType,
                                 int position);

        public void layoutItem(int centerWidth, int height, ImageView.ScaleType scaleType);

        public void scaleAt(float scale, int position);

        public void scaleBy(float scale);
    }

    public interface SizeChangeListener {
        public void onSizeChanged(ViewGroup.LayoutParams vp);
    }

    /**
     * Works out the scroll direction once per page selection: the first callback only records a
     * baseline offset, and the second fixes forward until onPageSelected resets the flags.
     */
    private class PageScrollRelay implements ViewPager.OnPageChangeListener {
        private int lastOffsetPixels;
        private boolean firstScroll = true;
        private boolean forward;
        private boolean needDirection = true;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (GalleryView.this.pageChangeListener != null)
                GalleryView.this.pageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (!firstScroll) {
                if (lastOffsetPixels > positionOffsetPixels) {//左
                    if (needDirection)
                        forward = false;
                    // Going forward, position+1 grows with positionOffset. Going backward,
                    // position grows as the offset falls, so 1 - positionOffset is passed.
                    if (forward)//右--->左, 反向
                        GalleryView.this.applyPageScale(position + 1, position, positionOffset);
                    else
                        GalleryView.this.applyPageScale(position, position + 1, 1.0f - positionOffset);
                } else {//右
                    if (needDirection)
                        forward = true;
                    if (forward)
                        GalleryView.this.applyPageScale(position + 1, position, positionOffset);
                    else
                        GalleryView.this.applyPageScale(position, position + 1, 1.0f - positionOffset);

                }
                // Holds the direction for the rest of this swipe, even if the finger reverses.
                needDirection = false;
            }
            firstScroll = false;
            lastOffsetPixels = positionOffsetPixels;
            if (GalleryView.this.pageChangeListener != null)
                GalleryView.this.pageChangeListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the direction detection so that the next swipe starts fresh.
            lastOffsetPixels = 0;
            firstScroll = true;
            needDirection = true;
            if (GalleryView.this.pageChangeListener != null)
                GalleryView.this.pageChangeListener.onPageSelected(position);
        }
    }
}
