/*
 * Assigns the required pager view with id vp from the inflated layout to the fragment. unbind
 * releases only the binder's own reference to the fragment.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.JViewPager;

public class OptCloudPhotoFragment_ViewBinding implements Unbinder {
  private OptCloudPhotoFragment target;

  public OptCloudPhotoFragment_ViewBinding(OptCloudPhotoFragment target, View source) {
    this.target = target;

    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", JViewPager.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }
}
