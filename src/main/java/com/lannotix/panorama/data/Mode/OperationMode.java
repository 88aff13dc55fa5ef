/*
 * Whether the photo wall is browsing or selecting items.
 */
package com.lannotix.panorama.data.Mode;

public enum OperationMode {
    MODE_BROWSE,
    MODE_EDIT
}
