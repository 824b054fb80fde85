/*
 * Lists score records, one per row, showing the detail, the creation time and the score text, with
 * the score colored by its sign. Rows are reused through a ViewHolder stored as the view's tag,
 * and getItem and getItemId carry no data.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MYB;

import java.util.List;

public class MYBListAdapter extends BaseAdapter {
  private final Context context;
  private final List<MYB> items;

  public MYBListAdapter(Context context, List<MYB> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.item_meiyinbi_list, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    MYB myb = items.get(position);
    // Gains are green, deductions red, anything else dark gray
    int color = myb.getScore().contains("+") ? R.color.green : R.color.dark_gray;
    // The minus check runs second, so a score containing both signs ends up red; "+5" is green,
    // "-3" red and "0" dark gray.
    color = myb.getScore().contains("-") ? R.color.red : color;

    holder.tvMeiyinbiListContent.setText(myb.getDetail());
    holder.tvMeiyinbiListDay.setText(myb.getCreate_time());
    holder.tvMeiyinbiListAmount.setText(myb.getScore());
    // Until this line color holds a resource id; Resources.getColor resolves it to the actual
    // color value.
    holder.tvMeiyinbiListAmount.setTextColor(context.getResources().getColor(color));

    return convertView;
  }

  static class ViewHolder {
    @BindView(R.id.tv_meiyinbi_list_content) TextView tvMeiyinbiListContent;
    @BindView(R.id.tv_meiyinbi_list_day)     TextView tvMeiyinbiListDay;
    @BindView(R.id.tv_meiyinbi_list_amount)  TextView tvMeiyinbiListAmount;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }
}
