package com.lannotix.panorama.ui.activity;

/** Shows a capture of the photo wall: the image at the extra "path". */
public class SaveThumbActivity extends ViewPhotoActivity {
}
