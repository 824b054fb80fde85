// Stand-in for the HaoRan ImageFilter library's filter type (no registry serves it): a small working replacement.
package haoran.imagefilter;

import android.graphics.Bitmap;

/**
 * A pixel filter. The app only builds filters and hands them on (view/FilterPopWindow); process is
 * the one member added beyond that, so that a filter can be applied at all.
 */
public interface IImageFilter {

    /** Returns a new ARGB_8888 bitmap: src filtered. src is left as it is. */
    Bitmap process(Bitmap src);
}
