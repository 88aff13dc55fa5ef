package com.lannotix.panorama.data.AppInfo;

import com.lannotix.panorama.data.type.PhotoWallPreviewType;

/** App-wide state shared between screens. */
public class AppInfo {
    /** Set while CompositeV50Activity downloads a burst. */
    public static boolean isDownloading = false;
    /** The page shown by a view pager around the photo wall; the wall is page 0. */
    public static int currentViewpagerPosition = 0;
    /**
     * The wall's layout; grid until something changes it.
     */
    public static PhotoWallPreviewType photoWallPreviewType = PhotoWallPreviewType.PREVIEW_TYPE_GRID;
}
