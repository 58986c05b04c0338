/*
 * Lists the audio files under Media Editor/Media_Editor_Audios that the media store knows of,
 * newest added first, and plays one in another app on tap. onCreate starts LoadAudioTask. Its
 * worker thread fills audios from a path-prefix query, and its UI-thread step then attaches an
 * adapter that draws each row with AudioListMerge.bindAudioRow. A file only shows once the media
 * store holds it, which is why the saving screens scan their output.
 */
package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnevo.photovideoeditor.helpers.AudioItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * The audios the app saved under Media Editor/Media_Editor_Audios, newest first, in AudioList's
 * rows; a tap on a row plays it.
 */
public class MyAudioList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only on LoadAudioTask's worker thread, and read by the adapter and onItemClick once
     * the adapter is attached. A tapped position indexes it directly.
     */
    ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.title_my_audios));
        }
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        listView = (ListView) findViewById(R.id.listView);
        // Set before loading starts, but taps can only arrive once the adapter exists.
        listView.setOnItemClickListener(this);
        new LoadAudioTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(audios.get(position).getPath())), "audio/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the media store for the audios in the folder off the UI thread, then attaches the
     * adapter on it.
     */
    class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The trailing slash keeps the prefix inside this folder, so a sibling such as
            // Media_Editor_Audios2 does not match. Files in its subfolders still do.
            String folder = Environment.getExternalStorageDirectory() + "/Media Editor/Media_Editor_Audios/";
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION
            };
            // An empty folder yields no rows, and a null cursor leaves audios empty, so either way
            // the list shows nothing.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder + "%"},
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    audios.add(new AudioItem(cursor, MyAudioList.this));
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter wraps audios itself, so its rows follow that list in the query's
            // newest-first order.
            listView.setAdapter(new ArrayAdapter<AudioItem>(MyAudioList.this, 0, audios) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows look the same as on the merge picker, but with no selection marks.
                    return AudioListMerge.bindAudioRow(MyAudioList.this, convertView, audios.get(position));
                }
            });
        }
    }
}
