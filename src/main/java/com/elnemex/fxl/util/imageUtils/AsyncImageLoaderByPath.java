/*
 * A hit in the static cache shared by every instance returns the picture at once, and the callback
 * is not called. On a miss the method returns null, decodes on a new thread and posts the result
 * to the main thread, where it is cached and the callback runs.
 */
package com.elnemex.fxl.util.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import renneren.com.o2o.util.ImageUtil;

/**
 * Decodes a local picture off the main thread, scaled for a grid cell, and hands it to the
 * callback on the main thread. Pictures decoded before are returned at once.
 */
public class AsyncImageLoaderByPath {
    /**
     * LruCache's default sizing counts entries, so at most 12 bitmaps are kept, dropping the least
     * recently used.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(12);
    private final int maxsize;
    private boolean loaded;

    public AsyncImageLoaderByPath(Context context) {
        // Decoded pictures are limited to a third of the screen width.
        maxsize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Bitmap loadBitmapByPath(final String path, final ImageView imageView, final ImageCallback callback) {
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            // Once set, loaded stays true.
            loaded = true;
            return bitmap;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bmp = ImageUtil.getResizedImage(path, maxsize);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode is not cached, so the next request for that path tries
                        // again; the callback still gets null. Cache writes happen only here, on
                        // the main thread.
                        if (bmp != null) {
                            cache.put(path, bmp);
                        }
                        loaded = true;
                        callback.imageLoaded(bmp, imageView, path);
                    }
                });
            }
        }.start();
        return null;
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath);
    }
}
