/*
 * Binds flProtocolContent for ButterKnife: the constructor finds it by id in the source view and
 * fails if it is missing or of another type, and unbind clears it.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class ProtocolActivity_ViewBinding implements Unbinder {
    private ProtocolActivity target;

    public ProtocolActivity_ViewBinding(ProtocolActivity target, View source) {
        this.target = target;

        target.flProtocolContent = Utils.findRequiredViewAsType(source, R.id.fl_protocol_content, "field 'flProtocolContent'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ProtocolActivity target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flProtocolContent = null;
    }
}
