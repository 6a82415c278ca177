/*
 * Plays one Twitch stream chosen by the launching intent and shows its title, view count,
 * description, share buttons and a list of newest videos fetched from a JSON feed. onCreate reads
 * the intent extras, sizes the player to 16:9 of the screen width and builds the list header. It
 * then calls doLayout, whose first run starts LoadLatestVideos; later loads come only from
 * swipe-to-refresh. The response handler fills the header views, clears and refills listRowList,
 * the list given to the adapter, and then notifies the adapter. doLayout rearranges player and
 * details for fullscreen, landscape and portrait, and runs again on each configuration change
 * delivered to the activity.
 */
package com.melneno.aapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melneno.aapp.adapter.PlayerViewListAdapter;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.util.CommonUtils;
import com.melneno.aapp.util.SharedPreferenceUtility;
import com.melneno.aapp.util.SocialSharing;
import com.melneno.aapp.util.TwitchVideoView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is silenced for the whole class; the newer calls made here, setStatusBarColor and
 * the two-argument Html.fromHtml, are each guarded by an SDK_INT check instead.
 */
@SuppressLint("NewApi")
public class TwitchPlayer extends Activity {

    // log tag
    private static final String TAG = WebViewPlayer.class.getSimpleName();

    // video elements
    private View videoDetails;
    /**
     * Intent extra "yt_id", handed to the player view in onCreate to select the stream; null if
     * the extra is absent.
     */
    public String video_id;
    /**
     * Intent extra "recordId", sent as the value parameter of every feed request, so each refresh
     * asks for the same record.
     */
    public String recordId;
    /**
     * Intent extra "type", read in onCreate and kept as a public field.
     */
    public String video_type;
    /**
     * Pixel width taken from the window in onCreate and from resources in onConfigurationChanged;
     * the portrait player height is derived from it.
     */
    private int screenWidth;
    private SwipeRefreshLayout swipeRefreshVideoDetails;
    /**
     * Container for everything but the player; doLayout hides it in fullscreen and landscape and
     * shows it only in portrait.
     */
    private View otherViews;
    /**
     * Root layout whose orientation doLayout switches: horizontal for fullscreen and landscape,
     * vertical for portrait.
     */
    private LinearLayout baseLayout;
    /**
     * Its layout params are cast to LinearLayout.LayoutParams in doLayout, so the player must stay
     * a direct child of a LinearLayout.
     */
    private TwitchVideoView TwitchplayerView;

    // video info
    private TextView videoTitle;
    /**
     * Shows the view count with US digit grouping followed by the views string.
     */
    private TextView videoViews;
    /**
     * Arrow that flips between down and up as the description is folded or unfolded.
     */
    private ImageView videoDescToggleImg;
    private TextView videoDescription;
    /**
     * Clickable row in the list header that toggles videoDescription.
     */
    private LinearLayout videoDescToggle;

    // list
    private ListView newetVideoList;

    // language
    private String systemLanguage;

    // latest videos
    private List<ListRow> listRowList = new ArrayList<>();
    /**
     * Shown until the first feed response; hideLatestVideoPDialog sets it to null, which makes
     * that method act only once.
     */
    private ProgressBar newestVideoProgressSpinner;
    /**
     * Adapter over listRowList; the response handler mutates that list and then calls
     * notifyDataSetChanged.
     */
    private PlayerViewListAdapter newestVideoAdapter;
    /**
     * Set by the first doLayout so that configuration changes do not refetch the feed; later
     * reloads go through the swipe listener.
     */
    private boolean isLatestVideosLoaded = false;

    // fullscreen
    private boolean always_fullscreen_in_landscape;

    // social sharing
    private ImageView socialFacebook;
    private ImageView socialTwitter;
    private ImageView socialUrl;
    private ImageView socialShare;

    // native ad
    private FrameLayout nativeAdLayout;

    // spinner
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check whether the WebView needs an update
        if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            // Below Android N the WebView is checked first; when CommonUtils reports an update is
            // needed, this activity is finished and UpdateWebview is started.
            if (CommonUtils.isWebviewUpdateRequired(TwitchPlayer.this)) {
                Intent webviewIntent = new Intent(TwitchPlayer.this, UpdateWebview.class);
                this.finish();
                startActivity(webviewIntent);
            }
        }

        // Language code of the default locale, such as "en", sent as the lang parameter of every
        // feed request.
        systemLanguage = Locale.getDefault().getLanguage();

        // black status bar
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // get data from intent
        Intent videoDetailsFromPreviousPage = getIntent();
        // Any extra missing from the intent leaves its field null, and string concatenation then
        // puts the text "null" into the request URL.
        if (videoDetailsFromPreviousPage != null) {
            recordId = videoDetailsFromPreviousPage.getStringExtra("recordId");
            video_type = videoDetailsFromPreviousPage.getStringExtra("type");
            video_id = videoDetailsFromPreviousPage.getStringExtra("yt_id");
        }

        // fullscreen in landscape preference
        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true when the user never set the preference. When off, the orientation is
        // fixed here with NOSENSOR; when on, doLayout requests SENSOR on each non-fullscreen
        // layout.
        always_fullscreen_in_landscape = defaultSharedPref.getBoolean("always_fullscreen_in_landscape", true);
        if (!always_fullscreen_in_landscape) {
            // SCREEN_ORIENTATION_NOSENSOR ignores the orientation sensor
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        // get current screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel width, measured again on each configuration change, used for the 16:9 height:
        // 1080 px wide gives 1080 * 0.5625 = 607.5, truncated to 607 px.
        screenWidth = displaymetrics.widthPixels;

        // set main content view
        setContentView(R.layout.twitch_player);
        baseLayout = (LinearLayout) findViewById(R.id.layout);
        otherViews = findViewById(R.id.other_views);

        // swipe refresh on video details
        swipeRefreshVideoDetails = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_video_details);
        // Pulling down reloads the feed without touching isLatestVideosLoaded; both the response
        // and the error handler switch the refresh indicator off.
        swipeRefreshVideoDetails.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshVideoDetails.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadLatestVideos(systemLanguage);
            }
        });

        videoDetails = findViewById(R.id.video_details);
        // Details stay hidden until hideLatestVideoPDialog first runs.
        videoDetails.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Header and footer are inflated without a parent and attached to the ListView below, so
        // they scroll together with the video rows.
        View loadVideoListHeader = inflater.inflate(R.layout.video_player_list_header, null);
        View loadVideoListFooter = inflater.inflate(R.layout.video_player_list_footer, null);

        videoTitle = (TextView) loadVideoListHeader.findViewById(R.id.video_title);

        videoViews = (TextView) loadVideoListHeader.findViewById(R.id.video_views);

        videoDescription = (TextView) loadVideoListHeader.findViewById(R.id.video_description);
        // LinkMovementMethod makes the links in the HTML-parsed description clickable.
        videoDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // The description starts folded; the toggle below opens it.
        videoDescription.setVisibility(View.GONE);

        // social icons
        socialFacebook = (ImageView) loadVideoListHeader.findViewById(R.id.socialFacebook);
        // Share icons stay hidden until a response supplies the title and URL their click handlers
        // capture.
        socialFacebook.setVisibility(View.GONE);
        socialTwitter = (ImageView) loadVideoListHeader.findViewById(R.id.socialTwitter);
        socialTwitter.setVisibility(View.GONE);
        socialUrl = (ImageView) loadVideoListHeader.findViewById(R.id.socialUrl);
        socialUrl.setVisibility(View.GONE);
        socialShare = (ImageView) loadVideoListHeader.findViewById(R.id.socialShare);
        socialShare.setVisibility(View.GONE);

        // fold and unfold description
        videoDescToggleImg = (ImageView) loadVideoListHeader.findViewById(R.id.video_description_toggle_img);
        videoDescToggleImg.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_600_24dp);
        videoDescToggle = (LinearLayout) loadVideoListHeader.findViewById(R.id.video_description_toggle);
        videoDescToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description's visibility is the only toggle state: GONE opens it and shows
                // the up arrow, any other value folds it and shows the down arrow.
                if (videoDescription.getVisibility() == View.GONE)
                {
                    videoDescription.setVisibility(View.VISIBLE);
                    videoDescToggleImg.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_600_24dp);
                }
                else
                {
                    videoDescription.setVisibility(View.GONE);
                    videoDescToggleImg.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_600_24dp);
                }
            }
        });

        // ad layout
        nativeAdLayout = (FrameLayout) loadVideoListHeader.findViewById(R.id.native_ad_holder);

        // spinner
        newestVideoProgressSpinner = (ProgressBar) findViewById(R.id.newestVideoProgressSpinner);

        // assign video list
        newetVideoList = (ListView) findViewById(R.id.newest_video_list);
        // Together these two calls remove the separators between rows.
        newetVideoList.setDivider(null);
        newetVideoList.setDividerHeight(0);
        // Header and footer go in before setAdapter; on Android versions before KitKat ListView
        // only accepts headers added before an adapter is set. Both count as list positions.
        newetVideoList.addHeaderView(loadVideoListHeader);
        newetVideoList.addFooterView(loadVideoListFooter);

        // add listRowList to the adapter and list
        newestVideoAdapter = new PlayerViewListAdapter(this, listRowList);
        // The adapter is given listRowList itself; the feed handler clears and refills that same
        // list object rather than assigning a new one to the field.
        newetVideoList.setAdapter(newestVideoAdapter);


        // load twitch stream
        TwitchplayerView = (TwitchVideoView) findViewById(R.id.twitch_web_view);
        // Initial size before doLayout runs: full screen width and a 16:9 height, for example 720
        // px wide gives 720 * 0.5625 = 405 px tall.
        ViewGroup.LayoutParams TwitchlayoutParams = TwitchplayerView.getLayoutParams();
        TwitchlayoutParams.width = screenWidth;
        // 16:9 player height
        TwitchlayoutParams.height = (int) (screenWidth * 0.5625);
        TwitchplayerView.requestLayout();
        TwitchplayerView.setAllowAutomaticNativeFullscreen(true);
        TwitchplayerView.setAutoPlay(true);
        TwitchplayerView.setVideoId(video_id, true);

        // The first layout also starts the initial feed load, through isLatestVideosLoaded.
        doLayout();

        // request native ad
        requestNewNativeAd();

        // request new interstitial ad
        requestNewInterstitial();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width is read again here because the value from onCreate belongs to the old orientation;
        // doLayout then sizes the player from the new width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        doLayout();
    }

    /**
     * Chooses one of three arrangements from the player's fullscreen state and the current
     * orientation, editing the existing layout param objects in place.
     */
    private void doLayout() {
        LinearLayout.LayoutParams playerParams =
                (LinearLayout.LayoutParams) TwitchplayerView.getLayoutParams();

        // When in fullscreen, the visibility of all other views than the player should be set to
        // GONE and the player should be laid out across the whole screen.
        if (TwitchplayerView.isFullscreen()) {
            playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            otherViews.setVisibility(View.GONE);
            baseLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // otherViews is made visible first and then hidden again in the landscape branch, so
            // only portrait leaves it shown.
            ViewGroup.LayoutParams otherViewsParams = otherViews.getLayoutParams();
            otherViews.setVisibility(View.VISIBLE);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Width 0 with weight 1 gives the player all leftover width in the horizontal base
                // layout; with otherViews gone, that is the whole screen.
                otherViewsParams.width = 0;
                playerParams.width = 0;
                playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                playerParams.weight = 1;
                otherViewsParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                otherViews.setVisibility(View.GONE);
                baseLayout.setOrientation(LinearLayout.HORIZONTAL);

                // With the preference on, both branches hand orientation back to the sensor, so
                // rotating the device moves between the landscape and portrait layouts.
                if (always_fullscreen_in_landscape) {
                    // SCREEN_ORIENTATION_SENSOR lets the sensor decide the orientation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else {
                otherViewsParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // 16:9 player height
                playerParams.height = (int) (screenWidth * 0.5625);
                playerParams.weight = 0;
                otherViewsParams.height = 0;
                baseLayout.setOrientation(LinearLayout.VERTICAL);

                if (always_fullscreen_in_landscape) {
                    // SCREEN_ORIENTATION_SENSOR lets the sensor decide the orientation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
        // load all videos on first layout only
        if (isLatestVideosLoaded == false) {
            // Runs only on the first call; the flag is set as soon as the request is queued, not
            // when the response arrives.
            LoadLatestVideos(systemLanguage);
            isLatestVideosLoaded = true;
        }
    }

    // load videos from API
    protected void LoadLatestVideos(String systemLanguage)
    {
        // get gcm from preference
        String gcm = SharedPreferenceUtility.getString(getApplicationContext(), "registration_id");

        // json object request
        String urlJsonObj = "https://www.videoportal.example/feeds/googlePlay.json?query=video&value="
                + recordId
                + "&lang=" + systemLanguage
                + "&v=" + CommonUtils.getLocalApiVersion(this)
                + "&gcmId=" + gcm;

        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonObj, null,
                new Response.Listener<JSONObject>() {

                    // Volley delivers this callback on the main thread, so views are updated
                    // directly.
                    @Override
                    public void onResponse(JSONObject response) {

                        // The first response reveals the details panel, even if its content later
                        // fails to parse.
                        hideLatestVideoPDialog();

                        try {
                            // Title and URL are held in finals so the share click handlers below
                            // can capture them.
                            final String video_title = response.getString("title");
                            final String shareUrl = response.getString("url");

                            // set latest video title and views
                            videoTitle.setText(response.getString("title"));
                            videoTitle.setTypeface(CommonUtils.getFont(getApplicationContext(), "fonts/Roboto-Regular.ttf"));
                            // Example: a viewCount of 1234567 shows as "1,234,567" followed by the
                            // views string; Locale.US fixes comma grouping whatever the device
                            // locale.
                            videoViews.setText(NumberFormat.getNumberInstance(Locale.US).format(response.getInt("viewCount")) + " " + getResources().getString(R.string.views));
                            videoViews.setTypeface(CommonUtils.getFont(getApplicationContext(), "fonts/Roboto-Regular.ttf"));
                            // Plain text is set first and then replaced by the HTML-parsed text
                            // below.
                            videoDescription.setText(response.getString("description"));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From N the two-argument fromHtml with legacy mode is used, older
                                // versions use the one-argument form; trailing whitespace is
                                // trimmed because block tags leave trailing newlines in the parsed
                                // text.
                                videoDescription.setText(CommonUtils.trimTrailingWhitespace(Html.fromHtml(response.getString("description"), Html.FROM_HTML_MODE_LEGACY)));
                            } else {
                                videoDescription.setText(CommonUtils.trimTrailingWhitespace(Html.fromHtml(response.getString("description"))));
                            }
                            videoDescription.setTypeface(CommonUtils.getFont(getApplicationContext(), "fonts/Roboto-Regular.ttf"));

                            // social facebook icon
                            socialFacebook.setVisibility(View.VISIBLE);
                            socialFacebook.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    SocialSharing.shareOnFacebook(
                                            getApplicationContext(),
                                            shareUrl,
                                            video_title
                                    );
                                }
                            });

                            // social twitter icon
                            socialTwitter.setVisibility(View.VISIBLE);
                            socialTwitter.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    SocialSharing.shareOnTwitter(
                                            getApplicationContext(),
                                            shareUrl,
                                            video_title
                                    );
                                }
                            });

                            // social url icon
                            socialUrl.setVisibility(View.VISIBLE);
                            socialUrl.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    // Copies the share URL, with the language argument fixed to
                                    // "en".
                                    SocialSharing.copyToClipboard(
                                            getApplicationContext(),
                                            shareUrl,
                                            "en"
                                    );
                                }
                            });

                            // social share icon
                            socialShare.setVisibility(View.VISIBLE);
                            socialShare.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    SocialSharing.shareToAll(
                                            getApplicationContext(),
                                            shareUrl
                                    );
                                }
                            });

                            // get latest videos from JSON object
                            JSONArray feedArray = response.getJSONArray("latestVideos");

                            // empty the latest videos list
                            listRowList.clear();

                            // add latest videos category to list
                            ListRow headerRow = new ListRow();
                            // Row type 0 marks the section heading and each feed item gets type 1,
                            // so three latestVideos entries give four rows.
                            headerRow.setTitle(getResources().getString(R.string.newest_videos));
                            headerRow.setRowType(0);
                            listRowList.add(headerRow);

                            // add latest videos to list
                            for (int i = 0; i < feedArray.length(); i++) {
                                // A missing or mistyped key in any item throws JSONException,
                                // which ends the loop; rows added before it stay in the list and
                                // the analytics hit below is not sent.
                                JSONObject feedObj = feedArray.getJSONObject(i);

                                ListRow row = new ListRow();
                                row.setRecordId(feedObj.getInt("id"));
                                row.setTitle(feedObj.getString("title"));
                                row.setVideoType(feedObj.getInt("vType"));
                                row.setYouTubeId(feedObj.getString("youtubeId"));
                                row.setThumbnailUrl(feedObj.getString("image"));
                                row.setViewCount(feedObj.getInt("viewCount"));
                                row.setRowType(1);
                                listRowList.add(row);
                            }

                            // A screen view named after the video title is sent on each
                            // successfully parsed response, so every refresh sends another hit.
                            Tracker mTracker = ((AppController) getApplication()).getDefaultTracker();
                            mTracker.setScreenName("Twitch: " + video_title);
                            mTracker.enableAdvertisingIdCollection(true);
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                        } catch (JSONException e) {
                            // Parse errors are only printed; the adapter is still notified and the
                            // refresh indicator stopped afterwards.
                            e.printStackTrace();
                        }

                        // refresh the list
                        newestVideoAdapter.notifyDataSetChanged();

                        // stop refreshing icon
                        swipeRefreshVideoDetails.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the header and list keep their previous content.
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // stop refreshing icon
                swipeRefreshVideoDetails.setRefreshing(false);

                // hide loader
                hideLatestVideoPDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a destroy that happens before any response has arrived.
        hideLatestVideoPDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also reveals the details panel if the feed has not answered yet; the player view
        // is paused together with the activity.
        hideLatestVideoPDialog();
        TwitchplayerView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the player that onPause paused.
        TwitchplayerView.onResume();
    }

    private void hideLatestVideoPDialog() {
        // The null check plus clearing the field make this one-shot: only the first caller hides
        // the spinner and shows videoDetails.
        if (newestVideoProgressSpinner != null) {
            newestVideoProgressSpinner.setVisibility(View.GONE);
            newestVideoProgressSpinner = null;

            // show videoDetails
            videoDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves player fullscreen and keeps the activity open.
        if (TwitchplayerView.isFullscreen()) {
            TwitchplayerView.hideVideoView();
        } else {
            // When this activity is the only one in its task, MainActivity is started so that back
            // lands inside the app instead of leaving it.
            if(isTaskRoot()){
                startActivity(new Intent(this, MainActivity.class));
            }else {
                super.onBackPressed();
            }
            // clear the web view
            TwitchplayerView.loadUrl("");

            // close activity
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    private void requestNewInterstitial() {
    }

    private void requestNewNativeAd()
    {
    }

}
