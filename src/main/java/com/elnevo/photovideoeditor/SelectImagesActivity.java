/*
 * Lets the user pick images from the media store and turns them into a slideshow video. Once
 * storage may be read, LoadImagesTask fills imagePaths and imageNames side by side on a worker
 * thread, sizes the inherited selected flags, and attaches the adapter. PickerActivity's
 * bindSelection then records taps. The tick copies the picked files into a numbered sequence in a
 * temp folder, has an FfmpegTask run createSlideshow over them, then opens MyVideoList.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Picks the device's images, newest first, for a slideshow: a tap toggles a row, and the tick
 * makes a video showing each picked image for three seconds, in tap order.
 */
public class SelectImagesActivity extends PickerActivity {

    ListView listView;
    /**
     * Parallel to imageNames: the same index is the same image, and selection positions index both
     * lists.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    ArrayList<String> imageNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_select_images));
        }
        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        loadWhenReadable();
    }

    @Override
    void load() {
        new LoadImagesTask().execute();
    }

    /**
     * Copies the picked images, in tap order, to Media Editor/.temp as Image1.jpg … ImageN.jpg,
     * where createSlideshow reads them, and makes Media_Editor_Videos/Slideshow<MMddhhmmss>.avi.
     */
    @Override
    void onTick() {
        String root = Environment.getExternalStorageDirectory() + "/Media Editor";
        final File tempDir = new File(root + "/.temp");
        final File outputDir = new File(root + "/Media_Editor_Videos");
        // The name carries month, day and 12-hour clock time to the second.
        final File output = new File(outputDir, "Slideshow" + new SimpleDateFormat("MMddhhmmss").format(new Date()) + ".avi");
        // Paths are resolved here on the UI thread, so toggles made while the task runs don't
        // change the slideshow. Taps on positions 4 then 1 give picked = [imagePaths[4],
        // imagePaths[1]].
        final ArrayList<String> picked = new ArrayList<String>();
        for (int position : selectedPositions) {
            picked.add(imagePaths.get(position));
        }
        new FfmpegTask(this, R.string.making_slideshow) {
            @Override
            void run(FfmpegController ffmpeg) throws IOException {
                // Both folders are made on the worker thread before anything is written to them.
                tempDir.mkdirs();
                outputDir.mkdirs();
                // Images an earlier run left would join this slideshow.
                File[] old = tempDir.listFiles();
                // Only names starting with Image are removed, so the Merge*.ts parts that
                // SelectedVideoList keeps in the same .temp folder are left alone.
                for (File file : old) {
                    if (file.getName().startsWith("Image")) {
                        file.delete();
                    }
                }
                for (int i = 0; i < picked.size(); i++) {
                    // Numbering starts at 1. With picked = [A, B], A becomes Image1.jpg and B
                    // becomes Image2.jpg, matching the count passed below. A copy that throws
                    // IOException makes FfmpegTask report a failure.
                    FfmpegController.copy(new FileInputStream(picked.get(i)), new File(tempDir, "Image" + (i + 1) + ".jpg"));
                }
                // The count tells createSlideshow how many numbered images there are. "3" is the
                // seconds each image is shown.
                ffmpeg.createSlideshow(true, "3", picked.size(), output.getAbsolutePath(), this);
            }

            @Override
            void onSuccess() {
                MediaScannerConnection.scanFile(activity, new String[]{output.toString()}, null, null);
                // Unlike the merge screens, this one does not finish, so the picker stays beneath
                // MyVideoList.
                startActivity(new Intent(activity, MyVideoList.class));
            }
        }.execute();
    }

    /**
     * Queries the media store's images off the UI thread, then attaches the adapter on it.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            // Newest added first. Each row's path and display name go into the two lists at the
            // same index.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    imagePaths.add(cursor.getString(0));
                    imageNames.add(cursor.getString(1));
                }
                cursor.close();
            }
            // Sized only after the lists are full, because bindSelection indexes it by row
            // position. Every flag starts false.
            selected = new boolean[imagePaths.size()];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Kept in the inherited field so toggles and the back-press clear can refresh the
            // list.
            adapter = new ImageAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * A row for each image, showing its name; a tap toggles its selection.
     */
    class ImageAdapter extends ArrayAdapter<String> {

        ImageAdapter() {
            super(SelectImagesActivity.this, 0, imagePaths);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(SelectImagesActivity.this).inflate(R.layout.image_row, null);
            }
            ((TextView) row.findViewById(R.id.title)).setText(imageNames.get(position));
            // The whole row is the tap target that toggles it.
            bindSelection(row, row, position);
            return row;
        }
    }
}
