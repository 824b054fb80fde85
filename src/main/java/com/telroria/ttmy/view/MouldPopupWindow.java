/*
 * Each of the five buttons passes the drawable given to the last show() to the matching
 * OnMouldControlListener method. Nothing happens until both a listener and a target are set.
 * show() measures the content before showing it, so it can place the popup's bottom edge
 * menuHeight pixels above the anchor's bottom. LongPressPopWindow subclasses it and turns the same
 * buttons into codes.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telroria.ttmy.R;
import com.telroria.ttmy.ui.MouldDrawable;

/**
 * Popup above the editor's bottom menu with the controls for one photo on the page: smaller,
 * bigger, mirror, rotate and change.
 */
public class MouldPopupWindow extends PopupWindow implements View.OnClickListener {
    private OnMouldControlListener mListener;
    /**
     * Drawable the buttons act on; it is replaced on each show(), even when the popup is already
     * open.
     */
    private MouldDrawable mTarget;

    public MouldPopupWindow(Context context) {
        View view = View.inflate(context, R.layout.popup_window_mould, null);
        view.findViewById(R.id.tv_smaller).setOnClickListener(this);
        view.findViewById(R.id.tv_bigger).setOnClickListener(this);
        view.findViewById(R.id.tv_mirror).setOnClickListener(this);
        view.findViewById(R.id.tv_rotate).setOnClickListener(this);
        view.findViewById(R.id.tv_change).setOnClickListener(this);
        setContentView(view);
        setAnimationStyle(R.style.popup_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
    }

    public void setOnMouldControlListener(OnMouldControlListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int menuHeight, MouldDrawable target) {
        mTarget = target;
        if (!isShowing()) {
            // The height is WRAP_CONTENT, so it is known only after measuring.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Example: menuHeight 150 and a content height of 120 give a y offset of -270, so the
            // popup ends 150 pixels above the anchor's bottom.
            super.showAsDropDown(anchor, 0, -menuHeight - getContentView().getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null || mTarget == null) return;
        switch (v.getId()) {
            case R.id.tv_smaller:
                mListener.smaller(mTarget);
                break;
            case R.id.tv_bigger:
                mListener.bigger(mTarget);
                break;
            case R.id.tv_mirror:
                mListener.mirror(mTarget);
                break;
            case R.id.tv_rotate:
                mListener.rotate(mTarget);
                break;
            case R.id.tv_change:
                mListener.change(mTarget);
                break;
        }
    }

    public interface OnMouldControlListener {
        void smaller(MouldDrawable mould);

        void bigger(MouldDrawable mould);

        void mirror(MouldDrawable mould);

        void rotate(MouldDrawable mould);

        void change(MouldDrawable mould);
    }
}
