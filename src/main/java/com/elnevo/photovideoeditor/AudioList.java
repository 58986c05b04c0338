/*
 * Lists every audio file in the external media store and opens AudioPlayer for a tapped row,
 * passing its list position. onCreate asks for read-storage permission on Android M and later, and
 * loading starts either at once or from onRequestPermissionsResult. LoadAudioTask resets the
 * static audioList on the UI thread, fills it from a media-store query on a worker thread through
 * loadAudio, and then attaches AudioAdapter. The adapter reads rows straight from audioList by
 * position.
 */
package com.elnevo.photovideoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevo.photovideoeditor.helpers.AudioItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AudioList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static Activity activity;
    /**
     * Shared list of loaded tracks, in the order the query returned them; the position passed to
     * AudioPlayer is an index into it.
     */
    static ArrayList<AudioItem> audioList;
    ListView listView;
    Cursor cursor;
    /**
     * Request code sent with the permission request in onCreate and matched in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode = 900;

    /**
     * Scales bytes by the largest power of 1024 reached, with one decimal. For example, 3,145,728
     * gives digitGroups 2 and "3 MB", and 1536 gives "1.5 KB". Zero or negative sizes return the
     * plain string "0".
     */
    public static String formatSize(long v) {
        if (v <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Runs on the LoadAudioTask worker thread. It queries the audio media store with no filter and
     * no sort order, so rows come in the provider's default order, and appends one AudioItem per
     * row. A null cursor leaves audioList empty.
     */
    private void loadAudio() {
        System.gc();

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION
        };

        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // AudioItem reads the cursor's current row, so only this loop may advance it.
                    AudioItem audio = new AudioItem(cursor, AudioList.this);
                    audioList.add(audio);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatDuration(long milliSeconds) {
        String finalTimerString = "";

        // Convert total duration into time
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60);

        finalTimerString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return finalTimerString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        activity = this;
        listView = (ListView) findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_audio_list));
        }
        listView.setOnItemClickListener(this);

        // Before Android M, loading starts at once. From M on, it waits for
        // onRequestPermissionsResult when read access is not yet held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// here it checks the API Version
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // no explanation is shown
                }
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);
            } else {
                // Permission has already been granted
                new LoadAudioTask().execute(new Void[0]);

            }
        } else {
            new LoadAudioTask().execute(new Void[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the options menu show, but nothing is inflated into it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The clicked position indexes audioList directly, because the adapter shows audioList in
        // that same order.
        String audioPath = audioList.get(position).getPath();

        new File(audioPath);

        Intent audioIntent = new Intent(this, AudioPlayer.class);
        // Only the int position is passed, so it stays meaningful only while audioList keeps the
        // order the adapter showed.
        audioIntent.putExtra("position", position);
        startActivity(audioIntent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case permissionRequestCode:

                // An empty result array means the request was cancelled. Cancellation and denial
                // both close the screen, since nothing can load without storage access.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LoadAudioTask().execute(new Void[0]);

                } else {
                    finish();
                }
                return;
        }
    }

    /**
     * Raw-typed task: the Object overrides cast their arguments and forward them to runLoad and
     * showAudioList, so the query runs off the UI thread and the adapter is attached on it.
     */
    public class LoadAudioTask extends AsyncTask {

        ProgressDialog progressDialog;

        protected Void runLoad(Void... params) {
            loadAudio();

            return null;
        }

        protected void showAudioList(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread. A fresh adapter is set on each load and reads audioList at
            // bind time.
            listView.setAdapter(new AudioAdapter(getApplicationContext()));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recreated on the UI thread before the background load, so a repeated load does not
            // append to earlier rows; the adapter reads this field directly.
            audioList = new ArrayList<>();
            progressDialog = new ProgressDialog(AudioList.this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runLoad((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showAudioList((Void) result);
        }

    }

    /**
     * Reads audioList on every call rather than holding a copy, so getCount and getView follow
     * whichever list the field currently points to. getItem returns the position itself, not the
     * AudioItem.
     */
    public class AudioAdapter extends BaseAdapter {
        private Context context;
        /**
         * Taken from the enclosing activity when the adapter is built, not from the context passed
         * to the constructor.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        public AudioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AudioViewHolder audioViewHolder;

            // A view is inflated only when none is recycled; the holder kept as the tag saves
            // repeating the lookups on reuse.
            if (convertView == null) {
                audioViewHolder = new AudioViewHolder();
                convertView = inflater.inflate(R.layout.listviewaudio, null);
                audioViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
                audioViewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                audioViewHolder.duration = (TextView) convertView.findViewById(R.id.textView2);
                audioViewHolder.size = (TextView) convertView.findViewById(R.id.size1);
                audioViewHolder.date = (TextView) convertView.findViewById(R.id.date);
                audioViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                audioViewHolder.format = (TextView) convertView.findViewById(R.id.format);

                convertView.setTag(audioViewHolder);
            } else {
                audioViewHolder = (AudioViewHolder) convertView.getTag();
            }
            String title = audioList.get(position).getTitle();
            String path = audioList.get(position).getPath();
            // Date and time shown come from the file's last-modified timestamp on disk.
            File file = new File(path);
            Date lastModDate = new Date(file.lastModified());
            String date = new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate);
            String time = new SimpleDateFormat("hh:mm aaa").format(lastModDate);
            String name = path.substring(path.lastIndexOf("/") + 1);
            // Splits at the last dot only, so "live.set.mp3" gives ["live.set", "mp3"], and
            // element 1 is shown as the format; a name with no dot shows none.
            String[] vname = name.split("\\." + "(?=[^\\.]+$)");
            String audioSize = formatSize(audioList.get(position).getSize());
            // The duration is narrowed to int before formatting and is read as milliseconds.
            int duration = (int) audioList.get(position).getDuration();
            String audioDuration = formatDuration(duration);

            audioViewHolder.title.setText(title);
            audioViewHolder.size.setText("|| " + audioSize);
            audioViewHolder.date.setText(date);
            audioViewHolder.time.setText(time);
            audioViewHolder.duration.setText(audioDuration);
            audioViewHolder.format.setText("|| " + (vname.length > 1 ? vname[1] : ""));

            // Set on every bind, because a recycled view may have held another row's position.
            audioViewHolder.position = position;

            return convertView;
        }

        class AudioViewHolder {
            TextView title;
            TextView duration;
            int position;
            ImageView thumbnail;
            TextView size, date, time, format;
        }

    }

}
