/*
 * Opens a URL in WebViewWithGoBackActivity under a title the caller chooses: start packs the URL
 * and title into the intent, setContentView binds the page screen's views and its back and close
 * clicks, and onCreate puts the intent's title on screen.
 */
package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnemex.fxl.R;

/**
 * WebViewWithGoBackActivity showing the given title instead of the page's.
 */
public class WebViewActivityWithTitle extends WebViewWithGoBackActivity {

    public static void start(Context context, String url, String title) {
        Intent itt = new Intent(context, WebViewActivityWithTitle.class);
        itt.putExtra("type", "url");
        itt.putExtra("data", url);
        // Read back in onCreate as the text of titleTv.
        itt.putExtra("title", title);
        context.startActivity(itt);
    }

    /** ViewUtils binds only the members this class declares, so the page screen's views and clicks are bound here. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any other layout is left unbound, so only the page screen gets its views and clicks
        // wired here.
        if (layoutResID != R.layout.default_hole_activity) return;
        webView = (WebView) findViewById(R.id.webView);
        titleTv = (TextView) findViewById(R.id.title);
        left = findViewById(R.id.navbarLeftImageView);
        right = findViewById(R.id.buttonShare);
        close = findViewById(R.id.close);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain WebChromeClient ignores received page titles, so the intent's title stays shown;
        // webView and titleTv must already be bound by setContentView at this point.
        webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        titleTv.setText(getIntent().getStringExtra("title"));
    }
}
