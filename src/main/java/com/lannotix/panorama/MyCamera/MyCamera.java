/*
 * Wraps a session opened by CameraManager and builds one FileOperation on it, so every caller of
 * getFileOperation shares that object.
 */
package com.lannotix.panorama.MyCamera;

import com.icatchtek.reliant.customer.ICatchCameraSession;
import com.lannotix.panorama.SdkApi.FileOperation;

/** A connected camera. */
public class MyCamera {
    private final FileOperation fileOperation;

    MyCamera(ICatchCameraSession session) {
        fileOperation = new FileOperation(session);
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }
}
