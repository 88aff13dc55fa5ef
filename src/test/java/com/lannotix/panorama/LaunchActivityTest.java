/*
 * Tests the start screen and its camera list under Robolectric. Helpers set the phone's Wi-Fi
 * network through the WifiManager shadow and add the camera for that network by tapping through
 * ConnectCameraActivity. They also lay out the RecyclerView at 1000x400, so its item views exist
 * and can be found by their name label. The tests cover the toolbar, the permission request and
 * the keys, adding and deleting cameras with the list kept across a restart, connecting only when
 * a camera directory is set, live Wi-Fi state with its receiver registered only while the screen
 * is shown, and rotation that follows the accelerometer only with auto-rotate on.
 */
package com.lannotix.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icatchtek.reliant.customer.ICatchCameraSession;
import com.lannotix.panorama.ui.activity.CompositeV50Activity;
import com.lannotix.panorama.ui.activity.ConnectCameraActivity;
import com.lannotix.panorama.ui.activity.LaunchActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule
    public TemporaryFolder camera = new TemporaryFolder();

    @After
    public void unsetCamera() {
        // One test sets the camera folder property, and clearing it keeps later tests from
        // connecting unless they set their own.
        System.clearProperty(ICatchCameraSession.CAMERA_DIR_PROPERTY);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the phone on a Wi-Fi network, or on none for null. */
    static void setWifi(String ssid) {
        // A new WifiInfo that is left without an SSID is what the connect screen reports as no
        // Wi-Fi.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        // Installed on the WifiManager shadow, which is where the app reads the current network.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Adds the camera of the current Wi-Fi the way a user does. */
    static void addCamera(LaunchActivity launch) {
        ConnectCameraActivity connect = openConnect(launch);
        // Saving records the camera for the current SSID and closes the connect screen. The tests
        // pause and resume, or rebuild, the launcher before they read the list.
        connect.findViewById(R.id.btn_save_camera).performClick();
        assertTrue(connect.isFinishing());
    }

    /** Taps the connect button and runs the screen it opens. */
    private static ConnectCameraActivity openConnect(LaunchActivity launch) {
        // Cleared first, so getNextStartedActivity returns the intent from this click and not an
        // older one.
        shadowOf(launch).clearNextStartedActivities();
        launch.findViewById(R.id.btn_connect).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        assertEquals(ConnectCameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectCameraActivity.class, intent).setup().get();
    }

    /** The camera items on screen, from left to right. */
    private static List<View> items(LaunchActivity launch) {
        // Runs pending main-looper work, such as adapter updates, before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = launch.findViewById(R.id.rv);
        // Measuring and laying out by hand makes the RecyclerView create its child views now. Only
        // items that fit in 1000x400 become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 400);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            items.add(rv.getChildAt(i));
        }
        return items;
    }

    private static List<String> names(LaunchActivity launch) {
        List<String> names = new ArrayList<>();
        for (View item : items(launch)) {
            names.add(((TextView) item.findViewById(R.id.camera_name)).getText().toString());
        }
        return names;
    }

    /**
     * Finds an item by its name label, so the tests do not depend on positions, and fails the test
     * when the name is absent.
     */
    private static View item(LaunchActivity launch, String name) {
        for (View item : items(launch)) {
            if (((TextView) item.findViewById(R.id.camera_name)).getText().toString().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void startShowsToolbarAsksPermissionsAndHandlesKeys() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("全景相机", launch.getSupportActionBar().getTitle().toString());
        // The last request holds the missing permissions; neither storage nor location has been
        // granted, so both appear.
        List<String> asked = Arrays.asList(shadowOf(launch).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // No camera has been stored yet, so the list is empty.
        assertTrue(names(launch).isEmpty());

        // HOME and MENU are consumed and leave the screen open, while the on-screen back button
        // closes it.
        assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(launch.isFinishing());
        launch.findViewById(R.id.btn_back).performClick();
        assertTrue(launch.isFinishing());

        // A fresh instance is needed for the BACK key, because the first one is already finishing.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    @Test
    public void addsListsAndDeletesCameras() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        setWifi("CamA");
        addCamera(launch);
        setWifi("CamB");
        addCamera(launch);
        // Without Wi-Fi, the connect screen shows the no-Wi-Fi text, repeats it as a toast on save
        // and stays open, so no third camera is added.
        setWifi(null);
        ConnectCameraActivity connect = openConnect(launch);
        assertEquals("手机未连接Wi-Fi", ((TextView) connect.findViewById(R.id.connect_ssid)).getText().toString());
        connect.findViewById(R.id.btn_save_camera).performClick();
        assertEquals("手机未连接Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertFalse(connect.isFinishing());
        // Pausing and resuming reloads the list with the two saved cameras.
        controller.pause().resume();

        assertEquals(Arrays.asList("CamA", "CamB"), names(launch));
        List<View> items = items(launch);
        int gap = items.get(1).getLeft() - items.get(0).getRight();
        // The gap between neighbouring items is 16dp rounded to pixels: at density 1 it is
        // (int)(16 + 0.5) = 16, and at density 2 it is (int)(32 + 0.5) = 32.
        assertEquals((int) (16 * launch.getResources().getDisplayMetrics().density + 0.5f), gap);

        // The deletion shows at once, and a new launcher built after destroy still lists only
        // CamB, so it is stored beyond the activity.
        item(launch, "CamA").findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("CamB"), names(launch));
        controller.pause().stop().destroy();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(Arrays.asList("CamB"), names(again));
    }

    @Test
    public void connectsToCameraOnlyWhenItAnswers() {
        setWifi("CamB");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        addCamera(launch);
        // A fresh launcher lists the camera added through the first one.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(launch).clearNextStartedActivities();

        // Without the directory property the connection fails: a toast is shown and nothing is
        // started.
        item(launch, "CamB").performClick();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals("无法连接相机", ShadowToast.getTextOfLatestToast());

        // With the property set to the temporary folder, the same click opens
        // CompositeV50Activity.
        System.setProperty(ICatchCameraSession.CAMERA_DIR_PROPERTY, camera.getRoot().getPath());
        item(launch, "CamB").performClick();
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(CompositeV50Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void followsWifiChangesWhileVisible() {
        setWifi("CamA");
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = controller.get();
        addCamera(launch);
        setWifi("CamB");
        addCamera(launch);
        setWifi("CamA");
        // Resumed while on CamA, so that item is marked as the current network.
        controller.pause().resume();
        assertEquals("当前网络", ((TextView) item(launch, "CamA").findViewById(R.id.camera_wifi_state)).getText().toString());

        setWifi("CamB");
        // The network-state broadcast alone, with no pause or resume, refreshes the list: CamB
        // becomes activated and current, and CamA is shown as unconnected.
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(item(launch, "CamB").isActivated());
        assertEquals("当前网络", ((TextView) item(launch, "CamB").findViewById(R.id.camera_wifi_state)).getText().toString());
        assertEquals("未连接", ((TextView) item(launch, "CamA").findViewById(R.id.camera_wifi_state)).getText().toString());
        // There is exactly one receiver for this action while the screen is resumed, and none
        // after pause and stop.
        assertEquals(1, shadowOf((android.app.Application) app()).getReceiversForIntent(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).size());

        controller.pause().stop();
        assertTrue(shadowOf((android.app.Application) app()).getReceiversForIntent(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
    }

    @Test
    public void turnsWithTheDeviceOnlyWhenAutoRotateIsOn() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // An acceleration of 9.8 along x, with none along y or z, is the landscape reading.
        SensorEvent landscape = SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build();

        // With auto-rotate off, the event leaves the requested orientation unspecified.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        LaunchActivity fixed = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowSensors.sendSensorEventToListeners(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, fixed.getRequestedOrientation());
        fixed.finish();

        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        LaunchActivity turning = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With auto-rotate on, the same event makes the screen request landscape.
        shadowSensors.sendSensorEventToListeners(landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, turning.getRequestedOrientation());
    }
}
