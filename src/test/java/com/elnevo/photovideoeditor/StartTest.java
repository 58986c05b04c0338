/*
 * Checks the start screen and the list divider by real drawing. The first test builds MainActivity
 * and, for each of its five buttons, checks that it is shown, that its label matches its string,
 * and that a click starts the matching screen. It then renders the whole window into
 * target/main-screen.png. The second test lays out a RecyclerView with two fixed-size children and
 * the project's DividerItemDecoration, draws it into a bitmap and checks single pixels for the
 * divider colour or for transparency.
 */
package com.elnevo.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes draw calls paint real pixels, which both the screenshot and the pixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The README's start: launches MainActivity and writes target/main-screen.png. */
    @Test
    public void mainShowsTheThreeTabsAndEachButtonStartsItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a button id and the string its label must show; screens holds, at the same
        // index, the activity that button must start.
        int[][] buttons = {
                {R.id.imageButton1, R.string.image_slideshow},
                {R.id.imageButtonVideoTrim, R.string.video_trim},
                {R.id.imageButtonVideoMerge, R.string.video_merge},
                {R.id.imageButtonAudioTrim, R.string.audio_trim},
                {R.id.imageButtonAudioMerge, R.string.audio_merge},
        };
        Class<?>[] screens = {SelectImagesActivity.class, VideoAlbumList.class, AllVideoList.class,
                AudioList.class, AudioListMerge.class};
        for (int i = 0; i < buttons.length; i++) {
            Button button = main.findViewById(buttons[i][0]);
            assertTrue(button.isShown());
            assertEquals(main.getString(buttons[i][1]), button.getText().toString());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        View screen = main.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup(); createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory of the test run.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void dividerIsDrawnUnderEachChild() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View child = new FrameLayout(parent.getContext());
                // Fixed 100 by 20 children with a 5 px bottom margin put the first child at y 0 to
                // 20 and the second at y 25 to 45.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(100, 20);
                params.bottomMargin = 5;
                child.setLayoutParams(params);
                return new RecyclerView.ViewHolder(child) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // The decoration is the project's own class, built here from the list's Resources.
        list.addItemDecoration(new DividerItemDecoration(list.getResources()));
        // An exact 100 by 100 measure and layout fix the geometry that the pixel checks assume.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));

        // Each child is 20 high with a bottom margin of 5: the lines start at 25 and 50.
        int line = Color.rgb(0xBD, 0xBD, 0xBD);
        assertEquals(line, bitmap.getPixel(50, 25));
        assertEquals(line, bitmap.getPixel(50, 50));
        // Row 10 lies inside the first child and row 40 inside the second; the FrameLayouts set no
        // background on the fresh, fully transparent bitmap, so those pixels stay 0.
        assertEquals(0, bitmap.getPixel(50, 10));
        assertEquals(0, bitmap.getPixel(50, 40));
    }
}
