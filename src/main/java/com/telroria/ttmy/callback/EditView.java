package com.telroria.ttmy.callback;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;

import com.telroria.ttmy.activity.BaseActivity;

import java.util.List;

public interface EditView {
    public void showElement(String text, String font, String color, float fontSize, float scale, int textMode, float left, float top, float right, float bottom, String direction, String align, String style, float spacing);

    public void clearMoulds();

    public void showMould(Bitmap bitmap, int type, float rectWidth, float rectHeight, float x, float y);

    public void showMask(Bitmap bitmap, Matrix matrix, int index, float scale);

    public void showPlaceholder(float width, float height, float x, float y, Bitmap maskBitmap, Bitmap pageBitmap, Matrix matrix, float scale, int maskType);

    public void selectModeTwo();

    public void selectModeOne();

    public void hideMenu();

    public void hideLoading();

    public List<Integer> getTextModeStatuses();

    public List<Matrix> getMatrices();

    public List<String> getTexts();

    public List<PointF> getPoints();

    public List<Float> getScales();

    public void startAnimation(Animation.AnimationListener animationListener);

    public void showImage(Bitmap bitmap);

    public void showMouldFont(String font, int index);

    public void showBackColor(String label);

    public void showPageColor(String name);

    public void showModelData(List<String> indexes, List<String> paths, List<String> labels);

    public void showBackgroundImage(Bitmap bitmap);

    public void showTextColor(String status);

    public void showMouldColor(String color, int index);

    public void showScale(float scale, int indexMode);

    public void showError(String tip);

    public void showWorkTitle(String title);

    public void showStatus(int index, String value);
    public void showSelected(String value, int color);


    public void showDialog(String message, BaseActivity.EditDialogCallback editDialogCallback);

    public void showMenu();

    public void showPreview();

    public void showSave();

    public void beginLoading();

    public void showUndo();

    public void showPages(int from, int to);

    float scaleValue(float scale);
}
