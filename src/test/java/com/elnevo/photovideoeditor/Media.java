package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test media made with Debian's ffmpeg, the device's part under Robolectric, and waiting for work.
 */
final class Media {
    private Media() {
    }

    /** Runs Debian's ffmpeg or ffprobe and gives what it printed; fails unless it exits with 0. */
    static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    static void ffmpeg(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    /** In seconds. */
    static double duration(File file) throws IOException, InterruptedException {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    static String streams(File file) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getAbsolutePath());
    }

    /** A sine tone of the given seconds, as mp3. */
    static void audio(File file, int seconds) throws IOException, InterruptedException {
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame", file.getAbsolutePath());
    }

    /** A test picture with a tone, H.264 (a key frame each second) and AAC in mp4, of the given seconds. */
    static void video(File file, int seconds) throws IOException, InterruptedException {
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getAbsolutePath());
    }

    static void image(File file, String colour) throws IOException, InterruptedException {
        ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":size=320x240", "-frames:v", "1", file.getAbsolutePath());
    }

    /**
     * Adds a row to the media store and gives the file at the _data it chose, for the caller to
     * make there.
     */
    static File insert(Uri table, String relativePath, String name, String mime, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.SIZE, 1000);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return file;
        }
    }

    /**
     * Plays the device's part: a native library folder, which ffmpeg's environment takes, and
     * storage permission. AsyncTasks wait for the returned executor.
     */
    static PausedExecutorService device() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Runs the waiting AsyncTasks, then what they posted to the UI thread. */
    static void runTasks(PausedExecutorService tasks) {
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 30 s for the condition, running the UI thread's posts meanwhile. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /** Drags on a range bar from one x to another. */
    static void drag(View bar, float from, float to) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** The x at a fraction of a range bar laid out 424 wide, whose thumbs have a radius of 12. */
    static float x(View bar, double fraction) {
        bar.layout(0, 0, 424, 36);
        return (float) (12 + fraction * 400);
    }
}
