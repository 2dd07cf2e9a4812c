package com.pingan.paeauth.mananger.impl;

// Stand-in for the face liveness SDK's listener: the verdicts that the detector hands to the app.

import com.pingan.paeauth.entity.PAFaceDetectorFrame;

public interface IPaFaceDetector {

    void detecting(int userTip);

    void detectSuccess(PAFaceDetectorFrame frame);

    void detectFailed(int userTip);
}
