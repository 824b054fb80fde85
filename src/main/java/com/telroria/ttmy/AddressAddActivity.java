/*
 * Collects a receiving address (name, phone, region and street detail) and saves it to the server
 * with a Volley POST. It serves both new entries and edits, depending on the launching intent.
 * initData fills the form and the status and addrid fields from intent extras, and region picks
 * arrive through onActivityResult and replace the shared city field. onClick validates the form
 * and builds the request. The response callback records a new id, stores a local copy for new
 * entries, and returns a refresh result before finishing.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.ReceivingAddres;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends Activity implements OnClickListener{
	/**
	 * Region chosen for the address, set from intent extras when editing or from the picker
	 * result, and read both when building the request and when saving locally.
	 */
	private City city;
	private EditText editName,editPhone,editDetail;
	private TextView tv_District,tv_save,title;
	private TelroriaConfig config;
	private String uid;
	/**
	 * "1" when the intent carries no status, otherwise the caller's value; it is sent to the
	 * server and decides in the callback whether a local copy is added.
	 */
	private String status;
	/**
	 * Empty for a new address until the server response supplies an id in "info"; when editing it
	 * holds the intent's "id" extra.
	 */
	private String addrid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.address_add);
		config=new TelroriaConfig(this);
		uid=config.getConfig("uid");
		// initView must run before initData, because initData writes into the views it looks up.
		initView();
		initData();

	}
	private void initData() {
		Intent intent = getIntent();
		// This local status shadows the field; the field is only assigned at the end of each
		// branch below.
		String status = intent.getStringExtra("status");
		String title = intent.getStringExtra("title");
		this.title.setText(title);
		addrid = "";
		// A non-empty status extra means an existing address is being edited, so the form is
		// prefilled; otherwise the page starts empty with status "1".
		if(status !=null && !status.equals("")){
			String name = intent.getStringExtra("name");
			String phone = intent.getStringExtra("phone");
			String detail = intent.getStringExtra("detail");
			String province = intent.getStringExtra("province");
			String city = intent.getStringExtra("city");
			String district = intent.getStringExtra("district");
			this.city = new City(province, city, district);
			this.addrid = intent.getStringExtra("id");
			this.editName.setText(name);
			this.editPhone.setText(phone);
			this.editDetail.setText(detail);
			// The region label joins the three parts with no separators, so province "A", city "B"
			// and district "C" show as "ABC".
			this.tv_District.setText(province+city+district);
			this.status = status;
		}else{
			this.status = "1";
		}
			
	}
	private void initView() {
		editName=(EditText) findViewById(R.id.editName);
		editPhone=(EditText) findViewById(R.id.editPhone);
		editDetail=(EditText) findViewById(R.id.editDetail);
		tv_District=(TextView) findViewById(R.id.tv_District);
		tv_save=(TextView) findViewById(R.id.tv_save);
		title=(TextView) findViewById(R.id.title);
		editName.setOnClickListener(this);
		editPhone.setOnClickListener(this);
		editDetail.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_District.setOnClickListener(this);
	}
	
	//	选择城市返回
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only result code 8 is handled and the request code is ignored; a null parcel leaves city
		// null and the label unchanged.
		switch (resultCode) {
		case 8://从选择界面返回的
			city=new City();
			city=data.getParcelableExtra("city");
			if(city!=null){
				String adsDistrict=city.getProvince()+city.getCity()+city.getDistrict();
				tv_District.setText(adsDistrict);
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
	
	@SuppressLint("ShowToast") @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_District:
			Intent mIntent=new Intent(this,CitySelect1Activity.class);
			// Request code 0; the picker's answer comes back through onActivityResult.
			startActivityForResult(mIntent, 0);
			break;
		case R.id.tv_save:
			String phone=editPhone.getText().toString().trim();
			String name=editName.getText().toString().trim();
			String detail=editDetail.getText().toString().trim();
			String district= tv_District.getText().toString().trim();
			// Checks run in the order name, phone, region, detail, and the first failure shows a
			// toast and returns without sending.
			if(name==null || "".equals(name)){
				Toast.makeText(getApplicationContext(), "请输入收货人", Toast.LENGTH_SHORT).show();
				return;
			}
			// The phone must be exactly 11 characters after trimming; the characters themselves
			// are not checked.
			if(phone==null || phone.length()!=11){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(district==null || "".equals(district)){
				Toast.makeText(getApplicationContext(), "请选择地区", Toast.LENGTH_SHORT).show();
				return;
			}
			if(detail==null || "".equals(detail)){
				Toast.makeText(getApplicationContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid); 
			// Region values come from city rather than from the label text, so the label only
			// serves the emptiness check above.
			params.put("province", city.getProvince()); 
			params.put("city", city.getCity()); 
			params.put("area", city.getDistrict()); 
			params.put("address", detail); 
			params.put("realname", name); 
			params.put("phone", phone); 
			params.put("status", status); 
			// addrid is empty for a new address, and the response is then read for the new id.
			params.put("addressid", addrid); 
			this.post("http://app-server.example/app/user/updateAddress",name,phone,detail,  params);
			break;
		}
	}
	
	/**
	 * name, phone and detail are captured for the callback so the local copy matches what was
	 * sent.
	 */
	private void post(String url, final String name, final String phone, final String detail, final Map<String, String> params){
		StringRequest r = new StringRequest(Method.POST, url,
				new Listener<String>() {
					
					@Override
					public void onResponse(String strResult) {
						Log.i("AddressAddActivity.post", strResult);
						try {
							JSONObject json = new JSONObject(strResult);
							String status = json.getString("status");
							// The returned id is adopted only when none was known and the server
							// reports status "1"; an existing addrid is kept.
							if (addrid.equals("") && "1".equals(status)) {
								addrid = json.getString("info");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs even after a JSON parse failure; in add mode a still-empty
							// addrid means no id came back, so the page stays open with an error
							// toast.
							if (AddressAddActivity.this.status.equals("1") && addrid.equals("")) {
								Toast.makeText(AddressAddActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
							} else {
								// Only add mode writes a local copy, passing "0" as the last
								// argument; edits just signal a refresh.
								if (AddressAddActivity.this.status.equals("1")) {
									ReceivingAddres addres = new ReceivingAddres(AddressAddActivity.this);
									addres.addAddr(addrid, name, phone, city.getProvince(), city.getCity(), 
											city.getDistrict(), detail, "0");
								}
								Intent intent = new Intent();
								intent.putExtra("isFresh", 1);
								// Tells the caller to reload its list, using result code
								// ReceivingAddresActivity.IS_REFRESH and the extra isFresh 1.
								setResult(ReceivingAddresActivity.IS_REFRESH, intent);
								AddressAddActivity.this.finish();
							}
						}
						
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only show a toast, and the form stays open so the user
						// can retry.
						Toast.makeText(AddressAddActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
						return;
					}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					
		            // Volley calls getParams to form-encode the POST body, so the prepared map is
		            // returned as it is.
		            return params;
				}
			};
			// Queued on the shared App.queues; Volley runs the listeners later on the main thread.
			App.queues.add(r);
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
