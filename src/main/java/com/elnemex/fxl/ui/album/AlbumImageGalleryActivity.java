/*
 * Shows a list of image URLs as a full-screen swipeable gallery. Callers start it through one of
 * the show methods, which put the URL strings and a start index into the Intent. onCreate reads
 * them back and builds a pager adapter that makes one ZoomImageFragment per URL. It then jumps to
 * the start index and keeps a "current/total" indicator in step as pages change. onRightClicked
 * loads the current page's image through the shared ImageLoader, inserts the bitmap into the media
 * store and reports the outcome with a HUD message.
 */
package com.elnemex.fxl.ui.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import renneren.com.o2o.base.model.MultiSizeImage;
import renneren.info.wangchen.simplehud.SimpleHUD;

public class AlbumImageGalleryActivity extends ActivityBase implements
		ViewPager.OnPageChangeListener {

	/**
	 * Start index read from the Intent in onCreate; it only decides the first page shown and the
	 * first indicator text.
	 */
	private int position;
	/**
	 * URLs behind the pager, one page each; the adapter and the indicator both index into this
	 * list by page position.
	 */
	private ArrayList<String> mImages;

	/**
	 * Each MultiSizeImage becomes the string its o() returns, in list order, so the position still
	 * points at the same image. Passing 0, 0 to overridePendingTransition turns off the open
	 * animation; that call needs an Activity, so other contexts start the gallery without it.
	 */
	public static void show(Context context, int position,
							ArrayList<MultiSizeImage> images) {
		Intent itt = new Intent(context, AlbumImageGalleryActivity.class);
		Bundle bundle = new Bundle();

		ArrayList<String> arrs = new ArrayList<>();
		for (MultiSizeImage img : images) {
			arrs.add(img.o());
		}
		bundle.putStringArrayList("images", arrs);
		bundle.putInt("position", position);
		itt.putExtras(bundle);
		context.startActivity(itt);
		if (context instanceof Activity) {
			Activity activity = ((Activity) context);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Same extras as the other overload, but the caller's URL strings go into the bundle without
	 * conversion.
	 */
	public static void show(Context context, ArrayList<String> images,
			int position) {
		Intent itt = new Intent(context, AlbumImageGalleryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("images", images);
		bundle.putInt("position", position);
		itt.putExtras(bundle);
		context.startActivity(itt);
		if (context instanceof Activity) {
			Activity activity = ((Activity) context);
			activity.overridePendingTransition(0, 0);
		}
	}

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.txIndicator)
	private TextView txIndicator;

	public ViewPager getPager() {
		return pager;
	}

	@OnClick({ R.id.btnLeft })
	public void onBackClicked(View v) {
		finish();
	}

	/**
	 * Saves whichever page is showing: the URL at the pager's current index is loaded
	 * asynchronously, and the outcome is handled in the callbacks below, after this method has
	 * returned.
	 */
	public void onRightClicked(View v) {
		int idx = pager.getCurrentItem();
		String aimg = mImages.get(idx);
		ImageLoader.getInstance().loadImage(aimg, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				SimpleHUD.showErrorMessage(AlbumImageGalleryActivity.this,
						"图片下载失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Save image to the media store.
				String datauri = MediaStore.Images.Media.insertImage(
						AlbumImageGalleryActivity.this.getContentResolver(),
						loadedImage, "", "");

				// insertImage returns the new entry's URI string, or null when the insert fails,
				// and that choice picks the message.
				if (datauri != null) {
					SimpleHUD.showSuccessMessage(
							AlbumImageGalleryActivity.this, "成功");

				} else {
					SimpleHUD.showErrorMessage(AlbumImageGalleryActivity.this,
							"保存失败");

				}

				// Sent after success and failure alike; it asks the media scanner to scan the
				// external storage root path.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_image_gallery);
		ViewUtils.inject(this);

		// Both extras must be present; the two show methods always set them.
		position = getIntent().getExtras().getInt("position");
		mImages = getIntent().getStringArrayListExtra("images");

		// The explicit indicator text below is needed because setCurrentItem to the page already
		// current, index 0 on a new pager, fires no page-selected callback. Example: position 2 of
		// 5 images shows 3/5.
		getPager().setOnPageChangeListener(this);
		getPager().setAdapter(
				new ImageAdapter(getSupportFragmentManager(), mImages));
		getPager().setCurrentItem(position);
		txIndicator.setText(position + 1 + "/" + mImages.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page indexes are zero-based, so one is added: page 0 of 4 reads 1/4.
		txIndicator.setText(position + 1 + "/" + mImages.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Static, so it keeps no reference to the activity; it reads the same list object the activity
	 * holds.
	 */
	public static class ImageAdapter extends FragmentStatePagerAdapter {

		private final ArrayList<String> mImages;

		public ImageAdapter(FragmentManager fm, ArrayList<String> imgs) {
			super(fm);
			mImages = imgs;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager instead of an exception.
			return mImages == null ? 0 : mImages.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Makes a new fragment per call and hands it its URL through the public field; the
			// fragment saves that field in its own state, so a copy the pager restores later still
			// knows its image.
			ZoomImageFragment imageFragment = new ZoomImageFragment();
			imageFragment.mImg = mImages.get(position);
			return imageFragment;
		}
	}

}
