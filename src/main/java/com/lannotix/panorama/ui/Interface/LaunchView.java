package com.lannotix.panorama.ui.Interface;

import com.lannotix.panorama.ui.adapter.CamAdapter;

/** What LaunchPresenter may do to the launch screen. */
public interface LaunchView {
    void setListviewAdapter(CamAdapter adapter);

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    void setLaunchLayoutVisibility(int visibility);

    void setLaunchSettingFrameVisibility(int visibility);
}
