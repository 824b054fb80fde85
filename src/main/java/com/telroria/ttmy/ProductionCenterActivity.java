/*
 * Runs the photo-template editing screen as the view half of a presenter pair: the activity builds
 * its widgets and a ProductionPresenter, which then pushes page content back through the
 * IProuductionView callbacks (boards, texts, colours, shading, moulds, progress). Two
 * ProductionView pages are stacked in one FrameLayout; the order of viewKey decides which page is
 * the front one that every setter and getter touches and which is the back one that gets cleared.
 * Bottom-bar popups (template, base image, background colour, long-press image menu) are mutually
 * exclusive and reset the bar's icons when dismissed. Saving may first route through login and a
 * confirmation dialog before the presenter saves.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telroria.ttmy.fragment.TextFontFragment;
import com.telroria.ttmy.iview.IProuductionView;
import com.telroria.ttmy.presenter.ProductionPresenter;
import com.telroria.ttmy.util.CommonUtils;
import com.telroria.ttmy.view.BaseImgPopWindow;
import com.telroria.ttmy.view.BgColorPopWindow;
import com.telroria.ttmy.view.DrawingBoardView;
import com.telroria.ttmy.view.LongPressPopWindow;
import com.telroria.ttmy.view.MYTextPopuView;
import com.telroria.ttmy.view.MobanPopWindow;
import com.telroria.ttmy.view.ProductionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductionCenterActivity extends BaseActivity implements IProuductionView {
	public static final int LOGIN_OK = 3;
	public static final int CHANGE_OK = 2;
	public static final int FINISH = 3;
	private Button btn_confirm;
	/**
	 * Toggled on each showFirstPopu call while isOpenpopu is false; starts true so the first
	 * toggle turns it false.
	 */
	private boolean openPopu;
	private ImageView iv_moban;
	/**
	 * Once true, showFirstPopu does nothing more, so the automatic template popup opens at most
	 * once.
	 */
	private boolean isOpenpopu;
	private ImageView iv_savework;
	private TextView tv_progress_text;
	private ImageView iv_baseimg;
	/**
	 * Set only by a login result (request code 100) and consumed by the next window focus change,
	 * which then shows the save dialog.
	 */
	private boolean canSave;
	private TextView tv_save;
	/**
	 * Inflated once and reused for every save dialog; it must be detached from its previous dialog
	 * before it can be shown again.
	 */
	private View dialog_view;
	/**
	 * Largest page height in px; setEditHeight shrinks it to fit smaller pages, so later calls
	 * start from the reduced value.
	 */
	private float maxHeight;
	private float maxWidth;
	private AlertDialog isExit;
	private TextView tv_progress;
	private ImageView mohu;
	private BaseImgPopWindow baseImgPopWindow;
	private MYTextPopuView textview;
	private ImageView iv_background;
	private BgColorPopWindow bgColorPopWindow;
	private MobanPopWindow mobanPopWindow;
	private LinearLayout progressBar1;
	private LongPressPopWindow longPressPopWindow;
	private LinearLayout ll_moban;
	private LinearLayout ll_background;
	private LinearLayout ll_baseimg;
	private LinearLayout ll_bottom;
	private TextView tv_pageindex;
	private Button btn_back;
	private ScrollView scroll_info;
	private RelativeLayout make_center;
	private float dp_60;
	/**
	 * Time of the last close attempt in ms; closeActivity compares against it to require a second
	 * press within 2 seconds.
	 */
	private long preTime = 0L;
	private ProductionPresenter presenter;
	/**
	 * Set when the user confirms saving; from then on showMobanPopu does nothing.
	 */
	boolean isMohu;
	/**
	 * Holds both page views under the keys "one" and "two"; the map itself never changes after
	 * initProductionView.
	 */
	private HashMap<String, ProductionView> views;
	/**
	 * Key order defines roles: index 0 is the front page returned by view(), index 1 the back page
	 * returned by lastView(); nextView rotates it.
	 */
	private List<String> viewKey;
	private FrameLayout viewgroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_make_center);
		openPopu = true;
		isOpenpopu = false;
		dp_60 = getResources().getDimension(R.dimen.dp_60);
		// Screen height minus two fixed dimensions, a fifth of the screen width and the status
		// bar; e.g. with a 1080x1920 screen, dp_110 resolving to 330 px and a 72 px status bar,
		// this gives 1920 - 330 - 216 - 72 = 1302 px.
		maxHeight = App.outSize.y - getResources().getDimension(R.dimen.dp_110) - App.outSize.x / 5 - CommonUtils.getStatusBarHeight(getApplicationContext());
		maxWidth = App.outSize.x - getResources().getDimension(R.dimen.dp_24);
		canSave = false;
		// Order matters: initProductionView needs viewgroup from initView, and the presenter is
		// built last because it calls back into the views.
		initView();
		initProductionView();
		initPresenter();
	}
	private ProductionView view() {
		return views.get(viewKey.get(0));
	}
	private ProductionView lastView() {
		return views.get(viewKey.get(1));
	}
	private void initProductionView() {
		// "two" is added to the FrameLayout before "one", so "one" is drawn on top and is the
		// front page while the key order is [one, two].
		viewKey=new ArrayList<String>();
		viewKey.add("one");
		viewKey.add("two");
		views=new HashMap<String, ProductionView>();
		views.put(viewKey.get(0),new ProductionView(this));
		views.put(viewKey.get(1),new ProductionView(this));
		viewgroup.addView(views.get(viewKey.get(1)));
		viewgroup.addView(views.get(viewKey.get(0)));
	}
	/**
	 * The popup opens only on the second call: the first call flips openPopu from true to false,
	 * the second flips it back to true, marks isOpenpopu and shows the template popup. Calls come
	 * from init() and every window focus change.
	 */
	private void showFirstPopu() {
		if (!isOpenpopu) {
			openPopu = !openPopu;
			if (openPopu) {
				isOpenpopu = true;
				showMobanPopu();
			}
		}
	}

	@Override
	public void init() {
		initEvent();
		// Edits in the text popup are forwarded to the presenter, which identifies the text by the
		// Integer tag set in addText.
		textview.setTextChangeListener(new TextFontFragment.TextChangeListener() {
			@Override
			public void textSizeChange(float size, TextView t) {
				presenter.changeTextSize((int) size,(Integer) t.getTag());
			}

			@Override
			public void textFontChange(String font, TextView t) {
				presenter.changeTextFont(font,(Integer) t.getTag());
			}

			@Override
			public void textColorChange(String colors, TextView t) {
				presenter.changeTextColor(colors,(Integer) t.getTag());
			}
		});
		textview.setKeyboardMoveListener(new MYTextPopuView.KeyboardMoveListener() {
			@Override
			public void move(int h1) {
				// Shifts the front page up by the keyboard height so the edited text stays
				// visible.
				view().moveUp(h1);
			}
		});
		make_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textview.isShow()) {
					textview.cancal();
				}
				showMobanPopu();
			}
		});

		bgColorPopWindow.setInterface(new BgColorPopWindow.bgColorInterface() {
			@Override
			public int onSeclectItem() {
				return 0;
			}

			@Override
			public void onDataCallBack(String color, View v) {
				presenter.changeColor(color);
			}
		});
		baseImgPopWindow.setInterface(new BaseImgPopWindow.BaseImgInterface() {
			@Override
			public int onSeclectItem() {
				return 0;
			}

			@Override
			public void onDataCallBack(String color) {
				Log.d("jgm", color);
				presenter.changeShading(color);
			}
		});
		// Each popup's dismiss listener clears all three bottom-bar selection states, whichever
		// popup closed.
		bgColorPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 控制器的返回键被点击或者点击背景时的回调接口
				initBottomMenu();
			}
		});
		baseImgPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 控制器的返回键被点击或者点击背景时的回调接口
				initBottomMenu();
			}
		});
		// Created here rather than in initView because it needs the presenter's icon path.
		mobanPopWindow = new MobanPopWindow(this, presenter.getIconPath(),0);
		mobanPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 控制器的返回键被点击或者点击背景时的回调接口
				initBottomMenu();
			}
		});
		mobanPopWindow.setInterface(new MobanPopWindow.MobanInterface() {
			@Override
			public boolean onSeclectItem(int position) {
				// The popup's selection result is whatever the presenter returns for switching to
				// that template page.
				return presenter.changePage(position);
			}
		});
		showFirstPopu();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mohu = (ImageView) findViewById(R.id.mohu);
		iv_moban = (ImageView) findViewById(R.id.iv_moban);
		iv_baseimg = (ImageView) findViewById(R.id.iv_baseimg);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_savework = (ImageView) findViewById(R.id.iv_savework);
		tv_pageindex = (TextView) findViewById(R.id.tv_pageindex);
		ll_moban = (LinearLayout) findViewById(R.id.ll_moban);
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		ll_baseimg = (LinearLayout) findViewById(R.id.ll_baseimg);
		viewgroup = (FrameLayout) findViewById(R.id.viewgroup);
		make_center = (RelativeLayout) findViewById(R.id.make_center);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		baseImgPopWindow = new BaseImgPopWindow(this);
		bgColorPopWindow = new BgColorPopWindow(this);
		progressBar1 = (LinearLayout) findViewById(R.id.progressBar1);
		longPressPopWindow = new LongPressPopWindow(this);
		scroll_info = (ScrollView) findViewById(R.id.scroll_info);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_progress_text = (TextView) findViewById(R.id.tv_progress_text);

		textview = (MYTextPopuView) findViewById(R.id.textview);

		dialog_view = getLayoutInflater().inflate(R.layout.savework_dialog, null);
		tv_save = (TextView) dialog_view.findViewById(R.id.tv_save);
		btn_confirm = (Button) dialog_view.findViewById(R.id.btn_confirm);
		btn_back = (Button) dialog_view.findViewById(R.id.btn_back);
	}

	public void clickShowPopu(View view) {
		if (textview.isShow()) {
			textview.cancal();
		}
		showMobanPopu();
	}

	private void initBottomMenu() {
		iv_moban.setSelected(false);
		iv_baseimg.setSelected(false);
		iv_background.setSelected(false);
	}

	private void showMobanPopu() {
		if (!isMohu) {
			// Drops selection and focus from every board on the front page so none stays
			// highlighted under the template popup.
			for (DrawingBoardView v : view().images) {
				v.isSele=false;
				v.clearFocus();
			}			
			// Closes the other two bottom popups while leaving the template popup, index 2, alone.
			disimissPopupwindow(2);
			mobanPopWindow.showPopupWindow(ll_bottom, (int) dp_60);
			iv_moban.setSelected(true);
		}
	}

	/**
	 * state indexes the popup to keep: 0 background colour, 1 base image, 2 template. Every other
	 * popup that is showing is dismissed; any other value dismisses all three.
	 */
	private void disimissPopupwindow(int state) {
		if (state != 0&&bgColorPopWindow.isShowing()) {
			bgColorPopWindow.dismiss();
		}
		if (state != 1&&baseImgPopWindow.isShowing()) {
			baseImgPopWindow.dismiss();
		}
		if (state != 2&&mobanPopWindow.isShowing()) {
			mobanPopWindow.dismiss();
		}
	}

	private void saveTheWork() {
		// Clears the flag first so repeated focus changes show the dialog only once per login.
		if (canSave) {
			canSave = false;
			showSaveDialog();
		}
	}

	@Override
	protected void onResume() {
		Log.d("jgm", "onResume");
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("jgm", "onWindowFocusChanged");
		// A focus change after returning from login is what triggers the pending save dialog.
		saveTheWork();
		showFirstPopu();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("jgm", "onActivityResult");
		// Without result data neither branch runs, so a login that returns no Intent leaves
		// canSave false.
		if (data!=null) {
		// 100 is the request code used by login(); any other code is the tag of the board whose
		// photo is being replaced (set in showImagePopu).
		if (requestCode == 100) {
			canSave = true;
		} else {
			String picurl = data.getExtras().getString("picurl");
			presenter.changeImage(requestCode,picurl);
		}
		}

	}
	private void showSaveDialog() {
		int unProductedAmount = presenter.getUnProductedAmount();
		// With no unedited photos the presenter saves straight away; otherwise the user chooses
		// through the shared dialog_view.
		if (unProductedAmount > 0) {
			String str = "您还有" + unProductedAmount + "张照片没有编辑，是否现在保存?";
			isExit = new AlertDialog.Builder(this).create();
			tv_save.setText(str);
			isExit.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					((ViewGroup) dialog_view.getParent()).removeView(dialog_view);
				}
			});
			isExit.show();
			Window window = isExit.getWindow();
			// Set after show() because an AlertDialog installs its own layout when first shown,
			// which would replace a content view set earlier.
			window.setContentView(dialog_view);
		} else {
			presenter.save();
		}
	}
	private void initEvent() {
		ll_moban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMobanPopu();
			}
		});
		ll_baseimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disimissPopupwindow(1);
				iv_baseimg.setSelected(true);
				baseImgPopWindow.showPopupWindow(ll_bottom, (int) dp_60);
			}
		});
		ll_background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disimissPopupwindow(0);
				iv_background.setSelected(true);
				bgColorPopWindow.showPopupWindow(ll_bottom, (int) dp_60);
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the blurred wait state so the template popup can no longer be opened
				// during and after the save.
				isMohu = true;
				isExit.cancel();
				presenter.save();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExit.cancel();
			}
		});
		iv_savework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = presenter.getUID();
				// A missing or empty user id sends the user to login first; the save dialog then
				// follows through onActivityResult and the next focus change.
				if (uid == null || uid.equals("")) {
					login();
				} else {
					showSaveDialog();
				}
			}
		});
	}

	private void login() {
		Intent intent = new Intent();
		intent.putExtra("val", "MakeCenterActivity");
		intent.setClass(this, LoginActivity.class);
		Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
		// Request code 100 is the value onActivityResult treats as a login result.
		startActivityForResult(intent, 100);
	}

	private void initPresenter() {
		Intent intent = getIntent();
		// The presenter receives the selected image paths and the work id exactly as the launching
		// Intent supplied them; either may be null if absent.
		ArrayList<String> imageFiles = intent.getStringArrayListExtra("selected");
		String work_id = intent.getStringExtra("workid");
		presenter = new ProductionPresenter(this,this, work_id, imageFiles);
	}
	public void closeWindow(View view) {
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@SuppressLint("ShowToast")
	private void closeActivity() {
		long curTime = System.currentTimeMillis();
		// E.g. a press at 10000 ms with preTime 0 only shows the toast; a second at 11500 ms is
		// within 2000 ms and finishes. preTime is updated on every press, so each gap is measured
		// from the previous press.
		if ((curTime - preTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
		preTime = curTime;
	}

	@Override
	protected void onDestroy() {
		presenter.finish();
		super.onDestroy();
	}
	@Override
	public void setPageindex(int position, int count) {
		// position is zero-based: position 0 of 5 shows "1/5".
		tv_pageindex.setText(new StringBuilder(String.valueOf(position + 1)).append("/").append(count).toString());
	}

	@Override
	public void setIText(String text, int position) {
		for (TextView v : view().texts) {
			// Texts are matched by their Integer tag, not by their index in the list.
			if ((Integer)v.getTag()==position) {
				v.setText(text);
			}
		}
	}

	@Override
	public void setITextColor(String color, int position) {
		for (TextView v : view().texts) {
			if ((Integer)v.getTag()==position) {
				v.setTextColor(Color.parseColor(color));
			}
		}
	}

	@Override
	public void setITextSize(float size, int position) {
		for (TextView v : view().texts) {
			if ((Integer)v.getTag()==position) {
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}

	@Override
	public void setITextFont(String font, int position) {
		try{
			for (TextView v : view().texts) {
				if ((Integer)v.getTag()==position) {
					// Fonts load from assets/font/<name>.ttf; the first failure is logged and ends
					// the loop.
					Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + font + ".ttf");
					v.setTypeface(tf);
				}
			}
		}catch (Exception e){
			Log.e("jgm","找不到字体："+font+".ttf");
		}
	}

	@Override
	public void setIColor(String color) {
		view().bgColorLayer.setBackgroundColor(Color.parseColor(color));
	}

	@Override
	public void setIShading(Bitmap shading) {
		BitmapDrawable bd = new BitmapDrawable(getResources(), shading);
		// Repeats the shading bitmap in both directions to fill the layer instead of stretching
		// it.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		view().shadingLayer.setBackground(bd);
	}

	@Override
	@Deprecated
	public void setIImage(String file, Matrix matrix) {
	}

	@Override
	@Deprecated
	public void setIImage(List<String> files) {
	}

	@Override
	public void setIImage(Bitmap bitmap, Matrix matrix,int mould_id,float rate) {
		int i = getImageTag(mould_id);
		view().images.get(i).setPhoto(bitmap, matrix,rate);
	}

	@Override
	public void imageBigger(int position) {
		view().images.get(getImageTag(position)).bigger();
	}

	/**
	 * Returns the list index of the front page's board whose tag equals position, or -1 if none
	 * matches. Boards are appended in call order, so the index can differ from the tag. Callers
	 * pass the result straight to images.get, which throws for -1.
	 */
	private int getImageTag(int position) {
		int i=0;
		for (DrawingBoardView v : view().images) {
			if ((Integer)v.getTag()==position) {
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public void imageSmaller(int position) {
		view().images.get(getImageTag(position)).smaller();
	}

	@Override
	public void imageRotate(int position) {
		view().images.get(getImageTag(position)).rotate();
	}

	@Override
	public void imageMirror(int position) {
		view().images.get(getImageTag(position)).reverse();
	}

	@Override
	@Deprecated
	public void setIMatrix() {
	}

	@Override
	public void setIBackground(Bitmap background) {
		view().backgroundLayer.setImageBitmap(background);
	}

	@Override
	public String getIText(int position) {
		// Unlike the setters, this indexes texts by list position rather than by tag.
		return (String) view().texts.get(position).getText();
	}

	@Override
	@Deprecated
	public String getITextFont(int position) {
		return view().texts.get(position).getTypeface().toString();
	}

	@Override
	@Deprecated
	public String getITextColor(int position) {
		return null;
	}

	@Override
	public float getITextSize(int position) {
		return view().texts.get(position).getTextSize();
	}

	@Override
	@Deprecated
	public String getIColor() {
		return null;
	}

	@Override
		@Deprecated
	public String getIShading() {
		return null;
	}

	@Override
	@Deprecated
	public String getIMould() {
		return null;
	}

	@Override
	@Deprecated
	public List<String> getIImage() {
		return null;
	}

	@Override
	@Deprecated
	public String getIImage(int position) {
		return null;
	}

	@Override
	public Matrix getIMatrix(int position) {
			return view().images.get(getImageTag(position)).getIMatrix();
	}

	@Override
	@Deprecated
	public String getIBackground() {
		return null;
	}

	@Override
	public void clear() {
		// Clears the back page, which is the page that has just animated out after nextView.
		lastView().clear();
	}

	@Override
	public void showProgress() {
		tv_progress.setText("");
		tv_progress_text.setText("");
		progressBar1.setVisibility(View.VISIBLE);
	}

	@Override
	public void cancalProgress() {
		progressBar1.setVisibility(View.GONE);
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public float setEditHeight(float height) {
		float scaleWin = 1;
		// Pages taller than maxHeight are scaled down. E.g. maxHeight 1302 and height 1627.5 give
		// scaleWin 0.8, so a 1000 px maxWidth becomes 800. A shorter page keeps scale 1 and lowers
		// maxHeight to its own height.
		if (height > maxHeight) {
			scaleWin = maxHeight / height;
		} else {
			maxHeight = height;
		}
		maxWidth *= scaleWin;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) maxWidth, (int) maxHeight);
		// Both pages get the same size so the swap animation shows matching frames.
		view().bgColorLayer.setLayoutParams(params);
		lastView().bgColorLayer.setLayoutParams(params);
		return scaleWin;
	}

	@Override
	public void setIMould(Bitmap bitmap, int id, float dx, float dy, float width, float height) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
		params.topMargin = (int) dy;
		params.leftMargin = (int) dx;
		view().images.get(getImageTag(id)).setMould(width, height, bitmap);
		view().images.get(getImageTag(id)).setLayoutParams(params);
	}
	@Override
	public void setIText(String text, int id, float dx, float dy, float width, float height) {
		// Here id is used as a list index into texts, while the other text setters match by tag.
		view().texts.get(id).setText(text);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) dy;
		params.leftMargin = (int) dx;
		view().texts.get(id).setLayoutParams(params);
	}


	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showImagePopu(v);
		}
	}
	private void showImagePopu(View v) {
		if (textview.isShow()) {
			textview.cancal();
		}
		
		// Each call rebinds the long-press menu to this board, so menu actions always apply to the
		// last board tapped or focused.
		DrawingBoardView drawingBoardView = (DrawingBoardView) v;
		longPressPopWindow.setInterface(new com.telroria.ttmy.view.LongPressPopWindow.LongPressInterface() {
			
			@Override
			public int onSeclectItem() {
				return 0;
			}	
			@Override
			public void onDataCallBack(String menuname) {
				if (menuname.equals("bigger")) {
					drawingBoardView.bigger();
				}
				if (menuname.equals("litter")) {
					drawingBoardView.smaller();
				}
				if (menuname.equals("rotate")) {
					drawingBoardView.rotate();
				}
				if (menuname.equals("reverse")) {
					drawingBoardView.reverse();
				}
				if (menuname.equals("changeimg")) {
					Intent intent=new Intent();
					intent.setClass(ProductionCenterActivity.this,ChangePhotoActivity.class);
					// The board's tag becomes the request code so onActivityResult can tell which
					// board the new photo belongs to.
					startActivityForResult(intent, (Integer)drawingBoardView.getTag());
				}
			}
		});
		longPressPopWindow.showPopupWindow(ll_bottom,(int) dp_60);
	}

	@Override
	public void addDrawBroad(float dx, float dy, float w, float h, Bitmap mould, Bitmap photo, Matrix matrix,float rate,int position) {
		DrawingBoardView view=new DrawingBoardView(this, w, h, mould, photo, matrix,rate);
		// Arguments are passed as top, then left.
		view.setTopLeft(dy, dx);
		view.setOnClickListener(new MyOnClickListener());
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showImagePopu(v);
					// issDismiss is consumed once: after the text popup sets it, the next board
					// focus also reopens the template popup.
					if (textview.issDismiss) {
						textview.issDismiss=false;
						 showMobanPopu();
					}
				}
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)w, (int)h);
		params.setMargins((int) dx, (int) dy, 0, 0);
		// The tag is what getImageTag and the presenter use to find this board later.
		view.setTag(position);
		view.setLayoutParams(params);
		// Inserting a board at position in drawBoardLater and a placeholder View at the same index
		// in textLayer (addText does the reverse) keeps both layers' child indices in step.
		view().drawBoardLater.addView(view, position);
		view().textLayer.addView(new View(this), position);
		view().images.add(view);
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void addText(String text, final String color,String textFont, final int size, int i,float x,float y,String font_direct) {
			final TextView view=new TextView(this);
			view.setText(text);
			// "1" sets a width of one em, so the text wraps one character per line into a vertical
			// column; any other value keeps it on one line.
			if (font_direct.equals("1")) {
				view.setEms(1);
			}else{
				view.setLines(1);
			}
			
			try{
				Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + textFont + ".ttf");
				view.setTypeface(tf);
			}catch (Exception e){
				Log.e("jgm","找不到字体："+textFont+".ttf");
			}
			view.setTextColor(Color.parseColor(color));
			// Sizes from the presenter are raw pixels, not sp.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Opens the editor only when it is not already showing, passing the
					// presenter's current colour and font for this text's tag.
					if (!textview.isShow()) {
						textview.show(view, presenter.getTextColor((Integer)v.getTag()), presenter.getTextFont((Integer)v.getTag()));
					}
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int)x, (int)y, 0, 0);
			view.setLayoutParams(params);
			view().drawBoardLater.addView(new View(this), i);
			view().textLayer.addView(view, i);
			view().texts.add(view);
	}
	@Override
	public List<Matrix> getMatrixs() {
		List<Matrix> ms=new ArrayList<Matrix>();
		for (DrawingBoardView image : view().images) {
			ms.add(image.getIMatrix());
		}
		return ms;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("jgm",keyCode+">>>?"+event.getAction());
		boolean result=true;
		// The back key on key-down closes the text popup first; the key reaches the default
		// handling, and so closeActivity, only when that popup is hidden.
		if (keyCode==4&&event.getAction() == KeyEvent.ACTION_DOWN&&textview.isShow()){
			textview.cancal();
			result=false;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void waitToMistiness() {
		// Covers the screen with a blurred screenshot of itself and shows the progress area until
		// waitOver hides both.
		mohu.setImageBitmap(CommonUtils.doBlur(CommonUtils.takeScreenShot(this), 3, false));
		mohu.setVisibility(View.VISIBLE);
		scroll_info.setVisibility(View.VISIBLE);
	}

	@Override
	public void waitOver() {
		mohu.setVisibility(View.GONE);
		scroll_info.setVisibility(View.GONE);
	}

	@SuppressLint("ShowToast")
	@Override
	public void show(String string) {
		Toast.makeText(getApplicationContext(),string, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void progress(int count, String string) {
		// -1 clears the percentage; other counts show as e.g. "42%", while the status text is
		// always replaced.
		if (count==-1) {
			tv_progress.setText("");
		}else{
			tv_progress.setText(new StringBuilder(String.valueOf(count)).append("%").toString());
		}
		tv_progress_text.setText(string);
	}
	@Override
	public void jump() {
		Intent intent=new Intent();
		intent.putExtra("url", "file:///android_asset/lookDetail.html");
		intent.putExtra("reload", true);
		intent.setClass(this, WorkDetailActivity.class);
		startActivity(intent);
		// Finishes this screen after launching the detail page so back does not return to the
		// editor.
		close();
	}
	@Override
	public void setMoBanIcon(final String icon,int i) {
		mobanPopWindow.setIcon(icon, i);
	}
	@Override
	public void toRightAnim() {
		view().toRightAnim();
	}
	@Override
	public void toLeftAnim() {
		view().toLeftAnim();
	}
	@Override
	public void setAnimListener(final Animation.AnimationListener l) {
		// Wraps the presenter's listener so the page roles are swapped before the caller hears of
		// the start.
		view().setAnimListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				nextView();
				l.onAnimationStart(animation);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Order matters: nextView has already made the incoming page the front one, so
				// clear() empties the outgoing page and the remove/add pair moves the new front
				// page to the top of the FrameLayout.
				clear();
				viewgroup.removeView(view());
				viewgroup.addView(view());
				l.onAnimationEnd(animation);
			}
		});
	}
	// 循环ViewGroup.
	private void nextView() {
		Log.d("jgm", "viewKey:"+viewKey.toString());
		// Moves the front key to the end. E.g. [one, two] becomes [two, one], so view() and
		// lastView() swap pages.
		String key = viewKey.get(0);
		viewKey.remove(key);
		viewKey.add(key);
		Log.d("jgm", "viewKey:"+viewKey.toString());
	}
	@Override
	public List<PointF> getOffset() {
		List<PointF>offsets=new ArrayList<PointF>();
		// Offsets come back in board insertion order, the same order getMatrixs uses.
		for (DrawingBoardView image : view().images) {
			offsets.add(image.matrixCalculator());
		}
		return offsets;
	}
	@Override
	public List<String> getTexts() {
		List<String>ts=new ArrayList<String>();
		List<TextView> texts = view().texts;
		// Text contents come back in the order the texts were added, not in tag order.
		for (TextView t : texts) {
			ts.add(t.getText().toString());
		}
		return ts;
	}
}
