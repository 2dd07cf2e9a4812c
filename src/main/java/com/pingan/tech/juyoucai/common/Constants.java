/*
 * Holds string key names for face detection data: the bitmap, the chosen detect mode and time,
 * motion and pose values, image quality, a face-present flag and an error message. Each value is
 * its own constant name written in camel case.
 */
package com.pingan.tech.juyoucai.common;

public class Constants {

    public static final String DETECTOR_BITMAP_DATA = "DetectorBitmapData";

    /**
     * Keys for the detect mode and detect time that were selected.
     */
    public static final String SELECTED_DETECTMODE = "SelectedDetectMode";
    public static final String SELECTED_DETECTTIME = "SelectedDetectTime";

    public static final String DETECTOR_EYE_HWRATIO = "DetectorEyeHwratio";
    public static final String DETECTOR_MOUTH_MOTION = "DetectorMouthMotion";
    public static final String DETECTOR_HEAD_MOTION = "DetectorHeadMotion";

    /**
     * Keys for the three head pose angles, then brightness, motion blur and whether a face was
     * present.
     */
    public static final String DETECTOR_PITCH = "DetectorPitch";
    public static final String DETECTOR_ROTATE = "DetectorRotate";
    public static final String DETECTOR_YAW = "DetectorYaw";
    public static final String DETECTOR_BRIGHTNESS = "DetectorBrightness";
    public static final String DETECTOR_MOTIONBLURNESS = "DetectorMotionblurness";
    public static final String DETECTOR_HAS_FACE = "DetectorHasFace";

    /**
     * Key for the text of a detection error.
     */
    public static final String DETECTOR_ERROR_MSG = "DetectorErrorMsg";
}
