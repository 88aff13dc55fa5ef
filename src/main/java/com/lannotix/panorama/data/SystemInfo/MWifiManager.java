package com.lannotix.panorama.data.SystemInfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MWifiManager {
    /** The SSID of the Wi-Fi network the phone is on, without quotes, or "" when it is on none. */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // UNKNOWN_SSID comes when not connected or when the SSID cannot be read; both count as no
        // network.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // Strips the surrounding quotes, e.g. "MyNet" becomes MyNet; a lone quote is kept as it
        // is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
