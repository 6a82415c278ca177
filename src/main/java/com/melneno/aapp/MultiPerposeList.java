package com.melneno.aapp;

import android.os.Bundle;

/**
 * VideoList of the category catId under pageTitle, for CustomListAdapter's row type 7.
 */
public class MultiPerposeList extends VideoList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("catType", "category");
        super.onCreate(savedInstanceState);
    }
}
