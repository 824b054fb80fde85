/*
 * Binds the left-menu fragment's list, login text and login frame from the inflated layout, and
 * sends clicks on the login text to the fragment's onClick(). The login text's view is also kept
 * here so unbind() can detach its listener after the fragment's fields are cleared.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class LeftMenuFragment_ViewBinding implements Unbinder {
  private LeftMenuFragment target;

  private View tvLeftMenuLoginView;

  public LeftMenuFragment_ViewBinding(final LeftMenuFragment target, View source) {
    this.target = target;

    View view;
    target.lvLeftMenu = Utils.findRequiredViewAsType(source, R.id.lv_left_menu, "field 'lvLeftMenu'", ListView.class);
    // One lookup serves both the field and the click handler, so the description names both; if
    // the id is missing, binding fails with this text.
    view = Utils.findRequiredView(source, R.id.tv_left_menu_login, "field 'tvLeftMenuLogin' and method 'onClick'");
    target.tvLeftMenuLogin = Utils.castView(view, R.id.tv_left_menu_login, "field 'tvLeftMenuLogin'", TextView.class);
    tvLeftMenuLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.flLogin = Utils.findRequiredViewAsType(source, R.id.fl_login, "field 'flLogin'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LeftMenuFragment target = this.target;
    // Once the first unbind() has cleared the target, any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLeftMenu = null;
    target.tvLeftMenuLogin = null;
    target.flLogin = null;

    tvLeftMenuLoginView.setOnClickListener(null);
    tvLeftMenuLoginView = null;
  }
}
