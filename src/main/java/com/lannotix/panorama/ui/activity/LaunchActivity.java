/*
 * Start screen that lists saved camera slots in a horizontal list and opens the connect screen.
 * LaunchPresenter builds the CamAdapter and calls back through the LaunchView methods; this
 * activity attaches click handlers that send connect and delete requests back to the presenter.
 * The Wi-Fi receiver is registered in onResume and unregistered in onStop. An orientation listener
 * is created on each resume, enabled only when system auto-rotate is on, and dropped in onPause.
 * The LRU cache is initialised in onCreate and cleared in onDestroy.
 */
package com.lannotix.panorama.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.Listener.MyOrientoinListener;
import com.lannotix.panorama.Log.AppLog;
import com.lannotix.panorama.Presenter.LaunchPresenter;
import com.lannotix.panorama.R;
import com.lannotix.panorama.data.GlobalApp.GlobalInfo;
import com.lannotix.panorama.data.entity.CameraSlot;
import com.lannotix.panorama.ui.Interface.LaunchView;
import com.lannotix.panorama.ui.adapter.CamAdapter;
import com.lannotix.panorama.ui.adapter.SpacesItemDecoration;
import com.lannotix.panorama.utils.LruCacheTool;
import com.lannotix.panorama.utils.PermissionTools;

public class LaunchActivity extends AppCompatActivity implements LaunchView {
    private static final String TAG = "LaunchActivity";
    private LinearLayout launchLayout;
    private FrameLayout launchSettingFrame;
    private LaunchPresenter presenter;
    private MyOrientoinListener myOrientoinListener;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanoramaSDK.getInstance();

        setContentView(R.layout.activity_launch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Permissions are requested on every creation of this screen, before any view is set up.
        PermissionTools.RequestPermissions(this);

        launchLayout = findViewById(R.id.launch_view);
        launchSettingFrame = findViewById(R.id.launch_setting_frame);

        rv = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        // Adds a 16dp gap between camera cards, converted to pixels for the current screen
        // density.
        rv.addItemDecoration(new SpacesItemDecoration(dip2px(this,16)));
        presenter = new LaunchPresenter(this);
        // The view must be set before onResume calls loadListview, which hands the adapter back
        // through setListviewAdapter.
        presenter.setView(this);
        LruCacheTool.getInstance().initLruCache();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchActivity.this.finish();
            }
        });

        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LaunchActivity.this, ConnectCameraActivity.class));
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 16dp at density 2.75 gives
     * 44.5, stored as 44; at density 3 it gives 48.5, stored as 48.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onStart() {
        AppLog.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppLog.i(TAG, "Start onResume");
        super.onResume();
        presenter.registerWifiReceiver();
        presenter.loadListview();
        myOrientoinListener = new MyOrientoinListener(this, this);
        // A setting value of 1 means auto-rotate is on; a missing setting defaults to 0, and the
        // listener then stays disabled.
        boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (autoRotateOn) {
            myOrientoinListener.enable();
        }
        AppLog.i(TAG, "End onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.i(TAG, "onPause");
        // Disabling and clearing the listener here pairs with the fresh one created in each
        // onResume, so the old listener stops receiving events.
        if (myOrientoinListener != null) {
            myOrientoinListener.disable();
            myOrientoinListener = null;
        }
    }

    @Override
    protected void onStop() {
        AppLog.i(TAG, "onStop");
        super.onStop();
        presenter.unregisterWifiReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen; Home and Menu are consumed and only logged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                finish();
                return true;
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                return true;
            case KeyEvent.KEYCODE_MENU:
                Log.d("AppStart", "KEYCODE_MENU");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalInfo.getInstance().endSceenListener();
        LruCacheTool.getInstance().clearCache();
    }

    @Override
    public void setListviewAdapter(CamAdapter adapter) {
        // The click listener is attached before the adapter goes on the RecyclerView, so the first
        // bound card already reports clicks. Delete passes only the slot position, while connect
        // passes the whole CameraSlot.
        adapter.setListener(new CamAdapter.CameraClickListener() {
            @Override
            public void onConnect(CameraSlot cameraSlot) {
                presenter.launchCamera(cameraSlot);
            }

            @Override
            public void onDelete(CameraSlot cameraSlot) {
                presenter.removeCamera(cameraSlot.slotPosition);
            }
        });
        rv.setAdapter(adapter);
    }

    @Override
    public void setLaunchLayoutVisibility(int visibility) {
        launchLayout.setVisibility(visibility);
    }

    @Override
    public void setLaunchSettingFrameVisibility(int visibility) {
        launchSettingFrame.setVisibility(visibility);
    }

}
