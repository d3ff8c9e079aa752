/*
 * Routes WebView navigation: mailto, geo and tel links go to external apps; fxl_android links are
 * parsed into target parameters for MyApplication.goToActivity; other fxl links are consumed; http
 * links containing event/ open EventDetailActivity. When a page finishes, it re-enables network
 * images, lifting the block that FxlWebView sets at setup. 404 errors from either error callback
 * go to doReceiveError.
 */
package com.elnemex.fxl.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.ui.event.EventDetailActivity;

import java.util.HashMap;

public class FxlWebClient extends WebViewClient {
	/**
	 * Name of a MyApplication.From constant; when empty, doWithParams uses From.other.
	 */
	public String from = "";

	public FxlWebClient() {

	}

	public FxlWebClient(String from) {
		this.from = from;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the URL was handled here; an unmatched URL, or any
		// exception thrown before ret is set, returns false and the WebView loads the URL itself.
		boolean ret = false;
		try {
			if ((null != url && url.startsWith("mailto:")) ||
					(null != url && url.startsWith("geo:")) ||
					(null != url && url.startsWith("tel:"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = MyApplication.context();
				context.startActivity(intent);
				ret = true;
			} else if ((null != url && url.startsWith("fxl") && !url.startsWith("fxl_android"))) {

				// Other URLs starting with fxl are consumed without any navigation.
				ret = true;
			} else if ((null != url && url.startsWith("fxl_android"))) {
				String query = "";
				int idx = url.indexOf("?");

				if (idx > 0) {
					query = url.substring(idx + 1);
				}

				HashMap<String, String> params = new HashMap<>();
				String[] queryarr = query.split("&");
				for (int i = 0; i < queryarr.length; i++) {
					String[] temparr = queryarr[i].split("=");

					if (temparr.length == 1)
						params.put(temparr[0], "");
					else
						params.put(temparr[0], temparr[1]);
				}
				doWithParams(params);
				ret = true;
			} else if (url != null && url.startsWith("http") && url.contains("event/")) {
				// Everything after the first event/ becomes the id, so a URL ending in event/42
				// gives 42, along with any query string that follows it.
				int index = url.indexOf("event/") + "event/".length();
				String eventid = url.substring(index);
				EventDetailActivity.start(view.getContext(), eventid);
				ret = true;
			}

		} catch (Exception e) {
			Log.e("fxl", e.getLocalizedMessage());
		}
		return ret;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		if (errorCode == 404) {
			doReceiveError(view, 404, "");
		}
	}

	/**
	 * This overload receives an error object on API 23 and later; both overloads send a 404 to
	 * doReceiveError.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		if (error.getErrorCode() == 404) {
			doReceiveError(view, 404, "");
		}
	}

	private void doReceiveError(WebView view, int code, String toUrl) {
		if (code == 404) {
			// The current load is stopped before loading the URL given.
			view.stopLoading();
			view.loadUrl(toUrl);
		}
	}

	private void doWithParams(HashMap<String, String> params) {
		if (!"".equals(from)) {
			// target_type and target_id are null when the link did not carry them, and are passed
			// through as they are.
			MyApplication.goToActivity(null, null, params.get("target_type"), params.get("target_id"),
					MyApplication.From.valueOf(from));
		} else {
			MyApplication.goToActivity(null, null, params.get("target_type"), params.get("target_id"),
					MyApplication.From.other);

		}
	}

}
