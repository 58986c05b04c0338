/*
 * Lists every video in the device's external media store as a selectable list and passes the
 * chosen list positions to SelectedVideoList. onCreate asks for read-storage permission when the
 * platform needs it at runtime. LoadVideosTask then queries the media store off the UI thread,
 * fills the static videoList and sizes the selected array to the row count before VideoAdapter is
 * attached. Selection lives in two structures kept in step: the selected flags, indexed by
 * position, drive the row overlays, and selectedPositions keeps positions in the order they were
 * tapped. Back and the home button clear a selection before they leave the screen.
 */
package com.elnevo.photovideoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnevo.photovideoeditor.helpers.VideoItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AllVideoList extends AppCompatActivity {
    public static Activity activity;
    /**
     * Filled only by LoadVideosTask, in query order; list positions in the adapter, the selected
     * flags and selectedPositions all index into this list.
     */
    static ArrayList<VideoItem> videoList;
    static String pendingPath = null;
    /**
     * Request code sent with the permission request in onCreate and matched in
     * onRequestPermissionsResult to start loading.
     */
    final int permissionRequestCode = 666;
    ListView listView;
    int videoCount;
    int selectedCount = 1;
    /**
     * Built while videoCount is still 0, so it has length zero until loadVideos replaces it with
     * one flag per cursor row; it must be resized before any row is bound, since getView reads it
     * by position.
     */
    boolean[] selected = new boolean[videoCount];
    VideoAdapter adapter;
    /**
     * Positions the user ticked, in tap order with no duplicates, sent to SelectedVideoList as the
     * "mylist" extra.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * The order of the media-store query, newest first; VideoAlbumList sorts by album first.
     */
    String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * Whether a tap on a row opens it instead of toggling its selection: here it never does,
     * while VideoAlbumList opens the tapped video.
     */
    boolean openRow(int position) {
        return false;
    }

    /**
     * Scales a byte count by the largest power of 1024 it reaches and keeps one decimal. For
     * example, 1536 gives digitGroups 1 and "1.5 KB", and 500 gives digitGroups 0 and "500 B".
     * Zero or negative sizes return the plain string "0" with no unit.
     */
    public static String formatSize(long v) {
        if (v <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v / Math
                .pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Formats a millisecond duration as hh:mm:ss with two digits per field; 3,725,000 ms is 1 h 2
     * min 5 s, giving "01:02:05". Hours are taken modulo 24, so a length of 25 hours shows as
     * "01:00:00".
     */
    public static String formatDuration(long milliSeconds) {
        String finalTimerString = "";

        // Convert total duration into time
        int hours = (int) (TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60);

        finalTimerString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        // return timer string
        return finalTimerString;
    }

    /**
     * The file name's part after its last dot, or "" when the name has no dot.
     */
    static String extension(String path) {
        String name = new File(path).getName();
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    }

    @Override
    public void onBackPressed() {
        // With nothing ticked the screen closes; otherwise a back press only clears the selection
        // and the screen stays open.
        if (selectedPositions.size() == 0) {
            finish();
            super.onBackPressed();
        } else {
            // Both selection structures are cleared together so the row overlays and the list sent
            // to SelectedVideoList stay in step. The adapter refresh rebinds rows so getView hides
            // their overlays, and the options menu is then rebuilt.
            Arrays.fill(selected, false);
            selectedPositions.clear();
            selectedCount = 1;
            adapter.notifyDataSetChanged();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                invalidateOptionsMenu();
            }

        }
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
            actionBar.setTitle(getResources().getString(R.string.allvideolist_title));
        }
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        listView = (ListView) findViewById(R.id.album_wise_images_gridview);
        listView.setItemsCanFocus(true);
        getIntent().getExtras();
        // Reset before any load starts, so loadVideos appends to an empty list each time the
        // activity is created.
        videoList = new ArrayList<VideoItem>();
        // Before Android M, storage access is granted at install, so loading starts at once. From
        // M on, loading waits for onRequestPermissionsResult when the permission is not yet held.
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
                new LoadVideosTask().execute(new String[0]);

            }
        } else {
            new LoadVideosTask().execute(new String[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_all_video_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // The up button goes through onBackPressed, so it too clears a selection before it
            // closes the screen.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.tool_tick:
                final Intent i = new Intent(AllVideoList.this, SelectedVideoList.class);
                // ArrayList is Serializable, so the positions travel as a serializable extra; they
                // are indices into videoList.
                i.putExtra("mylist", selectedPositions);
                startActivity(i);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case permissionRequestCode:

                // An empty result array means the request was cancelled. A cancelled request and a
                // denial both close the screen, since the list cannot load without storage access.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LoadVideosTask().execute(new String[0]);

                } else {
                    finish();
                }
                return;
        }
    }

    class VideoViewHolder {
        ImageView selectImage;
        ImageView thumbImage;
        ImageView overlayImage;
        TextView duration, title, date, time, size, format;
        RelativeLayout container;

    }

    /**
     * Shows a blocking progress dialog on the UI thread and runs the media-store query on a worker
     * thread in doInBackground. In onPostExecute it dismisses the dialog and attaches VideoAdapter
     * back on the UI thread. The class is raw-typed, so the Object overrides cast their arguments
     * and forward them to the typed helpers.
     */
    public class LoadVideosTask extends AsyncTask {

        private ProgressDialog progressDialog;

        /**
         * Reads each media-store video row into a VideoItem and appends it to videoList in the
         * query's descending order, and always returns null. Any exception is printed, and the
         * rows read so far stay in the list.
         */
        protected String loadVideos(String... urls) {

            try {
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE,
                };
                Cursor cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        sortOrder
                );

                assert cursor != null;

                // The selection array is sized here from the row count, so every position the
                // adapter later binds has a flag.
                videoCount = cursor.getCount();
                selected = new boolean[videoCount];
                if (cursor.moveToFirst()) {

                    // VideoItem is built from the cursor at its current row, so the cursor must be
                    // advanced only by this loop.
                    do {
                        VideoItem video = new VideoItem(cursor, AllVideoList.this);
                        videoList.add(video);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception w) {
                w.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the query. The adapter wraps the same videoList instance, so
         * later changes to that list show after notifyDataSetChanged.
         */
        protected void showVideoList(String result) {
            try {
                progressDialog.cancel();
                adapter = new VideoAdapter(AllVideoList.this, videoList);
                listView.setAdapter(adapter);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(AllVideoList.this);
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                // Not cancelable, so the user cannot dismiss it before showVideoList cancels it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception w) {
                w.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showVideoList((String) result);
        }
    }

    /**
     * Binds each VideoItem to a row showing its thumbnail, title, modification date and time,
     * size, extension and duration, and toggles selection when the row's container is tapped.
     */
    public class VideoAdapter extends BaseAdapter {
        private final Context context;
        RelativeLayout container;
        private final ArrayList<VideoItem> videos;

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VideoViewHolder viewHolder;

            // Rows are inflated only when no recycled view is offered; the holder stored as the
            // view's tag avoids repeating the findViewById lookups on reuse.
            if (convertView == null) {
                viewHolder = new VideoViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService
                                (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.album_wise_video_single, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.duration = (TextView) convertView.findViewById(R.id.durations);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                viewHolder.size = (TextView) convertView.findViewById(R.id.size);
                viewHolder.format = (TextView) convertView.findViewById(R.id.format);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbimage);
                viewHolder.overlayImage = (ImageView) convertView.findViewById(R.id.imageView55);
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.ll1);
                container = (RelativeLayout) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            final VideoItem video = (VideoItem) getItem(position);
            // Rows with no path skip the thumbnail request.
            if (video.getPath() != null) {
                final Uri imageUri = Uri.fromFile(new File(video.getPath()));

                Glide
                        .with(AllVideoList.this)
                        .load(imageUri) // loading a video from video file
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(AllVideoList.this.getResources().getDrawable(R.drawable.ic_videodefalt))
                        .into(viewHolder.thumbImage);
            }


            // A row with no path is shown as one with an empty path.
            String path = video.getPath() == null ? "" : video.getPath();
            // Splits the file name at its last dot only, through a lookahead that allows no
            // further dot after it. For example, "clip.final.mp4" gives ["clip.final", "mp4"], and
            // element 1 is shown as the format; a name with no dot shows none.
            String[] vname = path.substring(path.lastIndexOf("/") + 1).split("\\." + "(?=[^\\.]+$)");
            viewHolder.title.setText(video.getTitle());

            int time = video.getDuration();


            File file = new File(path);
            // Date and time come from the file's last-modified timestamp on disk, not from the
            // media-store row.
            Date lastModDate = new Date(file.lastModified());
            String date = new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate);
            String timeModified = new SimpleDateFormat("hh:mm aaa").format(lastModDate);

            viewHolder.date.setText(date);
            viewHolder.size.setText(" || " + formatSize(video.getSize()));
            viewHolder.format.setText(" || " + (vname.length > 1 ? vname[1] : ""));
            viewHolder.time.setText(timeModified);

            String finalTimerString = formatDuration(time);
            viewHolder.duration.setText(finalTimerString);

            // The listener is replaced on every bind so it captures this row's position and holder
            // rather than those of the row the view was recycled from.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    container.getId();
                    if (openRow(position)) {
                        return;
                    }
                    if (selected[position]) {
                        selectedCount--;
                        selected[position] = false;
                        viewHolder.selectImage.setVisibility(View.GONE);
                        viewHolder.overlayImage.setVisibility(View.GONE);
                        // indexOf boxes position and searches by value, and remove(int) then
                        // deletes by index. Calling remove(position) directly would remove the
                        // entry at that index instead of the matching value.
                        int indexOfSelectedPosition = selectedPositions.indexOf(position);
                        if(indexOfSelectedPosition >= 0) {
                            selectedPositions.remove(indexOfSelectedPosition);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        selectedCount++;
                        selected[position] = true;
                        viewHolder.selectImage.setVisibility(View.VISIBLE);
                        viewHolder.overlayImage.setVisibility(View.VISIBLE);
                        selectedPositions.add(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // Visibility is set on every bind because recycled views keep the overlay state of the
            // row they last showed.
            if (selected[position]) {
                viewHolder.selectImage.setVisibility(View.VISIBLE);
                viewHolder.overlayImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectImage.setVisibility(View.GONE);
                viewHolder.overlayImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


}
