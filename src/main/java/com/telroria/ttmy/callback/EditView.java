package com.telroria.ttmy.callback;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;

import com.telroria.ttmy.activity.BaseActivity;

import java.util.List;

public interface EditView {
    public void applyTextStyle(String text, String font, String color, float fontSize, float scale, int textMode, float left, float top, float right, float bottom, String direction, String align, String style, float spacing);

    public void clearAll();

    public void drawBitmap(Bitmap bitmap, int type, float rectWidth, float rectHeight, float x, float y);

    public void drawImage(Bitmap bitmap, Matrix matrix, int index, float scale);

    public void drawMould(float width, float height, float x, float y, Bitmap maskBitmap, Bitmap pageBitmap, Matrix matrix, float scale, int maskType);

    public void drawRedo();

    public void drawUndo();

    public void hideMenu();

    public void hideTools();

    public List<Integer> getIndexes();

    public List<Matrix> getMatrices();

    public List<String> getNames();

    public List<PointF> getPoints();

    public List<Float> getScales();

    public void setAnimationListener(Animation.AnimationListener animationListener);

    public void setBitmap(Bitmap bitmap);

    public void setFontColor(String color, int index);

    public void setLabel(String label);

    public void setLabelName(String name);

    public void setNameLists(List<String> indexes, List<String> paths, List<String> labels);

    public void setPreviewBitmap(Bitmap bitmap);

    public void setStatus(String status);

    public void setTextColor(String color, int index);

    public void setTextScale(float scale, int indexMode);

    public void setTip(String tip);

    public void setTitle(String title);

    public void setValueAt(int index, String value);
    public void setColorAt(String value, int color);


    public void showDialog(String message, BaseActivity.EditDialogCallback editDialogCallback);

    public void showMenu();

    public void showPreview();

    public void showSave();

    public void showRedo();

    public void showUndo();

    public void swapItems(int from, int to);

    float scaleValue(float scale);
}
