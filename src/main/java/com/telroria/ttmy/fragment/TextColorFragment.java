/*
 * Shows 22 ImageViews, each tagged with a color string, sizes them from the screen width and
 * tracks which one is selected. A click reports the clicked view's tag through
 * TextChangeListener.textColorChange with recordState false, then marks only that view as
 * selected. selectColor selects the view whose tag equals a given string. selectedIndex outlives
 * the views, so onCreateView restores the selection when the view is recreated.
 */
package com.telroria.ttmy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.IProductText;

import java.util.ArrayList;
import java.util.List;

public class TextColorFragment extends Fragment {
    /**
     * The order of these ids defines the index that is stored in selectedIndex.
     */
    private int[] colorIds = {
            R.id.iv_item1,
            R.id.iv_item2,
            R.id.iv_item3,
            R.id.iv_item4,
            R.id.iv_item5,
            R.id.iv_item6,
            R.id.iv_item7,
            R.id.iv_item8,
            R.id.iv_item9,
            R.id.iv_item10,

            R.id.iv_item11,
            R.id.iv_item12,
            R.id.iv_item13,
            R.id.iv_item14,
            R.id.iv_item15,
            R.id.iv_item16,
            R.id.iv_item17,
            R.id.iv_item18,
            R.id.iv_item19,
            R.id.iv_item20,

            R.id.iv_item21,
            R.id.iv_item22,
    };

    private List<ImageView> colorViews;
    private View rootView;
    private IProductText productText;
    private TextFontFragment.TextChangeListener textFontListener;
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_color, null);

        colorViews = new ArrayList<>();

        for (int colorId : colorIds) {

            colorViews.add((ImageView) rootView.findViewById(colorId));
        }

        // Each square side is screen width / 9 and the margin is int(0.027833333333333335 ×
        // width). For example, a width of 1080 gives 120 px squares with 30 px on every side. A
        // single params object is shared by all 22 views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screenSize.x / 9, App.screenSize.x / 9);
        int margin = (int) (0.027833333333333335 * App.screenSize.x);
        params.setMargins(margin, margin, margin, margin);

        ColorClickListener colorClickListener = new ColorClickListener();
        for (ImageView imageView : colorViews) {
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(colorClickListener);
        }

        // Restores the selection made before a view recreation. selectedIndex is -1 when nothing
        // is selected.
        if (selectedIndex != -1)
            colorViews.get(selectedIndex).setSelected(true);

        return rootView;
    }

    public void setProductText(IProductText productText) {
        this.productText = productText;
    }

    public void setListener(TextFontFragment.TextChangeListener l) {
        this.textFontListener = l;
    }

    public void selectColor(String color) {
        // Before onCreateView has run this returns without recording anything, so the color is not
        // applied when the views are created later.
        if (colorViews == null)
            return;
        // The selection resets to -1, so a color with no matching tag clears it. If several tags
        // match, every match is marked selected, but selectedIndex keeps the last one. A null
        // color throws at color.equals.
        selectedIndex = -1;
        for (ImageView view : colorViews) {
            view.setSelected(false);
            if (color.equals(view.getTag())) {
                view.setSelected(true);
                selectedIndex = colorViews.indexOf(view);
            }
        }
    }

    private class ColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (textFontListener != null) {
                // The listener is called before the selection is updated, and recordState is
                // passed as false.
                textFontListener.textColorChange((String) view.getTag(), productText,false);
            }

            int index = 0;
            // The clicked view is found by identity, and its position in colorViews becomes
            // selectedIndex.
            for (ImageView v : colorViews) {
                v.setSelected(false);
                if (v == view) {
                    selectedIndex = index;
                }
                index++;
            }
            view.setSelected(true);
        }
    }
}
