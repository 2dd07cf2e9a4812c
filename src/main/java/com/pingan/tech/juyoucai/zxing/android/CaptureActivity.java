/*
 * Scans a QR code from the live camera preview and returns its text and a thumbnail to the page
 * that started it. baseInit registers for the preview surface. Once the surface exists,
 * surfaceCreated opens the camera, binds the preview and asks for every frame. Each frame goes
 * through ZXing's QR reader, and the first frame that decodes sets RESULT_OK with the two extras
 * and finishes. onPause gives the camera back, so the camera is held only between surface creation
 * and pause.
 */
package com.pingan.tech.juyoucai.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pingan.tech.juyoucai.R;
import com.pingan.tech.juyoucai.activity.base.BaseActivity;

import java.io.IOException;

/**
 * 扫码页面：相机预览帧交给ZXing解码，解出二维码后带结果返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    /**
     * The caller reads the decoded text and the thumbnail under these extra names, and the tests
     * read the same literal strings.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    /**
     * A single reader serves every frame, and it is reset after each attempt so that no state from
     * one frame carries into the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "打开相机预览失败", e);
            // Without a preview display no frame can arrive, so the page closes without setting a
            // result, and the caller sees it as cancelled.
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 解码每一帧预览（NV21），没有二维码的帧跳过
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is NV21, whose first width*height bytes are the luminance plane. The source
        // reads only that plane over the whole frame, and false means it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white. decode throws a
            // ReaderException when it finds no code, so only a successful frame reaches the lines
            // below.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // renderThumbnail gives ARGB pixels at half the size in each direction, e.g. a 640x480
            // preview gives a 320x240 thumbnail.
            Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            Intent intent = new Intent();
            intent.putExtra(DECODED_CONTENT_KEY, result.getText());
            intent.putExtra(DECODED_BITMAP_KEY, bitmap);
            setResult(RESULT_OK, intent);
            // finish is called from inside the preview callback. The camera itself is released
            // later, in onPause.
            finish();
        } catch (ReaderException e) {
            // 本帧没有二维码
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // camera is null if the surface was never created or the page has already paused once.
        if (camera != null) {
            // The callback is cleared before the camera stops and is released, so no frame reaches
            // onPreviewFrame during the release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
