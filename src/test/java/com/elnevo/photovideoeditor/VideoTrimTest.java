/*
 * Checks video trimming. The first test picks a 4 s video in VideoAlbumList, drags both ends of
 * the range bar in VideoViewEditor and trims. It expects a copy of about 2 s under videokit and a
 * toast with the copy's path. The second feeds range values straight to
 * onRangeSeekBarValuesChanged and reads the start, end and the HH:MM:SS strings that the trim
 * uses. The third trims a row that has no file behind it and expects the try-again toast. The last
 * toggles playback by touch after completion and checks that minDurText is no longer written once
 * the editor is destroyed. Before each editor is built, SelectedVideoList.selectedVideos holds the
 * video and the intent carries a position of 0.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.elnevo.photovideoeditor.helpers.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {

    @Test
    public void aRangePickedInVideoViewEditorIsTrimmedFromVideoAlbumList() throws Exception {
        PausedExecutorService tasks = Media.device();
        File four = Media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "four.mp4", "video/mp4", 4000);
        Media.video(four, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonVideoTrim).performClick();
        VideoAlbumList album = Robolectric.buildActivity(VideoAlbumList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Media.runTasks(tasks);
        album.listView.getAdapter().getView(0, null, album.listView).findViewById(R.id.ll1).performClick();
        Intent toEditor = shadowOf(album).getNextStartedActivity();
        assertEquals(0, toEditor.getIntExtra("position", -1));
        // The album click makes SelectedVideoList.selectedVideos the very same list object as
        // AllVideoList.videoList, so the editor's position 0 is the album's row 0.
        assertSame(AllVideoList.videoList, SelectedVideoList.selectedVideos);

        VideoViewEditor editor = Robolectric.buildActivity(VideoViewEditor.class, toEditor).setup().get();
        // The range bar is the first child of seeklayout_new.
        View bar = ((ViewGroup) editor.findViewById(R.id.seeklayout_new)).getChildAt(0);
        Media.drag(bar, Media.x(bar, 0), Media.x(bar, 0.25));
        Media.drag(bar, Media.x(bar, 1), Media.x(bar, 0.75));
        editor.findViewById(R.id.button1).performClick();
        Media.runTasks(tasks);

        // The copy is saved in videokit under the source's own file name, four.mp4.
        File trimmed = new File(Environment.getExternalStorageDirectory() + "/videokit/", four.getName());
        // The 4 s source must come out at about 2 s, within 0.3 s either way.
        assertEquals(2.0, Media.duration(trimmed), 0.3);
        assertEquals("video\naudio\n", Media.streams(trimmed));
        // The toast text is saved_as filled in with the trimmed file's path.
        assertEquals(editor.getString(R.string.saved_as, trimmed.toString()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rangeChangesKeepTheStartTheEndAndTheStringsTrimUses() {
        VideoViewEditor editor = Robolectric.buildActivity(VideoViewEditor.class).setup().get();
        // Values are in milliseconds. A start of 61000 gives "00:01:01", and the length 3725000 −
        // 61000 = 3664000 ms, or 3664 s, gives "01:01:04".
        editor.onRangeSeekBarValuesChanged(null, 61000, 3725000);
        assertEquals(61000, editor.startPosition);
        assertEquals(3725000, editor.endPosition);
        assertEquals("00:01:01", editor.currentTime);
        assertEquals("01:01:04", editor.selectedDuration);
        // Only the end moves: the start string stays, the length follows.
        editor.onRangeSeekBarValuesChanged(null, 61000, 70000);
        assertEquals("00:01:01", editor.currentTime);
        // 70000 − 61000 = 9000 ms, shown as "00:00:09".
        assertEquals("00:00:09", editor.selectedDuration);
    }

    @Test
    public void aFailedTrimSaysToTryAgain() {
        PausedExecutorService tasks = Media.device();
        // A row whose file is gone: ffmpeg fails on it.
        Media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "gone.mp4", "video/mp4", 4000);
        // Built only so the pending tasks load the album rows; the activity itself is not kept.
        Robolectric.buildActivity(VideoAlbumList.class).setup();
        Media.runTasks(tasks);
        // Set by hand to the same list object the album click would share.
        SelectedVideoList.selectedVideos = AllVideoList.videoList;
        // Position 0 is the single inserted row, whose file was never written.
        VideoViewEditor editor = Robolectric.buildActivity(VideoViewEditor.class, new Intent().putExtra("position", 0)).setup().get();
        editor.findViewById(R.id.button1).performClick();
        Media.runTasks(tasks);
        assertEquals(editor.getString(R.string.pleasetryagain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapAfterTheEndPlaysThenPausesAndClosingStopsTheUpdates() {
        // A hand-made cursor row gives the editor one video without going through the media store.
        MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
        row.addRow(new Object[]{"four", "/four.mp4", 4000, 1});
        row.moveToFirst();
        SelectedVideoList.selectedVideos = new ArrayList<>();
        SelectedVideoList.selectedVideos.add(new VideoItem(row, null));
        ActivityController<VideoViewEditor> controller = Robolectric.buildActivity(VideoViewEditor.class,
                new Intent().putExtra("position", 0)).setup();
        VideoViewEditor editor = controller.get();
        // Paused first so that the checks start from a known stopped state.
        editor.videoView.pause();
        editor.onCompletion(null);
        // After onCompletion, one touch starts playback and a second touch pauses it again.
        editor.onTouch(editor.videoView, null);
        assertTrue(editor.videoView.isPlaying());
        editor.onTouch(editor.videoView, null);
        assertFalse(editor.videoView.isPlaying());

        controller.destroy();
        // Cleared after destroy. A second of main-looper time then passes, and the text staying
        // empty shows that no pending update writes to it any more.
        editor.minDurText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", editor.minDurText.getText().toString());
    }
}
