/*
 * Shows a product page. onCreate reads the product id from the intent, clears the app's
 * notifications, and builds a list whose header holds a square image pager, a page indicator and
 * four share buttons. It then calls LoadProductDetail. LoadProductDetail sends a Volley GET for
 * the product JSON in the device language. On success it fills the title, share link, image pager
 * and the BlogElement list that BlogElementAdapter draws, then sends an analytics screen view. On
 * failure it shows a tap-to-retry view that repeats the request, and the spinner is hidden by
 * hidePDialog on either outcome.
 */
package com.melneno.aapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melneno.aapp.trigger.AnimateFirstDisplayListener;
import com.melneno.aapp.util.CommonUtils;
import com.melneno.aapp.util.SocialSharing;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductViewer extends Activity {

    /**
     * The adapter is built with this same list, so the response handler refills it in place and
     * calls notifyDataSetChanged instead of creating a new adapter.
     */
    private List<BlogElement> blogElementList = new ArrayList<>();

    private ListView listView;
    private BlogElementAdapter elimentAdapter;

    private ProgressBar spinner;

    /**
     * Set from the "recordId" intent extra; it stays null if the extra is absent.
     */
    public String itemId;

    private ViewPager viewPager;
    private ImageAdapter imageAdapter;

    private TextView stickyTitle;

    /**
     * title and shareUrl are set by each successful response and read by the share buttons at
     * click time, so a click uses the latest loaded values.
     */
    public String title;

    public String shareUrl;

    private CirclePageIndicator indicator;

    private ImageView socialFacebook;
    private ImageView socialTwitter;
    private ImageView socialUrl;
    private ImageView socialShare;

    public String systemLanguage;

    private LinearLayout tapToRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only the language code of the default locale is kept, for example "en"; it is sent with
        // every request, including retries.
        systemLanguage = Locale.getDefault().getLanguage();
        // Get intent
        Intent intent = getIntent();

        if (intent != null) {
            itemId = intent.getStringExtra("recordId");
        }

        // Get rid of the notification item, if it exists
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just one for this product.
        notificationManager.cancelAll();

        setContentView(R.layout.blog_post_viewer);

        listView = (ListView) findViewById(R.id.listView);
        tapToRetry = (LinearLayout)findViewById(R.id.tap_to_retry);
        // The retry view stays hidden until a request fails.
        tapToRetry.setVisibility(View.GONE);

        stickyTitle = (TextView)this.findViewById(R.id.stickyTitle);
        stickyTitle.setTypeface(CommonUtils.getFont(getApplicationContext(), "fonts/Roboto-Bold.ttf"));

        // spinner progress
        spinner = (ProgressBar) findViewById(R.id.progressSpinner);
        // The spinner stays visible until the first response or error arrives.
        spinner.setVisibility(View.VISIBLE);

        // Get the window size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        LayoutInflater inflater = (LayoutInflater)getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent because it is attached to the list as a header
        // view below.
        View view = inflater.inflate(R.layout.product_viewer_header, null);

        viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        // Unselected indicator dots get a transparent fill.
        indicator.setPageColor(Color.TRANSPARENT);

        // Fix viewpager size
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager is made square at the screen width, for example 1080 by 1080 pixels on a
        // 1080-pixel-wide screen, so its height is fixed before any image loads.
        layoutParams.height = width;
        layoutParams.width = width;
        viewPager.requestLayout();

        socialFacebook = (ImageView) view.findViewById(R.id.socialFacebook);
        // The share buttons stay hidden until a response has supplied the title and share link
        // they use.
        socialFacebook.setVisibility(View.GONE);
        socialTwitter = (ImageView) view.findViewById(R.id.socialTwitter);
        socialTwitter.setVisibility(View.GONE);
        socialUrl = (ImageView) view.findViewById(R.id.socialUrl);
        socialUrl.setVisibility(View.GONE);
        socialShare = (ImageView) view.findViewById(R.id.socialShare);
        socialShare.setVisibility(View.GONE);

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view);

        elimentAdapter = new BlogElementAdapter(this, blogElementList, width, null);

        listView.setAdapter(elimentAdapter);

        // The first load uses the id and language read above; the retry listener repeats the same
        // call.
        LoadProductDetail(itemId, systemLanguage);

        tapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapToRetry.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);

                LoadProductDetail(itemId, systemLanguage);
            }
        });
    }

    protected void LoadProductDetail(final String id, final String language) {

        int localApi = CommonUtils.getLocalApiVersion(this);
        // The request URL carries the product id, the language code and the local API version as
        // query values.
        String url = "https://www.creator-app.example/feeds/googlePlay.json?query=product_detail&value=" + id + "&lang=" + language + "&v=" + localApi;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The spinner is hidden before parsing, so it disappears even if the JSON turns
                // out to be malformed.
                hidePDialog();
                try {

                    tapToRetry.setVisibility(View.GONE);

                    requestNewInterstitial();

                    // getString throws if "title" is missing, and the outer catch then skips every
                    // later step of this handler.
                    title = response.getString("title");
                    stickyTitle.setText(title);

                    shareUrl = response.getString("url");

                    List<String> imageList = new ArrayList<String>();

                    JSONArray jsonArray = response.getJSONArray("images");

                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        // Each image entry has its own catch, so one unreadable entry is skipped
                        // while the rest are kept.
                        try {
                            imageList.add(jsonArray.getString(i));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The list is turned into the array the pager adapter takes; an empty "images"
                    // array gives an adapter with zero pages.
                    imageUrls = new String[imageList.size()];
                    imageUrls = imageList.toArray(imageUrls);

                    // Every successful response creates a fresh image adapter, replacing the one
                    // from an earlier load.
                    imageAdapter = new ImageAdapter(getApplicationContext(), imageUrls);
                    viewPager.setAdapter(imageAdapter);

                    // The indicator is bound only after the pager has its adapter, so it can read
                    // the page count.
                    indicator.setViewPager(viewPager);
                    viewPager.setCurrentItem(0);

                    // Social card
                    socialFacebook.setVisibility(View.VISIBLE);
                    socialFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            SocialSharing.shareOnFacebook(getApplicationContext(), shareUrl, title);
                        }
                    });

                    socialTwitter.setVisibility(View.VISIBLE);
                    socialTwitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            SocialSharing.shareOnTwitter(getApplicationContext(), shareUrl, title);
                        }
                    });

                    socialUrl.setVisibility(View.VISIBLE);
                    socialUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            SocialSharing.copyToClipboard(getApplicationContext(), shareUrl, "en");
                        }
                    });

                    socialShare.setVisibility(View.VISIBLE);
                    socialShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            SocialSharing.shareToAll(getApplicationContext(), shareUrl);
                        }
                    });

                    // The list is cleared before refilling so a retry or repeated load does not
                    // duplicate elements.
                    JSONArray elements = response.getJSONArray("elements");
                    blogElementList.clear();

                    for (int i = 0; i < elements.length(); i++) {
                        JSONObject obj = elements.getJSONObject(i);
                        BlogElement elComponent = new BlogElement();

                        // The type number selects the fields that are read. 1 is HTML text, 2 is
                        // an image URL, 3 is a YouTube id, 4 is a variant and a price, and 0 is a
                        // description. For example, {"type":4,"variant":"Large","price":"9.99"}
                        // stores "Large" as the description text and "9.99" as the price. Any
                        // other type stores only the type itself.
                        if (obj.getInt("type") == 1) {
                            elComponent.setHtmlText(obj.getString("text"));
                        } else if (obj.getInt("type") == 2) {
                            elComponent.setThumbnailUrl(obj.getString("image"));
                        } else if (obj.getInt("type") == 3) {
                            elComponent.setYouTubeId(obj.getString("youtubeId"));
                        } else if (obj.getInt("type") == 4) {
                            elComponent.setDescText(obj.getString("variant"));
                            elComponent.setPrice(obj.getString("price"));
                        } else if (obj.getInt("type") == 0) {
                            elComponent.setDescText(obj.getString("desc"));
                        }

                        // The type is stored for every element, including unlisted ones, so the
                        // adapter can choose a layout from it.
                        elComponent.setElementType(obj.getInt("type"));
                        blogElementList.add(elComponent);

                    }

                    // Obtain the shared Tracker instance.
                    AppController application = (AppController) getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    // Start tracking
                    mTracker.setScreenName("Product:" + title);
                    mTracker.enableAdvertisingIdCollection(true);
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                } catch (JSONException e) {
                    // If parsing fails partway, everything applied before the failure stays,
                    // including elements already added to the list.
                    e.printStackTrace();
                }

                // The image adapter is not created yet if parsing failed early
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
                // The list refresh runs on success and on a parse failure alike, so any elements
                // parsed before a failure are still shown.
                elimentAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(VolleyLog.TAG, "Error: " + error.getMessage());
                // On a network or server error, only the retry view and the spinner change; data
                // from an earlier successful load stays on screen.
                tapToRetry.setVisibility(View.VISIBLE);
                hidePDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Converts a time in seconds to "MMM dd, yyyy" in the default time zone. For example, 86400
     * becomes 86,400,000 ms, which in UTC formats as "Jan 02, 1970".
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("MMM dd, yyyy", cal).toString();
        return date;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the spinner in case the activity is destroyed while a request is still pending.
        hidePDialog();
    }

    private void hidePDialog() {
        // The null check covers a call made before onCreate assigned the spinner.
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // When this activity is the only one in its task, MainActivity is started so going back
        // does not simply leave the app. Otherwise the normal back handling applies.
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        } else {
            super.onBackPressed();
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Replaced by each successful response with that response's image URLs.
     */
    private String[] imageUrls = {};

    private  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    // Image Slider Adapter
    static class ImageAdapter extends PagerAdapter {

        /**
         * Holds the URLs for the pages; the page count is the array's length.
         */
        private String[] IMAGE_URLS;
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        ImageAdapter(Context context, String[] urls) {
            IMAGE_URLS = urls;
            inflater = LayoutInflater.from(context);

            // Empty or failed URLs show the not-found thumbnail, and the view is reset before each
            // load so a recycled page never shows the previous image. Images are cached on disk,
            // scaled exactly, decoded as RGB_565 (2 bytes per pixel instead of 4), rotated by
            // their EXIF data, and faded in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.thumb_not_found)
                    .showImageOnFail(R.drawable.thumb_not_found)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the inflated view itself, so removing it from the container is
            // all the cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGE_URLS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The page is inflated without attaching it, then added to the container by hand
            // below.
            View imageLayout = inflater.inflate(R.layout.product_pager_image, view, false);

            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // Each page has its own spinner, shown when its image starts loading and hidden when
            // the load completes or fails.
            ImageLoader.getInstance().displayImage(IMAGE_URLS[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each failure reason is turned into a short message shown as a toast.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();

                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });

            // The page is inserted at index 0 and returned as its own key object.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem returns the page view itself, a page matches its key only
            // when the two are the same view.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so after a restore the pager gets its pages again from
            // the next response.
            return null;
        }
    }

    private void requestNewInterstitial() {

    }
}
