package com.lannotix.panorama.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaRefresh {
    /** Asks the media scanner to index a new file, so that gallery apps show it. */
    public static void scanFileAsync(Context context, String path) {
        // With no callback, the caller is never told when the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
