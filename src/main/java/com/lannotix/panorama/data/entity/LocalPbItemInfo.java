package com.lannotix.panorama.data.entity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** One capture on the photo wall: its thumbnail file and the day section it is shown under. */
public class LocalPbItemInfo {
    public final File file;
    /**
     * Adjacent items with the same section share one sticky header on the grid wall.
     */
    public final int section;
    public final boolean isPanorama;

    public LocalPbItemInfo(File file, int section, boolean isPanorama) {
        this.file = file;
        this.section = section;
        this.isPanorama = isPanorama;
    }

    public String getFilePath() {
        return file.getPath();
    }

    /** The day the file was last changed, "yyyy-MM-dd" in local time. */
    public String getFileDate() {
        // Formatted in the phone's time zone, so the day shown follows that zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified()));
    }
}
