/*
 * Builds a black ViewPager in code, with no layout file, that pages through the img_urls addresses
 * with ProductViewer's ImageAdapter and opens at the img_position index.
 */
package com.melneno.aapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * A post's images full screen, one a page, opening at the tapped one (img_urls, img_position).
 */
public class TouchImageViewPager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity needs img_urls; without it the toArray call below throws.
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("img_urls");

        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new ProductViewer.ImageAdapter(this, imageUrls.toArray(new String[imageUrls.size()])));
        // With no img_position extra the pager opens at 0, the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("img_position", 0));
        setContentView(viewPager);
    }
}
