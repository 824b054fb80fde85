/*
 * Edits or deletes an existing receiving address by posting through C.post, then mirrors a
 * successful change in the local ReceivingAddres store. onCreate fills the form from intent extras
 * and wires the buttons, and the region label opens the picker, whose result sets the city field.
 * onClick chooses which fields to send depending on whether a new region was picked. When the
 * server returns status "1", it sets a refresh result for the caller and finishes.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.CitySelect1Activity;
import com.telroria.ttmy.bean.City;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.util.C;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends Activity implements OnClickListener{
	private String uid;
	private EditText et_personName,et_personPhone,et_adsDetail;
	private TextView tv_adsDistrict;
	private Button btnEdit,btnDel;
	private String personName;
	private String personPhone;
	private String adsDetail;
	private String adsDistrict;
	/**
	 * Stays null unless the picker returns a region; while it is null, the request and the local
	 * update both leave out the region fields.
	 */
	private City city;
	private TelroriaConfig config;
	/**
	 * Id of the address being changed, taken from the "addrid" extra and sent as addressid in both
	 * the edit and delete requests.
	 */
	private String addrid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.address_edit);
		
		Intent intent = getIntent();
		personName = intent.getStringExtra("name");
		personPhone = intent.getStringExtra("phone");
		adsDetail = intent.getStringExtra("adsDetail");
		adsDistrict = intent.getStringExtra("adsDistrict");
		addrid = intent.getStringExtra("addrid");
		et_personName = (EditText) findViewById(R.id.et_personName);
		et_personPhone = (EditText) findViewById(R.id.et_personPhone);
		et_adsDetail = (EditText) findViewById(R.id.et_adsDetail);
		tv_adsDistrict = (TextView) findViewById(R.id.tv_adsDistrict);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnEdit.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		// Empty or missing extras leave the layout's default text in place.
		if(personName != null && !"".equals(personName))et_personName.setText(personName);
		if(personPhone != null && !"".equals(personPhone))et_personPhone.setText(personPhone);
		if(adsDetail != null && !"".equals(adsDetail))et_adsDetail.setText(adsDetail);
		if(adsDistrict != null && !"".equals(adsDistrict))tv_adsDistrict.setText(adsDistrict);
		// Opens the region picker with request code 0; onActivityResult handles its reply.
		tv_adsDistrict.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(AddressEditActivity.this,CitySelect1Activity.class);
				startActivityForResult(mIntent, 0);
			}
		});
		// uid is loaded after the views are set up; only the edit request sends it.
		config =new TelroriaConfig(this);
		uid = config.getConfig("uid");
	}
	//	选择城市返回
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only result code 8 updates the region; a null parcel leaves city null, so later saves
		// skip the region.
		switch (resultCode) {
		case 8://从选择界面返回的
			city=new City();
			city=data.getParcelableExtra("city");
			if(city!=null){
				String adsDistrict=city.getProvince()+city.getCity()+city.getDistrict();
				tv_adsDistrict.setText(adsDistrict);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(reqCode, resultCode, data);
	}
	
	//关闭页面
	public void closeWindow(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			String _adsDetail = et_adsDetail.getText().toString().trim();
			String _personName = et_personName.getText().toString().trim();
			String _personPhone = et_personPhone.getText().toString().trim();
			// An empty phone, name or detail returns silently without any message.
			if(_personPhone == null || "".equals(_personPhone)){
				return;
			}
			if(_personName == null || "".equals(_personName)){
				return;
			}
			if(_adsDetail == null || "".equals(_adsDetail)){
				return;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// With a picked region nine fields are sent, including province, city and area;
			// without one only six are sent and those three are left out.
			if(city != null) {
				String params[] = new String[]{"uid","addressid","province","city","area","address","realname","phone","status"};
				String values[] = new String[]{uid,addrid,city.getProvince(),city.getCity(),city.getDistrict(),_adsDetail,_personName,_personPhone,"1"};
				// params and values are parallel arrays, so index i pairs name i with value i, and
				// both arrays must keep the same order and length.
				for(int i=0;i<params.length;i++){
					nameValuePairs.add(new BasicNameValuePair(params[i], values[i]));
				}
			}else{
				String params[] = new String[]{"uid","addressid","address","realname","phone","status"};
				String values[] = new String[]{uid,addrid,_adsDetail,_personName,_personPhone,"1"};
				for(int i=0;i<params.length;i++){
					nameValuePairs.add(new BasicNameValuePair(params[i], values[i]));
				}
			}
			
			// C.post returns the response string directly; a status other than "1" or an
			// unparseable body leaves the page open with no message.
			String strResult = C.post("http://app-server.example/app/user/updateAddress", nameValuePairs);
			try {
				JSONObject json = new JSONObject(strResult);
				String status = json.getString("status");
				if ("1".equals(status)) {
					Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
					// The local copy is updated the same way the request was built, with region
					// fields only when a region was picked.
					if(city != null) {
						ReceivingAddres da = new ReceivingAddres(this);
						da.updateAddr(addrid, _personName, _personPhone, city.getProvince(), city.getCity(), 
								city.getDistrict(), _adsDetail);
					}else{
						ReceivingAddres da = new ReceivingAddres(this);
						da.updateAddrNoCity(addrid, _personName, _personPhone, _adsDetail);
					}
					Intent intent = new Intent();
					intent.putExtra("isFresh", 1);
					// Same refresh signal as deletion, so the caller reloads its list.
					setResult(ReceivingAddresActivity.IS_REFRESH, intent);
					AddressEditActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			break;

		case R.id.btn_del:
			// Deletion posts to the same endpoint as editing, with status "0" and only the address
			// id; no uid is sent.
			BasicNameValuePair addr = new BasicNameValuePair("addressid", addrid);
			BasicNameValuePair isvalid = new BasicNameValuePair("status", "0");
			List<NameValuePair> delnameValuePairs = new ArrayList<NameValuePair>();
				delnameValuePairs.add(addr);
				delnameValuePairs.add(isvalid);
				String delRes = C.post("http://app-server.example/app/user/updateAddress", delnameValuePairs);
				try {
					JSONObject json = new JSONObject(delRes);
					String status = json.getString("status");
					if ("1".equals(status)) {
						Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
						ReceivingAddres da = new ReceivingAddres(this);
						// The local record is removed only after the server confirms status "1".
						da.deleteAddr(addrid);
						Intent intent = new Intent();
						intent.putExtra("isFresh", 1);
						setResult(ReceivingAddresActivity.IS_REFRESH, intent);
						AddressEditActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	break;
		}
	}
	/**
	 * 页面统计
	 */
	@Override
	protected void onPause() {
		// Paired with the call in onResume so each visible period of the page is counted.
		StatService.onPause(this);//页面统计结束
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);//页面统计开始
		super.onResume();
	}
}
