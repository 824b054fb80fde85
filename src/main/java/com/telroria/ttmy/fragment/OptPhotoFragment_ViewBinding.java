/*
 * ButterKnife binding for OptPhotoFragment. The constructor finds R.id.vp in the source view and
 * assigns it to target.vp, and unbind clears it. Because target is nulled first, a second unbind
 * throws IllegalStateException.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.JViewPager;

public class OptPhotoFragment_ViewBinding implements Unbinder {
    private OptPhotoFragment target;

    public OptPhotoFragment_ViewBinding(OptPhotoFragment target, View source) {
        this.target = target;

        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", JViewPager.class);
    }

    @Override
    public void unbind() {
        OptPhotoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vp = null;
    }
}
