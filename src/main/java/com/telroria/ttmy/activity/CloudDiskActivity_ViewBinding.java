/*
 * Sets the activity's three bound views from the given layout root. findRequiredViewAsType throws
 * an exception naming the field if an id is missing or has another view type. unbind only drops
 * the binding's reference to the activity.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class CloudDiskActivity_ViewBinding implements Unbinder {
  private CloudDiskActivity target;

  public CloudDiskActivity_ViewBinding(CloudDiskActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tvVolume'", TextView.class);
    target.lvPath = Utils.findRequiredViewAsType(source, R.id.lv_path, "field 'lvPath'", ListView.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }
}
