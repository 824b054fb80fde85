/*
 * Shows the user's messages; tapping one either opens the fragment host on fragment 0 or hands an
 * order's details back to the caller. orderStore is created in onCreate, and the first focus
 * change triggers loadMessages. Only once loading finishes does setupList attach the adapter and
 * click listener. Clicks then look up orders by message id in the loaded list.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.UserMessageAdapter;
import com.telroria.ttmy.bean.Message;
import com.telroria.ttmy.bean.Order;
import com.telroria.ttmy.model2.OrderModel;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.image.ValueCodec;

import java.util.List;

public class MessageActivity extends BaseActivity
{
	@BindView(R.id.lv_message)
	ListView lvMessage;
	
	private UserMessageAdapter adapter;
	private OrderModel orderStore;
	
	/**
	 * Linear search over the loaded orders. Returns null for a null or empty list, a null or empty
	 * id, or no match.
	 */
	private Order findOrderById(String orderId)
	{
		List<Order> orders = orderStore.getOrders();
		
		if(orders == null || orders.size() <= 0)
			return null;
		
		if(orderId == null || orderId.equals(""))
			return null;
		
		for(Order order : orders)
		{
			if(orderId.equals(order.getId()))
				return order;
		}
		
		return null;
	}
	
	private void loadMessages()
	{
		startRefresh();
		orderStore.loadOrders(new RefreshCallback()
		{
			public void onRefreshed(boolean succeed)
			{
				// The list is built whether or not loading succeeded.
				stopRefresh();
				setupList();
			}
			
			public void onStatus(int progress, String message)
			{
			}
		});
	}
	
	private void setupTitleBar()
	{
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(this.getString(R.string.message));
		topMenu.setRightIconVisibility(4);
		topMenu.setOnLeftButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MessageActivity.this.finish();
			}
		});
	}
	
	private void setupList()
	{
		adapter = new UserMessageAdapter(this);
		lvMessage.setAdapter(adapter);
		lvMessage.setOnItemClickListener(itemClickListener);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int[] colors = new int[]{
				0xFFFF0000,
		};
		getRefreshLayout(colors);
		
		setContentView(R.layout.activity_message);
		ButterKnife.bind(this);
		setupTitleBar();
		orderStore = new OrderModel();
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			String type = adapter.getMessageType(position);
			Intent intent = new Intent();
			
			// Type "0" starts the fragment host on fragment 0 and finishes without a result. Type
			// "1" fills the extras that MainActivity.handleLaunchIntent reads for page 2. Any
			// other type returns an empty intent, which MainActivity turns into page 0.
			if("0".equals(type))
			{
				Intent toHome = new Intent(MessageActivity.this, BaseFragmentActivity.class);
				toHome.putExtra("fragment", 0);
				startActivity(toHome);
				MessageActivity.this.finish();
				return;
			}
			else if("1".equals(type))
			{
				/**订单消息，跳转到订单详情*/
				Message msg = adapter.getMessage(position);
				Order order = findOrderById(msg.getId());
				
				if(order == null)
				{
					showToast("该订单不存在！");
					return;
				}
				
				intent.putExtra("MAIN_ACTIVITY_TYPE", 2);
				intent.putExtra("openOrderDetail", true);
				intent.putExtra("ORDER_STATUS", order.getStatus());
				intent.putExtra("server_workid", order.getWorks_id());
				intent.putExtra("WORK_NAME", order.getWork_name());
				intent.putExtra("orderid", order.getOrderid());
				// Encoded here and decoded by MainActivity before it reaches openOrderDetail.
				intent.putExtra("price", ValueCodec.encodeValue(order.getTotal()));
				intent.putExtra("ORDER_ID", order.getId());
			}
			
			// Result code 0 avoids MainActivity's 109117 and 10000 branches, so the data is
			// replayed as a launch intent.
			MessageActivity.this.setResult(0, intent);
			MessageActivity.this.finish();
		}
	};
	
	
	private boolean firstFocus = true;
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Not tied to hasFocus, so the load starts once, on the first focus change of either kind.
		if(firstFocus)
		{
			firstFocus = false;
			loadMessages();
		}
	}
}
