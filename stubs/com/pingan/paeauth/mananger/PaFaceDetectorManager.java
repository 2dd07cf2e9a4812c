package com.pingan.paeauth.mananger;

// Stand-in for the face liveness SDK's manager, whose engine needs a camera and the maker's
// native code: it runs no camera and no engine, and keeps the listener and whether detection
// runs. The verdicts reach the app through the listener's calls, made in the SDK's place.

import android.content.Context;

import com.pingan.paeauth.mananger.impl.IPaFaceDetector;
import com.pingan.paeauth.widget.PaDtcSurfaceView;

public class PaFaceDetectorManager {

    private IPaFaceDetector listener;
    private boolean detecting;

    public PaFaceDetectorManager(Context context, PaDtcSurfaceView surfaceView) {
    }

    public void setCameraMode(int cameraMode) {
    }

    public void setDetectModes(int detectModes) {
    }

    public void setOnFaceDetectorListener(IPaFaceDetector listener) {
        this.listener = listener;
    }

    public IPaFaceDetector getOnFaceDetectorListener() {
        return listener;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void startPreview() {
    }

    public void startDetector() {
        detecting = true;
    }

    public void stopDetector() {
        detecting = false;
    }

    public void onPause() {
        detecting = false;
    }

    public void onDestory() {
        onPause();
        listener = null;
    }
}
