/*
 * Runs an Android editing screen for a multi-page product layout, where photo slots
 * (MouldDrawable), text items (ProductTextDrawable) and a page color or shading are drawn on a
 * ProductCenter canvas. onCreate binds the views, may show a one-time help dialog, builds the
 * bottom popups and creates a ProductionPresenter with this activity as its EditView; while help
 * is up, creation waits until the dialog is cancelled. The overridden EditView callbacks build and
 * update the canvas: scaleValue creates it, showPlaceholder and showElement add items, and
 * showModelData fills the popups and sets dataLoaded. dataLoaded gates toolbar clicks and the
 * single automatic first popup. showPopup(int) decides which bottom popup is open, and photo
 * picking and login go through startActivityForResult with request codes 200 and 100.
 */
package com.telroria.ttmy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.IProductText;
import com.telroria.ttmy.callback.EditView;
import com.telroria.ttmy.fragment.TextFontFragment;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.presenter.ProductionPresenter;
import com.telroria.ttmy.ui.DrawableFilter;
import com.telroria.ttmy.ui.MouldDrawable;
import com.telroria.ttmy.ui.ProductCenter;
import com.telroria.ttmy.ui.ProductTextDrawable;
import com.telroria.ttmy.ui.SolidColorDrawable;
import com.telroria.ttmy.view.BackgroundPopupWindow;
import com.telroria.ttmy.view.MYTextPopupView;
import com.telroria.ttmy.view.MouldPopupWindow;
import com.telroria.ttmy.view.PagePopupWindow;
import com.telroria.ttmy.view.PhotoPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ProductCenterActivity extends BaseActivity implements EditView,
        MouldPopupWindow.OnMouldControlListener {
    /**
     * statusBarEnabled is assigned here in the constructor, so it is already false before onCreate
     * runs.
     */
    public ProductCenterActivity() {
        statusBarEnabled = false;
    }

    @BindView(R.id.tv_page_index) TextView tvPageIndex;
    @BindView(R.id.product_bounds) LinearLayout productBounds;
    @BindView(R.id.text_popup) MYTextPopupView textPopup;
    @BindView(R.id.tv_progress) TextView tvProgress;
    @BindView(R.id.tv_progress_text) TextView tvProgressText;
    @BindView(R.id.progress_bar) LinearLayout progressBar;
    @BindView(R.id.ll_bottom) LinearLayout llBottom;

    @BindView(R.id.ll_mo_ban)
    LinearLayout llMoBan;
    @BindView(R.id.ll_background) LinearLayout llBackground;
    @BindView(R.id.ll_shading) LinearLayout llShading;

    /**
     * cover is used in two ways: as the full-screen help image while help is showing, and as a tap
     * shield behind the text popup that cancels text editing.
     */
    @BindView(R.id.cover) View cover;


    /**
     * presenter stays null until initPresenter runs, which may happen only after the help dialog
     * is cancelled; most handlers use it without a null check.
     */
    private ProductionPresenter presenter;
    /**
     * canvasView stays null until the presenter calls scaleValue; only showPopup checks for null,
     * so the other canvas callbacks must come after scaleValue.
     */
    private ProductCenter canvasView;

    private PhotoPopupWindow photoPopup;
    private PagePopupWindow pagePopup;
    private BackgroundPopupWindow backgroundPopup;

    private MouldPopupWindow mouldPopup;
    /**
     * anchorView and menuHeight are the anchor and offset passed to every popup's show call.
     */
    private View anchorView;
    private int menuHeight;

    /**
     * dataLoaded becomes true in showModelData; until then onClick ignores every toolbar click and
     * startEditIfReady does nothing.
     */
    private boolean dataLoaded = false;
    /**
     * autoPopupPending makes startEditIfReady open its first popup only once, however many of its
     * three callers fire.
     */
    private boolean autoPopupPending = true;
    /**
     * returnedFromLogin is set when a login result (request 100) arrives and cleared on the next
     * window focus change.
     */
    private boolean returnedFromLogin = false;

    /**
     * showHelpPending makes the help check run only once; helpShowing blocks showPopup,
     * startEditIfReady and the immediate initPresenter call while the help overlay is visible.
     */
    private boolean showHelpPending = true;
    private boolean helpShowing = false;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_center);
        ButterKnife.bind(this);
        topMenu.setVisibility(View.GONE);

        // The "first_pref" file holds the "isShowHelp" flag, which is read as true when absent.
        this.prefs = getSharedPreferences("first_pref", MODE_PRIVATE);
        // This must run before the helpShowing test below, because it is what sets helpShowing.
        showHelpIfNeeded();
        setupPopups();
        setupTextPopup();
        // When help is showing, the dialog's cancel listener creates the presenter instead.
        if (!helpShowing) {
            initPresenter();
        }
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    @Override
    protected void onDestroy() {
        // -1 matches no popup index, so every popup is dismissed before destruction, but only if
        // help is not showing, since showPopup returns early then.
        showPopup(-1);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each focus change retries the automatic first popup; once it has run, startEditIfReady
        // returns at once.
        startEditIfReady();
        clearLoginReturn();
        super.onWindowFocusChanged(hasFocus);
    }

    @OnClick({R.id.ll_background, R.id.iv_back, R.id.iv_save, R.id.iv_preview, R.id.ll_mo_ban, R.id.ll_shading})
    public void onClick(View v) {
        // Until showModelData has run, all six toolbar clicks are ignored, including back,
        // although the system back key still reaches onBackRequested.
        if (dataLoaded) {
            switch (v.getId()) {
                case R.id.ll_mo_ban:
                    showTemplatePopup();
                    break;
                case R.id.ll_background:
                    showBackgroundPopup();
                    break;
                case R.id.ll_shading:
                    showShadingPopup();
                    break;
                case R.id.iv_back:
                    onBackRequested();
                    break;
                case R.id.iv_save:
                    onSaveRequested();
                    break;
                case R.id.iv_preview:
                    onPreview();
                    break;
            }
        }

    }

    /**
     * 预览
     */
    private void onPreview() {
        // Preview and save both call presenter.preview: preview passes 0 and save passes 1 after a
        // login check.
        presenter.preview(0);
    }

    /**
     * 后退
     */
    private void onBackRequested() {
        showUnsavedDialog();
    }

    private void onSaveRequested() {
        // A null or empty session token counts as logged out and starts LoginActivity instead of
        // saving.
        if (App.sessionToken == null || App.sessionToken.equals("")) {
            requireLogin();
        }else {
            presenter.preview(1);
        }
    }

    private void showTemplatePopup() {
        showPopup(0);
    }

    private void showBackgroundPopup() {
        showPopup(1);
        // Index 1 is the photo popup. Enabling canvas selection makes a tap on a photo slot open
        // the photo picker through change() instead of the mould popup, and the photo popup's
        // dismiss listener turns selection off again.
        canvasView.setSelectionEnabled(true);
    }

    private void showShadingPopup() {
        // Index 2 is the BackgroundPopupWindow with the colors and shadings.
        showPopup(2);
    }

    /**
     * 启动登录界面
     */
    private void requireLogin() {
        Intent intent = new Intent();
        // Request code 100 marks the login return, and onActivityResult handles it before any
        // other code.
        intent.putExtra("val", "MakeCenterActivity");
        intent.setClass(this, LoginActivity.class);
        showToast("请先登录");
        ProductCenterActivity.this.startActivityForResult(intent, 100);
    }

    private void initPresenter() {
        // The launching intent must carry extras; "workid" and "selected" are passed straight to
        // the presenter.
        Bundle bundle = getIntent().getExtras();
        String  workId = bundle.getString("workid");
        ArrayList<String> selected = bundle
                .getStringArrayList("selected");
        presenter = new ProductionPresenter(this, workId, selected);
    }

    private void startEditIfReady() {
        // startEditIfReady is called from showModelData, onWindowFocusChanged and the help cancel
        // listener, so whichever comes last (data loaded and help gone) opens the first popup: the
        // pages popup when EDIT_CONTINUE is set, otherwise the photo popup with selection on.
        if (autoPopupPending && dataLoaded && !helpShowing) {
            autoPopupPending = false;
            boolean isEditContinue = getIntent().getBooleanExtra("EDIT_CONTINUE", false);
            if (isEditContinue) {
                showPopup(0);
            } else {
                showBackgroundPopup();
            }
        }
    }

    /**
     * Returns false when the help dialog is shown and true otherwise; onCreate relies on the
     * helpShowing field instead of the return value.
     */
    private boolean showHelpIfNeeded() {
        if (showHelpPending) {
            showHelpPending = false;
            // b1 stores isShowHelp=false so help is skipped on later launches, while b2 only
            // closes it; both call cancel so that the cancel listener runs.
            if (prefs.getBoolean("isShowHelp", true)) {
                helpShowing = true;
                cover.setBackgroundResource(R.mipmap.help);
                cover.setVisibility(View.VISIBLE);
                final Dialog dialog = createDialog(this, R.style.dialog_progress);
                View v = View.inflate(this, R.layout.dialog_help, null);
                Button b1 = (Button)v.findViewById(R.id.b1);
                Button b2 = (Button)v.findViewById(R.id.b2);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isShowHelp", false);
                        editor.apply();
                        dialog.cancel();
                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing help removes the overlay, then creates the presenter and retries
                        // the first popup, which waits for data to load.
                        helpShowing = false;
                        cover.setBackground(null);
                        cover.setVisibility(View.GONE);
                        initPresenter();
                        startEditIfReady();
                    }
                });
                // With the dialog not cancellable, back presses and outside taps cannot close it,
                // so it only closes through the two buttons and their cancel path.
                dialog.setCancelable(false);
                dialog.setContentView(v);
                dialog.show();
                return false;
            }
        }
        return true;
    }

    private void setupPopups() {
        anchorView = llBottom;
        menuHeight = (int) getResources().getDimension(R.dimen.bottom_menu_height);
        mouldPopup = new MouldPopupWindow(this);
        mouldPopup.setOnMouldControlListener(this);
        // pagePopup is index 0 in showPopup.
        pagePopup = new PagePopupWindow(this, 0);
        photoPopup = new PhotoPopupWindow(this);
        backgroundPopup = new BackgroundPopupWindow(this);

        pagePopup.setOnItemClickListener(new PagePopupWindow.OnItemClickListener() {
            @Override
            public boolean onClick(int position, String imagePath) {
                // The popup gets the presenter's changePage result as its own return value.
                return presenter.changePage(position);
            }
        });
        photoPopup
                .setOnSelectPhotoClickListener(new PhotoPopupWindow.OnSelectPhotoClickListener() {
                    @Override
                    public void onSelectedAll(View v) {
                        // -1 asks the picker for all pages; onSelectedThis passes the current page
                        // index instead.
                        openPhotoPicker(-1);
                    }

                    @Override
                    public void onSelectedThis(View v) {
                        openPhotoPicker(presenter.getPageIndex());
                    }
                });
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                canvasView.setSelectionEnabled(false);
            }
        });
        backgroundPopup.setOnItemClickListener(new BackgroundPopupWindow.OnItemClickListener() {
            @Override
            public boolean onShadingClick(int index, String path) {
                // Both handlers forward the choice to the presenter and return true.
                presenter.setBackground(path);
                return true;
            }

            @Override
            public boolean onColorClick(int index, String color) {
                presenter.setPageColor(color);
                return true;
            }
        });
    }

    private void setupTextPopup() {
        textPopup.setTextChangeListener(new TextFontFragment.TextChangeListener() {
            @Override
            public void textFontChange(String fontPath, IProductText layer, boolean immediately) {
                // Each text change is stored in the presenter under the layer id; when not
                // immediate, the layer is also asked to redraw its text.
                presenter.setMouldFont(fontPath, layer.getId());
                if (!immediately) {
                    layer.invalidateText();
                }
            }

            @Override
            public void textColorChange(String color, IProductText layer, boolean immediately) {
                presenter.setMouldColor(color, layer.getId());
                if (!immediately) {
                    layer.invalidateText();
                }
            }

            @Override
            public void textSizeChange(float scale, IProductText layer, boolean immediately) {
                presenter.adjustScale(scale, layer.getId());
                if (!immediately) {
                    layer.invalidateText();
                }
            }
        });
        textPopup.setKeyboardMoveListener(new MYTextPopupView.KeyboardMoveListener() {
            // y keeps the running total of keyboard offsets, so offsets of 120 and then -40 scroll
            // the canvas container to 120 and then 80.
            int y = 0;
            @Override
            public void move(int offset) {
                y += offset;
                productBounds.scrollTo(0, y);
            }

            @Override
            public void scrollTo(float y) {

            }
        });
        textPopup.setOnPopupTextListener(new MYTextPopupView.OnPopupTextListener() {
            @Override
            public void showBefore(IProductText layer) {

            }

            @Override
            public void show(IProductText layer) {
                layer.invalidateText();
            }

            @Override
            public void dismissBefore(IProductText layer) {
                // Hides the cover that the text item's click filter showed.
                cover.setVisibility(View.GONE);
            }

            @Override
            public void dismiss(IProductText layer) {
                // After text editing, the container scroll is reset, the layer redrawn and the
                // pages popup reopened.
                productBounds.scrollTo(0, 0);
                layer.invalidateText();
                showPopup(0);
            }
        });

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the cover while the text popup is open cancels the text editing.
                textPopup.cancel();
            }
        });
    }

    private void clearLoginReturn() {
        if (returnedFromLogin) {
            returnedFromLogin = false;
        }
    }

    /**
     * Builds the canvas at the size computed in scaleValue and routes taps on it. Text taps only
     * log here, because each text item gets its own click filter in showElement. Photo-slot taps
     * open the picker in selection mode and the mould popup otherwise. Color taps and taps on the
     * empty container reopen the pages popup.
     */
    private void createCanvasView(int width, int height) {
        canvasView = new ProductCenter(this, width, height);
        canvasView.setTextItemListener(new DrawableFilter<ProductTextDrawable>() {
            @Override
            public boolean accept(ProductTextDrawable drawable) {
                Logger.debug("ProductCenterActivity", "onClick: textDrawable-" + drawable.getId());
                return false;
            }
        });

        canvasView.setImageItemListener(new DrawableFilter<MouldDrawable>() {
            @Override
            public boolean accept(MouldDrawable drawable) {
                if (canvasView.isSelectionEnabled()) {
                    ProductCenterActivity.this.change(drawable);
                } else {
                    // -10 closes the other popups but keeps the mould popup and canvas highlight,
                    // and the mould popup is then shown for the tapped drawable.
                    showPopup(-10);
                    mouldPopup.show(anchorView, menuHeight, drawable);
                }
                return false;
            }
        });

        canvasView.setColorItemListener(new DrawableFilter<SolidColorDrawable>() {
            @Override
            public boolean accept(SolidColorDrawable drawable) {
                showPopup(0);
                return false;
            }
        });

        View canvas = canvasView.getView();
        productBounds.addView(canvas);
        productBounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(0);
            }
        });
        // Dropping one photo slot onto another asks the presenter to swap the two layers.
        canvasView.setListener(swapListener);
    }

    MouldDrawable.OnDropListener swapListener = new MouldDrawable.OnDropListener() {
        @Override
        public void onDrop(MouldDrawable source, final MouldDrawable target) {
            presenter.swapLayers(source, target);
        }
    };

    /**
     * Request code 200 returns here through onActivityResult with result code 2 or 3.
     */
    private void openPhotoPicker(int index) {
        Intent intent = new Intent(this, OptPhotoActivity.class);
        intent.putExtra("superGoodsId", presenter.getProductId());
        intent.putExtra("PAGE_INDEX", index);
        intent.putStringArrayListExtra("PhotoList", presenter.getImageList());
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is ignored for every request, so a cancelled login leaves
        // returnedFromLogin false.
        if (data != null) {
            if (requestCode == 100) {
                returnedFromLogin = true;
            } else {
                // Result code 2 passes the request code itself as the first argument of
                // replaceLayer, which is 200 for both launchers shown here.
                if (resultCode == 2) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("picurl");
                    presenter.replaceLayer(requestCode, result);
                } else if (resultCode == 3) {
                    Bundle bundle = data.getExtras();
                    int photoId = bundle.getInt("id");
                    ArrayList<String> imageList = bundle.getStringArrayList("photoArray");
                    if (imageList != null) {
                        int pageIndex = bundle.getInt("index");
                        // With an id other than -1, the first returned image replaces that one
                        // layer, so the list must not be empty; with id -1, the whole list is
                        // loaded into the given page index.
                        if (photoId != -1) {
                            presenter.replaceLayer(photoId, imageList.get(0));
                            showPopup(0);
                        } else {
                            presenter.loadLayers(imageList, pageIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the intent used by the preview and save screens. "work_id" holds the presenter's work
     * id, while "workId" holds the product id.
     */
    private void putWorkExtras(Intent data) {
        ArrayList<Integer> indexes = presenter.getPagesWithoutPhoto();
        String productId = presenter.getProductId();
        Rect rect = canvasView.getBounds();

        data.putExtra("work_name", presenter.getWorkName());
        data.putExtra("work_id", presenter.getWorkId());
        data.putExtra("work", presenter.getWork());

        data.putExtra("NoPhotoPage", indexes);
        data.putExtra("PixelLessCount", 0);
        data.putExtra("workId", productId);
        // The 1.0f forces float division: canvas bounds of 600x800 give 0.75.
        data.putExtra("w/h", 1.0f * rect.width() / rect.height());
    }

    /**
     * The first listener closes the dialog and calls the overridden finish(), which starts another
     * screen; the second only closes the dialog.
     */
    public void showUnsavedDialog() {
        showDialog(R.string.production_not_save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dialog.dismiss();
                    }
                });
    }

    @Override
    public float scaleValue(float imageHeight) {
        float heightPadding = App.screenSize.y
                - getResources().getDimension(R.dimen.dp_175)
                - getResources().getDimension(R.dimen.dp_20);
        float widthPadding = App.screenSize.x
                - getResources().getDimension(R.dimen.dp_24);
        float scale = 1F;
        if (imageHeight > heightPadding) {
            scale = heightPadding / imageHeight;
            imageHeight = heightPadding;
        }
        createCanvasView(((int) (widthPadding * scale)), ((int) imageHeight));
        return scale;
    }

    @Override
    public void showPlaceholder(float x, float y, float width, float height, Bitmap mould, Bitmap image, Matrix matrix, float scale, int index) {
        MouldDrawable drawable = new MouldDrawable(mould, image,
                new RectF(x, y, x + width, y + height), matrix, scale);
        drawable.setDrawableId(index);
        canvasView.addImageItem(drawable);
    }

    @Override
    public void showElement(String text, String color, String font, float fontSizePx, float fontSize, int index, float x, float y, float width, float height, String direction, String align, String indent, float lineHeight) {
        ProductTextDrawable drawable = new ProductTextDrawable();
        drawable.setModeStatus(presenter.getTextModeStatus(index));
        drawable.setDefaultSize(fontSizePx);
        drawable.setLayout(text, fontSize, font, x, y, width, height, lineHeight);
        drawable.setColor(color);

        // align "1", "2" or "3" maps to 0, 1 or 2. Any other value gives 0.
        int alignInt = 0;
        if ("1".equals(align)) {
            alignInt = 0;
        }
        if ("2".equals(align)) {
            alignInt = 1;
        }
        if ("3".equals(align)) {
            alignInt = 2;
        }
        drawable.setAlignment(alignInt);
        drawable.setId(index);
        canvasView.addTextItem(drawable);

        // Tapping the text closes every popup, shows the cover shield and opens the text popup for
        // this drawable.
        drawable.setClickFilter(new DrawableFilter<ProductTextDrawable>() {
            @Override
            public boolean accept(ProductTextDrawable drawable) {
                showPopup(-1);
                cover.setVisibility(View.VISIBLE);
                textPopup.show(drawable);
                return false;
            }
        });
    }

    @Override
    public void showModelData(List<String> imagePathList, List<String> colors, List<String> shades) {
        pagePopup.setImagePathList(imagePathList, presenter.getImageLoader());
        photoPopup.setTvSelectedAll(getString(
                R.string.select_all_photo, presenter.getImageCount()));
        backgroundPopup.setShading(shades, presenter.getImageLoader());
        backgroundPopup.setColor(colors);

        dataLoaded = true;
        startEditIfReady();
    }

    // 0: pages, 1: photos, 2: backgrounds; other values close them all, -10 keeps the mould popup open
    public void showPopup(int popup) {
        // While help is showing, nothing is opened or closed.
        if (!helpShowing) {
            if (popup != -10) {
                if (canvasView != null) {
                    canvasView.clearHighlight();
                }
                mouldPopup.dismiss();
            }

            // Each popup other than the requested one is dismissed, and the requested one is shown
            // again in the switch below.
            if (popup != 0)
                pagePopup.dismiss();
            if (popup != 1)
                photoPopup.dismiss();
            if (popup != 2)
                backgroundPopup.dismiss();

            // All three tabs are deselected first, so at most the one matching the opened popup
            // ends up selected.
            llMoBan.setSelected(false);
            llBackground.setSelected(false);
            llShading.setSelected(false);

            Logger.debug("ProductCenterActivity", "popupWindow: ...........");

            switch (popup) {
                case 0:
                    llMoBan.setSelected(true);
                    pagePopup.show(anchorView, menuHeight);
                    break;
                case 1:
                    llBackground.setSelected(true);
                    photoPopup.show(anchorView, menuHeight,
                            getString(R.string.select_this_photo, presenter.countPhotoMoulds()));
                    break;
                case 2:
                    llShading.setSelected(true);
                    backgroundPopup.show(anchorView, menuHeight, presenter.getPageShading(), presenter
                            .getPageColor());
                    break;
            }
        }
    }



    @Override
    public void beginLoading() {
        showOverlay();
        tvProgress.setText("");
        tvProgressText.setText("");
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // The null check allows a call after the views are unbound; the overlay is then removed
        // and the pages popup reopened.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            showPreview();
        }
    }

    public void showOverlay() {
        // Closes the bottom popups, leaving the mould popup alone, and gives the overlay a
        // do-nothing listener so it absorbs taps while loading.
        showPopup(-10);
        background.setOnClickListener(emptyClickListener);
        background.setVisibility(View.VISIBLE);
    }

    public void showPreview() {
        if (background != null) {
            background.setOnClickListener(null);
            background.setVisibility(View.GONE);
            showPopup(0);
        }
    }
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // nothing
        }
    };

    @Override
    public void showPages(int current, int count) {
        // current is zero-based: current 0 with count 5 is shown with the arguments 1 and 5.
        tvPageIndex.setText(getString(R.string.page_index, current + 1, count));
    }

    @Override
    public void showStatus(int progress, String message) {
        if (tvProgress != null) {
            // -1 clears the percentage but still sets the message.
            if (progress == -1) {
                tvProgress.setText("");
            } else {
                String text = progress + "%";
                if (tvProgress.getText().toString().equals(text)) {
                    // An unchanged percentage returns early, so the message is not updated
                    // either.
                    return;
                }
                tvProgress.setText(text);
            }
            tvProgressText.setText(message);
        }
    }

    @Override
    public void showSelected(String path, int index) {
        pagePopup.setIcon(path, index);
    }

    @Override
    public void showBackColor(String color) {
        canvasView.setShadingColor(color);
    }

    @Override
    public void showPageColor(String color) {
        canvasView.setColorValue(color);
    }

    @Override
    public void showMould(Bitmap mould, int index, float x, float y, float width, float height) {
        MouldDrawable drawable = canvasView.findImageItemById(index);
        // The id must exist on the canvas.
        drawable.resize(new RectF(x, y, x + width, y + height));
        drawable.setMould(mould);
    }

    @Override
    public void showMask(Bitmap pic, Matrix matrix, int index, float scale) {
        // Like showMould, this needs an image item with this id on the canvas.
        canvasView.findImageItemById(index).setImage(pic, matrix, scale);
    }

    @Override
    public void showMouldColor(String color, int index) {
        // The text item with this id must exist; the same holds for showMouldFont and showScale.
        canvasView.findTextItemById(index).setColor(color);
    }

    @Override
    public void showMouldFont(String font, int index) {
        canvasView.findTextItemById(index).setFont(font);
    }

    @Override
    public void showScale(float scale, int index) {
        canvasView.findTextItemById(index).setTextSize(scale);
    }

    @Override
    public void showImage(Bitmap background) {
        canvasView.setShadingBitmap(background);
    }

    @Override
    public void startAnimation(Animation.AnimationListener listener) {
        canvasView.setAnimationListener(listener);
    }

    @Override
    public void showError(String s) {
        showToast(s);
    }

    @Override
    public void clearMoulds() {
        pagePopup.updateIcon();
    }

    @Override
    public List<Integer> getTextModeStatuses() {
        return canvasView.getTextModeStatuses();
    }

    @Override
    public List<String> getTexts() {
        return canvasView.getTextItemTexts();
    }

    @Override
    public List<Float> getScales() {
        return canvasView.getTextItemSizes();
    }

    @Override
    public List<Matrix> getMatrices() {
        return canvasView.getImageMatrices();
    }

    @Override
    public List<PointF> getPoints() {
        return canvasView.getImagePoints();
    }

    @Override
    public void showBackgroundImage(Bitmap background) {
        canvasView.setOverlayBitmap(background);
    }

    public void refreshCanvas() {
        canvasView.releaseAll();
    }

    @Override
    public void showMenu() {
        // The first listener hands control to presenter.finish(); the second only closes the
        // dialog.
        showDialog(R.string.is_continue_edit, R.string.printing, R.string.edit_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void hideMenu() {
        // Resumes the canvas and then releases all of its items through refreshCanvas.
        canvasView.onResume();
        refreshCanvas();
    }

    @Override
    public void selectModeOne() {
        // Mode one opens PreviewActivity with "activity" set to 0, and mode two opens
        // SaveWorkActivity; both carry the same work extras.
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("activity", 0);
        putWorkExtras(intent);
        startActivity(intent);
    }

    @Override
    public void selectModeTwo() {
        Intent intent = new Intent(this, SaveWorkActivity.class);
        putWorkExtras(intent);
        startActivity(intent);
    }

    @Override
    public void showWorkTitle(String title) {
        // Reuses the launching intent and its extras, retargeted to the order screen, and calls
        // super.finish() so that the overridden finish() does not also start a list screen.
        Intent intent = getIntent();
        intent.setClass(this, SubmitOrderActivity.class);
        intent.putExtra("WEB_VIEW_TITLE", title);
        startActivity(intent);
        super.finish();
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        boolean isEditContinue = intent.getBooleanExtra("EDIT_CONTINUE", false);
        if (isEditContinue) {
            intent.setClass(this, WorkListActivity.class);
        } else {
            intent.setClass(this, ProductItemActivity.class);
        }
        startActivity(intent);
        super.finish();
    }

    @Override
    public void showTextColor(String color) {
        canvasView.setTextColor(color);
    }

    @Override
    public void smaller(MouldDrawable mould) {
        mould.zoomOut();
    }

    @Override
    public void bigger(MouldDrawable mould) {
        mould.zoomIn();
    }

    @Override
    public void mirror(MouldDrawable mould) {
        mould.flipHorizontal();
    }

    @Override
    public void rotate(MouldDrawable mould) {
        mould.rotate();
    }

    @Override
    public void change(MouldDrawable mould) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("PhotoList",
                presenter.getImageList());
        intent.putExtra("superGoodsId", presenter.getProductId());
        intent.putExtra("PAGE_INDEX", presenter.getPageIndex());
        intent.putExtra("DRAWABLE_ID", mould.getId());
        intent.setClass(ProductCenterActivity.this, OptPhotoActivity.class);
        startActivityForResult(intent, 200);
    }

    @Override
    public void showSave() {
        canvasView.slideOut();
    }

    @Override
    public void showUndo() {
        canvasView.slideIn();
    }

    @Override
    public void showDialog(String text, EditDialogCallback dialogCallback) {
        showEditDialog(text, dialogCallback);
    }
}
