package king.dominic.jlibrary.http;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hook applied to loaded bitmaps before they are shown.
 */
public interface BitmapProcessor {
    /**
     * @param bitmap the original bitmap
     * @param view   the imageview which bitmap will be set to
     * @return the processed bitmap
     */
    Bitmap process(Bitmap bitmap, ImageView view);
}
