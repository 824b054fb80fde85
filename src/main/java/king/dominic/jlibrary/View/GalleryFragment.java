/*
 * Shows one image inside a fragment, taking it from a URL through the image loader or else from a
 * bitmap, and logging an error when it has neither. Image size requests made before the view
 * exists are kept in the pending fields and replayed once onCreateView has found the image view.
 * The image is loaded again on every onResume, and onDestroyView empties the container.
 */
package king.dominic.jlibrary.View;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import king.dominic.jlibrary.JLibraryResources;
import king.dominic.jlibrary.log.Log2;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.ImageLoader;

public class GalleryFragment extends Fragment {

    private SpecialEffectsImageView imageView;
    private String imageUrl;
    private Bitmap bitmap;
    private ImageLoader imageLoader;
    private DisplayOptions loadOptions;
    private ViewGroup container;
    private boolean pendingLayout = false;
    private int pendingWidth, pendingHeight;
    private ImageView.ScaleType pendingScaleType;
    private float alpha = 0.5f;//图片的透明度

    private void loadImage() {
        // The URL takes priority: a bitmap is used only when no URL is set.
        if (imageUrl != null) {
            imageLoader.display(imageUrl, imageView, loadOptions);
        } else if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Log2.logError("GalleryFragment", "图片加载失败！URL=" + imageUrl + "  Bitmap=" + bitmap);
        }
    }

    public void setImageSize(int width, int height, ImageView.ScaleType scaleType) {
        if (imageView != null) {
            if (scaleType != null)
                imageView.setScaleType(scaleType);
            ViewGroup.LayoutParams ivParams = imageView.getLayoutParams();
            // Only the width is taken from the caller; the height comes from the view's aspect
            // ratio, so ratio 1.5 with width 400 gives height 600.
            ivParams.height = (int) (imageView.getAspectRatio() * width);
            ivParams.width = width;
            imageView.setLayoutParams(ivParams);
        } else {
            // The view does not exist yet, so the request is stored and onCreateView replays it.
            pendingWidth = width;
            pendingHeight = height;
            pendingScaleType = scaleType;
            pendingLayout = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup ia, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root parameters are not applied here.
        View rootView = inflater.inflate(JLibraryResources.Layout.fragment_gallery, null);
        container = (ViewGroup) rootView.findViewById(JLibraryResources.Id.galley);
        imageView = (SpecialEffectsImageView) container.findViewById(JLibraryResources.Id.image);
        imageView.setAlpha(this.alpha);
        // This must run after imageView is assigned, or setImageSize would store the values as
        // pending again.
        if (pendingLayout)
            setImageSize(pendingWidth, pendingHeight, pendingScaleType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (container != null)
            container.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs on each resume, so the image is displayed again whenever the fragment comes back to
        // the foreground.
        loadImage();
        super.onResume();
    }

}
