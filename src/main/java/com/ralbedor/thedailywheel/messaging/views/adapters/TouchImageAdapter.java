/*
 * Shows each image URL in the list as one zoomable TouchImageView page of a ViewPager, and loads
 * that page's bitmap with Picasso when the pager asks for the page. The page view is also the
 * pager's key object: instantiateItem returns it, isViewFromObject compares by identity, and
 * destroyItem removes it from the container. Load progress goes to the ImageLoadingListener passed
 * to the constructor.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ralbedor.thedailywheel.messaging.util.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class TouchImageAdapter extends PagerAdapter {

    private static final String TAG = "TouchImageAdapter";
    /**
     * Page count and page order follow this list, and position indexes straight into it.
     */
    private ArrayList<String> imagesList;
    private Context context;
    private ImageLoadingListener listener;

    /**
     * An interface to notify the image loading progress
     * */
    public interface ImageLoadingListener {
        void onImageLoadStarted();

        void onImageLoaded();

        void onImageLoadFailed();
    }

    public TouchImageAdapter(Context context, ArrayList<String> imagesList, ImageLoadingListener listener) {
        this.context = context;
        this.imagesList = imagesList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final TouchImageView imageView = new TouchImageView(container.getContext());
        if (imagesList != null && !imagesList.isEmpty()) {
            // The start notice fires here and again from onPrepareLoad, so the listener can
            // receive it twice for one page.
            listener.onImageLoadStarted();
            Picasso.with(context).load(imagesList.get(position)).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Log.d(TAG, "onBitmapLoaded: ");
                    listener.onImageLoaded();
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d(TAG, "onBitmapFailed: ");
                    listener.onImageLoadFailed();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    listener.onImageLoadStarted();
                }
            });
        }
        // The view is added at once at full width and wrapped height; its bitmap arrives later
        // through onBitmapLoaded, so the page shows empty until then.
        container.addView(imageView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
