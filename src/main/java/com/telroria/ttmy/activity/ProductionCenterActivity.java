/*
 * Drives the screen where a user edits a printable work page by page, as the view half of
 * ProductionPresenter: the presenter calls the EditView methods here to build image slots
 * (DrawingBoardView) and text elements (ProductText) on the current page, set backgrounds, colors
 * and progress, and later reads matrices, points, texts and sizes back. Two ProductionView pages
 * are stacked in viewContainer; viewKeys position 0 names the current page and position 1 the
 * editing page, and a page animation swaps them. Bottom popups open one at a time through
 * showPopupByState. showModelData must run before any popup call, since it creates mobanPopup and
 * wires every listener. Saving needs a session token; otherwise login is started and the save
 * prompt resumes on the next window focus.
 */
package com.telroria.ttmy.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.IProductText;
import com.telroria.ttmy.bean.ProductText;
import com.telroria.ttmy.callback.EditView;
import com.telroria.ttmy.fragment.TextFontFragment;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.presenter.ProductionPresenter;
import com.telroria.ttmy.view.BaseImgPopWindow;
import com.telroria.ttmy.view.BackgroundPopupWindow;
import com.telroria.ttmy.view.DrawingBoardView;
import com.telroria.ttmy.view.LongPressPopWindow;
import com.telroria.ttmy.view.MYTextPopupView;
import com.telroria.ttmy.view.PagePopupWindow;
import com.telroria.ttmy.view.ProductionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most EditView callbacks act only on getCurrentView(), so whatever the presenter sends lands on
 * the page at viewKeys position 0.
 */
@Deprecated
public class ProductionCenterActivity extends BaseActivity implements EditView {

    /**
     * FrameLayout draws its last-added child on top, which is how the current page is kept
     * visible.
     */
    private FrameLayout viewContainer;
    /**
     * Two distinct keys; position 0 is the current page, position 1 the editing page, reordered
     * only by swapViewOrder.
     */
    private List<String> viewKeys;
    private HashMap<String, ProductionView> productionViews;

    private ProductionPresenter presenter;

    private TextView pageIndexText;
    /**
     * Bounds computed once in onCreate; scaleValue reads them but never writes them.
     */
    private float maxHeight;
    private float maxWidth;
    private LinearLayout mobanButton;
    private LinearLayout baseImgButton;
    private LinearLayout backgroundButton;
    private LinearLayout bottomLayout;

    private BaseImgPopWindow baseImgPopup;
    private BackgroundPopupWindow bgColorPopup;
    private PagePopupWindow mobanPopup;
    private RelativeLayout makeCenterLayout;
    private MYTextPopupView textPopup;
    private LinearLayout progressLayout;
    /**
     * Set when the login activity returns data for request code 100; consumed by handleLoginResult
     * on the next window focus change.
     */
    private boolean needLoginResult;
    private ScrollView infoScrollView;
    private ImageView blurImage;
    /**
     * Stays true only until the first onWindowFocusChanged, which then calls showPendingPopup.
     */
    private boolean isFirstFocus;
    private LongPressPopWindow longPressportPopup;
    /**
     * The dp_60 dimension in pixels, truncated to int and passed as the offset to each popup's
     * show call.
     */
    private float popupOffset;
    private ImageView saveButton;

    /**
     * While true, resetSelection neither deselects images nor opens the template popup.
     */
    boolean isBusy;
    private boolean flagReady;
    private boolean isPopupPending;
    /**
     * Set by hideMenu; the next image focus then deselects instead of opening the image menu, and
     * clears the flag.
     */
    private boolean skipNextFocus;
    private TextView progressText;
    private TextView progressDetailText;
    private long timestamp = 0L;

    /**
     * The initial true value is what lets the first window focus trigger showPendingPopup.
     */
    public ProductionCenterActivity() {
        isFirstFocus = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusBarEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_make_center);
        topMenu.setVisibility(View.GONE);
        // With flagReady true and nothing pending, showPendingPopup needs two calls to act: the
        // first flips flagReady to false and does nothing, the second flips it back to true and
        // opens the popup. The two calls come from showModelData and the first window focus, in
        // either order.
        flagReady = true;
        isPopupPending = false;
        popupOffset = getResources().getDimension(R.dimen.dp_60);
        // Height left for the page: screen height minus dp_110, a fifth of the screen width and
        // the status bar, e.g. 1920 - 330 - 216 - 72 = 1302 px.
        maxHeight = App.screenSize.y - getResources().getDimension(R.dimen.dp_110) - (App.screenSize.x / 5) - PermissionUtils.getStatusBarHeight(getApplicationContext());
        // Width left for the page, e.g. 1080 - 72 = 1008 when dp_24 is 72 px.
        maxWidth = App.screenSize.x - getResources().getDimension(R.dimen.dp_24);
        needLoginResult = false;

        // viewContainer must be bound before initProductionViews adds pages to it, and the
        // presenter is built last so it gets an activity whose pages already exist.
        bindViews();
        initProductionViews();
        readIntentData();
    }

    /**
     * Page "two" is added first and "one" second, so "one", the key at position 0 and thus the
     * current page, is drawn on top.
     */
    private void initProductionViews() {
        viewKeys = new ArrayList<>();
        viewKeys.add("one");
        viewKeys.add("two");
        productionViews = new HashMap<>();
        productionViews.put(viewKeys.get(0), new ProductionView(this));
        productionViews.put(viewKeys.get(1), new ProductionView(this));
        viewContainer.addView(productionViews.get(viewKeys.get(1)));
        viewContainer.addView(productionViews.get(viewKeys.get(0)));
    }

    /**
     * After the popup has been shown once, isPopupPending stays true and any further call does
     * nothing.
     */
    private void showPendingPopup() {
        if (!isPopupPending) {
            flagReady = !flagReady;
            if (flagReady) {
                isPopupPending = true;
                resetSelection();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void bindViews() {
        // Every popup except mobanPopup is created here; mobanPopup is created in showModelData
        // once page image paths are known.
        blurImage = (ImageView) findViewById(R.id.mohu);
        saveButton = (ImageView) findViewById(R.id.iv_savework);
        pageIndexText = (TextView) findViewById(R.id.tv_pageindex);
        mobanButton = (LinearLayout) findViewById(R.id.ll_moban);
        backgroundButton = (LinearLayout) findViewById(R.id.ll_background);
        baseImgButton = (LinearLayout) findViewById(R.id.ll_baseimg);
        viewContainer = (FrameLayout) findViewById(R.id.viewgroup);
        makeCenterLayout = (RelativeLayout) findViewById(R.id.make_center);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        baseImgPopup = new BaseImgPopWindow(this);
        bgColorPopup = new BackgroundPopupWindow(this);
        progressLayout = (LinearLayout) findViewById(R.id.progressBar1);
        longPressportPopup = new LongPressPopWindow(this);
        infoScrollView = (ScrollView) findViewById(R.id.scroll_info);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressDetailText = (TextView) findViewById(R.id.tv_progress_text);
        textPopup = (MYTextPopupView) findViewById(R.id.textview);
    }

    /**
     * Used by each popup's dismiss listener so that no bottom button stays highlighted after its
     * popup closes.
     */
    private void clearButtonSelection() {
        mobanButton.setSelected(false);
        baseImgButton.setSelected(false);
        backgroundButton.setSelected(false);
    }

    /**
     * Deselects and redraws every image slot on the current page, then opens the template popup.
     */
    private void resetSelection() {
        if (!isBusy) {
            for (DrawingBoardView view : getCurrentView().images) {
                view.isSele = false;
                view.invalidate();
            }
            showPopupByState(0);
        }
    }

    /**
     * The flag is cleared before prompting so that later focus changes do not show the prompt
     * again.
     */
    private void handleLoginResult() {
        if (needLoginResult) {
            needLoginResult = false;
            promptSaveUnedited();
        }
    }

    /**
     * When the presenter reports unedited photos, a dialog shows their count: the first button
     * saves through presenter.onSaveClick and the second only closes. With a count of 0 or less,
     * the save starts at once.
     */
    private void promptSaveUnedited() {
        int count = this.presenter.countUnedited();
        if (count > 0) {
            showDialog("您还有" + count + "张照片没有编辑，是否现在保存?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    presenter.onSaveClick();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                }
            });
            return;
        }
        this.presenter.onSaveClick();
    }

    /**
     * Called from showModelData, so the bottom buttons and save icon have no listeners until model
     * data has arrived.
     */
    private void bindClickListeners() {
        mobanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through resetSelection, so it also deselects images and is ignored while
                // isBusy is set.
                resetSelection();
            }
        });

        baseImgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupByState(2);
            }
        });

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupByState(1);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null or empty token both count as logged out.
                if (App.sessionToken == null || App.sessionToken.equals("")) {
                    goToLogin();
                    return;
                }
                promptSaveUnedited();
            }
        });
    }

    /**
     * Request code 100 is the value onActivityResult treats as a return from login; any other code
     * is taken as an image slot tag.
     */
    private void goToLogin() {
        Intent intent = new Intent();
        intent.putExtra("val", "MakeCenterActivity");
        intent.setClass(this, LoginActivity.class);
        showToast("请先登录");
        startActivityForResult(intent, 100);
    }

    /**
     * Android returns null for extras that are absent, so the presenter may receive a null id list
     * or work id.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        ArrayList<String> selectedIdList = intent.getStringArrayListExtra("selected");
        String workId = intent.getStringExtra("workid");
        presenter = new ProductionPresenter(this, workId, selectedIdList);
    }

    private void requestClose() {
        showExitConfirm();
    }

    /**
     * The page behind the current one; startAnimation clears it once a page turn finishes.
     */
    private ProductionView getEditingView() {
        return productionViews.get(viewKeys.get(1));
    }

    // Moves the front key to the back so the two pages swap roles
    private void swapViewOrder() {
        Logger.debug("jgm", "viewKey:" + viewKeys.toString());
        // With two distinct keys, remove then add turns [one, two] into [two, one].
        String frontKey = viewKeys.get(0);
        viewKeys.remove(frontKey);
        viewKeys.add(frontKey);
        Logger.debug("jgm", "viewKey:" + viewKeys.toString());
    }

    /**
     * Each call installs a new callback bound to this image, replacing the one from the previous
     * image. Codes other than the five handled are ignored, and state 3 then shows the menu.
     */
    private void showLongPressMenu(View view) {
        if (textPopup.isShow())
            textPopup.cancel();
        final DrawingBoardView boardView = (DrawingBoardView) view;
        longPressportPopup.setInterface(new LongPressPopWindow.LongPressInterface() {
            @Override
            public int onSeclectItem() {
                return 0;
            }

            @Override
            public void onDataCallBack(String code) {
                if (code.equals("bigger"))
                    boardView.bigger();
                if (code.equals("litter"))
                    boardView.smaller();
                if (code.equals("rotate"))
                    boardView.rotate();
                if (code.equals("reverse"))
                    boardView.reverse();
                if (code.equals("changeimg")) {
                    Intent intent = new Intent();
                    intent.setClass(ProductionCenterActivity.this, ChangePhotoActivity.class);
                    // The image's Integer tag becomes the request code, so onActivityResult can
                    // hand it back to presenter.replaceLayer to find the slot.
                    startActivityForResult(intent, (Integer) boardView.getTag());
                }
            }
        });

        showPopupByState(3);
    }

    /**
     * States: 0 template pages, 1 background color, 2 base image, 3 image menu. Any other value
     * only closes all four popups.
     */
    private void showPopupByState(int index) {
        Logger.debug("showPopupWindow", "state:" + index);
        dismissOtherPopups(index);
        switch (index) {
            case 0:
                mobanPopup.show(bottomLayout, (int) popupOffset);
                mobanButton.setSelected(true);
                break;
            case 1:
                bgColorPopup.show(bottomLayout, (int) popupOffset);
                backgroundButton.setSelected(true);
                break;
            case 2:
                baseImgPopup.showPopupWindow(bottomLayout, (int) popupOffset);
                baseImgButton.setSelected(true);
                break;
            case 3:
                longPressportPopup.showPopupWindow(bottomLayout, (int) popupOffset);
                break;
        }
    }

    /**
     * Closes each popup except the one at the given state; -1, as a text click passes, closes all
     * four.
     */
    private void dismissOtherPopups(int position) {
        if (position != 1)
            if (bgColorPopup.isShowing())
                bgColorPopup.dismiss();
        if (position != 2)
            if (baseImgPopup.isShowPopup())
                baseImgPopup.dismiss();
        if (position != 0)
            if (mobanPopup.isShowing())
                mobanPopup.dismiss();

        if (position != 3)
            if (longPressportPopup.isShowPopup())
                longPressportPopup.dismiss();
    }

    /**
     * Returns the list position of the image whose Integer tag equals the given tag, or -1. Callers
     * pass the result straight to images.get, so the tag must exist on the current page.
     */
    private int indexOfImageTag(int tag) {
        int index = 0;
        for (DrawingBoardView view : getCurrentView().images) {
            // Unboxing assumes every image carries an Integer tag, which showPlaceholder sets from
            // its index.
            if (((Integer) (view.getTag())).intValue() == tag)
                return index;
            index++;
        }

        return -1;
    }

    private ProductionView getCurrentView() {
        return this.productionViews.get(viewKeys.get(0));
    }

    /**
     * Returns null rather than a list.
     */
    @Override
    public List<Integer> getTextModeStatuses() {
        return null;
    }

    /**
     * Fits content of height pageHeight into the bounds and returns the factor. If it is taller
     * than maxHeight, scale = maxHeight / pageHeight, e.g. 1302 / 1500 = 0.868, and width 1008
     * becomes 874. Otherwise scale is 1 and the height is pageHeight. The fields keep the full
     * bounds, so every call starts from them. Both pages get the same size.
     */
    @Override
    public float scaleValue(float pageHeight) {
        float scale = 1;
        float height = maxHeight;
        if (pageHeight > maxHeight) {
            scale = maxHeight / pageHeight;
        } else {
            height = pageHeight;
        }
        float width = scale * maxWidth;
        // The int casts truncate, e.g. 874.9 becomes 874. One params object goes to both pages'
        // bgColorLayer.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) width, (int) height);
        getCurrentView().bgColorLayer.setLayoutParams(linearLayoutParams);
        getEditingView().bgColorLayer.setLayoutParams(linearLayoutParams);
        return scale;
    }

    @Override
    public void showPlaceholder(float x, float y, float width, float height, Bitmap mould, Bitmap image, Matrix matrix, float scale, int index) {
        DrawingBoardView view = new DrawingBoardView(this, width, height, mould, image, matrix, scale);
        view.setTopLeft(y, x);
        view.setOnClickListener(new ImageClickListener());
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus right after the text popup closed, or after hideMenu, clears both flags
                // and only deselects; any other focus opens the image menu.
                if (hasFocus) {
                    if (textPopup.issDismiss || skipNextFocus) {
                        textPopup.issDismiss = false;
                        skipNextFocus = false;
                        resetSelection();
                    } else {
                        showLongPressMenu(v);
                    }
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
        // Left and top margins place the slot at (x, y) inside the page's FrameLayout.
        layoutParams.setMargins((int) x, (int) y, 0, 0);

        view.setTag(index);
        view.setLayoutParams(layoutParams);
        getCurrentView().drawBoardLater.addView(view, index);
        getCurrentView().textLayer.addView(new View(this), index);
        getCurrentView().images.add(view);
    }

    @Override
    public void showScale(float size, int textTag) {
        // Every text whose tag equals textTag gets the size; when none matches, nothing changes.
        for (ProductText productText : getCurrentView().texts)
            if (((Integer) productText.getViewTag()).intValue() == textTag) {
                productText.setTextSize(size);
            }
    }

    @Override
    public void showPages(int index, int pageCount) {
        // Evaluated left to right, so index + 1 is summed before the string join: index 0 of 5
        // pages shows "1/5".
        pageIndexText.setText(index+1 + "/" + pageCount);
    }

    @Override
    public void showStatus(int progressPercent, String text) {
        // -1 clears the percentage; the detail text is set in both cases.
        if (progressPercent == -1)
            progressText.setText("");
        else {
            progressText.setText(progressPercent + "%");
        }
        progressDetailText.setText(text);
    }

    @Override
    public void showImage(Bitmap background) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), background);
        // REPEAT in both directions tiles the bitmap across the shading layer instead of
        // stretching it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        getCurrentView().shadingLayer.setBackground(drawable);
    }

    @Override
    public void showMould(Bitmap mould, int index, float x, float y, float width, float height) {
        // The presenter's index is an image tag, converted here to a position in the images list.
        int imageIndex = indexOfImageTag(index);
        getCurrentView().images.get(imageIndex).setMould(mould);
    }

    @Override
    public void showMask(Bitmap photo, Matrix transformation, int index, float scale) {
        int imageIndex = indexOfImageTag(index);
        getCurrentView().images.get(imageIndex).setPhoto(photo, transformation, scale);
    }

    @Override
    public void startAnimation(final Animation.AnimationListener callback) {
        // Only installs the listener on the current page. Trace with keys [one, two]: at start
        // swapViewOrder gives [two, one]; at end page one, now the editing page, is cleared, and
        // page two is re-added so it is drawn on top before the caller's callback runs.
        getCurrentView().setAnimListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation anim) {
                clearEditingView();
                viewContainer.removeView(getCurrentView());
                viewContainer.addView(getCurrentView());
                callback.onAnimationEnd(anim);
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationStart(Animation anim) {
                swapViewOrder();
                callback.onAnimationStart(anim);
            }
        });
    }

    @Override
    public void showMouldColor(String color, int textTag) {
        for (ProductText productText : getCurrentView().texts) {
            if (((Integer) productText.getViewTag()).intValue() == textTag)
                productText.setColor(color);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void showElement(String text, String color, String font, float fontSizePx, float fontSize, int textTag, float x, float y, float width, float height, String direction, String align, String indent, float lineHeight) {
        // Builds one text element on the current page from the layout values; a tap on it closes
        // every bottom popup and opens the text popup for it unless that popup is already showing.
        final ProductText productText = new ProductText(this);
        productText.setBounds(text, fontSize, font, x, y, (int) (width), (int) (height));
        productText.setColor(color);
        productText.setViewTag(textTag);
        productText.setDefaultSize(fontSizePx);
        productText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOtherPopups(-1);
                if (!textPopup.isShow()) {
                    textPopup.show(productText);
                }
            }
        });
        Logger.debug("TextLocation", "view_set:x:" + x + "  y:" + y);

        // Mirror of showPlaceholder: a blank View in drawBoardLater and the text view in textLayer,
        // both at textTag, so the two layers stay index-aligned.
        getCurrentView().drawBoardLater.addView(new View(this), textTag);
        getCurrentView().textLayer.addView(productText.getView(), textTag);
        getCurrentView().texts.add(productText);
        // Align "1" maps to 0, "2" to 1, "3" to 2, and any other value, including null, stays 0.
        int alignType = 0;
        if ("1".equals(align)) {
            alignType = 0;
        }
        if ("2".equals(align)) {
            alignType = 1;
        }
        if ("3".equals(align)) {
            alignType = 2;
        }
        productText.setAlignment(alignType);
    }

    @Override
    public void showModelData(List<String> imagePaths, List<String> colors, List<String> shadings) {
        bindClickListeners();

        // Text edits from the popup are sent to the presenter keyed by the element's id.
        textPopup.setTextChangeListener(new TextFontFragment.TextChangeListener() {
            @Override
            public void textColorChange(String color, IProductText iProductText, boolean recordState) {
                presenter.setMouldColor(color, iProductText.getId());
            }

            @Override
            public void textFontChange(String font, IProductText iProductText, boolean recordState) {
                presenter.setMouldFont(font, iProductText.getId());
            }

            @Override
            public void textSizeChange(float size, IProductText iProductText, boolean recordState) {
                presenter.adjustScale(size, iProductText.getId());
            }
        });

        textPopup.setKeyboardMoveListener(new MYTextPopupView.KeyboardMoveListener() {
            @Override
            public void move(int height) {
                // Shifts the current page by the given height as the keyboard moves.
                getCurrentView().moveUp(height);
            }

            @Override
            public void scrollTo(float y) {

            }
        });

        makeCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textPopup.isShow())
                    textPopup.cancel();
                resetSelection();
            }
        });

        bgColorPopup.setOnItemClickListener(new BackgroundPopupWindow.OnItemClickListener() {
            @Override
            public boolean onShadingClick(int position, String path) {
                return false;
            }

            @Override
            public boolean onColorClick(int position, String backgroundColor) {
                // A color pick is sent to presenter.setPageColor.
                presenter.setPageColor(backgroundColor);
                return true;
            }
        });

        baseImgPopup.setInterface(new BaseImgPopWindow.BaseImgInterface() {
            @Override
            public int onSeclectItem() {
                return 0;
            }

            @Override
            public void onDataCallBack(String url) {
                Logger.debug("jgm", url);
                presenter.setBackground(url);
            }
        });

        bgColorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                clearButtonSelection();
            }
        });
        baseImgPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                clearButtonSelection();
            }
        });

        // Created here, so dismissOtherPopups and showPopupByState may run only after this method.
        mobanPopup = new PagePopupWindow(this, 0);
        mobanPopup.setImagePathList(this.presenter.getPageImagePaths(), presenter.getImageLoader());
        bgColorPopup.setColor(colors);

        mobanPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                clearButtonSelection();
            }
        });
        mobanPopup.setOnItemClickListener(new PagePopupWindow.OnItemClickListener() {
            public boolean onClick(int pos, String imagePath) {
                // The popup receives the presenter's result for the chosen page position.
                return presenter.changePage(pos);
            }
        });

        showPendingPopup();
    }

    @Override
    public void showBackgroundImage(Bitmap backgroundImage) {
        getCurrentView().backgroundLayer.setImageBitmap(backgroundImage);
    }

    @Override
    public void showMouldFont(String font, int textTag) {
        for (ProductText productText : getCurrentView().texts) {
            if (((Integer) productText.getViewTag()).intValue() == textTag)
                productText.setFont(font);
        }
    }

    @Override
    public void showDialog(String text, BaseActivity.EditDialogCallback callback) {
        showEditDialog(text, callback);
    }

    @Override
    public void showBackColor(String bgHexColor) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        getCurrentView().bgColorLayer.setBackgroundColor(Color.parseColor(bgHexColor));
    }

    @Override
    public void showSelected(String thumbnail, int position) {
        mobanPopup.setIcon(thumbnail, position);
    }

    /**
     * Same handling as a tap on makeCenterLayout: closes the text popup, then resets selection.
     */
    public void clickShowPopu(View view) {
        if (textPopup.isShow())
            textPopup.cancel();
        resetSelection();
    }

    public void closeWindow(View view) {
        requestClose();
    }

    @Override
    public void showError(String text) {
        showToast(text);
    }


    @Override
    public void showWorkTitle(String title) {
        Intent intent = getIntent();
        intent.setClass(this, SubmitOrderActivity.class);
        intent.putExtra("WEB_VIEW_TITLE", title);
        startActivity(intent);
        super.finish();
    }

    @Override
    public void showTextColor(String color) {
        for (ProductText productText : getCurrentView().texts)
            productText.setColor(color);
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("EDIT_CONTINUE", false)) {
            intent.setClass(this, WebViewActivity.class);
        } else {
            intent.setClass(this, ProductItemActivity.class);
        }
        startActivity(intent);
        super.finish();
    }

    /**
     * Confirming goes through the overridden finish, so leaving always opens the next screen.
     */
    public void showExitConfirm() {
        showDialog(R.string.production_not_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void clearEditingView() {
        getEditingView().clear();
    }

    @Override
    public void beginLoading() {
        // Old progress text is cleared before the overlay becomes visible.
        progressText.setText("");
        progressDetailText.setText("");
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("jgm", "onActivityResult");
        // A null data intent is ignored whatever the request code. Code 100 only sets a flag; the
        // save prompt waits for the next window focus change.
        if (data != null)
            if (requestCode == 100)
                needLoginResult = true;
            else {
                Bundle bundle = data.getExtras();
                // Any other code is an image tag from the image menu, and the "picurl" extra is
                // the replacement picture.
                String url = bundle.getString("picurl");
                presenter.replaceLayer(requestCode, url);
            }
    }

    @Override
    public void onBackPressed() {
        requestClose();
    }

    @Override
    protected void onDestroy() {
        // The presenter clears its page data before the base class tears the activity down.
        presenter.clearPage();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("jgm", keyCode + ">>>?" + event.getAction());
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back pressed while the text popup is open only closes the popup; otherwise the
                // case falls through to the default branch.
                if (event.getAction() == KeyEvent.ACTION_DOWN && this.textPopup.isShow()) {
                    if (textPopup.isShow())
                        textPopup.cancel();
                    return false;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        Logger.debug("jgm", "onResume");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("jgm", "onWindowFocusChanged");
        // Runs on every focus change, gained or lost, so a pending login result is handled as soon
        // as this window regains focus.
        handleLoginResult();
        if (isFirstFocus) {
            isFirstFocus = !isFirstFocus;
            showPendingPopup();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void hideLoading() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * A tap on an image slot opens the same image menu as focus does.
     */
    private class ImageClickListener implements View.OnClickListener {

        public void onClick(View view) {
            showLongPressMenu(view);
        }
    }


    @Override
    public List<Matrix> getMatrices() {
        List<Matrix> matrices = new ArrayList<>();
        for (DrawingBoardView view : getCurrentView().images) {
            matrices.add(view.getIMatrix());
        }
        return matrices;
    }

    @Override
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();
        for (DrawingBoardView view : getCurrentView().images) {
            points.add(view.matrixCalculator());
        }
        return points;
    }

    @Override
    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        for (ProductText view : getCurrentView().texts) {
            texts.add(view.getText());
        }
        return texts;
    }

    @Override
    public List<Float> getScales() {
        ArrayList<Float> sizes = new ArrayList<>();
        for (ProductText view : getCurrentView().texts){
            sizes.add(view.getSize());
        }
        return sizes;
    }

    @Override
    public void showPreview() {
        // Opens the template popup and hides the blur image and the info scroll view.
        showPopupByState(0);
        blurImage.setImageBitmap(null);
        blurImage.setVisibility(View.GONE);
        infoScrollView.setVisibility(View.GONE);
    }

    @Override
    public void showPageColor(String color) {

    }

    @Override
    public void showSave() {
        // Starts the current page's animation; startAnimation's listener handles the page swap.
        getCurrentView().toRightAnim();
    }

    @Override
    public void showUndo() {
        getCurrentView().toLeftAnim();
    }

    @Override
    public void selectModeOne() {

    }

    @Override
    public void clearMoulds() {

    }

    @Override
    public void hideMenu() {
        skipNextFocus = true;
    }

    @Override
    public void showMenu() {
        // The first listener ends through presenter.finish; the second returns to preview.
        showDialog(R.string.is_continue_edit, R.string.printing, R.string.edit_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                presenter.finish();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showPreview();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void selectModeTwo() {

    }
}
