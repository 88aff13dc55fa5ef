/*
 * Picks one of four screen orientations from the device angle that OrientationEventListener
 * reports in degrees, and asks the activity for it. Each 90-degree quarter is centred on 0, 90,
 * 180 or 270 degrees. Events arrive only after the caller enables the listener.
 */
package com.lannotix.panorama.Listener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/** Turns the activity with the device: each quarter of the circle picks one of the four orientations. */
public class MyOrientoinListener extends OrientationEventListener {
    private final Activity activity;

    public MyOrientoinListener(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN comes when the device lies too flat to tell an angle, so the current
        // orientation is kept.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int requested;
        // The portrait quarter wraps past 0, so it takes both ends of the range: 350 and 20 give
        // portrait, 90 gives reverse landscape, 200 reverse portrait, 300 landscape.
        if (orientation >= 315 || orientation < 45) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation < 135) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation < 225) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Sensor events come many times a second, so the activity is asked to change only when the
        // quarter differs.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
