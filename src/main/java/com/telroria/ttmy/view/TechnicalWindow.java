/*
 * Slide-up panel that offers the technology options for one product. Once set() has supplied an
 * image loader and a product id, show() animates the panel in and load() fetches a JSON array of
 * Technical entries. Each entry becomes a tappable label in a TechnicalView; tapping one fills in
 * the image, titles, price and description and marks that label selected. A quantity counter and
 * the OK button finish the choice, which either hands off to SaveWorkActivity.startUpload or opens
 * SubmitOrderActivity with the selected entry. The panel attaches and animates itself only when
 * hosted by a BaseActivity.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.BaseActivity;
import com.telroria.ttmy.activity.SaveWorkActivity;
import com.telroria.ttmy.activity.SubmitOrderActivity;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.Technical;
import com.telroria.ttmy.image.PermissionUtils;

import java.util.ArrayList;

import king.dominic.jlibrary.http.ImageLoader;
import king.dominic.jlibrary.http.JsonCallback;

public class TechnicalWindow extends FrameLayout {

    private final Context mContext;
    /**
     * Entries from the last response; currentItem indexes into this list and is reset to 0 each
     * time the labels are rebuilt.
     */
    private final ArrayList<Technical> mTechnicals;
    private final LayoutInflater mInflater;
    private ImageView ivIcon;
    private ImageLoader mHttp;
    private String mId;
    /**
     * Set on the first request and never cleared, so load() issues at most one request per panel
     * instance.
     */
    private boolean isLoad = false;
    private TextView tvCategory;
    private TextView tvContent;
    private TextView tvCount;
    private TextView tvPrice;
    private TextView tvProduct;
    /**
     * Quantity sent with the order; it starts at 1 and reduce() never takes it below 1.
     */
    private int goodsCount = 1;
    private TechnicalView llTechnical;
    private int currentItem = 0;
    private View mBackground;
    private FrameLayout mPopupContent;
    /**
     * True between show() and dismiss(); guards both against running twice in a row.
     */
    private boolean isShow = false;
    private TranslateAnimation mHiddenAction;
    private TranslateAnimation mShowAction;
    private String workName;
    /**
     * Each technology label carries its list index as its tag, set in updateView().
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (int) v.getTag();
            updateView(i);
        }
    };

    private OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_reduce_button:
                    reduce();
                    break;
                case R.id.iv_add_button:
                    add();
                    break;
                case R.id.tv_ok_button:
                    // With no entries loaded, the OK button does nothing.
                    if (!mTechnicals.isEmpty()) {
                        if (mContext instanceof SaveWorkActivity) {
                            ((SaveWorkActivity) mContext).startUpload();
                        } else {
                            ok();
                        }
                    }
                    break;
            }
        }
    };

    public TechnicalWindow(Context context) {
        this(context, null);
    }

    public TechnicalWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTechnicals = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
        initView();
    }

    private void add() {
        goodsCount += 1;
        tvCount.setText(goodsCount + "");
    }

    private void bindView(View v) {
        ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
        tvCategory = (TextView) v.findViewById(R.id.tv_category);
        tvProduct = (TextView) v.findViewById(R.id.tv_product);
        tvPrice = (TextView) v.findViewById(R.id.tv_price);
        llTechnical = (TechnicalView) v.findViewById(R.id.ll_technical);
        tvContent = (TextView) v.findViewById(R.id.tv_content);
        tvCount = (TextView) v.findViewById(R.id.tv_count);
        ImageView ivReduceButton = (ImageView) v.findViewById(R.id.iv_reduce_button);
        ImageView ivAddButton = (ImageView) v.findViewById(R.id.iv_add_button);
        TextView tvOkButton = (TextView) v.findViewById(R.id.tv_ok_button);
        ivReduceButton.setOnClickListener(buttonListener);
        ivAddButton.setOnClickListener(buttonListener);
        tvOkButton.setOnClickListener(buttonListener);
        android.view.ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
        // Icon height is two-thirds of the screen width; for example, 1080 px wide gives 720.
        layoutParams.height = (int) (App.screenSize.x * 0.667f);
    }

    private void initView() {
        // With attachToRoot true, inflate returns this panel itself, and bindView looks up the
        // inflated children through it.
        View v = mInflater.inflate(R.layout.popup_window_technical, TechnicalWindow.this, true);
        // Swallow clicks on the popup body
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bindView(v);
        if (mContext instanceof BaseActivity) {
            mBackground = ((BaseActivity) mContext).findViewById(R.id.background);
            mPopupContent = (FrameLayout) ((BaseActivity) mContext).findViewById(R.id.popup_content);
            // The panel adds itself to the activity's popup container and starts hidden, so
            // callers need not place it in a layout.
            mPopupContent.addView(TechnicalWindow.this);
            setVisibility(View.GONE);
            // Slides up from one full own height below its resting place over 300 ms; the hide
            // animation runs the same path in reverse.
            mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            mShowAction.setDuration(300);
            mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f
            );
            mHiddenAction.setDuration(300);
            ((BaseActivity) mContext).addClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener handed to the activity hides the background and then the panel,
                    // whereas dismiss() on its own leaves mBackground visible.
                    if (isShow) {
                        mBackground.setVisibility(GONE);
                        dismiss();
                    }
                }
            });
        }
    }

    private void reduce() {
        if (goodsCount > 1) {
            goodsCount -= 1;
            tvCount.setText(goodsCount + "");
        }
    }

    private void updateView() {
        if (!mTechnicals.isEmpty()) {
            // Rebuilds every label from scratch, so labels are never duplicated, then shows the
            // first entry.
            llTechnical.removeAllViews();
            int i = 0;
            for (Technical technical : mTechnicals) {
                View v = mInflater.inflate(R.layout.item_technical_text, llTechnical, false);
                v.setTag(i);
                v.setOnClickListener(listener);
                TextView textView = (TextView) v.findViewById(R.id.text);
                textView.setText(technical.getName());
                llTechnical.addView(v);
                i += 1;
            }
            updateView(0);
        }
    }

    private void updateView(int index) {
        Technical technical = mTechnicals.get(index);
        currentItem = index;
        // The error image goes in first, so the previous entry's picture is not left showing while
        // the new thumbnail, requested at screen width, loads.
        ivIcon.setImageResource(R.mipmap.image_err);
        mHttp.display(ImageUrls.thumbnailUrl(technical.getThumbnail(), App.screenSize.x), ivIcon, null);
        tvCategory.setText(technical.getPid_title());
        tvProduct.setText(technical.getGood_title());
        // Price is shown after a fixed leading character, using a positional format argument.
        tvPrice.setText(String.format("\uffe5%1$s", technical.getPrice()));
        tvContent.setText(technical.getDescription());
        int count = llTechnical.getChildCount();
        for (int i = 0; i < count; i += 1) {
            llTechnical.getChildAt(i).setSelected(i == index);
        }
    }

    public void dismiss() {
        if (isShow) {
            isShow = false;
            startAnimation(mHiddenAction);
            setVisibility(View.INVISIBLE);
        }
    }

    public void load() {
        // Fetches only while the list is empty and no request has been made; set() must run first
        // because mHttp is used here.
        if (mTechnicals.isEmpty() && !isLoad) {
            isLoad = true;
            mHttp.fetchJson("http://www.printshop.example/index.php?s=/app/product/get_technology/product_id/" + mId, new JsonCallback() {
                @Override
                public void getJson(String json, boolean isOk) {
                    // Earlier entries are cleared before parsing; when the text is not accepted,
                    // the list stays empty and the existing labels are left as they were.
                    mTechnicals.clear();
                    if (PermissionUtils.isValidText(json)) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(json).getAsJsonArray();
                        for (JsonElement item : array) {
                            mTechnicals.add(gson.fromJson(item, Technical.class));
                        }
                        updateView();
                    }
                }
            });
        }
    }

    public void ok() {
        if (!mTechnicals.isEmpty()) {
            Technical technical = mTechnicals.get(currentItem);
            Intent i = new Intent(mContext, SubmitOrderActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("COVER_TITLE", technical.getName());
            // Coupon use is on only when the entry's flag is the string "1".
            i.putExtra("IS_COUPON", "1".equals(technical.getIs_coupon()));
            i.putExtra("WEB_VIEW_TITLE", workName);
            i.putExtra("ORDER_SHIP_FEE", technical.getShipfee());
            i.putExtra("count", goodsCount);
            i.putExtra("ORDER_PRICE", technical.getPrice());
            i.putExtra("technology_id", technical.getId());
            mContext.startActivity(i);
        }
    }

    public void set(ImageLoader imageLoader, String itemId) {
        mHttp = imageLoader;
        mId = itemId;
    }

    /**
     * Needs a BaseActivity host, because mBackground comes from it; the title is kept and later
     * passed to the order screen as WEB_VIEW_TITLE.
     */
    public void show(String title) {
        if (!isShow) {
            isShow = true;
            workName = title;
            mBackground.setVisibility(VISIBLE);
            startAnimation(mShowAction);
            setVisibility(View.VISIBLE);
            load();
        }
    }
}
