/*
 * Assigns the required works list view from the inflated layout to the fragment. unbind releases
 * only the binder's own reference to the fragment.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MyListView;

public class MyWorksFragment_ViewBinding implements Unbinder {
  private MyWorksFragment target;

  public MyWorksFragment_ViewBinding(MyWorksFragment target, View source) {
    this.target = target;

    target.lvMyWorks = Utils.findRequiredViewAsType(source, R.id.lv_my_works, "field 'lvMyWorks'", MyListView.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }
}
