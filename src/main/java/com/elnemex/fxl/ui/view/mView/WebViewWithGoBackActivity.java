/*
 * Shows either a web page or an HTML string in a WebView, chosen by the "type" and "data" intent
 * extras that show() sets. onCreate reads the extras and calls init(), which installs a page
 * client and a chrome client and then starts the load. The page client raises a loading indicator
 * on each page start and hides it on finish, commit or error, while the chrome client copies each
 * page title into the title bar. The back key and the left navbar button step back through the
 * WebView history and reveal the close button, which leaves the activity whatever history remains.
 */
package com.elnemex.fxl.ui.view.mView;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.model.WebFrom;
import com.elnemex.fxl.ui.view.FxlWebClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WebViewWithGoBackActivity extends ActivityBase {

  @ViewInject(R.id.webView)
  WebView webView;
  @ViewInject(R.id.title)
  TextView titleTv;
  @ViewInject(R.id.navbarLeftImageView)
  View left;
  @ViewInject(R.id.buttonShare)
  View right;
  @ViewInject(R.id.close)
  View close;

  WebViewClient client;
  WebChromeClient webChromeClient;
  String type, data;

  Dialog loadingDialog;
  long time;

  /**
   * Read from the "webfrom" extra; show() never sets it, so an activity started through show()
   * keeps it null and uses showWaiting() rather than the ProgressDialog.
   */
  WebFrom webfrom = null;

  boolean flag = true;

  /**
   * Milliseconds: a ProgressDialog stays up for at least this long, and is force-dismissed after
   * twice this long.
   */
  long interval = 1000;

  public static void show(Context context, String type, String data) {
    Intent itt = new Intent(context, WebViewWithGoBackActivity.class);
    itt.putExtra("type", type);
    itt.putExtra("data", data);
    context.startActivity(itt);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.default_hole_activity);
    ViewUtils.inject(this);
    setSwipeBackEnable(false);

    type = getIntent().getStringExtra("type");
    data = getIntent().getStringExtra("data");

    webfrom = (WebFrom) getIntent().getSerializableExtra("webfrom");
    webView.getSettings().setUseWideViewPort(true);
    init();
  }

  private void init() {
    right.setVisibility(View.GONE);

    // Both clients are created only when their fields are null, so a repeated init() reuses the
    // existing instances.
    if (client == null) {
      client = new FxlWebClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          // 如果当前的webfrom = null，则保留之前的处理
          super.onPageStarted(view, url, favicon);
          // With no webfrom, showWaiting() handles the indicator; otherwise a ProgressDialog is
          // shown and the start time is recorded for dismiss().
          if (webfrom == null) {
            if (flag) {
              showWaiting();
            }
          } else {
            flag = false;
            time = System.currentTimeMillis();
            if (loadingDialog == null) {
              loadingDialog = new ProgressDialog(WebViewWithGoBackActivity.this);
            }
            loadingDialog.show();

            // 关闭一些网页提前关闭load的情况
            new Handler().postDelayed(new Runnable() {
              // Runs 2000 ms (interval * 2) after the page started, so the dialog closes even if
              // no finish callback arrives; nulling it makes the next page start build a new
              // dialog.
              public void run() {
                if (loadingDialog != null) {
                  loadingDialog.dismiss();
                }
                loadingDialog = null;
              }
            }, interval * 2);
          }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          // Finish and commit-visible both dismiss, whichever arrives first; the reference is
          // kept, so the next page start shows the same dialog again.
          if (loadingDialog != null) {
            dismiss(loadingDialog);
          }
          hideWaiting();
          super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
          if (loadingDialog != null) {
            dismiss(loadingDialog);
          }
          hideWaiting();
          super.onPageCommitVisible(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(view, request, error);
          hideWaiting();
        }
      };
    }

    webView.setWebViewClient(client);

    if (webChromeClient == null) {
      webChromeClient = new WebChromeClient() {
        public void onReceivedTitle(WebView view, String title) {
          super.onReceivedTitle(view, title);
          titleTv.setText(title);
        }
      };
    }
    webView.setWebChromeClient(webChromeClient);

    // Any type other than "url" or "data" loads nothing; for "url", data must be non-null.
    if ("url".equals(type)) {
      if (!data.startsWith("http")) {
        data = "http://" + data;
      }
      webView.loadUrl(data);
    } else if ("data".equals(type)) {
      webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }
  }

  /**
   * Keeps the dialog on screen for at least interval ms after the time recorded in onPageStarted:
   * a start at t=5000 and a finish at t=5300 give a delay of 5000+1000-5300 = 700 ms, while a
   * finish at t=6200 dismisses at once.
   */
  private void dismiss(final Dialog loadingDialog) {
    long now = System.currentTimeMillis();

    if (now - time < interval) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          loadingDialog.dismiss();
        }
      }, time + interval - now);
    } else {
      loadingDialog.dismiss();
    }
  }

  @Override
  protected void onDestroy() {
    webView.setWebViewClient(null);
    webView.setWebChromeClient(null);
    client = null;
    webChromeClient = null;
    if (webView != null) {
      webView.destroy();
    }
    webView = null;
    if (loadingDialog != null) {
      loadingDialog.cancel();
      loadingDialog = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key consumes the event only when the WebView has history to go back to; otherwise
    // the default back handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (webView.canGoBack()) {
        setGoback();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void setGoback() {
    // The close button appears once the user has gone back, so they can exit without stepping
    // through the rest of the history.
    webView.goBack();
    close.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.navbarLeftImageView)
  public void onBackClicked(View v) {
    if (webView.canGoBack()) {
      setGoback();
    } else {
      setClose();
    }
  }

  @OnClick(R.id.close)
  public void onCloseClicked(View v) {
    setClose();
  }

  /**
   * Leaves through the superclass back handling, whatever WebView history remains.
   */
  private void setClose() {
    super.onBackPressed();
  }
}
