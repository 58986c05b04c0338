/*
 * Lists the videos from the MediaStore whose bucket display name matches a fixed album, and shows
 * each one as a ListView row with a thumbnail, date, time, size, extension and duration. onCreate
 * prepares the toolbar, the ad, the option labels and the album name, then starts LoadVideosTask.
 * That task empties the shared videos list on the UI thread, fills it from a query in the
 * background, and then puts a new VideoAdapter on the list. Tapping a row stores selectedPosition
 * and selectedPath and opens an options dialog to play, rename, delete, share or show details.
 * Rename and delete change the file, the MediaStore and the shown list; rename also reloads the
 * list.
 */
package com.elnevo.photovideoeditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elnevo.photovideoeditor.helpers.VideoItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MyVideoList extends AppCompatActivity {
	
	/**
	 * Set to a fixed bucket name in onCreate; queryVideos keeps only the MediaStore rows whose
	 * BUCKET_DISPLAY_NAME equals it.
	 */
	String albumName;
	/**
	 * Each onPreExecute replaces this with a new list, which is then filled in the background.
	 * showResults gives that same list object to a new adapter, so removals made here appear after
	 * notifyDataSetChanged without a reload.
	 */
	ArrayList<VideoItem> videos;
	VideoAdapter adapter;
	ListView listView;
	String renameOption;
	String playOption;
	String shareOption;
	String detailsOption;
	String deleteOption;
	/**
	 * A row tap sets this and selectedPath together. The options, delete and rename handlers read
	 * them when they run, not when their dialog was built.
	 */
	int selectedPosition;
	String selectedPath = null;
	/**
	 * onBackPressed treats a non-empty list as a selection to clear instead of leaving the screen.
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	
	/**
	 * digitGroups is the whole part of log base 1024 of size, and it picks both the divisor and
	 * the unit. For 1,572,864 bytes, 6.197 / 3.010 gives 2, and 1,572,864 / 1024² = 1.5 gives "1.5
	 * MB". Zero or negative sizes give "0" with no unit.
	 */
	public static String formatFileSize(long size) 
	{
	    String hrSize;

	    if (size <= 0) {
	        hrSize = "0";
	    } else {
	        String[] units = {"B", "KB", "MB", "GB", "TB"};
	        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0));
	        hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
	    }

	    return hrSize;
	}
	
	/**
	 * Notify MediaScanner that we have a new file so that it can scan the new files.
	 *
	 * @param file new video[File]
	 */
	public static void notifyMediaScanner(Context context, File file) {
	    // The system scanner reacts to this broadcast by adding or refreshing the MediaStore entry
	    // for the file.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(file);
	    mediaScanIntent.setData(contentUri);
	    context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Rename current video from old path to new in internal/external storage
	 *
	 * @param oldFile Here is old file path
	 * @param newFile Here is new/target file path that you want to rename
	 * @return renamed is true else false
	 */
	public static boolean renameVideo(Context context, File oldFile, File newFile) {
	    boolean renamed = false;
	    // When renameTo fails, for example because the target already exists, the MediaStore is
	    // left untouched and false is returned.
	    if (oldFile.renameTo(newFile)) {
	        // remove video from MediaStore {contentResolver} using oldFile
	        // and let the media scanner pick up the newFile

	        deleteFromMediaStore(context, oldFile);
	        notifyMediaScanner(context, newFile);

	        renamed = true;
	    }
	    return renamed;
	}

	/**
	 * remove video from MediaStore using oldFile
	 */
	private static void deleteFromMediaStore(Context context, File oldFile) {
	    // Removes every video row whose DATA column equals the old absolute path, so the stale
	    // entry does not survive the rename.
	    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	            MediaStore.Video.Media.DATA + "=?",
	            new String[]{oldFile.getAbsolutePath()});
	}
	
	/**
	 * A new dialog is built each time Delete is chosen. The Yes handler looks up selectedPosition
	 * at click time.
	 */
	private AlertDialog createDeleteDialog() {
		return new AlertDialog.Builder(this)
		.setTitle( getResources().getString(R.string.delete ))
		.setMessage(getResources().getString(R.string.delete_msg))
		.setPositiveButton(getResources().getString( R.string.yes ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String path = videos.get(selectedPosition).getPath();
				File file = new File(path);
				String filename = path.substring(path.lastIndexOf("/") + 1);
 			    filename.substring(0, filename.contains(".") ? filename.lastIndexOf('.') : filename.length());
			    // A file that can't be deleted stays in the list.
			    if(file.exists() && !file.delete()) {
			       Toast.makeText(MyVideoList.this, getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
			       return;
			    }
        		/** KitKat and above: scan the single file */
        		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
        					Uri.fromFile(file)));
        		}
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
        					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        		}
        		// This scan runs on every version; its completion callback does nothing.
        		MediaScannerConnection.scanFile(MyVideoList.this,
        				new String[] { file.toString() } , null,
        				new MediaScannerConnection.OnScanCompletedListener() {
        			public void onScanCompleted(String path, Uri uri) {
        			}
        		});
        		// The row is removed even when the file was already missing, because the delete
        		// above is only tried for existing files. Since the adapter shares this list,
        		// notifyDataSetChanged is enough to redraw it.
        		videos.remove(selectedPosition);
        		adapter.notifyDataSetChanged();
        		dialog.dismiss();					
			}
		})
		.setNegativeButton(getResources().getString( R.string.no ), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				dialog.dismiss();						
			}
		})
		.create();					
	}
	
	/*
	 * Duration in Hrs and MinSec
	 */
	
	public String formatDuration(long duration)
	{		
		int hrs = (int) (TimeUnit.MILLISECONDS.toHours(duration) % 24);
		int min = (int) (TimeUnit.MILLISECONDS.toMinutes(duration) % 60);
		int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
		return String.format("%02d:%02d:%02d", hrs, min, sec);
    }
	
	public void showOptionsDialog(){
    	
		// The order of this array fixes the indices checked below: 0 play, 1 rename, 2 delete, 3
		// share, 4 details. Reordering the array means changing those checks too.
		String []dialogItems = {playOption , renameOption , deleteOption, shareOption ,detailsOption};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString( R.string.options ));
		
		final boolean cancelable = true;
		builder.setCancelable(cancelable);
		builder.setItems(dialogItems, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
                 if (which == 0){
				
            	  String path = videos.get(selectedPosition).getPath();
            	  Uri uri  = Uri.fromFile(new File(path));
            	  Intent intent =  new Intent(Intent.ACTION_VIEW);
				  intent.setDataAndType(uri, "video/*");
				  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  startActivity(intent);
				  
			      }
                 else if (which == 1){
                	 
                	 showRenameDialog();
                	 
                 }
                 else if (which == 2){
                
            	  createDeleteDialog().show();
			     }
                 else if (which == 3){
                	 
                	  String path = videos.get(selectedPosition).getPath();	  
                	  Uri uri  = Uri.fromFile(new File(path));
                	  Intent share = new Intent(Intent.ACTION_SEND);
                	  share.setType("video/*");
                	  share.putExtra(Intent.EXTRA_STREAM, uri);
                	  // Starts the send intent directly, without a chooser.
                	  startActivity(share);
        		     }
                 
                 else if (which == 4){
                
            	  String path = videos.get(selectedPosition).getPath();	  
            	  final File info = new File(path);
				  final String name = info.getName();
				  final String fullPath = info.getAbsolutePath();
				  // Integer division rounds down to whole megabytes. A 1,572,864-byte file shows
				  // "1 MB", and anything under 1 MB shows "0 MB", unlike the list row, which uses
				  // formatFileSize.
				  final String size = String.valueOf(info.length() / 1024/1024) + " MB";
				  Date lastModDate = new Date(info.lastModified());
				  SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");		 
				  final String date = formatter.format(lastModDate);
				  final Dialog detailsDialog = new Dialog(MyVideoList.this);
				  
				  // inflate the custom dialog layout
				  detailsDialog.setContentView(R.layout.custom);
				  
				  TextView tv = new TextView(MyVideoList.this);
				  tv.setText(getResources().getString( R.string.details ));
				  tv.setPadding(10, 10, 10, 10);
				  tv.setGravity(Gravity.CENTER);
				  tv.setTextColor(getResources().getColor(R.color.ColorPrimaryDark));
				  detailsDialog.setTitle(getResources().getString( R.string.details ));
				  
				  // These lookups depend on setContentView having already inflated R.layout.custom
				  // into the dialog.
				  TextView sname = (TextView) detailsDialog.findViewById(R.id.text1);
				  TextView dsize = (TextView) detailsDialog.findViewById(R.id.text2);
				  TextView lastmodDt = (TextView) detailsDialog.findViewById(R.id.text3);
				  TextView fullPth = (TextView) detailsDialog.findViewById(R.id.text4);
				  Button okbtn = (Button) detailsDialog.findViewById(R.id.buttondialogok);
				  
				  sname.setText(name);
				  dsize.setText(size);
				  lastmodDt.setText(date);
				  fullPth.setText(fullPath);
				
				  okbtn.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						detailsDialog.dismiss();
					}
				});
				
				  detailsDialog.show();
        		}
			}
		});
		// This later call overrides the earlier setCancelable(true). The dialog closes only
		// through Cancel or by choosing an item.
		builder.setCancelable(false).setNegativeButton(getResources().getString( R.string.dialog_password_cancel ), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * The prefilled name is the full file name including its extension, so the user edits and must
	 * keep the extension.
	 */
	public void showRenameDialog(){
		
				LinearLayout layout = new LinearLayout(this);
				layout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
				layout.setPadding(30, 0, 30, 0);
				
				// Reads selectedPath, which the row tap set, rather than looking the path up again
				// in the list.
				String path  = selectedPath;
				String filename = new File(path).getName();
			    
			    final EditText editText = new EditText(this);
			    if(editText.getLinksClickable())
			    {
			    	editText.setLinkTextColor(Color.BLUE);
			    }
				editText.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			     editText.setSelectAllOnFocus(true);
			    editText.setTextColor(Color.parseColor("#FF0000"));
			    
			    editText.setText(filename);
				// Builder class for smart dialog creation
			    final AlertDialog.Builder dbuilder = new AlertDialog.Builder(this);

				  dbuilder.setTitle(getResources().getString( R.string.renameimage));
				  dbuilder.setMessage(getResources().getString( R.string.renameimage));
				  
				// Use the edit field as the dialog's view
				  layout.addView(editText);
				  dbuilder.setView(layout);
				  dbuilder.setPositiveButton(getResources().getString( R.string.ok ), new DialogInterface.OnClickListener() {                  
				  public void onClick(DialogInterface dialog, int which) {
					  
					   	String filename = editText.getEditableText().toString();
						String path = selectedPath;
				    	String old = path.substring(path.lastIndexOf("/") + 1);
				    	
				    	String former = filename;
				    	
				    	// Replaces only the last segment, the old file name, so the folders stay.
				    	path = path.substring(0, path.length() - old.length()) + former;
				    	File destFile = new File(path);	
				    	File srcFile = new File(selectedPath);		   
						  
						// A failed rename is said and stops here, before the scan, insert and list
						// refresh below.
						if (!renameVideo(MyVideoList.this, srcFile , destFile)) {
							Toast.makeText(MyVideoList.this, getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
							return;
						}
						
						/* Tell the media scanner about the new file so that it is immediately available to the user. */
						
						MediaScannerConnection.scanFile(getApplicationContext(),
				                new String[] { destFile.toString() }, null,
				                new MediaScannerConnection.OnScanCompletedListener() {
				                    public void onScanCompleted(String path, Uri uri) {
				                    }
				       });
					   ContentValues values = new ContentValues();
					   values.put(MediaStore.Video.Media.DATA, destFile.toString());
					   values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
					   MyVideoList.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);		  
						// Removing the old row redraws the list at once. LoadVideosTask then
						// replaces both the list and the adapter with a fresh query that includes
						// the renamed file.
						videos.remove(selectedPosition);
						adapter.notifyDataSetChanged();
						new LoadVideosTask().execute();		
								      }
								  });
				  
				  dbuilder.setNegativeButton(getResources().getString( R.string.cancel ), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				  }
				  });
				  dbuilder.show();
					
	}
	
	@Override 
	public void onBackPressed(){
	
		// With no selection this leaves the screen. Otherwise it clears the selection, redraws the
		// rows and, on API 11 and above, rebuilds the options menu.
		if (selectedPositions.size() == 0) {
			finish();
			{
				super.onBackPressed();
			}
		} else {
			selectedPositions.clear();
			adapter.notifyDataSetChanged();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_wise_videos);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mAdView.loadAd(adRequest);
        
		listView = (ListView) findViewById(R.id.album_wise_images_gridview);
		// The option labels must be loaded before any row can be tapped, because showOptionsDialog
		// builds its items from them.
		playOption = getResources().getString(R.string.album_wise_images_contextual_menu1);
		renameOption = getResources().getString(R.string.album_wise_images_contextual_menu12);
		shareOption = getResources().getString(R.string.album_wise_images_contextual_menu3);
		detailsOption = getResources().getString(R.string.album_wise_images_contextual_menu4);
		deleteOption =  getResources().getString(R.string.album_wise_images_contextual_menu11);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The album name is fixed here, and LoadVideosTask reads it in queryVideos.
		albumName = "Media_Editor_Videos";
		new LoadVideosTask().execute();
	}
	
	/**
	 * Returns true without inflating anything, so the menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow goes through onBackPressed, so it also clears a selection before
		// leaving.
		case android.R.id.home:
			onBackPressed();
			return true;
		

		default:
			return super.onOptionsItemSelected(item);
		}
	}
 
	
	/**
	 * Caches the child views of one row. It is stored as the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
        TextView title;
        TextView duration;
        TextView size;
        TextView time;
        TextView date;
        ImageView selectImage;
        ImageView thumbnail; 
        ImageView extraImage;
        TextView format;
       
        RelativeLayout itemLayout;
      
    }
	
	/**
	 * Keeps the list passed to the constructor. showResults passes the activity's videos list, so
	 * changes made by the dialogs are visible here.
	 */
	public class VideoAdapter extends BaseAdapter {
        private ArrayList<VideoItem> videos;
        private Context context;
        RelativeLayout rootLayout;
		
        public VideoAdapter(Context context , ArrayList<VideoItem> videos) {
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
        public long getItemId(int arg0) {
            // Uses the position as the row id.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
             
            // Inflates a new row only when the ListView has no recycled row to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
              
                LayoutInflater li =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.album_wise_video_single, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.duration = (TextView)convertView.findViewById(R.id.durations);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.format = (TextView) convertView.findViewById(R.id.format);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbimage);
                holder.extraImage = (ImageView) convertView.findViewById(R.id.imageView55);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);
                rootLayout = (RelativeLayout) convertView;
                convertView.setTag(holder);
                    
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
 
            VideoItem current = (VideoItem) getItem(position);
		
            // A thumbnail is loaded only when a path exists; below, a row with no path is shown as
            // one with an empty path.
            if (current.getPath() != null){
    	    	
            	Uri  video_path = Uri.fromFile(new File(current.getPath()));
            	// Glide decodes a frame from the video file, scales and crops it to 200×200, and
            	// shows a default drawable while it loads.
            	Glide.with(MyVideoList.this).load(video_path).override(200,200).centerCrop().placeholder(MyVideoList.this.getResources().getDrawable(R.drawable.ic_videodefalt)).into(holder.thumbnail);
    	    }
       
		  holder.title.setText(current.getTitle());
		 
			 String full_Path = current.getPath() == null ? "" : current.getPath();
			 String file = full_Path.substring(full_Path.lastIndexOf("/") + 1);
			 // split off the file extension
			 String[] parts = file.split("\\.(?=[^\\.]+$)");		 

			  holder.title.setText(current.getTitle());
			  String imgDSPth = full_Path;
			  final File info = new File(imgDSPth);
			 
			  // File.lastModified returns 0 for a missing file, so such a row shows the date and
			  // time of the epoch.
			  Date lastModDate = new Date(info.lastModified());
			  SimpleDateFormat formatterdt = new SimpleDateFormat("MMMM dd, yyyy");
			  SimpleDateFormat formattertm = new SimpleDateFormat("hh:mm aaa");
			 
			  String dat = formatterdt.format(lastModDate);
			  String tm = formattertm.format(lastModDate);
			  holder.date.setText(dat);
			  // The size comes from the MediaStore value stored in the item, not from the file on
			  // disk.
			  holder.size.setText(" || " + formatFileSize(current.getSize()));
			  // The split uses the last dot followed only by non-dot characters. "my.clip.mp4"
			  // gives ["my.clip", "mp4"]. A name without a dot gives one part, so the format shows
			  // blank.
			  holder.format.setText(" || " + (parts.length > 1 ? parts[1] : ""));
			  String convertedtm = formatDuration(current.getDuration());
			  holder.duration.setText(convertedtm);
			  holder.title.setText(current.getTitle());
			  holder.date.setText(dat);
			  holder.time.setText(tm);
			  holder.duration.setText(convertedtm);
           
        // The listener is set again on every bind and captures this call's final position, so a
        // recycled row always acts on the item it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() 
          {

				@Override
				public void onClick(View v) {
					
				
					    selectedPosition = position;
		             	selectedPath = videos.get(position).getPath();
		           		showOptionsDialog();
				
			       }
          });
       
        return convertView;
    } 
  
}
	
	
	/**
	 * Async Task to execute queryVideos() 
	 */
	public class LoadVideosTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Shown in onPreExecute and cancelled in showResults, both on the UI thread.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... data) {
			// Runs on a background thread. Its null result is passed to onPostExecute, which
			// ignores it.
			return queryVideos(data);
		}

		@Override
		protected void onPostExecute(String thumbnailPath) {
			showResults(thumbnailPath);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background query. The old adapter keeps its old
			// list until showResults installs a new adapter.
			videos = new ArrayList<VideoItem>();
			try{
			progressDialog = new ProgressDialog(MyVideoList.this);
			progressDialog.setMessage(getResources().getString( R.string.loading_videos ));         
			progressDialog.setCancelable(false);
			progressDialog.show(); 
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		/**
		 * Called after the video query is completed; shows the list.
		 */
		protected void showResults(String result) {
			try{
				// Each load builds a new adapter over the freshly filled list. The empty view
				// appears when the query returned no rows.
				progressDialog.cancel();
				adapter = new VideoAdapter(MyVideoList.this, videos);
				listView.setAdapter(adapter);
				listView.setEmptyView(findViewById(R.id.emptyElement));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		/**
		 * Loads the videos of the album from the MediaStore.
		 */
		protected String queryVideos(String[] data) {
			try{
				// Keeps only videos whose bucket display name equals albumName. The sort below on
				// DATE_TAKEN descending puts the newest first.
				String selectionClause =  MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = \"" + 
						albumName + "\"" ;
	
				Uri queryUri  = Uri.parse(new File(albumName).getAbsolutePath());
				String[] projection = { 
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.SIZE 
				};
	
				Cursor cursor =
						getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selectionClause, 
								null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
				assert cursor != null;
	
				// An empty result skips the loop; the cursor is closed after it either way.
				if(cursor.moveToFirst())
				{	
				do 
				{
					// Each row becomes one VideoItem, built from the cursor at its current
					// position.
					VideoItem temp = new VideoItem(cursor , MyVideoList.this);
					videos.add(temp);
				} while (cursor.moveToNext());
				}
				cursor.close();
			}catch(Exception ex){
				// Any failure, including a null cursor, is printed. The list keeps whatever rows
				// were added before it.
				ex.printStackTrace();
			}
			return null;
		}
	
	}

}
