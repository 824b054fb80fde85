/*
 * A full-size pager with a row of indicator dots. Its dot look is read from XML attributes or set
 * later through setters. Only the bottom margin and the visibility change the dot row right away;
 * the other values are just stored in fields.
 */
package king.dominic.jlibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import king.dominic.jlibrary.JLibraryResources;

public class GuidePage extends LinearLayout {
    private final ViewPager viewPager;
    private final LinearLayout dotParent;
    private int dotSelectedRes;
    private int dotUnselectedRes;
    private float dotMarginBottom;
    private boolean dotVisible;
    private float dotDistance;

    public GuidePage(Context context) {
        this(context, null);
    }

    public GuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = View.inflate(context, JLibraryResources.Layout.layout_guidepage, null);
        addView(v);
        // addView 之后才有默认的布局参数
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Stretches the inflated layout to fill this view in both directions.
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        v.setLayoutParams(layoutParams);
        viewPager = (ViewPager) v.findViewById(JLibraryResources.Id.viewPager);
        dotParent = (LinearLayout) v.findViewById(JLibraryResources.Id.dotParent);

        // Attributes are read only when the view is inflated from XML. A view built in code keeps
        // 0 resources, a zero margin, false visibility and a zero distance until the setters are
        // called.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, JLibraryResources
                    .Styleable.GuidePage);
            dotSelectedRes = typedArray.getResourceId(JLibraryResources.Styleable.GuidePage_gp_dotSelectedSrc, 0);
            dotUnselectedRes = typedArray.getResourceId(JLibraryResources.Styleable.GuidePage_gp_dotUnselectedSrc, 0);
            dotMarginBottom = typedArray.getDimension(JLibraryResources.Styleable.GuidePage_gp_dotMarginBottom, 0);
            dotVisible = typedArray.getBoolean(JLibraryResources.Styleable.GuidePage_gp_dotVisibility, true);
            // Defaults to the library's dp_3 dimension when the attribute is absent.
            dotDistance = typedArray.getDimension(JLibraryResources.Styleable.GuidePage_gp_dotDistance, getResources().getDimension(JLibraryResources.Dimen.dp_3));
            // Recycled right after reading, as TypedArray requires, and before the setters that
            // use the stored values.
            typedArray.recycle();

            setDotMarginBottom(dotMarginBottom);
            setDotVisibility(dotVisible);
        }
    }

    public void setDotDistance(float dotDistance) {
        this.dotDistance = dotDistance;
    }

    public void setDotMarginBottom(float dotMarginBottom) {
        this.dotMarginBottom = dotMarginBottom;
        // The cast requires dotParent's parent in the layout to be a FrameLayout. The float margin
        // is truncated to whole pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dotParent
                .getLayoutParams();
        params.bottomMargin = (int) dotMarginBottom;
        dotParent.setLayoutParams(params);
    }

    public void setDotSelected(int dotSelected) {
        dotSelectedRes = dotSelected;
    }

    public void setDotUnselected(int dotUnselectedRes) {
        this.dotUnselectedRes = dotUnselectedRes;
    }

    public void setDotVisibility(boolean visible) {
        dotVisible = visible;
        if (dotVisible)
            dotParent.setVisibility(VISIBLE);
        else
            dotParent.setVisibility(GONE);
    }

}
