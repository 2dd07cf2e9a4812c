/*
 * Holds a face image and six float measures, fixed by the constructor and read back through
 * getters.
 */
package com.pingan.paeauth.entity;

// Stand-in for the face liveness SDK's result frame: the face image and its measures.

import android.graphics.Bitmap;

public class PAFaceDetectorFrame {

    private final Bitmap livnessHeadBitmap;
    private final float yaw, pitch, motionblurness, brightness, rotate, mouthMotion;

    public PAFaceDetectorFrame(Bitmap livnessHeadBitmap, float yaw, float pitch, float motionblurness,
                               float brightness, float rotate, float mouthMotion) {
        this.livnessHeadBitmap = livnessHeadBitmap;
        this.yaw = yaw;
        this.pitch = pitch;
        this.motionblurness = motionblurness;
        this.brightness = brightness;
        this.rotate = rotate;
        this.mouthMotion = mouthMotion;
    }

    public Bitmap getLivnessHeadBitmap() {
        return livnessHeadBitmap;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getMotionblurness() {
        return motionblurness;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getRotate() {
        return rotate;
    }

    public float getMouthMotion() {
        return mouthMotion;
    }
}
