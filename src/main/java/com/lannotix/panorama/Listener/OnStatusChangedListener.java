package com.lannotix.panorama.Listener;

import com.lannotix.panorama.data.Mode.OperationMode;

/** Tells the photo wall's bars of a mode change and of the selected count. */
public interface OnStatusChangedListener {
    /**
     * Called with the wall's new mode, browse or edit.
     */
    void onChangeOperationMode(OperationMode operationMode);

    void onSelectedItemsCountChanged(int selectedNum);
}
