/*
 * Tests the scan flow. A page's callZXing starts CaptureActivity for a result. A made-up camera
 * frame holding a QR code comes back as the scanned text, and the page that asked passes that text
 * on in the content extra of the page it opens next. The camera shadow supplies the preview size
 * and delivers frames through the preview callback. The fake surface holder lets the test create
 * the preview surface by hand.
 */
package com.pingan.tech.juyoucai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pingan.paeauth.entity.PAFaceDetectorFrame;
import com.pingan.tech.juyoucai.activity.CallBackActivity;
import com.pingan.tech.juyoucai.activity.DetectorActivity;
import com.pingan.tech.juyoucai.activity.ErrorActivity;
import com.pingan.tech.juyoucai.activity.MainActivity;
import com.pingan.tech.juyoucai.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class QrScanTest extends PageTest {

    /**
     * Any text works here; it is only compared after it has been encoded and decoded.
     */
    private static final String TEXT = "PAY:20261216-0042";

    private MainActivity main;
    private IntentForResult asked;
    private CaptureActivity capture;

    /** callZXing from the home page, then CaptureActivity's camera once its preview surface exists. */
    private Camera openScanner() {
        main = start(MainActivity.class);
        // callZXing must start the scanner for a result, with request code 0.
        bridge(main, R.id.html_view, MainActivity.JavaScriptInterface.class).callZXing(PAGE_JSON);
        asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, asked.requestCode);
        // The capture page starts from the very intent the home page fired, as the system would
        // start it.
        capture = (CaptureActivity) start(asked.intent);
        FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The surface is created by hand: calling each registered callback is what makes
        // CaptureActivity open its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Read by reflection from CaptureActivity's private field camera.
        return ReflectionHelpers.getField(capture, "camera");
    }

    /** A white NV21 frame of the camera's preview size, with the QR code of text drawn in it if given. */
    private static byte[] frame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luminance plane plus half as many chroma bytes, e.g. 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luminance 255 makes the whole image white.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // QRCodeWriter fits the code into a 200x200 matrix with a quiet margin, and its set
            // bits are the dark modules.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules go into the luminance plane at a 10-pixel offset, so the
                        // preview must be at least 210 pixels on each side.
                        nv21[(y + 10) * size.width + x + 10] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void scannedCodeComesBackToPageAndOpensDetectorWithItsText() throws Exception {
        Camera camera = openScanner();
        assertEquals("https://wallet.example/ok.html", app.getSuccessUrl());
        // invokePreviewCallback hands the frame to CaptureActivity's onPreviewFrame.
        shadowOf(camera).invokePreviewCallback(frame(camera, TEXT));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent scanned = shadowOf(capture).getResultIntent();
        assertEquals(TEXT, scanned.getStringExtra("codedContent"));
        assertNotNull((Bitmap) scanned.getParcelableExtra("codedBitmap"));

        // Delivers the scan result to MainActivity's onActivityResult, which must fire the
        // detector with the text.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, scanned);
        DetectorActivity detector = (DetectorActivity) startNext();
        // startNext has closed the finishing capture page by pausing it, and its onPause released
        // the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(TEXT, detector.getIntent().getStringExtra("content"));
        // A success on the detector must pass the same text on to the page it fires.
        detector.detectSuccess(new PAFaceDetectorFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0f, 0f, 0f, 0f, 0f, 0f));
        assertEquals(TEXT, startNext().getIntent().getStringExtra("content"));
    }

    @Test
    public void frameWithoutCodeIsPassedOver() throws Exception {
        Camera camera = openScanner();
        // A frame with no code: decode fails, the page stays open and the preview keeps running.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(capture.isFinishing());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void successAndErrorPagesScanAndHandTheTextOn() {
        // The same scan flow runs from the callback page and the error page, and each callZXing
        // must store its own error URL.
        CallBackActivity callback = start(CallBackActivity.class);
        bridge(callback, R.id.callback, CallBackActivity.JavaScriptInterface.class)
                .callZXing("{\"successUrl\":\"https://wallet.example/ok.html\",\"errorUrl\":\"https://wallet.example/e1.html\"}");
        assertScanHandsTextOn(callback, "https://wallet.example/e1.html");

        ErrorActivity error = start(ErrorActivity.class);
        bridge(error, R.id.wv_error, ErrorActivity.JavaScriptInterface.class)
                .callZXing("{\"successUrl\":\"https://wallet.example/ok.html\",\"errorUrl\":\"https://wallet.example/e2.html\"}");
        assertScanHandsTextOn(error, "https://wallet.example/e2.html");
    }

    private void assertScanHandsTextOn(Activity page, String errorUrl) {
        assertEquals(errorUrl, app.getErrorUrl());
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(0, scan.requestCode);
        // Only the text extra is returned here, so these pages must work without the bitmap.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", TEXT));
        assertEquals(TEXT, startNext().getIntent().getStringExtra("content"));
    }
}
