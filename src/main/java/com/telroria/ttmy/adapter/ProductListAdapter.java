/*
 * Shows products in a two-column list where list row i holds products 2*i and 2*i+1, each side
 * with a cover image, a title and a price. Image views get a fixed size from the screen width when
 * a row is first inflated. The display transformer then adjusts each view's height to the loaded
 * bitmap's aspect ratio at that width. Taps on an image are reported through the
 * AdapterView.OnItemClickListener set by setOnItemClickListener, with the product index as the
 * position.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.ProductListContentBean;

import java.util.List;

import king.dominic.jlibrary.View.SpecialEffectsImageView;
import king.dominic.jlibrary.http.BitmapProcessor;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ProductListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProductListContentBean> products;
    private final VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
    private final DisplayOptions imageOptions;
    private AdapterView.OnItemClickListener itemClickListener;

    public ProductListAdapter(Context context, List<ProductListContentBean> products) {
        this.context = context;
        this.products = products;
        // Loads are sized to 40% of the screen width, the same width getView gives the image
        // views; a 1080-pixel screen gives 432.
        int width = (int) (App.screenSize.x * 0.4);
        imageOptions = new DisplayOptions()
                .setWidth(width)
                .setTransformer(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap, ImageView imageView) {
                        //图片尺寸不一，按图片宽高比调整控件高度
                        int bmpHeight = bitmap.getHeight();
                        int bmpWidth = bitmap.getWidth();
                        // A zero dimension would divide by zero below, so such a bitmap leaves the
                        // view's size unchanged.
                        if (bmpHeight == 0 || bmpWidth == 0) {
                            return bitmap;
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // This uses the width set in getView: with a width of 432 and a 400x600
                        // bitmap, the height becomes 432 / 400 * 600 = 648.
                        params.height = (int) (params.width * 1f / bmpWidth * bmpHeight);
                        imageView.setLayoutParams(params);
                        return bitmap;
                    }
                });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // This rounds up so that a lone last product still gets a row: 7 products give 3 + 1 = 4
        // rows.
        return products.size() / 2 + (products.size() % 2);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_product_list, null);
            holder = new ViewHolder(view);
            //宽度是屏宽的40%，高度是屏宽的53%
            float width = App.screenSize.x * 0.4f;
            float height = App.screenSize.x * 0.53f;
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams((int) width, (int) height);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams((int) width, (int) height);
            //屏宽的1/15宽度的留白
            leftParams.leftMargin = App.screenSize.x / 15;
            //屏宽的1/30宽度的留白
            rightParams.leftMargin = App.screenSize.x / 30;
            holder.ivProductListLeft.setLayoutParams(leftParams);
            holder.ivProductListRight.setLayoutParams(rightParams);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The left product always exists, because getCount rounds up and row i never starts past
        // the end of the list.
        int index = 2 * i;
        holder.tvProductListLeft1.setText(products.get(index).getTitle());
        // getPrice must parse as a float, and the float is turned back into text, so "12" shows as
        // "12.0" after the currency symbol.
        String price = context.getResources().getString(R.string.rmb) + (Float.parseFloat(products.get(index).getPrice()) + "");
        holder.tvProductListLeft2.setText(price);
        holder.ivProductListLeft.setImageBitmap(null);
        // A new listener on each bind carries this product's index, so a reused row reports the
        // product it now shows.
        holder.ivProductListLeft.setOnClickListener(new ProductItemClickListener(index));
        imageLoader.display(ImageUrls.thumbnailUrl(products.get(index).getCover(), (int) (App.screenSize.x * 0.4)), holder.ivProductListLeft, imageOptions);

        index++;
        if (index < products.size()) {
            holder.tvProductListRight1.setText(products.get(index).getTitle());
            price = context.getResources().getString(R.string.rmb) + (Float.parseFloat(products.get(index).getPrice()) + "");
            holder.tvProductListRight2.setText(price);
            holder.ivProductListRight.setImageBitmap(null);
            holder.ivProductListRight.setOnClickListener(new ProductItemClickListener(index));
            imageLoader.display(ImageUrls.thumbnailUrl(products.get(index).getCover(), (int) (App.screenSize.x * 0.4)), holder.ivProductListRight, imageOptions);
        } else {
            // With an odd count, the last row has no right product, so its texts, image and
            // listener are cleared to avoid showing the previous product.
            holder.tvProductListRight1.setText(null);
            holder.tvProductListRight2.setText(null);
            holder.ivProductListRight.setImageBitmap(null);
            holder.ivProductListRight.setOnClickListener(null);
        }
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.iv_product_list_left)
        SpecialEffectsImageView ivProductListLeft;
        @BindView(R.id.tv_product_list_left1)
        TextView tvProductListLeft1;
        @BindView(R.id.tv_product_list_left2)
        TextView tvProductListLeft2;
        @BindView(R.id.iv_product_list_right)
        SpecialEffectsImageView ivProductListRight;
        @BindView(R.id.tv_product_list_right1)
        TextView tvProductListRight1;
        @BindView(R.id.tv_product_list_right2)
        TextView tvProductListRight2;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class ProductItemClickListener implements View.OnClickListener {
        private final int position;

        public ProductItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // No AdapterView is passed and the id is always 0; only the view and the product
                // index carry meaning.
                itemClickListener.onItemClick(null, view, position, 0);
            }
        }
    }
}
