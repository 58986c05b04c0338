/*
 * Shows the videos chosen in AllVideoList and merges them. onCreate turns the "mylist" positions
 * into the static selectedVideos, which both the list and VideoViewEditor read by index. The tick
 * runs mergeVideos. Its FfmpegTask converts each video to an MPEG-TS part in a temp folder, then
 * concatenates the parts in the same order. FfmpegTask counts the run a success only if no command
 * exits nonzero or reports failure and no IOException escapes. On success the output is scanned
 * into the media store, AllVideoList and this screen close, and MyVideoList opens.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnevo.photovideoeditor.helpers.VideoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The videos picked in AllVideoList, in pick order; a tap on a row previews it in VideoViewEditor,
 * and the tick merges them all into one video under Media Editor/Media_Editor_Videos.
 */
public class SelectedVideoList extends AppCompatActivity {

    /**
     * The rows VideoViewEditor previews, by the "position" it is given.
     */
    public static ArrayList<VideoItem> selectedVideos;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_audio_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.video_merge));
        }
        // Indices into AllVideoList.videoList, in the order they were picked.
        ArrayList<Integer> positions = (ArrayList<Integer>) getIntent().getSerializableExtra("mylist");
        // Rebuilt on every onCreate, replacing what an earlier visit left. It keeps the given
        // order, so positions [3, 0] list video 3 first.
        selectedVideos = new ArrayList<VideoItem>();
        for (int position : positions) {
            selectedVideos.add(AllVideoList.videoList.get(position));
        }
        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        // The adapter wraps selectedVideos directly, so rows appear in pick order.
        listView.setAdapter(new VideoAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the tool_tick item that onOptionsItemSelected handles below.
        getMenuInflater().inflate(R.menu.menu_video_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.tool_tick:
                mergeVideos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns each picked video into MPEG-TS under Media Editor/.temp, then joins them, in pick
     * order, into Media_Editor_Videos/Merge<MMddhhmmss>.mp4.
     */
    private void mergeVideos() {
        // The .temp folder is shared with SelectImagesActivity. Its Image files and these Merge
        // parts have different names, so neither screen's cleanup removes the other's files.
        String root = Environment.getExternalStorageDirectory() + "/Media Editor";
        final File tempDir = new File(root + "/.temp");
        final File outputDir = new File(root + "/Media_Editor_Videos");
        // Timestamped to the second on a 12-hour clock.
        final File outputFile = new File(outputDir, "Merge" + new SimpleDateFormat("MMddhhmmss").format(new Date()) + ".mp4");
        new FfmpegTask(this, R.string.mergingpleasewait) {
            @Override
            void run(FfmpegController ffmpeg) {
                tempDir.mkdirs();
                outputDir.mkdirs();
                // One part per picked video: three picks give Merge0.ts, Merge1.ts and Merge2.ts.
                File[] parts = new File[selectedVideos.size()];
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = new File(tempDir, "Merge" + i + ".ts");
                    // convertToMpegTs does not overwrite, and ffmpeg would wait for an answer.
                    parts[i].delete();
                    // Each conversion reports to this task, so a nonzero exit marks the run failed
                    // and skips onSuccess. The loop still goes on to the next video and to the
                    // concat.
                    ffmpeg.convertToMpegTs(selectedVideos.get(i).getVideoPath(), parts[i].getAbsolutePath(), this);
                }
                // Parts are passed in array order, which is pick order.
                ffmpeg.concatVideos(parts, outputFile.getAbsolutePath(), this);
            }

            @Override
            void onSuccess() {
                // Adds the merged file to the media store.
                MediaScannerConnection.scanFile(activity, new String[]{outputFile.toString()}, null, null);
                // Closes the picker this screen came from, so back from MyVideoList skips both
                // screens.
                AllVideoList.activity.finish();
                startActivity(new Intent(activity, MyVideoList.class));
                finish();
            }
        }.execute();
    }

    /**
     * Binds each picked video to an album_wise_video_single row as AllVideoList shows it.
     */
    class VideoAdapter extends ArrayAdapter<VideoItem> {

        VideoAdapter() {
            super(SelectedVideoList.this, 0, selectedVideos);
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(SelectedVideoList.this).inflate(R.layout.album_wise_video_single, null);
            }
            VideoItem video = selectedVideos.get(position);
            // A null path becomes an empty string for the thumbnail, date and extension below.
            String path = video.getPath() == null ? "" : video.getPath();
            // Glide loads the thumbnail at 200 by 200 pixels, cropped to fill, and shows the
            // default icon until it is ready.
            Glide.with(SelectedVideoList.this).load(Uri.fromFile(new File(path))).override(200, 200).centerCrop()
                    .placeholder(getResources().getDrawable(R.drawable.ic_videodefalt))
                    .into((ImageView) row.findViewById(R.id.thumbimage));
            Date lastModDate = new Date(new File(path).lastModified());
            ((TextView) row.findViewById(R.id.title)).setText(video.getTitle());
            ((TextView) row.findViewById(R.id.durations)).setText(AllVideoList.formatDuration(video.getDuration()));
            ((TextView) row.findViewById(R.id.size)).setText(" || " + AllVideoList.formatSize(video.getSize()));
            ((TextView) row.findViewById(R.id.format)).setText(" || " + AllVideoList.extension(path));
            ((TextView) row.findViewById(R.id.date)).setText(new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate));
            ((TextView) row.findViewById(R.id.time)).setText(new SimpleDateFormat("hh:mm aaa").format(lastModDate));
            // The listener is set on every bind, so a recycled row opens the position it now
            // shows, not the one it was first made for.
            row.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectedVideoList.this, VideoViewEditor.class);
                    // An index into selectedVideos, not into AllVideoList's list.
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            return row;
        }
    }
}
