package com.telroria.ttmy.view;

import android.content.Context;
import android.view.View;

import com.telroria.ttmy.R;

/**
 * Menu for the pressed photo board: its buttons hand the codes "litter", "bigger", "reverse",
 * "rotate" and "changeimg" to the interface.
 */
public class LongPressPopWindow extends MouldPopupWindow {

    private LongPressInterface mInterface;

    /** Same buttons as the mould menu; onClick below turns them into codes. */
    public LongPressPopWindow(Context context) {
        super(context);
    }

    public void setInterface(LongPressInterface inme) {
        mInterface = inme;
    }

    public void showPopupWindow(View parent, int h) {
        show(parent, h, null);
    }

    public boolean isShowPopup() {
        return isShowing();
    }

    @Override
    public void onClick(View v) {
        if (mInterface == null) return;
        switch (v.getId()) {
            case R.id.tv_smaller:
                mInterface.onDataCallBack("litter");
                break;
            case R.id.tv_bigger:
                mInterface.onDataCallBack("bigger");
                break;
            case R.id.tv_mirror:
                mInterface.onDataCallBack("reverse");
                break;
            case R.id.tv_rotate:
                mInterface.onDataCallBack("rotate");
                break;
            case R.id.tv_change:
                mInterface.onDataCallBack("changeimg");
                break;
        }
    }

    public interface LongPressInterface {
        int onSeclectItem();

        void onDataCallBack(String code);
    }
}
