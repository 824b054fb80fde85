/*
 * Gives library code resource ids under its own class, each copied from the app's generated R and
 * grouped by kind as R groups them, so these ids and R's always match.
 */
package king.dominic.jlibrary;

import com.telroria.ttmy.R;

/**
 * The library's own resources, merged into the app's: each name points at the app's R.
 */
public final class JLibraryResources {

    public static final class anim {
        public static final int image_loader = R.anim.image_loader;
    }

    public static final class Layout {
        public static final int fragment_gallery = R.layout.fragment_gallery;
        public static final int item_galler = R.layout.item_galler;
        public static final int layout_gallery = R.layout.layout_gallery;
        public static final int layout_guidepage = R.layout.layout_guidepage;
        public static final int item_navigation = R.layout.item_navigation;
    }

    public static final class Id {
        public static final int galley = R.id.galley;
        public static final int image = R.id.image;
        public static final int iv = R.id.iv;
        public static final int j_page = R.id.j_page;
        public static final int viewPager = R.id.viewPager;
        public static final int dotParent = R.id.dotParent;
        public static final int text = R.id.text;
    }

    /**
     * Dimension ids; getDimension or getDimensionPixelSize turn them into pixels for the current
     * screen.
     */
    public static final class Dimen {
        public static final int dp_3 = R.dimen.dp_3;
        public static final int dp_6 = R.dimen.dp_6;
    }

    public static final class Drawable2 {
        public static final int shadow = R.drawable.shadow;
    }

    public static final class Styleable {
        /**
         * An attribute array for obtainStyledAttributes, and the same array object as R's, not a
         * copy; the NavigationBar_ ints below are indices into the TypedArray it returns.
         */
        public static final int[] NavigationBar = R.styleable.NavigationBar;
        public static final int NavigationBar_nbPaddingBetween = R.styleable.NavigationBar_nbPaddingBetween;
        public static final int NavigationBar_nbTextColor = R.styleable.NavigationBar_nbTextColor;
        public static final int NavigationBar_nbTextSize = R.styleable.NavigationBar_nbTextSize;
        public static final int NavigationBar_nbImageSize = R.styleable.NavigationBar_nbImageSize;
        /**
         * Same pattern for GuidePage: pass this array to obtainStyledAttributes and read each gp_
         * attribute at the index held by the field beside it.
         */
        public static final int[] GuidePage = R.styleable.GuidePage;
        public static final int GuidePage_gp_dotSelectedSrc = R.styleable.GuidePage_gp_dotSelectedSrc;
        public static final int GuidePage_gp_dotUnselectedSrc = R.styleable.GuidePage_gp_dotUnselectedSrc;
        public static final int GuidePage_gp_dotMarginBottom = R.styleable.GuidePage_gp_dotMarginBottom;
        public static final int GuidePage_gp_dotVisibility = R.styleable.GuidePage_gp_dotVisibility;
        public static final int GuidePage_gp_dotDistance = R.styleable.GuidePage_gp_dotDistance;
    }
}
