/*
 * The kind of file a wall adapter is built for.
 */
package com.lannotix.panorama.data.type;

public enum FileType {
    FILE_PHOTO
}
