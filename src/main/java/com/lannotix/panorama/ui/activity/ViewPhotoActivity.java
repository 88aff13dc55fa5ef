/*
 * Reads the image path from the launching intent and shows it decoded at a bounded width.
 * Subclasses add controls after super.onCreate has set path.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.R;
import com.lannotix.panorama.utils.PanoramaTools;

/** Shows the image at the extra "path". */
public class ViewPhotoActivity extends AppCompatActivity {
    /**
     * The width bound passed to the decoder for the shown bitmap.
     */
    private static final int MAX_WIDTH = 2048;
    /**
     * Protected so subclasses can act on the same file after super.onCreate has set it.
     */
    protected String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        path = getIntent().getStringExtra("path");
        ImageView photo = findViewById(R.id.photo_view);
        photo.setImageBitmap(PanoramaTools.decodeSampledBitmap(path, MAX_WIDTH));
    }
}
