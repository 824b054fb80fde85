/*
 * Bottom text-editing panel that binds to a ProductText's TextView, mirrors typed text into it and
 * lets the user restyle it through font, color and size pages in a ViewPager. show() records the
 * text's original text, color, font and size, then grows the panel from zero to height h;
 * dismiss() shrinks it back, and cancal() first pushes the recorded values back through the change
 * listener. A global layout listener detects the soft keyboard from the visible window frame and
 * asks the KeyboardMoveListener to shift the text while the panel would cover it.
 * setTextChangeListener must be called before cancal() and setKeyboardMoveListener before any
 * overlap occurs, since both are used without checks.
 */
package com.telroria.ttmy.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.FragmentArrayPagerAdapter;
import com.telroria.ttmy.bean.IProductText;
import com.telroria.ttmy.bean.ProductText;
import com.telroria.ttmy.fragment.TextColorFragment;
import com.telroria.ttmy.fragment.TextFontFragment;
import com.telroria.ttmy.fragment.TextSizeFragment;
import com.telroria.ttmy.util.CommonUtils;

public class MYTextPopuView extends RelativeLayout {
	private ImageView ib_keyboard, ib_ok;
	private ImageView iv_clear, iv_font, iv_color, iv_size;
	private EditText edt_txt;
	private ViewPager fragment;
	private TextFontFragment fontFragment;
	private TextColorFragment colorFragment;
	private TextSizeFragment sizeFragment;
	private FragmentManager fragmentManager;
	private View view;
	/**
	 * 刷新textView的监听
	 */
	private TextFontFragment.TextChangeListener textChangeListener;

	/**
	 * Index of the selected style page, one of TEXT_FONT, TEXT_COLOR or TEXT_SIZE; these match the
	 * adapter's page order font, color, size.
	 */
	private int select;
	private TextView textView;
	private ProductText productText;
	/**
	 * Values captured in show() so that cancal() can restore them.
	 */
	private String color;
	private String text;
	private float size;
	private String font;

	private final static int TEXT_FONT = 0;
	private final static int TEXT_COLOR = 1;
	private final static int TEXT_SIZE = 2;
	private Context context;
	private FragmentArrayPagerAdapter adapter;

	private ImageView cover;
	/**
	 * True while the keyboard is treated as open: ib_keyboard is rotated 180 degrees, the cover is
	 * visible and style-tab clicks are ignored.
	 */
	private boolean isIMM;
	/**
	 * Width of the text at the last measurement; textWidth() compares against it to recenter the
	 * TextView.
	 */
	private int w;

	/**
	 * Window y of the text's top plus dp_8, captured once in show() and used as the baseline for
	 * overlap.
	 */
	private float textY;
	private int textW;
	private InputMethodManager imm;
	/**
	 * Screen height minus status bar; a visible frame shorter than this is read as the keyboard
	 * being up.
	 */
	private int windowH;
	private float h;
	/**
	 * Set true only by the ok button and reset only by valuesInit(), so it stays true after a
	 * confirmed edit.
	 */
	public boolean issDismiss;
	private float dp_100;
	/**
	 * Integer division happens first, so a 1080 px wide screen gives 180 * 4 = 720.
	 */
	private float hh;
	private float dp_8;
	private boolean isShow;
	/**
	 * Running total of the offsets passed to the move listener; the layout listener keeps it from
	 * going below zero.
	 */
	private int moveH;

	public MYTextPopuView(Context context, AttributeSet att) {
		super(context, att);
		init(context);
	}

	public MYTextPopuView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 文字编辑时改变文字样式的监听
	 */
	public void setTextChangeListener(final TextFontFragment.TextChangeListener ll) {
		// Size and font changes alter the text's width, so those two callbacks recenter the
		// TextView; color does not affect width.
		textChangeListener = new TextFontFragment.TextChangeListener() {
			@Override
			public void textSizeChange(float size, IProductText textView, boolean recordState) {
				ll.textSizeChange(size, textView, recordState);
				textWidth();
			}

			@Override
			public void textFontChange(String value, IProductText textView, boolean recordState) {
				ll.textFontChange(value, textView, recordState);
				textWidth();
			}

			@Override
			public void textColorChange(String color, IProductText textView, boolean recordState) {
				ll.textColorChange(color, textView, recordState);
			}

		};
		fontFragment.setListener(textChangeListener);
		sizeFragment.setListener(textChangeListener);
		colorFragment.setListener(textChangeListener);

	}

	private void initFragment() {
		fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
		fontFragment = new TextFontFragment();
		sizeFragment = new TextSizeFragment();
		colorFragment = new TextColorFragment();
		adapter = new FragmentArrayPagerAdapter(fragmentManager, new Fragment[] { fontFragment,
				colorFragment, sizeFragment });
		fragment.setAdapter(adapter);
		// Keeps the tab icons in step with the page when the user swipes instead of tapping an
		// icon.
		fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				clearSelect(select);
				select = position;
				switch (select) {
				case TEXT_FONT:
					iv_font.setSelected(true);
					break;
				case TEXT_COLOR:
					iv_color.setSelected(true);
					break;
				case TEXT_SIZE:
					iv_size.setSelected(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private class MyOnClickListener implements OnClickListener {

		public MyOnClickListener() {
			// imm is first set here, when initView() builds this listener, so dismiss() can rely
			// on it after construction.
			imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			isIMM = false;
		}
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			// Each clickable view's tag must be a decimal string; 0 clears, 1 confirms, 2 toggles
			// the keyboard, 3 to 5 select a style page.
			int sel = Integer.parseInt(tag);
			switch (sel) {
			case 0:
				edt_txt.setText("");
				break;
			case 1:
				textView.setText(edt_txt.getText().toString());
				issDismiss = true;
				dismiss();
				break;
			case 2:
				// The flag and icon state are flipped first, then toggleSoftInput opens or hides
				// the keyboard to match.
				keyboardIMM();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 3:
				// A tab click does nothing if that page is already selected or the keyboard is
				// open.
				if (select != TEXT_FONT && !isIMM) {
					clearSelect(select);
					select = TEXT_FONT;
					fragment.setCurrentItem(TEXT_FONT);
				}
				break;
			case 4:
				if (select != TEXT_COLOR && !isIMM) {
					clearSelect(select);
					select = TEXT_COLOR;
					fragment.setCurrentItem(TEXT_COLOR);
				}
				break;
			case 5:
				if (select != TEXT_SIZE && !isIMM) {
					clearSelect(select);
					select = TEXT_SIZE;
					fragment.setCurrentItem(TEXT_SIZE);
				}
				break;
			}
		}
	}

	private void valuesInit() {
		issDismiss = false;
		isShow = false;
		moveH = 0 ;
		windowH = App.screenSize.y
				- CommonUtils.getStatusBarHeight(context.getApplicationContext());
		dp_8 = context.getResources().getDimension(R.dimen.dp_8);
		hh = App.screenSize.x / 6 * 4 ;
		dp_100 = getResources().getDimension(R.dimen.dp_100);
		h = hh + dp_100;
	}

	private void initView() {
		view = View.inflate(context, R.layout.item_text_editor, null);
		edt_txt = (EditText) view.findViewById(R.id.edt_txt);
		iv_clear = (ImageView) view.findViewById(R.id.iv_clear);
		ib_ok = (ImageView) view.findViewById(R.id.ib_ok);
		ib_keyboard = (ImageView) view.findViewById(R.id.ib_keyboard);

		iv_font = (ImageView) view.findViewById(R.id.iv_font);
		iv_color = (ImageView) view.findViewById(R.id.iv_color);
		iv_size = (ImageView) view.findViewById(R.id.iv_size);

		fragment = (ViewPager) view.findViewById(R.id.fragment);

		cover = (ImageView) view.findViewById(R.id.cover);


		edt_txt.clearFocus();
		MyOnClickListener listener = new MyOnClickListener();
		iv_clear.setOnClickListener(listener);
		ib_ok.setOnClickListener(listener);
		ib_keyboard.setOnClickListener(listener);
		iv_font.setOnClickListener(listener);
		iv_color.setOnClickListener(listener);
		iv_size.setOnClickListener(listener);
		edt_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Needs textView to be bound; show() assigns it before calling setText on edt_txt.
				textView.setText(s);
				textWidth();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edt_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				 Log.d("jgm", "setOnEditorActionListener:"+actionId+">>"+(event == null ? -1 : event.getAction()));
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});
		edt_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isIMM) {
					isIMM = true;
					ib_keyboard.setRotation(180);
					cover.setVisibility(View.VISIBLE);
				}
			}
		});
		// Registering a listener makes the panel clickable, so touches on its empty areas are
		// consumed instead of reaching views beneath it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	private void init(Context context) {
		this.context = context;
		valuesInit();
		initView();
		initFragment();
		listenerSoftInput();
		addView(view);
	}
	/** 输入法监听 */
	private void listenerSoftInput() {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int prevOverlap = 0;
			private int prevPopuH = 0;

			@Override
			public void onGlobalLayout() {
				// Nothing happens until show() has bound a TextView.
				if(textView != null){
					//一.判断输入法
					Rect rect = new Rect();
					MYTextPopuView.this.getWindowVisibleDisplayFrame(rect);
					int displayH = rect.bottom - rect.top;
					int popuH = getHeight();
					// For example, windowH 1800 with a visible frame of 1100 gives 700, read as an
					// open keyboard.
					int imH = windowH - displayH;
					//1.输入法监听
					if (imH > 0) {// 有输入法
						if (!isIMM) {
							isIMM = true;
							ib_keyboard.setRotation(180);
							cover.setVisibility(View.VISIBLE);
						}
					} else if (isIMM) {
						isIMM = false;
						ib_keyboard.setRotation(0);
						cover.setVisibility(View.GONE);
					}
					//二.高度发生变化，做偏移
					if (popuH >= 0 && popuH <= h) {
						// 文字底部被弹窗遮挡的高度
						int overlap = (int) (MYTextPopuView.this.textY + getTextHeight() - windowH + popuH);
						int change = 0 ;
						// While the panel grows, the text is moved only by the part of the overlap
						// not already moved (prevOverlap). A return here also skips the update of
						// prevPopuH below.
						if (prevPopuH < popuH) {
							if (overlap > 0) {
								if (prevOverlap < 0) {
									prevOverlap = 0;
								}
								change = overlap - prevOverlap;
								if (change == 0) {
									return;
								}
								moveWithKeyboard(change);
							} else {
								overlap = 0;
							}
						} else if (moveH > 0) {
							change = overlap - prevOverlap;
							if (moveH + change < 0) {
								change = - moveH;
							}
							if (change == 0) {
								return;
							}
							moveWithKeyboard(change);
						} else {
							overlap = 0;
						}
						moveH += change;
						prevOverlap = overlap;
						Log.d("jgm", +overlap+"change:"+change+"moveH:"+moveH+"text:"+(MYTextPopuView.this.textY+
								getTextHeight()-moveH)+"window"+(windowH - popuH)+"T:"+getText()+getTextHeight());
					}
					prevPopuH = popuH;
				}

			}
		});
	}
	/**键盘切换*/
	private void keyboardIMM() {
		if (!isIMM) {
			isIMM = true;
			ib_keyboard.setRotation(180);
			cover.setVisibility(View.VISIBLE);
		} else {
			isIMM = false;
			ib_keyboard.setRotation(0);
			cover.setVisibility(View.GONE);
		}
	}
	/**
	 * 文字被遮挡时，通知外部平移文字
	 */
	private KeyboardMoveListener keyboardMoveListener;

	public interface KeyboardMoveListener {
		public void move(int h);
	}

	public void setKeyboardMoveListener(KeyboardMoveListener keyboardMoveListener) {
		this.keyboardMoveListener = keyboardMoveListener;
	}
	/**
	 * Called from the layout listener whenever the offset changes; requires a listener to have
	 * been set.
	 */
	private void moveWithKeyboard(int h) {
		keyboardMoveListener.move(h);
	}
	/** 文字编辑输入时，自适应textView宽度 */
	private void textWidth() {
		int ww = getTextWidth();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView
				.getLayoutParams();
		params.leftMargin += (w - ww) / 2;
		textView.setLayoutParams(params);
		w = ww;
	}
	private int getTextWidth() {
		int w = 0;
		TextPaint paint = textView.getPaint();
		Rect bounds = new Rect();
		String text = textView.getText().toString();
		if (!text.equals("")) {
			int length = text.length();
			if (length > 0) {
				// When maxEms is 1, only the first character is measured.
				length = (textView.getMaxEms() == 1) ? 1 : length;
				paint.getTextBounds(text, 0, length, bounds);
				w = bounds.width();
			}
		}
		return w;
	}
	private int getTextHeight() {
		int h = 0;
		if(textView != null){
			TextPaint paint = textView.getPaint();
			Rect bounds = new Rect();
			String text = textView.getText().toString();
			if (!text.equals("")) {
				int length = text.length();
				if (length > 0) {
					// When maxEms is 1, the height is one character's height times the character
					// count, for example 5 characters at 40 px give 200; otherwise it is a single
					// character's height.
					length = (textView.getMaxEms() != 1) ? 1 : length;
					paint.getTextBounds(text, 0, 1, bounds);
					h = bounds.height() * length;
				}
			}
		}
		return h;
	}
	/** 初始化editText的文字坐标 */
	private void getITextY() {
		textY = getText();
	}
	private float getText(){
		int[] location = new int[2];
		textView.getLocationInWindow(location);
		return location[1]+dp_8;
	}
	/**
	 * 初始化文字、背景、样式面板并弹出
	 */
	public void show(ProductText productText, String color, String font) {
		// A null productText or a product without a view leaves the panel unchanged.
		TextView textView = productText == null ? null : productText.getView();
		if (textView != null) {
			this.productText = productText;
			this.textView = textView;
			textView.setBackgroundResource(R.drawable.shape_drawboard_frame);
			getITextY();
			textW = getTextWidth();
			w = textW;
			text = textView.getText().toString();
			this.color = color;
			size = textView.getTextSize();

			this.font = font;
			isShow = true;
			edt_txt.setText(text);
			fontFragment.setProductText(productText);
			colorFragment.setProductText(productText);
			sizeFragment.setProductText(productText);
			// The panel always opens on the color page.
			fragment.setCurrentItem(TEXT_COLOR);
			objectAnimator(0, 1, null);
			requestFocus();
		}
	}
	public boolean isShow() {
		return isShow;
	}
	private void objectAnimator(float start, float end, Animator.AnimatorListener listener) {
		// Closing while the keyboard is open takes 500 ms instead of 300.
		int duration = 300;
		if (start>end && isIMM) {
			duration = 500;
		}
		ObjectAnimator animator=ObjectAnimator.ofFloat(this, "", start,end).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float a=(Float)animation.getAnimatedValue();
				// The height follows 1 - (1 - a)^2, which starts fast and slows near the end; at a
				// = 0.5 it is 0.75h. New RelativeLayout params are set on every frame.
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(h* (1-(1-a)*(1-a))));
				
				MYTextPopuView.this.setLayoutParams(layoutParams);
			}
		});
		if (listener!=null) {
			animator.addListener(listener);
		}
		animator.start();
	}
	/**
	 * 取消
	 */
	public void cancal() {
		// Each recorded value is pushed back through the listener with recordState true before the
		// text is restored and the panel closes.
		textChangeListener.textColorChange(color, productText, true);
		textChangeListener.textFontChange(font, productText, true);
		textChangeListener.textSizeChange(size, productText, true);
		textView.setText(text);
		dismiss();
	}
	/**
	 * 完成
	 */
	public void dismiss() {
		// Recenters for the final text, removes the editing frame, collapses the panel, and hides
		// the keyboard only if it is considered open.
		textWidth();
		isShow = false;
		textView.setBackground(null);
		clearFocus();
		objectAnimator(1, 0, null);
		if (isIMM) {
			isIMM = false;
			ib_keyboard.setRotation(0);
			cover.setVisibility(View.GONE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Clears only the icon for the given index; values outside 0 to 2 do nothing.
	 */
	private void clearSelect(int i) {
		switch (i) {
		case TEXT_FONT:
			iv_font.setSelected(false);
			break;
		case TEXT_COLOR:
			iv_color.setSelected(false);
			break;
		case TEXT_SIZE:
			iv_size.setSelected(false);
			break;
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
