/*
 * An ImageView with a shadow drawable as its background. It records the height-to-width ratio of
 * each bitmap it is given, and once setAutoHeight has been called it resizes its own height to
 * keep that ratio at its current width.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import king.dominic.jlibrary.JLibraryResources;
import king.dominic.jlibrary.log.Log2;

public class SpecialEffectsImageView extends ImageView {
	
	private Bitmap bitmap;
	private int specialEffect = 1;
	private Paint paint;
	private boolean autoHeight = false;
	private boolean sizeLocked = false;
	private float shadowRadius = 25;
	private float aspectRatio = 0;
	private Runnable autoHeightRunnable = new Runnable() {
		@Override
		public void run() {
			ViewGroup.LayoutParams params = getLayoutParams();
			// For a bitmap 400 wide and 200 tall the ratio is 0.5, so a view 600 px wide gets a
			// height of 300.
			params.height = (int) (getWidth() * aspectRatio);
			setLayoutParams(params);
		};
	};
	
	public SpecialEffectsImageView(Context context) {
		this(context,null);
	}
	public SpecialEffectsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		setBackgroundResource(JLibraryResources.Drawable2.shadow);
		Log2.warn("SpecialEffectsImageView", "SpecialEffectsImageView");
	}
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShadowLayer(10, 5, 5, Color.DKGRAY);
	}
	
	public float getAspectRatio() {
		return aspectRatio;
	}
	
	public void setAutoHeight(){
		autoHeight = true;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Null or recycled bitmaps are ignored, which leaves the previous image and ratio in
		// place.
		if (bm == null || bm.isRecycled()) {
			return;
		}
		bitmap = bm;
		aspectRatio = (1f * bitmap.getHeight()) / bitmap.getWidth();
		if (autoHeight) {
			// Posted rather than run at once, so the height is computed on a later UI-thread pass
			// from the view's width at that time.
			post(autoHeightRunnable);
		}
		super.setImageBitmap(bm);
	}
	
	public void setSpecialEffect(int specialEffect) {
		this.specialEffect = specialEffect;
	}
	
}
