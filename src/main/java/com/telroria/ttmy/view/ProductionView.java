package com.telroria.ttmy.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telroria.ttmy.bean.ProductText;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the deprecated editor: bgColorLayer (sized by the activity) holds, bottom to top,
 * the page background, the photo boards, the shading overlay and the texts.
 */
public class ProductionView extends LinearLayout {

    public final List<DrawingBoardView> images = new ArrayList<>();
    public final List<ProductText> texts = new ArrayList<>();
    public final FrameLayout bgColorLayer;
    public final ImageView backgroundLayer;
    public final FrameLayout drawBoardLater;
    public final View shadingLayer;
    public final FrameLayout textLayer;
    private Animation.AnimationListener animListener;

    public ProductionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        bgColorLayer = new FrameLayout(context);
        backgroundLayer = new ImageView(context);
        backgroundLayer.setScaleType(ImageView.ScaleType.FIT_XY);
        drawBoardLater = new FrameLayout(context);
        shadingLayer = new View(context);
        textLayer = new FrameLayout(context);
        bgColorLayer.addView(backgroundLayer, new FrameLayout.LayoutParams(-1, -1));
        bgColorLayer.addView(drawBoardLater, new FrameLayout.LayoutParams(-1, -1));
        bgColorLayer.addView(shadingLayer, new FrameLayout.LayoutParams(-1, -1));
        bgColorLayer.addView(textLayer, new FrameLayout.LayoutParams(-1, -1));
        addView(bgColorLayer);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    }

    /** Lifts the page by height pixels (the keyboard's growth), or lowers it for a negative value. */
    public void moveUp(int height) {
        setTranslationY(getTranslationY() - height);
    }

    public void setAnimListener(Animation.AnimationListener listener) {
        animListener = listener;
    }

    public void toLeftAnim() {
        slide(-1);
    }

    public void toRightAnim() {
        slide(1);
    }

    private void slide(int direction) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, direction, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(animListener);
        startAnimation(animation);
    }

    /** Empties the page so the next one can be drawn into it. */
    public void clear() {
        images.clear();
        texts.clear();
        drawBoardLater.removeAllViews();
        textLayer.removeAllViews();
        backgroundLayer.setImageBitmap(null);
        shadingLayer.setBackground(null);
        bgColorLayer.setBackgroundColor(0);
    }
}
