/*
 * Shows the audio files picked on an earlier screen and merges them into one mp3 with ffmpeg.
 * onCreate reads a list of indices from the intent. After storage permission on Android M and
 * later, LoadAudioTask resolves those indices against AudioListMerge.audioItems and shows them
 * through AudioListAdapter. The tick menu item sets the output file, shows a progress dialog,
 * gathers the file paths and starts MergeTask, which runs FfmpegController.concatAudio on its own
 * thread with a MergeCallback. The callback turns ffmpeg output into progress, triggers a media
 * scan on success and then leaves through navigateAway, whose route depends on backPressedToExit.
 */
package com.elnevo.photovideoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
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
import android.widget.Toast;

import com.elnevo.photovideoeditor.FfmpegCallbacks.FfmpegCallback;
import com.elnevo.photovideoeditor.helpers.AudioItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedAudioList extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Static reference, set in onCreate, so other classes can reach the running instance.
	 */
	public static Activity activity;
	File outputFile;
	/**
	 * Whole seconds parsed from ffmpeg output on the merge thread; the progress dialog reads this
	 * and currentTime on the UI thread.
	 */
	int totalDuration;
	int currentTime;
	ListView listView;
	int itemCount;
	AudioListAdapter audioAdapter;
	ArrayList<Integer> selectedIndices;
	ArrayList<AudioItem> selectedAudios;
	InterstitialAd interstitialAd;
	MergeTask mergeTask;
	ProgressDialog progressDialog;
	final int permissionRequestCode = 900;
	/**
	 * itemCount is still 0 when this initializer runs, so the array has length zero and
	 * Arrays.fill in onBackPressed has nothing to reset.
	 */
	boolean[] checkedItems = new boolean[itemCount];
	ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	ArrayList<String> audioPaths = new ArrayList<String>();
	/**
	 * Stays null until MergeTask.onPreExecute builds it; the cancel button and runMerge both
	 * dereference it.
	 */
	FfmpegController audioMerger = null;
	/**
	 * Chooses how the screen is left: true only finishes this activity, false also closes
	 * AudioListMerge.activity and opens MyAudioList.
	 */
	boolean backPressedToExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_audio_list);
		activity = this;
		listView = (ListView) findViewById(R.id.album_wise_images_gridview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(this.getResources().getString(R.string.merge_audio));
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mAdView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.loadAd(adRequest);
		// Same two routes as the no-ad branch of navigateAway, taken once the interstitial has
		// been shown and closed.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (backPressedToExit) {
					SelectedAudioList.this.finish();
				} else {
					Intent intent = new Intent(SelectedAudioList.this, MyAudioList.class);
					AudioListMerge.activity.finish();
					SelectedAudioList.this.startActivity(intent);
					SelectedAudioList.this.finish();
				}
			}
		});
		selectedAudios = new ArrayList<AudioItem>();
		// Indices into AudioListMerge.audioItems, in the order they were picked; both
		// loadSelectedAudios and the merge path list depend on this list.
		selectedIndices = (ArrayList<Integer>) getIntent().getSerializableExtra("mylist");
		// Below M, or when permission is already held, loading starts at once; otherwise it waits
		// for onRequestPermissionsResult, which loads on grant and finishes on denial.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				}
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
			} else {
				new LoadAudioTask().execute();
			}
		} else {
			new LoadAudioTask().execute();
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int parseDurationSeconds(Matcher m) {
		// Groups are hours, minutes, seconds and hundredths. For "00:01:05.73" this gives 0*3600 +
		// 1*60 + 5 = 65, then 66 because 73 > 50; exactly 50 is not rounded up. Integer.parseInt
		// throws if a captured pair is not digits.
		int seconds = Integer.parseInt(m.group(1)) * (int) TimeUnit.HOURS.toSeconds(1) + Integer.parseInt(m.group(2)) * (int) TimeUnit.MINUTES.toSeconds(1) + Integer.parseInt(m.group(3));
		if (Integer.parseInt(m.group(4)) > 50) {
			seconds = seconds + 1;
		}
		return seconds;
	}

	// Reads the total duration and current time from an ffmpeg output line to update the progress dialog
	private void parseProgressLine(String line) {
		Matcher m = null;
		// The "Duration:" header and the "time=" progress lines are matched separately, so any one
		// line can update either value, and values from earlier lines are kept.
		m = Pattern.compile("Duration: (..):(..):(..)\\.(..)").matcher(line);
		if (m.find()) {
			totalDuration = parseDurationSeconds(m);
		}
		m = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(line);
		if (m.find()) {
			currentTime = parseDurationSeconds(m);
		}
		// Progress is shown only once the total is known, and it is posted to the UI thread
		// because this runs on the merge thread.
		if (totalDuration != 0) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setMax(totalDuration);
					progressDialog.setProgress(currentTime);
				}
			});
		}
	}

	public static String formatFileSize(long size) {
		String hrSize = null;
		// Zero or negative sizes give "0" with no unit.
		if (size <= 0) {
			hrSize = "0";
		} else {
			String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
			// Computes floor(log base 1024 of size) to pick the unit. For 1536 bytes it is
			// floor(1.058) = 1, and 1536 / 1024 = 1.5 formats as "1.5 KB".
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			DecimalFormat dec = new DecimalFormat("#,##0.#");
			hrSize = dec.format(size
					/ Math.pow(1024, digitGroups)).concat(" ")
					.concat(units[digitGroups]);
		}
		return hrSize;
	}

	private void loadSelectedAudios() {
		System.gc();
		// Runs on LoadAudioTask's background thread and keeps the picked order, which is the order
		// the list shows.
		for (int i = 0; i < selectedIndices.size(); i++) {
			selectedAudios.add(AudioListMerge.audioItems.get(selectedIndices.get(i)));
		}
	}

	private void runMerge() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This gives the worker thread a message queue. It is quit once concatAudio returns,
				// so Looper.loop() runs what is queued and the thread ends.
				Looper.prepare();
				SelectedAudioList.MergeCallback callback = new SelectedAudioList.MergeCallback();
				audioMerger.concatAudio(audioPaths, outputFile.toString(), callback);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void navigateAway() {
		// When the ad is loaded, leaving is deferred to onAdClosed; otherwise the same routes are
		// taken here directly.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			if (backPressedToExit) {
				this.finish();
			} else {
				Intent intent = new Intent(SelectedAudioList.this, MyAudioList.class);
				AudioListMerge.activity.finish();
				startActivity(intent);
				this.finish();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String formatDuration(long duration) {
		// Hours wrap at 24, so 3,725,000 ms gives "01:02:05", but 25 hours would show as
		// "01:00:00".
		int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	@Override
	public void onBackPressed() {
		// With nothing checked, back leaves the screen; otherwise it only clears the checked state
		// and redraws the list and the menu.
		if (checkedPositions.size() == 0) {
			backPressedToExit = true;
			navigateAway();
			super.onBackPressed();
		} else {
			Arrays.fill(checkedItems, false);
			checkedPositions.clear();
			audioAdapter.notifyDataSetChanged();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				backPressedToExit = true;
				navigateAway();
				result = true;
				break;
			case R.id.tool_tick:
				// The output name is "Merge" plus month, day, 12-hour hour, minutes and seconds,
				// so two merges in the same second would share one name.
				SimpleDateFormat s = new SimpleDateFormat("MMddhhmmss");
				String format = s.format(new Date());
				File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Media Editor/Media_Editor_Audios");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				outputFile = new File(Environment.getExternalStorageDirectory() + "/Media Editor/Media_Editor_Audios" + File.separator + "Merge" + format + ".mp3");
				progressDialog = new ProgressDialog(SelectedAudioList.this);
				progressDialog.setMessage(getResources().getString(R.string.mergingpleasewait));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				// Cancel kills the running ffmpeg process, if there is one, and deletes any partly
				// written output file.
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
						if (audioMerger.ffmpegProcess != null) {
							audioMerger.ffmpegProcess.destroy();
						}
						if (outputFile.exists()) {
							outputFile.delete();
						}
					}
				});
				progressDialog.show();
				// Cleared first so a second merge does not carry over the paths from the previous
				// run.
				audioPaths.clear();
				for (int i = 0; i < selectedIndices.size(); i++) {
					audioPaths.add(AudioListMerge.audioItems.get(selectedIndices.get(i)).getPath());
				}
				mergeTask = new MergeTask();
				mergeTask.execute();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_video_view, menu);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case permissionRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new LoadAudioTask().execute();
				} else {
					finish();
				}
				break;
		}
	}

	/**
	 * Binds each AudioItem to a row that shows title, duration, size, modification date and time,
	 * and file extension.
	 */
	public class AudioListAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView thumbnail;
			TextView titleText;
			TextView durationText;
			TextView sizeText;
			TextView dateText;
			TextView timeText;
			TextView formatText;
			ImageView selectIcon;
			ImageView moreIcon;
			RelativeLayout rowClickArea;
			int position;
		}

		private Context context;
		private final ArrayList<AudioItem> audios;
		RelativeLayout rowLayout;
		private LayoutInflater inflater = (LayoutInflater) SelectedAudioList.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public AudioListAdapter(Context context, ArrayList<AudioItem> audios) {
			this.context = context;
			this.audios = audios;
		}

		@Override
		public int getCount() {
			return audios.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AudioItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listviewaudio, null);
				viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.durationText = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.sizeText = (TextView) convertView.findViewById(R.id.size1);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
				viewHolder.formatText = (TextView) convertView.findViewById(R.id.format);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_image);
				viewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.imageView55);
				viewHolder.rowClickArea = (RelativeLayout) convertView.findViewById(R.id.realtive);
				// A single field shared by the whole adapter, so it refers to whichever row was
				// inflated last, not to the row being bound.
				rowLayout = (RelativeLayout) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String title = audios.get(position).getTitle();
			String path = audios.get(position).getPath();
			File audioFile = new File(path);
			Date lastModDate = new Date(audioFile.lastModified());
			String dateText = new SimpleDateFormat("EEEE MMMM dd, yyyy")
					.format(lastModDate);
			String time = new SimpleDateFormat("hh:mm aaa")
					.format(lastModDate);
			// Despite its name, this is the index of the last slash, so pathForExt is the bare
			// file name.
			int dotPosition = path.lastIndexOf("/");
			String pathForExt = path.substring(dotPosition + 1);
			// Splits only at the last dot, so "song.final.mp3" gives ["song.final", "mp3"]. A name
			// with no extension gives one element and shows no format.
			String[] ext = pathForExt.split("\\.(?=[^\\.]+$)");
			long fileSizeinBytes = audios.get(position).getSize();
			String size = formatFileSize(fileSizeinBytes);
			// The duration is taken in milliseconds and narrowed to int before formatDuration.
			int millisec = (int) audios.get(position).getDuration();
			String videoDuration = formatDuration(millisec);
			viewHolder.titleText.setText(title);
			viewHolder.sizeText.setText("|| ".concat(size));
			viewHolder.dateText.setText(dateText);
			viewHolder.timeText.setText(time);
			viewHolder.durationText.setText(videoDuration);
			viewHolder.formatText.setText("|| ".concat(ext.length > 1 ? ext[1] : ""));
			viewHolder.position = position;
			viewHolder.rowClickArea.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = rowLayout.getId();
				}
			});
			return convertView;
		}
	}

	private class MergeCallback implements FfmpegCallback {

		@Override
		public void onExitCode(int code) {
			// Only exit code 0 acts here; a failed run is reported through onFinished(false).
			if (code == 0 && SelectedAudioList.this != null) {
				// KitKat and later get a per-file scan broadcast, older versions a media-mounted
				// broadcast for all of external storage; MediaScannerConnection.scanFile runs on
				// every version.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					SelectedAudioList.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					SelectedAudioList.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				MediaScannerConnection.scanFile(SelectedAudioList.this.getApplicationContext(), new String[]{outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String newPath, Uri uri) {
						// The dialog stays up until the scanner has seen the new file, then
						// navigation is posted to the UI thread.
						progressDialog.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								navigateAway();
							}
						});
					}
				});
			}
		}

		@Override
		public void onLine(String line) {
			parseProgressLine(line);
		}

		@Override
		public void onFinished(boolean success) {
			// The toast must be shown on the UI thread, since this callback can come from the
			// merge thread or from onPreExecute.
			if (!success && SelectedAudioList.this != null) {
				SelectedAudioList.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SelectedAudioList.this, getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
					}
				});
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * doInBackground only starts the merge thread and returns, so onPostExecute runs almost at
	 * once. The end of the merge is handled by MergeCallback, not by this task.
	 */
	private class MergeTask extends AsyncTask<String, String, String> {

		protected String mergeInBackground(String... args) {
			runMerge();
			return null;
		}

		protected void onPostMerge(String file_url) {
			super.onPostExecute(file_url);
		}

		@Override
		protected String doInBackground(String... params) {
			return mergeInBackground(params);
		}

		@Override
		protected void onPostExecute(String file_url) {
			onPostMerge(file_url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// audioMerger is built here on the UI thread, before doInBackground calls
				// runMerge. If the constructor throws, the task is cancelled before runMerge and
				// the failure is shown.
				audioMerger = new FfmpegController(SelectedAudioList.this);
			} catch (IOException e) {
				e.printStackTrace();
				cancel(true);
				new MergeCallback().onFinished(false);
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog, resolves the selected items off the UI thread, then attaches
	 * the adapter and closes the dialog on the UI thread.
	 */
	public class LoadAudioTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog loadingDialog;

		protected Void loadInBackground(Void... params) {
			loadSelectedAudios();
			return null;
		}

		protected void onPostLoad(Void result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute before the list is populated.
			loadingDialog.cancel();
			audioAdapter = new AudioListAdapter(SelectedAudioList.this,
					selectedAudios);
			listView.setAdapter(audioAdapter);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onPostLoad(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				loadingDialog = new ProgressDialog(SelectedAudioList.this);
				loadingDialog.setMessage(getResources().getString(R.string.loading_videos));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
