/*
 * Interface for a text item exposing its text, sizes, colour, font, PointF position, width, height
 * and id, plus calls to invalidate it, clear its text size, set a background Drawable and a mode
 * status.
 */
package com.telroria.ttmy.bean;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

public interface IProductText {
     void invalidateText();
     String getText();
     float getSize();
    PointF getTextPointF();

     float getDefaultSize();

     void setDefaultSize(float defaultSize);

     String getColor();

     String getFont() ;

     void setText(String text);

     int width();

     int height();

     int getId();

     void clearTextSize();

     void setBackgroundDrawable(Drawable drawable);

     void setModeStatus(int modeStatus);
}
