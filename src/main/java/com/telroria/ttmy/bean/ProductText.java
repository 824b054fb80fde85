/*
 * Wraps a TextView subclass whose text size is fitted automatically into a fixed rectangle given
 * by setBounds. A text watcher records the old text before each change and afterwards runs
 * resetSize. resetSize turns the rectangle height into a line limit, then tries shrinking the size
 * when the text grew and overflows, or enlarging it when the text shrank and fits, in 2 px steps
 * between minTextSize and maxSize. Line counts come from a simulated char-by-char wrap against the
 * rectangle width, not from the view's layout. Every size change goes through setSize because the
 * inner view rejects setTextSize, and fitting runs only while modeStatus is zero or below.
 */
package com.telroria.ttmy.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.image.Logger;

import java.util.HashMap;
import java.util.Map;

public class ProductText implements IProductText {
    /**
     * Marker annotation for setAlignment's parameter; it carries no value list, so it does not
     * restrict which ints callers pass.
     */
    @interface Alignment {
    }

    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;
    private static final int MODE_AUTO_TEXT_SIZE = 2;
    private static final String TAG = "ProductText";
    private final TextView view;
    private final TextPaint changePaint;
    /**
     * The text as it was just before the latest change, taken from the watcher or from setFont;
     * its length compared with afterText decides whether resetSize may shrink or grow the size.
     */
    private String beforeText;
    private String afterText;
    /**
     * Lower and upper limits, in px, for automatic sizing; setBounds sets them to textSize / 1.5
     * and textSize, so 30 gives a range of 20 to 30.
     */
    private float minTextSize;
    private float maxSize;

    private int textMode = 0;
    private float size;
    private String color;

    private String font;
    private String text;
    private float defaultSize;
    /**
     * Fitting runs only while this is zero or below; setModeStatus() counts it up from 1 to at
     * most 10, and clearTextSize resets it to 0 only when it is 1 or less.
     */
    private int modeStatus;

    /**
     * saveTextSize copies textSizes into savedTextSizes, and clearTextSize restores textSizes from
     * that copy.
     */
    private Map<Integer, Float> textSizes;
    private Map<Integer, Float> savedTextSizes;
    private PointF point;
    /**
     * The last value passed to the view's setMaxLines, cached so that setMaxLine touches the view
     * only when the count changes.
     */
    private int maxLines = Integer.MAX_VALUE;

    /**
     * The fitting rectangle from setBounds; the line calculations read only its width and height.
     */
    private RectF bounds;

    public ProductText(Context context) {
        view = new TextV(context);
        this.point = new PointF();
        this.changePaint = new TextPaint();
        this.textSizes = new HashMap<>();
        this.savedTextSizes = new HashMap<>();
        this.bounds = new RectF();
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        // setText fires this watcher during the call: before the change the old view text is
        // saved, and afterwards the text field already holds the new value, so resetSize can
        // compare the old and new lengths.
        this.view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                resetSize();
            }
        });
    }

    /**
     * Returns descent minus ascent of the integer font metrics; ascent is negative, so ascent -28
     * and descent 7 give 35 px, and the result is always a whole number.
     */
    private float calculateLineHeight(TextPaint textPaint) {

        return textPaint.getFontMetricsInt().descent - textPaint.getFontMetricsInt()
                .ascent;

    }

    /**
     * Counts the lines of lineHeight that fit in bounds.height(). With a height of 100, a line
     * height of 30 gives 3.33, kept as 3, while 26 gives 3.85, whose fraction passes 0.8, so 4. A
     * line height of zero or below yields 0.
     */
    private int calculateMaxLines(float lineHeight) {
        if (lineHeight > 0) {
            float v = bounds.height() / lineHeight;
            // round up when the remaining fraction of a line is large enough
            return (int) ((v - (int) v) > 0.8f ? v + 1 : v);

        }
        return 0;

    }

    /**
     * Estimates how many lines chars wrap to at the paint's size and bounds.width(), starting from
     * 1 even for empty input. count is the number of chars on the current line, and each step
     * re-measures all of them from the line's first char. Counting stops once the used height
     * passes bounds.height(), so beyond that point the result only shows that the text overflows.
     */
    private int calculateTotalLines(char[] chars, TextPaint textPaint) {
        int totalLines = 1;
        float lineHeight = calculateLineHeight(textPaint);
        int usedHeight = 0;
        int count = 0;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // A char wider than the bounds is retried on each new line, and only this height check
            // ends that repetition.
            if (usedHeight > bounds.height()) {
                break;
            }
            count++;
            float[] widths = new float[count];
            textPaint.getTextWidths(chars, i - (count - 1), count, widths);
            float width = 0;
            for (float textWidth : widths) {
                Logger.debug(TAG, "calculateTotalLines: " + textWidth);
                width += textWidth;
            }
            if (chars[i] == '\n') {
                usedHeight += lineHeight;
                totalLines++;
                count = 0;
            } else if (width > bounds.width()) {
                // the current char no longer fits: wrap and measure it again on the next line
                usedHeight += lineHeight;
                totalLines++;
                count = 0;
                i--;
            } else if (i == length - 1) {
                break;
            }
        }
        return totalLines;
    }

    /**
     * Runs after every text change and after setFont. The line limit comes from the current paint
     * and the bounds; shrinking is tried before growing, and each has its own guard on line count
     * and text lengths.
     */
    private void resetSize() {
        afterText = text;
        if (modeStatus <= 0) {
            final TextView textInfo = view;
            TextPaint paint = textInfo.getPaint();
            float lineHeight = calculateLineHeight(paint);
            int maxLine = calculateMaxLines(lineHeight);
            setMaxLine(textInfo, maxLine);
            textSmaller(maxLine);
            textBigger(maxLine);
        }
    }

    private void setMaxLine(TextView textInfo, int maxLine) {
        Logger.debug(TAG, "setMaxLine: " + maxLine);
        if (maxLine != maxLines) {
            maxLines = maxLine;
            textInfo.setMaxLines(maxLines);
        }
    }

    /**
     * Stores the size and applies it in px through setTextVSize, the only route past TextV's
     * throwing setTextSize.
     */
    private void setSize(float size) {
        this.size = size;
        ((TextV) view).setTextVSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Grows the size only when the view's line count fits within maxLine and the text did not get
     * longer. Sizes are tried in 2 px steps above the current one up to maxSize, and the loop
     * stops at the first size whose wrapped lines exceed the lines that fit. The largest size
     * whose fitting line count stays within maxLine wins: for example, size 20 with maxSize 30
     * tries 22, 24 and so on up to 30. If no step qualifies, maxTextSize stays 0 and nothing
     * changes.
     */
    private void textBigger(int maxLine) {
        if (maxLine >= view.getLineCount() && afterText.length() <= beforeText.length()) {
            float maxTextSize = 0;
            int remainLines = 1;
            changePaint.set(view.getPaint());
            char[] chars = text.toCharArray();
            float step = 2;
            for (float size = this.size; ; ) {
                size += step;
                if (size > maxSize) {
                    break;
                }
                changePaint.setTextSize(size);
                float lheight = calculateLineHeight(changePaint);

                int needLines = calculateMaxLines(lheight);
                int lines = calculateTotalLines(chars, changePaint);
                if (lines > needLines) {
                    break;
                }
                if (needLines <= maxLine) {
                    maxTextSize = size;
                    remainLines = needLines;
                }
            }

            if (maxTextSize != 0) {
                setMaxLine(view, remainLines);
                setSize(maxTextSize);
            }
        }
    }

    /**
     * Shrinks the size only when the view shows more lines than fit, the text did not get shorter,
     * and the simulated wrap of the new text also overflows. Prefix lengths are tried from the
     * full text down to one char longer than the old text. For each prefix, sizes are tried in 2
     * px steps below the current one down to minTextSize; for example, 30 with a minimum of 20
     * tries 28, 26, 24, 22 and 20. The first size at which the prefix fits is applied with its
     * line limit. The text itself is never cut, and if nothing fits the size is left unchanged.
     */
    private void textSmaller(int maxLine) {

        if (maxLine < view.getLineCount() && afterText.length() >= beforeText.length()) {
            int lines = calculateTotalLines(afterText.toCharArray(), view.getPaint());

            if (lines > maxLine) {
                changePaint.set(view.getPaint());

                int len = afterText.length();
                for (int i = len; i > beforeText.length(); ) {
                    int step = 2;
                    char[] chars = text.substring(0, i).toCharArray();
                    for (float size = this.size; ; ) {
                        size -= step;
                        if (size < minTextSize) {
                            break;
                        }
                        changePaint.set(view.getPaint());
                        changePaint.setTextSize(size);
                        int need = calculateMaxLines(calculateLineHeight(changePaint));
                        int real = calculateTotalLines(chars, changePaint);
                        if (real <= need) {
                            setMaxLine(view, need);
                            setSize(size);
                            return;
                        }
                    }
                    i--;
                }
            }

        }
    }

    /**
     * Restores textSizes from the last saveTextSize copy and resets modeStatus to 0, which
     * re-enables fitting; it does nothing when modeStatus is above 1.
     */
    @Override
    public void clearTextSize() {
        if (modeStatus <= 1) {
            modeStatus = 0;
            textSizes.clear();
            textSizes.putAll(savedTextSizes);
        }
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public float getDefaultSize() {
        return defaultSize;
    }

    @Override
    public String getFont() {
        return font;
    }

    /**
     * The view tag must be an Integer set through setViewTag: a null tag throws
     * NullPointerException on unboxing, and any other type throws ClassCastException.
     */
    @Override
    public int getId() {
        return (int) view.getTag();
    }

    public PointF getPoint() {
        return point;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * Returns the view's window coordinates, which can differ from point, the X and Y set on the
     * view within its parent; a new PointF is created on each call.
     */
    @Override
    public PointF getTextPointF() {
        final int[] location = new int[2];
        view.getLocationInWindow(location);

        return new PointF(location[0], location[1]);
    }

    public TextView getView() {
        return view;
    }

    public Object getViewTag() {
        return view.getTag();
    }

    public float getX() {
        return point.x;
    }

    public float getY() {
        return point.y;
    }

    @Override
    public int height() {
        return view.getHeight();
    }

    @Override
    public void invalidateText() {
    }

    public void saveTextSize() {
        savedTextSizes.clear();
        savedTextSizes.putAll(textSizes);
    }

    /**
     * Every case keeps the text at the top; values other than the three constants leave the
     * gravity unchanged.
     */
    public void setAlignment(@Alignment int alignment) {
        switch (alignment) {
            case ALIGNMENT_LEFT:
                view.setGravity(Gravity.START | Gravity.TOP);
                break;
            case ALIGNMENT_CENTER:
                view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                break;
            case ALIGNMENT_RIGHT:
                view.setGravity(Gravity.END | Gravity.TOP);
                break;
            default:
                break;
        }
    }

    public void setBackground(Drawable backgroundDrawable) {
        this.view.setBackground(backgroundDrawable);
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.view.setBackground(backgroundDrawable);
    }

    public void setBackgroundResource(int id) {
        this.view.setBackgroundResource(id);
    }

    /**
     * The rectangle must be set first because every line calculation reads it. Then come the text,
     * the size limits (textSize down to textSize / 1.5) and the font, whose resetSize fits the
     * text with the final typeface. Finally the line limit is recomputed from the final paint.
     */
    public void setBounds(String text, float textSize, String font, float x, float y, int width, int height) {
        bounds.set(x, y, x + width, y + height);
        view.setX(x);
        view.setY(y);
        view.setWidth(width);
        view.setHeight(height);
        setText(text);
        setTextSize(textSize, textSize / 1.5f);
        setFont(font);
        float lineHeight = calculateLineHeight(view.getPaint());
        int max = calculateMaxLines(lineHeight);
        setMaxLine(view, max);

    }

    public void setColor(String color) {
        this.color = color;
        this.view.setTextColor(Color.parseColor(color));
    }

    @Override
    public void setDefaultSize(float defaultSize) {
        this.defaultSize = defaultSize;
    }

    /**
     * The font name is appended directly to App.fontDir; a RuntimeException while loading, such as
     * one for a missing file, falls back to Typeface.DEFAULT.
     */
    public void setFont(String font) {
        this.font = font;
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile(App.fontDir + font);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "setFont:can't find font [" + App.fontDir + font + "]");
            typeface = Typeface.DEFAULT;
        }
        view.setTypeface(typeface);
        // Setting beforeText to the current text makes the old and new lengths equal, so resetSize
        // may either shrink or grow the size to suit the new typeface.
        beforeText = text;
        resetSize();
    }

    /**
     * Counts modeStatus up only while it is between 1 and 9, so it stops at 10, and a value of
     * zero or below is never changed.
     */
    public void setModeStatus() {
        if (modeStatus > 0 && modeStatus < 10) {
            ++modeStatus;
        }
    }

    /**
     * -1 asks for a count-up through setModeStatus(); any other value replaces the status.
     */
    @Override
    public void setModeStatus(int status) {
        if (status == -1) {
            setModeStatus();
        } else {
            this.modeStatus = status;
        }
    }

    public void setOnClickListener(View.OnClickListener click) {
        view.setOnClickListener(click);
    }

    public void setPoint(float x, float y) {
        this.point.set(x, y);
        setPoint(point);
    }

    /**
     * Keeps the caller's object itself, not a copy, so later setX, setY and setPoint(x, y) calls
     * change that same object.
     */
    public void setPoint(PointF point) {
        this.point = point;
        view.setX(point.x);
        view.setY(point.y);
    }

    /**
     * this.text is assigned before the view's setText so that the watcher's resetSize sees the new
     * value.
     */
    @Override
    public void setText(String text) {
        this.text = text;
        view.setText(this.text);
    }

    public void setTextSize(float textSize) {
        setTextSize(textSize, -1);
    }

    /**
     * A positive minSize turns on automatic sizing and makes size the upper limit; otherwise the
     * existing limits are kept.
     */
    public void setTextSize(float size, float minSize) {
        this.size = size;
        if (minSize > 0) {
            this.minTextSize = minSize;
            this.maxSize = size;
            this.textMode |= MODE_AUTO_TEXT_SIZE;
        }

        setSize(size);

    }

    public void setViewTag(Object viewTag) {
        view.setTag(viewTag);
    }

    public void setX(float x) {
        point.set(x, point.y);
        setPoint(point);
    }

    public void setY(float y) {
        point.set(point.x, y);
        setPoint(point);
    }

    @Override
    public int width() {
        return view.getWidth();
    }

    /**
     * A TextView whose public setTextSize always throws, so outside code cannot change the size
     * around the fitting logic; setTextVSize is the internal way in.
     */
    class TextV extends TextView {
        public TextV(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Deprecated
        @Override
        public void setTextSize(int unit, float size) {
            throw new IllegalStateException("this method has deprecated!");
        }

        void setTextVSize(int unit, float size) {
            super.setTextSize(unit, size);
        }


    }
}
