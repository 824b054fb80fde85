/*
 * Lists the receiving addresses stored on the phone and lets the user pick, add, edit or delete
 * one. init reads every address through ReceivingAddres.getAllAddrs into mData, a list of string
 * maps, and binds a fresh MyAdapter. Add and edit both open AddressAddActivity for a result, and
 * any return reloads the list. Deleting asks for confirmation, removes the address locally and
 * from mData, then posts a status update on a background thread. Tapping a row's body ends the
 * activity with RESULT_OK and that row's addrid.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.AddressAddActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.util.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectAddressActivity extends Activity implements
		android.view.View.OnClickListener {

	private MyAdapter myAdapter;
	/**
	 * Row data shared by the adapter and all click handlers; each map holds the keys written by
	 * AddData.
	 */
	private List<Map<String, Object>> mData;
	private ListView listView;
	private Button edit_message;
	private Button add_message;
	private Button delete_message;
	private RelativeLayout rl_container;
	public LayoutInflater inflater;
	/**
	 * These view fields are overwritten on every getView call, so they only point at the views of
	 * the row bound most recently.
	 */
	private TextView tv_personName;
	private TextView tv_personPhone;
	private TextView tv_trueAddress;
	public TelroriaConfig config;
	/**
	 * Request codes for editing and adding; each is also put into the launching intent as the
	 * "requestCode" extra.
	 */
	private int CHANGE_JL = 0;
	private int ADD_JL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		// first_mode must run before init, because it creates mData and finds listView, and init
		// uses both.
		first_mode();
		config = new TelroriaConfig(SelectAddressActivity.this);
		init();
	}

	public void first_mode() {
		mData = getData();
		listView = (ListView) findViewById(R.id.listView);

		add_message = (Button) findViewById(R.id.add_message);

		add_message.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AddressAddActivity saves an added or edited address itself (server and this phone): the
		// list is read again
		init();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a new empty list, which the activity keeps and init refills in place.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		return list;
	}

	/**
	 * These keys must match the ones read in getView and the edit handler, because a missing key
	 * reads back as null.
	 */
	private void AddData(String addrid, String personName, String personPhone,
			String province, String city, String district, String trueAddress) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("addrid", addrid);
		map.put("personName", personName);
		map.put("personPhone", personPhone);
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		map.put("trueAddress", trueAddress);
		mData.add(map);
	}

	public void showInfo(final int position) {
		new AlertDialog.Builder(SelectAddressActivity.this).setTitle("温馨提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is the index captured when the row was bound; after the removal
						// below, the adapter is replaced so the remaining rows rebind with their
						// new indexes.
						String addrid = (String) mData.get(position).get(
								"addrid");
						// The local copy is deleted and the list updated before the server is
						// told, so the row disappears at once whatever the network outcome.
						ReceivingAddres addr = new ReceivingAddres(SelectAddressActivity.this.getApplicationContext());
						addr.deleteAddr(addrid);
						
						mData.remove(position);
						listView.setAdapter(new MyAdapter(
								SelectAddressActivity.this));
						
						NameValuePair nvpAddrId = new BasicNameValuePair("addressid", addrid);
						// The server gets the address id with status "0" rather than a separate
						// delete call.
						NameValuePair nvpStatus = new BasicNameValuePair("status", "0");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(nvpAddrId);
						nameValuePairs.add(nvpStatus);
						
						// The call runs on a new thread so it stays off the UI thread; its result
						// is not read.
						new Thread(new Runnable() { public void run() {
						C.post("http://api.example/app/user/updateAddress", nameValuePairs);
						} }).start();
					}
				}).show();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they shift when a row above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.i("dayu", position + "");
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_address_item,
						null);
			}

			tv_personName = (TextView) convertView
					.findViewById(R.id.personName);

			tv_personPhone = (TextView) convertView
					.findViewById(R.id.personPhone);

			tv_trueAddress = (TextView) convertView
					.findViewById(R.id.adsDistrict);

			rl_container = (RelativeLayout) convertView
					.findViewById(R.id.rl_container);
			edit_message = (Button) convertView.findViewById(R.id.btn_edit);
			delete_message = (Button) convertView.findViewById(R.id.btn_del);
			// Visibility and all three listeners are set again on every bind, so a recycled view
			// always acts on the position it now shows.
			edit_message.setVisibility(View.VISIBLE);
			delete_message.setVisibility(View.VISIBLE);

			tv_personName.setText((String) mData.get(position)
					.get("personName"));

			tv_personPhone.setText((String) mData.get(position).get(
					"personPhone"));

			// The four parts are joined with single spaces, e.g. province "A", city "B", district
			// "C" and street "D" show as "A B C D".
			tv_trueAddress.setText((String) mData.get(position).get("province")
					+ " "
					+ (String) mData.get(position).get("city")
					+ " "
					+ (String) mData.get(position).get("district")
					+ " "
					+ (String) mData.get(position).get("trueAddress"));

			edit_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(SelectAddressActivity.this,
							AddressAddActivity.class);
					intent.putExtra("name",
							(String) mData.get(position).get("personName"));
					intent.putExtra("phone",
							(String) mData.get(position).get("personPhone"));
					intent.putExtra("province",
							(String) mData.get(position).get("province"));
					intent.putExtra("city",
							(String) mData.get(position).get("city"));
					intent.putExtra("district",
							(String) mData.get(position).get("district"));
					intent.putExtra("detail",
							(String) mData.get(position).get("trueAddress"));
					intent.putExtra("id", (String) mData.get(position).get("addrid"));
					// The edit intent carries every field of this row plus its addrid, index and
					// status "1", while the add intent carries only requestCode.
					intent.putExtra("status", "1");
					intent.putExtra("position", position);

					intent.putExtra("requestCode", CHANGE_JL);
					startActivityForResult(intent, CHANGE_JL);
				}
			});

			delete_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showInfo(position);
				}
			});

			rl_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the addrid is returned to the caller; the other fields stay in this
					// activity.
					String addrid = (String) mData.get(position).get("addrid");
					
					Intent intent = new Intent();
					intent.putExtra("addrid", addrid);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});

			return convertView;
		}
	}

	public void init() {
		ReceivingAddres addr = new ReceivingAddres(SelectAddressActivity.this);
		List<ReceivingAddres> addrs = addr.getAllAddrs();
		
		// The list is cleared and refilled in place, so calling init again after an add or edit
		// never duplicates rows.
		mData.clear();
		
		for (int i=0; i<addrs.size(); i++){
			AddData(addrs.get(i)._addrid,
					addrs.get(i)._receiver,
					addrs.get(i)._mobile,
					addrs.get(i)._province,
					addrs.get(i)._city,
					addrs.get(i)._district,
					addrs.get(i)._addr
					);
		}

		// A new adapter is bound on each call instead of notifying the old one, and
		// setDivider(null) removes the separator lines between rows.
		myAdapter = new MyAdapter(SelectAddressActivity.this);
		listView.setAdapter(myAdapter);
		listView.setDivider(null);

	}

	@Override
	public void onClick(View v) {
		// Only the add button is registered with this listener; any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.add_message:
			Intent intent = new Intent(SelectAddressActivity.this,
					AddressAddActivity.class);
			intent.putExtra("requestCode", ADD_JL);
			startActivityForResult(intent, ADD_JL);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Takes a View so it matches the signature an XML onClick handler needs.
	 */
	public void closeWindow(View view) {
		finish();
	}
}
