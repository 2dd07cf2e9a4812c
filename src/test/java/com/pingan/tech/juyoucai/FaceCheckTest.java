/*
 * Drives the face-check flow across its pages. The home page's callFace opens the detector, and a
 * success leads to the result page's countdown and then to the callback page, which reports the
 * face image to its H5 page. A failure opens the error page instead. The manager runs no
 * detection, so each verdict comes from calling its listener or the detector's callbacks directly.
 * Timers are real, so countdowns and timeouts are awaited by idling the main looper through
 * waitFor, and PageTest closes whatever each test leaves open.
 */
package com.pingan.tech.juyoucai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.pingan.paeauth.entity.PAFaceDetectorFrame;
import com.pingan.paeauth.mananger.PaFaceDetectorManager;
import com.pingan.tech.juyoucai.activity.CallBackActivity;
import com.pingan.tech.juyoucai.activity.DetectorActivity;
import com.pingan.tech.juyoucai.activity.ErrorActivity;
import com.pingan.tech.juyoucai.activity.MainActivity;
import com.pingan.tech.juyoucai.activity.ResultActivity;
import com.pingan.tech.juyoucai.common.Tips;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FaceCheckTest extends PageTest {

    /**
     * A page asking for runtime permissions fires an intent with this action, so finding it among
     * the started intents means the camera was requested.
     */
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private MainActivity.JavaScriptInterface openHome() {
        // Starts a fresh MainActivity and returns the bridge object its WebView exposes to the H5
        // page.
        return bridge(start(MainActivity.class), R.id.html_view, MainActivity.JavaScriptInterface.class);
    }

    /** The home page's callFace with the camera granted, as the H5 page calls it. */
    private DetectorActivity openDetector() {
        // The camera is granted first, so callFace opens the detector directly instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openHome().callFace(PAGE_JSON);
        // callFace only fires the intent; startNext then starts the detector the way the system
        // would.
        return (DetectorActivity) startNext();
    }

    private static PaFaceDetectorManager manager(DetectorActivity detector) {
        // Read by reflection from the private field named manager, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(detector, "manager");
    }

    @Test
    public void callFaceRunsThroughDetectorAndResultToSuccessPage() throws Exception {
        DetectorActivity detector = openDetector();
        // callFace stores the page's successUrl on the application before the detector starts.
        assertEquals("https://wallet.example/ok.html", app.getSuccessUrl());
        // The home page must ask for detect mode 4, and the detector's countdown label must start
        // at 15.
        assertEquals(4, detector.getIntent().getIntExtra("SelectedDetectMode", 0));
        assertEquals("15", text(detector, R.id.tv_time));
        PaFaceDetectorManager manager = manager(detector);
        assertTrue(manager.isDetecting());

        // An 8x8 blue bitmap with one red pixel at (2,3). The end of the test checks that pixel
        // and the blue one at the swapped position (3,2), which shows the image survived the PNG
        // round trip without being flipped or transposed.
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        face.setPixel(2, 3, Color.RED);
        // The six floats are yaw, pitch, motion blur, brightness, rotate and mouth motion in that
        // order, so the yaw of 1 is what the result intent must carry.
        manager.getOnFaceDetectorListener().detectSuccess(new PAFaceDetectorFrame(face, 1f, 2f, 3f, 4f, 5f, 6f));
        // A success finishes the detector; the result page has only been fired at this point, not
        // started.
        assertTrue(detector.isFinishing());

        ResultActivity result = (ResultActivity) startNext();
        assertEquals(1f, result.getIntent().getFloatExtra("DetectorYaw", 0f), 0f);
        assertEquals("比对结果", text(result, R.id.tv_title));
        assertEquals("检测成功", text(result, R.id.tv_yaw));
        // The result page must count down from 5 before it moves on.
        assertEquals("5", text(result, R.id.time_result));
        // the user leaves the app for a moment: the countdown starts again on return
        controller(result).pause().stop().restart().resume();
        // Eight seconds covers the 5-second countdown after it restarts on return, with slack for
        // the 50 ms polling.
        waitFor(result::isFinishing, 8);

        CallBackActivity callback = (CallBackActivity) startNext();
        // The callback page must load the success URL that callFace stored.
        assertEquals("https://wallet.example/ok.html", web(callback, R.id.callback).getLastLoadedUrl());
        // showResultData answers through loadUrl, so the WebView's last loaded URL then holds the
        // javascript call.
        bridge(callback, R.id.callback, CallBackActivity.JavaScriptInterface.class).showResultData();
        String js = web(callback, R.id.callback).getLastLoadedUrl();
        String prefix = "javascript:onSaveCallback('data:image/png;base64,";
        // The call must pass the face as a base64 PNG data URL, with the string "null" as its
        // second argument.
        assertTrue(js, js.startsWith(prefix) && js.endsWith("',\"null\")"));
        // The base64 part runs from the end of the prefix up to the first quote-and-comma.
        byte[] png = Base64.decode(js.substring(prefix.length(), js.indexOf("',")), Base64.DEFAULT);
        Bitmap shown = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.RED, shown.getPixel(2, 3));
        assertEquals(Color.BLUE, shown.getPixel(3, 2));
    }

    @Test
    public void detectingShowsTipAndActionAndToolbarBackCloses() {
        DetectorActivity detector = openDetector();
        ImageView action = detector.findViewById(R.id.iv_action);
        // Tip 202 must show the head prompt and start the head animation, 201 must switch both to
        // the mouth, and 103 must show a distance prompt.
        detector.detecting(202);
        assertEquals("请缓慢摇头", text(detector, R.id.tv_warn));
        assertEquals(R.drawable.anim_head, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertTrue(((AnimationDrawable) action.getDrawable()).isRunning());
        detector.detecting(201);
        assertEquals("请缓慢张嘴", text(detector, R.id.tv_warn));
        assertEquals(R.drawable.anim_mouth, shadowOf(action.getDrawable()).getCreatedFromResId());
        detector.detecting(103);
        assertEquals("距离太远,请稍微靠近", text(detector, R.id.tv_warn));

        android.support.v7.widget.Toolbar toolbar = detector.findViewById(R.id.toolbar);
        // The toolbar's navigation button has no id, so every child is clicked, and one of those
        // clicks must finish the detector.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            toolbar.getChildAt(i).performClick();
        }
        assertTrue(detector.isFinishing());
    }

    @Test
    public void detectorFailuresOpenErrorPageOnceWhoseCallFaceRetries() {
        DetectorActivity detector = openDetector();
        // Two failures arrive in a row. Only the first may open an error page, and the message
        // checked is 105's, since 101 describes low light.
        detector.detectFailed(105);
        detector.detectFailed(101);
        assertFalse(manager(detector).isDetecting());
        ErrorActivity error = (ErrorActivity) startNext();
        assertEquals("存在多张人脸", error.getIntent().getStringExtra("DetectorErrorMsg"));
        // The second failure fired no further page.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("https://wallet.example/error.html", web(error, R.id.wv_error).getLastLoadedUrl());

        // callFace from the error page must replace both stored URLs and open the detector again.
        bridge(error, R.id.wv_error, ErrorActivity.JavaScriptInterface.class)
                .callFace("{\"successUrl\":\"https://wallet.example/ok2.html\",\"errorUrl\":\"https://wallet.example/error2.html\"}");
        assertTrue(startNext() instanceof DetectorActivity);
        assertEquals("https://wallet.example/ok2.html", app.getSuccessUrl());
        assertEquals("https://wallet.example/error2.html", app.getErrorUrl());
    }

    @Test
    public void detectorTimesOutAfterFifteenSeconds() throws Exception {
        DetectorActivity detector = openDetector();
        // Eighteen seconds leaves slack over the 15-second limit. The timeout must open the error
        // page with the timeout message.
        waitFor(detector::isFinishing, 18);
        assertEquals("检测超时", startNext().getIntent().getStringExtra("DetectorErrorMsg"));
    }

    @Test
    public void detectorCountsDownAgainWhenRestartedAfterTwoPauses() throws Exception {
        DetectorActivity detector = openDetector();
        // After two pauses and a restart, exactly one countdown must be running again from 15, so
        // the label reaches 14 within about a second.
        controller(detector).pause().resume().pause().stop().restart().resume();
        waitFor(() -> text(detector, R.id.tv_time).equals("14"), 3);
    }

    @Test
    public void successAndErrorPagesLoadNoOtherSite() {
        // Both URLs point to another site, so neither page may load them.
        openHome().callFace("{\"successUrl\":\"https://other.example/ok.html\",\"errorUrl\":\"https://other.example/error.html\"}");
        CallBackActivity callback = start(CallBackActivity.class);
        // A null last URL means the page loaded nothing at all.
        assertNull(web(callback, R.id.callback).getLastLoadedUrl());
        assertLinksStayOnWallet(callback, R.id.callback);
        ErrorActivity error = start(ErrorActivity.class);
        assertNull(web(error, R.id.wv_error).getLastLoadedUrl());
        assertLinksStayOnWallet(error, R.id.wv_error);
    }

    @Test
    public void callFaceAsksForCameraThenOpensDetectorOnceGranted() {
        MainActivity.JavaScriptInterface bridge = openHome();
        bridge.callFace(PAGE_JSON);
        // The error URL is stored even though the camera has not been granted yet.
        assertEquals("https://wallet.example/error.html", app.getErrorUrl());
        // the camera is asked for (one request at a time stands) and no page opens
        assertEquals(ASK_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once the camera is granted, even input that is not JSON opens the detector.
        bridge.callFace("not json");
        assertTrue(startNext() instanceof DetectorActivity);
    }

    @Test
    public void tipsDescribeKnownCodesAndLeaveOthersEmpty() {
        // Known codes map to their prompt, while 113 and 203 have none and give an empty string,
        // not null.
        assertEquals("光线太暗", Tips.getDescription(101));
        assertEquals("请稍微后退", Tips.getDescription(112));
        assertEquals("没有连续检测到人脸", Tips.getDescription(302));
        assertEquals("", Tips.getDescription(113));
        assertEquals("", Tips.getDescription(203));
    }
}
