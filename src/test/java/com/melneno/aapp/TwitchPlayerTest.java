/*
 * Robolectric tests of the TwitchPlayer activity opened on a stream through the LIVE intent. They
 * cover the embedded player URL, the video details with their folding description, the
 * newest-videos list and pull to refresh, and moving to a picked video. They also cover the player
 * height after rotation and the fullscreen flow with the back key. Views are read by id, and
 * Robolectric shadows expose the loaded URL, drawable resources and the web chrome client.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melneno.aapp.util.TwitchVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TwitchPlayerTest extends AppHost {

    /**
     * Record 301 of type 3 with a channel name in yt_id; the first test expects that name at the
     * end of the player URL.
     */
    private static final Intent LIVE = extras("recordId", "301", "type", "3", "yt_id", "example_channel");

    /**
     * Hands back the list only after all eight rows are present, so callers can read rows 1 and 2
     * without racing the feed load.
     */
    private static ListView loadedList(TwitchPlayer activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.newest_video_list);
        // header view, "Newest videos" row, 5 videos, footer view
        waitFor(() -> list.getAdapter().getCount() == 8);
        return list;
    }

    private static String text(TwitchPlayer activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerShowsTheStreamItsDetailsAndTheNewestVideos() throws Exception {
        TwitchPlayer activity = start(TwitchPlayer.class, LIVE);
        // The yt_id extra becomes the channel parameter, with autoplay switched on.
        assertEquals("https://player.twitch.tv/?channel=example_channel&autoplay=true",
                shadowOf((TwitchVideoView) activity.findViewById(R.id.twitch_web_view)).getLastLoadedUrl());
        ListView list = loadedList(activity);

        assertEquals("Cooking live on Sunday", text(activity, R.id.video_title));
        assertEquals("1,234 views", text(activity, R.id.video_views));
        assertEquals("Cooking live with the channel.", text(activity, R.id.video_description));
        View description = activity.findViewById(R.id.video_description);
        ImageView arrow = (ImageView) activity.findViewById(R.id.video_description_toggle_img);
        // The description starts hidden; each tap on the toggle flips it and swaps the arrow, up
        // while open and down while closed, checked by the resource each drawable was created
        // from.
        assertEquals(View.GONE, description.getVisibility());
        activity.findViewById(R.id.video_description_toggle).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_up_grey_600_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.video_description_toggle).performClick();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_down_grey_600_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.socialShare).getVisibility());

        // Row 0 is the header view, so the section title is row 1 and the first newest video is
        // row 2.
        assertEquals("Newest videos", ((TextView) row(list, 1)).getText().toString());
        assertEquals("Island hopping", ((TextView) row(list, 2).findViewById(R.id.title)).getText().toString());
        assertEquals("1,234,567 views", ((TextView) row(list, 2).findViewById(R.id.view_count)).getText().toString());

        // The count must still be 8 after the refresh, so a reload that added its rows a second
        // time would fail here.
        pullToRefresh(activity.findViewById(R.id.swipe_refresh_video_details));
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void playerOpenedInLandscapeFitsThePortraitWidthAfterRotation() {
        // The activity is built in landscape, then the qualifiers turn to portrait and the same
        // activity gets a configuration change, as on a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<TwitchPlayer> controller = Robolectric.buildActivity(TwitchPlayer.class, LIVE).setup();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        TwitchPlayer activity = controller.get();
        // 0.5625 is 9/16, so the player is as high as a 16:9 frame spanning the screen width: 720
        // pixels wide gives (int) 405.0 = 405.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.5625),
                activity.findViewById(R.id.twitch_web_view).getLayoutParams().height);
    }

    @Test
    public void aNewestVideoReplacesThePlayer() throws Exception {
        TwitchPlayer activity = start(TwitchPlayer.class, LIVE);
        // Tapping the first newest video must open VideoPlayer for video 202 and finish this
        // activity, so the new player takes its place rather than stacking on it.
        row(loadedList(activity), 2).performClick();
        Intent player = next(activity);
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("202 2 yt-islands", player.getStringExtra("recordId") + " " + player.getStringExtra("type")
                + " " + player.getStringExtra("yt_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenFillsTheScreenAndBackLeavesItFirst() throws Exception {
        ActivityController<TwitchPlayer> controller = Robolectric.buildActivity(TwitchPlayer.class, LIVE).setup();
        TwitchPlayer activity = controller.get();
        TwitchVideoView player = (TwitchVideoView) activity.findViewById(R.id.twitch_web_view);
        View otherViews = activity.findViewById(R.id.other_views);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) player.getLayoutParams();
        // Calling onShowCustomView on the player's chrome client plays the page's fullscreen
        // request; the callback records when the custom view is ended.
        WebChromeClient chrome = shadowOf(player).getWebChromeClient();
        // A one-element array, because the lambda may only capture effectively final locals.
        final boolean[] hidden = {false};

        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertTrue(player.isFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(View.GONE, otherViews.getVisibility());

        // The first back press leaves fullscreen, runs the callback and returns the orientation to
        // SENSOR without finishing the activity.
        activity.onBackPressed();
        assertFalse(player.isFullscreen());
        assertTrue(hidden[0]);
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // still in landscape: the player takes the whole row
        controller.configurationChange();
        assertEquals(1f, params.weight, 0f);
        assertEquals(View.GONE, otherViews.getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, otherViews.getVisibility());
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.5625), params.height);

        // With automatic native fullscreen off, a fullscreen request is ended at once and the
        // player stays inline, so back then finishes the activity.
        player.setAllowAutomaticNativeFullscreen(false);
        hidden[0] = false;
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertTrue(hidden[0]);
        assertFalse(player.isFullscreen());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
