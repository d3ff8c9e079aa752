/*
 * Adds nothing to WebChromeClient, so every callback keeps the framework's default behaviour.
 */
package com.elnemex.fxl.ui.view;

import android.webkit.WebChromeClient;

public class FxlWebChromeClient extends WebChromeClient {

}
