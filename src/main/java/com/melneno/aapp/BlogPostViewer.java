/*
 * Shows one blog post: it builds a list screen whose header holds a 16:9 hero image, the posted
 * time and share buttons, then fetches the post as JSON over the network and fills the header and
 * the list from it. onCreate wires the views and hands the element and image-URL lists to the
 * adapter, then calls LoadBlog. On success the response callback sets the header, refills both
 * lists in place and notifies the adapter; on failure it shows a tap-to-retry bar that calls
 * LoadBlog again. The progress spinner is hidden on either outcome.
 */
package com.melneno.aapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.melneno.aapp.adapter.BlogElementAdapter;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.model.BlogElement;
import com.melneno.aapp.util.CommonUtils;
import com.melneno.aapp.util.SocialSharing;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogPostViewer extends Activity {

    /**
     * Record id read from the intent's "recordId" extra; it stays null if the activity was started
     * without an intent.
     */
    public String itemId;
    public String title;
    public String shareUrl;
    /**
     * Two-letter device language code, sent as the lang query parameter so the feed can answer in
     * that language.
     */
    public String systemLanguage;
    /**
     * Display width in pixels; it sizes the hero image and is also handed to the adapter.
     */
    private int screenWidth;

    private ProgressBar spinner;
    private ListView listView;
    private FrameLayout nativeAdLayout;
    private TextView posted_time;
    private ImageView socialFacebook;
    private ImageView socialTwitter;
    private ImageView socialUrl;
    private ImageView socialShare;
    private ProgressBar imageLoadingSpinner;
    private View heroImageHolder;
    private LinearLayout tapToRetry;

    private View heroImage;

    private TextView stickyTitle;

    /**
     * Shared with the adapter from onCreate, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private List<BlogElement> blogElementList = new ArrayList<>();

    private BlogElementAdapter adapter;

    /**
     * URLs of the post's images in their order of appearance; each image element's imgPosition
     * indexes into this list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();


    /**
     * Toggles the small spinner over the hero image while that one image loads, hiding it on both
     * success and failure.
     */
    private SimpleImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            imageLoadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            imageLoadingSpinner.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            imageLoadingSpinner.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //language of device
        systemLanguage = Locale.getDefault().getLanguage();

        // itemId must be read before LoadBlog runs at the end of onCreate, because it becomes the
        // value query parameter.
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("recordId");
        }

        //close all notifications
        String ns = Context.NOTIFICATION_SERVICE;
        // cancelAll clears every notification this app has shown.
        NotificationManager mNotificationManager = (NotificationManager) BlogPostViewer.this.getSystemService(ns);
        mNotificationManager.cancelAll();


        // Set the content view
        setContentView(R.layout.blog_post_viewer);

        listView = (ListView) findViewById(R.id.listView);

        tapToRetry = (LinearLayout) findViewById(R.id.tap_to_retry);
        // Hidden until a request fails; the error listener shows it again.
        tapToRetry.setVisibility(View.GONE);

        stickyTitle = (TextView) findViewById(R.id.stickyTitle);
        stickyTitle.setTypeface(CommonUtils.getFont(getApplicationContext(), "fonts/Roboto-Bold.ttf"));
        //screen width
        DisplayMetrics metrics = new DisplayMetrics();
        BlogPostViewer.this.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        spinner = (ProgressBar) findViewById(R.id.progressSpinner);
        spinner.setVisibility(View.VISIBLE);


        LayoutInflater inflaterGeneral = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the header's final size comes from the explicit layout
        // params set below.
        View vGeneral = inflaterGeneral.inflate(R.layout.blog_post_viewer_header, null);


        // hero image fills the screen width with a 16:9 aspect ratio
        heroImageHolder = vGeneral.findViewById(R.id.heroImageHolder);
        ViewGroup.LayoutParams lpx = heroImageHolder.getLayoutParams();
        lpx.width = screenWidth;

        // Height is nine sixteenths of the width. For example, a width of 1080 gives 607.5, which
        // the cast truncates to 607.
        lpx.height = (int) (lpx.width * 0.5625);
        heroImageHolder.requestLayout();

        heroImage = vGeneral.findViewById(R.id.heroImage);


        nativeAdLayout = (FrameLayout) vGeneral.findViewById(R.id.nativeAdHolder);

        imageLoadingSpinner = (ProgressBar) vGeneral.findViewById(R.id.loading);

        socialFacebook = (ImageView) vGeneral.findViewById(R.id.socialFacebook);
        // The four share buttons stay hidden until a response has supplied the share URL and title
        // they use.
        socialFacebook.setVisibility(View.GONE);

        socialTwitter = (ImageView) vGeneral.findViewById(R.id.socialTwitter);
        socialTwitter.setVisibility(View.GONE);

        socialUrl = (ImageView) vGeneral.findViewById(R.id.socialUrl);
        socialUrl.setVisibility(View.GONE);

        socialShare = (ImageView) vGeneral.findViewById(R.id.socialShare);
        socialShare.setVisibility(View.GONE);

        posted_time = (TextView) vGeneral.findViewById(R.id.posted_time);


        // The header is added before setAdapter. As a header it sits at list position 0, ahead of
        // the blog elements.
        listView.addHeaderView(vGeneral);

        adapter = new BlogElementAdapter(this, blogElementList, screenWidth, imageUrls);
        listView.setAdapter(adapter);

        // The spinner was made visible just above, so it shows until the response or error
        // callback hides it.
        LoadBlog(itemId, systemLanguage);


        // Retry hides the bar and shows the spinner again, then reissues the same request with the
        // same id and language.
        tapToRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tapToRetry.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                LoadBlog(itemId, systemLanguage);
            }
        });

    }

    /**
     * Builds the feed URL from the record id, the language and the local API version, then queues
     * a GET on the app's shared request queue. The listeners run on the main thread, so they
     * update views directly.
     */
    protected void LoadBlog(String recordId, String lang) {

        // Uri.encode escapes the id and language, so characters such as & or spaces cannot break
        // the query string.
        String url = "https://www.blog-feed.example/feeds/googlePlay.json?query=blog_post&value=" + Uri.encode(recordId) + "&lang=" + Uri.encode(lang) + "&v=" + CommonUtils.getLocalApiVersion(this);


        JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Hidden before parsing, so the spinner also goes away when the JSON turns out to
                // be malformed.
                hidePDialog();

                try {


                    tapToRetry.setVisibility(View.GONE);


                    requestNewNativeAd();
                    requestNewInterstitial();


                    // postedOn is parsed as a long before it is formatted. If this key or any
                    // later required key is missing, a JSONException skips the rest of the block,
                    // so the share buttons stay hidden.
                    posted_time.setText(getResources().getString(R.string.posted_by) + " SAMPLE AUTHOR. " + (CommonUtils.getDate(Long.parseLong(response.getString("postedOn")))));
                    title = response.getString("title");
                    stickyTitle.setText(title);
                    // shareUrl and title are fields, so the click listeners below read them when
                    // clicked, not when they are created.
                    shareUrl = response.getString("url");
                    String imageUrl = response.getString("image");

                    // heroImage is declared as a View but is cast to ImageView here, so the
                    // heroImage id must be an ImageView in the header layout.
                    ImageLoader.getInstance()
                            .displayImage(imageUrl, (ImageView) heroImage, animateFirstListener);

                    socialFacebook.setVisibility(View.VISIBLE);
                    // share on Facebook
                    socialFacebook.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SocialSharing.shareOnFacebook(getApplicationContext(), shareUrl, title);
                        }
                    });

                    socialTwitter.setVisibility(View.VISIBLE);
                    // share on Twitter
                    socialTwitter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SocialSharing.shareOnTwitter(getApplicationContext(), shareUrl, title);
                        }
                    });

                    socialUrl.setVisibility(View.VISIBLE);
                    // copy the link to the clipboard
                    socialUrl.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SocialSharing.copyToClipboard(getApplicationContext(), shareUrl, "en");
                        }
                    });

                    socialShare.setVisibility(View.VISIBLE);
                    // generic share
                    socialShare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            SocialSharing.shareToAll(getApplicationContext(), shareUrl);
                        }
                    });


                    // Throws if "elements" is absent, after the header has already been filled in.
                    JSONArray elements = response.getJSONArray("elements");

                    // The element and image lists are emptied first, so a later response replaces
                    // them instead of adding to them.
                    blogElementList.clear();
                    imageUrls.clear();

                    // Counts image elements only. For example, types [1, 2, 0, 2] give the two
                    // images positions 0 and 1, matching their indexes in imageUrls.
                    int imagePosition = 0;

                    //append elements into our element list
                    for (int elm = 0; elm < elements.length(); elm++) {
                        JSONObject elementRecord = elements.getJSONObject(elm);

                        //Set the data into our singular element in memory, then push it into our list
                        BlogElement e = new BlogElement();

                        // Type 1 is HTML text, 2 is an image, 3 is a YouTube id and 0 is a
                        // description. Any other type value still adds an element that has only
                        // its type set.
                        if (elementRecord.getInt("type") == 1) {
                            e.setHtmlText(elementRecord.getString("text"));
                        } else if (elementRecord.getInt("type") == 2) {
                            e.setThumbnailUrl(elementRecord.getString("image"));
                            // add this image to our array to be used for fullscreen
                            imageUrls.add(elementRecord.getString("image"));
                            e.setImgPosition(imagePosition);
                            // The JSON number arrives as a double and goes through BigDecimal to
                            // become the float the element stores.
                            e.setAspect(BigDecimal.valueOf(elementRecord.getDouble("aspect")).floatValue());
                            imagePosition++;
                        } else if (elementRecord.getInt("type") == 3) {
                            e.setYouTubeId(elementRecord.getString("youtubeId"));

                        } else if (elementRecord.getInt("type") == 0) {
                            e.setDescText(elementRecord.getString("desc"));
                        }
                        e.setElementType(elementRecord.getInt("type"));
                        blogElementList.add(e);
                    }


                    // tracker

                    Tracker t = ((AppController) getApplication()).getDefaultTracker();
                    t.setScreenName("Blog: " + title);
                    t.enableAdvertisingIdCollection(true);
                    t.send(new HitBuilders.ScreenViewBuilder().build());

                    // end tracker

                } catch (JSONException e) {
                    // An exception partway through the loop leaves the lists holding only the
                    // elements parsed so far. The tracker hit is then not sent.
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the list shows whatever was loaded.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(VolleyLog.TAG, "Error: " + error.getMessage());
                // Only the retry bar is shown here. The header and list keep whatever an earlier
                // successful response put in them.
                tapToRetry.setVisibility(View.VISIBLE);
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the spinner again when the activity is torn down.
        hidePDialog();
    }

    /**
     * The null check lets this be called even if spinner was never assigned.
     */
    private void hidePDialog() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, as when it is opened directly, the main
        // screen is started so that back does not leave the app. In every case the slide
        // transition is applied and the activity finishes.
        if (isTaskRoot()) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private void requestNewInterstitial() {
    }

    private void requestNewNativeAd() {
    }


}
