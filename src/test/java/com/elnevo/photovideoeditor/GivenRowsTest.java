/*
 * Tests MyVideoList's rename and delete options and how the video and audio lists cope with rows
 * lacking a path or an extension, answering each query from a RoboCursor instead of a media
 * provider. setUp writes two one-byte files into the editor's video folder, sets the video rows to
 * them and opens MyVideoList with its load run, so every test starts from a two-row list. A test
 * that changes the files calls rows again before the next load reads the table.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows that Robolectric's media provider refuses to write (MyVideoList writes _data) or never
 * holds (no path, no extension): here the provider is off and each test gives the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class GivenRowsTest {
    private PausedExecutorService tasks;
    private ShadowContentResolver resolver;
    private File album, one, two;
    private MyVideoList my;

    @BeforeClass
    public static void withoutMediaProvider() {
        // Turns off Robolectric's fake media provider for this class so queries fall back to
        // cursors set through ShadowContentResolver; the @AfterClass method clears it for other
        // test classes.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void withMediaProvider() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** Sets the rows that queries of that table give; a null file is a row with no path. */
    private void rows(Uri table, File... files) {
        RoboCursor cursor = new RoboCursor();
        // One column set serves both tables: TITLE for videos, DISPLAY_NAME for audio, while DATA,
        // DURATION and SIZE carry the same column names in both.
        cursor.setColumnNames(Arrays.asList(MediaStore.Video.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE));
        Object[][] results = new Object[files.length][];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Every row reports 2000 ms; a null file gives the title "no path", a null _data and
            // size 0, while a real file's size is its length on disk.
            results[i] = file == null ? new Object[]{"no path", "no path", null, 2000, 0}
                    : new Object[]{file.getName(), file.getName(), file.getPath(), 2000, file.length()};
        }
        cursor.setResults(results);
        // A later call for the same table replaces this cursor, which is how tests change what the
        // next load sees.
        resolver.setCursor(table, cursor);
    }

    private void rows(File... files) {
        rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, files);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row and picks an option: 1 rename, 2 delete. */
    private AlertDialog option(int position, int which) {
        // The tap on R.id.ll1 of a freshly inflated row opens a list dialog; the option is clicked
        // by index and the dialog that follows is returned.
        my.listView.getAdapter().getView(position, null, my.listView).findViewById(R.id.ll1).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, which, which);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The rename dialog's name field, the first child of the layout that the dialog shows. */
    private static EditText nameField(AlertDialog rename) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) rename.findViewById(R.id.custom)).getChildAt(0);
        return (EditText) layout.getChildAt(0);
    }

    @Before
    public void setUp() throws Exception {
        tasks = Media.device();
        resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        album = new File(Environment.getExternalStorageDirectory(), "Media Editor/Media_Editor_Videos");
        // The folder must exist before Files.write, which fails without it; one byte per file
        // makes SIZE nonzero.
        album.mkdirs();
        one = new File(album, "one.mp4");
        two = new File(album, "two.mp4");
        Files.write(one.toPath(), new byte[]{1});
        Files.write(two.toPath(), new byte[]{2});
        rows(one, two);
        my = Robolectric.buildActivity(MyVideoList.class).setup().get();
        Media.runTasks(tasks);
        assertEquals(2, my.listView.getAdapter().getCount());
    }

    @Test
    public void renameMovesTheFileAndItsMediaStoreRowAndReloads() {
        AlertDialog rename = option(0, 1);
        EditText name = nameField(rename);
        assertEquals("one.mp4", name.getText().toString());
        name.setText("renamed.mp4");
        File renamed = new File(album, "renamed.mp4");
        // Set before confirming so the reload after the rename reads the new path in row 0.
        rows(renamed, two);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted; the queued tasks then reload the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        Media.runTasks(tasks);

        assertFalse(one.exists());
        assertTrue(renamed.exists());
        // The old row goes by a delete whose first selection argument is the old path, and a new
        // row is inserted with _data set to the new path.
        assertEquals(one.getPath(), resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertEquals(renamed.getPath(), resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Video.Media.DATA));
        assertEquals(renamed.getPath(), my.videos.get(0).getPath());
    }

    @Test
    public void deleteAfterYesRemovesTheFileAndItsRow() {
        option(1, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(two.exists());
        assertTrue(one.exists());
        // The cursor still lists both files, so a single remaining row shows the list dropped the
        // entry itself rather than reloading.
        assertEquals(1, my.listView.getAdapter().getCount());
        assertEquals(one.getPath(), my.videos.get(0).getPath());
    }

    @Test
    public void aFailedRenameKeepsTheFileTheRowAndTheList() {
        AlertDialog rename = option(0, 1);
        // A name inside a folder that doesn't exist makes the move fail.
        nameField(rename).setText("missing/one.mp4");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(one.exists());
        // No insert means the media-store row was left alone; the list keeps both rows and a retry
        // toast appears.
        assertTrue(resolver.getInsertStatements().isEmpty());
        assertEquals(2, my.listView.getAdapter().getCount());
        assertEquals(my.getString(R.string.pleasetryagain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsWithNoPathOrNoExtensionAreShownAndTrimmedOrDeletedWithoutACrash() throws Exception {
        File clip = new File(album, "clip");
        Files.write(clip.toPath(), new byte[]{3});
        // Row 0 is a file with no extension, row 1 has no path at all.
        rows(clip, null);
        AllVideoList all = Robolectric.buildActivity(AllVideoList.class).setup().get();
        Media.runTasks(tasks);
        // Without an extension the format text is just the separator, " || " for videos and "|| "
        // for audio below, and a pathless row still shows its title.
        assertEquals(" || ", text(all.listView, 0, R.id.format));
        assertEquals("no path", text(all.listView, 1, R.id.title));
        my = Robolectric.buildActivity(MyVideoList.class).setup().get();
        Media.runTasks(tasks);
        assertEquals(" || ", text(my.listView, 0, R.id.format));
        assertEquals("no path", text(my.listView, 1, R.id.title));
        option(0, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        assertEquals(1, my.listView.getAdapter().getCount());

        File tone = new File(album, "tone");
        Media.audio(new File(album, "tone.mp3"), 2);
        // The tone is made as tone.mp3 so ffmpeg picks the mp3 format, then renamed to drop the
        // extension.
        new File(album, "tone.mp3").renameTo(tone);
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone);
        AudioList audioList = Robolectric.buildActivity(AudioList.class).setup().get();
        Media.runTasks(tasks);
        assertEquals("|| ", text(audioList.listView, 0, R.id.format));
        // Set again before AudioListMerge, which runs its own query of the audio table.
        rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone);
        AudioListMerge merge = Robolectric.buildActivity(AudioListMerge.class).setup().get();
        Media.runTasks(tasks);
        assertEquals("|| ", text(merge.listView, 0, R.id.format));
        SelectedAudioList selected = Robolectric.buildActivity(SelectedAudioList.class,
                new Intent().putExtra("mylist", new ArrayList<>(Arrays.asList(0)))).setup().get();
        Media.runTasks(tasks);
        assertEquals("|| ", text(selected.listView, 0, R.id.format));
        // Without an extension ffmpeg has no output format to trim into.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Built without extras, the player's trim button is expected to end in the retry toast
        // rather than a crash.
        Robolectric.buildActivity(AudioPlayer.class).setup().get().findViewById(R.id.button1).performClick();
        Media.runTasks(tasks);
        assertEquals(selected.getString(R.string.pleasetryagain), ShadowToast.getTextOfLatestToast());
    }
}
