package com.galrotor.images;

import android.graphics.Bitmap;

/**
 * Told on the main thread when ImageLoader has fetched both images: b holds them in the order of
 * the urls given to load, or b is null when either could not be fetched.
 */
public interface ImageLoadListener {
    void onImagesLoaded(Bitmap[] b);
}
