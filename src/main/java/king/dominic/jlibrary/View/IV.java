/*
 * An image view that sizes itself from a fixed width and the first bitmap's height-to-width ratio.
 * Each resize is posted to the view's message queue, and the size listener sees the new layout
 * params before they are applied.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import king.dominic.jlibrary.log.Log2;

public class IV extends ImageView {
    private float aspectRatio = 0;
    /**
     * Creates ViewPager.LayoutParams when the view has none yet, so a size can still be reported
     * and set.
     */
    Runnable resizeTask = new Runnable() {
        @Override
        public void run() {
            ViewGroup.LayoutParams vp = IV.this
                    .getLayoutParams();
            if (vp == null)
                vp = new ViewPager.LayoutParams();
            vp.width = ivWidth;
            vp.height = (int) (aspectRatio * ivWidth);
            // Called before setLayoutParams, so the listener can compare the new height with the
            // current container height.
            if (sizeChangeListener != null)
                sizeChangeListener
                        .onSizeChanged(vp);
            IV.this
                    .setLayoutParams(vp);
        }
    };
    private int ivWidth;
    private GalleryView.SizeChangeListener sizeChangeListener;

    public IV(Context context, int ivWidth, float alpha, ScaleType scaleType) {
        super(context);
        this.ivWidth = ivWidth;
        this.setScaleType(scaleType);
        this.setAlpha(alpha);
    }

    public IV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void requestResize() {
        // Posting defers the resize until the view's queued work runs; several calls queue several
        // runs.
        this.post(resizeTask);
    }

    public void setIVWidth(int width) {
        ivWidth = width;
        Log2.warn("IV", "setIVWidth: " + width);
        requestResize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null
                && !bm.isRecycled()) {
            // Only the first valid bitmap sets the ratio: 1200 wide by 1800 high gives 1.5. Later
            // bitmaps keep that ratio.
            if (aspectRatio == 0)
                aspectRatio = 1.0f * bm.getHeight() / bm.getWidth();
            requestResize();
        }
        super.setImageBitmap(bm);
    }

    public void setOnSizeChangeListener(GalleryView.SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }
}
