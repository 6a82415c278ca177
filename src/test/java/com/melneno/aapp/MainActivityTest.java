/*
 * Exercises MainActivity's three-tab ViewPager against the test feed. It covers the tab titles,
 * the first tab's rows, a page made visible before it has a view, and the launch counters in the
 * APP_SETTINGS preferences. It also covers the playlists tab's error, retry and pull-to-refresh,
 * the portfolio and store tabs opening their viewers, and playlist rows opening the category list
 * or the player for each video type. The feed address comes from the feed.url system property, so
 * the tests can make loading fail by pointing it at a closed port.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melneno.aapp.fragments.PlaylistsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppHost {

    @Test
    public void startShowsTheThreeTabsLoadsTheVisibleOneAndCountsTheLaunch() throws Exception {
        // The rate prompt's launch count and first-launch time are kept in this private
        // preferences file.
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));

        assertEquals("AApp", activity.getSupportActionBar().getTitle());
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals("Videos Portfolio Store", viewPager.getAdapter().getPageTitle(0) + " "
                + viewPager.getAdapter().getPageTitle(1) + " " + viewPager.getAdapter().getPageTitle(2));
        assertEquals(0, viewPager.getCurrentItem());
        // The first row of the first tab is the Cooking category header.
        assertEquals("Cooking", ((TextView) row(tab(activity, 0), 0)).getText().toString());

        // a page told it is visible before it has its view loads once the view is made
        PlaylistsFragment early = new PlaylistsFragment();
        // The visible hint is set while the fragment has no view. The loop then idles the main
        // looper for about a second before the fragment is attached, and the rows must still
        // arrive once the view exists.
        early.setUserVisibleHint(true);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // commitNow attaches the fragment at once, so getView is set on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(early, "early").commitNow();
        final ListView earlyList = (ListView) early.getView().findViewById(R.id.item_list);
        waitFor(() -> earlyList.getAdapter().getCount() == 10);

        // The first start counts one launch and records the first-launch time. A second start
        // raises the count to 2 but keeps that time.
        assertEquals(1, settings.getInt("rate_launch_count", 0));
        long firstLaunch = settings.getLong("rate_date_firstlaunch", 0);
        assertTrue(firstLaunch > 0);
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(2, settings.getInt("rate_launch_count", 0));
        assertEquals(firstLaunch, settings.getLong("rate_date_firstlaunch", 0));
    }

    @Test
    public void playlistsTabRetriesAfterAnErrorAndRefreshReplacesItsRows() throws Exception {
        System.setProperty("feed.url", CLOSED_PORT);
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        final View tapToRetry = page.findViewById(R.id.tap_to_retry);
        // After the failed load, the retry control shows and the spinner is hidden.
        waitFor(() -> tapToRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.progressSpinner).getVisibility());

        // The feed is restored before the tap, so the retry can succeed.
        System.setProperty("feed.url", feedUrl);
        tapToRetry.performClick();
        // The spinner shows as soon as retry is tapped, before the rows are waited for.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressSpinner).getVisibility());
        ListView list = tab(activity, 0);
        assertEquals(View.GONE, tapToRetry.getVisibility());
        // 3 category headers, each followed by its videos (at most 4)
        assertEquals(3 + 4 + 2 + 1, list.getAdapter().getCount());
        // Row 0 is a category header, view type 1; the video rows follow it.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        View video = row(list, 1);
        assertEquals("Green curry at home", ((TextView) video.findViewById(R.id.title)).getText().toString());
        // View counts are shown with grouping commas.
        assertEquals("12,345 views", ((TextView) video.findViewById(R.id.view_count)).getText().toString());

        pullToRefresh(page.findViewById(R.id.swipe_refresh_layout));
        // The count is still 10 after the refresh, so the refresh replaced the rows instead of
        // adding to the 10 already there.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void portfolioTabListsPostsThatOpenTheirViewer() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        ListView list = tab(activity, 1);
        assertEquals(2, list.getAdapter().getCount());
        View post = row(list, 0);
        assertEquals("Behind the kitchen", ((TextView) post.findViewById(R.id.title)).getText().toString());
        // The post date may read 14 or 15, depending on the default time zone.
        assertTrue(((TextView) post.findViewById(R.id.posted_time)).getText().toString().matches("Posted on Nov 1[45], 2023"));

        post.performClick();
        Intent viewer = next(activity);
        assertEquals(BlogPostViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the post's record id as a string.
        assertEquals("1", viewer.getStringExtra("recordId"));
    }

    @Test
    public void storeTabListsProductsWithPriceThatOpenTheirViewer() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tab(activity, 1);
        ListView list = tab(activity, 2);
        View product = row(list, 1);
        assertEquals("Apron", ((TextView) product.findViewById(R.id.title)).getText().toString());
        // The price shows the number followed by "Baht".
        assertEquals("350 Baht", ((TextView) product.findViewById(R.id.price)).getText().toString());

        product.performClick();
        Intent viewer = next(activity);
        assertEquals(ProductViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("2", viewer.getStringExtra("recordId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playlistRowsOpenTheCategoryOrThePlayerOfTheirVideoType() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        ListView list = tab(activity, 0);

        // The header row opens VideoList with catType "category", the category id and its title.
        row(list, 0).performClick();
        Intent category = next(activity);
        assertEquals(VideoList.class.getName(), category.getComponent().getClassName());
        assertEquals("category 1 Cooking", category.getStringExtra("catType") + " " + category.getStringExtra("catId")
                + " " + category.getStringExtra("pageTitle"));

        // rows 1 to 4 hold video types 1, 2, 1 and 4; row 9 the Live category's type 3
        int[] rows = {1, 2, 4, 9};
        // Types 1 and 2 open VideoPlayer, type 4 opens WebViewPlayer and type 3 opens
        // TwitchPlayer.
        Class<?>[] players = {VideoPlayer.class, VideoPlayer.class, WebViewPlayer.class, TwitchPlayer.class};
        String[] types = {"1", "2", "4", "3"};
        // These are the URLs each player is expected to load into its web view.
        String[] pages = {"https://www.youtube.com/embed/yt-green-curry?autoplay=1", "https://www.youtube.com/embed/yt-pad-thai?autoplay=1",
                "https://www.videoportal.example/watch/104", "https://player.twitch.tv/?channel=example_channel&autoplay=true"};
        for (int i = 0; i < rows.length; i++) {
            row(list, rows[i]).performClick();
            Intent intent = next(activity);
            assertEquals(players[i].getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type"));
            Activity player = start((Class<? extends Activity>) players[i], intent);
            // VideoPlayer instances are cast to WebViewPlayer here too, so the first three share
            // its webView field. The Twitch player's web view is found by id.
            assertEquals(pages[i], shadowOf((WebView) (i < 3 ? ((WebViewPlayer) player).webView
                    : player.findViewById(R.id.twitch_web_view))).getLastLoadedUrl());
        }
        row(list, 1).performClick();
        Intent intent = next(activity);
        // The video intent carries the record id and the YouTube id as strings.
        assertEquals("101 yt-green-curry", intent.getStringExtra("recordId") + " " + intent.getStringExtra("yt_id"));

        // back on a player that is alone in its task goes to MainActivity
        WebViewPlayer player = start(WebViewPlayer.class, intent);
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(player).getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}
