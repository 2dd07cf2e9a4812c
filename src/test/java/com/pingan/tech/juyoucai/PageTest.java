/*
 * Base for the page tests. Every activity is started through a Robolectric controller that this
 * class keeps, so a test can later drive its lifecycle by hand. Pages reach each other only by
 * firing intents, which the shadow application records, and startNext plays the system's part in
 * starting them. The helpers reach into each page's WebView through its shadow, giving tests the
 * last loaded URL, the JSBridge object and the WebViewClient.
 */
package com.pingan.tech.juyoucai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's pages as Android would: activities that finish are paused and destroyed, the
 * next one the app fired is started, and the rest are closed after each test so that no timer
 * of theirs outlives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {

    /**
     * The JSON that the H5 pages pass to callFace and callZXing: a success URL and an error URL on
     * the wallet site.
     */
    protected static final String PAGE_JSON =
            "{\"successUrl\":\"https://wallet.example/ok.html\",\"errorUrl\":\"https://wallet.example/error.html\"}";

    /**
     * The application under test must be a UrlApplication, which keeps the URLs that callFace and
     * callZXing store.
     */
    protected final UrlApplication app = (UrlApplication) RuntimeEnvironment.getApplication();
    /**
     * Every activity started and not yet closed, in start order. An entry leaves only through
     * close.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> page =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the page is fully shown
            // when it is returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, intent).setup();
            open.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A page class missing from the classpath fails the test instead of throwing a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> page) {
        return page.cast(start(new Intent(app, page)));
    }

    /** Closes the pages that finished and starts the one that the app fired last. */
    protected Activity startNext() {
        // A copy is iterated because close removes entries from the list.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                close(controller);
            }
        }
        // The intent is consumed, so a second call gets an earlier one. If nothing was fired, null
        // comes back and start fails on it.
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** The controller that drives the page, to pause or stop it as the user does. */
    protected ActivityController<? extends Activity> controller(Activity page) {
        for (ActivityController<? extends Activity> controller : open) {
            // Compares identity: only the same Activity instance matches.
            if (controller.get() == page) {
                return controller;
            }
        }
        throw new AssertionError(page);
    }

    private void close(ActivityController<? extends Activity> controller) {
        // pause and stop run before destroy, in the order the system uses, so each lifecycle hook
        // the page relies on is called.
        controller.pause().stop().destroy();
        open.remove(controller);
    }

    @After
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(open)) {
            close(controller);
        }
    }

    /** Idles the main looper until the condition holds: the pages' timers post to it from their own thread. */
    protected static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is in milliseconds, e.g. 8 seconds allow 8000 ms; the L keeps the product a
        // long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before any sleep, so one that already holds returns at once,
            // and the test fails as soon as the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Runs whatever the timers have posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static ShadowWebView web(Activity page, int id) {
        return shadowOf((WebView) page.findViewById(id));
    }

    /** The JSBridge object that the page handed to its WebView, as the H5 page sees it. */
    protected static <T> T bridge(Activity page, int webViewId, Class<T> type) {
        // The page must register its bridge under the name JSBridge, and the cast fails if it
        // registered another type.
        return type.cast(web(page, webViewId).getJavascriptInterface("JSBridge"));
    }

    /** A wallet link opens in the page's WebView; another site's goes to the browser, without JSBridge. */
    protected void assertLinksStayOnWallet(Activity page, int webViewId) {
        WebView view = page.findViewById(webViewId);
        ShadowWebView web = shadowOf(view);
        String link = "https://wallet.example/wallet_web/detail.html";
        String other = "https://other.example/";
        // Returning true with the link as the last loaded URL means the page loaded the wallet
        // link itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, web.getLastLoadedUrl());
        // Earlier intents are cleared, so the next one read is the one fired for the other site.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, other));
        // The last loaded URL is still the wallet link, so the other site never loaded in the
        // WebView.
        assertEquals(link, web.getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());
    }

    protected static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
