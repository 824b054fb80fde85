/*
 * Shows one work's pages and details, and drives editing, ordering, sharing, deleting and
 * uploading it. onCreate reads the intent and Config prefs into workId, isOver and canEdit, sets
 * up the title bar and list header, and checks whether the work is queued as unuploaded. On first
 * window focus, onRefresh fetches the detail JSON. The response fills imageUrls (local files
 * first, thumbnails otherwise), the header labels and the cover, and then a fresh adapter is set.
 * The flags hasLocalCopy, isOver and notUploaded decide which bottom actions are visible and which
 * prompts appear. Uploads go through showUploadDialog and a WorkUpload whose listener reports
 * progress and the result.
 */
package com.telroria.ttmy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.MyWorkDetailListAdapter;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.WorkDetail;
import com.telroria.ttmy.dao.UnuploadedWorkDao;
import com.telroria.ttmy.dao.WorkDao2;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.image.WorkUpload;
import com.telroria.ttmy.view.MyListView;
import com.telroria.ttmy.view.TechnicalWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for topMenu, refreshLayout, the refresh start and stop calls, the dialog,
 * toast and share helpers, and getRefreshLayout.
 */
public class WorkListActivity extends BaseActivity {

    @BindView(R.id.listView) MyListView listView;
    @BindView(R.id.ll_edit) LinearLayout llEdit;
    @BindView(R.id.ll_submit_order) LinearLayout llSubmitOrder;

    private Dialog uploadDialog;
    private ProgressBar uploadBar, secondaryProgressBar;
    private TextView progressText, uploadButton;
    private ImageView iconView;
    private TextView categoryView, goodsView, mouldView, standardView;
    /**
     * Starts from the "isOver" intent extra, which defaults to true. onCreate clears it when prefs
     * hold "false" under "isOver" + workId.
     */
    private boolean isOver;
    private String workId;
    private String title;
    private String canEdit;
    private WorkUpload uploader;
    private JWork work;
    private Config prefs;
    private TechnicalWindow technicalWindow;
    private VolleyImageLoader httpClient;
    /**
     * Set in initHeaderView from WorkDao2. It hides the edit action, decides whether ordering
     * needs the warning dialog, and gates the first-focus prompts.
     */
    private boolean hasLocalCopy;
    private int titleTextSize;
    private int subtitleTextSize;
    /**
     * Makes the first load and prompts happen once, on the first focus change rather than on every
     * focus gain.
     */
    private boolean firstFocus = true;

    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Set by checkLocalWork when UnuploadedWorkDao lists workId, and cleared only by a successful
     * upload.
     */
    private boolean notUploaded = false;

    /**
     * Reuses the activity's own intent, so the extras it arrived with travel along. The clicked
     * view's tag must be an Integer index into imageUrls; any other tag type throws
     * ClassCastException.
     */
    private View.OnClickListener detailItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = getIntent();
            intent.setClass(WorkListActivity.this, MyWorkDetailActivity.class);
            intent.putStringArrayListExtra("file:///android_asset/mywork-detail.html", imageUrls);
            intent.putExtra("index", (Integer) view.getTag());
            startActivity(intent);
        }
    };

    /**
     * Asks only when the work is both finished and queued as unuploaded; otherwise does nothing.
     * The parameter shadows the field of the same name.
     */
    private void confirmUpload(boolean isOver) {
        if (notUploaded && isOver) {
            showTwoButtonDialog("该作品未上传，是否上传？", "上传", "取消", (d, w) -> {
                d.cancel();
                startUpload();
            }, (d, w) -> {
                d.cancel();
            });
        }
    }

    /**
     * Linear search that returns false for a null array. Entries must be non-null because equals
     * is called on each one.
     */
    private boolean arrayContains(String[] names, String name) {
        if (names != null) {
            for (String entry : names) {
                if (entry.equals(name))
                    return true;
            }
        }
        return false;
    }

    /**
     * Context.getColor(int) exists only from API 23, so older devices use the Resources overload.
     */
    @SuppressLint("NewApi")
    private int getColorCompat(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(color);
        } else {
            return getResources().getColor(color);
        }
    }

    /**
     * Null or empty labels keep the layout's default button text. A null cancelListener hides the
     * cancel button. The dialog is not cancelable, so only the buttons close it. okListener must
     * be non-null, and it receives which = 0 while cancel receives 1.
     */
    private void showWarningDialog(String title, String ok, String cancel, DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = createDialog(this, R.style.dialog);

        @SuppressLint("InflateParams")
        View dialogLayout = View.inflate(this, R.layout.view_two_button_dialog_auto, null);

        TextView cancelButton = (TextView) dialogLayout.findViewById(R.id.cancel);
        TextView okButton = (TextView) dialogLayout.findViewById(R.id.ok);
        TextView messageText = (TextView) dialogLayout.findViewById(R.id.message);
        if (cancel != null && !cancel.equals("")) {
            cancelButton.setText(cancel);
        }
        if (ok != null && !ok.equals("")) {
            okButton.setText(ok);
        }

        // buildSizedText makes the first three characters large and red, so the message must be at
        // least three characters long.
        messageText.setText(buildSizedText(title));

        dialog.setContentView(dialogLayout);
        dialog.setCancelable(false);

        okButton.setOnClickListener(v -> okListener.onClick(dialog, 0));
        if (cancelListener != null) {
            cancelButton.setOnClickListener(v -> cancelListener.onClick(dialog, 1));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Colours the first three characters dark gray and the rest gray1. Content shorter than three
     * characters makes setSpan throw.
     */
    private SpannableStringBuilder buildStyledLabel(String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan f1 = new ForegroundColorSpan(getColorCompat(R.color.dark_gray));
        ForegroundColorSpan f2 = new ForegroundColorSpan(getColorCompat(R.color.gray1));
        builder.setSpan(f1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(f2, 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void addImageUrl(String picUUIDJpg) {
        boolean exists = false;
        File dir = new File(App.pictureDir + workId);
        if (dir.exists()) {
            String[] fileNames = dir.list();
            if (arrayContains(fileNames, picUUIDJpg)) {
                exists = true;
            }
        }
        if (exists) {
            imageUrls.add("file://" + dir.getAbsolutePath() + File.separator + picUUIDJpg);
        } else {
            imageUrls.add(ImageUrls.thumbnailUrl(picUUIDJpg, 400));
        }
    }

    /**
     * Spans cover 0–3 and 3–end, e.g. "ABCDEF" gives "ABC" at titleTextSize in red and "DEF" at
     * subtitleTextSize in dark gray.
     */
    private SpannableStringBuilder buildSizedText(String title) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        AbsoluteSizeSpan s1 = new AbsoluteSizeSpan(titleTextSize);
        AbsoluteSizeSpan s2 = new AbsoluteSizeSpan(subtitleTextSize);
        ForegroundColorSpan f1 = new ForegroundColorSpan(getColorCompat(R.color.red));
        ForegroundColorSpan f2 = new ForegroundColorSpan(getColorCompat(R.color.dark_gray));
        builder.setSpan(s1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(s2, 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(f1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(f2, 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * A null, empty or literal "null" body, a status other than "1", or a missing status
     * (JSONException) all show the failure toast. Success returns result code 11 with REFRESH set,
     * and then calls the overridden finish.
     */
    private void deleteWork(String url) {
        httpClient.fetchJson(url, new JsonCallback() {

            @Override
            public void getJson(String resultJson, boolean updated) {
                if (resultJson == null || "".equals(resultJson) || "null".equals(resultJson)) {
                    showToast(getString(R.string.delete_fail));
                } else {
                    try {
                        JSONObject result = new JSONObject(resultJson);
                        if (result.getString("status").equals("1")) {
                            showToast(getString(R.string.delete_success));
                            Intent data = getIntent().putExtra("REFRESH", true);
                            setResult(11, data);
                            finish();
                        } else {
                            showToast(getString(R.string.delete_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getString(R.string.delete_fail));
                    }
                }
            }
        });
    }

    /**
     * The DAO is opened and closed within this call. A match only sets notUploaded; nothing here
     * resets it.
     */
    private void checkLocalWork() {
        UnuploadedWorkDao dao = new UnuploadedWorkDao(this, App.sessionToken);
        List<String> workIds = dao.getWorkIds();
        dao.close();

        if (workIds.contains(workId)) {
            notUploaded = true;
        }
    }

    /**
     * Acts only on unfinished works. Its cancel path calls confirmUpload, which stays silent while
     * isOver is false.
     */
    private void promptEdit() {
        if (!isOver) {
            showTwoButtonDialog("该作品未完成，是否继续编辑？", "编辑", "取消", (d, w) -> {
                d.cancel();
                openEditor();
            }, (d, w) -> {
                d.cancel();
                confirmUpload(isOver);
            });
        }
    }

    private void onUploadComplete() {
        cancelUploadDialog();
    }

    private void showUploadingState() {
        secondaryProgressBar.setVisibility(View.VISIBLE);
        uploadButton.setText("上传中...");
    }

    /**
     * Passes the init-done signal from the listener back to the WorkUpload instance. It runs only
     * from that instance's own callback, so uploader is set.
     */
    private void stopUpload() {
        uploader.onInitDone();
    }

    /**
     * The updated flag from the callback is ignored; every response goes through the same parsing.
     */
    private void loadWorkDetail() {
        String workDetailURL = "http://www.photoapp.example/app/works/getdetail_/id/" + workId;

        httpClient.fetchJson(workDetailURL, new JsonCallback() {

            @Override
            public void getJson(String resultJson, boolean updated) {
                // An empty reply only stops the spinner and keeps the current list.
                if (resultJson == null || resultJson.equals("") || resultJson.equals("null")) {
                    stopRefresh();
                    return;
                }

                // strip the wrapper the server puts around the JSON object
                String json;
                WorkDetail work;
                try {
                    // A reply shorter than 14 characters makes substring throw, which is caught
                    // below like a Gson failure.
                    json = resultJson.substring(12, resultJson.length() - 2);
                    work = new Gson().fromJson(json, WorkDetail.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    stopRefresh();
                    return;
                }

                // Here imageUrls has not been cleared yet, so the list is rebuilt from the
                // previous URLs.
                if (work == null) {
                    refreshDetailList();
                    return;
                }

                List<JPage> pages = work.getPages();
                // Cleared before the pages check, so a detail without pages shows an empty list.
                imageUrls.clear();

                if (pages == null) {
                    refreshDetailList();
                    return;
                }

                for (JPage jPage : pages) {
                    addImageUrl(jPage.getPic());
                }

                // Re-parses the same JSON as a tree to reach product.title, chichun.page_standard
                // and chichun.cover. These are read without null checks, so the response must
                // contain them.
                JsonElement jsonElement = new JsonParser().parse(json);
                JsonObject main_obj = jsonElement.getAsJsonObject();
                mouldView.setText(buildStyledLabel(getString(R.string.mould_to,
                        main_obj.get("product").getAsJsonObject().get("title").getAsString())));
                standardView.setText(buildStyledLabel(getString(R.string.standard_to,
                        main_obj.get("chichun").getAsJsonObject().get("page_standard").getAsString())));
                categoryView.setText(buildStyledLabel(getString(R.string.category_to, work.getCategory())));
                goodsView.setText(buildStyledLabel(getString(R.string.goods_to, work.getGoodname())));

                // The thumbnail width is 30% of the screen width, e.g. 1080 px gives 324.
                String url =
                        ImageUrls.thumbnailUrl(main_obj.get("chichun").getAsJsonObject().get("cover").getAsString(),
                                (int) (App.screenSize.x * 0.3f));
                httpClient.display(url, iconView, null);

                refreshDetailList();
            }
        });
    }

    /**
     * Builds a new adapter on each refresh, so it always reflects the current imageUrls.
     */
    private void refreshDetailList() {
        stopRefresh();
        MyWorkDetailListAdapter adapter = new MyWorkDetailListAdapter(this, httpClient, imageUrls);
        adapter.setClickListener(detailItemClickListener);
        listView.setAdapter(adapter);
    }

    private void initHeaderView() {
        // Edit is hidden when canEdit is "1" or when no local copy exists. Submit order is hidden
        // only when there is no local copy and the work is unfinished.
        if ("1".equals(canEdit)) {
            llEdit.setVisibility(View.GONE);
        }

        hasLocalCopy = WorkDao2.getSharedInstance(this).hasWork(workId);
        if (!hasLocalCopy) {
            llEdit.setVisibility(View.GONE);

            if (!isOver) {
                llSubmitOrder.setVisibility(View.GONE);
            }
        }

        @SuppressLint("InflateParams")
        View headerView = View.inflate(this, R.layout.layout_work_list, null);
        headerView.findViewById(R.id.button).setOnClickListener(v -> {
            Intent intent = new Intent(WorkListActivity.this, WebViewActivity.class);
            intent.putExtra("PRODUCT_DETAIL_BACK", true);
            intent.putExtra("H5_product_detail_back", true);
            intent.putExtra("WEB_VIEW_TITLE", "产品详情");
            intent.putExtra("webView", "file:///android_asset/product-detail.html");
            startActivity(intent);
        });
        iconView = (ImageView) headerView.findViewById(R.id.icon);
        categoryView = (TextView) headerView.findViewById(R.id.tv_category);
        goodsView = (TextView) headerView.findViewById(R.id.tv_goods);
        mouldView = (TextView) headerView.findViewById(R.id.tv_mould);
        standardView = (TextView) headerView.findViewById(R.id.tv_standard);

        listView.addHeaderView(headerView);
        listView.setSwipeRefreshLayout(refreshLayout);
    }

    private void initTitleBar() {
        topMenu.setBottomLine(0);
        topMenu.setCenterIcon(title);
        topMenu.setRightIcon(R.mipmap.delete);
        topMenu.setRightIconVisibility(View.VISIBLE);
        // The delete URL is fixed here with the workId read in onCreate, which runs before this
        // call.
        topMenu.setOnRightButtonListener(
                new DeleteConfirmListener(getString(R.string.confirm_delete_work),
                        "http://www.photoapp.example/app/works/delete/id/" + workId));
    }

    private void shareWork() {
        String msg = getString(R.string.work_share_content);
        showShareWindow(title, msg, prefs.getValue("SHARE_IMAGE"),
                "http://www.photoapp.example/home/appinvite/workshow/id/" + workId);
    }

    /**
     * Needs both read and write storage permission. It forwards this activity's intent with workid
     * and EDIT_CONTINUE, then calls super.finish to skip the override that opens MainActivity.
     */
    private void openEditor() {
        if (PermissionUtils.hasReadStoragePermission(this) && (PermissionUtils.hasWriteStoragePermission(this))) {
            Intent data = getIntent();
            data.setClass(this, ProductCenterActivity.class);
            data.putExtra("workid", workId);
            data.putExtra("EDIT_CONTINUE", true);
            startActivity(data);
            super.finish();
        } else {
            showToast(R.string.lose_read_and_write_permission);
        }
    }

    private void showTechnicalWindow() {
        technicalWindow.show(title);
    }

    /**
     * Multiplies in long before the int cast, e.g. 512 of 2048 gives 25. total must be nonzero;
     * the upload listener skips zero totals.
     */
    public void updateProgress(long current, long total) {
        int percent = (int) ((current * 100) / total);

        Logger.debug("downloadProgress", "downloadProgress: " + percent);

        uploadBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    /**
     * Each finish routed through here, including the one after a delete, opens MainActivity with
     * type 1 before closing.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_ACTIVITY_TYPE", 1);
        startActivity(intent);
        super.finish();
    }

    @Override
    protected void onRefresh() {
        startRefresh();
        loadWorkDetail();
    }

    /**
     * The work is loaded lazily from WorkDao2 under workId + "_MY" and cached in the field. The
     * uploader is built once and rebuilt after a failed upload; otherwise later calls only reshow the dialog.
     */
    public void startUpload() {
        // Shows the dialog before looking up the work, so the user sees it even when the lookup
        // fails and it is cancelled right away.
        showUploadDialog();

        // WorkDao2 is shared, so its workId is set to the "_MY" key right before getWork and
        // released afterwards.
        if (work == null) {
            WorkDao2 dao = WorkDao2.getSharedInstance(this);
            dao.setWorkId(workId + "_MY");
            work = dao.getWork();
            dao.release();

            Logger.debug("saveWork", "saveWork: " + work);
        }

        if (work == null) {
            cancelUploadDialog();
        } else {
            if (uploader == null) {
                uploader = new WorkUpload(this, work, workId, null, new WorkUpload.UploadListener() {

                    @Override
                    public void onUploaded() {
                        // Clearing the flag stops later confirmUpload calls from asking again.
                        notUploaded = false;
                        onUploadComplete();
                    }

                    @Override
                    public void onError2() {
                        // Dropping the instance lets the next startUpload build a fresh uploader.
                        uploader = null;
                        cancelUploadDialog();
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        // Skips zero totals, which would divide by zero in updateProgress.
                        if (total != 0) {
                            updateProgress(current, total);
                        }
                    }

                    @Override
                    public void onImageReady(String pathname) {
                    }

                    @Override
                    public void onInitDone() {
                        stopUpload();
                    }

                    @Override
                    public void onRenderDone() {
                    }
                });
            }
        }
    }

    /**
     * Requires that showUploadDialog has already created uploadDialog.
     */
    public void cancelUploadDialog() {
        uploadDialog.cancel();
    }

    /**
     * Builds the dialog and looks up its views only once. Each call resets the uploading state,
     * and the dialog is shown only if not already visible. A max of 100 matches updateProgress
     * percentages.
     */
    public void showUploadDialog() {
        if (uploadDialog == null) {
            uploadDialog = createDialog(this, R.style.dialog);
            uploadDialog.setCancelable(false);

            @SuppressLint("InflateParams")
            View dialogLayout = View.inflate(this, R.layout.view_upload_work_progress_dialog, null);

            uploadBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
            secondaryProgressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar2);
            progressText = (TextView) dialogLayout.findViewById(R.id.tv_progress);
            uploadButton = (TextView) dialogLayout.findViewById(R.id.button);
            uploadButton.setTextColor(Color.GRAY);

            uploadBar.setMax(100);
            uploadDialog.setContentView(dialogLayout);
        }
        showUploadingState();
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    @OnClick({R.id.ll_edit, R.id.ll_submit_order, R.id.ll_share})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share:
                shareWork();
                break;
            case R.id.ll_edit:
                openEditor();
                break;
            case R.id.ll_submit_order:
                // Both prompts are called, and each shows only when its own condition holds. For
                // example, a finished but unuploaded work gets only the upload question.
                if (notUploaded || !isOver) {
                    promptEdit();
                    confirmUpload(isOver);
                } else {
                    // A finished, uploaded work with a local copy opens the order window directly;
                    // without a local copy it first shows the warning.
                    if (hasLocalCopy) {
                        showTechnicalWindow();
                    } else {
                        showWarningDialog("警告!该作品在其他手机上制作完成或本地数据已丢失，若您确认最后一次保存已上传完成可继续下单。", "下单", "取消", (d, w) -> {
                            d.cancel();
                            showTechnicalWindow();
                        }, (d, w) -> {
                            d.cancel();
                        });
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getRefreshLayout(new int[] { Color.RED });
        setContentView(R.layout.activity_work_list);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra("WEB_VIEW_TITLE");
        prefs = Config.getInstance();
        canEdit = prefs.getValue("canEdit");

        httpClient = new VolleyImageLoader(App.requestQueue);
        workId = prefs.getValue("server_workid");
        isOver = getIntent().getBooleanExtra("isOver", true);
        if (isOver) {
            // An extra of true with the pref "false" gives false. An extra of false stays false
            // whatever the pref says.
            isOver = !("false".equals(prefs.getValue("isOver" + workId)));
        }

        // getDimension returns pixels, and AbsoluteSizeSpan's one-argument constructor takes
        // pixels.
        titleTextSize = (int) getResources().getDimension(R.dimen.sp_17);
        subtitleTextSize = (int) getResources().getDimension(R.dimen.sp_14);
        technicalWindow = new TechnicalWindow(this);
        technicalWindow.set(httpClient, prefs.getValue("superGoodsId"));

        // initHeaderView relies on workId, isOver and canEdit being set above.
        initTitleBar();
        initHeaderView();
        checkLocalWork();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the first load here rather than in onCreate. With a local copy, both the edit
        // prompt and the upload prompt may follow.
        if (firstFocus) {
            firstFocus = false;
            onRefresh();
            if (hasLocalCopy) {
                promptEdit();
                confirmUpload(isOver);
            }
        }
    }

    /**
     * Shows a confirmation dialog and calls deleteWork with the stored URL only when it is
     * confirmed.
     */
    class DeleteConfirmListener implements View.OnClickListener {
        private final String message;
        private final String url;

        DeleteConfirmListener(String message, String url) {
            this.message = message;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            showDialog(message, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteWork(url);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }
}
