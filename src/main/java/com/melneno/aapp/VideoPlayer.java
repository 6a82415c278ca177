package com.melneno.aapp;

import android.net.Uri;

/**
 * Plays the YouTube video yt_id (video types 1 and 2) in YouTube's embed player.
 */
public class VideoPlayer extends WebViewPlayer {

    @Override
    protected String getPlayerUrl(String videoId) {
        return "https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1";
    }
}
