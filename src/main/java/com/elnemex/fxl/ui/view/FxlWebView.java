/*
 * WebView subclass whose three constructors all apply the same settings. The user agent gains an
 * fxl_android version tag and clientType/3, JavaScript and DOM storage are turned on, and network
 * images start blocked. FxlWebClient.onPageFinished lifts that image block once a page has loaded,
 * when it is the client.
 */
package com.elnemex.fxl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnemex.fxl.protocol.MyProtocol;

public class FxlWebView extends WebView {
	public static WebViewClient client;

	public FxlWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUa();
	}

	public FxlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUa();
	}

	public FxlWebView(Context context) {
		super(context);
		setUa();
	}

	private void setUa() {

		WebSettings settings = getSettings();
		String ua = settings.getUserAgentString();
		// Appending keeps the stock user agent in front, giving "<default UA> fxl_android/<_ver>
		// clientType/3".
		settings.setUserAgentString(
				ua + " fxl_android/" + MyProtocol._ver + " clientType/3");
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);

		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);

	}

}
