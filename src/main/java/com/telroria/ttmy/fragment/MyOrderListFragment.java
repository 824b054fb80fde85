/*
 * Shows one filtered list of orders handed in by MyOrderFragment, and opens an order's detail
 * screen through MainActivity when a row is tapped. setOrders and setSwipeRefreshLayout may come
 * before or after initView: each stores its value and applies it only if the view exists, and
 * initView applies whatever was stored.
 */
package com.telroria.ttmy.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.adapter.MyOrderListAdapter;
import com.telroria.ttmy.bean.Order;
import com.telroria.ttmy.view.MyListView;

import java.util.List;

public class MyOrderListFragment extends BaseFragment {

	@BindView(R.id.lv_my_order_list)
	MyListView lvMyOrderList;

	private MyOrderListAdapter adapter;
	private List<Order> orders;
	private SwipeRefreshLayout refreshLayout;
	private boolean isViewReady = false;

	private void setupAdapter() {
		// Builds a new adapter from the current list on every call, so a fresh list replaces what
		// is shown. The list view is only wired when bound.
		adapter = new MyOrderListAdapter(getActivity(), orders);
		if (lvMyOrderList != null) {
			lvMyOrderList.setAdapter(adapter);
			lvMyOrderList.setOnItemClickListener(itemClickListener);
		}
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		refreshLayout = swipeRefreshLayout;
		if (lvMyOrderList != null) {
			lvMyOrderList.setSwipeRefreshLayout(swipeRefreshLayout);
		}
	}

	public void setOrders(List<Order> orderList) {
		orders = orderList;
		// Before the view is ready the list is only stored, and initView builds the adapter from
		// it.
		if (getContext() != null && isViewReady) {
			setupAdapter();
		}
	}

	@Override
	protected void initView() {
		View view = inflateContent(R.layout.fragment_my_order_list);
		ButterKnife.bind(this, view);

		if (refreshLayout != null) {
			lvMyOrderList.setSwipeRefreshLayout(refreshLayout);
		}
		isViewReady = true;
		setupAdapter();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Status is read through the adapter and the other fields from orders at the same
			// position. The two agree because the adapter is built from orders.
			String status = adapter.getOrder(position).getStatus();
			String orderid = orders.get(position).getOrderid();
			String total = orders.get(position).getTotal();
			String orderId = orders.get(position).getId();
			String works_id = orders.get(position).getWorks_id();
			String work_name = orders.get(position).getWork_name();
			((MainActivity) getActivity()).openOrderDetail(status, orderid,
					total, orderId, works_id, work_name);
		}
	};
}
