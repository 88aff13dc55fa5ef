/*
 * Builds a CamAdapter from the saved slots and the phone's current SSID and hands it to the view.
 * It rebuilds the adapter after a delete and on each Wi-Fi broadcast. On launch it connects
 * through CameraManager and opens CompositeV50Activity. setView must come before any call that
 * reloads the list.
 */
package com.lannotix.panorama.Presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.lannotix.panorama.Log.AppLog;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.R;
import com.lannotix.panorama.data.SystemInfo.MWifiManager;
import com.lannotix.panorama.data.entity.CameraSlot;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.ui.Interface.LaunchView;
import com.lannotix.panorama.ui.activity.CompositeV50Activity;
import com.lannotix.panorama.ui.adapter.CamAdapter;

/** Loads the saved cameras into the launch screen and carries out its connect and delete actions. */
public class LaunchPresenter {
    private static final String TAG = "LaunchPresenter";
    private final Activity activity;
    private LaunchView view;
    private BroadcastReceiver wifiReceiver;

    public LaunchPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setView(LaunchView view) {
        this.view = view;
    }

    public void loadListview() {
        // A new adapter is built each time, so the SSID that marks a camera as connected is read
        // fresh on every load.
        view.setListviewAdapter(new CamAdapter(activity, CameraSlot.loadAll(activity), MWifiManager.getSsid(activity)));
    }

    public void removeCamera(int slotPosition) {
        CameraSlot.remove(activity, slotPosition);
        // The list is reloaded so the removed slot leaves the screen.
        loadListview();
    }

    public void launchCamera(CameraSlot cameraSlot) {
        // The connect runs on the caller's thread and returns its answer directly; on false the
        // user stays on the launch screen.
        if (CameraManager.getInstance().connect(cameraSlot.cameraName)) {
            activity.startActivity(new Intent(activity, CompositeV50Activity.class));
        } else {
            AppLog.i(TAG, "no answer from " + cameraSlot.cameraName);
            MyToast.show(activity, R.string.message_camera_unreachable);
        }
    }

    /** Registers one receiver at most; a Wi-Fi change reloads the list. */
    public void registerWifiReceiver() {
        // Without this guard a second call would register a second receiver, and the list would
        // reload twice per broadcast.
        if (wifiReceiver != null) {
            return;
        }
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadListview();
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Both a change of network and Wi-Fi being switched on or off reload the list.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            activity.unregisterReceiver(wifiReceiver);
            // Clearing the field lets a later registerWifiReceiver register again.
            wifiReceiver = null;
        }
    }
}
