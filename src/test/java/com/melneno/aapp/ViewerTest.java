/*
 * Robolectric tests of the blog post and product viewers, and of the share bar that they and
 * TwitchPlayer show. The blog test walks a post's element rows and the sizing of an image row. It
 * then follows the taps that open the image pager on the tapped page and the black video player
 * with its embed URL. The product test checks the image pager, its indicator and a variant row.
 * Another test opens both viewers on a record the feed lacks and checks tap-to-retry. The share
 * test presses every share target of the three viewers and checks the intent, clipboard text or
 * toast that results.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ViewerTest extends AppHost {

    /**
     * Returns the list once it holds the given number of element rows plus the header view.
     */
    private static ListView loadedList(Activity activity, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // the header view comes first
        waitFor(() -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    /**
     * Searches the whole window from its decor view down, not only the content view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void blogPostShowsItsElementsAndOpensItsImagesAndVideo() throws Exception {
        BlogPostViewer activity = start(BlogPostViewer.class, extras("recordId", "1"));
        ListView list = loadedList(activity, 5);
        assertEquals("Behind the kitchen", text(activity, R.id.stickyTitle));
        assertEquals(true, text(activity, R.id.posted_time).matches("Posted by SAMPLE AUTHOR\\. Nov 1[45], 2023"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressSpinner).getVisibility());
        final ImageView hero = (ImageView) activity.findViewById(R.id.heroImage);
        // The test goes on only once the hero view has a drawable.
        waitFor(() -> hero.getDrawable() != null);

        // Text elements are plain TextView rows starting right below the header.
        assertEquals("How the kitchen videos are made.", ((TextView) row(list, 1)).getText().toString());
        assertEquals("We start at the market.", ((TextView) row(list, 2)).getText().toString());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        View image = row(list, 5).findViewById(R.id.image);
        // An image row is half as high as the screen is wide: 480 pixels wide gives (int) 240.0 =
        // 240.
        assertEquals((int) (screenWidth * 0.5f), image.getLayoutParams().height);

        // The tapped image is the second of the post's two images, so the pager intent carries
        // position 1 and both URLs.
        image.performClick();
        Intent pager = next(activity);
        assertEquals(TouchImageViewPager.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("img_position", -1));
        ArrayList<String> urls = pager.getStringArrayListExtra("img_urls");
        assertEquals(2, urls.size());
        // The pager is started from that intent to check that it holds both images and opens on
        // the tapped one.
        TouchImageViewPager viewer = start(TouchImageViewPager.class, pager);
        // The ViewPager is the first child of the pager's content view.
        ViewPager viewPager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());

        // Row 4 is a video element; its image opens VideoPlayerBlack with type 1 and a YouTube id,
        // which is loaded as an autoplay embed URL.
        row(list, 4).findViewById(R.id.image).performClick();
        Intent video = next(activity);
        assertEquals(VideoPlayerBlack.class.getName(), video.getComponent().getClassName());
        assertEquals("1 yt-green-curry", video.getStringExtra("type") + " " + video.getStringExtra("yt_id"));
        VideoPlayerBlack player = start(VideoPlayerBlack.class, video);
        assertEquals("https://www.youtube.com/embed/yt-green-curry?autoplay=1", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void productShowsOnePageAnImageAndItsVariantsWithPrice() throws Exception {
        ProductViewer activity = start(ProductViewer.class, extras("recordId", "1"));
        ListView list = loadedList(activity, 3);
        assertEquals("Cookbook", text(activity, R.id.stickyTitle));
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Three product images fill the pager, and moving the indicator to 2 must move the pager
        // with it.
        assertEquals(3, viewPager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        indicator.setCurrentItem(2);
        assertEquals(2, viewPager.getCurrentItem());

        View variant = row(list, 3);
        // Row 3 is a variant row with its name and price.
        assertEquals("Hardcover", text(variant, R.id.varient));
        assertEquals("890 Baht", text(variant, R.id.price));
    }

    @Test
    public void anUnknownPostOrProductShowsTapToRetryAndTheTapLoadsAgain() throws Exception {
        // Record 99 is not in the feed, so each viewer must end with tap-to-retry shown and the
        // spinner hidden.
        for (Class<? extends Activity> viewer : new Class[] {BlogPostViewer.class, ProductViewer.class}) {
            Activity activity = start(viewer, extras("recordId", "99"));
            final View tapToRetry = activity.findViewById(R.id.tap_to_retry);
            final View spinner = activity.findViewById(R.id.progressSpinner);
            waitFor(() -> tapToRetry.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.GONE);
            // A tap swaps the retry view for the spinner at once, and the failing reload brings
            // the retry view back.
            tapToRetry.performClick();
            assertEquals(View.GONE, tapToRetry.getVisibility());
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> tapToRetry.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void shareIconsOfTheThreeViewersShareTheLink() throws Exception {
        // The viewers are listed in the same order as their links below.
        Activity[] viewers = {start(BlogPostViewer.class, extras("recordId", "2")),
                start(ProductViewer.class, extras("recordId", "2")),
                start(TwitchPlayer.class, extras("recordId", "301", "type", "3", "yt_id", "example_channel"))};
        String[] links = {"https://www.blog-feed.example/post/2", "https://www.creator-app.example/product/2",
                "https://www.videoportal.example/video/301"};
        for (int i = 0; i < viewers.length; i++) {
            final View share = viewers[i].findViewById(R.id.socialShare);
            waitFor(() -> share.getVisibility() == View.VISIBLE);
            String link = links[i];

            viewers[i].findViewById(R.id.socialFacebook).performClick();
            // Each click's intent is taken right after the click, so every assertion reads the
            // intent that click started.
            Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link), facebook.getDataString());
            // Only the NEW_TASK bit is compared, so other flags on the intent do not matter.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, facebook.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

            viewers[i].findViewById(R.id.socialTwitter).performClick();
            Intent twitter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Twitter sharing passes the link as the url query parameter.
            assertEquals(link, twitter.getData().getQueryParameter("url"));

            // The link button copies the link to the clipboard and confirms with a toast.
            viewers[i].findViewById(R.id.socialUrl).performClick();
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

            // The share icon wraps a text intent holding the link in a chooser.
            share.performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
