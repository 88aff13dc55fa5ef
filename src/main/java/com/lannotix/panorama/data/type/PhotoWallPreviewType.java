/*
 * Whether the photo wall shows rows or a grid.
 */
package com.lannotix.panorama.data.type;

public enum PhotoWallPreviewType {
    PREVIEW_TYPE_LIST,
    PREVIEW_TYPE_GRID
}
