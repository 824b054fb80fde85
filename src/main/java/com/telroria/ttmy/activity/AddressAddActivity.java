/*
 * Lets the user create or edit a delivery address and submit it to the server. onCreate reads the
 * session token, sets up the toolbar and binds the views, then loadAddress picks add mode (status
 * "1", empty addressId) or edit mode from the Intent extras. The district field opens a city
 * picker; its result comes back through onActivityResult into the city field. Tapping save checks
 * the inputs and passes a form map to postAddress. After a good response the activity may store
 * the address locally, returns result code 100 and finishes.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.City;
import com.telroria.ttmy.dao.AddressDao;
import com.telroria.ttmy.image.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText editName;
    private EditText editPhone;
    private TextView districtView;
    private EditText editDetail;
    private TextView saveButton;
    /**
     * Holds the chosen province, city and district. It is filled from the edit-mode extras or from
     * the picker, and is read both when building the request and when saving locally.
     */
    private City city;
    private String uid;
    //新增地址时status=1；status为1时保存到本地数据库
    private String status;
    /**
     * This is the empty string in add mode until the server response supplies the new id in info.
     * In edit mode it is the id extra.
     */
    private String addressId;
    /**
     * Posts stringMap as form parameters on the shared request queue. name, phone and detail are
     * passed separately only for the local save after success, and they match the values placed in
     * the map.
     */
    private void postAddress(String url, final String name, final String phone, final String detail, final Map<String, String> stringMap) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response1) {
                        String response = (String) response1;
                        Logger.info("AddressAddActivity.post",response);
                        try {
                            JSONObject object=new JSONObject(response);
                            String status = object.getString("status");
                            // For a new address, status "1" yields the server-assigned id in info,
                            // and any other status leaves addressId empty and stops with a toast.
                            // For an edit, addressId is already set, so the response status is not
                            // checked and the flow goes on.
                            if (addressId.equals("")&&"1".equals(status)){
                                addressId=object.getString("info");
                            } else if (addressId.equals("")) {
                                Toast.makeText(AddressAddActivity.this,"保存失败，请重试！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddressAddActivity.this,"保存失败，请重试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //保存到本地
                        if (AddressAddActivity.this.status.equals("1")){
                            AddressDao addressDao = new AddressDao(AddressAddActivity.this);
                            addressDao.save(
                                    AddressAddActivity.this.addressId, name, phone, city.getProvince(), city.getCity(), city.getDistrict(), detail, "0");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("isFresh",1);
                        // The caller receives result code 100 with isFresh set to 1. This point is
                        // reached only when the response parsed and, for a new address, carried
                        // status 1.
                        AddressAddActivity.this.setResult(100,intent);
                        AddressAddActivity.this.finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors only show a toast, and the activity stays open so the
                // user can press save again.
                Toast.makeText(AddressAddActivity.this,"网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return stringMap;
            }
        };

        App.requestQueue.add(stringRequest);
    }

    private void initToolbar() {
        topMenu.setLeftIcon(R.mipmap.back);
        // Concatenating "" turns a missing title extra into the text "null" instead of passing
        // null.
        topMenu.setCenterIcon(getIntent().getStringExtra("title")+"");
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressAddActivity.this.finish();
            }
        });
    }

    private void loadAddress() {
        // 从Intent中加载要修改的地址
        Intent intent = getIntent();
        String s = intent.getStringExtra("status");

        // addressId is reset to empty first, so add mode posts an empty addressid and postAddress
        // can tell a new address from an edit.
        addressId="";
        // A non-empty status extra means edit mode. Every address field comes from the extras, and
        // that status is sent to the server unchanged.
        if(s != null && !s.equals("")){
            String name = intent.getStringExtra("name");
            String phone = intent.getStringExtra("phone");
            String detail = intent.getStringExtra("detail");
            String province = intent.getStringExtra("province");
            String city = intent.getStringExtra("city");
            String district = intent.getStringExtra("district");
            this.city=new City(province,city,district);
            addressId = intent.getStringExtra("id");
            editName.setText(name);
            editPhone.setText(phone);
            editDetail.setText(detail);
            // The label joins the three parts with no separator; for example, province A, city B
            // and district C show as ABC.
            districtView.setText(province+city+district);
            status=s;
        }else{
            status="1";
        }
    }

    private void bindViews() {
        editName = (EditText)findViewById(R.id.editName);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editDetail = (EditText) findViewById(R.id.editDetail);
        districtView = (TextView)findViewById(R.id.tv_District);
        saveButton= (TextView) findViewById(R.id.tv_save);
        editName.setOnClickListener(this);editPhone.setOnClickListener(this);
        editDetail.setOnClickListener(this);saveButton.setOnClickListener(this);
        districtView.setOnClickListener(this);
    }

    public void closeWindow(View v) {
        finish();
    }

    /**
     * 选择城镇地区后，直接将地址显示在TextView上
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 8 is handled, and requestCode is ignored. The picked City parcelable
        // replaces the field. If that extra is absent, city becomes null while the label keeps its
        // old text.
        switch (resultCode) {
            case 8:
                city=new City();
                city= data.getParcelableExtra("city");
                if(city != null){
                    String str=city.getProvince()+city.getCity()+city.getDistrict();
                    districtView.setText(str);
                }
                break;
        }

        super.onActivityResult(requestCode,resultCode,  data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()){
            case R.id.tv_District:
                // 加载城市选择列表
                intent = new Intent(this, CitySelect1Activity.class);
                // Request code 0 is used here; the picker's answer is matched by result code 8 in
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_save:
                // 获取填入的地址信息，检测合法性并提交至服务器
                String phoneStr = editPhone.getText().toString().trim();
                String nameStr = editName.getText().toString().trim();
                String detailStr = editDetail.getText().toString().trim();
                String districtStr = districtView.getText().toString().trim();
                // The checks run in order and stop at the first failure with a toast. The name
                // must be non-empty and the phone exactly 11 characters, so an 11-digit string
                // passes and a 10-digit one fails; only the length is tested. The district label
                // and the detail must also be non-empty.
                if(nameStr == null || "".equals(nameStr)){
                    showToast("请输入收货人");
                    break;
                }
                if(phoneStr == null || phoneStr.length() != 11){
                    showToast("请输入正确的手机号码");
                    break;
                }
                if(districtStr == null || "".equals(districtStr)){
                    showToast("请选择地区");
                    break;
                }
                if(detailStr == null || "".equals(detailStr)){
                    showToast("请输入详细地址");
                    break;
                }
                // uid is the session token. status and addressid carry the add or edit mode that
                // loadAddress decided.
                Map<String, String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("province",city.getProvince());
                params.put("city",city.getCity());
                params.put("area",city.getDistrict());
                params.put("address",detailStr);
                params.put("realname",nameStr);
                params.put("phone",phoneStr);
                params.put("status",status);
                params.put("addressid",addressId);
                postAddress("https://www.photoprint.example/app/user/updateAddress",nameStr,phoneStr,detailStr,params);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        // The session token is sent as the uid form field with every save.
        uid=App.sessionToken;

        initToolbar();

        bindViews();
        // loadAddress must run after bindViews because it writes into the bound text fields.
        loadAddress();
    }
}
