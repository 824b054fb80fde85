package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telroria.ttmy.R;

/**
 * A popup shown above the editor's bottom menu, as BackgroundPopupWindow is: full width, dp_115 high,
 * closed by its iv_down button.
 */
class MenuPopupWindow extends PopupWindow {

    MenuPopupWindow(Context context, int layoutId) {
        View view = View.inflate(context, layoutId, null);
        view.findViewById(R.id.iv_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setAnimationStyle(R.style.popup_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) context.getResources().getDimension(R.dimen.dp_115));
        setFocusable(false);
    }

    /** Its bottom offset above the anchor's bottom edge; a popup already showing stays as it is. */
    void showAbove(View anchor, int offset) {
        if (!isShowing()) {
            super.showAsDropDown(anchor, 0, -offset - getHeight());
        }
    }
}
