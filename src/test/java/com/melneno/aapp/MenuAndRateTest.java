/*
 * Checks the options menu shared by BaseActivity screens, the About screen and the rate prompt.
 * The menu test runs the same steps on MainActivity and VideoList: search, About, the menu key
 * popup, and Settings last, because it finishes the screen. It then reads the share intent through
 * the support chooser model. The rate tests seed the APP_SETTINGS counters to find when back opens
 * RateApp, and check what each of its three buttons stores.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.melneno.aapp.util.BaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MenuAndRateTest extends AppHost {

    /**
     * One day in milliseconds, held as a long: 61 days is about 5.27 billion ms, which would
     * overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void optionsMenuSearchesSharesAndOpensSettingsAndAbout() throws Exception {
        BaseActivity[] screens = {start(MainActivity.class, new Intent()),
                start(VideoList.class, extras("pageTitle", "Cooking", "catType", "category", "catId", "1"))};
        for (BaseActivity activity : screens) {
            MenuItem searchItem = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
            searchItem.expandActionView();
            SearchView searchView = (SearchView) searchItem.getActionView();
            // Submitting the query starts SearchSummery with the query in the QUERY extra and
            // collapses the search view again.
            searchView.setQuery("curry", true);
            Intent search = next(activity);
            assertEquals(SearchSummery.class.getName(), search.getComponent().getClassName());
            assertEquals("curry", search.getStringExtra(SearchManager.QUERY));
            assertTrue(searchView.isIconified());

            shadowOf(activity).clickMenuItem(R.id.action_about);
            assertEquals(AboutApp.class.getName(), next(activity).getComponent().getClassName());

            // The menu key is consumed and opens the overflow as a popup window.
            assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

            shadowOf(activity).clickMenuItem(R.id.action_settings);
            // Opening Settings also finishes the current screen.
            assertEquals(PreferenceActivity.class.getName(), next(activity).getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        // the share provider keeps its intent in the chooser model of its history file
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, screens[0]), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.melneno.aapp"));
    }

    @Test
    public void aboutShowsTheAppNameAndVersionAndUpGoesBack() {
        AboutApp about = start(AboutApp.class, new Intent());
        assertEquals("About", about.getSupportActionBar().getTitle());
        // The version line shows the version name and, in brackets, the version code.
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void backOpensTheRatePromptOnlyAfterMoreThanSixtyLaunchesOverSixtyDays() {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Case 0 is 60 launches over 61 days; case 1 is 59 launches; case 2 is 200 launches over
        // only 59 days; case 3 is 200 launches over 61 days with the prompt turned off. Each start
        // adds one launch, so 60 becomes 61, above sixty, while 59 becomes 60 and does not pass.
        int[] launches = {60, 59, 200, 200};
        long[] firstLaunch = {now - 61 * DAY, now - 61 * DAY, now - 59 * DAY, now - 61 * DAY};
        int[] dontShowAgain = {0, 0, 0, 1};
        for (int i = 0; i < launches.length; i++) {
            settings.edit().putInt("rate_launch_count", launches[i]).putLong("rate_date_firstlaunch", firstLaunch[i])
                    .putInt("rate_dontshowagain", dontShowAgain[i]).commit();
            MainActivity activity = start(MainActivity.class, new Intent());
            activity.onBackPressed();
            Intent rate = next(activity);
            // Only case 0 starts RateApp.
            assertEquals(i == 0, rate != null && rate.getComponent().getClassName().equals(RateApp.class.getName()));
            // Back finishes the activity only when no prompt opens.
            assertEquals(i != 0, activity.isFinishing());
        }
    }

    @Test
    public void rateLaterAndIgnoreEachDoWhatThePromptSays() {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        onlyBrowserAnswers("https://play.google.com/store/apps/details?id=com.melneno.aapp");
        RateApp rate = start(RateApp.class, new Intent());
        // Rate sets rate_dontshowagain to 1, opens the store page and finishes.
        rate.findViewById(R.id.rateButton).performClick();
        assertEquals(1, settings.getInt("rate_dontshowagain", 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.melneno.aapp", next(rate).getDataString());
        assertTrue(rate.isFinishing());

        // Clearing the preferences also removes rate_dontshowagain, so the Ignore check below can
        // only pass if Ignore sets it again.
        settings.edit().clear().putInt("rate_launch_count", 70).putLong("rate_date_firstlaunch", 5).commit();
        RateApp later = start(RateApp.class, new Intent());
        later.findViewById(R.id.laterButton).performClick();
        // Later removes both counters, so counting starts again, and it opens nothing.
        assertFalse(settings.contains("rate_launch_count") || settings.contains("rate_date_firstlaunch"));
        assertNull(next(later));
        assertTrue(later.isFinishing());

        RateApp ignore = start(RateApp.class, new Intent());
        ignore.findViewById(R.id.ignoreButton).performClick();
        assertEquals(1, settings.getInt("rate_dontshowagain", 0));
        assertTrue(ignore.isFinishing());
    }
}
