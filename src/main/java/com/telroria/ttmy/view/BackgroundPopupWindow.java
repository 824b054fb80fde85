/*
 * Builds a bottom popup with two pickers: a horizontal list of shading images fed through
 * PagePopupWindowAdapter, and a grid of round colour swatches built from colour strings. setColor
 * lays out the swatches in rows that alternate between six and five, and grows the popup height by
 * one step per row. It also keeps the swatch views in mImageList so that show can preselect one by
 * its colour tag. Taps on either picker go to the OnItemClickListener, and the shading selection
 * moves only when that listener returns true or no listener is set.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.ProductCenterActivity;
import com.telroria.ttmy.adapter.PagePopupWindowAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

public class BackgroundPopupWindow extends PopupWindow {
    private final Context mContext;
    /**
     * Every swatch view created by setColor, in row order, padding swatches included; show
     * searches it to restore a selection.
     */
    private List<ImageView> mImageList;
    /**
     * The list last passed to setColor, compared by identity to skip rebuilds and used to turn a
     * colour back into its index.
     */
    private List<String> mColorList;

    private PagePopupWindowAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mColorSize;
    /**
     * Running popup height: starts at dp_115 for the fixed part and gains one row height per
     * swatch row.
     */
    private float mHeight;
    private int mColorSpace;
    /**
     * Currently highlighted swatch, kept so the next selection can clear it.
     */
    private View mSelectView;
    private String mSelectColor;
    private LinearLayout llBackgroundColor;

    /**
     * initValues runs before initView and before any setColor call, because the swatch sizes and
     * the base height come from it.
     */
    public BackgroundPopupWindow(Context context) {
        mImageList = new ArrayList<ImageView>();
        mContext = context;
        initValues();
        initView();
        setAnimationStyle(R.style.popup_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        update();
    }
    /**
     * Moves the selected state from the previous swatch to the tapped one and reports the colour
     * with its index from indexOf, which gives the first match when a colour appears twice.
     */
    private View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectView != null) mSelectView.setSelected(false);
            mSelectView = v;
            mSelectView.setSelected(true);
            mSelectColor = (String) v.getTag();
            if(mOnItemClickListener!=null&&mOnItemClickListener.onColorClick(mColorList.indexOf(mSelectColor), mSelectColor)){
            }
        }
    };

    /**
     * Builds one centred horizontal row with one swatch per entry. Each swatch is mColorSize
     * square with mColorSpace on both sides, and the row's height plus its top margin is added to
     * mHeight.
     */
    private void createColorView(List<String> values) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=mColorSpace;
        item.setLayoutParams(layoutParams);
        item.setGravity(Gravity.CENTER);
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_1);
        // The oval is shrunk by the padding so it sits inside the selector background drawn around
        // it.
        int ovalSize=mColorSize-padding;

        for (String color : values) {
            ImageView colorView = new ImageView(mContext);
            layoutParams = new LinearLayout.LayoutParams(mColorSize, mColorSize);
            layoutParams.leftMargin = layoutParams.rightMargin = mColorSpace;
            colorView.setLayoutParams(layoutParams);
            colorView.setImageDrawable(new OvalDrawable(Color.parseColor(color), ovalSize, ovalSize,0));
            colorView.setBackgroundResource(R.drawable.selector_color);
            colorView.setPadding(padding, padding, padding, padding);
            // The tag carries the colour string, which the click listener and show read back.
            colorView.setTag(color);
            colorView.setOnClickListener(onClickListener);
            mImageList.add(colorView);
            item.addView(colorView);
        }
        llBackgroundColor.addView(item);
        mHeight += mColorSize + mColorSpace;
    }

    private void initValues() {
        // Each sixth of the screen is split into 60% swatch and 20% margin per side, so a
        // six-swatch row fills the width: on a 1080 px screen, length 180 gives size 108 and space
        // 36, and 108 + 36 + 36 = 180.
        int length = App.screenSize.x / 6;
        mColorSize = (int) (length * 0.6f);
        mColorSpace = (int) (length * 0.2f);
        mHeight = mContext.getResources().getDimension(R.dimen.dp_115);
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.popup_window_background, null);
        ImageView close = (ImageView)view.findViewById(R.id.iv_down);
        HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.hsv_product_item);
        llBackgroundColor = (LinearLayout) view.findViewById(R.id.ll_background_color);
        mAdapter = new PagePopupWindowAdapter(mContext, 2);
        listView.setAdapter(mAdapter);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside ProductCenterActivity the close button hands control to the activity's
                // showPopup; in any other context the popup dismisses itself.
                if(mContext instanceof  ProductCenterActivity){
                    ((ProductCenterActivity)mContext).showPopup(0);
                }else {
                    dismiss();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener the tapped shading is selected at once; with one, only when
                // onShadingClick returns true.
                if(mOnItemClickListener==null||mOnItemClickListener.onShadingClick(position, mAdapter.getPath(position))) {
                    mAdapter.setSelectedIndex(position);
                }
            }
        });
        setContentView(view);
    }

    /**
     * Pads a row with transparent "#00000000" entries until it holds num items, so a short row
     * keeps the same column grid as a full one. The list passed in is the one changed and
     * returned.
     */
    private List<String> supply(List<String> subList, int num) {

        if (subList.size() < num) {
            int missing = num - subList.size();
            for (int i = 0; i < missing; i++) {
                subList.add("#00000000");
            }
        }
        return subList;

    }

    /**
     * Rebuilds the swatch grid from scratch. Null or empty input is ignored, and so is the same
     * list instance already shown, even if its contents have changed since. The height is reset to
     * the base, regrown row by row, then applied with update.
     */
    public void setColor(List<String> data) {

        if (data == null || data.size() == 0 || data == mColorList) return;

        mColorList = data;

        llBackgroundColor.removeAllViews();
        mImageList.clear();
        mHeight = mContext.getResources().getDimension(R.dimen.dp_115);

        //第一排6个，第二排5个

        int index = 0;
        int size = mColorList.size();
        int sum=0;
        int count = 6;
        while (index < size) {
            // Even rows take six colours and odd rows five: for 11 colours the rows hold indices
            // 0-5 and 6-10.
            count=(sum++%2)==0? 6:5;
            int end = Math.min(index + count, size);
            createColorView(supply(mColorList.subList(index, end), count));
            index = end;
        }
        // Swatches past the real colour count are padding and lose their click listener, so they
        // cannot be selected.
        for (int i = size; i < mImageList.size(); i++) mImageList.get(i).setOnClickListener(null);

        setHeight((int) mHeight);
        update();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setShading(List<String> data, ImageLoader imageLoader) {
        mAdapter.setData(data,imageLoader);
    }

    /**
     * showAsDropDown places the popup under the anchor. The negative y offset of height plus
     * offset lifts it so its bottom edge ends offset pixels above the anchor's bottom, using the
     * height last set by setColor.
     */
    public void show(View anchor, int offset) {
        super.showAsDropDown(anchor,0,-offset-getHeight());
    }

    /**
     * Restores an earlier selection before showing: the first swatch whose tag equals color is
     * highlighted, and the shading adapter is told the selected path. color must be non-null
     * whenever swatches exist, since equals is called on it; if nothing matches, no swatch is
     * highlighted.
     */
    public void show(View anchor, int offset, String path, String color) {
        mSelectColor = color;
        if(mSelectView!=null)mSelectView.setSelected(false);
        if(!mImageList.isEmpty()){
            Iterator<ImageView> it = mImageList.iterator();
            ImageView view;
            while (it.hasNext()){
                view=it.next();
                if(mSelectColor.equals(view.getTag())){
                    mSelectView=view;
                    mSelectView.setSelected(true);
                    break;
                }
            }
        }
        mAdapter.setSelectedPath(path);
        show(anchor, offset);
    }

    /**
     * Both callbacks return whether the tap is accepted; onShadingClick's result decides whether
     * the shading selection moves.
     */
    public static interface OnItemClickListener {
        boolean onColorClick(int position,String color);
        boolean onShadingClick(int position,String path);
    }
}
