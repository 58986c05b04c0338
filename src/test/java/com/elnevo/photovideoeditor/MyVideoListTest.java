package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * MyVideoList writes _data, which Robolectric's media provider refuses: here the provider is off
 * and the test gives the album's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoListTest {
    private PausedExecutorService tasks;
    private ShadowContentResolver resolver;
    private File album, one, two;
    private MyVideoList my;

    @BeforeClass
    public static void withoutMediaProvider() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void withMediaProvider() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** Sets the rows the album's query gives. */
    private void rows(File... files) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE));
        Object[][] results = new Object[files.length][];
        for (int i = 0; i < files.length; i++) {
            results[i] = new Object[]{files[i].getName(), files[i].getPath(), 2000, files[i].length()};
        }
        cursor.setResults(results);
        resolver.setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor);
    }

    /** Taps a row and picks an option: 1 rename, 2 delete. */
    private AlertDialog option(int position, int which) {
        my.gridView.getAdapter().getView(position, null, my.gridView).findViewById(R.id.ll1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Before
    public void setUp() throws Exception {
        tasks = Media.device();
        resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        album = new File(Environment.getExternalStorageDirectory(), "Media Editor/Media_Editor_Videos");
        album.mkdirs();
        one = new File(album, "one.mp4");
        two = new File(album, "two.mp4");
        Files.write(one.toPath(), new byte[]{1});
        Files.write(two.toPath(), new byte[]{2});
        rows(one, two);
        my = Robolectric.buildActivity(MyVideoList.class).setup().get();
        Media.runTasks(tasks);
        assertEquals(2, my.gridView.getAdapter().getCount());
    }

    @Test
    public void renameMovesTheFileAndItsMediaStoreRowAndReloads() {
        AlertDialog rename = option(0, 1);
        EditText name = (EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0);
        assertEquals("one.mp4", name.getText().toString());
        name.setText("renamed.mp4");
        File renamed = new File(album, "renamed.mp4");
        rows(renamed, two);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Media.runTasks(tasks);

        assertFalse(one.exists());
        assertTrue(renamed.exists());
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
        assertEquals(1, my.gridView.getAdapter().getCount());
        assertEquals(one.getPath(), my.videos.get(0).getPath());
    }
}
