/*
 * Shows a balance page backed by ScorePresenter. initView builds a swipe-refresh page with a
 * header on the list, and the MybView callbacks fill the count, obtained and used texts and the
 * list. Pull-to-refresh and notifyMainActivity follow one rule: the first call only creates the
 * presenter, and later calls start the spinner and ask it to load scores. showMybList stops the
 * spinner.
 */
package com.telroria.ttmy.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.MYBListAdapter;
import com.telroria.ttmy.bean.MYB;
import com.telroria.ttmy.callback.MybView;
import com.telroria.ttmy.presenter.ScorePresenter;
import com.telroria.ttmy.view.MyListView;

import java.util.List;

public class MeiYinBiFragment extends BaseFragment implements MybView {
    @BindView(R.id.tv_meiyinbi_count)
    TextView tvMeiyinbiCount;
    @BindView(R.id.left_button)
    ImageView leftButton;
    @BindView(R.id.tv_obtain_meiyinbi)
    TextView tvObtainMeiyinbi;
    @BindView(R.id.tv_use_meiyinbi)
    TextView tvUseMeiyinbi;
    @BindView(R.id.lv_meiyinbi)
    MyListView lvMeiyinbi;

    private ScorePresenter presenter;

    private void addListHeader() {
        // Added during initView, before showMybList ever sets an adapter; the header takes one
        // list position ahead of the items.
        lvMeiyinbi.addHeaderView(View.inflate(getActivity(), R.layout.item_meiyinbi_list_header, null));
    }

    @Override
    public void notifyMainActivity() {
        if (presenter == null) {
            presenter = new ScorePresenter(this);
        } else {
            startRefreshing();
            presenter.loadScore();
        }
    }

    @Override
    public void showMybList(List<MYB> mybs) {
        stopRefreshDelayed();
        // Each result replaces the adapter with a new one over the given list.
        lvMeiyinbi.setAdapter(new MYBListAdapter(getActivity(), mybs));
    }

    @Override
    public void showObtainedMyb(String value) {
        tvObtainMeiyinbi.setText(value);
    }

    @Override
    public void showMybCount(String count) {
        tvMeiyinbiCount.setText(count);
    }

    @Override
    protected void onPullRefresh() {
        notifyMainActivity();
    }

    @Override
    public void showUsedMyb(String value) {
        tvUseMeiyinbi.setText(value);
    }

    @Override
    protected void initView() {
        initSwipeRefresh(new int[]{Color.RED});
        View view = inflateContent(R.layout.fragment_meiyinbi);
        ButterKnife.bind(this, view);
        lvMeiyinbi.setSwipeRefreshLayout(swipeRefreshLayout);
        addListHeader();
        // Same rule as notifyMainActivity(): the first build only creates the presenter.
        if (presenter == null) {
            presenter = new ScorePresenter(this);
        } else {
            notifyMainActivity();
        }
    }

    @OnClick(R.id.left_button)
    public void onClick() {
        // The back arrow closes the whole host activity.
        getActivity().finish();
    }
}
