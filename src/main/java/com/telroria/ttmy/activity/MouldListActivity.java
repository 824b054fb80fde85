/*
 * Shows template groups for the current product as tabs, with one MouldListFragment page per
 * group. The presenter loads groups for the work id read from SaveWorkActivity's saved product
 * info and calls showMouldGroups back. The refresh indicator starts before each load and stops
 * when results arrive. The first load waits for the first window-focus change, and a
 * pull-to-refresh repeats it.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.TitledFragmentPagerAdapter;
import com.telroria.ttmy.bean.MouldItem;
import com.telroria.ttmy.callback.MouldView;
import com.telroria.ttmy.fragment.MouldListFragment;
import com.telroria.ttmy.presenter.ListPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MouldListActivity extends BaseActivity implements MouldView {
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager pager;


    private boolean firstLoad = true;
    private ListPresenter presenter;
    private String workId;

    private void loadMoulds() {
        startRefresh();
        presenter.loadMouldGroups(workId);
    }

    private void initTitle() {
        topMenu.setCenterIcon("选择模板");
        topMenu.setRightIconVisibility(View.INVISIBLE);
    }

    private void initPresenter(){
        presenter = new ListPresenter(this);
        // The id is read once here and reused by every later refresh.
        workId = SaveWorkActivity.loadProductInfo(this).id;
    }

    @Override
    public void showMouldGroups(Map<String, List<MouldItem>> groups){
        stopRefresh();
        // A null or empty result leaves the current tabs and pages unchanged; only the refresh
        // indicator is stopped.
        if (groups == null || groups.isEmpty()){

        }else{
            Set<String> titles = groups.keySet();
            ArrayList<String> tl = new ArrayList<String>();
            ArrayList<Fragment> fl = new ArrayList<Fragment>();
            // Titles are copied into a list, and the fragments are built from that same list. Tab
            // i therefore shows the group stored under title i, in the map's key order.
            tl.addAll(titles);

            for (String title : tl){
                List<MouldItem> items = groups.get(title);
                MouldListFragment fragment = new MouldListFragment();
                fragment.setMouldItems(items);
                fl.add(fragment);
            }

            TitledFragmentPagerAdapter adapter =
                    new TitledFragmentPagerAdapter(getSupportFragmentManager(),
                    tl, fl);
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            tabs.setupWithViewPager(pager);
        }
    }

    @Override
    protected void onRefresh() {
        loadMoulds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getRefreshLayout(new int[] {-65536});
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mould_list);
        ButterKnife.bind(this);
        initTitle();
        initPresenter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This ignores hasFocus, so the first focus change of either kind triggers the load.
        if (firstLoad) {
            firstLoad = false;
            loadMoulds();
        }
    }
}
