package com.galrotor.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches two images on a background thread and hands both to the listener on the main thread.
 */
public class ImageLoader {
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(final ImageLoadListener listener, final String url1, final String url2) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap first = loadBitmap(url1);
                Bitmap second = first == null ? null : loadBitmap(url2);
                // A failed image fails the pair.
                final Bitmap[] images = second == null ? null : new Bitmap[] { first, second };
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImagesLoaded(images);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the url is missing, unreachable or not an image.
     */
    static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
