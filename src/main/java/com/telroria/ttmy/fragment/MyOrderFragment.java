/*
 * Shows the signed-in user's orders as five tabbed lists in a pager, or a login prompt when there
 * is no session token. One OrderModel fetch fills all five child list fragments at once, each with
 * a list filtered by status, and the inherited loaded flag stops later visits from fetching again.
 * A fetch runs only after initView has built the views (isViewReady) and notifyMainActivity has
 * marked the page visible (isUserVisible), and these two can happen in either order. Tab taps,
 * page swipes and the red underline are kept in step through the pager's page listener.
 */
package com.telroria.ttmy.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.adapter.FragmentListPagerAdapter;
import com.telroria.ttmy.bean.Order;
import com.telroria.ttmy.model2.OrderModel;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.image.Logger;

import java.util.List;

import king.dominic.jlibrary.View.JViewPager;

/**
 ** 我的订单 Fragment ********************
 */
public class MyOrderFragment extends BaseFragment {

    @BindView(R.id.on_login)
    LinearLayout noLogin;

    @BindView(R.id.order_content)
    LinearLayout content;

    @BindView(R.id.ll_order_all)
    LinearLayout llOrderAll;

    @BindView(R.id.ll_order_wait_for_pay)
    LinearLayout llOrderWaitForPay;

    @BindView(R.id.ll_order_printing)
    LinearLayout llOrderPrinting;

    @BindView(R.id.ll_order_wait_for_delivery)
    LinearLayout llOrderWaitForDelivery;

    @BindView(R.id.ll_order_receipt_goods)
    LinearLayout llOrderReceiptGoods;

    @BindView(R.id.iv_red_line)
    ImageView ivRedLine;

    @BindView(R.id.jvp_my_order)
    JViewPager jvpMyOrder;

    /**
     * Set at the end of initView. Together with isUserVisible it gates loadOrders, so both
     * lifecycle paths can call loadOrders and only the later call gets through.
     */
    private boolean isViewReady = false;
    /**
     * Set by notifyMainActivity and never cleared here, so once the page has been shown, any later
     * rebuild of the view loads at once.
     */
    private boolean isUserVisible = false;

    private MyOrderListFragment orderListAll;
    private MyOrderListFragment orderListWaitForPay;
    private MyOrderListFragment orderListPrinting;
    private MyOrderListFragment orderListWaitForDelivery;
    private MyOrderListFragment orderListReceiptGoods;
    /**
     * Array order is the tab and page order: 0 all, 1 wait for pay, 2 printing, 3 wait for
     * delivery, 4 receipt of goods. onClick, updateTabSelection and the load callback all rely on
     * this order.
     */
    private Fragment[] orderFragments;
    private OrderModel orderLoader;
    private FragmentListPagerAdapter pagerAdapter;

    /**
     * The child fragments are created once per parent instance, so they outlive rebuilds of the
     * view and keep the lists last handed to them.
     */
    public MyOrderFragment() {
        orderListAll = new MyOrderListFragment();
        orderListWaitForPay = new MyOrderListFragment();
        orderListPrinting = new MyOrderListFragment();
        orderListWaitForDelivery = new MyOrderListFragment();
        orderListReceiptGoods = new MyOrderListFragment();
        orderFragments = new Fragment[]{orderListAll, orderListWaitForPay, orderListPrinting,
                orderListWaitForDelivery, orderListReceiptGoods};
    }

    private void setOrdersToFragment(MyOrderListFragment orderFragment, List<Order> orders) {
        orderFragment.setOrders(orders);
    }

    /**
     * 设置选择效果
     *
     * @param index
     *            选择的命令
     */
    private void updateTabSelection(int index) {
        // All five tabs are cleared first so that exactly one ends up selected. An index outside
        // 0–4 leaves none selected.
        llOrderAll.setSelected(false);
        llOrderWaitForPay.setSelected(false);
        llOrderPrinting.setSelected(false);
        llOrderWaitForDelivery.setSelected(false);
        llOrderReceiptGoods.setSelected(false);
        switch (index) {
        case 0:
            llOrderAll.setSelected(true);
            break;
        case 1:
            llOrderWaitForPay.setSelected(true);
            break;
        case 2:
            llOrderPrinting.setSelected(true);
            break;
        case 3:
            llOrderWaitForDelivery.setSelected(true);
            break;
        case 4:
            llOrderReceiptGoods.setSelected(true);
            break;

        default:
            break;
        }
    }

    private void loadOrders() {
        // Returns quietly until the view is built, the page is visible and the fragment is
        // attached. The other path calls this method again later.
        if (!isUserVisible || !isViewReady || getContext() == null) {
            return;
        }

        // A null or empty token counts as signed out: the order content is hidden, the login panel
        // is shown, and its button opens login through MainActivity.
        if (App.sessionToken == null || App.sessionToken.isEmpty()) {
            content.setVisibility(View.GONE);
            noLogin.setVisibility(View.VISIBLE);
            noLogin.findViewById(R.id.product_now).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).openLogin();
                }
            });
            // Ends any spinner a pull may have started, since no fetch will run.
            stopRefreshDelayed();
            return;
        }

        content.setVisibility(View.VISIBLE);
        noLogin.setVisibility(View.GONE);

        // A fetch only runs while loaded is false. Once loaded is set it stays set until
        // onPullRefresh or a REFRESH result clears it.
        if (!loaded) {
            startRefreshing();
            orderLoader.loadOrders(new RefreshCallback() {

                @Override
                public void onRefreshed(boolean isError) {
                    // Each child gets its own list from the same model: pending orders go to wait
                    // for pay, paid to printing, shipped to wait for delivery, and cancelled to
                    // the last tab.
                    setOrdersToFragment(orderListAll, orderLoader.getOrders());
                    setOrdersToFragment(orderListWaitForPay, orderLoader.getPendingOrders());
                    setOrdersToFragment(orderListPrinting, orderLoader.getPaidOrders());
                    setOrdersToFragment(orderListWaitForDelivery, orderLoader.getShippedOrders());
                    setOrdersToFragment(orderListReceiptGoods, orderLoader.getCancelledOrders());
                    stopRefreshDelayed();
                    // loaded is set whether or not isError reports a failure, so a failed fetch is
                    // not retried until something clears the flag.
                    loaded = true;
                }

                @Override
                public void onStatus(int progress, String message) {
                }

            });
        }
    }

    private void setupViewPager() {
        // The adapter is built once and reused when the view is inflated again. It holds the
        // fragment's child fragment manager.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), orderFragments);
        }
        jvpMyOrder.setAdapter(pagerAdapter);
        jvpMyOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // move the red line under the tab being scrolled to
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivRedLine.getLayoutParams();
                // The underline's left edge follows the scroll in units of one tab width (screen
                // width / 5). On a 1080 px screen, position 1 with offset 0.5 gives 1.5 * 216 =
                // 324 px.
                layoutParams.leftMargin = (int) ((position + positionOffset) * App.screenSize.x / 5f);
                ivRedLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void setupRedLine() {
        // Starts with the first tab highlighted, to match the pager's initial page 0.
        updateTabSelection(0);
        ViewGroup.LayoutParams layoutParams = ivRedLine.getLayoutParams();
        // Uses integer division: a 1080 px wide screen gives a 216 px underline, one fifth of the
        // width for five equal tabs.
        layoutParams.width = App.screenSize.x / 5;
        ivRedLine.setLayoutParams(layoutParams);
    }

    @Override
    public void notifyMainActivity() {
        // Marks the page visible before loading so the guard in loadOrders passes. It does not
        // clear loaded, so a repeat call only re-applies the login state.
        isUserVisible = true;
        loadOrders();
    }

    @Override
    protected void onPullRefresh() {
        // Clearing loaded first makes loadOrders fetch again instead of only toggling the login
        // views.
        loaded = false;
        notifyMainActivity();
    }

    @Override
    protected void initView() {
        initSwipeRefresh(new int[]{0xFFFF0000});

        View view = inflateContent(R.layout.fragment_my_order);
        ButterKnife.bind(this, view);
        getActivity().getIntent().putExtra("REFRESH", false);

        setupRedLine();

        // All five child lists share this fragment's swipe refresh layout.
        orderListAll.setSwipeRefreshLayout(swipeRefreshLayout);
        orderListWaitForPay.setSwipeRefreshLayout(swipeRefreshLayout);
        orderListPrinting.setSwipeRefreshLayout(swipeRefreshLayout);
        orderListWaitForDelivery.setSwipeRefreshLayout(swipeRefreshLayout);
        orderListReceiptGoods.setSwipeRefreshLayout(swipeRefreshLayout);

        setupViewPager();

        // The loader must exist before isViewReady becomes true, because loadOrders uses it as
        // soon as its guards pass.
        orderLoader = new OrderModel();
        isViewReady = true;
        loadOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This result code only re-runs notifyMainActivity, which fetches only if loaded is
        // already false. Other results force a reload only when they carry a REFRESH extra set to
        // true.
        if (resultCode == 109117) {
            notifyMainActivity();
        } else if (data != null) {
            boolean isRefresh = data.getBooleanExtra("REFRESH", false);
            if (isRefresh) {
                // The extra is reset on the returned intent before the reload. The superclass
                // handler is reached only on this branch, where data is not null.
                data.putExtra("REFRESH", false);
                loaded = false;
                notifyMainActivity();
            }
            Logger.debug("MyOrderFragment", "onActivityResult: ...");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @OnClick({R.id.ll_order_all, R.id.ll_order_wait_for_pay, R.id.ll_order_printing, R.id.ll_order_wait_for_delivery,
            R.id.ll_order_receipt_goods})
    public void onClick(View v) {
        // Each tab maps to its pager index. A page change then reaches onPageSelected, which moves
        // the highlight.
        switch (v.getId()) {
        case R.id.ll_order_all:
            jvpMyOrder.setCurrentItem(0);
            break;
        case R.id.ll_order_wait_for_pay:
            jvpMyOrder.setCurrentItem(1);
            break;
        case R.id.ll_order_printing:
            jvpMyOrder.setCurrentItem(2);
            break;
        case R.id.ll_order_wait_for_delivery:
            jvpMyOrder.setCurrentItem(3);
            break;
        case R.id.ll_order_receipt_goods:
            jvpMyOrder.setCurrentItem(4);
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Each child fragment is told its view is gone before the parent's own view teardown runs.
        for (Fragment fragment : orderFragments) {
            fragment.onDestroyView();
        }
        super.onDestroyView();
    }

}
