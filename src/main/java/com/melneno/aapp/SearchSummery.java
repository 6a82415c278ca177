package com.melneno.aapp;

import android.app.SearchManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * VideoList of the videos whose titles hold the search query, under the query as title.
 */
public class SearchSummery extends VideoList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        getIntent().putExtra("pageTitle", query);
        getIntent().putExtra("catType", "search");
        // VideoList puts catId into the URL as it is.
        getIntent().putExtra("catId", Uri.encode(query));
        super.onCreate(savedInstanceState);
    }
}
