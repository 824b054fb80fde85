/*
 * Presenter for the photo-book page editor, driving an EditView and a ProductionModel. The model
 * is built asynchronously; its completion callback lays out the first page through generatePage,
 * which shows each mould and loads bitmaps on the io scheduler, applying them on the main thread
 * and counting finished layers until modelReady turns true. Page changes, previews and saves are
 * allowed only when the model is ready and no page animation runs. The model reports back through
 * the Handler, whose message codes pick the next step of preview, save or reload. Saving runs
 * askWorkName, saveWork, connectServer, saveData and uploadConfig in that order.
 */
package com.telroria.ttmy.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import com.telroria.ttmy.App;
import com.telroria.ttmy.activity.BaseActivity;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.MouldObserveBean;
import com.telroria.ttmy.callback.EditView;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.model.ProductionModel;
import com.telroria.ttmy.model.WorkDataSource;
import com.telroria.ttmy.ui.MouldDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片编辑
 *
 */
public class ProductionPresenter {
    private final EditView view;
    private final WorkDataSource model;
    /**
     * Number of moulds on the current page, read in generatePage and used for the completion
     * target.
     */
    private int elementCount;
    /**
     * Number of photo moulds (type 0) on the current page; each of them adds one extra async layer
     * to wait for.
     */
    private int imageCount;
    private int mode;
    /**
     * Read by loaders running on io threads while the main thread changes it in changePage.
     */
    private volatile int pageIndex;
    /**
     * Layers finished since the last generatePage; reset there and when the target is reached.
     */
    private int doneCount;
    private boolean saved;
    /**
     * Set once every layer of the current page is applied; gates changePage and preview.
     */
    private boolean modelReady;
    /**
     * Keys of the form "page" plus index for each page opened; only key presence is used, by
     * countUnedited.
     */
    private HashMap<String, String> visitedPages;
    /**
     * Page shown before the last changePage, whose images are deleted when the page animation
     * ends.
     */
    private int lastPage;
    /**
     * False while a page-change animation runs.
     */
    private boolean idle;
    /**
     * Set when preview is asked for before the page is ready; handler message 0 then runs the
     * deferred refresh.
     */
    private boolean pendingPreview;


    /**
     * Calls beginLoading and clears the App image cache before the model starts building. When the
     * model reports back, the first page is marked visited, the scale is fitted to the view, the
     * page is generated and the model's page images, colours and shadings are shown. The success
     * flag is not checked.
     */
    public ProductionPresenter(EditView view, String workId, List<String> presetImages) {
        saved = false;
        pendingPreview = false;
        pageIndex = 0;
        this.view = view;
        view.beginLoading();
        visitedPages = new HashMap<String, String>();
        idle = true;
        App.clearImageCache();
        model = new ProductionModel((Context) view, workId, presetImages, new RefreshCallback() {
            @Override
            public void onStatus(int position, String msg) {
                ProductionPresenter.this.view.showStatus(position, msg);
            }

            @Override
            public void onRefreshed(boolean success) {
                visitedPages.put("" + "page" + pageIndex, "page" + pageIndex);
                Logger.debug("jgm", "Model构建完成...");
                refreshScale();
                generatePage();
                ProductionPresenter.this.view.hideLoading();
                ProductionPresenter.this.view.showModelData(model.getPageImagePaths(), model.getBackgroundColors(), model.getShadingList());
            }
        });
    }

    /**
     * Runs on an io thread and loads the page bitmap for the page index it is given.
     */
    private Func1<Integer, Bitmap> backgroundLoader = new Func1<Integer, Bitmap>() {
        @Override
        public Bitmap call(Integer integer) {
            return model.getPageBitmap(integer);
        }
    };

    /**
     * Main-thread half of the background load; counts as one of the two page-level layers.
     */
    private Action1<Bitmap> backgroundApplier = new Action1<Bitmap>() {
        @Override
        public void call(Bitmap bitmap) {
            view.showBackgroundImage(bitmap);
            onLayerDone();
        }
    };


    /**
     * Reads pageIndex when it runs, not when it was scheduled, so a page change in between loads
     * the image for the new page.
     */
    private Func1<String, Bitmap> imageLoader = new Func1<String, Bitmap>() {
        @Override
        public Bitmap call(String path) {
            return model.loadPageBitmap(pageIndex, path);
        }
    };


    private Action1<Bitmap> imageApplier = new Action1<Bitmap>() {
        @Override
        public void call(Bitmap bitmap) {
            view.showImage(bitmap);
            onLayerDone();
        }
    };

    /**
     * Returns null when the mould has no bitmap; the applier still counts the layer so the
     * completion target is reached.
     */
    private Func1<Integer, MouldObserveBean> mouldLoader = new Func1<Integer, MouldObserveBean>() {
        @Override
        public MouldObserveBean call(Integer index) {
            MouldObserveBean bean = null;
            Bitmap mould = model.getMouldBitmap(pageIndex, index);
            if(mould != null) {
                PointF wh = model.getMouldDimensions(pageIndex, index);
                PointF xy = model.getMouldPosition(pageIndex, index);
                bean = new MouldObserveBean(mould, null, xy.x, xy.y, wh.x , wh.y ,1.0f, null, index);
            }
            return bean;
        }
    };

    private Action1<MouldObserveBean> mouldApplier = new Action1<MouldObserveBean>() {
        @Override
        public void call(MouldObserveBean bean) {
            if(bean != null) {
                view.showMould(bean.mould, bean.position, bean.x, bean.y, bean.w, bean.h);
            }
            onLayerDone();
        }
    };

    /**
     * Without a photo it yields a bean with a null image and rate 0, which is still passed to
     * showMask.
     */
    private Func1<Integer, MouldObserveBean> maskLoader = new Func1<Integer, MouldObserveBean>() {
        @Override
        public MouldObserveBean call(Integer i) {
            Bitmap image = model.getPhotoBitmap(pageIndex, i);
            MouldObserveBean bean;
            if(image == null){
                bean = new MouldObserveBean(null, null,0, 0, 0, 0, 0, null, i);
            }else {
                Matrix matrix = model.getMouldMatrix(pageIndex, i);
                float rate = model.computeMouldScale(pageIndex, i, image.getWidth(), image.getHeight());
                bean = new MouldObserveBean(null, image,0, 0, 0, 0, rate, matrix, i);
            }
            return bean;
        }
    };

    private Action1<MouldObserveBean> maskApplier = new Action1<MouldObserveBean>() {
        @Override
        public void call(MouldObserveBean bean) {
            view.showMask(bean.image, bean.matrix, bean.position, bean.rate);
            onLayerDone();
        }
    };

    /**
     * idle stays false from the start of the animation to its end, which keeps changePage and
     * preview from acting meanwhile.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The new page is generated here, which relies on changePage having set pageIndex
            // before the animation starts.
            idle = false;
            generatePage();
        }

        // idle is restored in finally, so a failed delete cannot leave page changes blocked.
        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                model.deletePageImages(lastPage, pageIndex);
            } catch (Exception e) {
                Logger.warn("ProductionPresenter", "onAnimationEnd: " + e);
            } finally {
                idle = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    /**
     * Clears the moulds on the view and reloads the mask layer of every photo index the model
     * lists for the current page.
     */
    private void reloadMoulds(){
        view.hideLoading();
        view.clearMoulds();
        for (int i : model.getPhotoIndices(pageIndex)) {
            runAsync(maskLoader, maskApplier, i);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("ProductionPresenter", pageIndex + " handleMessage: " + msg.what + " " + pendingPreview);
            switch (msg.what) {
                case 0:{
                    // A preview asked for while the page was busy is run once here, and the flag
                    // is cleared first so it does not repeat.
                    if(pendingPreview){
                        pendingPreview = false;
                        model.refreshPage(pageIndex, this);
                    }else{
                        selectImage((String) msg.obj);
                    }
                    break;
                }
                case 1:{
                    connectServer();
                    break;
                }
                case 2:{
                    reloadMoulds();
                    break;
                }
                case 3:{
                    showModeOptions();
                    break;
                }
                case 4:{
                    view.hideLoading();
                    break;
                }
            }
        }
    };


    /**
     * Success continues with saveData; failure reports the error, hides loading and returns to the
     * preview.
     */
    private void connectServer() {
        view.showStatus(-1, "正在连接服务器...");
        model.submitWork(new RefreshCallback() {
            @Override
            public void onStatus(int position, String msg) {
                view.showStatus(position, msg);
            }

            @Override
            public void onRefreshed(boolean success) {
                if (success) {
                    saveData();
                } else {
                    view.showError("连接服务器失败，请检查网络");
                    view.hideLoading();
                    view.showPreview();
                }
            }
        });
    }


    /**
     * Copies the view's current matrices, points, texts, scales and text modes into the model
     * under pageIndex, so it must run before pageIndex changes.
     */
    private void collectLayers() {
        final List<Matrix> matrices = view.getMatrices();
        final List<PointF> points = view.getPoints();
        final List<String> texts = view.getTexts();
        final List<Float> scaleList = view.getScales();
        final List<Integer> modeList = view.getTextModeStatuses();

        model.setMouldMatrices(pageIndex, matrices, points);
        model.setTextValues(pageIndex, texts);
        model.setMouldSizes(pageIndex, scaleList);
        model.setTextModeStatuses(pageIndex, modeList);

    }


    /**
     * Loader runs on the io scheduler and applier on the Android main thread, so view calls only
     * happen on the main thread.
     */
    private <E, R> void runAsync(Func1<E, R> loader, Action1<R> applier, E param) {
        Observable.just(param)
                .subscribeOn(Schedulers.io())
                .map(loader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applier);
    }

    /**
     * The path must end with an underscore followed by an integer; for example "/a/img_3" selects
     * index 3.
     */
    private void selectImage(String imagePath) {
        int imageIndex;
        int start = imagePath.lastIndexOf("_");
        int end = imagePath.length();
        String mimageIndex = imagePath.substring(start + 1, end);
        imageIndex = Integer.parseInt(mimageIndex);
        view.showSelected(imagePath, imageIndex);
    }

    /**
     * Reads every text attribute of one text mould and shows it as one element.
     */
    private void loadElement(int index) {
        PointF wh = model.getMouldDimensions(pageIndex, index);
        PointF xy = model.getMouldPosition(pageIndex, index);
        String content = model.getMouldText(pageIndex, index);
        String color = model.getMouldColor(pageIndex, index);
        String path = model.getMouldFont(pageIndex, index);
        float textSize = model.getFontSize(pageIndex, index);
        String isVertical = model.getFontDirection(pageIndex, index);
        String alignment = model.getMouldDqfs(pageIndex, index);
        String indent = model.getMouldEms(pageIndex, index);
        float height = model.getLineHeight(pageIndex, index);
        float pixel = model.getFontSizePx(pageIndex, index);
        view.showElement(content, color, path, pixel, textSize, index, xy.x, xy.y, wh.x, wh.y, isVertical, alignment, indent, height);
    }

    /**
     * Only a non-null, non-empty text colour mapped from the page colour is shown and stored.
     */
    private void applyTextColor(String pageColor) {
        String code = model.getTextColor(pageColor);
        if (code != null && !"".equals(code)) {
            view.showTextColor(code);
            model.setTextMouldColor(code, pageIndex);
        }
    }

    /**
     * 更改页面背景色
     *
     * @param pageColor 背景色
     */
    private void applyBackgroundColor(String pageColor) {
        // The model maps the page colour to a background colour; null leaves the view and model
        // unchanged.
        String backgroundColor;
        backgroundColor = model.getBackColor(pageColor);
        if (backgroundColor != null) {
            view.showBackColor(backgroundColor);
            model.setPageShadingColor(backgroundColor, pageIndex);
        }
    }

    /**
     * Resets readiness, shows the page colour, then starts the shading image load and one step per
     * mould, and finally loads the page background bitmap. The completion target is elementCount +
     * imageCount + 2. For 3 moulds with 2 photos and 1 text the target is 7: the text counts 1,
     * each photo counts a mould and a mask (4), and the shading and background count 2.
     */
    private void generatePage() {
        modelReady = false;
        doneCount = 0;
        Logger.debug("jgm", "开始生成页面...");
        final String color;
        elementCount = model.getMouldCount(pageIndex);
        imageCount=0;
        color = model.getPageColor(pageIndex);
        view.showPageColor(color);
        Logger.debug("jgm", "生成背景色完成...");
        applyBackgroundColor(color);

        final String shading = model.getPageShading(pageIndex);
        runAsync(imageLoader, imageApplier, shading);

        for (int i = 0; i < elementCount; i++) {
            Logger.debug("jgm", model.getMouldType(pageIndex, i) + "===");
            // Type 1 is a text mould, shown and counted at once.
            if (model.getMouldType(pageIndex, i) == 1) {
                loadElement(i);
                onLayerDone();
            } else if (model.getMouldType(pageIndex, i) == 0) {
                imageCount++;
                PointF wh = model.getMouldDimensions(pageIndex, i);
                PointF xy = model.getMouldPosition(pageIndex, i);
                view.showPlaceholder(xy.x, xy.y, wh.x, wh.y, null, null, null, 1.0f, i);
                runAsync(mouldLoader, mouldApplier, i);
                runAsync(maskLoader, maskApplier, i);
            } else {
                // Any other type becomes an empty black text element and counts as done at once.
                view.showElement("", "#000000", null, 0, 0, i, 0, 0, 0, 0, "0", "1", "0", 0);
                onLayerDone();
            }
        }
        runAsync(backgroundLoader, backgroundApplier, pageIndex);
        view.showPages(pageIndex, model.getPageCount());
    }

    // Every element, the second layer of each image mould and the two page bitmaps report here
    private void onLayerDone() {
        doneCount++;
        // Uses >= so the page is still marked ready if more layers report than expected.
        if(doneCount >= elementCount + imageCount + 2){
            doneCount = 0;
            modelReady = true;
            Logger.debug("jgm", "生成模型完成...");
        }
    }


    /**
     * Publishes to the gallery only after uploadConfig has set saved.
     */
    private void releaseModel(){
        if (saved) {
            model.publishToGallery();
        }
    }

    /**
     * 上传作品配置信息到服务器
     */
    private void uploadConfig() {
        Logger.debug("jgm", "saveLine3");
        view.showStatus(-1, "正在上传配置信息...");
        model.uploadWork(new RefreshCallback() {
            @Override
            public void onStatus(int position, String msg) {
                view.showStatus(position, msg);
            }

            @Override
            public void onRefreshed(boolean success) {
                saved = true;
                view.showStatus(-1, "完成！");
                view.hideLoading();
                view.showMenu();
            }
        });
    }


    /**
     * 保存编辑数据
     */
    @SuppressLint("HandlerLeak")
    private void saveData() {
        view.showStatus(-1, "正在保存数据...");
        Logger.debug("jgm", "saveLine4");
        model.loadImages(new RefreshCallback() {
            @Override
            public void onStatus(int position, String msg) {
                view.showStatus(position, msg);
            }

            @Override
            public void onRefreshed(boolean success) {
                // Saves locally once images are loaded, then uploads the configuration. A failed
                // local save is shown and ends the save there.
                String error = model.saveWork(null);
                if (error != null) {
                    view.showError(error);
                    view.hideLoading();
                    return;
                }
                uploadConfig();
            }
        });
    }

    /**
     * Loading starts and the view's edits are stored before the model resets the page and reports
     * through the handler.
     */
    private void saveWork() {
        view.beginLoading();
        collectLayers();
        view.showStatus(-1, "正在保存作品...");
        model.resetPage(pageIndex, handler);
    }

    /**
     * An empty or null title leaves the dialog open and shows an error; a valid title is stored
     * before saving starts.
     */
    private void askWorkName(){
        view.showDialog(model.getTitle(), new BaseActivity.EditDialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, String title) {
                if (title != null && !title.equals("")) {
                    model.setWorkName(title);
                    dialog.dismiss();
                    saveWork();
                } else {
                    view.showError("请输入作品名称");
                }
            }
        });
    }

    /**
     * mode comes from the last preview call; values other than 0 and 1 only hide loading.
     */
    private void showModeOptions(){
        view.hideLoading();
        switch (mode) {
            case 0: {
                view.selectModeOne();
                break;
            }
            case 1: {
                view.selectModeTwo();
                break;
            }
        }

    }

    /**
     * Shows the title before releasing the model, since the title comes from the model.
     */
    public void finish() {
        view.showWorkTitle(model.getTitle());
        model.release();
    }

    public void adjustScale(float scale, int index) {
        view.showScale(scale, index);
        model.setMouldSize(scale, pageIndex, index);
    }

    /**
     * forPage drops the result if the user has left this page before the image finishes loading.
     */
    public void replaceLayer(int mouldIndex, String path) {
        model.setMouldImage(path, new Matrix(), pageIndex, mouldIndex);
        runAsync(maskLoader, forPage(pageIndex, maskApplier), mouldIndex);
    }

    /**
     * The drawables' ids are used as mould indices; both masks are reloaded after the model swaps
     * their images.
     */
    public void swapLayers(MouldDrawable newLayerView, MouldDrawable oldLayerView) {
        int newMouldIndex = newLayerView.getId();
        int oldMouldIndex = oldLayerView.getId();
        model.swapMouldImages(pageIndex, newMouldIndex, oldMouldIndex);
        runAsync(maskLoader, forPage(pageIndex, maskApplier), newMouldIndex);
        runAsync(maskLoader, forPage(pageIndex, maskApplier), oldMouldIndex);
    }

    /**
     * Text colour and background colour are derived from the new page colour before it is shown
     * and stored.
     */
    public void setPageColor(String color) {
        applyTextColor(color);
        applyBackgroundColor(color);
        view.showPageColor(color);
        model.setPageColor(color, pageIndex);
    }

    public void setMouldColor(String color, int index) {
        view.showMouldColor(color, index);
        model.setMouldColor(color, pageIndex, index);
    }
    /**
     * Index -1 regenerates every page and reports through the handler; any other index reloads
     * only the current page's masks through message 2.
     */
    public void loadLayers(ArrayList<String> images, int index){
        model.applyImages(images, index);
        if(index == -1){
            view.beginLoading();
            view.showStatus(-1, "正在加载照片，请稍等...");
            model.regenerateAll(handler);
        }else{
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Refused while the target is already shown, while layers are still loading or while an
     * animation runs. The current page's edits are saved and its icon built before pageIndex
     * moves. Going back, e.g. from page 2 to 1, shows save; going forward shows undo.
     */
    public boolean changePage(int page) {
        boolean success;
        if(pageIndex != page && modelReady && idle){
            Logger.debug("ProductionPresenter", "changePage: " + page);
            visitedPages.put("" + "page" + page, "page" + page);
            collectLayers();
            view.hideMenu();
            model.createIcon(pageIndex, 0.1f, handler);
            view.startAnimation(animationListener);
            lastPage = pageIndex;
            if (pageIndex > page) {
                pageIndex = page;
                view.showSave();
            } else {
                pageIndex = page;
                view.showUndo();
            }
            success = true;
        }else{
            success = false;
        }
        return success;
    }

    public int getTextModeStatus(int mouldIndex) {
        return model.getTextModeStatus(pageIndex, mouldIndex);
    }

    public void onSaveClick() {
        askWorkName();
    }

    public void setBackground(String bg) {
        model.setPageShading(bg, pageIndex);
        runAsync(imageLoader, forPage(pageIndex, imageApplier), bg);
    }

    /**
     * Captures the page at scheduling time and calls the applier only if the editor is still on
     * that page.
     */
    private <R> Action1<R> forPage(final int page, final Action1<R> applier) {
        return new Action1<R>() {
            @Override
            public void call(R result) {
                if (page == pageIndex) {
                    applier.call(result);
                }
            }
        };
    }

    public void setMouldFont(String font, int index) {
        view.showMouldFont(font, index);
        model.setMouldFont(font, pageIndex, index);
    }

    /**
     * The scale is the one the view computes to fit the model's page height.
     */
    public void refreshScale(){
        final float rate = view.scaleValue(model.getPageHeight());
        model.setScale(rate);
    }

    /**
     * Edits are stored and loading shown first; when busy, the refresh is deferred to handler
     * message 0.
     */
    public void preview(int mode) {
        this.mode = mode;
        collectLayers();
        view.beginLoading();
        view.showStatus(-1, "正在生成预览图，请稍等...");
        if(modelReady && idle) {
            model.refreshPage(pageIndex, handler);
        } else {
            pendingPreview = true;
        }
    }
    /**
     * 删除所有图片
     */
    public void clearPage(){
        // Publishes to the gallery if the work was saved, then deletes this page's images, with -1
        // passed as the second page.
        releaseModel();
        model.deletePageImages(pageIndex, -1);
    }


    public List<String> getPageImagePaths(){
        return model.getPageImagePaths();
    }

    /**
     * Counts pages never opened in this session; with 5 pages and pages 0 and 2 visited it returns
     * 3.
     */
    public int countUnedited(){
        int count = model.getPageCount(), number = 0;
        for(int i = 0; i < count; i++){
            String key = "page" + i;
            if(visitedPages.get(key) == null){
                number ++;
            }
        }
        return number;
    }

    public ImageLoader getImageLoader(){
        return model.getImageLoader();
    }

    public String getPageColor(){
        return model.getPageColor(pageIndex);
    }

    public String getPageShading(){
        return model.getPageShading(pageIndex);
    }

    public ArrayList<String> getImageList(){
        return model.getAllImages();
    }

    public int countPhotoMoulds(){
        return model.countPhotoMoulds(pageIndex);
    }

    public String getProductId(){
        return model.getProductId();
    }

    public int getImageCount(){
        return model.getImageCount();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public ArrayList<Integer> getPagesWithoutPhoto(){
        return model.getPagesWithoutPhoto();
    }

    public JWork getWork(){
        return model.getWork();
    }

    public String getWorkId(){
        return model.getWorkId();
    }

    public String getWorkName(){
        return model.getTitle();
    }
}
