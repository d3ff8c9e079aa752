/*
 * Image view that loads remote images through Universal Image Loader and ignores a request for the
 * URL it last loaded successfully. Each setUrl path clears the current drawable, cancels this
 * view's pending task and starts a new display, and onDraw draws nothing while that load is
 * pending. On completion the URL is recorded; without a caller listener, after_image_load fades
 * the image in the first time its URL hash appears in a list shared across the process. begin and
 * end hold timestamps taken in the load callbacks.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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

public class HttpImageView extends DynamicHeightImageView {
	/**
	 * Synchronized list shared by all instances, holding hash codes of URLs already faded in;
	 * nothing is ever removed, and two URLs with equal hash codes count as one.
	 */
	static final List<Integer> displayedImages = Collections.synchronizedList(new LinkedList<Integer>());

	protected String url;
	public long begin;
	public long end;
	public boolean rotate = false;// 是否需要旋转图片
	public float fx = 0, fy = 0, r = 0;

	/**
	 * Built during field initialization, where getEmptyImgResource is a virtual call; it returns 0
	 * here, giving default_img for the loading, empty and failed states, while a non-zero override
	 * leaves those placeholders at 0.
	 */
	protected DisplayImageOptions default_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(getEmptyImgResource() == 0 ? R.mipmap.default_img : 0)
			.showImageForEmptyUri(getEmptyImgResource() == 0 ? R.mipmap.default_img : 0)
			.showImageOnFail(getEmptyImgResource() == 0 ? R.mipmap.default_img : 0)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).displayer(new FadeInBitmapDisplayer(100)).delayBeforeLoading(100).build();

	/**
	 * True from a successful load until cancel clears the URL.
	 */
	public boolean isLoaded() {
		return !StringUtil.isEmpty(url);
	}

	public int getEmptyImgResource() {
		return 0;
	}

	public HttpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HttpImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
	}

	public void after_image_load(String url) {
		// Fade in only the first time an image URL is shown.
		if (url!=null&&(displayedImages.contains(url.hashCode()) != true)) {
			// Because the list only grows, each URL hash gets this 500 ms fade at most once per
			// process; later loads of that URL skip it.
			FadeInBitmapDisplayer.animate(this, 500);
			displayedImages.add(url.hashCode());
		}
	}

	public void cancel() {
		ImageLoader.getInstance().cancelDisplayTask(this);
		// Clearing url makes the next setUrl with the same address load again instead of being
		// skipped.
		url = null;
	}

	public void setImageURI(String uriStr) {
		Uri uri = Uri.parse(uriStr);
		super.setImageURI(uri);
	}

	public void setUrl(String url) {
		setUrl(url, null, null);
	}

	private boolean m_bLoading = false;
	public void setUrl(String url, int defaultId) {
		setUrl(url, null, null);
	}

	protected DisplayImageOptions getOptions() {
		return default_options;
	}

	public void setUrlGray(final String imageUrl, DisplayImageOptions displayOptions, final ImageLoadingListener loadingListener) {
		// Compared against the last completed URL, so a request for an address whose load is still
		// in flight starts that load over.
		if (!StringUtil.isEqual(imageUrl, url)) {
			this.setImageDrawable(null);
			m_bLoading = true;
			DisplayImageOptions options = displayOptions == null ? getOptions() : displayOptions;
			// Cancelling first keeps an earlier task for this view from finishing later and
			// replacing the new image.
			ImageLoader.getInstance().cancelDisplayTask(this);
			ImageLoader.getInstance().displayImage(imageUrl, this, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (loadingListener != null) {
						loadingListener.onLoadingStarted(imageUri, view);
						begin = System.currentTimeMillis();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					m_bLoading = false;
					if (loadingListener != null) {
						loadingListener.onLoadingFailed(imageUri, view, failReason);
						end = System.currentTimeMillis();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// url is recorded only on success, so a failed or cancelled load is retried by
					// the next call with the same address.
					HttpImageView.this.url = imageUrl;
					m_bLoading = false;
					end = System.currentTimeMillis();
					if (loadingListener != null) {
						loadingListener.onLoadingComplete(imageUri, view, loadedImage);
					} else {
						// When the caller gives a listener, it replaces after_image_load, so the
						// first-show fade does not run.
						after_image_load(imageUrl);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					end = System.currentTimeMillis();
					m_bLoading = false;
					if (loadingListener != null) {
						loadingListener.onLoadingCancelled(imageUri, view);
					}
				}
			});
		}
	}

	public void setUrl(final String url, DisplayImageOptions displayOptions, final ImageLoadingListener loadingListener) {
		// Same rule as setUrlGray: a URL equal to the last completed one is ignored, and null
		// equal to null also skips the load.
		if (!StringUtil.isEqual(url, this.url)) {
			this.setImageDrawable(null);
			m_bLoading = true;
			DisplayImageOptions options = displayOptions == null ? getOptions() : displayOptions;
			ImageLoader.getInstance().cancelDisplayTask(this);
			ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (loadingListener != null) {
						loadingListener.onLoadingStarted(imageUri, view);
						begin = System.currentTimeMillis();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					m_bLoading = false;
					if (loadingListener != null) {
						loadingListener.onLoadingFailed(imageUri, view, failReason);
						end = System.currentTimeMillis();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					HttpImageView.this.url = url;
					m_bLoading = false;
					end = System.currentTimeMillis();
					if (loadingListener != null) {
						loadingListener.onLoadingComplete(imageUri, view, loadedImage);
					} else {
						after_image_load(url);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					end = System.currentTimeMillis();
					m_bLoading = false;
					if (loadingListener != null) {
						loadingListener.onLoadingCancelled(imageUri, view);
					}
				}
			});
		}
	}

	/**
	 * Skipping super.onDraw also hides any loading placeholder set in the options; completion,
	 * failure and cancellation all clear m_bLoading so drawing resumes.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while an image is loading.
		if (!m_bLoading) {
			super.onDraw(canvas);
		}
	}
}
