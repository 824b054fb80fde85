/*
 * Both choices go to the OnSelectPhotoClickListener with the tapped view; taps are ignored while
 * no listener is set. The label for the current page is set on every show(), and the one for all
 * pages whenever setTvSelectedAll is called.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telroria.ttmy.R;

/**
 * Popup above the editor's bottom menu with two choices: pick photos for all pages or for the
 * current page only.
 */
public class PhotoPopupWindow extends MenuPopupWindow {
    private final TextView tvSelectedAll;
    private final TextView tvSelectedThis;
    /**
     * Null until set; both click handlers check it.
     */
    private OnSelectPhotoClickListener mListener;

    public PhotoPopupWindow(Context context) {
        super(context, R.layout.popup_window_photo);
        View view = getContentView();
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
    }

    public void setOnSelectPhotoClickListener(OnSelectPhotoClickListener listener) {
        mListener = listener;
    }

    public void setTvSelectedAll(String text) {
        tvSelectedAll.setText(text);
    }

    public void show(View anchor, int offset, String thisText) {
        tvSelectedThis.setText(thisText);
        // The label changes even when the popup is already open, but showAbove then leaves the
        // popup where it is.
        showAbove(anchor, offset);
    }

    public interface OnSelectPhotoClickListener {
        void onSelectedAll(View v);

        void onSelectedThis(View v);
    }
}
