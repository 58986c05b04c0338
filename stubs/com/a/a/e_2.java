// Stand-in for the image loader under its obfuscated name: shows the placeholder at once, then a
// frame of the video at the given Uri, read off the UI thread by the framework's
// MediaMetadataRetriever and scaled to the asked size.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

public class e_2 {
    private final Context context;
    private Uri uri;
    private int width, height;
    private Drawable placeholder;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Context context) {
        return new e_2(context.getApplicationContext());
    }

    /** What to load. */
    public e_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** The size to scale the frame to. */
    public e_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Crops to the size: the image view is set to center-crop. */
    public e_2 a() {
        return this;
    }

    /** Shown until the frame is loaded, and when none can be. */
    public e_2 a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void a(final ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageDrawable(placeholder);
        view.setTag(uri);
        final Uri target = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame = null;
                try {
                    retriever.setDataSource(context, target);
                    frame = retriever.getFrameAtTime();
                    retriever.release();
                } catch (Exception e) {
                    frame = null;
                }
                if (frame == null) {
                    return;
                }
                final Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been recycled for another row meanwhile.
                        if (target.equals(view.getTag())) {
                            view.setImageBitmap(scaled);
                        }
                    }
                });
            }
        }).start();
    }
}
