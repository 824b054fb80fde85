/*
 * show() records the layer's text, colour, font and size, hands the layer to the three fragments
 * and opens the colour page. While the panel is showing, every edit in the field is written to the
 * layer at once. A layout listener compares the window's visible bottom between passes and reports
 * each change to the KeyboardMoveListener. Both closing paths run through dismiss(), which calls
 * the OnPopupTextListener before and after hiding; issDismiss tells whether OK closed the panel.
 * The context must be a FragmentActivity, since its fragment manager feeds the pager.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.FragmentArrayPagerAdapter;
import com.telroria.ttmy.bean.IProductText;
import com.telroria.ttmy.fragment.TextColorFragment;
import com.telroria.ttmy.fragment.TextFontFragment;
import com.telroria.ttmy.fragment.TextSizeFragment;

/**
 * The editor's text panel: an edit field for the text of one text layer and three pages (font,
 * colour, size) whose choices go to the TextChangeListener. OK keeps the changes; cancel() puts
 * the text, font, colour and size of the layer back as they were when the panel opened.
 */
public class MYTextPopupView extends RelativeLayout implements View.OnClickListener {
	private static final int TEXT_FONT = 0;
	private static final int TEXT_COLOR = 1;
	private static final int TEXT_SIZE = 2;

	/**
	 * False from each show() until OK is tapped; cancel() leaves it false.
	 */
	public boolean issDismiss;
	/**
	 * True from show() until dismiss(); the text watcher and the keyboard reports act only while
	 * it is true.
	 */
	private boolean isShow;

	private final EditText edtTxt;
	private final ViewPager pager;
	private final View ivFont, ivColor, ivSize, ibKeyboard;
	private final TextFontFragment fontFragment = new TextFontFragment();
	private final TextColorFragment colorFragment = new TextColorFragment();
	private final TextSizeFragment sizeFragment = new TextSizeFragment();
	private final InputMethodManager imm;

	private TextFontFragment.TextChangeListener textChangeListener;
	private KeyboardMoveListener keyboardMoveListener;
	private OnPopupTextListener onPopupTextListener;

	private IProductText layer;
	/**
	 * Values the layer had when show() ran, which cancel() writes back.
	 */
	private String text, color, font;
	private float size;
	/**
	 * Bottom of the visible window frame at the last layout pass; 0 until the first pass.
	 */
	private int visibleBottom;

	public MYTextPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = View.inflate(context, R.layout.item_text_editor, this);
		edtTxt = (EditText) view.findViewById(R.id.edt_txt);
		pager = (ViewPager) view.findViewById(R.id.fragment);
		ivFont = view.findViewById(R.id.iv_font);
		ivColor = view.findViewById(R.id.iv_color);
		ivSize = view.findViewById(R.id.iv_size);
		ibKeyboard = view.findViewById(R.id.ib_keyboard);
		for (View v : new View[]{view.findViewById(R.id.iv_clear), view.findViewById(R.id.ib_ok), ibKeyboard, ivFont, ivColor, ivSize}) {
			v.setOnClickListener(this);
		}
		pager.setAdapter(new FragmentArrayPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(),
				new Fragment[]{fontFragment, colorFragment, sizeFragment}));
		edtTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// isShow is set before edtTxt.setText in show(), so loading the text also writes
				// it back to the layer. While the panel is hidden, the field does not touch the
				// layer.
				if (layer != null && isShow) {
					layer.setText(s.toString());
					layer.invalidateText();
				}
			}
		});
		// A shorter visible frame while the panel is open is the soft keyboard: the canvas moves by
		// the difference.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				getWindowVisibleDisplayFrame(rect);
				// Example: a bottom of 1920 that drops to 1100 when the keyboard opens gives
				// move(820), and its return gives move(-820). The first pass only records the
				// bottom.
				if (isShow && visibleBottom != 0 && rect.bottom != visibleBottom && keyboardMoveListener != null) {
					keyboardMoveListener.move(visibleBottom - rect.bottom);
				}
				visibleBottom = rect.bottom;
			}
		});
		// A click listener makes the panel clickable, so taps on its empty parts are consumed; the
		// panel's own id matches no case in onClick.
		setOnClickListener(this);
		setVisibility(View.GONE);
	}

	public void setTextChangeListener(TextFontFragment.TextChangeListener listener) {
		this.textChangeListener = listener;
		// The listener is also kept here so that cancel() can restore values through it.
		fontFragment.setListener(listener);
		colorFragment.setListener(listener);
		sizeFragment.setListener(listener);
	}

	public void setKeyboardMoveListener(KeyboardMoveListener listener) {
		this.keyboardMoveListener = listener;
	}

	public void setOnPopupTextListener(OnPopupTextListener listener) {
		this.onPopupTextListener = listener;
	}

	public void show(IProductText layer) {
		if (layer == null) return;
		// showBefore runs before any state of the panel changes.
		if (onPopupTextListener != null) onPopupTextListener.showBefore(layer);
		this.layer = layer;
		text = layer.getText();
		color = layer.getColor();
		font = layer.getFont();
		size = layer.getSize();
		fontFragment.setProductText(layer);
		colorFragment.setProductText(layer);
		sizeFragment.setProductText(layer);
		if (font != null) fontFragment.setFontName(font);
		// The range gets the layer's default size and its current size.
		sizeFragment.setSizeRange(layer.getDefaultSize(), size);
		issDismiss = false;
		isShow = true;
		edtTxt.setText(text);
		setVisibility(View.VISIBLE);
		select(TEXT_COLOR);
		// The colour mark can only be set once the fragment has created its view.
		if (color != null && colorFragment.getView() != null) colorFragment.selectColor(color);
		if (onPopupTextListener != null) onPopupTextListener.show(layer);
	}

	public boolean isShow() {
		return isShow;
	}

	/** Puts the layer back as it was when the panel opened, then closes the panel. */
	public void cancel() {
		// With the panel closed there is nothing to restore, and layer may still be null.
		if (!isShow) return;
		if (textChangeListener != null) {
			// Colour and font are restored only if the layer had them when shown; size is always
			// restored.
			if (color != null) textChangeListener.textColorChange(color, layer, true);
			if (font != null) textChangeListener.textFontChange(font, layer, true);
			textChangeListener.textSizeChange(size, layer, true);
		}
		layer.setText(text);
		layer.invalidateText();
		dismiss();
	}

	private void dismiss() {
		IProductText current = layer;
		if (onPopupTextListener != null) onPopupTextListener.dismissBefore(current);
		// Clearing isShow before the keyboard hides keeps the layout change this causes from
		// reaching the KeyboardMoveListener.
		isShow = false;
		hideKeyboard();
		setVisibility(View.GONE);
		if (onPopupTextListener != null) onPopupTextListener.dismiss(current);
	}

	private void hideKeyboard() {
		if (imm != null) imm.hideSoftInputFromWindow(edtTxt.getWindowToken(), 0);
	}

	private void select(int page) {
		ivFont.setSelected(page == TEXT_FONT);
		ivColor.setSelected(page == TEXT_COLOR);
		ivSize.setSelected(page == TEXT_SIZE);
		pager.setCurrentItem(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clear:
				// Through the text watcher this also empties the layer's text.
				edtTxt.setText("");
				break;
			case R.id.ib_ok:
				issDismiss = true;
				dismiss();
				break;
			case R.id.ib_keyboard:
				// The field takes focus first, so the soft keyboard has somewhere to type.
				edtTxt.requestFocus();
				if (imm != null) imm.showSoftInput(edtTxt, 0);
				break;
			case R.id.iv_font:
				// Switching tabs hides the keyboard before changing the page.
				hideKeyboard();
				select(TEXT_FONT);
				break;
			case R.id.iv_color:
				hideKeyboard();
				select(TEXT_COLOR);
				break;
			case R.id.iv_size:
				hideKeyboard();
				select(TEXT_SIZE);
				break;
		}
	}

	public interface KeyboardMoveListener {
		/**
		 * Receives the old visible bottom minus the new one: positive when the frame shrinks,
		 * negative when it grows back.
		 */
		void move(int offset);

		void scrollTo(float y);
	}

	public interface OnPopupTextListener {
		/**
		 * One opening and closing calls these in order: showBefore, show, dismissBefore, dismiss.
		 */
		void showBefore(IProductText layer);

		void show(IProductText layer);

		void dismissBefore(IProductText layer);

		void dismiss(IProductText layer);
	}
}
