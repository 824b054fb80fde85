/*
 * Coupon screen that lists the user's coupons and lets them add one by code, acting as the view
 * for CouponPresenter. initView binds the views, creates the presenter and asks it for the list.
 * The presenter answers through showCoupons, useCoupon, onRefresh and showError. When
 * CouponActivity hosts this fragment, choosing a coupon returns its amount and number to the
 * caller instead of showing a toast.
 */
package com.telroria.ttmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.CouponActivity;
import com.telroria.ttmy.adapter.CouponListAdapter;
import com.telroria.ttmy.bean.Coupon;
import com.telroria.ttmy.callback.WorkView;
import com.telroria.ttmy.presenter.CouponPresenter;

import java.util.List;

public class CouponFragment extends BaseFragment implements WorkView {
    private CouponPresenter presenter;
    private CouponListAdapter couponAdapter;

    @BindView(R.id.et_coupon_code)
    EditText etCouponCode;
    @BindView(R.id.lv_coupon_list)
    ListView lvCouponList;

    /**
     * 内部方法。当获取到优惠卷列表后回调
     * @param coupons 优惠卷列表
     */
    private void bindCoupons(List<Coupon> coupons){
        // The first call creates the adapter and its click handler, which passes the row position
        // to the presenter; later calls only swap the data.
        if(couponAdapter!=null){
            couponAdapter.setCoupons(coupons);
        }else{
            couponAdapter=new CouponListAdapter(getActivity(),presenter.getImageLoader());
            couponAdapter.setCoupons(coupons);
            lvCouponList.setAdapter(couponAdapter);
            lvCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    presenter.openCoupon(position);
                }
            });
        }
    }

    @Override
    public void useCoupon(float money,String number) {//显示优惠券
        // Result code 100 carries the float MONEY and the string NUMBER extras back to whoever
        // started CouponActivity.
        if (getActivity() instanceof CouponActivity){
            Intent intent=new Intent();
            intent.putExtra("MONEY",money);
            intent.putExtra("NUMBER",number);
            getActivity().setResult(100,intent);
            getActivity().finish();
        }else {
            // Outside CouponActivity the amount is only shown; for example, 5.0f becomes the text
            // 5.0 followed by the fixed suffix.
            showError(money+"元优惠券");
        }
    }

    @Override
    public void showCoupons(List<Coupon> coupons) {
        bindCoupons(coupons);
    }

    @Override
    public void showError(String msg) {
        super.showToast(msg);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this,inflateContent(R.layout.fragment_coupon));
        presenter=new CouponPresenter(this);
        presenter.showList();
    }

    @Override
    public String getCouponCode() {
        // Returns the text untrimmed; only the add-button check trims it.
        return etCouponCode.getText().toString();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRefresh() {
        showError("添加成功");
        etCouponCode.setText("");
        hideKeyboard();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // peekDecorView returns null before the window decor exists, and in that case nothing is
        // hidden.
        View decorView = getActivity().getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_add_coupon:
                // Input of only whitespace, such as three spaces, counts as empty and sends no
                // request.
                if (etCouponCode.getText().toString().trim().isEmpty()) {
                    showToast("您还没有输入优惠券");
                } else {
                    presenter.requestCoupons();
                }
                break;
            case R.id.coupon_delete:
                // Falls through to default, which only breaks.
                etCouponCode.setText("");
            default:
                break;
            }
        }
}
