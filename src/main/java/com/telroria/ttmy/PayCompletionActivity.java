/*
 * Confirms a finished payment by showing the order id from the "order" extra, with buttons to go
 * back, open the order list or go home.
 */
package com.telroria.ttmy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PayCompletionActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_completion);
		TextView iv_order=(TextView) findViewById(R.id.tv_order);
		Intent intent=getIntent();
		String id = intent.getStringExtra("order");
		iv_order.setText("您的订单号:"+id);
	}
	/**点击事件**/
	public void click(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_order:
			Intent intent=new Intent(this,MyOrderActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			this.finish();
			break;
		case R.id.iv_home:
			Intent in2=new Intent(this,MainActivity.class);
			startActivity(in2);
			break;
		default:
			break;
		}
	}
}
