/*
 * Mutable holder for one video's metadata and its list state, filled field by field through
 * setters and read back through getters. Duration is stored as text rather than a number, so any
 * arithmetic on it needs parsing first. The selected flag is package-visible, so classes in this
 * package can also set it directly.
 */
package com.elnevo.photovideoeditor;

public class VideoItem {
    private String album, artist, path, duration;
    private int index;
    boolean selected;
    private long timestampMillis;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIndex() {
        return index;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getDuration() {
        return duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }
}
