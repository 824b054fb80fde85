/*
 * An auto-scrolling image pager with a centred row of indicator dots, one per image, laid over its
 * bottom edge. startWithOptions hands the URLs to the pager and rebuilds the dots, and the page
 * listener marks only the selected page's dot. The dot padding and drawable can be changed before
 * or after the dots exist.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.JLibraryResources;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

/**
 * 模块作用：图片滚动控件
 */
public class LoopView extends FrameLayout {

    /**
     * Added before dotContainer, so in this FrameLayout the dots are drawn on top of the pager.
     */
    private final LoopViewPager loopPager;
    private final LinearLayout dotContainer;
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * dotPadding and dotDrawable apply to dots built later; their setters also update the dots
     * that already exist.
     */
    private int pageCount,dotPadding = 0,dotDrawable;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loopPager = new LoopViewPager(context);
        loopPager.setDuration(1500);
        dotContainer = new LinearLayout(context);
        addView(loopPager);
        addView(dotContainer);
        //default view
        FrameLayout.LayoutParams rlp = (LayoutParams) dotContainer.getLayoutParams();
        rlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rlp.bottomMargin = (int) getResources().getDimension(JLibraryResources.Dimen.dp_6);//default 6dp
        dotContainer.setLayoutParams(rlp);
        dotContainer.setGravity(Gravity.CENTER);
        //default viewpager view
        LayoutParams rlp2 = (FrameLayout.LayoutParams) loopPager.getLayoutParams();
        rlp2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        loopPager.setLayoutParams(rlp2);
        //pager change listener
        loopPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //更新指示器
                for (ImageView dot : dots) {
                    dot.setSelected(false);
                }
                dots.get(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });
    }

    /**
     * Replaces any earlier dots, so calling start again does not pile up indicators.
     */
    private void buildDots() {
        dotContainer.removeAllViews();
        dots.clear();
        for (int pi = 0; pi < pageCount; pi++) {
            ImageView img = new ImageView(getContext());
            img.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
            // Dots show the selected and unselected look through setSelected, so the drawable is
            // expected to change with the selected state.
            img.setImageResource(dotDrawable);
            dots.add(img);
            dotContainer.addView(img);
        }
        //默认选中第一个点
        dots.get(0).setSelected(true);
    }

    public void startLoop() {
        loopPager.startLoop();
    }

    //指示点资源
    public void setDotResource(int res) {
        dotDrawable = res;
        if(dots.size()!=0){
            for (ImageView iv : dots) {
                iv.setImageResource(dotDrawable);
            }
        }
    }

    /**
     * Passes the value to the pager's setInterval, whereas setLoopDuration passes it to
     * setDuration, which the constructor sets to 1500.
     */
    public void setDuration(long duration) {
        loopPager.setInterval(duration);
    }

    //轮番展示
    public void start(ImageLoader imageLoader, List<String> urls) {
        startWithOptions(imageLoader, urls, null);
    }
    public void startWithOptions(ImageLoader imageLoader, List<String> urls, DisplayOptions options) {
        // An empty list leaves the pager, dots and page count unchanged.
        if (urls.size() == 0)
            return;
        this.pageCount = urls.size();
        // The pager gets its images before the dots are rebuilt to match pageCount.
        loopPager.setImages(imageLoader, urls, options);
        buildDots();
    }

    public void setDotPadding(int padding) {
        dotPadding = padding;
        for (ImageView iv : dots) {
            iv.setPadding(padding, padding, padding, padding);
        }
    }
    public void setLoopDuration(int duration){
        loopPager.setDuration(duration);
    }
    public void setOnItemClickListener(LoopViewPager.OnPageClickListener onPageClickListener){
        loopPager.setOnItemClickListener(onPageClickListener);
    }
}
