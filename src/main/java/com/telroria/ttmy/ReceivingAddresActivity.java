/*
 * Lists the saved delivery addresses and lets the user pick, add or edit one. The list is read
 * once in onCreate. An AsyncTask then builds the adapter, and its main-thread step restores the
 * selected row from the shared config and wires the add button. Tapping a row returns that address
 * id to the caller when an order extra was passed, and otherwise opens the edit screen. The add
 * and edit screens are started for a result, and a result code of IS_REFRESH with a non-zero
 * isFresh extra reloads the list.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.AddressAddActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.ReceivingAddres;

import java.util.List;

public class ReceivingAddresActivity extends Activity {
	// 列表
	private ListView listView;
	// 布局
	private LayoutInflater inflater;
	/**
	 * Non-zero when a child screen asked for a reload; refresh resets it to 0.
	 */
	private int isRefresh = 0;
	/**
	 * Result code a child screen must return for onActivityResult to read its isFresh extra.
	 */
	public static final int IS_REFRESH = 100;
	private List<ReceivingAddres> addresses;
	// 判断选择的是哪一项
	private TelroriaConfig config;
	// 适配器
	private MyAdapter adapter;
	// 接收传过来的order值
	private String order = "";
	private LayoutInflater mInflater;
	private TextView tv_addAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shipping_address_management);
		config = new TelroriaConfig(ReceivingAddresActivity.this);
		// 获取数据
		addresses = new ReceivingAddres(ReceivingAddresActivity.this)
				.getAllAddrs();
		mInflater = ReceivingAddresActivity.this.getLayoutInflater();
		// 初始化第一种模式，列表的模式
		first_mode();
		Intent intent = getIntent();
		// A non-empty order extra switches row taps to pick-and-return mode; reading it after
		// first_mode works because taps can only come once rows exist.
		order = intent.getStringExtra("order");

	}

	// 列表的第一种模式
	public void first_mode() {

		// 控件的关联
		listView = (ListView) findViewById(R.id.listView);
		// 绑定
		doDownAds task = new doDownAds();
		task.execute();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection is saved as a row index, so after the list changes it names
				// whichever address sits at that position.
				config.setConfig("address", position + "");
				// adapter is set by now, since rows only appear after onPostExecute gives the list
				// its adapter.
				adapter.select = position;
				jump(position, view);
			}
		});
	}

	// 按条件判断
	private void jump(int position, View view) {
		if (order != null && !"".equals(order)) {
			Intent intent = new Intent();
			// The caller receives only the address id, with RESULT_OK.
			intent.putExtra("addrid", addresses.get(position)._addrid);
			ReceivingAddresActivity.this.setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(ReceivingAddresActivity.this,
					AddressEditActivity.class);
			// The edit fields are taken, trimmed, from the tapped row's text views rather than
			// from the address object.
			TextView tv_name = (TextView) view.findViewById(R.id.personName);
			TextView tv_phone = (TextView) view.findViewById(R.id.personPhone);
			TextView tv_adsDistrict = (TextView) view
					.findViewById(R.id.adsDistrict);
			TextView tv_adsDetail = (TextView) view
					.findViewById(R.id.adsDetail);
			intent.putExtra("name", tv_name.getText().toString().trim());
			intent.putExtra("phone", tv_phone.getText().toString().trim());
			intent.putExtra("adsDistrict", tv_adsDistrict.getText().toString()
					.trim());
			intent.putExtra("adsDetail", tv_adsDetail.getText().toString()
					.trim());
			intent.putExtra("addrid", addresses.get(position)._addrid);
			startActivityForResult(intent, 0);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so any child screen that returns
		// IS_REFRESH triggers the check.
		switch (resultCode) {
		case IS_REFRESH:
			// 获取是否刷新的信号
			isRefresh = data.getIntExtra("isFresh", 0);
			if (isRefresh != 0) {
				refresh();
			}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 刷新listview
	public void refresh() {
		// The adapter reads the addresses field on every call, so replacing the list here and
		// notifying is enough to redraw it.
		addresses = new ReceivingAddres(ReceivingAddresActivity.this)
				.getAllAddrs();
		adapter.notifyDataSetChanged();
		isRefresh = 0;
	}

	// 关闭界面
	public void closeWindow(View view) {
		finish();
	}

	class doDownAds extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Only the adapter is created off the main thread; all view work waits for
			// onPostExecute, which runs on the main thread.
			adapter = new MyAdapter(ReceivingAddresActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String sele = config.getConfig("address");
			if (sele == null || sele.equals("")) {
				adapter.select = 0;
			} else {
				// Restores the row index saved by an earlier tap; with nothing saved, the first
				// row is marked.
				adapter.select = Integer.parseInt(sele);
			}
			// 关联适配器
			listView.setAdapter(adapter);
			// 添加收货地址 的点击事件
			tv_addAddress = (TextView) findViewById(R.id.tv_addAddress);
			tv_addAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReceivingAddresActivity.this,
							AddressAddActivity.class);
					intent.putExtra("title", "新增地址");
					startActivityForResult(intent, 0);
				}
			});

		}
	}

	// 收货地址内容的定义
	static class ViewHolder {
		TextView personName;
		TextView personPhone;
		TextView adsDistrict;
		TextView adsDetail;
		ImageView edit;
		ImageView check;

	}

	// 收货地址的适配器
	public class MyAdapter extends BaseAdapter {
		// 判断选择的是哪一项
		public int select;

		public MyAdapter(Context context) {
			// Sets the activity's inflater field, which getView uses to inflate rows.
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return addresses.size();
		}

		public Object getItem(int position) {
			return addresses.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so a
			// recycled row only receives new values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_address_item, null);
				holder = new ViewHolder();
				holder.personName = (TextView) convertView
						.findViewById(R.id.personName);
				holder.personPhone = (TextView) convertView
						.findViewById(R.id.personPhone);
				holder.adsDistrict = (TextView) convertView
						.findViewById(R.id.adsDistrict);
				holder.adsDetail = (TextView) convertView
						.findViewById(R.id.adsDetail);
				holder.edit = (ImageView) convertView
						.findViewById(R.id.iv_edit_address);
				holder.check = (ImageView) convertView
						.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReceivingAddres address = addresses.get(position);
			if (address._receiver != null)
				holder.personName.setText(address._receiver);
			else
				holder.personName.setText("");
			holder.personPhone.setText(address._mobile);

			// Province, city and district are joined with no separator.
			String addressStr = address._province + address._city
					+ address._district;
			holder.adsDistrict.setText(addressStr);

			// Each bind sets the check state both ways, so a recycled row never keeps a stale
			// mark.
			if (select == position) {
				holder.check.setSelected(true);
			} else {
				holder.check.setSelected(false);
			}
			// 监听器
			holder.edit.setOnClickListener(new MyOnClickListener(position));
			// The edit icon's listener was just replaced with one holding this bind's position, so
			// a recycled row opens the right address.
			if (address != null)
				holder.adsDetail.setText(address._addr);
			return convertView;
		}
	}

	// 跳转到地址编辑界面
	private class MyOnClickListener implements View.OnClickListener {
		// 记录是哪一个item
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the add screen in edit mode with request code 0; status 1 and the address id
			// go along with every field, and the title extra reads edit address.
			Intent intent = new Intent(ReceivingAddresActivity.this,
					AddressAddActivity.class);
			ReceivingAddres address = addresses.get(position);
			intent.putExtra("name", address._receiver);
			intent.putExtra("phone", address._mobile);
			intent.putExtra("province", address._province);
			intent.putExtra("city", address._city);
			intent.putExtra("district", address._district);
			intent.putExtra("detail", address._addr);
			intent.putExtra("status", "1");
			intent.putExtra("id", address._addrid);
			intent.putExtra("title", "编辑地址");
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * 百度统计
	 */

	@Override
	protected void onPause() {
		// Reports pause and resume to the statistics service.
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 百度统计
	 */

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

}
