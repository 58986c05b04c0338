/*
 * Plays one video, chosen by index from SelectedVideoList, lets the user mark a start and an end
 * with a range slider, and then trims that span to a new file with ffmpeg. onCreate reads the item
 * at the "position" extra, starts playback, and starts a 100 ms loop that moves the seek bar,
 * updates the time labels and pauses at the range end. Range changes seek the player and store the
 * start and length as hh:mm:ss strings, which onClick passes to trimVideo through an FfmpegTask.
 * Touching the video toggles playback, or restarts from the range start once the end has been
 * reached.
 */
package com.elnevo.photovideoeditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elnevo.photovideoeditor.helpers.RangeSeekBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewEditor extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    VideoView videoView;
    SeekBar seekBar;
    RangeSeekBar<Integer> rangeSeekBar;
    RelativeLayout seekLayout;
    /**
     * Used as milliseconds, the same unit as VideoView positions, the seek bar's maximum and the
     * range bounds.
     */
    int duration;
    String videoPath, thumbnailPath;
    boolean completed = false;
    /**
     * Range bounds in milliseconds. endPosition starts at duration, and progressUpdater enforces
     * no end while it is 0.
     */
    int startPosition, endPosition;
    Handler handler = new Handler();
    Button actionButton;
    /**
     * currentTime and selectedDuration are hh:mm:ss strings that ffmpeg receives as -ss and -t.
     */
    String currentTime, selectedDuration, savedDuration;
    String fileName;
    int position;
    String startTime;
    TextView minDurText, maxDurText;
    File outputDir;

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTime(long val) {
        // For example, 3,725,000 ms gives "01:02:05". Fractions of a second are dropped, so trims
        // start and last on whole seconds, and hours wrap at 24.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(val) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(val) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(val) % 60;
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar,
                                            Integer minValue, Integer maxValue) {

        // handle changed range values
        if (startPosition != minValue) {
            // Comparing against the stored bounds tells which thumb moved. A new start seeks to
            // that start; a new end seeks to one second before the end so the frames near it can
            // be previewed. If both changed, the end seek wins because it runs last.
            videoView.seekTo(minValue);
        }

        if (endPosition != maxValue) {

            videoView.seekTo(maxValue - 1000);
        }

        startPosition = minValue;
        endPosition = maxValue;

        seekBar.setSecondaryProgress(startPosition);

        currentTime = formatTime(startPosition);
        // For example, a range of 65,000 to 95,000 ms gives currentTime "00:01:05" and
        // selectedDuration "00:00:30".
        selectedDuration = formatTime(endPosition - startPosition);
        seekBar.setProgress(startPosition);

    }

    /**
     * Reposts itself before checking the end, so it runs every 100 ms until removed in
     * onStartTrackingTouch or onDestroy. Pausing at or past endPosition keeps playback inside the
     * chosen range.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int current = videoView.getCurrentPosition();
            maxDurText.setText(formatTime(endPosition));
            minDurText.setText(formatTime(current));
            seekBar.setProgress(current);
            handler.postDelayed(this, 100);
            if (endPosition != 0) {

                if (endPosition == videoView.getCurrentPosition()
                        || endPosition < videoView.getCurrentPosition()) {
                    videoView.pause();
                }
            }
        }
    };

    /**
     * Each call adds a self-reposting loop, so calls are paired with removeCallbacks in
     * onStartTrackingTouch to keep only one loop running.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * button1: trims the shown video to the picked range, into outputDir under its own name.
     */
    @Override
    public void onClick(View v) {
        // The output reuses the source file's name inside outputDir; because trimVideo passes -y,
        // trimming the same video again overwrites the earlier result.
        final File output = new File(outputDir, fileName);
        // The task object itself is passed to trimVideo as the ffmpeg callback, and the output
        // directory is created inside run before ffmpeg writes there.
        new FfmpegTask(this, R.string.trimming) {
            @Override
            void run(FfmpegController ffmpeg) {
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                ffmpeg.trimVideo(new File(videoPath), output, this, currentTime, selectedDuration);
            }

            @Override
            void onSuccess() {
                // Scanning adds the new file to the media store so that gallery apps list it.
                MediaScannerConnection.scanFile(VideoViewEditor.this, new String[]{output.toString()}, null, null);
                Toast.makeText(VideoViewEditor.this, getString(R.string.saved_as, output.toString()), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Lets onTouch restart playback with start() after the video has played to its end.
        completed = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the update loop so it no longer runs after the activity is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        //Intent
        position = getIntent().getIntExtra("position", -1);

        videoView = (VideoView) findViewById(R.id.videoView1);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        actionButton = (Button) findViewById(R.id.button1);
        minDurText = (TextView) findViewById(R.id.min_dur);
        maxDurText = (TextView) findViewById(R.id.max_dur);
        outputDir = new File(Environment.getExternalStorageDirectory() + "/videokit/");
        if(position != -1 && SelectedVideoList.selectedVideos != null){
            duration = SelectedVideoList.selectedVideos.get(position).getDuration();
            videoPath = SelectedVideoList.selectedVideos.get(position).getVideoPath();
            thumbnailPath = SelectedVideoList.selectedVideos.get(position).getThumbnailPath();
            // Keeps the last "/"-separated piece of the path; for example, "/sdcard/DCIM/clip.mp4"
            // gives "clip.mp4".
            String filepart[] = SelectedVideoList.selectedVideos.get(position).getPath().split("\\/");
            fileName = filepart[filepart.length - 1];
            videoView.setVideoPath(videoPath);
            videoView.start();

            videoView.setOnCompletionListener(this);
            videoView.setOnTouchListener(this);
            actionButton.setOnClickListener(this);

            videoView.start();

            seekBar.setProgress(0);
            // With the maximum equal to duration, progress uses the same millisecond units as the
            // player's position.
            seekBar.setMax(duration);

            startProgressUpdates();
            seekBar.setOnSeekBarChangeListener(this);

            // Initialize the range slider widget
            rangeSeekBar = new RangeSeekBar<Integer>(0, duration, this);

            // Add the widget to the seek layout
            seekLayout.addView(rangeSeekBar);
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            // endPosition starts at the full length, so the loop pauses only at the real end until
            // the user moves the range.
            endPosition = duration;

            minDurText.setText("00:00:00");
            startTime = "00:00:00";

            savedDuration = selectedDuration;
            maxDurText.setText(formatTime(endPosition));
            currentTime = startTime;
            // If the slider is never moved, a trim starts at 00:00:00 and lasts the whole video.
            selectedDuration = formatTime(duration);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates while the user drags. Because onProgressChanged is empty, dragging the
        // plain seek bar does not move the video.
        handler.removeCallbacks(progressUpdater);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        startProgressUpdates();

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Playback is toggled only while the position is strictly before endPosition. At or past
        // the end, for example after the loop has paused there, the video jumps back to the range
        // start and plays.
        if (endPosition != videoView.getCurrentPosition()
                && endPosition >= videoView.getCurrentPosition()) {
            // After completion the player needs start() to replay, and clearing the flag makes the
            // next touch a normal toggle.
            if (completed) {
                completed = false;
                videoView.start();
            } else if (videoView.isPlaying()) {
                videoView.pause();

            } else {

                videoView.start();
            }
        } else {
            videoView.seekTo(startPosition);
            seekBar.setProgress(startPosition);
            seekBar.setSecondaryProgress(startPosition);
            videoView.start();
        }

        // Returning false lets VideoView's own touch handling run as well.
        return false;
    }
}
