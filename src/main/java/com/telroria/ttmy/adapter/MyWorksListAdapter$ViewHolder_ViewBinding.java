/*
 * Binds the six views of a MyWorksListAdapter row holder, one image and five text views, by id
 * from the inflated row; a missing view or one of the wrong type makes the lookup fail. unbind
 * only drops the holder reference and leaves the holder's view fields in place.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MyWorksListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyWorksListAdapter.ViewHolder holder;

  public MyWorksListAdapter$ViewHolder_ViewBinding(MyWorksListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // The description string names the field in the error raised when the id is absent.
    holder.ivWorkIcon = Utils.findRequiredViewAsType(source, R.id.iv_work_icon, "field 'ivWorkIcon'", ImageView.class);
    holder.tvWorkName = Utils.findRequiredViewAsType(source, R.id.tv_work_name, "field 'tvWorkName'", TextView.class);
    holder.tvWorkTitle = Utils.findRequiredViewAsType(source, R.id.tv_work_title, "field 'tvWorkTitle'", TextView.class);
    holder.tvWorkTime = Utils.findRequiredViewAsType(source, R.id.tv_work_time, "field 'tvWorkTime'", TextView.class);
    holder.tvStandard = Utils.findRequiredViewAsType(source, R.id.tv_standard, "field 'tvStandard'", TextView.class);
    holder.tvPageCount = Utils.findRequiredViewAsType(source, R.id.tv_page_count, "field 'tvPageCount'", TextView.class);
  }

  @Override
  public void unbind() {
    this.holder = null;
  }
}
