/*
 * Binds a list of Cover items to RecyclerView cards that show a thumbnail, title, formatted price
 * and standard text, and forwards taps to one CoverClickListener. Each bound view carries its
 * Cover as its tag, so the two shared click listeners can recover the item without a listener per
 * row. The constructor computes the text sizes and a grey shade per item once, from the list as it
 * is at construction time.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.Cover;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class CoverAdapter extends RecyclerView.Adapter {

	/**
	 * Backing list read by position; getItemCount and onBindViewHolder both index into it
	 * directly.
	 */
	private final List<Cover> covers;
	/**
	 * One grey per cover, built by initColors; stays null when the list is null or empty.
	 */
	private ArrayList<Integer> colors;
	private final Context context;
	private final VolleyImageLoader imageLoader;
	private final int textSizeLarge;
	private final int textSizeSmall;
	/**
	 * Receiver of card taps; may be null, in which case both click listeners do nothing.
	 */
	private CoverClickListener listener;
	/**
	 * Shared by the detail button and the image; the tapped view's tag holds the Cover set in
	 * onBindViewHolder.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onDetailClick((Cover) v.getTag());
			}
		}
	};
	private View.OnClickListener customClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onCustomClick((Cover) v.getTag());
			}
		}
	};
	private final DisplayOptions displayOptions = new DisplayOptions();

	public CoverAdapter(Context context, List<Cover> covers) {
		this.context = context;
		this.covers = covers;
		imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
		textSizeLarge = (int) this.context.getResources().getDimension(R.dimen.sp_17);
		textSizeSmall = (int) this.context.getResources().getDimension(R.dimen.sp_8);
		initColors();
	}

	// The last character (the currency unit) is drawn smaller than the amount.
	private SpannableStringBuilder formatPrice(String price) {
		SpannableStringBuilder builder = new SpannableStringBuilder(price);
		AbsoluteSizeSpan sizeSpanLarge = new AbsoluteSizeSpan(textSizeLarge);
		AbsoluteSizeSpan sizeSpanSmall = new AbsoluteSizeSpan(textSizeSmall);
		// Requires at least one character; e.g. a 6-character price gets the large size on
		// characters 0 to 4 and the small size on character 5.
		builder.setSpan(sizeSpanLarge, 0, price.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(sizeSpanSmall, price.length() - 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void initColors() {
		if (covers == null || covers.isEmpty()) {
			return;
		}
		int size = covers.size();
		int step = calcColorStep(size);
		colors = new ArrayList<>();
		for (int i = 0; i < size; ++i) {
			// Shades start at 200 and rise by step: 4 covers give 200, 205, 210, 215; 20 covers
			// give a step of 55/20 = 2 by integer division, so 200 to 238. Either branch keeps the
			// last shade at most 254, inside the 0 to 255 channel range.
			int color = 200 + step * i;
			colors.add(Color.argb(255, color, color, color));
		}
	}

	private int calcColorStep(int size) {
		// A fixed step of 5 fits up to 11 items (200 + 5*10 = 250); larger lists share the
		// remaining 55 levels evenly.
		return size > 11 ? 55 / size : 5;
	}

	@Override
	public int getItemCount() {
		return covers.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CoverViewHolder covHolder = (CoverViewHolder) holder;
		final Cover cover = covers.get(position);
		// Tags are reset on every bind because a recycled holder would otherwise still carry the
		// cover it showed before.
		covHolder.customButton.setTag(cover);
		covHolder.detailButton.setTag(cover);
		covHolder.image.setTag(cover);
		covHolder.customButton.setOnClickListener(customClickListener);
		covHolder.detailButton.setOnClickListener(detailClickListener);
		// Tapping the image reports a detail click, the same as the detail button.
		covHolder.image.setOnClickListener(detailClickListener);
		covHolder.titleView.setText(cover.getTitle());
		// The price is formatted into the product_price string resource, whose last character
		// formatPrice then shrinks.
		String price = context.getString(R.string.product_price, cover.getPrice());
		covHolder.priceView.setText(formatPrice(price));
		covHolder.sizeView.setText(cover.getStandard());
		// Requests a thumbnail scaled to the screen width in pixels.
		imageLoader.display(ImageUrls.thumbnailUrl(cover.getCover2(), App.screenSize.x), covHolder.image, displayOptions);
	}

	public void setListener(CoverClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
		// Inflating without a parent drops the layout's root params, so width, height and the
		// bottom gap are set here explicitly.
		View itemView = View.inflate(context, R.layout.item_product_summary2, null);
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) context.getResources().getDimension(R.dimen.dp_12);
		itemView.setLayoutParams(params);
		return new CoverViewHolder(itemView);
	}

	private class CoverViewHolder extends RecyclerView.ViewHolder {

		private final ImageView image;
		private final TextView titleView;
		private final TextView priceView;
		private final TextView sizeView;
		private final TextView detailButton;
		private final TextView customButton;

		private CoverViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			priceView = (TextView) itemView.findViewById(R.id.tv_price);
			sizeView = (TextView) itemView.findViewById(R.id.tv_size);
			detailButton = (TextView) itemView.findViewById(R.id.tv_details_button);
			customButton = (TextView) itemView.findViewById(R.id.tv_custom_button);
			// Image height is fixed at 0.46875 of the screen width, e.g. 1080 px wide gives 506
			// px.
			image.getLayoutParams().height = (int) (App.screenSize.x * 0.46875f);
		}
	}

	/**
	 * onDetailClick comes from the image or the detail button, onCustomClick from the custom
	 * button.
	 */
	public interface CoverClickListener {

		void onDetailClick(Cover cover);

		void onCustomClick(Cover cover);
	}
}
