/*
 * Home screen with a banner carousel as the list header and a content list below, both filled by
 * TaskPresenter through the HomeView methods. Loading is lazy: initView only builds the views and
 * creates the presenter. notifyMainActivity fetches the data once both the presenter and the image
 * loader exist. Any finished load sets loaded, so later notifications do nothing until a
 * pull-to-refresh clears the flag.
 */
package com.telroria.ttmy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.ArticleActivity;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.ProductSummaryActivity;
import com.telroria.ttmy.adapter.HomeListAdapter;
import com.telroria.ttmy.bean.HomeContentBean;
import com.telroria.ttmy.callback.HomeView;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.presenter.TaskPresenter;
import com.telroria.ttmy.view.MyListView;

import java.util.List;

import king.dominic.jlibrary.View.LoopView;
import king.dominic.jlibrary.View.LoopViewPager;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

/**
 * 主页面Fragment
 */
public class HomeFragment extends BaseFragment implements HomeView {
    private TaskPresenter presenter;
    private VolleyImageLoader loopDataHelper;
    private LoopView loopView;
    private MyListView listView;
    private List<HomeContentBean> contents;

    @Override
    public void notifyMainActivity() {
        // Example: if the host calls this before the view exists, it only creates the presenter.
        // The later initView then finds that presenter and calls back here to start loading.
        if(loaded)return;
        if(presenter==null) {
            presenter = new TaskPresenter(this);
        }else if (loopDataHelper != null) {
                startRefreshing();
                presenter.start(new RefreshCallback() {
                    @Override
                    public void onRefreshed(boolean success) {
                        // Set even when the load failed, so a failure is not retried until the
                        // user pulls to refresh.
                        loaded =true;
                        stopRefreshDelayed();
                    }

                    @Override
                    public void onStatus(int progress, String message) {

                    }
                });
        }
    }

    private void initLoopHeader(){
        View header=View.inflate(getActivity(),R.layout.item_home_header,null);
        loopView=(LoopView)header.findViewById(R.id.loop_view_home);
        loopView.setDotPadding((int)getResources().getDimension(R.dimen.dp_3));
        loopView.setDotResource(R.drawable.selector_loop_view_dot);
        loopView.setOnItemClickListener(new LoopViewPager.OnPageClickListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void onPageClick(View v, String url, int position) {
                presenter.openArticle(position);
            }
        });
        listView.addHeaderView(header);
    }

    @Override
    public void showBanners(List<String> banners) {
        DisplayOptions options=new DisplayOptions();
        // Banners are requested at full screen width and height, and the carousel duration is 5000
        // ms.
        options.setWidth(App.screenSize.x).setHeight(App.screenSize.y);
        loopView.startWithOptions(loopDataHelper,banners,options);
        loopView.setDuration(5000L);
    }

    @Override
    public void showMessageCount(int count) {

        FragmentActivity parent=getActivity();
        // Only a MainActivity host has the red-dot badge to update.
        if(parent==null || !(parent instanceof MainActivity))return;
        MainActivity m=(MainActivity) parent;
        m.setRedPointCount(count);
    }

    /**
     * 点击列表条目时的监听
     */
    private View.OnClickListener itemClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row carries its bean as the view tag. indexOf matches by equals and gives -1 if
            // the bean is not in the current list; that value is still sent as the index extra.
            if(contents==null || !(v.getTag() instanceof HomeContentBean))return;
            int index= contents.indexOf(v.getTag());
            Intent intent=new Intent(getActivity(), ProductSummaryActivity.class);
            intent.putExtra("index",index);
            getActivity().startActivity(intent);
        }
    };

    @Override
    public void showContents(List<HomeContentBean> list) {
        contents=list;
        // Each call builds a new adapter over the given list, sharing the image loader the banners
        // use.
        HomeListAdapter adapter=new HomeListAdapter(getActivity(),list, loopDataHelper);
        adapter.setClickListener(itemClickListener);
        listView.setAdapter(adapter);

    }

    @Override
    public void showMessage(String articleId) {
        Intent intent=new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("articleId",articleId);
        getActivity().startActivity(intent);
    }

    /**
     * 当用户下拉刷新时执行的方法
     */
    @Override
    protected void onPullRefresh() {
        // Clearing loaded lets notifyMainActivity load again; the global App.categoriesLoaded flag
        // is reset as well.
        loaded =false;
        App.categoriesLoaded=false;
        notifyMainActivity();
    }

    @Override
    protected void initView() {
        //提供下拉刷新
        initSwipeRefresh(new int[]{Color.RED});

        // The list must exist before initLoopHeader adds the banner header to it.
        listView = (MyListView) inflateContent(R.layout.fragment_home).findViewById(R.id.lv_home);
        loopDataHelper=new VolleyImageLoader(App.requestQueue,App.imageCache);

        initLoopHeader();
        if(presenter==null) {
            presenter = new TaskPresenter(this);
        }else{
            notifyMainActivity();
        }
    }

    @Override
    public void onDestroyView() {
        loopView.startLoop();
        super.onDestroyView();
    }

}
