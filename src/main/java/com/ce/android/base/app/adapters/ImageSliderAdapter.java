/*
 * Backs a ViewPager image carousel where each page can show either an animated GIF or a still
 * image. instantiateItem inflates a slide and hands its views to initGifView. initGifView asks the
 * shared RetrieveGIFImageService for the image under its list key. The listener callbacks then
 * either play the returned bytes in a GifImageView or load the generated URI into a plain
 * ImageView with Glide, hiding the progress bar when loading ends. Pages are added to the
 * container on creation and removed in destroyItem, and no pager state is saved.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final RetrieveGIFImageService retrieveGIFImageService;
    private final List<String> images;
    private Uri bmpUri;

    public ImageSliderAdapter(Context context, List<String> images) {
        // Fetched once from the shared holder. If it is null, initGifView requests nothing and
        // each page's progress bar stays visible.
        retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();
        this.images = images;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page belongs to a key
        // exactly when the two are the same view.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null, together with the empty restoreState, means no pager state survives
        // recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    public String getCurrentImage(int currentPosition) {
        // Returns the raw list key, not the URI built by CommonUtils.generateImageUri. Positions
        // outside 0 to getCount()-1 throw an IndexOutOfBoundsException.
        return images.get(currentPosition);
    }

    public Uri getBmpUri() {
        return bmpUri;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View currentView = layoutInflater.inflate(R.layout.product_image_slide, container, false);
        ImageView imageView = currentView.findViewById(R.id.product_image);
        final GifImageView gifView = currentView.findViewById(R.id.product_image_gif);
        ProgressBar progressProductImage = currentView.findViewById(R.id.progress_product_image);
        // The generated URI is used only by the Glide fallback. The GIF service is asked with the
        // raw key.
        String imageName = CommonUtils.generateImageUri(images.get(position));
        initGifView(position, imageName, gifView, imageView, progressProductImage);
        container.addView(currentView, 0);
        return currentView;
    }

    /**
     * The views are final so the asynchronous callbacks below can update this page after
     * instantiateItem has returned.
     */
    private void initGifView(int position, String imageName, final GifImageView gifView, final ImageView imageView, final ProgressBar progressProductImage) {
        final String imageKey;
        try {
            imageKey = images.get(position);
            if (retrieveGIFImageService != null) {
                retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                    @Override
                    public void onRetrieveGIFImageSuccess(String key, byte[] bytes) {
                        // Results for any other key are ignored. The view update is posted with a
                        // 100 ms delay through a Handler bound to the thread that delivers this
                        // callback.
                        if (key.equals(imageKey)) {
                            new Handler().postDelayed(() -> {
                                gifView.setBytes(bytes);
                                gifView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                progressProductImage.setVisibility(View.GONE);
                                gifView.startAnimation();
                            }, 100);
                        }
                    }

                    @Override
                    public void onImageTypeReceived(boolean isGif) {
                        // For a GIF, the progress bar is hidden and the GIF view is shown now,
                        // while the bytes arrive later in onRetrieveGIFImageSuccess.
                        if (isGif) {
                            progressProductImage.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            gifView.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                // Glide throws IllegalArgumentException when asked to load for a
                                // destroyed activity. That case is only logged, leaving the page
                                // as it was.
                                Glide.with(context)
                                        .load(imageName)
                                        .placeholder(R.drawable.img_store_default)
                                        .error(R.drawable.img_store_default)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                progressProductImage.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.img_store_default);
                                                // Returning false lets Glide finish normally, so its
                                                // configured error or placeholder handling still
                                                // applies after the progress bar is hidden.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                progressProductImage.setVisibility(View.GONE);
                                                return false;
                                            }
                                        }).into(imageView);
                                imageView.setVisibility(View.VISIBLE);
                            } catch (IllegalArgumentException e) {
                                Log.d("ImageSliderAdapter", "Tried to load image with invalid activity");
                            }
                        }
                    }

                    @Override
                    public void onRetrieveGIFImageError(IncentivioException e) {
                        // On error only the progress bar is hidden, so the slide is left without
                        // any image.
                        progressProductImage.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            progressProductImage.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }
}
