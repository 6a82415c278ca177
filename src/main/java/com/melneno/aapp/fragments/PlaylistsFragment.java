/*
 * Shows video playlists fetched from a JSON feed: a header row for each category, followed by one
 * row for each of its videos. onCreateView builds the view once and keeps it in rootView, and it
 * wires both swipe-to-refresh and the tap-to-retry panel to LoadPlaylists. LoadPlaylists queues a
 * request. The request's callbacks rebuild listRowList, which the adapter reads, then notify the
 * adapter and clear the spinner and the refresh indicator. The first fetch waits until the page is
 * both visible and has its view; onCreateView and setUserVisibleHint each check this, and the one
 * that makes the call sets isContentLoaded.
 */
package com.melneno.aapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melneno.aapp.R;
import com.melneno.aapp.adapter.CustomListAdapter;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsFragment extends Fragment {
    private static final String TAG = "PlaylistsFragment";

    /**
     * Shared by the adapter and the response callback. It is cleared and refilled in place, so the
     * adapter keeps reading the same list object.
     */
    private List<ListRow> listRowList = new ArrayList<>();
    private LinearLayout tapToRetry;
    private ProgressBar spinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    private CustomListAdapter adapter;
    /**
     * Kept for the life of the instance, so the inflated layout, its listeners and the loaded rows
     * survive when the fragment's view is destroyed and built again.
     */
    private View rootView;
    private String systemLanguage;
    /**
     * Marks that the first load was started. It is set only right after a LoadPlaylists call from
     * onCreateView or setUserVisibleHint.
     */
    private boolean isContentLoaded = false;

    public PlaylistsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read on every view creation, so later loads use the current default locale's language
        // code, for example "en".
        systemLanguage = Locale.getDefault().getLanguage();

        // Inflation and wiring run once per instance. On later calls the cached view is detached
        // from its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
            tapToRetry = (LinearLayout) rootView.findViewById(R.id.tap_to_retry);
            tapToRetry.setVisibility(View.GONE);
            listView = (ListView) rootView.findViewById(R.id.item_list);
            listView.setDivider(null);
            listView.setDividerHeight(0);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refreshing items
                    LoadPlaylists(systemLanguage);
                }
            });

            spinner = (ProgressBar) rootView.findViewById(R.id.progressSpinner);
            spinner.setVisibility(View.GONE);

            adapter = new CustomListAdapter(getActivity(), listRowList);
            listView.setAdapter(adapter);

            // The spinner is shown as soon as the view is built, before any request exists;
            // hidePDialog hides it when a response or an error arrives.
            spinner.setVisibility(View.VISIBLE);

            tapToRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tapToRetry.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    LoadPlaylists(systemLanguage);
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // A page told it is visible before it had its view loads now.
        if (getUserVisibleHint() && !isContentLoaded) {
            LoadPlaylists(systemLanguage);
            isContentLoaded = true;
        }

        // A screen view hit is sent on every onCreateView, including when the cached view is
        // reused, so each rebuild of the view sends another hit.
        Tracker tracker = ((AppController) getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName("Videos");
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    /**
     * The parameter shadows the field, and every caller passes the field. The URL carries the
     * language and the app's local API version. The request goes on the shared Volley queue, so
     * its callbacks run later on the main thread.
     */
    protected void LoadPlaylists(String systemLanguage) {

        String playlistApiUrl = "https://www.feeds-host.example/feeds/googlePlay.json?" +
                "query=playlists&lang=" + systemLanguage + "&v=" + CommonUtils.getLocalApiVersion(getActivity());

        // A JsonArrayRequest with no body issues a GET and expects a top-level JSON array of
        // category objects.
        JsonArrayRequest playlistRequest = new JsonArrayRequest(playlistApiUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                hidePDialog();
                // Cleared before parsing, so a refresh replaces the rows instead of appending to
                // them.
                listRowList.clear();

                // Row types separate headers (1) from videos (2). Example: categories holding 3
                // and 2 videos give 7 rows in this order: header, 3 videos, header, 2 videos.
                for (int i = 0; i < response.length(); i++) {
                    // The try covers one category. A missing or mistyped key keeps the rows
                    // already added for that category, skips the rest of it and moves on to the
                    // next one. Example: if the second of 3 videos lacks youtubeId, the header and
                    // the first video stay.
                    try {
                        JSONObject responseObject = response.getJSONObject(i);
                        ListRow listRowCat = new ListRow();
                        listRowCat.setTitle(responseObject.getString("catTitle"));
                        listRowCat.setMainCat(responseObject.getInt("catId"));
                        listRowCat.setRowType(1);
                        listRowList.add(listRowCat);

                        JSONArray videoItems = responseObject.getJSONArray("videos");
                        for (int j = 0; j < videoItems.length(); j++) {
                            ListRow listRow = new ListRow();
                            JSONObject videoObject = (JSONObject) videoItems.get(j);
                            listRow.setRecordId(videoObject.getInt("id"));
                            listRow.setTitle(videoObject.getString("vTitle"));
                            listRow.setSubTitle(videoObject.getString("subCatTitle"));
                            listRow.setThumbnailUrl(videoObject.getString("vImage"));
                            listRow.setViewCount(videoObject.getInt("viewCount"));
                            listRow.setVideoType(videoObject.getInt("vType"));
                            listRow.setYouTubeId(videoObject.getString("youtubeId"));
                            listRow.setRowType(2);
                            listRowList.add(listRow);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // notifying list adapter about data changes
                // so that it renders the list view with updated data
                adapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation. For loads not started by a swipe, the
                // indicator is already off.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // This is checked before the indicator is cleared below. A failed swipe refresh
                // leaves the current rows on screen with no retry panel, while a failed first or
                // retry load shows the panel.
                if (!swipeRefreshLayout.isRefreshing()) {
                    tapToRetry.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(playlistRequest);

    }

    /**
     * The hint can arrive before onCreateView. The rootView check leaves that case to
     * onCreateView, because the request's callbacks use the views and adapter built there.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // The first load is deferred until the fragment is visible and has its view. In this class
        // the flag is set only here and in onCreateView, so swipe and retry loads never change it.
        if (visible && !isContentLoaded && rootView != null) {
            PlaylistsFragment.this.LoadPlaylists(systemLanguage);
            isContentLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the spinner in case a request is still pending when the fragment goes away.
        hidePDialog();
    }

    /**
     * The null check covers a fragment destroyed before onCreateView ever ran, when spinner is
     * still unset.
     */
    private void hidePDialog() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
