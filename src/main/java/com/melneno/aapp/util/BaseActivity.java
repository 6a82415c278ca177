/*
 * Base activity that sets up the shared options menu with share and search actions, opens the
 * settings, about and search screens, and puts a rate prompt in front of back navigation.
 * onCreateOptionsMenu stores the inflated menu in mainMenu, which onKeyUp and onBackPressed later
 * read. On back, launch statistics from the APP_SETTINGS preferences decide whether RateApp opens;
 * otherwise an expanded search view is collapsed before the activity finishes.
 */
package com.melneno.aapp.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.melneno.aapp.AboutApp;
import com.melneno.aapp.PreferenceActivity;
import com.melneno.aapp.R;
import com.melneno.aapp.RateApp;
import com.melneno.aapp.SearchSummery;

public class BaseActivity extends AppCompatActivity {

    private ShareActionProvider mShareActionProvider;
    private Menu mainMenu;
    /**
     * The rate prompt needs more than 60 launches and at least 60 days since the first launch.
     */
    private static final int launchesForRate = 60, daysForRate = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key clicks the layout's menu_overflow view once a menu exists; this
        // relies on the current layout holding a view with that id.
        if (keyCode == KeyEvent.KEYCODE_MENU && mainMenu != null) {
            findViewById(R.id.menu_overflow).performClick();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainIntent = null;
        switch(item.getItemId()) {
            case R.id.action_settings:
                mainIntent = new Intent(BaseActivity.this, PreferenceActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // Settings replaces this activity: finish drops it from the back stack, whereas
                // About is started on top of it.
                finish();
                return true;
            // Search and share work through their action view and provider, so a tap here is only
            // consumed.
            case R.id.action_search:
                return true;
            case R.id.action_about:
                mainIntent = new Intent(BaseActivity.this, AboutApp.class);
                startActivity(mainIntent);
                return true;
            case R.id.action_share:
                return true;
            // The up arrow goes through onBackPressed, so it also gets the rate check and the
            // search collapse.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(item);
        // The provider keeps its share history under this file name, and the text to share comes
        // from CommonUtils.getShareIntent.
        mShareActionProvider.setShareHistoryFileName("share_history.xml");
        mShareActionProvider.setShareIntent(CommonUtils.getShareIntent(this
                .getApplicationContext()));

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing and clearing the box before leaving means it is empty when the user
                // comes back.
                searchView.onActionViewCollapsed();
                searchView.setQuery("", false);
                searchView.clearFocus();
                Intent mainIntent = new Intent(getApplicationContext(), SearchSummery.class);
                // The query travels to SearchSummery as the standard SearchManager.QUERY extra.
                mainIntent.putExtra(SearchManager.QUERY, query);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing triggers nothing; only a submit acts.
                return true;
            }
        });
        // Until this runs, mainMenu is null and the menu-key shortcut is skipped.
        mainMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // The count is stored as an int and widened here. A missing key reads as 0, which never
        // passes the launch test.
        long launch_count = settings.getInt("rate_launch_count", 0);
        long date_firstLaunch = settings.getLong("rate_date_firstlaunch", 0);
        int rate_enable = settings.getInt("rate_dontshowagain", 0);

        // Ask for a rating once the app has been used often enough for long enough
        if (rate_enable == 0 && launch_count > launchesForRate && System.currentTimeMillis() >= date_firstLaunch + (daysForRate * 24L * 60 * 60 * 1000)) {
            // With 24L the day limit is computed in long: 60 days is 5,184,000,000 ms, more than
            // an int holds. If no first-launch time is stored it reads as 0, so only the count and
            // the flag decide. This activity stays open beneath RateApp.
            Intent main = new Intent(BaseActivity.this, RateApp.class);
            startActivity(main);
        } else {
            // This branch reads mainMenu, so it expects onCreateOptionsMenu to have run.
            SearchView searchView = (SearchView) mainMenu.findItem(R.id.action_search).getActionView();
            // An expanded search view takes the first back press; a second one leaves the
            // activity.
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
                searchView.clearFocus();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
    }
}
