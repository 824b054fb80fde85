/*
 * Bottom-anchored text editing panel with an input box and three switchable tabs for typeface,
 * colour and size. Every tappable view uses this class as its click listener, and onClick routes
 * by the view's tag string: numbered actions, tab switches, size values, typeface names, and
 * anything else treated as a colour swatch. Choices go out through the FontWinInterface given to
 * setInterface, which also supplies the starting text, so setInterface must run before any tap.
 * The panel tracks its own selection state: the visible size marker, the typeface check mark held
 * in mImageView, and the selected colour swatch.
 */
package com.telroria.ttmy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.ttmy.R;

import java.util.ArrayList;
import java.util.List;

public class FontPopWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater inflater = null;
	private LinearLayout ll_font, ll_color, ll_size;
	private ImageView iv_clear, ib_ok, ib_keyboard;
	private EditText edt_txt;
	private ImageView image_font, image_color, image_size;
	private FontWinInterface mInterface;
	private View conentView;
	private String[] fontList;
	// 字体大小
	private ImageView iv_size01, iv_size02, iv_size03, iv_size04;
	private TextView tv_size01, tv_size02, tv_size03, tv_size04;
	private ImageView mImage_default, mImaView_01, mImaView_02, mImaView_03,
			mImaView_04, mImaView_06;
	/**
	 * Check mark of the typeface currently chosen; it is null until the first pick, and on each
	 * later pick it is hidden and replaced.
	 */
	private ImageView mImageView = null;
	/**
	 * Holds 1 when the text from onSeclectItem contained a newline and 0 otherwise; it is set in
	 * setInterface.
	 */
	public int font_direct = 0;

	public FontPopWindow(Activity context) {

		mContext = context;
		inflater = LayoutInflater.from(context);
		conentView = inflater.inflate(R.layout.font_pop_window, null);
		ll_font = (LinearLayout) conentView.findViewById(R.id.ll_font);
		ll_color = (LinearLayout) conentView.findViewById(R.id.ll_color);
		ll_size = (LinearLayout) conentView.findViewById(R.id.ll_size);
		iv_clear = (ImageView) conentView.findViewById(R.id.iv_clear);
		ib_ok = (ImageView) conentView.findViewById(R.id.ib_ok);
		ib_keyboard = (ImageView) conentView.findViewById(R.id.ib_keyboard);

		context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(conentView);
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		ColorDrawable dw = new ColorDrawable(0);

		setBackgroundDrawable(dw);

		edt_txt = (EditText) conentView.findViewById(R.id.edt_txt);
		// 编辑文字实现
		edt_txt.setOnClickListener(this);
		// Runs on each touch that reaches the popup and swaps in a listener on edt_txt that
		// toggles the soft keyboard, replacing the class listener set just above. Returning false
		// lets the touch carry on to the views.
		this.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edt_txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showKeybord();
					}
				});
				return false;
			}
		});

		image_font = (ImageView) conentView.findViewById(R.id.iv_font);
		image_font.setOnClickListener(this);
		image_font.setSelected(true);
		image_color = (ImageView) conentView.findViewById(R.id.iv_color);
		image_color.setOnClickListener(this);
		image_size = (ImageView) conentView.findViewById(R.id.iv_size);
		image_size.setOnClickListener(this);

		ib_ok.setOnClickListener(this);
		ib_keyboard.setOnClickListener(this);
		iv_clear.setOnClickListener(this);

		// 初始化字体大小以及颜色
		iv_size01 = (ImageView) conentView.findViewById(R.id.iv_size01);
		iv_size02 = (ImageView) conentView.findViewById(R.id.iv_size02);
		iv_size03 = (ImageView) conentView.findViewById(R.id.iv_size03);
		iv_size04 = (ImageView) conentView.findViewById(R.id.iv_size04);
		tv_size01 = (TextView) conentView.findViewById(R.id.tv_size01);
		tv_size02 = (TextView) conentView.findViewById(R.id.tv_size02);
		tv_size03 = (TextView) conentView.findViewById(R.id.tv_size03);
		tv_size04 = (TextView) conentView.findViewById(R.id.tv_size04);
		tv_size01.setOnClickListener(this);
		tv_size02.setOnClickListener(this);
		tv_size03.setOnClickListener(this);
		tv_size04.setOnClickListener(this);

		// 字体种类适应
		TextView tv_default = (TextView) conentView
				.findViewById(R.id.tv_default);// 系统字体
		TextView tv_fangzhengzhongdengxianjianti = (TextView) conentView
				.findViewById(R.id.tv_fangzhengzhongdengxianjianti);
		TextView tv_fangzhenqingkebenyuesongjianti = (TextView) conentView
				.findViewById(R.id.tv_fangzhenqingkebenyuesongjianti);
		TextView tv_fzxxlfw = (TextView) conentView.findViewById(R.id.tv_fzxxlfw);
		TextView tv_xjlfont = (TextView) conentView.findViewById(R.id.tv_xjlfont);

		mImage_default = (ImageView) conentView.findViewById(R.id.iv_default);
		mImaView_02 = (ImageView) conentView.findViewById(R.id.iv_02);
		mImaView_03 = (ImageView) conentView.findViewById(R.id.iv_03);
		mImaView_04 = (ImageView) conentView.findViewById(R.id.iv_04);
		mImaView_06 = (ImageView) conentView.findViewById(R.id.iv_6);

		tv_default.setClickable(true);
		tv_fangzhengzhongdengxianjianti.setClickable(true);
		tv_fangzhenqingkebenyuesongjianti.setClickable(true);
		tv_fzxxlfw.setClickable(true);
		tv_xjlfont.setClickable(true);

		tv_default.setOnClickListener(this);
		tv_fangzhengzhongdengxianjianti.setOnClickListener(this);
		tv_fangzhenqingkebenyuesongjianti.setOnClickListener(this);
		tv_fzxxlfw.setOnClickListener(this);
		tv_xjlfont.setOnClickListener(this);
		// Every child of ll_color is routed to onClick, and so is each swatch listed in resoures
		// below.
		for (int i = 0; i < ll_color.getChildCount(); i++) {
			ll_color.getChildAt(i).setOnClickListener(this);
		}
		// Filled in resoures order; onClick walks this list to select only the swatch whose tag
		// matches the one tapped.
		listColors = new ArrayList<>();
		for (int i = 0; i < resoures.length; i++) {
			ImageView imageView = (ImageView) conentView.findViewById(resoures[i]);
			imageView.setOnClickListener(this);
			listColors.add(imageView);
		}

		// Each typeface row previews its own font. The last two take the asset file name from the
		// view's tag, so that tag must name a file under font/ or createFromAsset throws.
		AssetManager mgr = context.getAssets();
		// 为各字体项设置对应的字体
		Typeface tf_fangzhengheitijianti = Typeface.createFromAsset(
				mgr, "font/fangzhenjianti.ttf");
		tv_fangzhengzhongdengxianjianti.setTypeface(tf_fangzhengheitijianti);
		Typeface tf_fangzhengxiqianjianti = Typeface.createFromAsset(
				mgr, "font/fzqkbysjianti.ttf");
		tv_fangzhenqingkebenyuesongjianti.setTypeface(tf_fangzhengxiqianjianti);
		// 设置怪怪体
		Typeface tf_guaiguaiti = Typeface.createFromAsset(mgr, "font/"
				+ tv_xjlfont.getTag().toString());
		tv_xjlfont.setTypeface(tf_guaiguaiti);
		Typeface tf_fangzhengzhongxianjianti = Typeface.createFromAsset(mgr, "font/"
				+ tv_fzxxlfw.getTag().toString());
		tv_fzxxlfw.setTypeface(tf_fangzhengzhongxianjianti);
	}

	/**
	 * Puts the cursor at the length of the trimmed text, then shows the panel at the bottom of the
	 * parent's window. For example, "  ab " trims to "ab", so the cursor goes to index 2, between
	 * the leading spaces and "ab".
	 */
	public void showPopupWindow(View parent) {

		String content = edt_txt.getText().toString().trim();
		// 设置光标所在的位置
		edt_txt.setSelection(content.length());
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 设置光标所在位置
	 */
	public void setSelection() {
		String content = edt_txt.getText().toString().trim();
		edt_txt.setSelection(content.length());
	}

	/**
	 * Stores the listener and calls onSeclectItem twice: once to set font_direct and once to fill
	 * the box with newlines removed. For example, "ab\ncd" gives font_direct 1 and the text
	 * "abcd".
	 */
	public void setInterface(FontWinInterface listener) {
		mInterface = listener;
		if (mInterface.onSeclectItem().contains("\n")) {
			font_direct = 1;
		} else {
			font_direct = 0;
		}
		edt_txt.setText(mInterface.onSeclectItem().replace("\n", ""));
	}

	public void clearText() {
		edt_txt.setText("");
	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown;
	 * HIDE_NOT_ALWAYS hides it only if it was not forced open.
	 */
	public void showKeybord() {
		InputMethodManager inputMm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Each show method hides the other two panels, clears all three tab highlights through
	 * initMenu, and then highlights its own tab. initMenu must run before setSelected(true), or
	 * the new highlight would be cleared.
	 */
	public void showColor() {
		ll_font.setVisibility(View.GONE);
		ll_size.setVisibility(View.GONE);
		ll_color.setVisibility(View.VISIBLE);
		initMenu();
		image_color.setSelected(true);
	}

	public void showSize() {
		ll_font.setVisibility(View.GONE);
		ll_color.setVisibility(View.GONE);
		ll_size.setVisibility(View.VISIBLE);
		initMenu();
		image_size.setSelected(true);
	}

	public void showFont() {
		ll_color.setVisibility(View.GONE);
		ll_size.setVisibility(View.GONE);
		ll_font.setVisibility(View.VISIBLE);
		initMenu();
		image_font.setSelected(true);
	}

	/**
	 * Clears the font, colour and size tab highlights before the caller marks the chosen tab.
	 */
	private void initMenu() {
		image_font.setSelected(false);
		image_color.setSelected(false);
		image_size.setSelected(false);
	}

	/**
	 * Hides all four size markers so that showSizeView can then show exactly one.
	 */
	private void initSizeView() {
		iv_size01.setVisibility(View.INVISIBLE);
		iv_size02.setVisibility(View.INVISIBLE);
		iv_size03.setVisibility(View.INVISIBLE);
		iv_size04.setVisibility(View.INVISIBLE);
	}

	/**
	 * The colour swatch views, built from resoures in the constructor.
	 */
	private List<ImageView> listColors;
	/**
	 * Ids of the colour swatches. Each one must exist in font_pop_window, or findViewById returns
	 * null and the constructor loop throws on setOnClickListener.
	 */
	private int[] resoures = new int[]{
			R.id.iv_item1,
			R.id.iv_item2,
			R.id.iv_item3,
			R.id.iv_item4,
			R.id.iv_item5,
			R.id.iv_item6,
			R.id.iv_item7,
			R.id.iv_item8,
			R.id.iv_item9,
			R.id.iv_item10,
			R.id.iv_item11,
			R.id.iv_item12,
			R.id.iv_item13,
			R.id.iv_item14,
			R.id.iv_item15,
			R.id.iv_item16,
			R.id.iv_item17,
			R.id.iv_item18,
			R.id.iv_item19,
			R.id.iv_item20,
			R.id.iv_item21,
			R.id.iv_item22,

	};

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored, so only tagged views take part in the routing below.
		if (v == null || v.getTag() == null)
			return;

		String sTag = v.getTag().toString();
		// Tags 1 to 3 each send the current text with an empty colour; only tag 2 also closes the
		// popup.
		if (sTag.equals("1")) {
			mInterface.onDataCallBack(edt_txt.getText().toString(), "", sTag);
		} else if (sTag.equals("2")) {
			mInterface.onDataCallBack(edt_txt.getText().toString(), "", sTag);
			dismiss();
		} else if (sTag.equals("3")) {
			mInterface.onDataCallBack(edt_txt.getText().toString(), "", sTag);
		} else if (sTag.equals("6")) {
			// 字体
			showFont();
		} else if (sTag.equals("7")) {
			// 颜色
			showColor();
		} else if (sTag.equals("8")) {
			// 大小
			showSize();
		} else if (sTag.equals("14") || sTag.equals("16") || sTag.equals("18")
				|| sTag.equals("20")) {
			// Size tags are the size values themselves. Tapping the view tagged "18" resets the
			// markers, shows iv_size03, and sends "18" as the size.
			initSizeView();
			showSizeView(sTag);
			mInterface.onFontSizeCallBack(sTag);
		} else if (sTag.contains("default") || sTag.contains("ttf")) {
			// Any tag containing "default" or "ttf" counts as a typeface and is sent as both the
			// colour and the choice argument. The previous check mark is hidden before the new one
			// is shown.
			mInterface.onDataCallBack(edt_txt.getText().toString(), sTag, sTag);
			if(mImageView == null)
			{
				mImageView = imageViewVisibilityChange(sTag);
			}else{
				mImageView.setVisibility(View.INVISIBLE);
				mImageView = imageViewVisibilityChange(sTag);
			}
		}else {
			// Any other tag is treated as a colour: only the swatches whose tag equals it become
			// selected, and the tag is sent as both the colour and the choice.
			for (int i = 0; i < listColors.size(); i++) {
				ImageView imageView = listColors.get(i);
				if (!imageView.getTag().toString().equals(sTag)) {
					imageView.setSelected(false);
				} else {
					imageView.setSelected(true);
				}
			}
			mInterface.onDataCallBack(edt_txt.getText().toString(), sTag, sTag);
		}

	}

	/**
	 * Any tag other than 14, 16 or 18 shows the fourth marker; onClick reaches that branch only
	 * with "20".
	 */
	private void showSizeView(String sTag) {
		if (sTag.equals("14")) {
			iv_size01.setVisibility(View.VISIBLE);
		} else if (sTag.equals("16")) {
			iv_size02.setVisibility(View.VISIBLE);
		} else if (sTag.equals("18")) {
			iv_size03.setVisibility(View.VISIBLE);
		} else {
			iv_size04.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the check mark for a typeface tag and returns it, so onClick can hide it on the next
	 * pick. A tag matching no branch returns null, which leaves mImageView null.
	 */
	private ImageView imageViewVisibilityChange(String sTag) {
		ImageView imageView = null;
		if(sTag.equals("default"))
		{
			mImage_default.setVisibility(View.VISIBLE);
			imageView = mImage_default;
		}else if(sTag.equals("changchengxiaoyaoti.ttf")){
			mImaView_01.setVisibility(View.VISIBLE);
			imageView = mImaView_01;
		}else if(sTag.equals("fangzhengzhongdengxianjianti.ttf")){
			mImaView_02.setVisibility(View.VISIBLE);
			imageView = mImaView_02;
		}else if(sTag.equals("fangzhenqingkebenyuesongjianti.ttf")){
			mImaView_03.setVisibility(View.VISIBLE);
			imageView = mImaView_03;
		}else if(sTag.equals("fzxxlfw.ttf")){
			mImaView_04.setVisibility(View.VISIBLE);
			imageView = mImaView_04;
		}else if(sTag.equals("xjlfont.ttf")){
			mImaView_06.setVisibility(View.VISIBLE);
			imageView = mImaView_06;
		}
		return imageView;
	}

	/**
	 * The owning screen implements this. onSeclectItem supplies the starting text; onDataCallBack
	 * receives the text with the colour or typeface tag, and onFontSizeCallBack receives the size
	 * tag.
	 */
	public interface FontWinInterface {
		public void onDataCallBack(String txt, String colorAssert, String chose);

		public void onFontSizeCallBack(String size);

		public String onSeclectItem();
	}

}
