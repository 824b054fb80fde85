/*
 * Declares what an editing screen must offer to the code that drives it. Show methods push text
 * elements, moulds, masks, placeholders, colours, fonts, page numbers and status onto the screen,
 * most of them addressed by an element index. Getters hand back per-element lists of text mode
 * statuses, matrices, texts, points and scales. Loading and menu visibility come in pairs:
 * beginLoading with hideLoading, and showMenu with hideMenu.
 */
package com.telroria.ttmy.callback;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;

import com.telroria.ttmy.activity.BaseActivity;

import java.util.List;

public interface EditView {
    public void showElement(String text, String color, String font, float fontSizePx, float fontSize, int index, float x, float y, float width, float height, String direction, String align, String indent, float lineHeight);

    public void clearMoulds();

    public void showMould(Bitmap mould, int index, float x, float y, float width, float height);

    public void showMask(Bitmap bitmap, Matrix matrix, int index, float scale);

    public void showPlaceholder(float x, float y, float width, float height, Bitmap mould, Bitmap image, Matrix matrix, float scale, int index);

    public void selectModeTwo();

    public void selectModeOne();

    public void hideMenu();

    public void hideLoading();

    public List<Integer> getTextModeStatuses();

    public List<Matrix> getMatrices();

    public List<String> getTexts();

    public List<PointF> getPoints();

    public List<Float> getScales();

    /**
     * Completion is reported only through the given AnimationListener, so any work that must
     * follow the animation belongs in its callbacks.
     */
    public void startAnimation(Animation.AnimationListener animationListener);

    public void showImage(Bitmap bitmap);

    public void showMouldFont(String font, int index);

    public void showBackColor(String color);

    public void showPageColor(String color);

    public void showModelData(List<String> imagePaths, List<String> colors, List<String> shadings);

    public void showBackgroundImage(Bitmap bitmap);

    public void showTextColor(String color);

    public void showMouldColor(String color, int index);

    public void showScale(float scale, int index);

    public void showError(String tip);

    public void showWorkTitle(String title);

    public void showStatus(int progress, String message);
    public void showSelected(String path, int index);


    /**
     * The user's answer comes back through BaseActivity.EditDialogCallback, not as a return value.
     */
    public void showDialog(String text, BaseActivity.EditDialogCallback editDialogCallback);

    public void showMenu();

    public void showPreview();

    public void showSave();

    public void beginLoading();

    public void showUndo();

    public void showPages(int current, int count);

    /**
     * This is the one method here with a single number as its result: a float derived from the
     * page height it is given.
     */
    float scaleValue(float pageHeight);
}
