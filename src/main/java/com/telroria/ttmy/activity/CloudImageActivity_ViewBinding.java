/*
 * Sets the activity's RecyclerView from the layout root and throws an exception if the id is
 * missing or is not a RecyclerView; unbind only clears the activity reference.
 */
package com.telroria.ttmy.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class CloudImageActivity_ViewBinding implements Unbinder {
  private CloudImageActivity target;

  public CloudImageActivity_ViewBinding(CloudImageActivity target, View source) {
    this.target = target;

    target.rvOptPhotoList = Utils.findRequiredViewAsType(source, R.id.rv_opt_photo_list, "field 'rvOptPhotoList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }
}
