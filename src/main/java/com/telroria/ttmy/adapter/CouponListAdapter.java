/*
 * Feeds coupon images into a list: setCoupons stores the list and stamps the current time in
 * seconds, then getView picks the valid or expired image for each row by comparing the coupon's
 * end time with that stamp. Images load through the ImageLoader passed in, using options whose
 * transformer resizes the ImageView to the screen width minus the padding on both sides, with the
 * height following the bitmap's aspect ratio. Rows reuse recycled views through a ViewHolder
 * stored as the view's tag.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.Coupon;
import com.telroria.ttmy.image.Logger;

import king.dominic.jlibrary.http.BitmapProcessor;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

import java.util.List;

public class CouponListAdapter extends BaseAdapter
{
    private final float         imagePadding;
    private final Context       context;
    private       List<Coupon>  coupons;
    /**
     * Seconds since the epoch at the last setCoupons call; expiry is judged against this stamp,
     * not against the time each row is drawn.
     */
    private       long          updateTime;
    private final ImageLoader   imageLoader;
    private final DisplayOptions imageOptions;

    public CouponListAdapter(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
        imageOptions = new DisplayOptions();
        imagePadding = context.getResources().getDimension(R.dimen.dp_12);
        // Stretch the image to the screen width minus padding, keeping its aspect ratio
        imageOptions.setTransformer(new BitmapProcessor()
        {
            @Override
            public Bitmap process(Bitmap bitmap, ImageView view)
            {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                // A bitmap with zero width or height leaves the layout untouched, which also keeps
                // the division below from dividing by zero.
                if (bh != 0 && bw != 0)
                {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = (int) (App.screenSize.x - imagePadding - imagePadding);
                    // Multiplying by 1f forces float arithmetic: with imagePadding 36 on a
                    // 1080-wide screen the width is 1008, and a 500x250 bitmap gets height 1008 /
                    // 500 * 250 = 504.
                    params.height = (int) (1f * params.width / bw * bh);
                    view.setLayoutParams(params);
                }
                return bitmap;
            }
        });
    }

    public void setCoupons(List<Coupon> coupons)
    {
        this.coupons = coupons;
        updateTime = System.currentTimeMillis() / 1000;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A list that was never set counts as empty.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_coupon, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing the bitmap first keeps a recycled row from showing the previous coupon's image
        // while the new one loads.
        holder.coupon.setImageBitmap(null);
        Coupon coupon = coupons.get(position);
        Logger.debug("CouponListAdapter", coupons.get(position).getValid_img() + "getView: " + coupon.getEnd_time() + "-" + updateTime);
        // Coupons that have not yet expired show the valid image, others the expired one
        if (coupon.getEnd_time() > updateTime)
        {
            imageLoader.display("http://images.example/" + coupons.get(position).getValid_img(), holder.coupon, imageOptions);
        } else
        {
            imageLoader.display("http://images.example/" + coupons.get(position).getLoser_img(), holder.coupon, imageOptions);
        }
        return convertView;
    }

    static class ViewHolder
    {
        @BindView(R.id.coupon) ImageView coupon;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
