/*
 * Binds a SettingListAdapter row holder's icon and two text views by id from the inflated row.
 * unbind may run only once: the first call clears the holder reference and then each view field,
 * and a second call finds the reference already null and throws IllegalStateException.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class SettingListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SettingListAdapter.ViewHolder holder;

  public SettingListAdapter$ViewHolder_ViewBinding(SettingListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup fails if the id is missing or the view has the wrong type.
    holder.ivSettingIcon = Utils.findRequiredViewAsType(source, R.id.iv_setting_icon, "field 'ivSettingIcon'", ImageView.class);
    holder.tvSettingText = Utils.findRequiredViewAsType(source, R.id.tv_setting_text, "field 'tvSettingText'", TextView.class);
    holder.tvSettingContent = Utils.findRequiredViewAsType(source, R.id.tv_setting_content, "field 'tvSettingContent'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingListAdapter.ViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivSettingIcon = null;
    holder.tvSettingText = null;
    holder.tvSettingContent = null;
  }
}
