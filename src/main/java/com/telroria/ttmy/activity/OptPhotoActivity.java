/*
 * Lets the user pick exactly as many photos as the product has photo slots, from a device-album
 * tab and a cloud-disk tab in a ViewPager, then returns their paths to the caller. loadWorkPhotos
 * reads the slot count from product JSON stored in Config and sets maxCount from it. Both
 * fragments and the selected-photo strip share the selectedPhotos list, and every toggle goes
 * through photoListener, which updates the counter and the strip. On confirm, any cloud photo not
 * yet local is downloaded through CloudDiskLoader, and uploadCallback re-runs confirmSelection
 * when the queue completes.
 */
package com.telroria.ttmy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.FragmentPagerListAdapter;
import com.telroria.ttmy.adapter.PhotoGridAdapter;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.dao.CloudDiskDao;
import com.telroria.ttmy.fragment.OptCloudPhotoFragment;
import com.telroria.ttmy.fragment.OptPhotoFragment;
import com.telroria.ttmy.image.CloudDiskLoader;
import com.telroria.ttmy.image.PhotoLoader;
import com.telroria.ttmy.view.ImageGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class OptPhotoActivity extends BaseActivity {

    @BindView(R.id.iv_page_line)
    ImageView ivPageLine;
    @BindView(R.id.tv_photo_count)
    TextView tvPhotoCount;
    @BindView(R.id.rl_selected_list)
    RecyclerView rlSelectedList;
    @BindView(R.id.vp_opt_photo)
    ViewPager vpOptPhoto;

    /**
     * Volley loader over App.imageCache, created in initViews and handed to the strip adapter, the
     * album fragment and the cloud loader, so it must exist before any of them is set up.
     */
    private VolleyImageLoader imageLoader;

    private OptPhotoFragment mobileFragment;
    private OptCloudPhotoFragment cloudFragment;

    private PhotoGridAdapter selectedAdapter;

    /**
     * One placeholder MediaPhoto per photo slot of the product, with a null path and a scaled
     * size; its size becomes maxCount.
     */
    private ArrayList<MediaPhoto> workPhotos;
    /**
     * The one selection list given to the strip adapter and both fragments; it is changed here and
     * each change is followed by a refresh.
     */
    private ArrayList<MediaPhoto> selectedPhotos = new ArrayList<>();
    /**
     * Album map from PhotoLoader; it stays null until loading succeeds and is passed to
     * replaceWithCached at confirm time.
     */
    private Map<String, List<MediaPhoto>> albumMap;

    private int maxCount;
    /**
     * Set by the confirm tap and cleared only when a count dialog is shown, so taps made while
     * cloud downloads run are ignored.
     */
    private boolean confirming = false;
    /**
     * -1 means every eligible mould is used; otherwise it is the mould index from the DRAWABLE_ID
     * extra.
     */
    private int mouldId = -1;
    private int pageIndex;

    /**
     * Shared toggle for both tabs: removing a selected photo hides the view passed in, adding one
     * shows it, and an add past maxCount shows a dialog and leaves the list unchanged.
     */
    ImageGridView.OnOptPhotoListener photoListener = new ImageGridView.OnOptPhotoListener() {
        @Override
        public void onClick(View v, MediaPhoto media) {
            if (selectedPhotos.contains(media)) {
                selectedPhotos.remove(media);
                v.setVisibility(View.INVISIBLE);
            } else {
                if (selectedPhotos.size() < maxCount) {
                    selectedPhotos.add(media);
                    v.setVisibility(View.VISIBLE);
                } else {
                    showDialog(getString(R.string.select_too_much_photo, maxCount), cancelListener);
                }
            }
            // The counter and the strip are refreshed on every path, including a rejected add.
            tvPhotoCount.setText(buildCountText(getString(R.string.opt_photo_count, maxCount, selectedPhotos.size()), selectedPhotos.size()));
            selectedAdapter.notifyDataSetChanged();
        }
    };
    private CloudDiskLoader cloudManager;

    // Colours the selected count (the digits before the last character) red, the rest gray
    private SpannableStringBuilder buildCountText(String text, int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan red = new ForegroundColorSpan(getColorCompat(R.color.red));
        ForegroundColorSpan gray = new ForegroundColorSpan(getColorCompat(R.color.gray1));

        int front = builder.length() ;
        // back is the digit count of count: for 12, (int)log10(12)+1 = 2; 0 is mapped to 1 so
        // log10 is defined and gives one digit.
        int back = (int) Math.log10(count == 0 ? 1 : count) + 1;

        // The spans assume the formatted text ends with the count followed by exactly one
        // character; with length 10 and count 12, gray covers 0–7, red 7–9 and gray 9–10.
        builder.setSpan(gray, 0, front - back - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(red, front - back - 1, front - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(gray, front - 1, front, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private int getColorCompat(int id) {
        // Context.getColor exists from API 23; older devices use the Resources overload.
        return Build.VERSION.SDK_INT >= 23 ? getColor(id) : getResources().getColor(id);
    }

    private void initTitleBar() {
        topMenu.setCenterIcon("选照片");
        topMenu.setRightIconVisibility(View.INVISIBLE);
    }

    private void initCloudDisk() {

        // Without a session token no CloudDiskLoader is built, so cloudManager stays null and
        // syncSelected skips the cloud step.
        if(App.sessionToken == null || App.sessionToken.isEmpty()) {
            showToast("未登录 无法使用示例云盘");
            return;
        }

        cloudManager = buildCloudManager();
        cloudFragment.setPhotoSelector(cloudManager);
    }

    /**
     * Both JSON callbacks feed cloudFragment: the path callback clears its selection and each
     * photo callback adds one photo from the string. Cached listings live 1000*60 ms, one minute,
     * and download events go to uploadCallback.
     */
    private CloudDiskLoader buildCloudManager() {
        return new CloudDiskLoader.Builder(new CloudDiskDao(getApplicationContext(), App.sessionToken))
                .setConfig(Config.getInstance())
                .setUid(App.sessionToken)
                .setImageLoader(imageLoader)
                .setPreferences(getSharedPreferences("first_pref", MODE_PRIVATE))
                .setPathCallback(new JsonCallback() {
                    @Override
                    public void getJson(String s, boolean b) {
                        cloudFragment.clearSelection();
                    }
                })
                .setPhotoCallback(new JsonCallback() {
                    @Override
                    public void getJson(String s, boolean b) {
                        cloudFragment.addPhoto(s);
                    }
                })
                .setCacheTtl(1000 * 60)
                .setUploadCallback(uploadCallback)
                .build();
    }

    private void loadAlbum() {
        // The dialog is dismissed on every callback, even when albumMap is null; in that case the
        // fragment gets no data and the field stays null.
        showProgressDialog("加载相册...");
        new PhotoLoader().loadPhotos(this, new PhotoLoader.PhotoCallback() {
            @Override
            public void onPhotosLoaded(Map<String, List<MediaPhoto>> albumMap) {
                dismissProgressDialog();
                if(albumMap != null) {
                    OptPhotoActivity.this.albumMap = albumMap;
                    mobileFragment.setDataSource(imageLoader, albumMap);
                }
            }
        });
    }

    private void initViews() {

        // Paths passed in by the caller, given to both fragments as the starting selection.
        ArrayList<String> photos = getIntent().getStringArrayListExtra("PhotoList");

        // Must run before the counter text below, which needs maxCount.
        loadWorkPhotos();
        tvPhotoCount.setText(buildCountText(getString(R.string.opt_photo_count, maxCount, 0), 0));

        // The shared cache is emptied before the new loader starts using it; onDestroy empties it
        // again.
        App.imageCache.clear();
        imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);

        ViewGroup.LayoutParams layoutParams = ivPageLine.getLayoutParams();
        // The tab indicator is half the screen wide, one width per tab.
        layoutParams.width = App.screenSize.x / 2;
        ivPageLine.setLayoutParams(layoutParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rlSelectedList.setLayoutManager(layoutManager);
        // The adapter is built with workPhotos and then given selectedPhotos through setPhotos.
        selectedAdapter = new PhotoGridAdapter(this, imageLoader, workPhotos);
        rlSelectedList.setAdapter(selectedAdapter);
        selectedAdapter.setPhotos(selectedPhotos);
        // After a click in the strip, the counter is recomputed from selectedPhotos and both tabs
        // are refreshed so their marks match the list.
        selectedAdapter.setOnPhotoClickListener(new ImageGridView.OnOptPhotoListener() {
            @Override
            public void onClick(View v, MediaPhoto media) {
                tvPhotoCount.setText(buildCountText(getString(R.string.opt_photo_count, maxCount, selectedPhotos.size()), selectedPhotos.size()));
                mobileFragment.refresh();
                cloudFragment.refreshAdapter();
            }
        });

        vpOptPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivPageLine.getLayoutParams();
                // Moves the indicator along with the swipe: on a 1080-pixel screen, position 0
                // with offset 0.5 gives a margin of 270.
                layoutParams.leftMargin = (int) ((position + positionOffset) * App.screenSize.x / 2f);
                ivPageLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change resets both fragments with the same calls the tab buttons use,
                // whichever position was selected.
                mobileFragment.selectPage(1);
                cloudFragment.selectPage(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The fragments are created after the listeners above that refer to them; those listeners
        // read the fields only when they fire.
        mobileFragment = new OptPhotoFragment();
        cloudFragment = new OptCloudPhotoFragment();
        // Both fragments get the same list, limit and photoListener, so the selection is shared
        // across the tabs.
        mobileFragment.setPhotos(selectedPhotos, maxCount);
        cloudFragment.setPhotos(selectedPhotos, maxCount);
        mobileFragment.setPhotoPaths(photos);
        cloudFragment.setSelectedPaths(photos);
        mobileFragment.setPhotoListener(photoListener);
        cloudFragment.setOnOptPhotoListener(photoListener);
        FragmentPagerListAdapter fragmentPagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), mobileFragment, cloudFragment);
        vpOptPhoto.setAdapter(fragmentPagerAdapter);
    }

    /**
     * Only an exact count goes on, and either count dialog clears confirming so the user can
     * retry. With exactly maxCount photos, syncSelected may start downloads and return true;
     * nothing is returned yet, and confirming stays set until uploadCallback.onComplete calls this
     * method again.
     */
    private void confirmSelection() {
        if (selectedPhotos.size() > maxCount) {
            confirming = false;
            showDialog(getString(R.string.select_too_much_photo, maxCount), cancelListener);
        } else if (selectedPhotos.size() < maxCount) {
            confirming = false;
            showDialog(getString(R.string.select_no_enough_photo, maxCount, maxCount - selectedPhotos.size()), cancelListener);
        } else {
            if(!syncSelected()) {
                ArrayList<String> paths = new ArrayList<>();
                for(MediaPhoto photo : selectedPhotos) {
                    paths.add(photo.getPath());
                }
                Intent intent = new Intent();
                intent.putExtra("photoArray", paths);
                intent.putExtra("index", pageIndex);
                intent.putExtra("id", mouldId);
                // Result code 3 carries the paths in selection order plus the page index and mould
                // id read in loadWorkPhotos.
                setResult(3, intent);
                finish();
            }
        }
    }

    /**
     * Shared by every count dialog; it only closes the dialog.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    @Override
    public void onBackPressed() {
        // The mobile tab falls through to the cloud tab before leaving
        switch (vpOptPhoto.getCurrentItem()) {
            case 0:
                // A true result from selectPage consumes the back press.
                if(mobileFragment.selectPage(1)) {
                    return;
                }
            case 1:
                if(cloudFragment.selectPage(0)) {
                    return;
                }
            default:
                super.onBackPressed();
        }
    }

    // Returns true while missing cloud photos are still being downloaded
    private boolean syncSelected() {
        boolean notSync = false;
        if(cloudManager != null) {
            // replaceWithCached runs first so that filterRemote checks the list after replacement;
            // whatever it still returns is queued for download.
            cloudManager.replaceWithCached(selectedPhotos, albumMap);
            List<MediaPhoto> lost = cloudManager.filterRemote(selectedPhotos);
            if(!lost.isEmpty()) {
                notSync = true;
                cloudManager.enqueueDownloads(lost);
            }
        }
        return notSync;
    }

    /**
     * Events from the confirm-time downloads: byte progress moves the bar, queue progress updates
     * the dialog text, and a failed photo is dropped from the selection. onComplete closes the
     * dialog and retries confirmSelection, which shows the not-enough dialog if any photo was
     * dropped.
     */
    CloudDiskLoader.UploadCallback uploadCallback = new CloudDiskLoader.UploadCallback() {
        @Override
        public void onDownloadProgress(long curBytes, long totalBytes, MediaPhoto photo) {
            updateProgress(curBytes, totalBytes);
        }

        @Override
        public void onDownloaded(MediaPhoto photo) {
        }

        @Override
        public void onComplete() {
            dismissDownloadDialog();
            confirmSelection();
        }

        @Override
        public void onQueueProgress(int curPosition, int totalPosition) {
            showDownloadProgress(curPosition, totalPosition);
        }

        @Override
        public void onDownloadFailed(MediaPhoto photo) {
            selectedPhotos.remove(photo);
        }
    };

    private void dismissDownloadDialog() {
        // Assumes showDownloadProgress has already created the dialog.
        downloadDialog.cancel();
    }

    private Dialog downloadDialog;
    private ProgressBar progressBar;
    private TextView progressTitle;
    private TextView progressContent;
    private TextView progressText;

    /**
     * Builds the non-cancelable dialog once, on the first queue event, and reuses it. The text has
     * three cases: position 1 of several, position 1 of one, and any later position, which shows
     * curPosition - 1.
     */
    private void showDownloadProgress(int curPosition, int totalPosition) {
        if(downloadDialog == null) {
            downloadDialog = createDialog(this, R.style.dialog);
            downloadDialog.setCancelable(false);
            View view  = View.inflate(this, R.layout.view_download_progress_dialog, null);
            progressTitle = (TextView) view.findViewById(R.id.title);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            progressContent = (TextView) view.findViewById(R.id.content);
            progressTitle.setText("云盘照片下载");
            progressBar.setMax(100);
            downloadDialog.setContentView(view);
        }

        if(curPosition == 1) {
            if(totalPosition > 1) {
                progressContent.setText("这是最后一张照片...");
            } else {
                progressContent.setText("正在拼命下载这张照片...");
            }
        } else {
            progressContent.setText(getString(R.string.download_size, curPosition - 1));
        }

        if(!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    private void updateProgress(long curBytes, long totalBytes) {
        // Multiplies as long before dividing, so 512 of 2048 gives 25 without overflow; needs
        // progressBar from showDownloadProgress.
        int percent = (int) (curBytes * 100 / totalBytes);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_photo);
        ButterKnife.bind(this);

        // initViews must run before loadAlbum and initCloudDisk, which use the fragments and the
        // imageLoader it creates.
        initTitleBar();
        initViews();
        loadAlbum();
        initCloudDisk();
    }

    private void loadWorkPhotos() {
        Config config = Config.getInstance();
        workPhotos = new ArrayList<>();
        // Product JSON is keyed by "product_info" plus the superGoodsId extra; an absent, empty or
        // "null" value leaves no slots, so maxCount becomes 0.
        String productInfo = config.getValue("product_info" + getIntent().getStringExtra("superGoodsId"));
        if (productInfo != null && !productInfo.equals("") && !productInfo.equals("null")) {
            JWork work = new Gson().fromJson(productInfo, JWork.class);
            if (work != null) {
                List<JPage> pages = work.getPages();
                // Scale from edit units to page units; for example, page_w 1200 and edit_w 600
                // give 2.0.
                float ws = 1f * Integer.parseInt(work.getPage_w()) / Integer.parseInt(work.getEdit_w());
                if (pages != null) {
                    // PAGE_INDEX and DRAWABLE_ID are read only when pages exist; -1 means all
                    // pages or all moulds.
                    pageIndex = getIntent().getIntExtra("PAGE_INDEX", -1);
                    mouldId = getIntent().getIntExtra("DRAWABLE_ID", -1);
                    if (pageIndex >= 0) {
                        addPagePhotos(pages.get(pageIndex), ws);
                    } else {
                        for (JPage p : pages) {
                            if (p != null) {
                                addPagePhotos(p, ws);
                            }
                        }
                    }
                }
            }
        }
        maxCount = workPhotos.size();
    }

    private void addPagePhotos(JPage page, float ws) {
        List<JMould> moulds = page.getMoulds();
        if (moulds != null) {
            // A set mouldId takes that one mould whatever its type; otherwise only moulds of type
            // "0" become slots.
            if(mouldId != -1) {
                addMouldPhoto(moulds.get(mouldId), ws);
            } else {
                for (JMould m : moulds) {
                    if(m != null && m.getType().equals("0")) {
                        addMouldPhoto(m, ws);
                    }
                }
            }
        }
    }

    private void addMouldPhoto(JMould mould, float ws) {
        // With ws 2.0, h 300 and w 200 become 600 and 400, truncated to int.
        float h = Integer.parseInt(mould.getH()) * ws;
        float w = Integer.parseInt(mould.getW()) * ws;
        // The null path marks an unfilled slot that holds only its size.
        workPhotos.add(new MediaPhoto(null, 0, (int) h, (int) w, 0, 0, 0));
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mobile_photo:
                mobileFragment.selectPage(1);
                vpOptPhoto.setCurrentItem(0);
                break;
            case R.id.tv_cloud_disk:
                cloudFragment.selectPage(0);
                vpOptPhoto.setCurrentItem(1);
                break;
            case R.id.tv_choose:
                // Ignores repeat taps while a confirmation is in progress, including one waiting
                // on downloads.
                if(!confirming) {
                    confirming = true;
                    confirmSelection();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the images this screen cached.
        App.imageCache.clear();
    }
}
