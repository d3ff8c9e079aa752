package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;

/**
 * WebViewWithGoBackActivity showing the given title instead of the page's.
 */
public class WebViewActivityWithTitle extends WebViewWithGoBackActivity {

    public static void start(Context context, String url, String title) {
        Intent itt = new Intent(context, WebViewActivityWithTitle.class);
        itt.putExtra("type", "url");
        itt.putExtra("data", url);
        itt.putExtra("title", title);
        context.startActivity(itt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        titleTv.setText(getIntent().getStringExtra("title"));
    }
}
