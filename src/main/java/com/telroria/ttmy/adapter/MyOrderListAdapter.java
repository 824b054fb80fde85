/*
 * Shows a user's orders, one per row, with a thumbnail, a status label, the work name and
 * quantity, product details, page info, total and shipping. The constructor builds its own
 * Volley-backed image loader from the app's request queue and cache, using one placeholder for
 * both empty and failed loads. It also replaces a null order list with an empty one. getOrder
 * gives access to the order at a row position, since getItem returns nothing.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.Order;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {
  private final Context context;
  private final VolleyImageLoader imageLoader;
  private final DisplayOptions imageOptions;
  private List<Order> orders;

  public MyOrderListAdapter(Context context, List<Order> orders) {
    this.context = context;
    this.orders = orders;
    imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
    imageOptions = new DisplayOptions().setEmptyRes(R.mipmap.moren).setErrorRes(R.mipmap.moren);
    // Replacing null here lets getCount and getOrder use orders without null checks.
    if (this.orders == null) {
      this.orders = new ArrayList<>();
    }
  }

  // Maps the order status code to its one-character status label
  private void setStatusIcon(String status, ViewHolder holder) {
    // status must not be null, since each check calls equals on it.
    if (status.equals("100")) {
      holder.tvMyOrderIcon.setText(R.string.fu);
    }
    // Codes 200 and 300 share one label.
    if (status.equals("200") || status.equals("300")) {
      holder.tvMyOrderIcon.setText(R.string.yin);
    }
    if (status.equals("400")) {
      holder.tvMyOrderIcon.setText(R.string.shou);
    }
    if (status.equals("500")) {
      holder.tvMyOrderIcon.setText(R.string.dao);
    }
    if (status.equals("600")) {
      holder.tvMyOrderIcon.setText(R.string.shi);
    }
  }

  public Order getOrder(int position) {
    return orders.get(position);
  }

  @Override
  public int getCount() {
    return orders.size();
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
      convertView = View.inflate(context, R.layout.item_my_order, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Order order = orders.get(position);
    // For a work named "Album" with num 2 this gives "Album", then the multiple_sign string, then
    // "2".
    String workName = order.getWork_name() + context.getString(R.string.multiple_sign) + order.getNum();
    // The page count gets a P suffix, so 24 gives "24P".
    String page = order.getPagetotal() + "P";
    String total = context.getString(R.string.rmb) + order.getTotal();
    String fare = "（含运费" + order.getShipprice() + "元）";
    // The product line appears only when getSub is non-null, but its text comes from good_name and
    // technology_name, not from sub itself.
    String sub = order.getSub() == null ? "" : order.getGood_name() + "/" + order.getTechnology_name();
    // Thumbnails are requested at size 180 whatever the screen size.
    imageLoader.display(ImageUrls.thumbnailUrl(order.getPic(), 180), holder.ivMyOrderImage, imageOptions);
    setStatusIcon(order.getStatus(), holder);
    holder.tvMyOrderName.setText(workName);
    holder.tvMyOrderTitle.setText(sub);
    holder.tvMyOrderStandard.setText(order.getPage_standard());
    holder.tvMyOrderPage.setText(page);
    holder.tvMyOrderTotal.setText(total);
    holder.tvMyOrderFare.setText(fare);
    return convertView;
  }

  static class ViewHolder {
    @BindView(R.id.iv_my_order_image)    ImageView ivMyOrderImage;
    @BindView(R.id.tv_my_order_icon)     TextView  tvMyOrderIcon;
    @BindView(R.id.tv_my_order_name)     TextView  tvMyOrderName;
    @BindView(R.id.tv_my_order_title)    TextView  tvMyOrderTitle;
    @BindView(R.id.tv_my_order_standard) TextView  tvMyOrderStandard;
    @BindView(R.id.tv_my_order_page)     TextView  tvMyOrderPage;
    @BindView(R.id.tv_my_order_total)    TextView  tvMyOrderTotal;
    @BindView(R.id.tv_my_order_fare)     TextView  tvMyOrderFare;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }
}
