package com.lannotix.panorama.data.SystemInfo;

import android.os.Environment;

public class SystemInfo {
    /** The bytes free for the app on external storage. */
    public static long getSDFreeSize() {
        // Usable space, which leaves out blocks reserved for the system.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
