/*
 * Checks the video merge screens. The first test inserts a 2 s and a 3 s video and picks them in
 * AllVideoList in the order three, then two. The tick carries those positions to
 * SelectedVideoList, whose own tick merges them into one saved video and opens MyVideoList. The
 * second test checks that taps toggle rows and keep tap order, and that back first clears the
 * picks and only then leaves. The third refuses storage access and checks that the list closes.
 * Besides the intents, the screens share the static AllVideoList.videoList and
 * SelectedVideoList.selectedVideos.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoMergeTest {
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Made afresh for each test in setUp and handed to Media.runTasks after the steps whose
     * results are checked next.
     */
    private PausedExecutorService tasks;

    @Before
    public void setUp() {
        tasks = Media.device();
    }

    /**
     * Runs the pending tasks right after setup, before any tap reads AllVideoList.videoList.
     */
    private AllVideoList openList(Intent intent) {
        AllVideoList list = Robolectric.buildActivity(AllVideoList.class, intent).setup().get();
        Media.runTasks(tasks);
        return list;
    }

    /** Taps the row of the video with that title and gives its position. */
    private int tap(AllVideoList list, String title) {
        int position = 0;
        // Linear search by title. A title that is not listed runs past the end, and get throws
        // IndexOutOfBoundsException, failing the test.
        while (!AllVideoList.videoList.get(position).getTitle().equals(title)) {
            position++;
        }
        // The click goes to the ll1 view inside the row, not to the row view itself.
        list.listView.getAdapter().getView(position, null, list.listView).findViewById(R.id.ll1).performClick();
        return position;
    }

    @Test
    public void picksInAllVideoListAreMergedIntoOneVideoShownInMyVideoList() throws Exception {
        // Listed titles are the names without their extension, "two" and "three", which is what
        // tap later matches on.
        Media.video(Media.insert(VIDEO, "Movies/", "two.mp4", "video/mp4", 2000), 2);
        Media.video(Media.insert(VIDEO, "Movies/", "three.mp4", "video/mp4", 3000), 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonVideoMerge).performClick();
        AllVideoList list = openList(shadowOf(main).getNextStartedActivity());
        int three = tap(list, "three");
        int two = tap(list, "two");
        shadowOf(list).clickMenuItem(R.id.tool_tick);
        Intent toSelected = shadowOf(list).getNextStartedActivity();
        // Positions are kept in tap order, so three's position comes first wherever that row sits
        // in the list.
        assertEquals(Arrays.asList(three, two), toSelected.getSerializableExtra("mylist"));

        SelectedVideoList selected = Robolectric.buildActivity(SelectedVideoList.class, toSelected).setup().get();
        assertEquals("three", SelectedVideoList.selectedVideos.get(0).getTitle());
        assertEquals(2, selected.listView.getAdapter().getCount());
        shadowOf(selected).clickMenuItem(R.id.tool_tick);
        Media.runTasks(tasks);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Media Editor/Media_Editor_Videos").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Merge\\d{10}\\.mp4"));
        // 2 s plus 3 s gives about 5 s, within 0.3 s either way.
        assertEquals(5.0, Media.duration(saved[0]), 0.3);
        assertEquals("video\naudio\n", Media.streams(saved[0]));
        // The tick on AllVideoList also closed that screen.
        assertTrue(list.isFinishing());
        assertEquals(MyVideoList.class.getName(), shadowOf(selected).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapTogglesARowInTapOrderAndBackClearsTheSelectionBeforeLeaving() {
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            Media.insert(VIDEO, "Movies/", name, "video/mp4", 1000);
        }
        AllVideoList list = openList(new Intent());
        int c = tap(list, "c");
        int a = tap(list, "a");
        int b = tap(list, "b");
        tap(list, "a");
        // Taps c, a, b, a: the second tap on a unpicks it, leaving c then b in the order they were
        // first tapped.
        assertEquals(Arrays.asList(c, b), list.selectedPositions);
        // The unpicked row a hides select_image, while the picked row c shows imageView55.
        assertEquals(View.GONE, list.listView.getAdapter().getView(a, null, list.listView)
                .findViewById(R.id.select_image).getVisibility());
        assertEquals(View.VISIBLE, list.listView.getAdapter().getView(c, null, list.listView)
                .findViewById(R.id.imageView55).getVisibility());

        // The first back, with picks present, only clears them and stays open; the second, with
        // nothing picked, finishes.
        list.onBackPressed();
        assertTrue(list.selectedPositions.isEmpty());
        assertEquals(View.GONE, list.listView.getAdapter().getView(c, null, list.listView)
                .findViewById(R.id.imageView55).getVisibility());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void allVideoListAsksForStorageAndClosesWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AllVideoList list = Robolectric.buildActivity(AllVideoList.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is handed in directly, with request code 666 and PERMISSION_DENIED for the
        // one permission.
        list.onRequestPermissionsResult(666, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(list.isFinishing());
    }
}
