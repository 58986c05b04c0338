/*
 * Holds the display name, file path, duration and byte size of one audio row, copied out of a
 * media-store cursor when the item is built, so it stays usable after the cursor moves on or
 * closes.
 */
package com.elnevo.photovideoeditor.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One media-store audio row, read from the cursor's current position.
 */
public class AudioItem {
    private final String title, path;
    private final long duration, size;

    /**
     * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * if the query left out any of the four columns.
     */
    public AudioItem(Cursor cursor, Context context) {
        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** In bytes. */
    public long getSize() {
        return size;
    }
}
