package com.pingan.paeauth.mananger;

// Stand-in for the face liveness SDK's manager, whose engine needs a camera and the maker's
// native code: it keeps the listener and the state it is given and runs no camera and no engine.
// The verdicts reach the app through the listener's calls, made in the SDK's place.

import android.content.Context;

import com.pingan.paeauth.mananger.impl.IPaFaceDetector;
import com.pingan.paeauth.widget.PaDtcSurfaceView;

public class PaFaceDetectorManager {

    private final Context context;
    private final PaDtcSurfaceView surfaceView;
    private IPaFaceDetector listener;
    private int cameraMode;
    private int detectModes;
    private boolean previewing;
    private boolean detecting;

    public PaFaceDetectorManager(Context context, PaDtcSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setDetectModes(int detectModes) {
        this.detectModes = detectModes;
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
        previewing = true;
    }

    public void startDetector() {
        detecting = true;
    }

    public void stopDetector() {
        detecting = false;
    }

    public void onPause() {
        detecting = false;
        previewing = false;
    }

    public void onDestory() {
        onPause();
        listener = null;
    }
}
