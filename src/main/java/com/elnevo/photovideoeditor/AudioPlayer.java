/*
 * Plays one audio from AudioList's static list and trims it with ffmpeg. The range slider's
 * callback keeps startPosition and endPosition in milliseconds, seeks playback when the start
 * moves, and updates the two time labels. The trim button reads those fields, and an FfmpegTask
 * writes the kept part to a new file on its worker thread. On success the new file is scanned into
 * the media store, AudioList and this screen close, and MyAudioList opens. The player is made in
 * onCreate and released in onDestroy.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevo.photovideoeditor.helpers.AudioItem;
import com.elnevo.photovideoeditor.helpers.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trim screen for audio: plays the audio at "position" of AudioList.audioList, and lets a range
 * slider pick the start and end of the part to keep, in milliseconds.
 */
public class AudioPlayer extends AppCompatActivity implements View.OnClickListener,
        RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    /**
     * Created and started in onCreate, sought by the slider callback, and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    AudioItem audio;
    /**
     * Slider bounds in milliseconds. startPosition keeps its default 0 until the slider first
     * reports.
     */
    int startPosition, endPosition;
    TextView minDurText, maxDurText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The index points into AudioList.audioList, so that list must still hold the rows it had
        // when this screen opened. A missing extra picks the first row.
        audio = AudioList.audioList.get(getIntent().getIntExtra("position", 0));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(audio.getTitle());
        }
        minDurText = (TextView) findViewById(R.id.min_dur);
        maxDurText = (TextView) findViewById(R.id.max_dur);
        ((Button) findViewById(R.id.button1)).setOnClickListener(this);

        // The whole audio is picked at first.
        endPosition = (int) audio.getDuration();
        RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(0, endPosition, this);
        ((RelativeLayout) findViewById(R.id.seeklayout_new)).addView(rangeSeekBar);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        minDurText.setText(AllVideoList.formatDuration(startPosition));
        maxDurText.setText(AllVideoList.formatDuration(endPosition));

        // prepare() loads synchronously on the UI thread. If setDataSource or prepare throws, the
        // trace is printed and the screen stays up without playback.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue) {
        // Playback follows the start thumb when it moves.
        if (startPosition != minValue) {
            // Only a changed start seeks, so moving the end thumb alone leaves playback where it
            // is.
            mediaPlayer.seekTo(minValue);
        }
        startPosition = minValue;
        endPosition = maxValue;
        minDurText.setText(AllVideoList.formatDuration(startPosition));
        maxDurText.setText(AllVideoList.formatDuration(endPosition));
    }

    /**
     * The trim button: keeps the picked range in Media Editor/Media_Editor_Audios/Trim<MMddhhmmss>
     * with the source's extension, then shows MyAudioList.
     */
    @Override
    public void onClick(View v) {
        final String path = audio.getPath();
        final String extension = AllVideoList.extension(path);
        // These values are read at tap time and held in finals, so slider moves during the trim do
        // not change it. For a range of 5000 to 20000 ms, start is formatted from 5000 and length
        // from 15000.
        final String start = AllVideoList.formatDuration(startPosition);
        final String length = AllVideoList.formatDuration(endPosition - startPosition);
        final File outputDir = new File(Environment.getExternalStorageDirectory() + "/Media Editor/Media_Editor_Audios");
        // When the extension comes back empty, the name gets no dot.
        final File output = new File(outputDir, "Trim" + new SimpleDateFormat("MMddhhmmss").format(new Date())
                + (extension.isEmpty() ? "" : "." + extension));
        new FfmpegTask(this, R.string.trimming) {
            @Override
            void run(FfmpegController ffmpeg) {
                // Runs on the worker thread, just before the trim writes into this folder.
                outputDir.mkdirs();
                ffmpeg.trimAudio(new File(path), output, start, length, this);
            }

            @Override
            void onSuccess() {
                // Adds the new file to the media store, where MyAudioList's query on this folder
                // finds it.
                MediaScannerConnection.scanFile(activity, new String[]{output.toString()}, null, null);
                // Closes the list this screen was opened from, so back from MyAudioList does not
                // return to it.
                AudioList.activity.finish();
                startActivity(new Intent(activity, MyAudioList.class));
                finish();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Frees the player made in onCreate.
        mediaPlayer.release();
        super.onDestroy();
    }
}
