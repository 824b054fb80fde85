/*
 * Declares the operations the editing code uses on a work: reading and changing pages and the
 * moulds on them, plus loading, saving, uploading, publishing and releasing the whole work. Pages
 * are addressed by a page index and moulds by a page index with a mould index. Values come back as
 * plain types, bitmaps, matrices and points. Most calls that take a Handler or a RefreshCallback
 * return void; saveWork is the exception and returns a String.
 */
package com.telroria.ttmy.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;

import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.callback2.RefreshCallback;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

public interface WorkDataSource {
    /**
     * 获取作品ID
     */
    public String getWorkId();

    public String getProductId();

    public String getTitle();
    /**
     * 获取当前作品的JWork对象
     */
    public JWork getWork();

    /**
     * 获取造型上的照片
     */
    public Bitmap getPhotoBitmap(int pageIndex,int mouldIndex);

    /**
     * 获取页面图片的数量
     */
    public int getPageCount();

    /**
     * 获取页面图片的总高度
     */
    public float getPageHeight();

    public void submitWork(RefreshCallback refreshListener);

    public void uploadWork(RefreshCallback refreshCallback);

    public Bitmap getMouldBitmap(int pageIndex,int mouldIndex);

    public void setScale(float newScale);

    public String getMouldText(int pageIndex, int index);

    public String getMouldFont(int pageIndex, int index);

    public String getMouldColor(int pageIndex, int index);

    public String getMouldDqfs(int pageIndex, int index);

    public float getFontSize(int pageIndex, int index);

    public float getFontSizePx(int pageIndex, int index);

    public float getLineHeight(int pageIndex, int index);

    public String getMouldEms(int pageIndex, int index);

    public int getTextModeStatus(int pageIndex, int mouldIndex);

    public String getFontDirection(int pageIndex, int index);

    public int getMouldType(int pageIndex, int index);

    public float computeMouldScale(int pageIndex, int mouldIndex, int width, int height);

    public int getMouldCount(int pageIndex);

    public String getBackColor(String value);

    public List<String> getBackgroundColors();

    public String getPageShading(int pageIndex);

    public List<String> getPageImagePaths();

    public String getPageColor(int pageIndex);

    /**
     * Declared as ArrayList rather than List, as are getPhotoIndices and getPagesWithoutPhoto.
     */
    public ArrayList<String> getAllImages();

    public void setMouldColor(String color, int pageIndex, int index);

    public void setTextMouldColor(String color, int pageIndex);

    public void setPageColor(String color, int pageIndex);

    public void setPageShading(String shading, int pageIndex);

    public void setPageShadingColor(String color, int pageIndex);

    public void setMouldImage(String path, Matrix matrix, int pageIndex, int index);

    /**
     * The matrices and points for one page come as two separate lists, with the same element types
     * EditView returns from getMatrices and getPoints.
     */
    public void setMouldMatrices(int pageIndex, List<Matrix> matrices, List<PointF> points);

    public String getTextColor(String value);

    public Bitmap getPageBitmap(int pageIndex);

    public ArrayList<Integer> getPhotoIndices(int pageIndex);

    public ArrayList<Integer> getPagesWithoutPhoto();

    public int countPhotoMoulds(int pageIndex);

    public List<String> getShadingList();

    public PointF getMouldPosition(int pageIndex, int mouldIndex);

    public Matrix getMouldMatrix(int pageIndex,int mouldIndex);

    public void createIcon(int pageIndex, float scale, Handler mainHandler);

    /**
     * Unlike getPageBitmap, here the caller names the file path to load for the page.
     */
    public Bitmap loadPageBitmap(int pageIndex,String path);

    public void resetPage(int pageIndex, Handler handler);

    public void refreshPage(int pageIndex, Handler handler);

    public void setMouldFont(String font, int pageIndex, int mouldIndex);

    public void applyImages(ArrayList<String> imageList, int pageIndex);

    public void regenerateAll(Handler handler);

    public String saveWork(Handler handler);

    /**
     * Like setTextValues and setMouldSizes, this takes a whole page's list at once, with the
     * element type of the matching EditView getter.
     */
    public void setTextModeStatuses(int pageIndex, List<Integer> textModeStatusList);

    public void setTextValues(int pageIndex, List<String> values);

    public PointF getMouldDimensions(int pageIndex,int index);

    /**
     * The final modifiers here and on other parameters do not bind implementations, since Java
     * lets an implementing method drop them.
     */
    public void setMouldSize(float size, final int pageIndex, final int mouldIndex);

    public void setMouldSizes(int pageIndex,List<Float> values);

    public void setWorkName(String name);


    public void deletePageImages(int previousPage, final int currentPage);
    /**
     * Takes no page index, unlike countPhotoMoulds and getMouldCount.
     */
    public int getImageCount();

    public ImageLoader getImageLoader();

    /**
     * Both mould indices refer to the same page.
     */
    public void swapMouldImages(final int pageIndex, final int mouldIndex1, int mouldIndex2);

    public void loadImages(RefreshCallback callback);

    public void publishToGallery();

    public void release();
}
