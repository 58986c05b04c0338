package com.elnevo.photovideoeditor;

import android.os.Bundle;

/**
 * The launcher: its layout holds the image, video and audio home tabs.
 */
public class MainActivity extends android.support.v7.a.d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
