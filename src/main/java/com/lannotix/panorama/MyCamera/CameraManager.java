package com.lannotix.panorama.MyCamera;

import com.icatchtek.reliant.customer.ICatchCameraSession;

/** Holds the camera the app is connected to. */
public class CameraManager {
    private static CameraManager instance;
    /**
     * Null until the first successful connect; a failed connect keeps the previous camera.
     */
    private MyCamera curCamera;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public MyCamera getCurCamera() {
        return curCamera;
    }

    /** Connects to the named camera and makes it the current one; false when it does not answer. */
    public boolean connect(String cameraName) {
        // A null session counts as no answer.
        ICatchCameraSession session = ICatchCameraSession.connect(cameraName);
        if (session == null) {
            return false;
        }
        curCamera = new MyCamera(session);
        return true;
    }
}
