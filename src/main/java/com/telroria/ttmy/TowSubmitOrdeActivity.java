/*
 * Combines sign-up with order submission. The user types a phone number, requests a verification
 * code, then enters the code and a password. The submit button registers the account, commits an
 * order and opens SubmitResultAndPayActivity with the returned order id. Network calls run on
 * plain threads and write their results into shared fields (verification_code, strauth_code, uid,
 * str), which the UI thread then reads, so a code must be fetched before submitting can succeed.
 * Two image views change the quantity and recompute the total shown, with shipping waived at a
 * subtotal of 88 or more.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.SubmitOrderActivity;
import com.telroria.ttmy.util.ApiForJs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ShowToast") public class  TowSubmitOrdeActivity extends Activity {
	private EditText phone,code,pass_word;
	/**
	 * Public fields shared between the worker threads and the UI thread: verification_code comes
	 * from the server, strauth_code is the code the user typed, uid is set by register and str by
	 * commitOrder.
	 */
	public String verification_code,strusername,strpassword,strauth_code,username,uid;
	public String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tow);
		// 120000 ms in 1000 ms ticks locks the code button for 120 seconds and shows the seconds
		// left.
		time = new TimeCount(120000, 1000);
		
		phone=(EditText) findViewById(R.id.mobile_edit);
		code=(EditText) findViewById(R.id.security_code);
		pass_word=(EditText) findViewById(R.id.possword);
		unit_priceTextview=(TextView) findViewById(R.id.unit_priceTextview2);
		 tjddtextView=(TextView) findViewById(R.id.tjddtextView_tow);
		Logistic_FeeTextview=(TextView) findViewById(R.id.Logistic_FeeTextview2);
		scoreTextView=(TextView) findViewById(R.id.score2);
		 total_pricesTextview= (TextView) findViewById(R.id.total_pricesTextview2);
		
		// These strings are read once from the layout's initial text. Later only tjdd is
		// refreshed, so the price and fee keep their layout values and must parse as floats.
		unit_price =unit_priceTextview.getText().toString();
		logistic= Logistic_FeeTextview.getText().toString();
		tjdd=tjddtextView.getText().toString();
		score=scoreTextView.getText().toString();
		
		
		
		button=(Button) findViewById(R.id.tjddbutton_1);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TowSubmitOrdeActivity.this, SubmitOrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		 
		 imageView=(ImageView) findViewById(R.id.tjddimageView_1);
		 imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(TowSubmitOrdeActivity.this, SubmitOrderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		 
		 button2=(Button) findViewById(R.id.tjddbutton_2);
		 button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// register and commitOrder make blocking HTTP calls, so they run on a new thread,
				// and the result is shown on the UI thread through runOnUiThread.
				new Thread(new Runnable() { public void run() {
				 register();
				// strauth_code comes from getText().toString() and is not null. verification_code
				// stays null until a code request succeeds, so until then the codes never match
				// and no order is sent.
				if(strauth_code.equals(verification_code) && uid != null) commitOrder();
				runOnUiThread(new Runnable() { public void run() {
				 if(strauth_code.equals(verification_code) && str != null){
		    		  Intent intent=new Intent();
					 
					  intent.putExtra("orderid", str);
					  Log.i("", "afafafafaaf "+str);
					  intent.setClass(TowSubmitOrdeActivity.this, SubmitResultAndPayActivity.class);
					  startActivity(intent);
					  
		    		  Toast.makeText(TowSubmitOrdeActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
		    	  }else if(strauth_code.equals(verification_code)==false) {
		    		  Toast.makeText(TowSubmitOrdeActivity.this, "验证码错误,请重新输入！", Toast.LENGTH_SHORT).show();
		    		  
		    	  }else {
		    		  // With matching codes, a null uid means registration failed; otherwise the
		    		  // order commit left str null.
		    		  Toast.makeText(TowSubmitOrdeActivity.this, uid == null ? "注册失败！" : "订单提交失败", Toast.LENGTH_SHORT).show();
		    	  }
				} }); } }).start();
			}
		});
		 
		 
		 
		 imageView3=(ImageView) findViewById(R.id.tjddimageView3_tow);
		 imageView3.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Quantity is capped at 100.
				 if (quantity < 100) {
						quantity += 1;
					}
					tjddtextView.setText(quantity + "");
					tjdd=tjddtextView.getText().toString();
					
					unitPriceValue=Float.parseFloat(unit_price);
					quantityValue=Float.parseFloat(tjdd);
					 logisticFee=Float.parseFloat(logistic);
					 // Shipping is waived once the subtotal reaches 88. For example, a unit price
					 // of 30 times 3 shows "90.0", while 30 times 2 shows 60 plus the fee.
					 if (unitPriceValue * quantityValue >= 88) {
							totalPrice = unitPriceValue * quantityValue;
						} else {
							totalPrice = unitPriceValue * quantityValue + logisticFee;
						}
					 jiage=totalPrice+ "";
					total_pricesTextview.setText(jiage);
			 }
		 });
		 
		 imageView2=(ImageView) findViewById(R.id.tjddimageView2_tow);
		 imageView2.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // From 1 a press gives 0, and from 0 it stays 0; the total is then forced to 0
				 // below, so no fee shows.
				 if (quantity > 1) {
						quantity -= 1;
					} else {
						quantity = 0;
					}
					tjddtextView.setText(quantity + "");
					tjdd=tjddtextView.getText().toString();
					unitPriceValue=Float.parseFloat(unit_price);
					quantityValue=Float.parseFloat(tjdd);
					
					
					 logisticFee=Float.parseFloat(logistic);
					
					if (unitPriceValue * quantityValue >= 88) {
						
						totalPrice = unitPriceValue * quantityValue;
					} else {
						
						totalPrice = unitPriceValue * quantityValue + logisticFee;
						
					}
					 if (quantity == 0)
						totalPrice = 0;
					 jiage=totalPrice+ "";
					total_pricesTextview.setText(jiage);
			 }
		 });
		 
		 
		 button3= (Button) findViewById(R.id.button_1);
		 button3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The request runs off the UI thread, but the countdown starts at once, whether or
				// not a code arrives.
				new Thread(new Runnable() { public void run() {
				requestVerificationCode();
				} }).start();
			
				time.start();
				
			}
		});
		 
		 
		 
	}
	// 创建时间倒数计时器类
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				button3.setText("获取验证码");
				// 设置button的状态
				button3.setClickable(true);// 设置可点击
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				button3.setClickable(false);// 设置不可点击
				// Integer division floors the seconds; for example, 119999 ms shows "119s".
				button3.setText(millisUntilFinished / 1000 + "s");

			}
		}
	
		private ImageView imageView,imageView2,imageView3;
		private Button button,button2,button3;
		private TextView Logistic_FeeTextview,total_pricesTextview,unit_priceTextview,tjddtextView,scoreTextView;
		
		/**
		 * Starts at 1 and is mirrored into tjddtextView and tjdd on each change.
		 */
		int quantity = 1;
		 private String logistic; // 运费
		 private String score; // 可获得的积分
		 private String unit_price; // 单价
		 private String tjdd; // 数量
		 
		 private float totalPrice; // 总价
		 private float logisticFee; // 用于辅助计算的运费变量
		 private float quantityValue; // 用于辅助计算的数量变量
		 private float unitPriceValue; // 用于辅助计算的单价变量
		 private String jiage;//总价格
		
		 private TimeCount time;
		/**
		 * On a first back press the process ends with System.exit(0); every call returns true.
		 */
		public boolean OnKeyDown(int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

				System.exit(0);}return true;
		}
		
		
		
		/**
		 * Posts the current price, quantity, shipping and score strings with fixed uid, goodid,
		 * addressid and works_id values, then stores the response's "info" field in str as the
		 * order id. Any exception, such as a network error, a non-JSON body or a missing "info",
		 * is swallowed and leaves str unchanged.
		 */
		public void commitOrder() {
			Log.i("", "信息 "+ unit_price +tjdd+ logistic +score);
			
			try {
				
				// 1.创建HttpPost对象
				HttpPost httppost = new HttpPost("http://api.example/app/order/commit");
				
                BasicNameValuePair uid = new BasicNameValuePair("uid", "8");
				BasicNameValuePair goodid = new BasicNameValuePair("goodid", "79");
				BasicNameValuePair price = new BasicNameValuePair("price", unit_price);
				BasicNameValuePair num = new BasicNameValuePair("num", tjdd);
				BasicNameValuePair shipprice = new BasicNameValuePair("shipprice", logistic);
				BasicNameValuePair score2 = new BasicNameValuePair("score", score);
				BasicNameValuePair addressid = new BasicNameValuePair("addressid", "8");
				BasicNameValuePair works_id = new BasicNameValuePair("works_id", "9"); // 此值表示使用哪个作品
				
				
				
				

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(uid);
				list.add(goodid);
		          list.add(price);
		          list.add(num);
				list.add(shipprice);
				list.add(score2);
				list.add(addressid);
				list.add(works_id);
				

				HttpEntity entity = new UrlEncodedFormEntity(list);
				httppost.setEntity(entity);

				// 4.发送数据,得到返回的对象
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httppost);

				
				
				
				
				
				// The body is parsed without checking the HTTP status.
				String p = EntityUtils.toString(response.getEntity());
				JSONObject jon = new JSONObject(p);
				str=jon.get("info").toString();
				Log.i("", "返回数据 "+ str);
				
			} catch (Exception e) {
				
			}

		}
		
		
		/**
		 * Puts the URL-encoded phone number into the path and posts an empty form body.
		 */
		public void requestVerificationCode() {

            try {
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(
                  
                        "http://api.example/app/user/verify/mobile/"+URLEncoder.encode(phone.getText().toString(), "UTF-8"));

                if (params != null) {
                    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                }

                // 发送请求并等待响应
                HttpResponse httpResp = httpClient.execute(httpPost);
              
                
                // 判断服务器响应码
                if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(httpResp.getEntity());
                    Log.i("", "返回的数据 "+result);
                    JSONObject jon = new JSONObject(result);
    				// Set only on a 200 response that has a "code" field; otherwise the previous
    				// value stays, which is null before the first success.
    				verification_code=jon.get("code").toString();
    				Log.i("", "看法 "+verification_code);
                }
            } catch (Exception e) {
               
            }

        }
		
		
		@SuppressLint("ShowToast")
		public void register(){
	    	
	    	strusername=phone.getText().toString();
	    	Log.i("", "afkjfsfa "+strusername);
	    	strpassword=pass_word.getText().toString();
	    	strauth_code=code.getText().toString();	  
	    	Log.i("", "验证码  "+strauth_code);

			try {
				
				// 1.创建HttpPost对象
				HttpPost httppost = new HttpPost("http://api.example/app/user/register");
				
				BasicNameValuePair post_username = new BasicNameValuePair("username", strusername);
				BasicNameValuePair post_password = new BasicNameValuePair("password", strpassword);
				BasicNameValuePair post_verifycode = new BasicNameValuePair("verifycode", strauth_code);
				
				

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(post_username);
				list.add(post_password);
		          list.add(post_verifycode);
		    

				HttpEntity entity = new UrlEncodedFormEntity(list);
				httppost.setEntity(entity);

				// 4.发送数据,得到返回的对象
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httppost);

				
				
				
				
				
				String p = EntityUtils.toString(response.getEntity());
					Log.i("", "返回数据" + p);

					
							JSONObject jon = new JSONObject(p);
							 JSONObject infoObject = jon.getJSONObject("info");
							uid = infoObject.get("uid").toString();
							username=infoObject.get("nickname").toString();
							
							
							ApiForJs js = new ApiForJs(this, null);
							js.setConfig("uid", uid); // 存入UID
							js.setConfig("username", username); // 存入用户名
					
			} catch (Exception e) {
				
			}
			// strusername is set before the try, so this log line runs even when the request
			// fails.
			Log.i("账号", strusername);
		}
		
		
		
		 @Override
			protected void onDestroy() 
			{
			// Cancelling stops later onTick and onFinish calls from touching button3 after the
			// activity is destroyed.
			time.cancel();
			super.onDestroy();
			}


		 @Override
			protected void onPause() 
			{

			// StatService.onPause here and StatService.onResume in onResume are called in pairs.
			StatService.onPause(this);
			super.onPause();
			}


			@Override
			protected void onResume() 
			{

				StatService.onResume(this);
			super.onResume();
			}
}
