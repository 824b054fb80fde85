/*
 * A Scroller that runs every startScroll over one configured duration in milliseconds, 1500 unless
 * setDuration changes it, whatever duration the caller asks for.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

	private int duration =1500;
	
	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The overload without a duration is routed through the configured one as well.
		super.startScroll(startX, startY, dx, dy, duration);
	}

	// The requested duration is ignored in favour of the configured one.
	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
