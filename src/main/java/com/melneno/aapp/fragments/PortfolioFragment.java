/*
 * Shows portfolio entries fetched from a JSON feed, one row for each element of its "items" array.
 * onCreateView builds the view once and keeps it in rootView, and it wires swipe-to-refresh and
 * the tap-to-retry panel to LoadItems. LoadItems queues a GET request. The request's callbacks
 * rebuild listRowList, which the adapter reads, then notify the adapter and clear the spinner and
 * the refresh indicator. LoadItems sets isContentLoaded itself, so onCreateView and
 * setUserVisibleHint start a load only when the page is visible, has its view, and no load has
 * been issued yet.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melneno.aapp.R;
import com.melneno.aapp.adapter.BlogListAdapter;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioFragment extends Fragment {
    private static final String TAG = "PortfolioFragment";
    private ListView listView;
    /**
     * The response callback clears and refills this list in place, so the adapter keeps reading
     * the same list object.
     */
    private List<ListRow> listRowList = new ArrayList<>();
    private LinearLayout tapToRetry;
    private ProgressBar spinner;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BlogListAdapter adapter;
    /**
     * Kept across view recreation, so the layout, its listeners and the loaded rows survive when
     * the view is rebuilt.
     */
    private View rootView;
    private String systemLanguage;
    /**
     * Set by every LoadItems call once its request is queued, whether or not the request later
     * succeeds. After a failed first load, only the retry panel or a swipe loads again.
     */
    private boolean isContentLoaded = false;


    public PortfolioFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The default locale's language code, read on each view creation and passed to every load.
        systemLanguage = Locale.getDefault().getLanguage();

        // Built once per instance. On reuse, the cached view is detached from its old parent,
        // because a view with a parent cannot be added to another container.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.basic_listview, container, false);
            tapToRetry = (LinearLayout) rootView.findViewById(R.id.tap_to_retry);
            tapToRetry.setVisibility(View.GONE);

            spinner = (ProgressBar) rootView.findViewById(R.id.progressSpinner);
            spinner.setVisibility(View.GONE);

            listView = (ListView) rootView.findViewById(R.id.item_list);
            listView.setDivider(null);
            listView.setDividerHeight(0);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refreshing items
                    LoadItems(systemLanguage);
                }
            });

            adapter = new BlogListAdapter(getActivity(), listRowList);
            listView.setAdapter(adapter);

            // Shown at build time; a response or an error hides it through hidePDialog.
            spinner.setVisibility(View.VISIBLE);

            tapToRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tapToRetry.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    LoadItems(systemLanguage);
                }
            });

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // A page told it is visible before it had its view loads now.
        if (getUserVisibleHint() && !isContentLoaded) {
            // The flag is not updated here, because LoadItems sets it.
            LoadItems(systemLanguage);
        }

        // Sent on every onCreateView, including when the cached view is reused.
        Tracker tracker = ((AppController) getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName("Portfolio");
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    /**
     * The URL carries the language and the local API version. The request goes on the shared
     * Volley queue, and its callbacks run later.
     */
    protected void LoadItems(String systemLanguage) {

        String latestBlogUrl = "https://www.feeds-host.example/feeds/googlePlay.json?" +
                "query=portforlio&lang=" + systemLanguage + "&v=" + CommonUtils.getLocalApiVersion(getActivity());

        JsonObjectRequest blogRequest = new JsonObjectRequest(Request.Method.GET,
                latestBlogUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hidePDialog();
                        // Cleared first, so a refresh replaces the rows instead of adding to them.
                        listRowList.clear();

                        // Parsing json object response
                        // response will be a json object
                        try {

                            // One try covers the whole loop, so a bad item stops parsing and only
                            // the rows before it are kept. Example: if the third of 5 items lacks
                            // postedOn, 2 rows are shown. A missing "items" key leaves the list
                            // empty.
                            JSONArray items = response.getJSONArray("items");

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject blogObj = items.getJSONObject(i);

                                ListRow listRow = new ListRow();
                                listRow.setRecordId(blogObj.getInt("id"));
                                listRow.setTitle(blogObj.getString("title"));
                                listRow.setThumbnailUrl(blogObj.getString("image"));
                                listRow.setPostedOn(blogObj.getInt("postedOn"));
                                listRowList.add(listRow);
                            }


                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh animation. For retry or first loads, the
                        // indicator is already off.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // This is read before the indicator is cleared. A failed swipe keeps the current
                // rows and shows no retry panel; any other failure shows the panel.
                if (!swipeRefreshLayout.isRefreshing()) {
                    tapToRetry.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                hidePDialog();

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(blogRequest);
        isContentLoaded = true;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // The hint can arrive before onCreateView. With rootView null, the load is left to
        // onCreateView, because the callbacks use the views and adapter built there. The
        // assignment below repeats what LoadItems already does.
        if (visible && !isContentLoaded && rootView != null) {
            PortfolioFragment.this.LoadItems(systemLanguage);
            isContentLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * The null check covers destruction before onCreateView has assigned spinner.
     */
    private void hidePDialog() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

}
