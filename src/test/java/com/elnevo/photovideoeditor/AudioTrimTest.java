/*
 * Tests the audio trim path end to end and the RangeSeekBar on its own. The first test goes from
 * MainActivity through AudioList to AudioPlayer, drags the player's bar over seconds 1 to 3 of a 4
 * s tone, and expects a 2 s Trim file in the editor's audio folder and MyAudioList started next.
 * The other two check the bar's clamping and thumb-choice rules, and that FfmpegController
 * restores a lost execute bit and overwrites an output that is already there.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevo.photovideoeditor.helpers.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTrimTest {

    @Test
    public void aRangePickedOnAudioPlayersSliderIsTrimmedAndShownInMyAudioList() throws Exception {
        PausedExecutorService tasks = Media.device();
        File four = Media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "four.mp3", "audio/mpeg", 4000);
        Media.audio(four, 4);
        // ShadowMediaPlayer reads no real files, so the 4000 ms length the player sees must be
        // registered for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(four.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonAudioTrim).performClick();
        AudioList audioList = Robolectric.buildActivity(AudioList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Media.runTasks(tasks);
        shadowOf(audioList.listView).performItemClick(0);
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, shadowOf(audioList).getNextStartedActivity()).setup().get();

        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) player.findViewById(R.id.seeklayout_new)).getChildAt(0);
        // Media.x lays the bar out 424 px wide, so a fraction f maps to x = 12 + 400 * f; moving
        // the start thumb to 0.25 and the end thumb to 0.75 of 4000 ms gives 1000 and 3000 ms,
        // shown as 00:00:01 and 00:00:03.
        Media.drag(bar, Media.x(bar, 0), Media.x(bar, 0.25));
        Media.drag(bar, Media.x(bar, 1), Media.x(bar, 0.75));
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.min_dur)).getText().toString());
        assertEquals("00:00:03", ((TextView) player.findViewById(R.id.max_dur)).getText().toString());
        player.findViewById(R.id.button1).performClick();
        Media.runTasks(tasks);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Media Editor/Media_Editor_Audios").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Trim\\d{10}\\.mp3"));
        // 3 s minus 1 s gives the 2 s that ffprobe should report, within 0.2 s.
        assertEquals(2.0, Media.duration(saved[0]), 0.2);
        assertTrue(audioList.isFinishing());
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MyAudioList.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rangeSeekBarThumbsStayWithinBoundsNeverCrossAndTellTheNewValues() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, 4000, RuntimeEnvironment.getApplication());
        final List<Object> told = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
            told.clear();
            told.add(min);
            told.add(max);
        });
        // Past the right end the end thumb stops at the maximum.
        Media.drag(bar, Media.x(bar, 1), 1000);
        // x 1000 lies far right of the track's end at 412, so toNormalized clamps to 1 and the max
        // stays 4000.
        assertEquals(List.of(0, 4000), told);
        Media.drag(bar, Media.x(bar, 1), Media.x(bar, 0.5));
        assertEquals(List.of(0, 2000), told);
        // The start thumb, dragged past the end thumb, stops on it.
        Media.drag(bar, Media.x(bar, 0), Media.x(bar, 0.75));
        // The min thumb was picked because it sat nearest the touch at 0; moved to 0.75, Math.min
        // against normalizedMax 0.5 stops it at 2000.
        assertEquals(List.of(2000, 2000), told);
        // Left of both thumbs the start thumb moves, and stops at the minimum.
        Media.drag(bar, -50, -50);
        // With both thumbs at 0.5, a touch at -50 normalizes to 0 and is equally near each, so the
        // touched < normalizedMin rule picks the min thumb, which clamps to 0.
        assertEquals(List.of(0, 2000), told);
    }

    /** ffmpeg left without its execute bit, onto an output that is there already. */
    @Test
    public void trimAudioRunsABinaryThatLostItsExecuteBitAndOverwritesTheOutput() throws Exception {
        Media.device();
        File four = new File(RuntimeEnvironment.getApplication().getFilesDir(), "four.mp3");
        File out = new File(four.getParent(), "out.mp3");
        Media.audio(four, 4);
        // out.mp3 already holds a 1 s tone, so a 2 s result shows it was overwritten rather than
        // kept.
        Media.audio(out, 1);
        final FfmpegController ffmpeg = new FfmpegController(RuntimeEnvironment.getApplication());
        ffmpeg.ffmpegFile.setExecutable(false);
        // Each run marks the binary executable first, and is to wait for that.
        ffmpeg.execChmod(ffmpeg.ffmpegPath, "755");
        assertTrue(ffmpeg.ffmpegFile.canExecute());
        // Cleared again so trimAudio itself has to restore the bit before ffmpeg can start.
        ffmpeg.ffmpegFile.setExecutable(false);
        final List<Integer> exitCodes = new ArrayList<>();
        // Runs on its own thread so a hang is visible: after 20 s a still-running trim gets its
        // ffmpeg process destroyed and the test fails rather than blocking forever.
        Thread trim = new Thread(() -> ffmpeg.trimAudio(four, out, "00:00:01", "00:00:02", new FfmpegCallbacks.FfmpegCallback() {
            public void onLine(String line) {
            }

            public void onExitCode(int code) {
                exitCodes.add(code);
            }

            public void onFinished(boolean wasSuccessful) {
            }
        }));
        trim.start();
        trim.join(20000);
        boolean waiting = trim.isAlive();
        if (waiting) {
            ffmpeg.ffmpegProcess.destroy();
        }
        assertFalse("ffmpeg waited for an answer", waiting);
        assertEquals(List.of(0), exitCodes);
        assertEquals(2.0, Media.duration(out), 0.2);
    }
}
