package com.lannotix.panorama;

/**
 * Constants of a capture burst.
 */
public class CameraConstants {
    /** The number of shots in one burst: the four inputs of a stitch. */
    public static final int PICTURE_AMOUNT = 4;
}
