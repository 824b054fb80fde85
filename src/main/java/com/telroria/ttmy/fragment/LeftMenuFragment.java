/*
 * Side menu for MainActivity. It builds the menu list from a serialized map in the arguments,
 * highlights the entry for the host's activity type, and sends taps to
 * MainActivity.setCurrentPage. Entries 1 to 6 need a session token; without one, the tap goes to
 * the page numbered just after the last entry. It also prepares an animator that drives the height
 * of the login box.
 */
package com.telroria.ttmy.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.adapter.LeftMenuListAdapter;
import com.telroria.ttmy.assemblage.SerializableMap;

import java.util.Map;

public class LeftMenuFragment extends BaseFragment {
    private LeftMenuListAdapter menuAdapter;
    private ObjectAnimator slideAnimator;
    private float maxLoginHeight;
    private int activityType;//传入的标识别，知道本菜单是为哪一类Activity服务的。
    private boolean animating=false;
    @BindView(R.id.fl_login)
    FrameLayout flLogin;
    @BindView(R.id.lv_left_menu)
    ListView lvLeftMenu;
    @BindView(R.id.tv_left_menu_login)
    TextView tvLeftMenuLogin;

    /**
     * 初始化侧边栏菜单条目
     * @param menus 菜单内容
     */
    private void setupMenu(final Map<String,Integer> menus){
        // The adapter is created here, so selectMenu works only after this method has run.
        menuAdapter = new LeftMenuListAdapter(getActivity(),menus);
        lvLeftMenu.setAdapter(menuAdapter);
        selectMenu(activityType);
        lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 8 entries and no session, tapping position 3 shows a toast and
                // opens page 8. Positions 0, and 7 or above, pass through unchanged.
                if(((App.sessionToken == null || App.sessionToken.equals("")))&&position>0 && position<7){//未登录时，第1至6项需先登录
                    position=menus.size();//若没登陆,位置设为菜单数量.
                    showToast(getResources().getString(R.string.please_login_first));
                }
                ((MainActivity) getActivity()).setCurrentPage(position);
            }
        });
    }

    /**
     * 设置登陆框的高度，用于配合登陆框显隐的动画
     * @param height 高度值（像素）
     */
    private void setLoginHeight(int height){
        ViewGroup.LayoutParams lp=flLogin.getLayoutParams();
        lp.height=height;
        flLogin.setLayoutParams(lp);
    }

    /**
     * 配置获取登陆框显隐动画
     */
    private void initAnimator(){
        // Animates a value from 1.0 down to 0.0 over 500 ms; the listener below turns that value
        // into a height.
        slideAnimator=ObjectAnimator.ofFloat(this,"",1.0f,0.0f).setDuration(500);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                // Height is max * (1 - f^4): f = 1 gives 0, f = 0.5 gives 93.75% of max, and f = 0
                // gives the full height.
                setLoginHeight((int) (maxLoginHeight * (1-Math.pow(factor,4))));
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                animating=false;
                // When the animation ends, the animating flag and the global App.isEnabled are
                // both cleared.
                App.isEnabled=false;
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * 为左侧菜单赋予新的指示高亮。
     * @param select 设置到第几个菜单项。
     */
    public void selectMenu(int select){
        menuAdapter.setSelectedPosition(select);
        menuAdapter.notifyDataSetChanged();
    }
    @Override
    protected void initView() {
        ButterKnife.bind(this,inflateContent(R.layout.menu_left));
        // getDimension returns pixels, which matches the pixel heights that setLoginHeight sets.
        maxLoginHeight=getResources().getDimension(R.dimen.dp_128);

        if(getArguments()!=null) {
            Object o = getArguments().get("bundle");
            // Defaults to 0 when the host passes no type. The menu is built only if the bundle
            // entry is a SerializableMap.
            activityType = getArguments().getInt("MAIN_ACTIVITY_TYPE", 0);
            if (o!=null && o instanceof SerializableMap) {
                SerializableMap map = (SerializableMap) o;
                setupMenu(map.getMap());
            }
        }
        initAnimator();
    }

    /**
     * 登陆框点击监听。
     */
    @OnClick(R.id.tv_left_menu_login)
    public void onClick(){
        ((MainActivity) getActivity()).openLogin();
    }
}
