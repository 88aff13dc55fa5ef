/*
 * Hosts a ThumbListFragment and passes two inputs on to it. The toolbar's preview-type item calls
 * changePreviewType, and the back key calls reback. The fragment field must point at the live
 * fragment for either to work.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.Fragment.ThumbListFragment;

/** Hosts the wall of pending captures; its toolbar switches between list and grid. */
public class ThumbListActivity extends AppCompatActivity {
    private ThumbListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumb_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up by container id instead, which avoids adding a
        // second copy.
        if (savedInstanceState == null) {
            fragment = ThumbListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.thumb_list_container, fragment).commit();
        } else {
            fragment = (ThumbListFragment) getSupportFragmentManager().findFragmentById(R.id.thumb_list_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thumb_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_preview_type) {
            // The fragment switches between list and grid itself; the activity only passes on the
            // tap.
            fragment.changePreviewType();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handed to the fragment, so the activity never finishes by the
        // default back handling. Closing, or quitting edit mode, is the fragment's choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.reback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
