/*
 * Runs the stitching screen end to end under Robolectric. A temporary folder is set as the camera
 * session's directory, and the tests write JPEG bursts named IMG_SA_n into it. Each test then
 * starts CompositeV50Activity and waits until it finishes, and checks the toast, the files left in
 * the camera folder and the cache, and the activity that was started. The cases are a good
 * four-shot burst saved through SavePhotoActivity, a burst of the wrong size, a failed download,
 * too little free space and the naming in an output folder; the last test checks the brightness
 * measure directly.
 */
package com.lannotix.panorama;

import static com.lannotix.panorama.TestSupport.idleUntil;
import static com.lannotix.panorama.TestSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.icatchtek.reliant.customer.ICatchCameraSession;
import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.ui.activity.CompositeV50Activity;
import com.lannotix.panorama.ui.activity.SavePhotoActivity;
import com.lannotix.panorama.ui.activity.ViewPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CompositeV50ActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File camera;

    @Before
    public void connect() throws Exception {
        // Every data source gets empty media info, so any MediaPlayer the app prepares during a
        // test has a source it can accept.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
        // The save path and the free-space check both read external storage, which is reported
        // here as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camera = temp.newFolder("camera");
        // Connects against this folder; connect("CamA") has to succeed before any test body runs.
        System.setProperty(ICatchCameraSession.CAMERA_DIR_PROPERTY, camera.getPath());
        assertTrue(CameraManager.getInstance().connect("CamA"));
    }

    @After
    public void disconnect() {
        // Cleared so that no later test inherits this test's folder.
        System.clearProperty(ICatchCameraSession.CAMERA_DIR_PROPERTY);
    }

    /**
     * Writes count 80x40 JPEGs numbered from 1, which are the names the screen fetches.
     */
    private void shoot(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            jpeg(new File(camera, "IMG_SA_" + i + ".jpg"), 80, 40);
        }
    }

    private static Activity compose() throws Exception {
        // setup() runs create, start and resume. The composition finishes only after the looper
        // has been idled, so the helper idles until the activity is finishing, whatever the
        // outcome.
        Activity activity = Robolectric.buildActivity(CompositeV50Activity.class).setup().get();
        idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void composesBurstAndSavesItIntoTheAlbum() throws Exception {
        // An older shot, IMG_SA_0, is back-dated by one minute. The later assertions expect it to
        // be neither fetched nor deleted, while IMG_SA_1 to IMG_SA_4 reach the cache.
        File older = jpeg(new File(camera, "IMG_SA_0.jpg"), 80, 40);
        older.setLastModified(older.lastModified() - 60000);
        shoot(4);
        Activity activity = compose();
        File cache = activity.getExternalCacheDir();
        assertTrue(new File(cache, "IMG_SA_1.jpg").isFile() && new File(cache, "IMG_SA_4.jpg").isFile());
        // The four fetched shots are removed from the camera, and only the older one is left.
        assertEquals(Arrays.asList(older.getName()), Arrays.asList(camera.list()));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavePhotoActivity.class.getName(), save.getComponent().getClassName());
        File pano = new File(cache, "pano.jpg");
        // The stitched result is pano.jpg in the external cache, and it is handed over in the
        // "path" extra.
        assertEquals(pano.getPath(), save.getStringExtra("path"));

        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/720Cam/720photo");
        // A pano.jpg already exists in the album, so saving has to pick the next free name,
        // pano_1.jpg.
        jpeg(new File(album, "pano.jpg"), 8, 4);
        SavePhotoActivity savePhoto = Robolectric.buildActivity(SavePhotoActivity.class, save).setup().get();
        savePhoto.findViewById(R.id.btn_save).performClick();
        assertTrue(savePhoto.isFinishing());
        // Saving moves the file, so the copy in the cache is gone afterwards.
        assertFalse(pano.exists());
        assertTrue(new File(album, "pano_1.jpg").length() > 0);
        assertEquals("已保存到 " + new File(album, "pano_1.jpg").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnIncompleteBurstOrAFailedDownload() throws Exception {
        // Three shots instead of four are refused, and none of them is deleted from the camera.
        shoot(3);
        compose();
        assertEquals("拍摄数量错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, camera.list().length);

        // A directory named like a further shot brings the count to four, but it cannot be
        // downloaded as a file; after the failure all four entries are still there.
        new File(camera, "IMG_SA_9.jpg").mkdir();
        Activity activity = compose();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, camera.list().length);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusesABurstLargerThanTheFreeSpace() throws Exception {
        shoot(3);
        try (RandomAccessFile huge = new RandomAccessFile(new File(camera, "IMG_SA_9.jpg"), "rw")) {
            // The length is the usable space plus 1 GiB (1 << 30 bytes), which is more than the
            // download could store.
            huge.setLength(Environment.getExternalStorageDirectory().getUsableSpace() + (1L << 30));
        }
        compose();
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(4, camera.list().length);
    }

    @Test
    public void movesPanoramaToTheOutputFolderUnderA24HourName() throws Exception {
        File output = temp.newFolder("output");
        // With an output folder set, the panorama goes there and ViewPhotoActivity opens instead
        // of the save screen.
        PanoramaSDK.getInstance().setOutputFolder(output.getPath());
        shoot(4);
        // A zone where it is now 15:00 or later, so that a 12-hour name would show 03.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that puts local time at 15:00 or later. At 09:xx UTC the offset is (15 -
        // 9 + 24) % 24 = 6, so the zone is GMT+6 and local time is 15:xx. At 19:xx UTC it is 20,
        // which is above 12 and wraps to GMT-4, giving 15:xx again.
        int offset = (15 - utcHour + 24) % 24;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        // The format is built after the zone change, so it keeps that zone even once the default
        // is restored, and both before and after are read in it.
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMdd_HH");
        // The readings before and after the run bound the name's date-and-hour part, so a run that
        // crosses an hour boundary still passes.
        String before = hour.format(new Date());
        Activity activity;
        try {
            activity = compose();
        } finally {
            // Restored in finally, so that a failing compose does not leave the changed zone for
            // other tests.
            TimeZone.setDefault(zone);
        }
        String after = hour.format(new Date());

        String[] names = output.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("pano_\\d{8}_\\d{6}\\.jpg"));
        // Characters 5 to 15 of pano_yyyyMMdd_HHmmss.jpg are yyyyMMdd_HH. Here HH is 15 or later,
        // which a 12-hour pattern would print as 03 or similar.
        assertTrue(names[0], Arrays.asList(before, after).contains(names[0].substring(5, 16)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPhotoActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(new File(output, names[0]).getPath(), view.getStringExtra("path"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void measuresMeanLumaWithoutOverflow() throws Exception {
        shoot(3);
        CompositeV50Activity activity = Robolectric.buildActivity(CompositeV50Activity.class).setup().get();
        // A null bitmap gives -1.
        assertEquals(-1, activity.getBright(null));
        Bitmap small = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.rgb(200, 100, 50));
        // A uniform colour has the same luma in every pixel, so the mean is that value, 124 for
        // this colour.
        assertEquals(124, activity.getBright(small));
        // 4000 x 2200 = 8,800,000 white pixels at 255 each sum to about 2.24e9, which is more than
        // Integer.MAX_VALUE (about 2.15e9). The mean of 255 comes out only if that sum is not kept
        // in an int.
        Bitmap large = Bitmap.createBitmap(4000, 2200, Bitmap.Config.ARGB_8888);
        large.eraseColor(Color.WHITE);
        assertEquals(255, activity.getBright(large));
    }
}
