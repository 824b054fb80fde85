/*
 * Runs the profile page. initView binds the layout and creates a ProfilePresenter once, and that
 * presenter sends the avatar path, nickname, phone text, balance and coupon count back through the
 * LoginView callbacks. Every menu button goes through onClick. All of them except help first check
 * App.sessionToken, and if it is null or empty they ask the MainActivity host to open login
 * instead. Personal info is opened for a result, and any return triggers a refresh. An avatar file
 * that cannot be decoded yet is retried every 500 ms through the handler, which onDestroyView and
 * onDestroy stop.
 */
package com.telroria.ttmy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.BaseActivity;
import com.telroria.ttmy.activity.BaseFragmentActivity;
import com.telroria.ttmy.activity.CloudDiskActivity;
import com.telroria.ttmy.activity.FAQActivity;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.PersonalActivity;
import com.telroria.ttmy.activity.ReceivingAddressActivity;
import com.telroria.ttmy.callback.LoginView;
import com.telroria.ttmy.presenter.ProfilePresenter;
import com.telroria.ttmy.view.OvalDrawable;

public class MineFragment extends BaseFragment implements LoginView {

    @BindView(R.id.head_icon)
    ImageView headIcon;
    @BindView(R.id.phone)
    ImageView phone;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.meiyinbi)
    TextView meiyinbi;
    @BindView(R.id.coupon)
    TextView coupon;
    /**
     * Path relative to App.userDir, kept so that a retry can decode it again.
     */
    private String iconPath;//图标
    private ProfilePresenter presenter;
    Runnable retryIconRunnable = new Runnable() {
        @Override
        public void run() {
            loadHeadIcon();
        }
    };
    /**
     * Created in initView and nulled in onDestroy; while it is null, no avatar retries are
     * scheduled.
     */
    private Handler handler;

    private void launchActivity(Class<? extends BaseActivity> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    private void openFragmentPage(int fragmentType) {
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        // The "fragment" extra picks the page: 0 for the balance page, 1 coupons, 2 invite, 3
        // customer service.
        intent.putExtra("fragment", fragmentType);
        startActivity(intent);
    }

    //帮助
    private void openFaq() {
        launchActivity(FAQActivity.class);
    }

    //客服
    private void openCustomService() {
        if (checkLoggedIn()) {
            openFragmentPage(3);
        }
    }

    //邀请好友
    private void openInvite() {
        if (checkLoggedIn()) {
            openFragmentPage(2);
        }
    }

    //云盘
    private void openCloudDisk() {
        if (checkLoggedIn()) {
            launchActivity(CloudDiskActivity.class);
        }
    }

    //收货信息
    private void openReceivingAddress() {
        if (checkLoggedIn()) {
            Intent intent = new Intent(getActivity(), ReceivingAddressActivity.class);
            intent.putExtra("is_info", true);
            startActivity(intent);
        }
    }

    //优惠卷
    private void openCoupon() {
        if (checkLoggedIn()) {
            openFragmentPage(1);
        }
    }

    //美印币
    private void openMeiYinBi() {
        if (checkLoggedIn()) {
            openFragmentPage(0);
        }
    }

    //个人信息
    private void openPersonal() {
        if (checkLoggedIn()) {
            Intent mIntent = new Intent(getActivity(), PersonalActivity.class);
            // Face and nickname come from the presenter's current data; request code 100 leads
            // back to onActivityResult, which refreshes.
            mIntent.putExtra("face", presenter.getFace());
            mIntent.putExtra("nick", presenter.getNickname());
            startActivityForResult(mIntent, 100);
        }
    }

    //判断是否已经登录
    private boolean checkLoggedIn() {
        // A null or empty token counts as logged out; then the login page is opened and the caller
        // skips its action.
        boolean hasSession = App.sessionToken != null && !App.sessionToken.equals("");
        if (!hasSession) {
            goToLogin();
        }
        return hasSession;
    }

    //去登录
    private void goToLogin() {
        ((MainActivity) getActivity()).openLogin();
    }

    private Bitmap defaultHeadBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.moren);
    }

    private void loadHeadIcon() {
        // The path is joined to App.userDir as is; decodeFile returns null if the file is missing
        // or not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(App.userDir + iconPath);
        if (bitmap != null) {//头像加载成功
            headIcon.setImageDrawable(new OvalDrawable(bitmap, 0));
        } else if (handler != null) {
            // Reschedules itself every 500 ms until a decode succeeds, the handler is gone or its
            // callbacks are removed.
            handler.postDelayed(retryIconRunnable, 500);//没加载成功则500毫秒后再次加载
        }
    }

    @Override
    public void notifyMainActivity() {
        // Before initView creates the presenter there is nothing to refresh, so the call is
        // ignored.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    //美印币数量
    @Override
    public void showBalance(int mybCount) {
        meiyinbi.setText(getString(R.string.meiyinbi_count, mybCount));
    }

    //头像
    @Override
    public void showAvatar(String iconPath) {
        this.iconPath = iconPath;
        Bitmap bitmap;
        // Cases: a null or empty path shows the default image and schedules no retry; a non-empty
        // path that decodes is shown; a non-empty path whose file does not decode leaves the
        // current image in place and schedules a retry in 500 ms.
        if (iconPath != null && !iconPath.equals("")) {
            bitmap = BitmapFactory.decodeFile(App.userDir + iconPath);//设置头像
        } else {
            bitmap = defaultHeadBitmap();
        }
        if (bitmap != null) {
            headIcon.setImageDrawable(new OvalDrawable(bitmap, 0));
        }
        if (iconPath != null && !iconPath.isEmpty() && bitmap == null && handler != null) {
            handler.postDelayed(retryIconRunnable, 500);
        }
    }

    //昵称
    @Override
    public void showNickname(String name) {
        nickName.setText(name);
    }

    //优惠卷
    @Override
    public void showCouponCount(int couponCount) {
        coupon.setText(getString(R.string.coupon_count, couponCount));
    }

    //电话
    @Override
    public void showMobile(String mobile) {
        // Only this exact prompt string switches to the logged-out look, with tinted text and the
        // phone icon hidden; any other text is shown white with the icon.
        if ("立即登录".equals(mobile)) {
            phoneNumber.setTextColor(Color.parseColor("#325f80"));
            phone.setVisibility(View.GONE);
            phoneNumber.setText(mobile);
        } else {
            phoneNumber.setTextColor(Color.WHITE);
            phone.setVisibility(View.VISIBLE);
            phoneNumber.setText(mobile);
        }
    }

    @Override
    protected void initView() {
        View contentView = inflateContent(R.layout.fragment_mine);
        ButterKnife.bind(this, contentView);
        // A new Handler each time the view is built, bound to that thread's looper.
        handler = new Handler();
        // The presenter outlives view rebuilds, so a rebuilt view is not refreshed here but by
        // notifyMainActivity or onActivityResult.
        if (presenter == null) {
            presenter = new ProfilePresenter(this);
            presenter.refresh();
        }
    }

    //返回后刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; any return while attached refreshes.
        if (getActivity() != null) {
            presenter.refresh();
        }
    }

    @OnClick({R.id.user_info_button, R.id.mei_yin_bi_button, R.id.coupon_button,
            R.id.receipt_button, R.id.cloud_disk_button, R.id.invite_button,
            R.id.custom_service_button, R.id.question_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_button://个人信息
                openPersonal();
                break;
            case R.id.mei_yin_bi_button://美印币
                openMeiYinBi();
                break;
            case R.id.coupon_button://优惠卷
                openCoupon();
                break;
            case R.id.receipt_button://收货信息
                openReceivingAddress();
                break;
            case R.id.cloud_disk_button://云盘
                openCloudDisk();
                break;
            case R.id.invite_button://邀请好友
                openInvite();
                break;
            case R.id.custom_service_button://客服
                openCustomService();
                break;
            case R.id.question_button://帮助
                openFaq();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the handler stops loadHeadIcon and showAvatar from scheduling further retries.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Cancels pending avatar retries so none runs after the view is destroyed.
            handler.removeCallbacks(retryIconRunnable);
        }
        super.onDestroyView();
    }
}
