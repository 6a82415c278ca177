package com.melneno.aapp;

import android.graphics.Color;
import android.os.Bundle;

/**
 * VideoPlayer on a black screen, for the YouTube videos inside blog posts.
 */
public class VideoPlayerBlack extends VideoPlayer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        webView.setBackgroundColor(Color.BLACK);
    }
}
