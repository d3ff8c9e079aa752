/*
 * Loads an image from a URL into this view through the shared Universal Image Loader, with a
 * placeholder background showing while nothing is drawn. setUrl starts a load only when the URL
 * differs from the last one that completed. The anonymous listener then clears the loading flag,
 * records timing, and either forwards to the caller's listener or plays a fade. onDraw skips the
 * image while loading. A process-wide list of URL hash codes limits the 500 ms fade to the first
 * time each URL is shown.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.elnemex.fxl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import myutil.com.etsy.android.grid.util.DynamicHeightImageView;

import renneren.com.o2o.util.StringUtil;

/**
 * 支持http与resid两种格式
 */
public class HttpImageViewBackground extends DynamicHeightImageView {
    public boolean rotate = false;
    public float fx = 0;//旋转参考点
    public float fy = 0;
    public float r = 0;//旋转角度

    /**
     * Every instance uses these unless a subclass overrides getOptions. The placeholder covers
     * loading, an empty URI and failure, and results are cached in memory and on disk.
     */
    protected static DisplayImageOptions default_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_img) //connecting
            .showImageForEmptyUri(R.mipmap.default_img)
            .showImageOnFail(R.mipmap.default_img) //error
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间
            .delayBeforeLoading(100)
            .build(); // 构建完成
    /**
     * Static and synchronized, so all instances share one record. It holds hash codes, so two URLs
     * with equal hashes count as one.
     */
    static final List<Integer> displayedImages = Collections.synchronizedList(new LinkedList<Integer>());

    /**
     * Set only in onLoadingComplete and cleared by cancel, so it names the last URL that finished
     * loading, not the one in progress.
     */
    protected String url;

    /**
     * Wall-clock milliseconds. begin is written only when a caller listener is given; end is
     * written on completion, on cancellation, and on failure with a listener.
     */
    public long begin;
    public long end;

    public boolean isLoaded() {
        return !StringUtil.isEmpty(url);
    }

    /**
     * A null URL does nothing here.
     */
    public void after_image_load(String url) {
        if (url != null) {
            boolean firstDisplay = !displayedImages.contains(url.hashCode());
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(this, 500);
                displayedImages.add(url.hashCode());
            }
        }
    }

    /**
     * Clearing url lets a later setUrl with the same address load again instead of being skipped.
     */
    public void cancel() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        this.url = null;
    }

    public void setUrl(String imageUrl) {
        setUrl(imageUrl, null, null);
    }

    public HttpImageViewBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HttpImageViewBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HttpImageViewBackground(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The placeholder is the background, so it stays visible while onDraw suppresses the
        // image.
        setBackgroundResource(R.mipmap.default_img);
    }

    public void setUrl(String imageUrl, int defaultId) {
        setUrl(imageUrl, null, null);
    }

    protected DisplayImageOptions getOptions() {
        return default_options;
    }

    /**
     * True from the start of setUrl until a failed, completed or cancelled callback.
     */
    private Boolean m_bLoading = false;

    public void setUrl(final String imageUrl, DisplayImageOptions displayOptions, final ImageLoadingListener listener) {
        // url changes only on completion, so repeating a URL that is still loading passes this
        // check and restarts the load.
        if (!StringUtil.isEqual(imageUrl, url)) {
            setImageDrawable(null);
            m_bLoading = true;
            DisplayImageOptions options = displayOptions == null ? getOptions() : displayOptions;
            // Cancelling first keeps an earlier request for this view from delivering a stale
            // image.
            ImageLoader.getInstance().cancelDisplayTask(this);
            ImageLoader.getInstance().displayImage(imageUrl, this, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (listener != null) {
                        listener.onLoadingStarted(imageUri, view);
                        begin = System.currentTimeMillis();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    m_bLoading = false;
                    if (listener != null) {
                        listener.onLoadingFailed(imageUri, view, failReason);
                        end = System.currentTimeMillis();
                    } else {
                        // Without a caller listener the placeholder fades in, but the URL is not
                        // counted as displayed, so its image still gets the first-display fade.
                        FadeInBitmapDisplayer.animate(HttpImageViewBackground.this, 500);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // url is set before the caller's listener runs, so isLoaded already returns
                    // true inside its onLoadingComplete.
                    url = imageUrl;
                    m_bLoading = false;
                    end = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    } else {
                        after_image_load(imageUrl);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    end = System.currentTimeMillis();
                    m_bLoading = false;
                    if (listener != null) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View.draw paints the background before calling onDraw, so skipping super leaves only the
        // placeholder.
        if (!m_bLoading) {
            super.onDraw(canvas);
        }
    }


}
