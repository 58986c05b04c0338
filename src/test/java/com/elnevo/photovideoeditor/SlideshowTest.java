/*
 * Drives the image slideshow flow end to end and also checks one FfmpegController call on its own.
 * The first test seeds three coloured images in the media store and a leftover image in the temp
 * folder. It then opens SelectImagesActivity from MainActivity's first button, taps rows in a set
 * order and confirms with the tick. Finally it checks the temp copies, the one saved video and the
 * next screen. The second test writes two images and a 10 s audio into temp and asks for a
 * slideshow whose audio is cut from 00:00:00 to 00:00:05. The handle from Media.device() is passed
 * to Media.runTasks after each step whose results the next lines read.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    /**
     * Working folder under external storage: both tests place their ImageN.jpg inputs here, and
     * the first test reads the picked copies back from it.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(), "Media Editor/.temp");

    @Test
    public void threePickedImagesMakeANineSecondSlideshowShownInMyVideoList() throws Exception {
        PausedExecutorService tasks = Media.device();
        File[] images = new File[3];
        String[] colours = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            images[i] = Media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/", colours[i] + ".jpg", "image/jpeg", 0);
            Media.image(images[i], colours[i]);
        }
        // Left by an earlier run: it must not join this slideshow.
        temp.mkdirs();
        Media.image(new File(temp, "Image4.jpg"), "white");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButton1).performClick();
        SelectImagesActivity select = Robolectric.buildActivity(SelectImagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Media.runTasks(tasks);
        // The first image, tapped twice, is picked again later: the order is the last taps'.
        int[] taps = {2, 0, 1};
        select.listView.getAdapter().getView(0, null, select.listView).performClick();
        select.listView.getAdapter().getView(0, null, select.listView).performClick();
        for (int position : taps) {
            select.listView.getAdapter().getView(position, null, select.listView).performClick();
        }
        shadowOf(select).clickMenuItem(R.id.tool_tick);
        Media.runTasks(tasks);

        for (int i = 0; i < 3; i++) {
            // Files.mismatch returns -1 only for byte-identical files, so temp's Image(i+1).jpg
            // must copy the image at position taps[i]: Image1.jpg comes from position 2,
            // Image2.jpg from 0 and Image3.jpg from 1.
            assertEquals(-1, Files.mismatch(new File(select.imagePaths.get(taps[i])).toPath(), new File(temp, "Image" + (i + 1) + ".jpg").toPath()));
        }
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Media Editor/Media_Editor_Videos").listFiles();
        // Exactly one file may sit in the videos folder, named Slideshow plus ten digits with an
        // .avi ending.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Slideshow\\d{10}\\.avi"));
        // Three picked images must give about nine seconds, with half a second of slack either
        // way.
        assertEquals(9.0, Media.duration(saved[0]), 0.5);
        assertEquals(MyVideoList.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createSlideshowWithAudioMakesAVideoWithTheAudiosTrack() throws Exception {
        Media.device();
        temp.mkdirs();
        Media.image(new File(temp, "Image1.jpg"), "red");
        Media.image(new File(temp, "Image2.jpg"), "blue");
        File audio = new File(temp, "tone.mp3");
        Media.audio(audio, 10);
        File output = new File(temp, "withAudio.avi");
        // Starts at -1, so reading 0 right after the call shows onExitCode ran with a success code
        // before createSlideshowWithAudio returned, with no tasks run in between.
        final int[] exitCode = {-1};
        new FfmpegController(RuntimeEnvironment.getApplication()).createSlideshowWithAudio(true, "3", 2,
                audio.getPath(), "00:00:00", "00:00:05", output.getPath(), new FfmpegCallbacks.FfmpegCallback() {
                    public void onLine(String line) {
                    }

                    public void onExitCode(int code) {
                        exitCode[0] = code;
                    }

                    public void onFinished(boolean wasSuccessful) {
                    }
                });
        assertEquals(0, exitCode[0]);
        // The output must list one video stream followed by one audio stream.
        assertEquals("video\naudio\n", Media.streams(output));
        // The audio's track, trimmed to the 5 s asked for.
        assertEquals(5.0, Double.parseDouble(Media.run("ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=duration", "-of", "csv=p=0", output.getPath()).trim()), 0.2);
    }
}
