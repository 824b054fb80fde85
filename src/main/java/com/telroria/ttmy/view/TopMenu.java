/*
 * Title bar with left, center and right slots, each a clickable frame that holds a text and an
 * image, normally only one of them shown. The constructor inflates the menu_top layout to fill
 * this view and applies the TopMenu XML attributes. The public setters then switch a slot between
 * text and image, restyle its text, hide the whole slot or attach a click listener. The right slot
 * also carries a small counter badge.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.R;

public class TopMenu extends FrameLayout {

  FrameLayout leftButton;
  TextView leftText;
  ImageView leftImage;
  FrameLayout rightButton;
  TextView rightText;
  ImageView rightImage;
  TextView rightPoint;
  FrameLayout centerButton;
  TextView centerText;
  ImageView centerImage;
  View bottomLine;

  public TopMenu(Context context) {
    this(context, null);
  }

  public TopMenu(Context context, AttributeSet attrs) {
    super(context, attrs);

    // 从XML文件初始化控件
    View view = View.inflate(context, R.layout.menu_top, null);
    addView(view);
    // The layout was inflated without a parent, so its params exist only after addView; they are
    // then widened to fill this view.
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    view.setLayoutParams(params);

    // 从xml获取控件
    bottomLine = view.findViewById(R.id.bottom_line);
    leftText = (TextView) view.findViewById(R.id.left_text);
    leftImage = (ImageView) view.findViewById(R.id.left_image);
    leftButton = (FrameLayout) view.findViewById(R.id.left_button);
    centerText = (TextView) view.findViewById(R.id.center_text);
    centerImage = (ImageView) view.findViewById(R.id.center_image);
    centerButton = (FrameLayout) view.findViewById(R.id.center_button);
    rightText = (TextView) view.findViewById(R.id.right_text);
    rightImage = (ImageView) view.findViewById(R.id.right_image);
    rightButton = (FrameLayout) view.findViewById(R.id.right_button);
    rightPoint = (TextView) view.findViewById(R.id.right_point);

    // 从自定义XML获取控件属性
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopMenu);
      view.setPadding(
          (int) array.getDimension(12, 0),
          (int) array.getDimension(13, 0),
          (int) array.getDimension(14, 0),
          (int) array.getDimension(15, 0)
      );
      int leftRes = array.getResourceId(0, 0);
      // A title is read only when no image is given, so an image always wins; with neither, both
      // views keep their layout visibility.
      String leftTitle = leftRes == 0 ? array.getString(3) : null;
      int centerRes = array.getResourceId(1, 0);
      String centerTitle = centerRes == 0 ? array.getString(4) : null;
      int rightRes = array.getResourceId(2, 0);
      String rightTitle = rightRes == 0 ? array.getString(5) : null;
      // 处理图标和按钮
      if (leftTitle != null) {
        leftText.setText(leftTitle);
        leftImage.setVisibility(GONE);
      } else if (leftRes != 0) {
        leftImage.setImageResource(leftRes);
        leftText.setVisibility(GONE);
      }
      // Text colour and size are applied even when a slot shows an image, defaulting to opaque
      // black and 20 px.
      leftText.setTextColor(
          array.getColor(6, 0xFF000000)
      );
      leftText.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          array.getDimension(9, 20)
      );
      if (centerTitle != null) {
        centerText.setText(centerTitle);
        centerImage.setVisibility(GONE);
      } else if (centerRes != 0) {
        centerImage.setImageResource(centerRes);
        centerText.setVisibility(GONE);
      }
      centerText.setTextColor(
          array.getColor(7, 0xFF000000)
      );
      centerText.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          array.getDimension(10, 20)
      );
      if (rightTitle != null) {
        rightText.setText(rightTitle);
        rightImage.setVisibility(GONE);
      } else if (rightRes != 0) {
        rightImage.setImageResource(rightRes);
        rightText.setVisibility(GONE);
      }
      rightText.setTextColor(
          array.getColor(8, 0xFF000000)
      );
      rightText.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          array.getDimension(11, 20)
      );
      // recycle() hands the array back to the framework, so it must not be read afterwards.
      array.recycle();
    }
  }

  public void setBottomLine(int visibility) {
    bottomLine.setVisibility(visibility);
  }

  /**
   * Each setLeft/Center/RightIcon overload shows one view of its slot and hides the other, so the
   * last call decides the slot's mode.
   */
  public void setCenterIcon(int res) {
    centerImage.setImageResource(res);
    centerText.setVisibility(GONE);
    centerImage.setVisibility(VISIBLE);
  }

  public void setCenterIcon(String text) {
    centerText.setText(text);
    centerImage.setVisibility(GONE);
    centerText.setVisibility(VISIBLE);
  }

  /**
   * Hides the whole frame, so the slot also stops taking taps while it is GONE or INVISIBLE.
   */
  public void setCenterIconVisibility(int visibility) {
    centerButton.setVisibility(visibility);
  }

  public void setCenterTextColor(int color) {
    centerText.setTextColor(color);
  }

  /**
   * Size is in pixels, not scaled units, matching how the XML attribute sizes are applied.
   */
  public void setCenterTextSize(float size) {
    centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  public void setLeftIcon(int res) {
    leftImage.setImageResource(res);
    leftText.setVisibility(GONE);
    leftImage.setVisibility(VISIBLE);
  }

  public void setLeftIcon(String text) {
    leftText.setText(text);
    leftImage.setVisibility(GONE);
    leftText.setVisibility(VISIBLE);
  }

  public void setLeftIconVisibility(int visibility) {
    leftButton.setVisibility(visibility);
  }

  public void setLeftTextColor(int color) {
    leftText.setTextColor(color);
  }

  public void setLeftTextSize(float size) {
    leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  /**
   * Listeners go on the frames, so a tap anywhere in the slot counts, whether the slot shows text
   * or an image.
   */
  public void setOnCenterButtonListener(OnClickListener listener) {
    centerButton.setOnClickListener(listener);
  }

  public void setOnLeftButtonListener(OnClickListener listener) {
    leftButton.setOnClickListener(listener);
  }

  public void setOnRightButtonListener(OnClickListener listener) {
    rightButton.setOnClickListener(listener);
  }

  public void setRightIcon(int res) {
    rightImage.setImageResource(res);
    rightText.setVisibility(GONE);
    rightImage.setVisibility(VISIBLE);
  }

  public void setRightIcon(String text) {
    rightText.setText(text);
    rightImage.setVisibility(GONE);
    rightText.setVisibility(VISIBLE);
  }

  public void setRightIconRotation(float rotation) {
    rightImage.setRotation(rotation);
  }

  public void setRightIconVisibility(int visibility) {
    rightButton.setVisibility(visibility);
  }

  /**
   * Zero hides the badge but keeps its space, and counts above 99 are capped, so 150 shows "99".
   * Any other count, negative ones included, is shown as it is.
   */
  public void setRightRedPoint(int count) {
    if (count == 0) {
      rightPoint.setVisibility(INVISIBLE);
    } else {
      rightPoint.setVisibility(VISIBLE);
    }
    if (count > 99) {
      rightPoint.setText("99");
    } else {
      rightPoint.setText(count + "");
    }
  }

  public void setRightTextColor(int color) {
    rightText.setTextColor(color);
  }

  public void setRightTextSize(float size) {
    rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }
}
