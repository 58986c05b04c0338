package com.elnevo.photovideoeditor.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One media-store video row, read from the cursor's current position.
 */
public class VideoItem {
    private final String title, path;
    private final int duration;
    private final long size;

    public VideoItem(Cursor cursor, Context context) {
        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getVideoPath() {
        return path;
    }

    /**
     * The thumbnail is a frame taken from the video file itself.
     */
    public String getThumbnailPath() {
        return path;
    }

    /** In milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** In bytes. */
    public long getSize() {
        return size;
    }
}
