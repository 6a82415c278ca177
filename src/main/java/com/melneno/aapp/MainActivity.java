package com.melneno.aapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.melneno.aapp.fragments.PlaylistsFragment;
import com.melneno.aapp.fragments.PortfolioFragment;
import com.melneno.aapp.fragments.StoreFragment;
import com.melneno.aapp.util.BaseActivity;

/**
 * Launcher screen: pages the three home tabs and counts each start for the rating prompt that
 * BaseActivity shows on back.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The first launch date is kept once set; RateApp's "later" removes both keys.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("rate_launch_count", settings.getInt("rate_launch_count", 0) + 1);
        if (settings.getLong("rate_date_firstlaunch", 0) == 0) {
            editor.putLong("rate_date_firstlaunch", System.currentTimeMillis());
        }
        editor.commit();

        // FragmentPagerAdapter hands each page its visible hint, on which the tab loads its feed.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new PlaylistsFragment();
                } else if (position == 1) {
                    return new PortfolioFragment();
                }
                return new StoreFragment();
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.tabs)[position];
            }
        });
    }
}
