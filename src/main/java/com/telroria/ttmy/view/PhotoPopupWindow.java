package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.ttmy.R;

/**
 * Popup above the editor's bottom menu with two choices: pick photos for all pages or for the
 * current page only.
 */
public class PhotoPopupWindow extends PopupWindow {
    private final TextView tvSelectedAll;
    private final TextView tvSelectedThis;
    private OnSelectPhotoClickListener mListener;

    public PhotoPopupWindow(Context context) {
        View view = View.inflate(context, R.layout.popup_window_photo, null);
        tvSelectedAll = (TextView) view.findViewById(R.id.tv_selected_all);
        tvSelectedThis = (TextView) view.findViewById(R.id.tv_selected_this);
        tvSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSelectedAll(v);
            }
        });
        tvSelectedThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSelectedThis(v);
            }
        });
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

    public void setOnSelectPhotoClickListener(OnSelectPhotoClickListener listener) {
        mListener = listener;
    }

    public void setTvSelectedAll(String text) {
        tvSelectedAll.setText(text);
    }

    public void show(View anchor, int offset, String thisText) {
        tvSelectedThis.setText(thisText);
        if (!isShowing()) {
            super.showAsDropDown(anchor, 0, -offset - getHeight());
        }
    }

    public interface OnSelectPhotoClickListener {
        void onSelectedAll(View v);

        void onSelectedThis(View v);
    }
}
