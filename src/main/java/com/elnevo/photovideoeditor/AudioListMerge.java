/*
 * Lists every audio file in the external media store, as AudioList queries them, for picking the
 * ones to merge. A tap on a row toggles its selection; the tick passes the picked positions, in tap
 * order, to SelectedAudioList, which reads the rows from the static audioItems and finishes this
 * screen after a merge.
 */
package com.elnevo.photovideoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevo.photovideoeditor.helpers.AudioItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AudioListMerge extends PickerActivity {
    public static Activity activity;
    /**
     * Filled by LoadAudioTask in query order; the selected flags and selectedPositions index it.
     */
    static ArrayList<AudioItem> audioItems;
    ListView listView;

    /**
     * Fills a listviewaudio row, inflated when none is recycled, with the audio's title,
     * duration, size, format and the file's modification date and time.
     */
    static View bindAudioRow(Context context, View row, AudioItem audio) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.listviewaudio, null);
        }
        String path = audio.getPath();
        Date lastModDate = new Date(new File(path).lastModified());
        ((TextView) row.findViewById(R.id.textView1)).setText(audio.getTitle());
        ((TextView) row.findViewById(R.id.textView2)).setText(AllVideoList.formatDuration(audio.getDuration()));
        ((TextView) row.findViewById(R.id.size1)).setText("|| " + AudioList.formatSize(audio.getSize()));
        ((TextView) row.findViewById(R.id.format)).setText("|| " + AllVideoList.extension(path));
        ((TextView) row.findViewById(R.id.date)).setText(new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate));
        ((TextView) row.findViewById(R.id.time)).setText(new SimpleDateFormat("hh:mm aaa").format(lastModDate));
        return row;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.merge_audio));
        }
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        audioItems = new ArrayList<AudioItem>();
        loadWhenReadable();
    }

    @Override
    void load() {
        new LoadAudioTask().execute();
    }

    /** Opens SelectedAudioList with the picked positions as "mylist". */
    @Override
    void onTick() {
        Intent intent = new Intent(this, SelectedAudioList.class);
        intent.putExtra("mylist", selectedPositions);
        startActivity(intent);
    }

    /**
     * Queries the media store off the UI thread behind a progress dialog, then attaches the
     * adapter on it.
     */
    public class LoadAudioTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AudioListMerge.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_videos));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION
            };
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    audioItems.add(new AudioItem(cursor, AudioListMerge.this));
                }
                cursor.close();
            }
            selected = new boolean[audioItems.size()];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.cancel();
            adapter = new AudioAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Binds each audio to a listviewaudio row, whose tap toggles its selection.
     */
    public class AudioAdapter extends ArrayAdapter<AudioItem> {

        AudioAdapter() {
            super(AudioListMerge.this, 0, audioItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = bindAudioRow(AudioListMerge.this, convertView, audioItems.get(position));
            bindSelection(row, row.findViewById(R.id.realtive), position);
            return row;
        }
    }
}
