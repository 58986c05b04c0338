/*
 * Runs an ffmpeg executable, shipped in the app's assets, as a child process to trim, join,
 * convert and build slideshows from media files. The constructor copies the binary into the app's
 * files directory on first use. Each public operation assembles an argument list and hands it to
 * execFfmpeg, which makes the binary executable with chmod before execProcess starts it.
 * execProcess blocks until ffmpeg exits, while two StreamLogger threads forward its stdout and
 * stderr lines to the callback. The builder, process and output reader live in fields, so each run
 * replaces the previous run's values.
 */
package com.elnevo.photovideoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FfmpegController {
    /**
     * Static, so constructing another controller replaces the context that every instance uses in
     * execProcess to find the native library directory.
     */
    private static Context appContext;
    ProcessBuilder processBuilder;
    StreamLogger outputReader;
    Process chmodProcess;
    public Process ffmpegProcess;
    File ffmpegFile;
    public File binDir;
    public String ffmpegPath;

    public FfmpegController(Context _context) throws IOException {
        appContext = _context;

        File usersPath = appContext.getDir("users", Context.MODE_PRIVATE);
        if (!usersPath.exists()){ usersPath.mkdirs(); }

        ffmpegFile = new File(appContext.getFilesDir() + File.separator + "ffmpeg");
        if (!ffmpegFile.exists())
        {
            // The app's bundled binary is copied out of its assets once, and kept runnable.
            copy(appContext.getAssets().open("ffmpeg"), ffmpegFile);
            ffmpegFile.setExecutable(true);
        }
        // This absolute path is the first argument of every command built below.
        ffmpegPath = ffmpegFile.getAbsolutePath();
        // binDir becomes the working directory of each ffmpeg process in execProcess.
        binDir = _context.getDir("bin", Context.MODE_PRIVATE);
    }

    /**
     * Writes the stream into the file, then closes both.
     */
    static void copy(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at end of stream and writes only the n bytes
        // actually read each time.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    /**
     * Placing -ss and -t before -i applies them to the input, so ffmpeg seeks before reading.
     * Copying both codecs avoids re-encoding. starttime and duration are passed verbatim; for
     * example, "00:01:05" and "00:00:30" keep the thirty seconds that start at 1:05.
     */
    public void trimVideo(File vidin, File vidout, FfmpegCallbacks.FfmpegCallback callback, String starttime, String duration)
    {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-ss");
        cmd.add(starttime);
        cmd.add("-t");
        cmd.add(duration);
        cmd.add("-i");
        cmd.add(vidin.getAbsolutePath());
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add(vidout.getAbsolutePath());
        execFfmpeg(cmd, callback);
    }

    /**
     * -y overwrites an existing output file, as ffmpeg would otherwise wait for an answer on its
     * input.
     */
    public void trimAudio(File sourceMediaPath, File outputPath, String startTrimTime, String trimDuration, FfmpegCallbacks.FfmpegCallback callback){
        // Works like trimVideo but names only the audio codec. Its parameter order also differs:
        // the times come before the callback, whereas trimVideo takes them after it.
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-ss");
        cmd.add(startTrimTime);
        cmd.add("-t");
        cmd.add(trimDuration);
        cmd.add("-i");
        cmd.add(sourceMediaPath.getAbsolutePath());
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(outputPath.getAbsolutePath());
        execFfmpeg(cmd, callback);
    }


    /**
     * Errors are only logged and the chmod exit status is not checked, so execFfmpeg goes on to
     * start ffmpeg either way.
     */
    public void execChmod(String filepath, String permissions) {
        try {
            System.out.println("execChmod Abort Process.....");
            // The command is a single string split on spaces, so a path containing spaces breaks
            // it. It is waited on, so ffmpeg starts only once it is executable.
            chmodProcess = Runtime.getRuntime().exec("chmod "+ permissions +" " + filepath);
            chmodProcess.waitFor();
            chmodProcess.destroy();
        }
        catch (IOException | InterruptedException e) {
            Log.e("FfmpegController", "Error changing file permissions!", e);
        }
    }

    /**
     * Copies the streams into an MPEG transport stream and uses h264_mp4toannexb to rewrite H.264
     * from MP4's length-prefixed form into the start-code form that TS carries. Files in this form
     * can be joined byte by byte with the concat protocol used by concatVideos.
     */
    public void convertToMpegTs(String inputFilePath, String outputFilePath, FfmpegCallbacks.FfmpegCallback callback){
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-i");
        cmd.add(inputFilePath);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-bsf:v");
        cmd.add("h264_mp4toannexb");
        cmd.add("-f");
        cmd.add("mpegts");
        cmd.add(outputFilePath);
        execFfmpeg(cmd, callback);
    }

    /**
     * Uses ffmpeg's concat protocol, which reads the inputs back to back as one byte stream, so it
     * fits formats that can be joined raw.
     */
    public void concatAudio(ArrayList<String> inputList, String outputFilePath, FfmpegCallbacks.FfmpegCallback callback){
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-i");
        String param = "concat:";
        // The first entry is added bare and each later one follows a "|". For example, ["a.mp3",
        // "b.mp3"] becomes the single argument "concat:a.mp3|b.mp3", and an empty list leaves just
        // "concat:".
        for(int i = 0; i < inputList.size(); i ++){
            if(i == 0)
                param += inputList.get(i);
            else
                param += "|" + inputList.get(i);
        }
        cmd.add(param);
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(outputFilePath);
        execFfmpeg(cmd, callback);
    }

    /**
     * Both steps block the calling thread, chmod until it finishes and then ffmpeg until it exits,
     * so this must run off the main thread.
     */
    public void execFfmpeg(List<String> cmd, FfmpegCallbacks.FfmpegCallback callback){
        execChmod(ffmpegPath, "755");
        execProcess(cmd, callback);
    }

    /**
     * Reads a consecutive run of images named Image%d.jpg from the .temp folder under "Media
     * Editor" on external storage, so those files must be in place before the call. "-framerate
     * 1/N" shows each image for N seconds; for example, imageDuration "3" gives one frame every
     * three seconds.
     */
    public void createSlideshow(boolean preserveAspectRatio, String imageDuration, int imageCount, String outputFilePath, FfmpegCallbacks.FfmpegCallback callback) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-framerate");
        cmd.add("1/" + imageDuration);
        cmd.add("-i");
        cmd.add(Environment.getExternalStorageDirectory().toString() + "/Media Editor/.temp"
                + File.separator + "Image%d.jpg");
        cmd.add("-vf");
        // Sets the shorter side to 640 and lets -1 keep the aspect ratio: a 1920x1080 image
        // becomes about 1138x640, and a 1080x1920 image becomes 640x1138.
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");
        // Encodes MPEG-4 Part 2 video at 3000 kbit/s and tags it with the XVID FourCC. "-strict
        // -2" allows experimental ffmpeg features.
        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-b:v");
        cmd.add("3000k");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-vtag");
        cmd.add("XVID");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-shortest");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFilePath);

        execFfmpeg(cmd, callback);
    }

    /**
     * Builds the same slideshow as createSlideshow and adds an audio track.
     */
    public void createSlideshowWithAudio(boolean preserveAspectRatio, String imageDuration, int imageCount, String audioFilePath, String startTrimTime, String trimDuration,  String outputFilePath, FfmpegCallbacks.FfmpegCallback callback) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(ffmpegPath);
        cmd.add("-y");
        cmd.add("-framerate");
        cmd.add("1/" + imageDuration);
        cmd.add("-i");
        cmd.add(Environment.getExternalStorageDirectory().toString() + "/Media Editor/.temp"
                + File.separator + "Image%d.jpg");
        // -ss and -t sit before the second -i, so they cut only the audio input.
        cmd.add("-ss");
        cmd.add(startTrimTime);
        cmd.add("-t");
        cmd.add(trimDuration);

        cmd.add("-i");
        cmd.add(audioFilePath);
        // Takes the first stream of the image sequence as video and the first stream of the audio
        // file as sound.
        cmd.add("-map");
        cmd.add("0:0");
        cmd.add("-map");
        cmd.add("1:0");
        cmd.add("-vf");
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");
        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-b:v");
        cmd.add("3000k");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-vtag");
        cmd.add("XVID");
        cmd.add("-strict");
        cmd.add("-2");
        // Ends the output when the shorter input runs out. For example, five images at 3 s each
        // against a 30 s audio cut give about 15 s of output.
        cmd.add("-shortest");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFilePath);
        execFfmpeg(cmd, callback);
    }

    /**
     * Builds the same concat-protocol argument as concatAudio, but from absolute file paths, so it
     * suits pieces produced by convertToMpegTs. aac_adtstoasc rewrites the ADTS AAC headers
     * carried in TS into the form that MP4-style outputs need.
     */
    public void concatVideos(File[] filesArray, String concatenatedFilePath, FfmpegCallbacks.FfmpegCallback callback){
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegPath);
        cmd.add("-i");
        String param = "concat:";
        for(int i = 0; i < filesArray.length; i ++){
            if(i == 0)
                param += filesArray[i].getAbsolutePath();
            else
                param += "|" + filesArray[i].getAbsolutePath();
        }
        cmd.add(param);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-bsf:a");
        cmd.add("aac_adtstoasc");
        cmd.add(concatenatedFilePath);
        execFfmpeg(cmd, callback);
    }

    @SuppressLint("NewApi")
    public int execProcess(List<String> command, FfmpegCallbacks.FfmpegCallback callback) {
        // The code stays 1 if the process never starts or waitFor is interrupted, so the returned
        // value then reads as a failure.
        int exitCode = 1;
        StringBuilder cmdString = new StringBuilder();
        for (String s : command) {
            cmdString.append(s);
            cmdString.append(' ');
        }

        processBuilder = new ProcessBuilder();
        // Points the dynamic linker at the app's native library directory, so shared libraries the
        // binary loads can be found there.
        processBuilder.environment().put("LD_LIBRARY_PATH", appContext.getApplicationInfo().nativeLibraryDir);
        processBuilder.directory(binDir);
        processBuilder.command(command);

        // Cleared so that the finally block destroys only a process started in this call.
        ffmpegProcess = null;

        // Reported as unsuccessful only when an exception was caught, regardless of the exit code
        boolean success = true;
        try {
            ffmpegProcess = processBuilder.start();

            // Both streams are drained on their own threads, because a pipe nobody reads can fill
            // up and stall ffmpeg, which writes its progress to stderr.
            StreamLogger errorLogger = new StreamLogger(ffmpegProcess.getErrorStream(), "ERROR", callback);
            outputReader = new StreamLogger(ffmpegProcess.getInputStream(), "OUTPUT", callback);

            errorLogger.start();
            outputReader.start();
            // The logger threads are never joined, so onLine calls can still arrive after
            // onExitCode and onFinished.
            exitCode = ffmpegProcess.waitFor();
            callback.onExitCode(exitCode);
        } catch (Exception e) {
            Log.e("FfmpegController", "Error executing ffmpeg command", e);
            success = false;
        } finally {
            // If an exception happens after start, this also stops an ffmpeg process that is still
            // running.
            if (ffmpegProcess != null)
                ffmpegProcess.destroy();
            // Called on every path, once per execProcess, on the thread that called execProcess;
            // onLine calls, by contrast, come from the logger threads.
            callback.onFinished(success);
        }

        return exitCode;
    }

    /**
     * Each instance reads one process stream line by line on its own thread and hands each line to
     * the callback from that thread, so onLine implementations must not touch views directly.
     */
    class StreamLogger extends Thread {
        InputStream input;
        String type;
        FfmpegCallbacks.FfmpegCallback callback;

        StreamLogger(InputStream is, String logtag, FfmpegCallbacks.FfmpegCallback _callback) {
            this.input = is;
            this.type = logtag;
            this.callback = _callback;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                // The loop ends when the process closes the stream, normally at exit; lines are
                // dropped when no callback was given.
                while ((line = br.readLine()) != null) {
                    if (callback != null) callback.onLine(line);
                }
            } catch (IOException e) {
                Log.e("FfmpegController", "error reading shell log", e);
            }
        }
    }
}
