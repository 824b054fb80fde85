/*
 * ButterKnife binding for SettingFragment. It assigns lvSetting and llSettingLogout from the
 * source view and sends logout-row clicks through a DebouncingOnClickListener to target.onClick().
 * logoutView is kept in a field so unbind can detach that click listener as well as null the
 * fragment's fields.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    private View logoutView;

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        target.lvSetting = Utils.findRequiredViewAsType(source, R.id.lv_setting, "field 'lvSetting'", ListView.class);
        // One lookup serves both the field and the click binding, and the description string names
        // both for the error raised when the view is missing.
        logoutView = Utils.findRequiredView(source, R.id.ll_setting_logout, "field 'llSettingLogout' and method 'onClick'");
        target.llSettingLogout = Utils.castView(logoutView, R.id.ll_setting_logout, "field 'llSettingLogout'", LinearLayout.class);
        logoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        // A second unbind throws, because target is set to null right after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvSetting = null;
        target.llSettingLogout = null;

        logoutView.setOnClickListener(null);
        logoutView = null;
    }
}
