/*
 * Adds nothing to SurfaceView except one constructor, which passes its Context to the superclass.
 */
package com.pingan.paeauth.widget;

// Stand-in for the face liveness SDK's preview view: a plain SurfaceView.

import android.content.Context;
import android.view.SurfaceView;

public class PaDtcSurfaceView extends SurfaceView {

    public PaDtcSurfaceView(Context context) {
        super(context);
    }
}
