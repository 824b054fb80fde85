/*
 * Shows the product and the pages of a work passed in the launching intent, lets the user name it
 * in at most 10 characters, and uploads it either to save it or to place an order. The save and
 * order buttons set actionType to 1 or 0 first, and later steps branch on that value, from the
 * progress dialog's layout to what follows the upload. startUpload opens the progress dialog and
 * creates a WorkUpload whose listener drives the rest. Rendering done shows progress, plus a
 * cancel button when saving; progress callbacks update the percentage; success and cancellation
 * both end in onUploadFinished. The name used is the typed text if any, otherwise the work_name
 * extra.
 */
package com.telroria.ttmy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PageCache;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.image.WorkUpload;
import com.telroria.ttmy.view.TechnicalWindow;

import java.util.List;

import king.dominic.jlibrary.View.GalleryView;
import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class SaveWorkActivity extends BaseActivity {

    @BindView(R.id.bottom)
    LinearLayout bottom;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_attrs)
    TextView tvAttrs;
    @BindView(R.id.tv_name_count)
    TextView tvNameCount;
    @BindView(R.id.et_naming_work)
    EditText etNamingWork;
    @BindView(R.id.gv_photos)
    GalleryView gvPhotos;
    private ProductInfo productInfo;
    /**
     * Latest text of the name box, at most 10 characters; when null or empty the code falls back
     * to workName.
     */
    private String nameText;
    /**
     * Makes loadPhotos run only on the first window focus change.
     */
    private boolean firstFocus = true;
    private VolleyImageLoader imageLoader;//图片加载类
    /**
     * Work from the "work" extra; its pages are checked before ordering and each upload is given a
     * new JWork built from it.
     */
    private JWork work;
    /**
     * Starts as the "work_id" extra and is replaced by the id reported through onImageReady, so a
     * later upload from this screen is given that id.
     */
    private String workId;
    private String workName;
    private TechnicalWindow technicalWindow;
    /**
     * The dialog and the four views below it are created once in showProgressDialog and are null
     * until the first call.
     */
    private Dialog uploadDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * 0 for order, 1 for save; set in onClick and read by updateUploadUi, onRenderDone and
     * onUploadFinished.
     */
    private int actionType;
    private ProgressBar secondaryProgress;
    private TextView actionButton;
    /**
     * Replaced by every startUpload call; cancelUpload and the start and stop helpers act on the
     * latest task.
     */
    private WorkUpload uploadTask;

    /**
     * Used by the mobile-network warning: confirming closes the dialog and uploads anyway.
     */
    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            startUpload();
        }
    };


    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * 显示界面activity数据
     */
    public static class ProductInfo {
        /**
         * Fields mirror four strings kept in the "first_pref" preferences.
         */
        public String icon, title, standard, id;
    }

    /**
     * 加载本地存储的数据信息
     *
     * @param context
     * @return productInfo
     */
    public static ProductInfo loadProductInfo(Context context) {
        // Missing keys read back as the "" default, which initViews checks for before loading the
        // icon.
        SharedPreferences pre = context.getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        ProductInfo productInfo = new ProductInfo();
        productInfo.icon = pre.getString("ProductInfoIcon", "");
        productInfo.title = pre.getString("ProductInfoTitle", "");
        productInfo.standard = pre.getString("ProductInfoStandard", "");
        productInfo.id = pre.getString("ProductInfoId", "");

        return productInfo;

    }

    /**
     * 保存产品信息
     *
     * @param context
     * @param productInfo
     */
    public static void saveProductInfo(Context context, ProductInfo productInfo) {
        SharedPreferences pre = context.getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        // apply writes to disk in the background; loadProductInfo sees the new values at once
        // through the in-memory preferences.
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("ProductInfoIcon", productInfo.icon);
        editor.putString("ProductInfoTitle", productInfo.title);
        editor.putString("ProductInfoStandard", productInfo.standard);
        editor.putString("ProductInfoId", productInfo.id);
        //提交操作
        editor.apply();
    }


    /**
     * 获取传递的参数信息
     */
    private void readIntentExtras() {
        // The launching intent must carry extras, including a serializable JWork under "work".
        Bundle bundle = this.getIntent().getExtras();
        work = (JWork) bundle.getSerializable("work");
        workId = bundle.getString("work_id");
        workName = bundle.getString("work_name");
    }

    /**
     * 加载页面数据信息表单，显示到界面
     */
    private void initViews() {
        productInfo = loadProductInfo(this);
        // An empty icon means none is stored, so no thumbnail request is made.
        if (!productInfo.icon.equals("")) {
            imageLoader.display(ImageUrls.thumbnailUrl(productInfo.icon, 200),
                    ivIcon, null);
        }
        tvTitle.setText(productInfo.title);
        tvAttrs.setText(getString(R.string.attrs_standard, productInfo.standard));
        etNamingWork.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 10 characters is cut to its first 10; setText fires this watcher
                // again, and that second pass at length 10 updates the counter and nameText.
                // Pasting 12 characters leaves 10 and a count of 10 out of 10.
                int len = s.length();
                if (len > 10) {
                    etNamingWork.setText(s.subSequence(0, 10));
                } else {
                    tvNameCount.setText(getString(R.string.page_index,
                            s.length(), 10));
                    nameText = s.toString();
                }
            }
        });
        // Prefill order is the "work_name" extra, else Config's "mould_name"; the prefill passes
        // through the watcher, so it is cut and stored in nameText like typed text.
        if (workName != null && !workName.isEmpty()) {
            etNamingWork.setText(workName);
        } else {
            etNamingWork.setText(Config.getInstance()
                    .getValue("mould_name"));
        }
    }

    /**
     * Shows the cached page files from the first page at screen width; with no files the gallery
     * is left alone.
     */
    private void loadPhotos() {
        List<String> paths = PageCache.listPageFiles();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        gvPhotos.setFirstPage(0);
        gvPhotos.start(paths, imageLoader, App.screenSize.x, null);
    }

    /**
     * 设置标题操作
     */
    private void setupTitleBar() {
        topMenu.setBottomLine(0);

        topMenu.setRightIcon(R.mipmap.eye_save_work);
        topMenu.setCenterIcon("保存作品");
        topMenu.setOnRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                Intent intent = getIntent();
                // Reuses the launching intent, so PreviewActivity gets the same work extras plus
                // "activity" set to 1.
                intent.setClass(SaveWorkActivity.this, PreviewActivity.class);
                intent.putExtra("activity", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 开始上传
     */
    private void startUploadWithNetworkCheck() {
        // A name is required: either the typed text or the work_name extra must be non-empty.
        if (nameText == null || nameText.isEmpty()) {
            if (workName == null || workName.isEmpty()) {
                showToast("您还未为作品取名");
                return;
            }
        }

        // 0：无网络，1：移动网络，2：wifi
        switch (PermissionUtils.getNetworkType(this)) {

            // 0 only warns, 1 asks first through confirmListener, 2 uploads at once; any other
            // value does nothing.
            case 0:
                showToast("当前没有网络");
                break;
            case 1:
                showDialog("当前不是wifi环境，是否确定上传图片", confirmListener, cancelListener);
                break;
            case 2:
                startUpload();
                break;

        }
    }

    /**
     * 更新上传页面界面
     */
    private void updateUploadUi() {

        // Ordering keeps the button visible with an in-progress text; saving hides it until
        // onRenderDone turns it into a cancel button.
        switch (actionType) {
            case 0: // 下单
                secondaryProgress.setVisibility(View.VISIBLE);
                actionButton.setText("上传中...");
                break;
            case 1: // 保存
                secondaryProgress.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                // Text is set now but shown only when onRenderDone makes the button visible.
                actionButton.setText("稍后上传");
                break;
        }

    }

    /**
     * 上传结束操作
     */
    private void onUploadFinished() {
        // Runs after both success and cancellation, so the save branch opens the work list either
        // way.
        dismissUploadDialog();
        switch (actionType) {
            case 0: // 下单
                Config config = Config.getInstance();
                String serverWorkId = config.getValue("server_workid");
                // The flag key is "isOver" plus the "server_workid" value, so id 42 gives
                // "isOver42"; only the exact string "false" blocks the order, and a missing value
                // lets it through.
                if ("false".equals(config.getValue("isOver" + serverWorkId))){
                    showDialog("该作品未完成，请编辑完成后再下单！",new android.content.DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    return;
                }
                technicalWindow.ok();
                break;
            case 1: // 保存


                Intent intent = new Intent();
                intent.setClass(SaveWorkActivity.this, WorkListActivity.class);
                intent.putExtra("webView", "file:///android_asset/mywork-detail.html");
                String labelText = TextUtils.isEmpty(nameText) ? workName : nameText;
                intent.putExtra("WEB_VIEW_TITLE", labelText);

                startActivity(intent);
                break;
        }
    }

    /**
     * 开始上传任务
     */
    private void startUploadTask() {

        // Called from onRenderDone to pass control back to the task through its onInitDone.
        uploadTask.onInitDone();
    }

    /**
     * 停止上传任务
     */
    private void stopUploadTask() {
        // Called when the listener's onInitDone fires; it calls onUploaded on the task.
        uploadTask.onUploaded();
    }

    /**
     * 检查作品后弹出下单窗口
     */
    private void showOrderWindow() {
        // Same name rule as startUploadWithNetworkCheck, then every page must pass
        // WorkUpload.allImagesSet before the order window opens.
        if ((nameText == null || nameText.isEmpty())
                && (workName == null || workName.isEmpty())) {
            showToast("您还未为作品取名");
            return;
        }
        if (!WorkUpload.allImagesSet(work.getPages())) {
            showDialog("该作品未完成，请编辑完成后再下单！",new android.content.DialogInterface.OnClickListener(){
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return;

        }

        technicalWindow.show(TextUtils.isEmpty(nameText) ? workName : nameText);
    }

    /**
     * Bound to the three buttons; actionType is set before the flow it starts, since that flow
     * reads it.
     */
    @OnClick({R.id.rl_info_button, R.id.tv_save_button, R.id.tv_order_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_info_button:
                openProductDetail();
                break;
            case R.id.tv_save_button:
                actionType = 1;
                startUploadWithNetworkCheck();
                break;
            case R.id.tv_order_button:
                actionType = 0;
                showOrderWindow();
                break;
        }
    }

    /**
     * 如果正在上传，取消此次上传
     */
    private void cancelUpload() {
        // Detaching the listener first keeps repeated taps from calling cancel again during
        // cancellation.
        actionButton.setOnClickListener(null);
        actionButton.setText("正在取消");
        secondaryProgress.setVisibility(View.VISIBLE);
        // Cancellation reports back through onCancelled, which ends like a finished upload.
        uploadTask.cancel();
    }

    /**
     * 打开产品详情页
     */
    private void openProductDetail() {
        Intent intent = new Intent();
        intent.setClass(SaveWorkActivity.this, WebViewActivity.class);
        intent.putExtra("webView", "file:///android_asset/product-detail.html");
        intent.putExtra("WEB_VIEW_TITLE", getString(R.string.product_details));
        startActivity(intent);
    }

    public void updateProgress(long transferred, long size) {

        // Computed in long so transferred * 100 cannot overflow int: 512 of 2048 gives 25. A zero
        // size divides by 100 instead of 0, so 0 of 0 shows 0%.
        int progress = (int) ((transferred * 100) / (size == 0 ? 100 : size));
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public void startUpload() {

        showProgressDialog();

        // workId is the current field, which may hold an id from an earlier upload's onImageReady.
        uploadTask = new WorkUpload(this, new JWork(work), workId, TextUtils.isEmpty(nameText) ? workName : nameText, new WorkUpload.UploadListener() {
            @Override
            public void onCancelled() {
                onUploadFinished();
            }

            @Override
            public void onUploaded() {
                Logger.debug("SaveWorkActivity", "onSuccess: ......................");
                onUploadFinished();
            }

            @Override
            public void onProgress(int transferred, int total) {
                Logger.debug("SaveWorkActivity", "onProgress: ......................" + transferred);
                updateProgress(transferred, total);
            }

            @Override
            public void onImageReady(String workId) {
                SaveWorkActivity.this.workId = workId;
            }

            @Override
            public void onError2() {
                dismissUploadDialog();
            }

            @Override
            public void onInitDone() {
                stopUploadTask();
            }

            @Override
            public void onRenderDone() {

                // Progress restarts at 0 once rendering ends; when saving, the button becomes a
                // cancel control and the secondary bar hides.
                progressBar.setVisibility(View.VISIBLE);
                updateProgress(0, 100);
                if (actionType == 1) {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setTextColor(Color.DKGRAY);
                    secondaryProgress.setVisibility(View.GONE);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelUpload();
                        }
                    });
                }
                startUploadTask();
            }
        });

    }


    /**
     * 隐藏加载动画
     */
    public void dismissUploadDialog() {
        uploadDialog.cancel();
    }

    /**
     * 显示加载动画
     */
    public void showProgressDialog() {

        // Built once and reused by later uploads; not cancelable, so it closes only through
        // dismissUploadDialog or onDestroy.
        if (uploadDialog == null) {
            uploadDialog = createDialog(SaveWorkActivity.this, R.style.dialog);
            uploadDialog.setCancelable(false);

            View layout = View.inflate(this,
                    R.layout.view_upload_work_progress_dialog, null);

            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            secondaryProgress = (ProgressBar) layout.findViewById(R.id.progressBar2);
            progressText = (TextView) layout.findViewById(R.id.tv_progress);
            actionButton = (TextView) layout.findViewById(R.id.button);
            actionButton.setTextColor(Color.GRAY);
            progressBar.setMax(100);

            uploadDialog.setContentView(layout);
        }

        progressBar.setVisibility(View.GONE);
        // Runs after the lazy build because it uses the views found there.
        updateUploadUi();
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        progressBar.setVisibility(View.VISIBLE);
        updateProgress(0, 100);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Result code 100 from any screen launched here closes this one too.
        switch (resultCode) {
            case 100: {
                finish();
                break;
            }
        }
    }

    /**
     * 初始化操作
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_work);
        ButterKnife.bind(this);
        setupTitleBar();


        // The shared image cache is emptied on entry and again in onDestroy.
        App.imageCache.clear();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
        // Extras must be read before initViews, which uses workName.
        readIntentExtras();

        // The window gets the loader and Config's "superGoodsId" value before an order can open
        // it.
        technicalWindow = new TechnicalWindow(this);
        technicalWindow.set(imageLoader, Config.getInstance().getValue("superGoodsId"));

        initViews();

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        super.onDestroy();
        App.imageCache.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on the first focus change only, once the window is laid out.
        if (firstFocus) {
            firstFocus = false;
            loadPhotos();
        }
    }
}
