/*
 * Hosts four fragments in a pager that cannot be swiped, so pages change only through the
 * navigation bar or from code. Each page change passes through onPageSelected into
 * refreshCurrentPage, which notifies that fragment and redraws the shared title bar. On the first
 * gain of window focus, the launch intent picks the start page and may open an order detail; after
 * that come the unuploaded-works and app-update prompts. Child-activity results, new intents and
 * two broadcast receivers also steer the pager.
 */
package com.telroria.ttmy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.FragmentPagerListAdapter;
import com.telroria.ttmy.dao.UnuploadedWorkDao;
import com.telroria.ttmy.fragment.BaseFragment;
import com.telroria.ttmy.fragment.HomeFragment;
import com.telroria.ttmy.fragment.MineFragment;
import com.telroria.ttmy.fragment.MyOrderFragment;
import com.telroria.ttmy.fragment.MyWorksFragment;
import com.telroria.ttmy.image.ApkUpdater;
import com.telroria.ttmy.image.ValueCodec;
import king.dominic.jlibrary.config.Config;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.View.JViewPager;
import king.dominic.jlibrary.View.NavigationBar;

public class MainActivity extends BaseActivity
{
	/**
	 * Registered in onCreate and unregistered in onDestroy. A message broadcast copies
	 * MESSAGE_COUNT from Config into the red point, so that value must be integer text or parseInt
	 * throws. A user-info broadcast reaches fragments[3] only while page 3 is showing.
	 */
	class MessageReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if("com.telroria.messagereceiver".equals(action))
			{
				setRedPointCount(Integer.parseInt(Config.getInstance().getValue("MESSAGE_COUNT")));
			}
			
			if("com.activity.update_user_info".equals(action))
			{
				if(MainActivity.this.vpMain.getCurrentItem() == 3)
				{
					MainActivity.this.fragments[3].notifyMainActivity();
				}
			}
		}
	}
	
	private final int[] titles = {
			R.string.homePage,
			R.string.myWorks,
			R.string.myOrder,
			R.string.mine
	};
	
	private final int[] icons = {
			R.drawable.selector_menu_custom,
			R.drawable.selector_menu_works,
			R.drawable.selector_menu_order,
			R.drawable.selector_menu_mine
	};
	
	/**
	 * Index order matches titles and icons, and other methods address pages by number: 1 for
	 * onNewIntent and the unuploaded prompt, 2 for order results, 3 for user-info updates.
	 */
	private final BaseFragment[] fragments = {
			new HomeFragment(),
			new MyWorksFragment(),
			new MyOrderFragment(),
			new MineFragment()
	};
	
	@BindView(R.id.navigationBar)
	NavigationBar navigationBar;
	@BindView(R.id.vp_main)
	JViewPager vpMain;
	
	private boolean firstFocus = true;
	/**
	 * Time of the last back press on page 0. Because it starts at 0, the first press always shows
	 * the exit toast.
	 */
	private long lastBackPressTime;
	private int currentPage = 0;
	private MessageReceiver messageReceiver;
	private UploadProgressReceiver progressReceiver;
	/**
	 * Set by onPageSelected and consumed by refreshCurrentPage. This way a page refreshes once per
	 * selection, even when both the pager callback and handleLaunchIntent ask.
	 */
	private boolean needsRefresh = true;
	private SharedPreferences prefs;
	
	/**
	 * One-shot gate for handleLaunchIntent. It starts true for the launch intent, and
	 * onActivityResult sets it again before replaying a returned intent.
	 */
	private boolean pendingIntent = true;
	
	private void handleLaunchIntent(Intent i)
	{
		if(pendingIntent)
		{
			pendingIntent = false;
		}
		else
		{
			return;
		}
		
		// Without this extra, the start page is 0.
		currentPage = i.getIntExtra("MAIN_ACTIVITY_TYPE", 0);
		vpMain.setCurrentItem(currentPage, false);
		refreshCurrentPage();
		
		switch(currentPage)
		{
		case 2:
			/**在消息中心跳转*/
			if(i.getBooleanExtra("openOrderDetail", false))
			{
				String server_id = i.getStringExtra("server_workid");
				String name = i.getStringExtra("WORK_NAME");
				String orderStatus = i.getStringExtra("ORDER_STATUS");
				String orderId = i.getStringExtra("ORDER_ID");
				String orderNo = i.getStringExtra("orderid");
				String sprice = i.getStringExtra("price");
				// The price arrives ValueCodec-encoded from MessageActivity. It is decoded here,
				// and openOrderDetail encodes it again for WebViewActivity.
				String price = ValueCodec.decodeValue(sprice);
				this.openOrderDetail(orderStatus, orderNo, price, orderId, server_id, name);
			}
			break;
		default:
			break;
		}
	}
	
	private void registerReceivers()
	{
		// 消息广播接收器
		messageReceiver = new MessageReceiver();
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction("com.telroria.messagereceiver");
		messageFilter.addAction("com.activity.update_user_info");
		registerReceiver(messageReceiver, messageFilter);
		
		// 进度广播接收器
		progressReceiver = new UploadProgressReceiver();
		IntentFilter filter = new IntentFilter("com.progress.broadcast");
		registerReceiver(progressReceiver, filter);
	}
	
	/**
	 * Runs from onWindowFocusChanged, after onCreate has set prefs. The prompt appears only when
	 * the launch extras carry a newVersion above App.versionCode and IS_AUTO_UPDATE is true or
	 * absent; a missing newVersion reads as 0.
	 */
	private void checkAppUpdate()
	{
		Bundle bundle = this.getIntent().getExtras();
		int newVersion = bundle.getInt("newVersion", 0);
		final String newVersionURL = bundle.getString("newVersionURL");
		
		/**是否自动检测更新*/
		if(newVersion > App.versionCode && prefs.getBoolean("IS_AUTO_UPDATE", true))
		{
			showTwoButtonDialog("检测到新版本，是否更新？", "更新", "取消",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							ApkUpdater updater = new ApkUpdater();
							updater.start(newVersionURL, MainActivity.this);
							dialog.cancel();
						}
					}, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
		}
	}
	
	/**检测未上传的作品*/
	private void checkUnuploadedWorks()
	{
		// Checked only when a session token is present. The DAO is closed right after the ids are
		// read, before any dialog, and the open button jumps to page 1.
		if(App.sessionToken != null && !App.sessionToken.isEmpty())
		{
			UnuploadedWorkDao unReceiptDao = new UnuploadedWorkDao(this, App.sessionToken);
			List<String> fileId = unReceiptDao.getWorkIds();
			unReceiptDao.close();
			
			if(!fileId.isEmpty())
			{
				showTwoButtonDialog("您有未上传的作品", "打开作品", "取消",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.cancel();
								vpMain.setCurrentItem(1, false);
							}
						}, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.cancel();
							}
						});
			}
		}
	}
	
	private void setupTitleBar()
	{
		setupHomeTitleBar();
	}
	
	/**
	 * Right button opens MessageActivity through messageClickListener. Left button opens
	 * BaseFragmentActivity with fragment 4 under request 100. Page 3 reuses this bar and only
	 * swaps the left icon.
	 */
	private void setupHomeTitleBar()
	{
		topMenu.setLeftIcon("");
		topMenu.setCenterIcon(R.mipmap.top_menu_home);
		topMenu.setRightIcon(R.mipmap.info);
		topMenu.setRightIconVisibility(0);
		topMenu.setOnRightButtonListener(messageClickListener);
		topMenu.setBottomLine(0);
		topMenu.setOnLeftButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, BaseFragmentActivity.class);
				intent.putExtra("fragment", 4);
				MainActivity.this.startActivityForResult(intent, 100);
			}
		});
	}
	
	private List<Fragment> buildFragmentList()
	{
		List<Fragment> list = new ArrayList<>();
		
		for(BaseFragment f : fragments)
		{
			list.add(f);
		}
		
		return list;
	}
	
	private void setupViewPager()
	{
		List<Fragment> list = buildFragmentList();
		vpMain.setScrollable(false);
		vpMain.setAdapter(new FragmentPagerListAdapter(getSupportFragmentManager(), list));
		// The offscreen limit equals the page count (4), so every fragment stays alive.
		vpMain.setOffscreenPageLimit(list.size());
		vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int state)
			{
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			public void onPageSelected(int position)
			{
				needsRefresh = true;
				currentPage = position;
				topMenu.setLeftIcon("");
				topMenu.setOnRightButtonListener(null);
				topMenu.setVisibility(View.VISIBLE);
				topMenu.setRightIconVisibility(4);
				topMenu.setBottomLine(0);
				refreshCurrentPage();
			}
		});
		
		navigationBar.setItem(titles, icons);
		navigationBar.setOnItemClickListener(new NavigationBar.OnItemClickListener()
		{
			@Override
			public void onItemClick(ViewParent parent, View view, int position)
			{
				vpMain.setCurrentItem(position, false);
			}
		});
	}
	
	private void refreshCurrentPage()
	{
		if(needsRefresh)
		{
			needsRefresh = false;
		}
		else
		{
			return;
		}
		
		fragments[currentPage].notifyMainActivity();
		syncNavigationBar();
		
		// Page 1 keeps the neutral bar set in onPageSelected, and page 2 hides the bottom line.
		// Pages 0 and 3 rebuild the home bar, and page 3 adds a settings icon on the left.
		switch(currentPage)
		{
		case 0:
			/**首页*/
			setupHomeTitleBar();
			break;
		case 2:
			/**我的订单*/
			topMenu.setBottomLine(View.GONE);
			break;
		case 3:
			/**我*/
			setupHomeTitleBar();
			topMenu.setLeftIcon(R.mipmap.menu_setting);
			break;
		case 9:
			topMenu.setBottomLine(View.GONE);
			break;
		}
	}
	
	/**
	 * 按订单状态打开对应的订单详情页。
	 */
	public void openOrderDetail(String orderStatus, String orderNo,
			String price, String orderId, String orderWorkId,
			String orderWorkName)
	{
		// Each known status selects one asset page, with 200 and 300 sharing one, and only 100
		// also passes the order number and price. An unknown status leaves webView empty.
		// orderStatus must not be null, because equals is called on it.
		String webView = "";
		Config cfg = Config.getInstance();
		Intent intent = new Intent(this, WebViewActivity.class);
		
		if(orderStatus.equals("100"))
		{
			webView = "file:///android_asset/order-details-unpay.html";
			intent.putExtra("orderid", orderNo);
			intent.putExtra("price", ValueCodec.encodeValue(price));
		}
		if(orderStatus.equals("200")
				|| orderStatus.equals("300"))
		{
			webView = "file:///android_asset/order-details-printing.html";
		}
		if(orderStatus.equals("400"))
		{
			webView = "file:///android_asset/order-details-unreceipt.html";
		}
		if(orderStatus.equals("500"))
		{
			webView = "file:///android_asset/order-details-receipted.html";
		}
		if(orderStatus.equals("600"))
		{
			webView = "file:///android_asset/order-details-closed.html";
		}
		
		intent.putExtra("webView", webView);
		intent.putExtra("WEB_VIEW_TITLE", getString(R.string.order_info));
		// These three values travel through the Config singleton, not the intent. Request code 11
		// routes the eventual result to fragments[2].
		cfg.putValue("id", orderId);
		cfg.putValue("server_workid", orderWorkId);
		cfg.putValue("WORK_NAME", orderWorkName);
		startActivityForResult(intent, 11);
	}
	
	public void setRedPointCount(int num)
	{
		topMenu.setRightRedPoint(num);
	}
	
	public void setCurrentPage(int page)
	{
		vpMain.setCurrentItem(page, false);
	}
	
	private View.OnClickListener messageClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Clears both the stored count and the red point. Request code 0 sends
			// MessageActivity's result to the last branch of onActivityResult.
			Config.getInstance().putValue("MESSAGE_COUNT", "0");
			topMenu.setRightRedPoint(0);
			Intent intent = new Intent(MainActivity.this, MessageActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	
	private void syncNavigationBar()
	{
		navigationBar.setCurrentItem(currentPage);
	}
	
	/**
	 * Back from any other page goes to page 0 instead of closing. On page 0, two presses within
	 * 3000 ms exit: a press at t shows a toast, one at t+2000 exits, and one at t+4000 shows the
	 * toast again and restarts the window.
	 */
	public void finish()
	{
		if(vpMain.getCurrentItem() != 0)
		{
			vpMain.setCurrentItem(0);
		}
		else
		{
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastBackPressTime < 3000)
			{
				super.finish();
			}
			else
			{
				showToast("再次点击返回退出快乐相册");
				lastBackPressTime = currentTime;
			}
		}
	}
	
	public void showHomePage()
	{
		vpMain.setCurrentItem(0, false);
	}
	
	public void openLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Branches are checked in order. Request 11 goes to the orders fragment. Result 109117,
	 * returned by LoginActivity, marks every fragment unloaded and forwards to the visible one.
	 * Result 10000 goes home. Any other result with data is replayed as a launch intent:
	 * MessageActivity's order extras open the order detail, and an empty intent lands on page 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 11)
		{
			fragments[2].onActivityResult(requestCode, resultCode, data); //我的订单
		}
		else if(resultCode == 109117)
		{
			for(BaseFragment f : fragments)
			{
				f.loaded = false;
			}
			
			fragments[vpMain.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
		}
		else if(resultCode == 10000)
		{
			vpMain.setCurrentItem(0);
		}
		else if(data != null)
		{
			pendingIntent = true;
			handleLaunchIntent(data);
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		registerReceivers();
		setupViewPager();
		setupTitleBar();
		prefs = getSharedPreferences("first_pref", MODE_PRIVATE);
	}
	
	protected void onDestroy()
	{
		unregisterReceiver(messageReceiver);
		unregisterReceiver(progressReceiver);
		super.onDestroy();
	}
	
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		if(intent != null)
		{
			final int INTENT_TYPE = 1;
			// Only type 1 is handled, and the default of -1 ignores intents without the extra. The
			// fragment is marked unloaded and notified whether or not the pager had to move.
			int type = intent.getIntExtra("MAIN_ACTIVITY_TYPE", -1);
			
			if(type == INTENT_TYPE)
			{
				fragments[INTENT_TYPE].loaded = false;
				
				if(MainActivity.this.vpMain.getCurrentItem() != INTENT_TYPE)
				{
					MainActivity.this.vpMain.setCurrentItem(INTENT_TYPE);
				}
				
				fragments[INTENT_TYPE].notifyMainActivity();
			}
		}
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// handleLaunchIntent runs first, while pendingIntent is still true, and then come the two
		// prompts.
		if(firstFocus && hasFocus)
		{
			firstFocus = false;
			handleLaunchIntent(getIntent());
			checkUnuploadedWorks();
			checkAppUpdate();
		}
	}
}
