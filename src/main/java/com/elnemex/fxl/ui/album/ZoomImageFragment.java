/*
 * Shows one remote image in a pinch-zoom view with a progress bar that is hidden however loading
 * ends. onCreateView loads the URL and wires a ZoomControl's zoom state into the ImageZoomView. It
 * then routes touches to a multi-point zoom listener that also feeds a GestureDetector, and resets
 * the view to centred and unscaled. The URL arrives through the public mImg field before the view
 * is created and is kept across recreation through the saved state. A single tap is passed on to
 * the optional listener.
 */
package com.elnemex.fxl.ui.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import myutil.util.view.zoom.ImageZoomView;
import myutil.util.view.zoom.OnPanEdgeListener;
import myutil.util.view.zoom.ZoomControl;
import myutil.util.view.zoom.ZoomMultiPointListener;

public class ZoomImageFragment extends FragmentBase {
	/**
	 * Has to be set before onCreateView runs, unless the fragment is being restored, in which case
	 * the saved value replaces it.
	 */
	public String mImg;

	/**
	 * Receives single taps; it is set through the public listener field, and taps are ignored
	 * while that field is null.
	 */
	public interface ZoomImageFragmentListener {
		void onTaped(ZoomImageFragment f);
	}

	@ViewInject(R.id.image_zoom_view)
	private ImageZoomView imageView;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	private MyZoomMultiPointListener mZoomListener;
	private ZoomControl mZoomControl;
	public ZoomImageFragmentListener listener;
	/**
	 * Created in initGesture; events reach it only through MyZoomMultiPointListener.
	 */
	GestureDetector detector;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Cancelling first keeps an older request for the same view from finishing later and replacing
	 * this image. The null argument passes no display options. The progress bar is hidden on
	 * failure, success and cancel alike.
	 */
	public void loadImage(ImageZoomView iv, String aurl) {
		ImageLoader.getInstance().cancelDisplayTask(iv);
		ImageLoader.getInstance().displayImage(aurl, iv, null,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.INVISIBLE);
					}

				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same key onCreateView reads, so a fragment that the system recreates
		// without the adapter setting mImg still loads its image.
		outState.putString("image", mImg);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A pan of 0.5 on each axis is the centre and a zoom of 1 is unscaled; notifyObservers pushes
	 * the change to the observers of the shared zoom state.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sight_image_frag, container, false);
		ViewUtils.inject(this, rootView);
		// Restored state takes priority over the field the adapter set.
		if (savedInstanceState != null)
			mImg = savedInstanceState.getString("image");
		loadImage(imageView, mImg);

		// The edge callbacks are empty, so panning to an edge does nothing extra.
		mZoomControl = new ZoomControl(new OnPanEdgeListener() {

			@Override
			public void onPanEdgeX(boolean panRight) {

			}

			@Override
			public void onPanEdgeY(boolean panDown) {

			}

		});
		mZoomListener = new MyZoomMultiPointListener(getActivity());
		mZoomListener.setZoomControl(mZoomControl);
		// The view and the control share one zoom state object: the touch listener changes it
		// through the control, and the view draws from it. The aspect quotient is copied once the
		// view has its state, and the reset comes last, so the first frame is centred and
		// unscaled.
		imageView.setZoomState(mZoomControl.getZoomState());
		imageView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(imageView.getAspectQuotient());
		resetZoomState();
		initGesture();
		return rootView;
	}

	void initGesture() {
		detector = new GestureDetector(getActivity(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Returns true only when a listener took the tap.
						if (listener != null) {
							listener.onTaped(ZoomImageFragment.this);
							return true;
						}
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onDown(MotionEvent e) {
						// MyZoomMultiPointListener feeds the detector directly and ignores its
						// return values, so returning false here does not stop later events from
						// arriving.
						return false;
					}

				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending load and drops the drawable, so the view no longer holds the bitmap once
		// the fragment is gone.
		if (imageView != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Inner class so it can reach the fragment's detector field.
	 */
	class MyZoomMultiPointListener extends ZoomMultiPointListener {
		public MyZoomMultiPointListener(Context c) {
			super(c);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the gesture detector first, but only the zoom listener's result
			// decides whether the event is consumed.
			detector.onTouchEvent(event);
			return super.onTouch(v, event);
		}
	}
}
