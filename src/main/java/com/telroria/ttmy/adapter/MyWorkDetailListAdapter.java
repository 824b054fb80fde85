/*
 * Shows a list of image paths as a two-column grid in which each list row holds two consecutive
 * paths, the left at index 2*row and the right at 2*row+1. The image loader fetches each path with
 * shared display options. Their transformer rescales the ImageView's height to keep the bitmap's
 * aspect ratio, posting the layout change through a Handler. The click listener given to
 * setClickListener is attached to every visible image, and each image's tag carries its path
 * index. A null path list is treated as empty.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.BitmapProcessor;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

public class MyWorkDetailListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> imagePaths;
    private final ImageLoader imageLoader;
    private final DisplayOptions imageOptions;
    /**
     * The Handler is created on the constructing thread, so each ResizeRunnable runs on that
     * thread's looper.
     */
    private final Handler handler;
    private View.OnClickListener clickListener;

    public MyWorkDetailListAdapter(Context context, ImageLoader imageLoader, List<String> paths) {
        this.context = context;
        this.imageLoader = imageLoader;
        handler = new Handler();
        imageOptions = new DisplayOptions()
                .setWidth(400)
                .setHeight(App.screenSize.y)
                .setErrorRes(R.mipmap.moren)
                .setEmptyRes(R.mipmap.moren)
                .setTransformer(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap, ImageView imageView) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // The height follows the bitmap's aspect ratio at the view's current
                        // width, in integer math: a 400x800 bitmap in a 300-pixel-wide view gives
                        // 800 * 300 / 400 = 600.
                        params.height = bitmap.getHeight() * imageView.getWidth() / bitmap.getWidth();
                        // The new params are applied later through the handler rather than inside
                        // the transformer, and the bitmap is returned unchanged.
                        handler.post(new ResizeRunnable(imageView, params));
                        return bitmap;
                    }
                });
        if (paths == null) {
            imagePaths = new ArrayList<>();
        } else {
            imagePaths = paths;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // This rounds up so that an odd last path still gets a row: 5 paths give 2 + 1 = 3 rows.
        return imagePaths.size() / 2 + (imagePaths.size() % 2);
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
            view = View.inflate(context, R.layout.item_my_work_detail, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Row i shows paths 2*i and 2*i+1; with 5 paths, row 2 shows index 4 and hides the right
        // image.
        bindLeftImage(holder, 2 * i);
        bindRightImage(holder, 2 * i + 1);

        return view;
    }

    private void bindLeftImage(ViewHolder holder, int index) {
        //如果 布局在复用，先将这个imageview设置空白，防止复用时的一瞬间显示之前的图片
        holder.ivLift.setImageBitmap(null);
        if (index >= imagePaths.size()) {
            //将不显示图片的空ImageView设为透明
            holder.ivLift.setVisibility(View.INVISIBLE);
            holder.ivLift.setOnClickListener(null);
        } else {
            holder.ivLift.setVisibility(View.VISIBLE);
            // The path index is stored in the tag, where the shared click listener can read which
            // image was tapped.
            holder.ivLift.setTag(index);
            holder.ivLift.setOnClickListener(clickListener);
            imageLoader.display(imagePaths.get(index), holder.ivLift, imageOptions);
        }
    }

    private void bindRightImage(ViewHolder holder, int index) {
        holder.ivRight.setImageBitmap(null);
        // The rule matches the left image: an index past the end hides the view and drops its
        // listener, so a reused row leaves no stale click target.
        if (index >= imagePaths.size()) {
            holder.ivRight.setVisibility(View.INVISIBLE);
            holder.ivRight.setOnClickListener(null);
        } else {
            holder.ivRight.setVisibility(View.VISIBLE);
            holder.ivRight.setTag(index);
            holder.ivRight.setOnClickListener(clickListener);
            imageLoader.display(imagePaths.get(index), holder.ivRight, imageOptions);
        }
    }

    private class ResizeRunnable implements Runnable {

        private final View v;
        private final ViewGroup.LayoutParams params;

        private ResizeRunnable(View v, ViewGroup.LayoutParams params) {
            this.v = v;
            this.params = params;
        }

        @Override
        public void run() {
            // A one-pixel padding is added on every side before the resized params are applied.
            v.setPadding(1, 1, 1, 1);
            v.setLayoutParams(params);
        }
    }

    static class ViewHolder {
        @BindView(R.id.iv_lift)
        ImageView ivLift;
        @BindView(R.id.iv_right)
        ImageView ivRight;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }
}
