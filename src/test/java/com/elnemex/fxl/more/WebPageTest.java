/*
 * Checks the in-app web screens by acting as the web engine, because the Robolectric WebView
 * shadow does not load pages. show fetches the page from the stub server and calls the app's
 * WebViewClient and WebChromeClient in the order a real load would. load first pushes the
 * requested address into the shadow's history. tap finds a link in the fetched HTML and follows it
 * unless the app's client takes it. The tests cover titles and back navigation, the waiting
 * overlays counted from the shadow window manager, a partner's loading dialog, and links that open
 * app screens or the dialer.
 */
package com.elnemex.fxl.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.WebFrom;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.event.EventDetailActivity;
import com.elnemex.fxl.ui.view.mView.WebViewActivityWithTitle;
import com.elnemex.fxl.ui.view.mView.WebViewWithGoBackActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends MoreTestBase {

    static final String PAGES = "http://127.0.0.1:" + StubServer.PORT + "/m/page/";

    /** Plays the web engine: fetches the page the view shows and reports it and its title to the app's clients. */
    static String show(WebView view) throws Exception {
        ShadowWebView web = shadowOf(view);
        // The callbacks go started, then title, then finished, the order a real load reports them
        // in.
        web.getWebViewClient().onPageStarted(view, view.getUrl(), null);
        // The page is actually fetched over HTTP and decoded as UTF-8, and its HTML is returned so
        // that tap can search it.
        String html = new String(new URL(view.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets the dot match across line breaks, so the whole document is replaced by the
        // text inside the title tag. For example, "<html><title>X</title></html>" yields "X".
        // Without a title tag there is no match, and the entire HTML is passed on unchanged.
        web.getWebChromeClient().onReceivedTitle(view, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        web.getWebViewClient().onPageFinished(view, view.getUrl());
        return html;
    }

    /** The engine loads what the app asked the view to load. */
    static String load(WebView view) throws Exception {
        // Pushing the last loaded address gives the shadow's history the entry a real engine would
        // add. The back taps in the first test then find that history.
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        return show(view);
    }

    /** A tap on the link with this text: the app's client may take it, else the view loads it. */
    static String tap(WebView view, String html, String text) throws Exception {
        // Only links written exactly as <a href="...">text</a> match. Group 1 is the address.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(html);
        // The link text doubles as the failure message.
        assertTrue(text, m.find());
        // Returning null means the app's client took the link, so the view does not load it.
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1))) return null;
        view.loadUrl(m.group(1));
        return load(view);
    }

    static String title(WebViewWithGoBackActivity page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    /** The waiting overlays on the screen. */
    static long overlays(Activity a) {
        // Lets queued work settle before counting.
        idle(100);
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        // Only attached views whose window type is TYPE_APPLICATION are counted, which leaves out
        // the activities' own base windows. distinct ensures a view listed twice is counted once.
        return wm.getViews().stream().distinct().filter(v -> v.isAttachedToWindow()
                && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION).count();
    }

    @Test
    public void aPageLoadsWithItsTitleAndBackGoesBack() throws Exception {
        // an address without its scheme, as a banner or a push may carry it
        WebViewWithGoBackActivity page = start(WebViewWithGoBackActivity.class,
                new Intent().putExtra("type", "url").putExtra("data", PAGES.substring(7) + "a/a1"));
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(PAGES + "a/a1", shadowOf(web).getLastLoadedUrl());
        String html = load(web);
        // The title bar takes its text from the page's title tag, delivered through
        // onReceivedTitle.
        assertEquals("带娃出游攻略：周末去哪儿", title(page));

        tap(web, html, "如何培养孩子的专注力");
        assertEquals("如何培养孩子的专注力", title(page));
        // The back arrow steps back in the history here instead of closing the screen. show
        // replays the engine's callbacks, so the title returns to the first page's title.
        page.findViewById(R.id.navbarLeftImageView).performClick();
        show(web);
        assertEquals("带娃出游攻略：周末去哪儿", title(page));
        // After the step back, the close view is visible and the screen stays open. A second back
        // with no history left finishes the screen.
        assertEquals(View.VISIBLE, page.findViewById(R.id.close).getVisibility());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.navbarLeftImageView).performClick();
        assertTrue(page.isFinishing());

        // a page under a title of the app's own
        WebViewActivityWithTitle.start(page, PAGES + "a/a2", "用户须知");
        // The static starter only builds and fires the intent. The test picks that intent up with
        // next and starts the screen itself. The screen's fixed title then outlasts the title the
        // page reports during load.
        page = start(WebViewActivityWithTitle.class, next(page));
        load((WebView) page.findViewById(R.id.webView));
        assertEquals("用户须知", title(page));
    }

    @Test
    public void eachPageWaitsUntilItsOwnPageHasLoaded() throws Exception {
        WebViewWithGoBackActivity first = start(WebViewWithGoBackActivity.class,
                new Intent().putExtra("type", "url").putExtra("data", PAGES + "a/a1"));
        WebView web1 = (WebView) first.findViewById(R.id.webView);
        // Only onPageStarted fires, so the first screen stays in its loading state with one
        // overlay.
        shadowOf(web1).getWebViewClient().onPageStarted(web1, shadowOf(web1).getLastLoadedUrl(), null);
        assertEquals(1, overlays(first));
        // a second page opens before the first has loaded
        WebViewWithGoBackActivity second = start(WebViewWithGoBackActivity.class,
                new Intent().putExtra("type", "url").putExtra("data", PAGES + "a/a2"));
        WebView web2 = (WebView) second.findViewById(R.id.webView);
        shadowOf(web2).getWebViewClient().onPageStarted(web2, shadowOf(web2).getLastLoadedUrl(), null);
        // The count comes from the shared window manager, so the second screen's overlay is
        // counted through the first screen as well.
        assertEquals(2, overlays(first));
        load(web2);
        // web2 finishing removes one overlay and web1 finishing removes the other, so each load's
        // finish takes one overlay away.
        assertEquals(1, overlays(first));
        load(web1);
        assertEquals(0, overlays(first));

        // a partner's page shows its loading dialog instead
        WebFrom from = new WebFrom();
        from.name = "partner";
        // With a webfrom extra, the screen shows a loading dialog, as the next comment notes.
        WebViewWithGoBackActivity partner = start(WebViewWithGoBackActivity.class, new Intent()
                .putExtra("type", "url").putExtra("data", PAGES + "a/a1").putExtra("webfrom", from));
        load((WebView) partner.findViewById(R.id.webView));
        assertEquals("带娃出游攻略：周末去哪儿", title(partner));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog is still showing right after the load and closes within the following 1000 ms
        // of idling.
        idle(1000);
        assertFalse(loading.isShowing());
    }

    @Test
    public void inPageLinksToTheAppOpenItsScreens() throws Exception {
        WebViewWithGoBackActivity page = start(WebViewWithGoBackActivity.class,
                new Intent().putExtra("type", "url").putExtra("data", PAGES + "a/a1"));
        WebView web = (WebView) page.findViewById(R.id.webView);
        String html = load(web);
        // tap returns null because the client took the link, which started a screen with eventId
        // e1.
        assertNull(tap(web, html, "周末陶艺手作课"));
        assertEquals("e1", next(page).getStringExtra("eventId"));

        // Follows a plain link to a second page, whose HTML holds the next app link.
        html = tap(web, html, "如何培养孩子的专注力");
        assertNull(tap(web, html, "小小科学家实验室"));
        Intent intent = next(page);
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("e3", intent.getStringExtra("eventId"));

        // other fxl links are taken and open nothing; a phone number goes to the dialer
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fxl://share"));
        assertNull(next(page));
        // The dialer intent carries the tel: address unchanged as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:01012345678"));
        assertEquals("tel:01012345678", next(page).getDataString());
    }
}
