package com.melneno.aapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView holding Twitch's embed player for one channel. When the page's player asks for
 * fullscreen, and only where that is allowed, its view covers the window and the activity turns
 * to landscape; hideVideoView leaves fullscreen and turns it back. Each turn reaches the
 * activity's onConfigurationChanged, which lays the screen out again.
 */
public class TwitchVideoView extends WebView {

    private boolean autoPlay;
    private boolean allowAutomaticNativeFullscreen;
    private View fullscreenView;
    private WebChromeClient.CustomViewCallback fullscreenCallback;
    private int orientationBeforeFullscreen;

    public TwitchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (!allowAutomaticNativeFullscreen || fullscreenView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                Activity activity = (Activity) getContext();
                fullscreenView = view;
                fullscreenCallback = callback;
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                orientationBeforeFullscreen = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                hideVideoView();
            }
        });
    }

    /**
     * The id is the Twitch channel name; the player page loads when load is true.
     */
    public void setVideoId(String videoId, boolean load) {
        if (load) {
            loadUrl("https://player.twitch.tv/?channel=" + Uri.encode(videoId) + "&autoplay=" + autoPlay);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        getSettings().setMediaPlaybackRequiresUserGesture(!autoPlay);
    }

    public void setAllowAutomaticNativeFullscreen(boolean allowAutomaticNativeFullscreen) {
        this.allowAutomaticNativeFullscreen = allowAutomaticNativeFullscreen;
    }

    public boolean isFullscreen() {
        return fullscreenView != null;
    }

    public void hideVideoView() {
        if (fullscreenView == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(fullscreenView);
        fullscreenView = null;
        fullscreenCallback.onCustomViewHidden();
        activity.setRequestedOrientation(orientationBeforeFullscreen);
    }
}
