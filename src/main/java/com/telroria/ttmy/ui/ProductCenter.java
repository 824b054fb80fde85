/*
 * Hosts a UI view that draws items in numbered layers (1 color, 2 shading, 3 image, 4 overlay, 5
 * decorations with the highlight outline, 6 text) and handles touches on layers 6, 3 and 1. Items
 * added through this class get drawableCallback, which refreshes the layer matching the item's
 * class. Color, image and text items also get a click filter that marks the item selected before
 * asking the caller's listener. The secondaryMode flag picks which of two parallel list sets new
 * items join, while the getters and bulk updates read the primary lists. Color, shading and
 * overlay layers hold at most one item each, created lazily by their setters, and slideIn/slideOut
 * run SlideUIAnimator, whose events reach an optional caller listener.
 */
package com.telroria.ttmy.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProductCenter implements TouchLayerSource, SlideUIAnimator.Invalidator {
	/**
	 * startAnimation writes its coordinates and duration, and the constructor hands the same
	 * instance to the view.
	 */
	private final SlideUIAnimator animator;
	private final UILayout view;
    private final Rect bounds;
    private final Resources resources;

    /**
     * Primary per-layer lists, registered with the view under ids 1, 2, 4, 3, 5 and 6 in
     * registerLayers. Their insertion order is the order the getters report.
     */
    private final ArrayList<Drawable> colorItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> shadingItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> overlayItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> imageItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> decorations = new ArrayList<Drawable>();

    private final ArrayList<Drawable> textItems = new ArrayList<Drawable>();

    
    /**
     * When true, the add and set methods target the secondary lists instead of the primary ones.
     * It starts false.
     */
    private boolean secondaryMode = false;

    /**
     * Placeholder bitmaps decoded on the first addImageItem and shared by every image item added
     * afterwards. Each is decoded again if found recycled.
     */
    private Bitmap pixelDeficiencyBitmap;
    private Bitmap addPictureBitmap;

    /**
     * Secondary counterparts of the layer lists, handed to the view with setDrawables rather than
     * addDrawables.
     */
    private final ArrayList<Drawable> secondaryColorItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> secondaryShadingItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> secondaryOverlayItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> secondaryImageItems = new ArrayList<Drawable>();
    private final ArrayList<Drawable> secondaryDecorations = new ArrayList<Drawable>();
    private final ArrayList<Drawable> secondaryTextItems = new ArrayList<Drawable>();
    

    /**
     * Caller-supplied listeners. The callbacks below forward to them after selecting the item, and
     * while one is unset the matching click reports false.
     */
    private DrawableFilter<MouldDrawable> imageItemListener;
    private DrawableFilter<SolidColorDrawable> colorItemListener;
    private DrawableFilter<ProductTextDrawable> textItemListener;

    private Animation.AnimationListener userAnimationListener;

    /**
     * Outline kept in the decorations layer. Touch handling empties it with recycle() and then
     * adds the bounds of touched image items.
     */
    private OutlineRectDrawable highlighter;
    private boolean selectionEnabled = false;
    private MouldDrawable.OnDropListener clickListener;
    /**
     * Maps an invalidated drawable to a layer id by class and refreshes that layer. The checks run
     * in order, so a drawable matching several classes gets the last matching id, and a class
     * matching none yields -1.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            int layerId = -1;
            if(drawable instanceof SolidColorDrawable) {
                layerId = 1;
            }
            if(drawable instanceof ImageDrawable) {
                layerId = 4;
            }
            if(drawable instanceof ShadingDrawable) {
                layerId = 2;
            }
            if(drawable instanceof MouldDrawable) {
                layerId = 3;
            }
            if(drawable instanceof ProductTextDrawable) {
                layerId = 6;
            }
			refreshLayer(layerId);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    };
    /**
     * Text items' click filter: it makes the clicked item the selected one, then returns the
     * caller listener's verdict.
     */
    private DrawableFilter<ProductTextDrawable> textCallback = new DrawableFilter<ProductTextDrawable>() {
        @Override
        public boolean accept(ProductTextDrawable drawable) {
        	selectItem(drawable);
            return textItemListener != null && textItemListener.accept(drawable);
        }
    };

    
    private DrawableFilter<MouldDrawable> imageCallback = new DrawableFilter<MouldDrawable>() {
        @Override
        public boolean accept(MouldDrawable drawable) {
        	selectItem(drawable);
            return imageItemListener != null && imageItemListener.accept(drawable);
        }
    };


    /**
     * The color item uses the same pattern, although selectItem resets flags only on text and
     * image items.
     */
    private DrawableFilter<SolidColorDrawable> colorCallback = new DrawableFilter<SolidColorDrawable>() {
        @Override
        public boolean accept(SolidColorDrawable drawable) {
            selectItem(drawable);

            return colorItemListener != null && colorItemListener.accept(drawable);
        }
    };

    /**
     * Triggers a redraw by passing the current time, truncated to int, to the view's
     * removeDrawable. It is called after selection, highlight and animation changes.
     */
    @Override
	public void invalidate() {
		view.removeDrawable((int) System.currentTimeMillis());
	}


	public View getView() {
		return (View) view;
	}



    /**
     * Holds the view's lock while freeing items. Color, overlay and shading lists keep their
     * recycled items, image and text lists are also emptied, and secondary lists are not touched.
     */
    public void releaseAll() {
        synchronized (view) {
            recycleColorItems();
            recycleOverlayItems();
            this.highlighter.recycle();
            recycleShadingItems();
            clearImageItems();
            clearTextItems();
        }
    }

    /**
     * These package-private helpers recycle each item but leave it in its list.
     */
    void recycleColorItems() {
        for (Drawable colorItem : colorItems) {
            ((ItemDrawable) colorItem).recycle();
        }
    }


    void recycleShadingItems() {
        for (Drawable shadingItem : shadingItems) {
            ((ItemDrawable) shadingItem).recycle();
        }
    }


    void recycleOverlayItems() {
        for (Drawable overlayItem : overlayItems) {
            ((ItemDrawable) overlayItem).recycle();
        }
    }

    /**
     * Builds the view, links the animator to this object and to the view, and sizes the view to
     * width by height. The same rect serves as draw rect and as item bounds. animationListener is
     * already non-null here because field initializers run before the constructor body.
     */
    public ProductCenter(Context context, int width, int height) {
        this.bounds = new Rect(0, 0, width, height);
        view = new UI(context, 2);
        animator = new SlideUIAnimator(this);

        animator.setListener(animationListener);
        view.setUIAnimator(animator);

        resources = context.getResources();
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setDrawRect(bounds);

        registerLayers();
        
        setupTouchListener();
        
        initHighlighter(context);
    }

    /**
     * Registers each primary list under its layer id and limits touch handling to the text (6),
     * image (3) and color (1) layers. It then supplies the secondary lists for the same ids.
     */
    private void registerLayers() {
        view.addDrawables(1, colorItems);
        view.addDrawables(2, shadingItems);
        view.addDrawables(4, overlayItems);
        view.addDrawables(3, imageItems);
        view.addDrawables(5, decorations);
        view.addDrawables(6, textItems);

        view.setOnTouchLayout(6, 3, 1);

        view.setDrawables(1, secondaryColorItems);
        view.setDrawables(2, secondaryShadingItems);
        view.setDrawables(4, secondaryOverlayItems);
        view.setDrawables(3, secondaryImageItems);
        view.setDrawables(6, secondaryTextItems);
        view.setDrawables(5, secondaryDecorations);
    }

    private void setupTouchListener() {
        // Every touch first empties the highlight, so only the current gesture's outlines remain.
        view.setOnUITouchListener(new OnUITouchListener() {
            @Override
            public void onTouch(Drawable item, int layer, Drawable otherItem, int otherLayer, MotionEvent event) {
                highlighter.recycle();
                switch (layer) {
                    case 1:
                        handleBackgroundTouch(item, layer, otherItem, otherLayer, event);
                        break;
                    case 3:
                        // For image items the touched item is outlined. While the gesture is not
                        // an ACTION_UP, the other reported item is outlined too when it also lies
                        // in layer 3.
                        highlighter.addRect(item.getBounds());
                        if (otherLayer == 3 && event.getAction() != MotionEvent.ACTION_UP) {
                            highlighter.addRect(otherItem.getBounds());
                        }
                        handleItemDown(item, layer, otherItem, otherLayer, event);
                        break;
                    case 6:
                        handleItemRelease(item, layer, otherItem, otherLayer, event);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * The stroke width comes from the dp_3 dimension resource. Because the outline sits in the
     * decorations list, it is drawn as layer 5.
     */
    private void initHighlighter(Context context) {
        highlighter = new OutlineRectDrawable();
        highlighter.setStrokeWidth(context.getResources().getDimension(R.dimen.dp_3));
        decorations.add(highlighter);
    }

    /**
     * Asks the view to refresh one layer by id. drawableCallback calls this with -1 for drawables
     * of an unmatched class.
     */
    public void refreshLayer(int layerId) {
        view.removeDrawable(layerId);
    }

    /**
     * Fills a two-element array with the view's x and y position in its window, via
     * getLocationInWindow.
     */
    @Override
    public int[] getTouchLayerIds() {
        int[] layers = new int[2];
        view.getLocationInWindow(layers);
        return layers;
    }

    /**
     * Fires the color item's click on ACTION_UP, but only when no second item is reported or the
     * second item is the same one. Other actions are ignored.
     */
    private void handleBackgroundTouch(Drawable backgroundItem, int backgroundLayer, Drawable discardItem, int discardLayer, MotionEvent event) {
        Logger.debug("ProductCenter","onBackgroundTouch: ...." + backgroundLayer + "-" + discardLayer);

        if(discardItem == null || backgroundItem.equals(discardItem)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    ((ItemDrawable) backgroundItem).performClick();
                    break;
            }
        }
    }

    /**
     * Text items follow the same rule: a click fires on ACTION_UP when the gesture did not involve
     * a different item.
     */
    private void handleItemRelease(Drawable item, int action, Drawable discardItem, int discardAction, MotionEvent event) {
        if(discardItem == null || item.equals(discardItem)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    ((ItemDrawable) item).performClick();
                    break;
            }
        }
    }

    /**
     * Image items click on ACTION_DOWN instead. Every event, including that down, is then passed
     * to the MouldDrawable along with the other item and its layer.
     */
    private void handleItemDown(Drawable item, int action, Drawable discardItem, int discardAction, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ItemDrawable) item).performClick();
                break;
        }

        ((MouldDrawable) item).dispatchTouch(discardItem, discardAction, event);
    }




    public boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

	public Rect getBounds() {
		return this.bounds;
	}

	/**
	 * Creates the shading item on first use and adds it before setting the bitmap, so its bounds
	 * already exist when ShadingDrawable sizes its tiles. Otherwise it updates the first primary
	 * shading item.
	 */
	public void setShadingBitmap(Bitmap shadingBitmap) {
        if((secondaryMode && secondaryShadingItems.size() == 0) || shadingItems.size() == 0) {
            ShadingDrawable newShadingItem = new ShadingDrawable();
            addShadingItem(newShadingItem);
            newShadingItem.setShadingBitmap(shadingBitmap);
        } else {
            ((ShadingDrawable) shadingItems.get(0)).setShadingBitmap(shadingBitmap);
        }

	}

	/**
	 * Optional listener that receives the start, repeat and end events forwarded by
	 * animationListener.
	 */
	public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.userAnimationListener = animationListener;
	}


    public void setListener(MouldDrawable.OnDropListener onDropListener) {
        clickListener = onDropListener;
    }

    /**
     * Gives the item the refresh callback, the shared placeholder bitmaps and the click listeners,
     * then adds it to the list chosen by secondaryMode. Unlike items going through addItem, it
     * gets no bounds here.
     */
    public void addImageItem(MouldDrawable mouldImageDrawable) {
        mouldImageDrawable.setCallback(drawableCallback);

        if(this.pixelDeficiencyBitmap == null || this.pixelDeficiencyBitmap.isRecycled()) {
            this.pixelDeficiencyBitmap = BitmapFactory.decodeResource(resources, R.mipmap.pixel_deficiency);
        }

        if(addPictureBitmap == null || addPictureBitmap.isRecycled()) {
            addPictureBitmap = BitmapFactory.decodeResource(resources, R.mipmap.add_picture);
        }

        mouldImageDrawable.setOverlay(pixelDeficiencyBitmap);

        mouldImageDrawable.setShade(addPictureBitmap);

        mouldImageDrawable.setListener(clickListener);

        mouldImageDrawable.setListener(imageCallback);

        if(secondaryMode) {
            this.secondaryImageItems.add(mouldImageDrawable);
        } else {
            this.imageItems.add(mouldImageDrawable);
        }
    }


	public void setTextItemListener(DrawableFilter<ProductTextDrawable> textItemListener) {
		this.textItemListener = textItemListener;
	}


	/**
	 * Text items also get this object as owner before joining the primary or secondary list.
	 */
	public void addTextItem(ProductTextDrawable productTextDrawable) {
		productTextDrawable.setCallback(drawableCallback);
		productTextDrawable.setListener(textCallback);
        productTextDrawable.setOwner(this);

        if(secondaryMode) {
            secondaryTextItems.add(productTextDrawable);
        } else {
            textItems.add(productTextDrawable);
        }

	}

    /**
     * Applies the color to primary text items only.
     */
    public void setTextColor(String color) {
        for (Drawable textItem : textItems) {
            ((ProductTextDrawable) textItem).setColor(color);
        }
    }

    /**
     * Stores the flag, switches shadows on the primary image items and redraws.
     */
    public void setSelectionEnabled(boolean flag) {
        selectionEnabled = flag;

        for (Drawable imageItem : imageItems) {
            ((MouldDrawable) imageItem).setShadowEnabled(flag);
        }

        invalidate();
    }



    /**
     * Synchronized on this object. Returns the first image item in the current mode's list whose
     * getId matches, or null when none does.
     */
    public synchronized MouldDrawable findImageItemById(int imageId) {
        MouldDrawable foundItem = null;

        for (Drawable image : (secondaryMode ? secondaryImageItems : imageItems)) {
            if(((MouldDrawable)image).getId() == imageId) {
                foundItem = (MouldDrawable) image;
                break;
            }
        }
        return foundItem;
    }

    /**
     * Moves from x equal to the width down to 0 over 300 ms; a 720-pixel-wide view goes from 720
     * to 0. The view's clearDrawables runs right after the animation starts.
     */
    public void slideIn() {
        startAnimation(bounds.width(), 0, 300);
        view.clearDrawables();
    }

    /**
     * Uses the same lazy single-item pattern as setShadingBitmap, for the overlay layer's
     * ImageDrawable.
     */
    public void setOverlayBitmap(Bitmap overlayBitmap) {
        if((secondaryMode && secondaryOverlayItems.size() == 0) || overlayItems.size() == 0) {
            ImageDrawable newOverlayItem = new ImageDrawable();
            addOverlayItem(newOverlayItem);
            newOverlayItem.setBitmap(overlayBitmap);
        } else {
            ((ImageDrawable) overlayItems.get(0)).setBitmap(overlayBitmap);
        }
    }



    public void setColorItemListener(DrawableFilter<SolidColorDrawable> colorItemListener) {
        this.colorItemListener = colorItemListener;
    }

    public void setImageItemListener(DrawableFilter<MouldDrawable> imageItemListener) {
        this.imageItemListener = imageItemListener;
    }

    /**
     * Uses the same pattern for the color item, which also gets colorCallback as its click filter
     * in addColorItem.
     */
    public void setColorValue(String colorText) {
        if((secondaryMode && secondaryColorItems.size() == 0) || colorItems.size() == 0) {
            SolidColorDrawable newSolidColorItem = new SolidColorDrawable();
            addColorItem(newSolidColorItem);
            newSolidColorItem.setColorText(colorText);
        } else {
            ((SolidColorDrawable) colorItems.get(0)).setColorText(colorText);
        }
    }


    /**
     * Searches primary text items by their productId field rather than getId. Returns the first
     * match or null.
     */
    public ProductTextDrawable findTextItemById(int viewId) {
        ProductTextDrawable foundItem = null;
        for (Drawable productText : textItems) {
            if(((ProductTextDrawable) productText).productId == viewId) {
                foundItem = (ProductTextDrawable) productText;
                break;
            }
        }

        return foundItem;
    }


    /**
     * Runs the reverse move of slideIn, from 0 out to the width, over 300 ms.
     */
    public void slideOut() {
        startAnimation(0, bounds.width(), 300);
        view.clearDrawables();
    }

    /**
     * In primary mode, an empty shading list first gets a bitmap-less item through
     * setShadingBitmap(null), so get(0) succeeds. The color is then stored and applied when a
     * bitmap arrives. In secondary mode the color is dropped if no item exists.
     */
    public void setShadingColor(String colorText) {

        if(secondaryMode) {
            if (secondaryShadingItems.size() > 0) {
                ((ShadingDrawable) secondaryShadingItems.get(0)).setShadingColor(colorText);
            }
        } else {
            if (shadingItems.isEmpty()) {
                setShadingBitmap(null);
            }

            ((ShadingDrawable) shadingItems.get(0)).setShadingColor(colorText);
        }

    }


    /**
     * Writes the horizontal move into the animator fields, with the vertical offset fixed at 0,
     * and only then starts it with direction 1.
     */
    private void startAnimation(float startX, float endX, long duration) {
        animator.startX = startX;
        animator.endX = endX;
        animator.startY = animator.endY = 0;
        animator.duration = duration;
        animator.setDirection(1);
        animator.start();
    }

    /**
     * Forwards each animation event to the caller listener when one is set. On the end event it
     * also redraws, after forwarding.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            Logger.debug("ProductCenter", "onAnimationEnd: ........");

            Logger.debug("ProductCenter", "onAnimationEnd2: ........");

            if(userAnimationListener != null) {
                userAnimationListener.onAnimationEnd(animation);
            }
            invalidate();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if(userAnimationListener != null) {
                userAnimationListener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if(userAnimationListener != null) {
                userAnimationListener.onAnimationStart(animation);
            }
            Logger.debug("ProductCenter", "onAnimationStart: " + secondaryImageItems);
        }
    };


    /**
     * colorCallback is attached before the item is stored.
     */
    private void addColorItem(SolidColorDrawable item) {
        item.setListener(colorCallback);
        if(secondaryMode) {
            addItem(secondaryColorItems, item);
        } else {
            addItem(colorItems, item);
        }
    }



    private void addOverlayItem(ImageDrawable item) {
        if(secondaryMode) {
            addItem(secondaryOverlayItems, item);
        } else {
            addItem(overlayItems, item);
        }

    }


    private void addShadingItem(ShadingDrawable item) {
        if(secondaryMode) {
            addItem(secondaryShadingItems, item);
        } else {
            addItem(shadingItems, item);
        }
    }


    /**
     * Keeps the color, overlay and shading lists to one item: adding to a non-empty list throws
     * IllegalStateException. The item gets the refresh callback and the full bounds rect before it
     * is listed.
     */
    private void addItem(List<Drawable> target, ItemDrawable item) {
        if(!target.isEmpty()) {
            throw new IllegalStateException("this item can't be set twice");
        }
        item.setCallback(drawableCallback);
        item.setBounds(bounds);
        target.add(item);
    }


    /**
     * These getters read the primary lists in insertion order, so the i-th text, size and mode
     * status all describe the same text item.
     */
    public List<PointF> getImagePoints() {
        ArrayList<PointF> imagePoints = new ArrayList<PointF>();
        for (Drawable drawable : imageItems) {
            MouldDrawable item = (MouldDrawable) drawable;
            imagePoints.add(item.getImageCenter());
        }
        return imagePoints;
    }

    /**
     * Collects one adjusted matrix per primary image item, in list order.
     */
    public List<Matrix> getImageMatrices() {
        ArrayList<Matrix> imageMatrix = new ArrayList<Matrix>();
        for (Drawable drawable : imageItems) {
            MouldDrawable item = (MouldDrawable) drawable;
            imageMatrix.add(item.getAdjustedMatrix());
        }

        return imageMatrix;
    }

    public List<String> getTextItemTexts() {
        ArrayList<String> texts = new ArrayList<String>();

        for (Drawable drawable : textItems) {
            ProductTextDrawable item = (ProductTextDrawable) drawable;
            texts.add(item.getText());
        }

        return texts;
    }

    public List<Float> getTextItemSizes() {
        ArrayList<Float> sizes = new ArrayList<Float>();
        for (Drawable drawable : textItems) {
            ProductTextDrawable item = (ProductTextDrawable) drawable;
            sizes.add(item.getSize());
        }

        return sizes;
    }

    /**
     * Recycles every text item, then empties the list so findTextItemById and the getters no
     * longer see them.
     */
    void clearTextItems() {
        for (Drawable textItem : textItems) {
            ((ItemDrawable)textItem).recycle();
        }
        textItems.clear();
    }

    /**
     * Does the same for image items, which also drops them from getImagePoints and
     * getImageMatrices.
     */
    void clearImageItems() {
        for (Drawable imageItem : imageItems) {
            ((ItemDrawable) imageItem).recycle();
        }
        imageItems.clear();
    }

    public void onResume() {

    }

    /**
     * Empties the highlight outline and redraws.
     */
    public void clearHighlight() {
        highlighter.recycle();
        invalidate();
    }

    /**
     * Clears the selected flag on every primary text and image item, then sets it on the given
     * item.
     */
    private void selectItem(ItemDrawable productText) {
        if (textItems != null) {
            for(Drawable textItem : textItems) {
                ((ItemDrawable)textItem).setSelected(false);
            }
        }

        if (imageItems != null) {
            for(Drawable imageItem : imageItems) {
                ((ItemDrawable)imageItem).setSelected(false);
            }
        }

        productText.setSelected(true);

    }

    /**
     * Returns the mode status of each primary text item, in list order.
     */
    public List<Integer> getTextModeStatuses() {
        ArrayList<Integer> statuses = new ArrayList<Integer>();

        for (Drawable drawable : textItems) {
            ProductTextDrawable item = (ProductTextDrawable) drawable;
            statuses.add(item.getModeStatus());
        }
        return statuses;
    }


}
