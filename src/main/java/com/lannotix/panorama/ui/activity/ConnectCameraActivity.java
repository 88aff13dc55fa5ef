/*
 * Shows the SSID the phone is on now and saves it as a new camera slot when Save is tapped, then
 * closes. When the phone is on no network it shows a no-Wi-Fi message and saves nothing.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.SystemInfo.MWifiManager;
import com.lannotix.panorama.data.entity.CameraSlot;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;

/** Saves the camera whose Wi-Fi the phone is on, under its SSID, as a new slot. */
public class ConnectCameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        findViewById(R.id.btn_save_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSID is read again at tap time, so the saved name matches the network the
                // phone is on now, not the text shown at resume.
                String ssid = MWifiManager.getSsid(ConnectCameraActivity.this);
                // getSsid returns "" off Wi-Fi or for an unknown SSID, so no slot with an empty
                // name is ever saved.
                if (TextUtils.isEmpty(ssid)) {
                    MyToast.show(ConnectCameraActivity.this, R.string.text_no_wifi);
                    return;
                }
                // add stores the name under the next unused position.
                CameraSlot.add(ConnectCameraActivity.this, ssid);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the label updates after the user switches networks
        // elsewhere and comes back.
        String ssid = MWifiManager.getSsid(this);
        TextView ssidText = findViewById(R.id.connect_ssid);
        if (TextUtils.isEmpty(ssid)) {
            ssidText.setText(R.string.text_no_wifi);
        } else {
            ssidText.setText(ssid);
        }
    }
}
