/*
 * Groups the listener through which an ffmpeg run reports its output lines, exit code and
 * completion.
 */
package com.elnevo.photovideoeditor;

public class FfmpegCallbacks {
    public interface FfmpegCallback {
        public abstract void onLine(String line);
        public abstract void onExitCode(int code);
        public abstract void onFinished(boolean wasSuccessful);
    }
}
