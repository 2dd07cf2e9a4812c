/*
 * Launches the app through the package's launch intent and checks how the home page starts.
 * MainActivity must open, set sdtVerify's envPath to the package name and ask for the camera. It
 * must then load the home URL with JSBridge attached, keep wallet links in its WebView and send
 * the back key into the WebView's history.
 */
package com.pingan.tech.juyoucai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;

import com.example.sdtverify.sdtVerify;
import com.pingan.tech.juyoucai.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does; run alone it is the app's start under Robolectric. */
public class StartTest extends PageTest {

    private static final String HOME = "https://wallet.example/wallet_web/commonHeader.html";

    @Test
    public void launcherOpensHomePageWithBridge() {
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(main instanceof MainActivity);
        // Read by reflection because sdtVerify keeps the path in a private static field.
        assertEquals(app.getPackageName(), ReflectionHelpers.getStaticField(sdtVerify.class, "envPath"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        ShadowWebView page = web(main, R.id.html_view);
        assertEquals(HOME, page.getLastLoadedUrl());
        assertNotNull(page.getJavascriptInterface("JSBridge"));

        // a wallet link opens in the WebView, another site in the browser; the back key goes back
        assertLinksStayOnWallet(main, R.id.html_view);
        // Two history entries give the WebView a page to go back to. So the back key must be
        // consumed, returning true, and call goBack exactly once instead of closing the page.
        page.pushEntryToHistory(HOME);
        page.pushEntryToHistory(page.getLastLoadedUrl());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
    }
}
