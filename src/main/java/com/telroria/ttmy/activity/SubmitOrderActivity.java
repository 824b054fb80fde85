/*
 * Order confirmation screen that acts as the view for ConfigPresenter. The presenter is created in
 * onCreate after ButterKnife binds the fields. It pushes titles, counts, prices, address and
 * coupon text into the show* methods, and button clicks and returns from the address and coupon
 * screens are passed back to it. When the presenter reports a created order, showOrderInfo opens
 * PayActivity with the order data. Leaving through finish opens WorkListActivity with a work
 * detail page instead.
 */
package com.telroria.ttmy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.callback.SettingView;
import com.telroria.ttmy.image.ValueCodec;
import com.telroria.ttmy.presenter.ConfigPresenter;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class SubmitOrderActivity extends BaseActivity implements SettingView {
    @BindView(R.id.et_add_remarks)
    EditText etAddRemarks;
    @BindView(R.id.tv_goods_count)
    TextView tvGoodsCount;
    @BindView(R.id.tv_standard_page)
    TextView tvStandardPage;
    @BindView(R.id.tv_standard_process)
    TextView tvStandardProcess;
    @BindView(R.id.tv_carriage)
    TextView tvCarriage;
    @BindView(R.id.tv_coupon_count)
    TextView tvCouponCount;
    @BindView(R.id.tv_myb_count)
    TextView tvMybCount;
    @BindView(R.id.tv_consignee)
    TextView tvConsignee;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_add_remarks)
    TextView tvAddRemarks;
    @BindView(R.id.tv_subtotal)
    TextView tvSubtotal;
    @BindView(R.id.tv_subtotal2)
    TextView tvSubtotal2;
    @BindView(R.id.meiyinbi)
    TextView meiyinbi;
    @BindView(R.id.remarks)
    TextView remarks;

    /**
     * Taken from the presenter on the first showOrderIcon call and reused afterwards.
     */
    private VolleyImageLoader imageLoader;
    /**
     * Set in onCreate after binding; every click handler and result handler dereferences it.
     */
    private ConfigPresenter orderController;

    @Override
    public void showWorkImage(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showOrderIcon(String imageUrl) {
        if (imageLoader == null) {
            imageLoader = orderController.getRequestHelper();
        }

        imageLoader.display(imageUrl, ivImage, null);
    }

    @Override
    public void showCount(String countDesc) {
        tvGoodsCount.setText(countDesc);
    }

    @Override
    public void showTitleCount(String standardPage, String totalPage) {
        // For example, "A4" and "24" display as "A4\t24P".
        String value = standardPage + "\t" + totalPage+"P";
        tvStandardPage.setText(value);
    }

    @Override
    public void showCoverTitle(String standardProcess) {
        tvStandardProcess.setText(standardProcess);
    }


    @Override
    public void showOrderPrice(String price) {
        String newPrice = getString(R.string.rmb) + price;
        tvPrice.setText(newPrice);
    }

    @Override
    public void showSubtotal(String newPrice) {
        String strPrice = getString(R.string.rmb) + newPrice;
        tvSubtotal.setText(strPrice);
    }

    @Override
    public void showDiscount(String mybCountDesc) {
        tvMybCount.setText(mybCountDesc);
    }

    @Override
    public void showCouponCount(int couponNumber) {
        tvCouponCount.setText(getString(R.string.has_some_coupons_can_use, couponNumber));
    }
    @Override
    public void showMaxDiscount(final String limit) {
        String s = getString(R.string.meiyinbii) + getString(R.string.can_use) + limit + getString(R.string.ge);
        meiyinbi.setText(s);
    }

    @Override
    public void showPayable(float newPrice) {
        // The float is joined as Java prints it: 12f shows as the rmb prefix plus "12.0", and
        // 12.5f as the prefix plus "12.5".
        String strPrice = getString(R.string.rmb) + newPrice;
        tvSubtotal2.setText(strPrice);
    }


    @Override
    public void showOrderInfo(String orderId, float payMoneyDesc, String payMoneyMD5) {
        // All extras this screen received are forwarded to PayActivity before the order fields are
        // added.
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(SubmitOrderActivity.this, PayActivity.class);
        intent.putExtra("orderid", orderId);
        // The amount is turned into its float string, for example "30.0", before encoding.
        intent.putExtra("price", ValueCodec.encodeValue(payMoneyDesc + ""));
        intent.putExtra("priceMD5", payMoneyMD5);
        intent.putExtra("server_workid", orderController.getWorkId());
        intent.putExtra("WORK_NAME", orderController.getWorkName());
        intent.putExtra("ORDER_ID", orderController.getOrderId());
        startActivity(intent);
        // Calls super.finish so the overridden finish does not also open WorkListActivity.
        super.finish();
    }

    @Override
    public String getRemarks() {
        return etAddRemarks.getText().toString();
    }

    /**
     * A single handler for every bound clickable view, dispatched by id.
     */
    @OnClick({R.id.tv_submit_order, R.id.rl_address, R.id.btn_reduce_goods_count, R.id.btn_add_goods_count,
            R.id.btn_reduce_myb_count, R.id.btn_add_myb_count, R.id.rl_coupon, R.id.tv_add_remarks})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_order:
                orderController.submitOrder();
                break;
            case R.id.rl_address:
                openActivity(ReceivingAddressActivity.class);
                break;
            case R.id.btn_reduce_goods_count:
                orderController.decreaseCount();
                break;
            case R.id.btn_add_goods_count:
                orderController.increaseCount();
                break;
            case R.id.btn_reduce_myb_count:
                orderController.decreaseDiscount();
                break;
            case R.id.btn_add_myb_count:
                orderController.increaseDiscount();
                break;
            case R.id.rl_coupon:
                // The coupon screen opens only when the presenter allows coupons; otherwise a
                // toast explains that this item is already at its lowest discount.
                if (orderController.isCoupon()) {
                    openActivity(CouponActivity.class);
                } else {
                    showToast("此商品已为最低折扣，不可使用优惠券");
                }
                break;
            case R.id.tv_add_remarks:
                // Swaps the label for the edit field and focuses it so the remark can be typed at
                // once.
                tvAddRemarks.setVisibility(View.GONE);
                etAddRemarks.setVisibility(View.VISIBLE);
                etAddRemarks.requestFocus();
                break;
        }
    }

    private void openActivity(Class<?> activityClass) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        // Every screen is opened with request code 0, so onActivityResult tells results apart only
        // by resultCode.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showHint runs on every return, even for result codes that match no case; code 1000 calls
        // it a second time.
        orderController.showHint();

        switch (resultCode) {
            case 100:
                // Result code 100 must carry data; MONEY defaults to 0 when missing.
                float coupon = data.getFloatExtra("MONEY", 0f);
                String couponNumber = data.getStringExtra("NUMBER");
                orderController.setCoupon(coupon, couponNumber);
                break;
            case 10:
                orderController.showAddress();
                break;
            case 1000:
                orderController.showHint();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        ButterKnife.bind(this);
        initToolbar();
        orderController = new ConfigPresenter(this);
        orderController.init();
    }

    /**
     * Both the toolbar back button and the default back-key handling end here, sending the user to
     * the work detail list.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.setClass(SubmitOrderActivity.this, WorkListActivity.class);
        intent.putExtra("webView", "file:///android_asset/mywork-detail.html");
        intent.putExtra("WEB_VIEW_TITLE", orderController.getWorkName());
        startActivity(intent);
        super.finish();
    }

    @Override
    public void showShipFee(String carriageDesc) {
        String carriage = getString(R.string.rmb) + carriageDesc;
        tvCarriage.setText(carriage);
    }

    @Override
    public void showReceiverName(String consignee) {
        tvConsignee.setText(consignee);
    }

    @Override
    public void showAddress(String address) {
        tvAddress.setText(address);
    }

    @Override
    public void showPhone(String phoneNumber) {
        tvPhoneNumber.setText(phoneNumber);
    }

    @Override
    public void showCouponAmount(final float coupon) {
        tvCouponCount.setText(getString(R.string.use_how_much_coupon, coupon));
    }

    private void initToolbar() {
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(getString(R.string.submit_order));
        topMenu.setRightIconVisibility(View.INVISIBLE);

        //返回键
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etAddRemarks.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // IME_NULL is the action reported for the enter key. It hides the keyboard and
                // consumes the event; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null before the window's view exists; in that case there is no
        // token and nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
