package com.elnevo.photovideoeditor;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;

/**
 * Where video trim starts: the device's videos album by album, newest first within each, in
 * AllVideoList's rows. A tap opens the video in VideoViewEditor.
 */
public class VideoAlbumList extends AllVideoList {

    {
        sortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + ", " + MediaStore.Video.Media.DATE_TAKEN + " DESC";
    }

    @Override
    boolean openRow(int position) {
        SelectedVideoList.selectedVideos = videoList;
        Intent intent = new Intent(this, VideoViewEditor.class);
        intent.putExtra("position", position);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is picked here, so there is no tick.
        return true;
    }
}
