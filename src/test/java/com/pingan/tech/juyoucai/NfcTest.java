/*
 * Checks the home page's NFC bridge. showNFCData must hand the page, through loadUrl, a call to
 * getNFCInfo that carries the auth code computed over the current data and RZM value. callNFC
 * replaces those values from JSON, and any key it lacks keeps its earlier value.
 */
package com.pingan.tech.juyoucai;

import static org.junit.Assert.assertEquals;

import com.nfc.impl.RZMImpl;
import com.pingan.tech.juyoucai.activity.MainActivity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class NfcTest extends PageTest {

    /** MainActivity's default random data and auth code, read before any callNFC. */
    private static final String DEFAULT_DATA = "3934333737423639434638463444454600613046022100A1F121D1CB932ABCACFA282861C5FA51DC0B2D650126ACF75961513C0368A5C4022100ACDF53C834902517ED39F942FA5DA08E8351D9C3D67F0A146913525A850C7B5E";
    /**
     * These must match MainActivity's defaults exactly, or the expected call differs from the one
     * the page gets.
     */
    private static final String DEFAULT_RZM = "19880619";

    private MainActivity main;
    private MainActivity.JavaScriptInterface bridge;

    private void openHome() {
        main = start(MainActivity.class);
        bridge = bridge(main, R.id.html_view, MainActivity.JavaScriptInterface.class);
    }

    /** The call that the page should get for an auth code over these values. */
    private static String getNFCInfo(String data, String rzm) {
        // The expected code is computed with the same RZMImpl the app links, over the UTF-8 bytes,
        // and each byte becomes two lowercase hex digits, e.g. -1 becomes ff.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        // The length passed is the full byte count, cast to short.
        for (byte b : new RZMImpl().RZM_ShuRu((short) bytes.length, bytes, rzm.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return "javascript:getNFCInfo('" + hex + "')";
    }

    @Test
    public void showNfcDataSendsAuthCodeOfDefaultsThenOfCallNfcValues() {
        openHome();
        bridge.showNFCData();
        assertEquals(getNFCInfo(DEFAULT_DATA, DEFAULT_RZM), web(main, R.id.html_view).getLastLoadedUrl());

        // Values set by callNFC must be the ones the next showNFCData uses.
        bridge.callNFC("{\"SuiJiShuShuJuChangDu\":\"6\",\"SuiJiShuShuJu\":\"A1B2C3\",\"RZM\":\"20240101\"}");
        bridge.showNFCData();
        assertEquals(getNFCInfo("A1B2C3", "20240101"), web(main, R.id.html_view).getLastLoadedUrl());
    }

    @Test
    public void callNfcLackingKeyKeepsValuesReadBeforeIt() {
        openHome();
        // With no RZM key, the data changes while the default RZM stays.
        bridge.callNFC("{\"SuiJiShuShuJuChangDu\":\"6\",\"SuiJiShuShuJu\":\"A1B2C3\"}");
        bridge.showNFCData();
        assertEquals(getNFCInfo("A1B2C3", DEFAULT_RZM), web(main, R.id.html_view).getLastLoadedUrl());
    }
}
