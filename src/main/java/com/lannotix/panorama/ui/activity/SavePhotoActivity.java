/*
 * Extends the photo viewer with a visible Save button. Save moves the file at the inherited path
 * into the album folder, has the media scanner index it, and closes. When the move fails it only
 * shows a toast.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.utils.FileOpertion.FileOper;
import com.lannotix.panorama.utils.FileOpertion.FileTools;
import com.lannotix.panorama.utils.MediaRefresh;

import java.io.File;

/** Shows a new panorama and, on Save, moves it into the album folder under a name of its own. */
public class SavePhotoActivity extends ViewPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View save = findViewById(R.id.btn_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The album folder is made first, so the rename has a directory to land in.
        String album = Environment.getExternalStorageDirectory() + "/DCIM/720Cam/720photo/";
        FileOper.createDirectory(album);
        // When the name is taken, a suffix is added: with pano.jpg already in the album, the file
        // is saved as pano_1.jpg, or pano_2.jpg if that exists too.
        File saved = new File(FileTools.chooseUniqueFilename(album + new File(path).getName()));
        // This is a rename, not a copy: on success the file is gone from its old path. On false it
        // stays there and the screen stays open.
        if (new File(path).renameTo(saved)) {
            // The scan makes the new file show up in gallery apps.
            MediaRefresh.scanFileAsync(this, saved.getPath());
            MyToast.show(this, getString(R.string.text_saved_to, saved.getPath()));
            finish();
        } else {
            MyToast.show(this, R.string.text_save_failed);
        }
    }
}
