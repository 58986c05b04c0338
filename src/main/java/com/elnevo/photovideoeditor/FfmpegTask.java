package com.elnevo.photovideoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

/**
 * Runs ffmpeg commands off the UI thread behind a progress dialog. Every command reports to this
 * task, and the work succeeds only when each of them ran and exited with 0; a failure shows
 * R.string.pleasetryagain.
 */
abstract class FfmpegTask extends AsyncTask<Void, Void, Boolean> implements FfmpegCallbacks.FfmpegCallback {
    final Activity activity;
    private final int messageId;
    private ProgressDialog progressDialog;
    private volatile boolean failed;

    FfmpegTask(Activity activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    /** Runs the commands on the worker thread, each with this task as its callback. */
    abstract void run(FfmpegController ffmpeg) throws IOException;

    /** On the UI thread, after every command succeeded. */
    abstract void onSuccess();

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(messageId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            run(new FfmpegController(activity));
        } catch (IOException e) {
            failed = true;
        }
        return !failed;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        progressDialog.dismiss();
        if (succeeded) {
            onSuccess();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.pleasetryagain), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLine(String line) {
    }

    @Override
    public void onExitCode(int code) {
        if (code != 0) {
            failed = true;
        }
    }

    @Override
    public void onFinished(boolean wasSuccessful) {
        if (!wasSuccessful) {
            failed = true;
        }
    }
}
