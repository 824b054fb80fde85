/*
 * Base fragment that builds its view from a subclass's initView and can wrap that view in a
 * pull-to-refresh container. onCreateView stores the inflater and a main-thread Handler, then
 * calls initView. initView must call inflateContent and may call initSwipeRefresh first; the
 * content is then nested in the refresh layout or returned as is. startRefreshing records a start
 * time, which stopRefreshDelayed uses to keep the spinner up for at least one second.
 * viewDestroyed lets subclasses ignore async results that arrive after onDestroyView.
 */
package com.telroria.ttmy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;

public abstract class BaseFragment extends Fragment {

    protected SwipeRefreshLayout swipeRefreshLayout;//下拉刷新的容器
    private View contentView;
    private View wrapperView;
    private LayoutInflater layoutInflater;
    private Handler handler;
    /**
     * Starts true, so callbacks that fire before the first onCreateView are treated as having no
     * view.
     */
    private boolean viewDestroyed=true;
    private boolean hasSwipeRefresh=false;
    /**
     * Subclasses set this once their data has loaded, so repeated notifyMainActivity calls skip
     * reloading.
     */
    public boolean loaded =false;

    /**
     * 初始化下拉刷新组件
     * @param colorScheme 刷新头色组。比如new int[]{ContextCompat.getColor(getActivity(),R.color.colorPrimary)}
     * @return 下拉刷新组件
     */
    protected SwipeRefreshLayout initSwipeRefresh(int ...colorScheme){
        // Uses layoutInflater, which is only set inside onCreateView, so this works only when
        // called from initView; the flag tells onCreateView to nest the content in the wrapper.
        hasSwipeRefresh=true;
        wrapperView=layoutInflater.inflate(R.layout.layout_swipe_refresh,null);
        swipeRefreshLayout= (SwipeRefreshLayout) wrapperView.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                onPullRefresh();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(colorScheme);

        return swipeRefreshLayout;
    }

    /**
     * 通知宿主Activity。
     */
    public void notifyMainActivity() {
        // By default this only asks a MainActivity host to stop its refresh; subclasses override
        // it to start lazy loading.
        Activity activity= getActivity();
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).stopRefresh();
        }
    }

    /**
     * 指定下拉时触发的动作
     */
    protected void onPullRefresh(){
        stopRefreshDelayed();
    }

    private long lastRefreshTime;

    /**
     * 开始下拉刷新动画
     */
    protected void startRefreshing(){
        //若没有会出现java.lang.NullPointerException: Attempt to invoke virtual method 'void android.support.v4.widget.SwipeRefreshLayout.setRefreshing(boolean)' on a null object reference
        if(swipeRefreshLayout!=null&&!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        //记录开始刷新的时间
        lastRefreshTime= System.currentTimeMillis();
    }

    /**
     * 结束下拉刷新动画，若距开始刷新不足1秒，则延迟到满1秒时再结束。
     */
    protected void stopRefreshDelayed(){
        long currMillis=System.currentTimeMillis();
        // Example: a refresh started at 10000 ms and a stop requested at 10300 ms gives a delay of
        // 700, so the spinner ends at 11000. After 1000 ms or more, or if startRefreshing never
        // ran, the delay is 0.
        long delayMillis=(currMillis-lastRefreshTime)<1000?(lastRefreshTime+1000-currMillis):0;
        // The handler exists only after onCreateView, so earlier calls do nothing.
        if (handler!=null){
            handler.postDelayed(stopRefreshRunnable,delayMillis);
        }
    }

    /**
     * 实际关闭动画的Runnable
     */
    private Runnable stopRefreshRunnable =new Runnable() {
        @Override
        public void run() {
            if(swipeRefreshLayout!=null) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater=inflater;
        viewDestroyed=false;
        handler=new Handler();
        initView();
        // Fails at once when initView did not call inflateContent, since there would be no view to
        // return.
        if(contentView==null)throw new RuntimeException(getClass().getSimpleName()+":has not init setContentView(int resId)!");
        if (swipeRefreshLayout!=null && hasSwipeRefresh) {
            swipeRefreshLayout.addView(contentView);
            return wrapperView;
        }else{
            return contentView;
        }
    }

    @Override
    public void onDestroyView() {
        viewDestroyed=true;
        super.onDestroyView();
    }

    public boolean isViewDestroyed(){
        return viewDestroyed;
    }

    /**
     * 加载内容布局
     * @param layoutId 布局id
     * @return 加载后返回内容视图
     */
    protected View inflateContent(int layoutId){
        contentView=layoutInflater.inflate(layoutId,null);
        return contentView;
    }
    protected void showToast(int iid){
        Toast.makeText(getActivity().getApplicationContext(), iid, Toast.LENGTH_SHORT).show();
    }
    protected void showToast(String s){
        Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

}
