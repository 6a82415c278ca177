/*
 * Shows a paginated list of videos for one category, fetched page by page from a JSON feed and
 * appended as the user scrolls. onCreate reads the page title, category type and id from the
 * intent and builds the list with a loading footer. It installs a scroll listener whose onLoadMore
 * calls customLoadMoreDataFromApi with the page number. Each response replaces the list on page 1
 * and appends on later pages, then notifies the adapter. The center spinner covers page 1 and the
 * footer spinner later pages.
 */
package com.melneno.aapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melneno.aapp.adapter.SubCatListAdapter;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.trigger.EndlessScrollListener;
import com.melneno.aapp.util.BaseActivity;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoList extends BaseActivity{

	private static final String TAG = VideoList.class.getSimpleName();

	/**
	 * Category id and type from the intent; catType is sent as the query parameter and also picks
	 * the row type of each item.
	 */
	private String catId;
	private String catType;
	/**
	 * Backing list handed to SubCatListAdapter; responses mutate it in place.
	 */
	private List<ListRow> listRowList = new ArrayList<ListRow>();
	private ListView listView;
	private String systemLanguage;
	/**
	 * Center spinner for page 1; hidePDialog sets the field to null after hiding it.
	 */
	private ProgressBar spinner;
    /**
     * Footer spinner shown while later pages load.
     */
    private ProgressBar endlessSpinner;
    private Toolbar mToolbar;

    // subcat list adapter
    private SubCatListAdapter adapter;

	private String pageTitle;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		systemLanguage = Locale.getDefault().getLanguage();

		Intent listDetailsFromPreviousPage = getIntent();
		if (listDetailsFromPreviousPage != null) {
            pageTitle = listDetailsFromPreviousPage.getStringExtra("pageTitle");
            catType = listDetailsFromPreviousPage.getStringExtra("catType");
            catId = listDetailsFromPreviousPage.getStringExtra("catId");
		}
		setContentView(R.layout.list_items);

        listView = (ListView) findViewById(R.id.item_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // footer
        View loadMoreView = getLayoutInflater().inflate(R.layout.list_row_footer_loader, listView, false);
        // The footer is added with no data object and as not selectable.
        listView.addFooterView(loadMoreView, null, false);

        // toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        endlessSpinner = (ProgressBar) loadMoreView.findViewById(R.id.endlessSpinner);
        spinner = (ProgressBar) findViewById(R.id.progressSpinner);
        // The center spinner starts hidden; onLoadMore shows it for page 1.
        spinner.setVisibility(View.GONE);

        // improve scrolling performance
        boolean pauseOnScroll = true;
        boolean pauseOnFling = true;
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        listView.setOnScrollListener(listener);

        // load endless list, passed each scroll by a pause listener that replaces the one above
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling, new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list

                if (page == 1){
                    // Page 1 is a fresh load and uses the center spinner; later pages show the
                    // footer spinner under the existing rows.
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    endlessSpinner.setVisibility(View.VISIBLE);
                }
                // The page number goes into the request URL and is also read by the response
                // handler to choose between replacing and appending.
                customLoadMoreDataFromApi(page, systemLanguage);
            }
        }));

        // add ListRow to the adapter
        adapter = new SubCatListAdapter(this, listRowList);
        listView.setAdapter(adapter);

        Tracker mTracker = ((AppController) getApplication()).getDefaultTracker();
        // One screen view per creation, named after the page title from the intent.
        mTracker.setScreenName(pageTitle);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The toolbar becomes the action bar before its up button and title are set.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle);

        // request new interstitial ad
        requestNewInterstitial();
	}

    // Append more data (pagination) into the listView from the data object
    protected void customLoadMoreDataFromApi(int page, String systemLanguage)
    {
        // json object request
        String urlJsonObj = "https://www.videoportal.example/feeds/googlePlay.json?query="
                + catType
                + "&value=" + catId
                + "&page=" + page
                + "&lang=" + systemLanguage
                + "&v=" + CommonUtils.getLocalApiVersion(this);

        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonObj, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Both spinners are hidden on every response.
                        endlessSpinner.setVisibility(View.GONE);
                        hidePDialog();

                        // clear list if in first page
                        if (page == 1) {
                            // Page 1 replaces the list; other pages append, so page 2 with 20
                            // videos adds 20 rows after those of page 1.
                            listRowList.clear();
                        }
                        try {
                            // get video json from response
                            JSONArray feedArray = response.getJSONArray("videos");

                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedObj = feedArray.getJSONObject(i);

                                ListRow row = new ListRow();
                                row.setRecordId(feedObj.getInt("id"));
                                row.setTitle(feedObj.getString("title"));
                                row.setVideoType(feedObj.getInt("vType"));
                                row.setYouTubeId(feedObj.getString("youtubeId"));
                                row.setThumbnailUrl(feedObj.getString("image"));
                                row.setViewCount(feedObj.getInt("viewCount"));

                                // main_cat items carry a subCat id and use row type 2, category
                                // items use row type 3; for any other catType neither branch sets
                                // a row type.
                                if ( catType.equals("main_cat")) {
                                    row.setSubCat(feedObj.getInt("subCat"));
                                    row.setRowType(2);
                                }

                                if (catType.equals("category")) {
                                    row.setRowType(3);
                                }

                                listRowList.add(row);
                            }
                        } catch (JSONException e) {
                            // A bad item stops the loop; rows parsed before it are kept and the
                            // adapter is still notified.
                            e.printStackTrace();
                        }

                        // refresh the list
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // On error both spinners are hidden and the list keeps its rows.
                endlessSpinner.setVisibility(View.GONE);

                // hide loader
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hidePDialog();
	}

	private void hidePDialog() {
		// One-shot: nulling the field makes every later call do nothing.
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
			spinner = null;
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();

        // close activity
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
	}

    private void requestNewInterstitial() {
    }
}
