/*
 * Draws a string inside a rectangle, breaking lines at '\n' and wherever the measured width would
 * pass the box width, and draws only as many lines as the box height holds at the current size.
 * setLayout sets the box, text, size range and font. Later setText calls may step the size down or
 * up by 2 to fit, unless mode is above 0. Each draw records the auto-wrap positions, and getText
 * consumes them to emit the text with '\r' at each wrap and a trailing "\r\rLINE#n" marker.
 * stripMarkers, parseLineCount and toPlainText read that form back.
 */
package com.telroria.ttmy.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.IProductText;

import java.util.LinkedList;

public class ProductTextDrawable extends ItemDrawable implements IProductText {

    /** alignment: left alignment. */
    private final static int ALIGN_LEFT = 0;

    /** alignment: center. */
    private final static int ALIGN_CENTER = 1;

    /** alignment: right alignment. */
    private final static int ALIGN_RIGHT = 2;

    /** 自动调整大小的模式. */
    private int mode;

    /** line count. */
    private int lineCount;

    /** the alignment. */
    private int alignment = ALIGN_LEFT;

    /** the background drawable. */
    private Drawable background;

    /** the bounds. */
    private final RectF bounds = new RectF();

    /** default size. */
    private float defaultSize;

    /** the text drawable's color. */
    private String color;

    /** the maximum number of lines. */
    private int maxLines;

    /** space between multiple lines. */
    private float lineSpacing;

    /**
     * Current text size. applySize and setTextSize keep it in step with paint's size, and fitting
     * moves it between minSize and maxSize.
     */
    private float size;

    /** the text paint. */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /** the measure paint. */
    private final TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /** the maximal size of the text. */
    private float maxSize;

    /** the minimal size of the text. */
    private float minSize;

    /** 字体. */
    private String font;

    /**
     * setFont joins this prefix to the font name with no separator added.
     */
    private static final String fontDir = App.fontDir;

    /** the text. */
    String text;

    /** 产品ID. */
    int productId;

    /** 缓存所有自动换行的位置. */
    private final LinkedList<Integer> lineBreaks = new LinkedList<Integer>();

    // A text drawable accepts no items.
    @Override
    protected boolean acceptItem(ItemDrawable item) {
        return false;
    }

    /** Runs on a click after the owner's listener (which selects the item). */
    private DrawableFilter<ProductTextDrawable> clickFilter;

    public void setClickFilter(DrawableFilter<ProductTextDrawable> clickFilter) {
        this.clickFilter = clickFilter;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The filter is called before the || test, so it runs on every click even when super
        // already handled it; the result is true if either one handled it.
        return clickFilter != null ? clickFilter.accept(this) || handled : handled;
    }

    /**
     * @param paint
     * @return height of one line
     */
    private float lineHeight(TextPaint paint) {
        // ascent is negative, so descent - ascent is the font's full height; lineSpacing is a
        // fraction of the text size added on top, e.g. size 20 with lineSpacing 0.2 adds 4 px.
        return paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent + paint.getTextSize() * lineSpacing;
    }

    /**
     * count lines.
     * 
     * @param chars characters.
     * @param paint the paint .
     * @return line count.
     */
    private int countLines(char[] chars, TextPaint paint) {
        float lineHeight = lineHeight(paint);
        int lastCharIndex = chars.length;
        Rect tmp = new Rect();
        int lineCount = 1;
        int height = 0;
        // Repeats drawLines' wrapping without drawing, and returns at least 1, even for no
        // characters.
        for (int i = 0, start = 0, end; i < lastCharIndex; i++) {
            // height grows on every wrap, so this stops the count once the box is overfilled; it
            // also ends the loop when one character is wider than the box, which would otherwise
            // wrap at the same index again and again.
            if (height > bounds.height())
                break;
            // getTextBounds takes a character count, so end is the length of the segment from
            // start through i, not an end index; on overflow i is stepped back so that character
            // begins the next line.
            end = i - start + 1;
            paint.getTextBounds(chars, start, end, tmp);
            float lineWidth = tmp.width();
            if (chars[i] == '\n') {
                lineCount++;
                height += lineHeight;
                start = i + 1;
            } else if (lineWidth > bounds.width()) {
                lineCount++;
                i--;
                height += lineHeight;
                start = i + 1;
            } else if (i == lastCharIndex - 1)
                break;
        }
        return lineCount;
    }

    /**
     * 计算行数.
     * 
     * @param textSize the height of one line
     * @return lines.
     */
    private int linesFor(float textSize) {
        // Divides the box height by the line height and rounds up only when the fraction is over
        // 0.8: height 100 over 24 is 4.17 and gives 4, over 20.5 it is 4.88 and gives 5; a
        // non-positive line height gives 0.
        int linesFor = 0;
        if (textSize > 0) {
            float newMaxLines = bounds.height() / textSize;
            if (newMaxLines - (int) newMaxLines > 0.8f) {
                newMaxLines++;
            }
            linesFor = (int) newMaxLines;
        }
        return linesFor;
    }

    /**
     * set the maximal lines.
     * 
     * @param newMaxLines the maximal lines.
     */
    private void setFittedLines(int newMaxLines) {
        this.maxLines = newMaxLines;
    }

    /**
     * Attempts to fit text into the current (maxLines, lineSpacing) configuration by increasing
     * font size.
     * 
     * @param oldText
     * @param newText
     * @param lineCount
     */
    private void growToFit(String oldText, String newText, int lineCount) {
        // Runs only when the text fits within maxLines and did not get longer. It tries sizes 2 px
        // apart above size up to maxSize, e.g. 22, 24 ... 30 from 20 with maxSize 30. It stops at
        // the first size that needs more lines than the box holds, and it keeps the largest size
        // whose fitting line count stays within maxLines; measurePaint takes the trial sizes so
        // the drawing paint is untouched.
        if (!(maxLines < lineCount) && newText.length() <= oldText.length()) {
            float lastFittingSize = 0;
            int lastFittingLines = 1;

            measurePaint.set(paint);

            final char[] textCharArray = text.toCharArray();
            float testSize = size;
            while ((testSize += 2.0f) <= maxSize) {
                measurePaint.setTextSize(testSize);
                int fittingLines = linesFor(lineHeight(measurePaint));
                if (countLines(textCharArray, measurePaint) > fittingLines) {
                    break;
                } else if (fittingLines <= maxLines) {
                    lastFittingSize = testSize;
                    lastFittingLines = fittingLines;
                }
            }
            // 0 means no larger size fitted, so size and maxLines stay as they were.
            if (lastFittingSize != 0) {
                setFittedLines(lastFittingLines);
                setTextSize(lastFittingSize);
            }

        }
    }

    public void setLayout(String text, float textSize, String font, float dx, float dy, float width, float height,
            float lineSpacing) {
        bounds.set(dx, dy, dx + width, dy + height);
        this.lineSpacing = lineSpacing;
        setBounds((int) dx, (int) dy, (int) (dx + width), (int) (dy + height));

        if (background != null) {
            background.setBounds(-5, 0, (int) width, (int) height);
        }

        // setText runs before applySize, so any size that fitting picks inside it is replaced on
        // the next line, and maxLines is then reset from the new line height.
        setText(text);
        // The given size is also the ceiling for growing, and size / 1.2 is the floor for
        // shrinking, e.g. 24 allows shrinking to 20.
        applySize(textSize, textSize / 1.2f);
        setFont(font);
        setFittedLines(linesFor(lineHeight(paint)));// init maxline
    }

    /**
     * 
     * @param size The size of the text
     * @param minSize minimal size.
     */
    private void applySize(float size, float minSize) {
        this.size = size;
        this.minSize = minSize;
        maxSize = size;
        this.paint.setTextSize(size);
    }

    /**
     * Attempts to fit text into the current (maxLines, lineSpacing) configuration by reducing
     * font size.
     * 
     * @param oldText
     * @param newText
     * @param lineCount
     */
    private void shrinkToFit(String oldText, String newText, int lineCount) {
        // Runs only when the text needs more lines than maxLines and got longer. Starting from the
        // whole new text, it lowers the size 2 px at a time until the lines fit or the size would
        // drop below minSize. In that case it retries with a prefix one character shorter, but
        // never shorter than the old text. The first fit sets size and maxLines; only the size is
        // applied, and the text itself is kept whole.
        if (maxLines < lineCount && newText.length() > oldText.length()) {
            int lastCharIndex = newText.length();
            while (lastCharIndex > oldText.length()) {
                char[] chars = text.substring(0, lastCharIndex).toCharArray();
                float textSize = size;
                while (true) {
                    textSize -= 2;
                    if (textSize < minSize) {
                        lastCharIndex--;
                        break;
                    } else {
                        measurePaint.set(paint);
                        measurePaint.setTextSize(textSize);
                        int fittingLines = linesFor(lineHeight(measurePaint));
                        if (countLines(chars, measurePaint) <= fittingLines) {
                            setFittedLines(fittingLines);// when break, update lines
                            setTextSize(textSize);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void clearTextSize() {
        // Negative modes and mode 1 drop to 0, which turns fitting back on; modes 2 and above are
        // kept.
        if (mode <= 1) {
            mode = 0;
        }
    }

    /**
     * Draws count characters from start at y 0 of the already translated canvas. For centre or
     * right alignment the segment is measured and offset within the box width, e.g. a 60 px
     * segment in a 100 px box starts at 20 when centred.
     */
    void drawLine(char[] chars, int start, int end, Rect tmp, Canvas canvas) {
        float left = 0;
        if (alignment != ALIGN_LEFT) {
            paint.getTextBounds(chars, start, end, tmp);
            switch (alignment) {
                case ALIGN_CENTER:
                    left = (bounds.width() - tmp.width()) / 2;
                    break;
                case ALIGN_RIGHT:
                    left = (bounds.width() - tmp.width());
                    break;
                default:
                    left = 0;
                    break;
            }
        }
        canvas.drawText(chars, start, end, left, 0, paint);
    }

    /**
     * 绘制所有能显示的行，并记录自动换行的位置.
     * 
     * @param canvas
     */
    private void drawLines(Canvas canvas) {

        // Recomputed on every draw as the number of lines the box can hold, not the number drawn;
        // getText writes this value after LINE#.
        final float lineHeight = lineHeight(paint);
        lineCount = linesFor(lineHeight);
        // top is negative, so translating by -top moves the first baseline down until the tallest
        // glyphs start at the box top.
        float fixNegativeTop = paint.getFontMetrics().top;

        if (text == null) {
            lineBreaks.clear();
            return;
        }

        int line = 1;
        int lastCharIndex = text.length();
        int end = 0;
        Rect tmp = new Rect();
        final char[] chars = text.toCharArray();

        int saveCount = canvas.save();
        canvas.translate(0, -fixNegativeTop);
        lineBreaks.clear();
        for (int i = 0, start = 0; i < lastCharIndex && line <= lineCount; i++) {//循环所有文字
            end = i - start + 1;
            paint.getTextBounds(chars, start, end, tmp);
            float lineWidth = tmp.width();

            if (chars[i] == '\n') {//处理换行符\n
                // The segment includes the '\n' itself, and no wrap is recorded because the
                // newline already marks the break.
                drawLine(chars, start, end, tmp, canvas);
                if (++line > lineCount) {
                    break;
                }
                canvas.translate(0, lineHeight);
                start = i + 1;
            } else if (lineWidth > bounds.width()) {//处理自动换行的情况
                // The character that overflowed is left out. i, where the next line starts, is
                // recorded in increasing order as getText's insert offsets need. i is then stepped
                // back so the character is measured again at the start of the next line.
                end--;
                drawLine(chars, start, end, tmp, canvas);//绘制这一段
                lineBreaks.offer(i);

                if (++line > lineCount) {
                    break;
                }
                canvas.translate(0, lineHeight);//画布移动到下一行
                i--;
                start = i + 1;
            } else if (i == lastCharIndex - 1) {//循环到末尾仍然没到最大宽度
                drawLine(chars, start, end, tmp, canvas);
                break;
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setDrawingEnabled(boolean drawingEnabled) {
    }

    /**
     * 0 is left, 1 centre, 2 right; any other value draws at the left edge through drawLine's
     * default branch.
     */
    public void setAlignment(int align) {
        alignment = align;
    }

    /**
     * Offset 5 px left of the box and sized from the current bounds, which are empty until
     * setLayout sizes it again.
     */
    public void setBackground(Drawable background) {
        this.background = background;
        if (this.background != null) {
            this.background.setBounds(-5, 0, (int) bounds.width(), (int) bounds.height());
        }
    }

    public void incrementMode() {
        if (mode > 0 && mode < 10) {
            mode++;
        }
    }

    public int getModeStatus() {
        return mode;
    }

    /**
     * Cuts everything from the last "\r\rLINE#" and removes every '\r', e.g. "ab\rcd\r\rLINE#3"
     * becomes "abcd". A marker at index 0 is not cut; only its '\r' characters go.
     */
    public static String stripMarkers(String text) {
        String st = "\r\rLINE#";
        int end = text.lastIndexOf(st);
        if (end > 0) {
            text = text.substring(0, end).replaceAll("\r", "");
        } else {
            text = text.replaceAll("\r", "");
        }
        return text;
    }

    @Override
    public void invalidateText() {
        invalidateSelf();
    }

    @Override
    public void recycle() {
    }

    public void setColor(String color) {
        this.color = color;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and by
        // then the color field is already updated.
        paint.setColor(Color.parseColor(color));
    }

    public void setTextSize(float size) {
        this.size = size;
        paint.setTextSize(size);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        if (background != null) {
            background.draw(canvas);
        }
        drawLines(canvas);

        canvas.restoreToCount(saveCount);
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

    @Override
    public int getId() {
        return productId;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public String getText() {
        // Inserts '\r' at each wrap position from the last draw and shifts each later index by the
        // count already inserted, then appends the marker: "abcdef" wrapped at 3 with 4 lines
        // fitting gives "abc\rdef\r\rLINE#4". Reading empties the list, so a second call without a
        // new draw has no wrap markers.
        String tmpStr = new String();
        if (TextUtils.isEmpty(text)) {
            tmpStr = "";
        } else {
            StringBuilder builder = new StringBuilder(text);
            int addIndex = 0;
            while (!lineBreaks.isEmpty()) {
                builder.insert(lineBreaks.remove() + addIndex, '\r');
                addIndex += 1;
            }
            builder.append("\r\rLINE#").append(lineCount);
            tmpStr = builder.toString();
        }
        return tmpStr;
    }

    @Override
    public PointF getTextPointF() {
        // The first two entries of owner.getTouchLayerIds() serve as the x and y origin, and the
        // box's top-left corner is added to them; without an owner the point is (0, 0).
        if (owner != null) {
            int[] location = owner.getTouchLayerIds();
            return new PointF(location[0] + bounds.left, location[1] + bounds.top);
        }

        return new PointF();
    }

    @Override
    public int height() {
        return (int) bounds.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        setBackground(background);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setDefaultSize(float size) {
        defaultSize = size;
    }

    public void setId(int id) {
        productId = id;
    }

    @Override
    public void setModeStatus(int mode) {
        // -1 advances the mode through incrementMode, which only moves a mode already in 1..9 and
        // stops at 10; any other value is stored as it is.
        if (mode == -1) {
            incrementMode();
        } else {
            this.mode = mode;
        }
    }

    @Override
    public void setText(String text) {
        int lineCount;
        // The check runs before stripping, so only an argument identical to the stored text
        // returns early; text carrying markers from getText is always processed again.
        if (text != null && text.equals(this.text)) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            text = stripMarkers(text);
        }

        final String oldText = this.text;
        this.text = text;
        lineBreaks.clear();

        // Fitting needs an earlier text to compare lengths with, so the first text set never
        // resizes. At most one of the two calls acts, because one needs a longer text and the
        // other a text that is no longer.
        if (oldText != null && text != null && mode <= 0) {
            final char[] textCharArray = text.toCharArray();
            lineCount = countLines(textCharArray, paint);
            shrinkToFit(oldText, text, lineCount);
            growToFit(oldText, text, lineCount);
        }
        invalidateSelf();
    }

    /**
     * 解析文本末尾标记中的行数, 没有标记时返回-1.
     * 
     * @param text
     * @return
     */
    public static int parseLineCount(String text) {
        // Returns the number after the last marker, or 0 when nothing follows it, e.g.
        // "ab\r\rLINE#3" gives 3. A marker at index 0 counts as absent. Non-numeric content after
        // the marker makes Integer.parseInt throw NumberFormatException.
        String st = "\r\rLINE#";
        int end = text.lastIndexOf(st);
        int start;
        if (end > 0) {
            start = end;
            end = text.length();
            String sub = text.substring(start, end).replace(st, "");
            if (TextUtils.isEmpty(sub)) {
                start = 0;
            } else {
                start = Integer.parseInt(sub);
            }
        } else {
            start = -1;
        }
        return start;
    }

    public void setFont(String font) {
        this.font = font;
        Typeface tf;
        try {
            // A RuntimeException from loading the file falls back to Typeface.DEFAULT, so the
            // paint always gets a typeface.
            tf = Typeface.createFromFile(fontDir + font);
        } catch (RuntimeException e) {
            tf = Typeface.DEFAULT;
        }
        paint.setTypeface(tf);
    }

    /**
     * Works like stripMarkers but turns each '\r' into '\n', so wraps become hard breaks:
     * "abc\rdef\r\rLINE#4" becomes "abc\ndef".
     */
    public static String toPlainText(String text) {
        String st = "\r\rLINE#";
        int end = text.lastIndexOf(st);
        if (end > 0) {
            text = text.substring(0, end);
            text = text.replaceAll("\r", "\n");
        } else {
            text = text.replaceAll("\r", "\n");
        }
        return text;
    }

    @Override
    public int width() {
        return (int) bounds.width();
    }
}
