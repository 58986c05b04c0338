/*
 * Robolectric tests of the audio-merge path: picking rows in AudioListMerge, passing their
 * positions to SelectedAudioList and having it join the files with ffmpeg, plus MyAudioList's
 * folder listing, the storage-permission refusal and the error when the ffmpeg binary can't be put
 * in place. Media.device() in setUp points the native library folder at the app's files directory,
 * grants storage and parks AsyncTasks on a paused executor, so each test must run those tasks
 * itself after starting an activity.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioMergeTest {
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private PausedExecutorService tasks;

    @Before
    public void setUp() {
        tasks = Media.device();
    }

    /**
     * Builds the activity through to resumed, then runs the AsyncTasks it queued and the UI posts
     * they made, so the list is filled before the caller reads it.
     */
    private AudioListMerge openList(Intent intent) {
        AudioListMerge list = Robolectric.buildActivity(AudioListMerge.class, intent).setup().get();
        Media.runTasks(tasks);
        return list;
    }

    /** Taps a row and gives it bound anew, as the list shows it now. */
    private View tap(AudioListMerge list, int position) {
        // The click lands on a freshly inflated row; a second getView call rebinds it so the
        // returned view shows the selection state the click left.
        list.listView.getAdapter().getView(position, null, list.listView).findViewById(R.id.realtive).performClick();
        return list.listView.getAdapter().getView(position, null, list.listView);
    }

    @Test
    public void picksInAudioListMergeAreMergedIntoOneFile() throws Exception {
        File two = Media.insert(AUDIO, "Music/", "two.mp3", "audio/mpeg", 2000);
        File three = Media.insert(AUDIO, "Music/", "three.mp3", "audio/mpeg", 3000);
        Media.audio(two, 2);
        Media.audio(three, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonAudioMerge).performClick();
        AudioListMerge list = openList(shadowOf(main).getNextStartedActivity());
        // Row 1 is tapped before row 0 so the test can check that picks travel in tap order: the
        // "mylist" extra is [1, 0], not sorted.
        tap(list, 1);
        tap(list, 0);
        shadowOf(list).clickMenuItem(R.id.tool_tick);
        Intent toSelected = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList(1, 0), toSelected.getSerializableExtra("mylist"));

        final SelectedAudioList selected = Robolectric.buildActivity(SelectedAudioList.class, toSelected).setup().get();
        Media.runTasks(tasks);
        assertEquals(2, selected.listView.getAdapter().getCount());
        shadowOf(selected).clickMenuItem(R.id.tool_tick);
        // The merge runs a real ffmpeg process, so after the queued tasks the test polls until the
        // media scanner has the output path and the progress dialog has reached 5 seconds.
        tasks.runAll();
        Media.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(selected.outputFile.toString())
                && selected.progressDialog.getProgress() == 5);

        // Tap order decides join order: the expected paths put row 1's three.mp3 first and row 0's
        // two.mp3 second, and 3 s plus 2 s gives the 5 s checked below.
        assertEquals(Arrays.asList(three.getPath(), two.getPath()), selected.audioPaths);
        File merged = selected.outputFile;
        assertEquals(Environment.getExternalStorageDirectory() + "/Media Editor/Media_Editor_Audios", merged.getParent());
        assertTrue(merged.getName().matches("Merge\\d{10}\\.mp3"));
        assertEquals(5.0, Media.duration(merged), 0.2);
        // The dialog followed ffmpeg's Duration line for its end and the time lines for progress.
        assertEquals(5, selected.progressDialog.getMax());
    }

    @Test
    public void aTapTogglesARowInTapOrderAndBackClearsTheSelectionBeforeLeaving() {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            Media.insert(AUDIO, "Music/", name, "audio/mpeg", 1000);
        }
        AudioListMerge list = openList(new Intent());
        // Taps 2, 0, 1, then 0 again: the second tap on row 0 drops it, leaving [2, 1] in the
        // order the remaining picks were made.
        tap(list, 2);
        tap(list, 0);
        tap(list, 1);
        View row = tap(list, 0);
        assertEquals(Arrays.asList(2, 1), list.selectedPositions);
        // The deselected row 0 hides select_image, while row 2, still picked, shows imageView55.
        assertEquals(View.GONE, row.findViewById(R.id.select_image).getVisibility());
        assertEquals(View.VISIBLE, list.listView.getAdapter().getView(2, null, list.listView)
                .findViewById(R.id.imageView55).getVisibility());

        // The first back press only clears the picks and hides the marks; the activity finishes on
        // the second press.
        list.onBackPressed();
        assertTrue(list.selectedPositions.isEmpty());
        assertEquals(View.GONE, list.listView.getAdapter().getView(2, null, list.listView)
                .findViewById(R.id.imageView55).getVisibility());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void myAudioListShowsOnlyTheEditorsFolderAndATapPlaysARow() {
        Media.insert(AUDIO, "Music/", "other.mp3", "audio/mpeg", 1000);
        File mine = Media.insert(AUDIO, "Media Editor/Media_Editor_Audios/", "Merge1.mp3", "audio/mpeg", 1000);
        MyAudioList my = Robolectric.buildActivity(MyAudioList.class).setup().get();
        Media.runTasks(tasks);
        assertEquals(1, my.listView.getAdapter().getCount());
        assertEquals(mine.getPath(), my.audios.get(0).getPath());

        shadowOf(my.listView).performItemClick(0);
        Intent play = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(mine), play.getData());
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void audioListMergeAsksForStorageAndClosesWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioListMerge list = Robolectric.buildActivity(AudioListMerge.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Empty permission and result arrays, as when the request is cancelled, are expected to
        // count as a refusal and close the list.
        list.onRequestPermissionsResult(list.permissionRequestCode, new String[0], new int[0]);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aMergeWhoseFfmpegCannotBePlacedSaysToTryAgain() throws Exception {
        // The binary's place leads into a folder that isn't there, so it can't be copied out.
        Files.createSymbolicLink(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg").toPath(),
                Paths.get("/nonexistent/ffmpeg"));
        Media.insert(AUDIO, "Music/", "two.mp3", "audio/mpeg", 2000);
        openList(new Intent());
        // SelectedAudioList is built straight from a one-item position list instead of through
        // AudioListMerge's tick.
        SelectedAudioList selected = Robolectric.buildActivity(SelectedAudioList.class,
                new Intent().putExtra("mylist", new ArrayList<>(Arrays.asList(0)))).setup().get();
        Media.runTasks(tasks);
        shadowOf(selected).clickMenuItem(R.id.tool_tick);
        // Unlike the successful merge, no polling follows: the queued tasks alone are expected to
        // end in the retry toast with the progress dialog closed.
        Media.runTasks(tasks);
        assertEquals(selected.getString(R.string.pleasetryagain), ShadowToast.getTextOfLatestToast());
        assertFalse(selected.progressDialog.isShowing());
    }
}
