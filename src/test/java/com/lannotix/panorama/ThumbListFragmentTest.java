/*
 * Tests the wall of pending captures under Robolectric. Each capture is a folder under the
 * external cache's pano directory. It holds four burst JPEGs in temp, stitch.bin, a name.txt and a
 * thumb.jpg whose time, set relative to noon today, decides its day and its order. The tests open
 * ThumbListActivity and wait for its loading dialog to close. They lay out the grid or list at
 * 1080x1800 and read the folder names and day headers it shows. The cases cover newest-first
 * grouping by day, switching between grid and list, edit-mode selection, opening a capture, and
 * batch delete and batch compose into the album.
 */
package com.lannotix.panorama;

import static com.lannotix.panorama.TestSupport.idleUntil;
import static com.lannotix.panorama.TestSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.type.PhotoWallPreviewType;
import com.lannotix.panorama.ui.activity.SaveThumbActivity;
import com.lannotix.panorama.ui.activity.ThumbListActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThumbListFragmentTest {
    /**
     * A shared Calendar is reset before each test to noon today. Captures dated at most 30 minutes
     * back from noon therefore stay on their calendar day.
     */
    private static final Calendar noon = Calendar.getInstance();
    private File wall;
    private File album;

    @Before
    public void resetPreviewType() {
        noon.setTimeInMillis(System.currentTimeMillis());
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // The preview type is a static field that the preview-type menu changes, so resetting it
        // starts every test in grid mode.
        AppInfo.photoWallPreviewType = PhotoWallPreviewType.PREVIEW_TYPE_GRID;
        wall = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pano");
        // The album is where composed pictures are written.
        album = new File(Environment.getExternalStorageDirectory(), "DCIM/720Cam/720photo");
    }

    /** A pending capture as the camera screen leaves it, last changed the given time before noon today. */
    private File capture(String folderName, String name, int daysBack, int minutesBack) throws Exception {
        File folder = new File(wall, folderName);
        for (int i = 1; i <= 4; i++) {
            jpeg(new File(folder, "temp/IMG_SA_" + i + ".jpg"), 80, 40);
        }
        Files.write(new File(folder, "stitch.bin").toPath(), new byte[]{1});
        // The capture's name, which composing turns into the picture's file name.
        Files.write(new File(folder, "name.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        // For daysBack 2 and minutesBack 0 this is noon two days ago. The L literals make both
        // products long.
        long time = noon.getTimeInMillis() - daysBack * 24 * 3600000L - minutesBack * 60000L;
        jpeg(new File(folder, "thumb.jpg"), 80, 40).setLastModified(time);
        // The thumbnail and the folder get the same time, so the order does not depend on which of
        // the two the wall reads.
        folder.setLastModified(time);
        return folder;
    }

    private static String day(int daysBack) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(noon.getTimeInMillis() - daysBack * 24 * 3600000L));
    }

    private static ThumbListActivity open() throws Exception {
        ThumbListActivity activity = Robolectric.buildActivity(ThumbListActivity.class).setup().get();
        waitForWall();
        return activity;
    }

    /** Waits until the wall has loaded: its progress dialog is gone. */
    private static void waitForWall() throws Exception {
        // The wall has loaded once the latest alert dialog, its progress dialog, is no longer
        // showing.
        idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The thumbnails' folder names and the day headers, in the order they are laid out. */
    private static List<String> shown(AbsListView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Header views carry their TextView as tag. Thumbnail items carry the thumb file path
            // as the tag of R.id.wall_thumb, and that file's parent folder names the capture.
            Object tag = view.getChildAt(i).getTag();
            View thumb = view.getChildAt(i).findViewById(R.id.wall_thumb);
            if (tag instanceof TextView) {
                shown.add(((TextView) tag).getText().toString());
            } else if (thumb != null) {
                shown.add(new File((String) thumb.getTag()).getParentFile().getName());
            }
        }
        return shown;
    }

    /** The item of a capture on screen. */
    private static View cell(AbsListView view, String folderName) {
        // Laid out first, so the cells exist as children.
        shown(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            View thumb = view.getChildAt(i).findViewById(R.id.wall_thumb);
            if (thumb != null && new File((String) thumb.getTag()).getParentFile().getName().equals(folderName)) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError(folderName + " not shown");
    }

    private static void tap(AbsListView view, String folderName) {
        View cell = cell(view, folderName);
        // performItemClick runs the item click listener the same way a tap does.
        view.performItemClick(cell, view.getPositionForView(cell), 0);
    }

    private static void press(AbsListView view, String folderName) {
        View cell = cell(view, folderName);
        // The long press goes straight to the long-click listener, which enters edit mode and
        // selects the item.
        view.getOnItemLongClickListener().onItemLongClick(view, cell, view.getPositionForView(cell), 0);
    }

    private static String text(ThumbListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Confirms through the positive button of the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Clicks a batch button in edit mode with nothing selected, which only asks for a selection;
     * then selects the captures, clicks it again, confirms and waits for the closing toast.
     */
    private static void runOnSelection(ThumbListActivity activity, int button, String noneToast, String doneToast,
                                       String... folderNames) throws Exception {
        StickyGridHeadersGridView grid = activity.findViewById(R.id.multi_pb_photo_grid_view);
        // The long press selects the first capture and the tap deselects it, so edit mode is on
        // with nothing selected, and the button only shows its prompt toast.
        press(grid, folderNames[0]);
        tap(grid, folderNames[0]);
        activity.findViewById(button).performClick();
        assertEquals(noneToast, ShadowToast.getTextOfLatestToast());

        for (String folderName : folderNames) {
            tap(grid, folderName);
        }
        activity.findViewById(button).performClick();
        confirm();
        // The batch work finishes only after the looper has been idled, and its done toast marks
        // the end.
        idleUntil(() -> doneToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsCapturesNewestFirstByDayAsGridOrList() throws Exception {
        ThumbListActivity empty = open();
        // With no captures, the empty text shows instead of the grid.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_content_txv).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.multi_pb_photo_grid_view).getVisibility());

        // new2 is ten minutes older than new1 on the same day, and old is two days back. They are
        // created in an order that differs from the order shown, so the wall sorts them by time.
        capture("old", "Old", 2, 0);
        capture("new2", "New", 0, 10);
        capture("new1", "New", 0, 0);
        ThumbListActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.multi_pb_photo_grid_view);
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_txv).getVisibility());
        // The grid shows each day's header followed by its captures, newest first.
        assertEquals(Arrays.asList(day(0), "new1", "new2", day(2), "old"), shown(grid));

        shadowOf(activity).clickMenuItem(R.id.action_preview_type);
        waitForWall();
        ListView list = activity.findViewById(R.id.multi_pb_photo_list_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi_pb_photo_list_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // List mode lays out only the captures, and today's date shows in the separate
        // photo_wall_header.
        assertEquals(Arrays.asList("new1", "new2", "old"), shown(list));
        assertEquals(day(0), text(activity, R.id.photo_wall_header));
        press(list, "new2");
        // A long press in the list selects one capture, which shows in the count label and in its
        // checkbox.
        assertEquals("批量合成(1)", text(activity, R.id.info_selected_num));
        assertTrue(((CheckBox) cell(list, "new2").findViewById(R.id.wall_check)).isChecked());
        // Back leaves edit mode before the view is switched back to the grid.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        shadowOf(activity).clickMenuItem(R.id.action_preview_type);
        waitForWall();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.multi_pb_photo_list_layout).getVisibility());
    }

    @Test
    public void selectsInEditModeOpensInBrowseModeAndLeavesWithBack() throws Exception {
        capture("old", "Old", 2, 0);
        capture("new1", "New", 0, 0);
        capture("new2", "New", 0, 10);
        ThumbListActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.multi_pb_photo_grid_view);
        press(grid, "new2");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout).getVisibility());
        assertEquals("批量合成(1)", text(activity, R.id.info_selected_num));
        assertTrue(((CheckBox) cell(grid, "new2").findViewById(R.id.wall_check)).isChecked());
        // action_select selects all three captures, and a second click clears them all.
        activity.findViewById(R.id.action_select).performClick();
        assertEquals("批量合成(3)", text(activity, R.id.info_selected_num));
        activity.findViewById(R.id.action_select).performClick();
        assertEquals("批量合成(0)", text(activity, R.id.info_selected_num));
        tap(grid, "old");
        assertEquals("批量合成(1)", text(activity, R.id.info_selected_num));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first BACK only leaves edit mode, and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.findViewById(R.id.edit_layout).getVisibility());
        assertFalse(activity.isFinishing());
        // Outside edit mode a tap opens SaveThumbActivity with the capture's thumb.jpg path, and
        // that screen shows the image.
        tap(grid, "old");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveThumbActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(wall, "old/thumb.jpg").getPath(), intent.getStringExtra("path"));
        SaveThumbActivity thumb = Robolectric.buildActivity(SaveThumbActivity.class, intent).setup().get();
        assertTrue(((ImageView) thumb.findViewById(R.id.photo_view)).getDrawable() != null);

        // A second BACK, now outside edit mode, closes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesSelectedCaptures() throws Exception {
        File old = capture("old", "Old", 2, 0);
        capture("new2", "New", 0, 10);
        File new1 = capture("new1", "New", 0, 0);
        ThumbListActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.multi_pb_photo_grid_view);
        // new1 and old are deleted; their folders are gone and only new2 is left under today.
        runOnSelection(activity, R.id.action_delete, "请选择需要删除的照片", "删除完毕", "new1", "old");
        assertFalse(old.exists() || new1.exists());
        assertEquals(Arrays.asList(day(0), "new2"), shown(grid));
    }

    @Test
    public void composesSelectedCapturesIntoTheAlbum() throws Exception {
        // "My Pano?" composes to MyPano.jpg without its space and question mark. "???" leaves
        // nothing and becomes Pano.jpg. Capture c is not selected.
        File named = capture("a", "My Pano?", 0, 0);
        File unnamed = capture("b", "???", 0, 10);
        capture("c", "Kept", 0, 20);
        // The capture with a 300-character name is selected too, but it stays afterwards while the
        // other two composed captures are removed.
        File tooLong = capture("d", "x".repeat(300), 0, 30);
        ThumbListActivity activity = open();
        StickyGridHeadersGridView grid = activity.findViewById(R.id.multi_pb_photo_grid_view);
        // The count label itself serves as the compose button.
        runOnSelection(activity, R.id.info_selected_num, "请选择需要合成的照片", "批量合成完毕", "a", "b", "d");
        assertTrue(new File(album, "MyPano.jpg").length() > 0);
        assertTrue(new File(album, "Pano.jpg").length() > 0);
        assertFalse(named.exists() || unnamed.exists());
        assertTrue(tooLong.exists());
        // The selection is cleared after the batch, and c (not selected) and d (not composed) stay
        // on the wall.
        assertEquals("批量合成(0)", text(activity, R.id.info_selected_num));
        assertEquals(Arrays.asList(day(0), "c", "d"), shown(grid));
    }
}
