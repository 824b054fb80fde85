/*
 * Wraps each screen's content in a shared base layout that holds a top menu, a share window and a
 * dimming background, optionally inside a pull-to-refresh layout. Dialogs built through
 * createDialog are queued so onDestroy can cancel any that are still showing, and every showDialog
 * variant ends in showTwoButtonDialog. Pull-to-refresh needs an order of calls: getRefreshLayout
 * must run before setContentView so the content is wrapped, startRefresh records a start time, and
 * stopRefresh keeps the spinner up for at least one second. onCreate caches the screen size in App
 * and darkens the status bar icons, and onResume/onPause report the page to MobclickAgent.
 */
package com.telroria.ttmy.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.g;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MySwipeRefreshLayout;
import com.telroria.ttmy.view.ShareWindow;
import com.telroria.ttmy.view.TopMenu;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 父类
 * 功能：管理Dialog
 * 管理下拉刷新SwipeRefreshLayout
 * 统计页面时间
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Read only in onCreate, so a subclass must set it to false before super.onCreate runs (for
     * example in a field initializer) to skip the status bar change.
     */
    protected boolean statusBarEnabled = true; //默认设置状态栏深色图标

    /**
     * Filled lazily by createDialog and drained in onDestroy; stays null in activities that never
     * open a dialog.
     */
    private LinkedList<Dialog> dialogs; //Dialog队列

    /**
     * Stays null unless getRefreshLayout is called; setContentView wraps the content in it only if
     * it already exists.
     */
    protected SwipeRefreshLayout refreshLayout; //下拉刷新
    /**
     * Created together with refreshLayout; while it is null, stopRefresh posts nothing.
     */
    private Handler handler; //消息处理器
    /**
     * Set by startRefresh; while it is still 0, stopRefresh uses no delay.
     */
    private long lastRefreshTime; //最后刷新时间
    /**
     * The single loading dialog of showProgressDialog; null means none is open.
     */
    private Dialog progressDialog; //进度条Dialog
    /**
     * Run in order of registration when the dimming background is tapped, after the share window
     * is cancelled.
     */
    ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();

    //设置状态栏背景状态
    private static int applyStatusBarMode(AppCompatActivity activity) {
        return applyStatusBarMode(activity.getWindow());
    }

    // 设置状态栏字体图标为深色，适配MUIU、Flyme和android6.0以上版本
    private static int applyStatusBarMode(Window window) {
        // Result codes: 0 nothing applied, 1 the setMiuiDarkIcon path, 2 the setMeizuDarkIcon
        // path, 3 the platform light-status-bar flags. Example: on API 21 with the first
        // reflection call succeeding it returns 1 at once; on API 26 where both reflection calls
        // fail it returns 3.
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(window, true)) {
                result = 1;
                // Below API 23 the first vendor flag is enough; from 23 on it continues, so the
                // result can be overwritten with 2 or 3.
                if (Build.VERSION.SDK_INT < 23) {
                    return result;
                }
            }

            if (setMeizuDarkIcon(window, true)) {
                result = 2;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // LAYOUT_FULLSCREEN also lets content draw under the status bar, and this call
                // replaces any system UI flags set earlier on the decor view.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = 3;
            }
        }
        return result;
    }

    //设置Flyme状态栏字体图标颜色
    private static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams params = window.getAttributes();
                // Both fields are looked up by name; where LayoutParams lacks them,
                // getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, hence getInt(null); the flags field is read from
                // this window's own params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(params);
                if (dark) {
                    // Setting or clearing only this bit leaves the other bits of the flags field
                    // unchanged.
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(params, value);
                // The changed params take effect only once they are handed back to the window.
                window.setAttributes(params);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    //设置MIUI状态栏字体图标颜色
    private static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();

            try {
                int darkModeFlag = 0;
                // Class.forName throws where this class does not exist, which ends in a false
                // return.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                if (dark) {
                    // Both branches pass the flag as the second argument; the dark case passes it
                    // as the first argument too, the light case passes 0.
                    setExtraFlags.invoke(window, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
                } else {
                    setExtraFlags.invoke(window, new Object[]{Integer.valueOf(0), Integer.valueOf(darkModeFlag)});
                }

                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

//Dialog

    //创建Dialog
    protected Dialog createDialog(Context context, int themeResId) {
        if (dialogs == null) {
            dialogs = new LinkedList<>();
        }
        Dialog dialog = new Dialog(context, themeResId);
        // Registering here is what lets onDestroy cancel the dialog if it is still showing;
        // dialogs built any other way are not tracked.
        dialogs.add(dialog);
        return dialog;
    }

    //获取下拉刷新
    protected SwipeRefreshLayout getRefreshLayout(int... color) {
        // The layout and its Handler are built only once; later calls only change the colors.
        if (refreshLayout == null) {
            refreshLayout = new MySwipeRefreshLayout(this);
            handler = new Handler();
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pull gestures go to the overridable onRefresh of this activity.
                    BaseActivity.this.onRefresh();
                }
            });
        }
        refreshLayout.setColorSchemeColors(color);
        return refreshLayout;
    }

    //弹出吐司
    protected void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    //根据id弹出dialogButton
    protected void showDialog(int msgId, int positiveButtonResId,
                              int negativeButtonResId, DialogInterface.OnClickListener positiveButtonListener,
                              DialogInterface.OnClickListener negativeButtonListener) {
        showTwoButtonDialog(getString(msgId), getString(positiveButtonResId), getString(negativeButtonResId),
                positiveButtonListener, negativeButtonListener);
    }

    //根据id弹出单按钮dialog
    protected void showDialog(int message, int btnRes, DialogInterface.OnClickListener btnListener) {
        // No negative listener is passed, so the cancel button is hidden.
        showDialog(getString(message), getString(btnRes), btnListener);
    }

    //根据id弹出dialog
    public void showDialog(int titleRes, DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnClickListener negativeListener) {
        // Both buttons keep their layout text; the cancel button appears only when
        // negativeListener is non-null.
        showDialog(getString(titleRes), positiveListener, negativeListener);
    }

    public void addClickListener(View.OnClickListener listener){
        // Listeners are never removed here, so each one fires on every background tap for the
        // activity's lifetime.
        clickListeners.add(listener);
    }

    //弹出吐司
    protected void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    //弹出确定
    protected void showDialog(String message, final DialogInterface.OnClickListener confirmListener) {
        showDialog(message, confirmListener, null);
    }

    //弹出dialog
    public void showDialog(String message, final DialogInterface.OnClickListener positiveListener,
                              final DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(message, null, null, positiveListener, negativeListener);
    }

    //回调监听器
    public interface EditDialogCallback {
        /**
         * Receives the dialog itself because the confirm button never closes it; the
         * implementation decides when to dismiss.
         */
        void onConfirm(DialogInterface dialog, String text);
    }

    //EditDialog
    protected void showEditDialog(String defaultText, final EditDialogCallback callback) {
        final Dialog dialog = createDialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.view_edit_dialog, null);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.ok);
        final EditText editText = (EditText) dialogView.findViewById(R.id.message);
        // Null or empty text leaves the layout's own text in the field.
        if (defaultText != null && !defaultText.equals("")) {
            editText.setText(defaultText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onConfirm(dialog, editText.getText().toString());
            }

        });
        dialog.setContentView(dialogView);
        // Not cancelable, so the back key cannot close it; only the callback can.
        dialog.setCancelable(false);
        dialog.show();
    }

    //显示确定按钮
    protected void showDialog(String message, String buttonText, DialogInterface.OnClickListener confirmListener) {
        showTwoButtonDialog(message, buttonText, null, confirmListener, null);
    }

    //TwoButtondialog
    public void showTwoButtonDialog(String message, String positiveButtonText, String negativeButtonText,
                                    final DialogInterface.OnClickListener positiveListener,
                                    final DialogInterface.OnClickListener negativeListener) {
        final Dialog dialog = createDialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.view_two_button_dialog, null);
        TextView negativeButton = (TextView) dialogView.findViewById(R.id.cancel);
        TextView positiveButton = (TextView) dialogView.findViewById(R.id.ok);
        TextView messageText = (TextView) dialogView.findViewById(R.id.message);
        // Null or empty text keeps the labels defined in view_two_button_dialog.
        if (negativeButtonText != null && !negativeButtonText.equals("")) {
            negativeButton.setText(negativeButtonText);
        }
        if (positiveButtonText != null && !positiveButtonText.equals("")) {
            positiveButton.setText(positiveButtonText);
        }
        messageText.setText(message);
        dialog.setContentView(dialogView);
        // Back key and outside touches do not close it, and neither button dismisses it, so a
        // listener must.
        dialog.setCancelable(false);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so every caller supplies a positive listener; which
                // is 0 for positive and 1 for negative.
                positiveListener.onClick(dialog, 0);
            }
        });
        if (negativeListener != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, 1);
                }

            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        dialog.show();
    }

    //显示分享窗口
    protected void showShareWindow(String title, String picUrl, String content, String link) {
        // shareWindow and background are assigned in setContentView, so this works only after the
        // content view is set.
        shareWindow.setShareInfo(title, picUrl, content, link);
        shareWindow.show();
        // The background stays visible until the share window's cancel listener hides it.
        background.setVisibility(View.VISIBLE);
    }

    //上传进度广播接收器
    class UploadProgressReceiver extends BroadcastReceiver {

        /**
         * Separate from the activity's own progressDialog field, which it hides inside this class.
         */
        private Dialog progressDialog;
        private ProgressBar progressBar;

        /**
         * Replaces both stored references with the new dialog and bar; the title and message are
         * fixed text.
         */
        private void showUploadDialog(int max, Intent intent) {
            final Object[] result = showUploadProgressDialog("上传中...",
                    "您作品内的照片正在上传中，\n请不要关闭App！", max);
            setProgressDialog((Dialog) result[0]);
            setProgressBar((ProgressBar) result[1]);
        }

        private void updateProgress(Intent intent) {
            Bundle bundle = intent.getExtras();
            int max = bundle.getInt("max");
            int progress = bundle.getInt("progress");
            boolean isComplete = bundle.getBoolean("isComplete", false);
            // A complete broadcast cancels the dialog but keeps the reference; a later incomplete
            // one finds it not showing and opens a fresh dialog. Example: progress 3 of 10 opens
            // the dialog at 3, progress 7 moves the bar, isComplete closes it.
            if (progressDialog != null) {
                if (isComplete) {
                    progressDialog.cancel();
                } else {
                    if (!progressDialog.isShowing()) {
                        showUploadDialog(max, intent);
                    }
                    // max is used only when a new dialog is opened; for an open dialog only
                    // progress changes.
                    progressBar.setProgress(progress);
                }
            } else {
                showUploadDialog(max, intent);
                progressBar.setProgress(progress);
            }
        }

        public void setProgressDialog(Dialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateProgress(intent);
        }

    }

    //显示上传进度Dialog，返回Dialog和ProgressBar
    protected Object[] showUploadProgressDialog(String title, String message, int max) {
        Dialog progressDialog = createDialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.view_upload_progress_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.text1);
        TextView messageText = (TextView) dialogView.findViewById(R.id.text2);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        titleText.setText(title);
        messageText.setText(message);
        progressBar.setMax(max);
        progressDialog.setContentView(dialogView);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Index 0 is the Dialog and index 1 the ProgressBar, the order UploadProgressReceiver
        // casts them in.
        Object[] rs = new Object[2];
        rs[0] = progressDialog;
        rs[1] = progressBar;
        return rs;
    }

    //topmenu
    TopMenu topMenu;
    /**
     * Assigned in setContentView, like topMenu, contentLayout and background; null before that.
     */
    private ShareWindow shareWindow; //分享窗口
    FrameLayout contentLayout; //内容布局
    View background; //背景

    //载入进度条
    public void showProgressDialog(String message) {
        // Only one loading dialog at a time: a second call while one is open is ignored, message
        // included.
        if (progressDialog == null) {
            progressDialog = createDialog(this, R.style.dialog_progress);
            View dialogView = View.inflate(this, R.layout.dialog_progress, null);
            TextView messageText = (TextView) dialogView.findViewById(R.id.message);
            messageText.setText(message);
            progressDialog.setContentView(dialogView);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //开始刷新
    public void startRefresh() {
        // Shows the spinner only if it is not already refreshing, but always restarts the
        // one-second minimum.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true); // 显示下拉刷新进度条
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    //刷新
    protected void onRefresh() {
        // The default loads nothing and just ends the refresh; an override should call stopRefresh
        // once its data arrives.
        stopRefresh();
    }

    //停止刷新
    private Runnable refreshDoneTask = new Runnable() {

        @Override
        public void run() {
            // The check means several posted tasks in a row do nothing after the first.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    };

    //停止刷新
    public void stopRefresh() {
        long delay = 0;
        long now = System.currentTimeMillis();
        // Keeps the spinner up for at least one second after startRefresh. Example: start at
        // t=5000 and stop at t=5300 give delay 5000 + 1000 - 5300 = 700, so it hides at t=6000;
        // stopping at t=6200 gives 0.
        if (now - lastRefreshTime < 1000) {
            delay = lastRefreshTime + 1000 - now;
        }
        // No handler means getRefreshLayout was never called, so there is no spinner to hide.
        if (handler != null) {
            handler.postDelayed(refreshDoneTask, delay);
        }
    }

    //结束弹窗
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Cleared so the next showProgressDialog builds a new dialog; the cancelled one stays
            // in dialogs, where onDestroy skips it because it is no longer showing.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Measured once per process by the first activity and shared through App;
        // ChangePhotoActivity, for example, sizes its grid cells from it.
        if (App.screenSize == null) {
            App.screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(App.screenSize);
        }
        if (statusBarEnabled) {
            applyStatusBarMode(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialogs != null) {
            // Drains the queue before super.onDestroy so dialogs that are still showing are
            // cancelled while the activity is alive.
            while (!dialogs.isEmpty()) {
                Dialog dialog = dialogs.remove();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        }
        super.onDestroy();
    }

    //统计页面暂停
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume to time the page.
        MobclickAgent.onPause(this);
        if (App.isBaiduChannel()) {
            // Only when App.isBaiduChannel() is true; pairs with g.a in onResume.
            g.b(this);
        }
    }

    //统计页面恢复
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (App.isBaiduChannel()) {
            g.a(this);
        }
    }

    //根据布局id设置界面
    @Override
    public void setContentView(int layoutResId) {
        // Inflated without a parent and routed through the View overload, so layout ids also get
        // wrapped in the base layout.
        setContentView(View.inflate(this, layoutResId, null));
    }

    //将界面放入基础布局
    @Override
    public void setContentView(View contentView) {
        // The window content is always activity_base; the caller's view goes inside its content
        // FrameLayout.
        super.setContentView(R.layout.activity_base);
        topMenu = (TopMenu) findViewById(R.id.top_menu);
        // Every screen starts with a back icon that calls onBackPressed; subclasses may change it
        // afterwards.
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        shareWindow = (ShareWindow) findViewById(R.id.share_window);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        background = findViewById(R.id.background);
        // Cancelling the share window hides the background again, undoing showShareWindow.
        shareWindow.setcancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {
                background.setVisibility(View.GONE);
            }
        });

        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareWindow.cancel();
                for(View.OnClickListener listener : clickListeners){
                    listener.onClick(v);
                }
            }
        });
        // Wraps the content in pull-to-refresh only if getRefreshLayout ran before this; calling
        // it later leaves the content unwrapped.
        if (refreshLayout != null) {
            refreshLayout.addView(contentView);
            contentLayout.addView(refreshLayout);
        } else {
            contentLayout.addView(contentView);
        }
    }
}
