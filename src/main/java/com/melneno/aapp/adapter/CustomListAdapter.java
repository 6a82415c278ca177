/*
 * Backs a ListView whose rows come in nine layouts picked by each ListRow's row type.
 * getItemViewType returns that type, so the list only hands back recycled views of the same
 * layout. getView inflates the matching layout once, caches its child views in a ViewHolder kept
 * as the view's tag, and then fills in the text, font and thumbnail on every call. Rows of types 1
 * to 7 also get a click listener that either opens another activity or the app's store page, or
 * switches a ViewPager page in the hosting activity. The hosting Activity supplies the inflater,
 * the string resources and the target for startActivity.
 */
package com.melneno.aapp.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneno.aapp.BlogPostViewer;
import com.melneno.aapp.MultiPerposeList;
import com.melneno.aapp.ProductViewer;
import com.melneno.aapp.R;
import com.melneno.aapp.TwitchPlayer;
import com.melneno.aapp.VideoList;
import com.melneno.aapp.VideoPlayer;
import com.melneno.aapp.WebViewPlayer;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.trigger.AnimateFirstDisplayListener;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CustomListAdapter extends BaseAdapter {

    /**
     * Host activity, used for the inflater, string resources, starting activities, transitions and
     * finding the ViewPager.
     */
    private Activity activity;
    /**
     * Created lazily on the first getView call and reused after that.
     */
    private LayoutInflater inflater;
    private List<ListRow> listRowItems;
    /**
     * Written by the type 2/3/4 click listener just before it builds the Intent, so it only lives
     * from one click to the next.
     */
    private Class<?> viewerClass;
    /**
     * One listener instance is shared by every thumbnail load in this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Keeps the caller's list itself, not a copy, so the adapter shows whatever that list holds
     * when the views are bound.
     */
    public CustomListAdapter(Activity activity, List<ListRow> feedItems) {
        this.activity = activity;
        this.listRowItems = feedItems;
    }

    @Override
    public int getCount() {
        return listRowItems.size();
    }

    @Override
    public Object getItem(int location) {
        return listRowItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns; getView handles types 0
        // through 8, hence 9.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type doubles as the view type, which keeps each recycled convertView matched to
        // the layout and holder its type needs.
        ListRow item = (ListRow) getItem(position);
        return item.getRowType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        final ListRow row = listRowItems.get(position);
        int rowType = row.getRowType();

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh view is only built when nothing is recycled; a recycled view already has the
        // right layout and holder because its view type matches.
        if (rowView == null) {
            try {
                holder = new ViewHolder();

                // Each branch sets only the holder fields its layout contains, and the bind code
                // below reads only those fields for that type.
                if(rowType == 0){
                    rowView = inflater.inflate(R.layout.list_row_header_noimage_nolink, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                }else if(rowType == 1){
                    rowView = inflater.inflate(R.layout.list_row_header_noimage, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                }else if(rowType == 2){
                    rowView = inflater.inflate(R.layout.list_row_sub_cat, parent, false);
                    holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.viewCount = (TextView) rowView.findViewById(R.id.view_count);
                }else if(rowType == 3){
                    rowView = inflater.inflate(R.layout.blog_listview_item, parent, false);
                    holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.postedOn = (TextView) rowView.findViewById(R.id.posted_time);
                }else if(rowType == 4){
                    rowView = inflater.inflate(R.layout.store_listview_item, parent, false);
                    holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.price = (TextView) rowView.findViewById(R.id.price);
                }else if(rowType == 5){
                    rowView = inflater.inflate(R.layout.list_row_full_width, parent, false);
                    holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.subTitle = (TextView) rowView.findViewById(R.id.subtitle);
                }else if(rowType == 6 || rowType == 7){
                    rowView = inflater.inflate(R.layout.list_row_footer, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                }else if(rowType == 8){
                    rowView = inflater.inflate(R.layout.list_row_footer_high, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                }

                // Storing the holder as the tag lets later binds skip findViewById.
                rowView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Every layout has a title, so this runs for all types.
        holder.title.setText(row.getTitle());
        holder.title.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));

        // Only these four layouts contain a thumbnail ImageView.
        if (rowType == 2 || rowType == 3 || rowType == 4 || rowType == 5) {
            ImageLoader.getInstance().displayImage(row.getThumbnailUrl(), holder.thumbNail, animateFirstListener);
        }

        if (rowType == 2 || rowType == 3 || rowType == 4) {
            if(rowType == 2){
                // The US number format groups thousands with commas; for example, a view count of
                // 12345 becomes "12,345" followed by a space and the views string.
                holder.viewCount.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getViewCount()) + " " + activity.getResources().getString(R.string.views));
                holder.viewCount.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));
            } else if(rowType == 3) {
                holder.postedOn.setText(activity.getResources().getString(R.string.posted_on) + " " + CommonUtils.getDate(row.getPostedOn()));
                holder.postedOn.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));
            } else if(rowType == 4) {
                // The price is concatenated as it is, with no number formatting, followed by the
                // currency string.
                holder.price.setText(row.getPrice() + " " + activity.getResources().getString(R.string.baht));
                holder.price.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));
            }

            // A new listener is set on every bind so that it captures the current row and replaces
            // any listener left from the row this view showed before.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String recordId = String.valueOf(row.getRecordId());
                    String title = String.valueOf(row.getTitle());

                    // The video type is turned into a string and then compared against the string
                    // codes below.
                    String type = String.valueOf(row.getVideoType());
                    String yt_id = String.valueOf(row.getYouTubeId());
                    // Rechecks the type on the captured row; it matches rowType, because rowType
                    // was read from the same row.
                    if (row.getRowType() == 2) {
                        if (type.equals("1") || type.equals("2")) {
                            viewerClass = VideoPlayer.class;
                        } else if (type.equals("3")) {
                            viewerClass = TwitchPlayer.class;
                        } else if (type.equals("4")) {
                            viewerClass = WebViewPlayer.class;
                        }
                    } else if (row.getRowType() == 3) {
                        viewerClass = BlogPostViewer.class;
                    } else if (row.getRowType() == 4) {
                        viewerClass = ProductViewer.class;
                    }

                    // Every extra is sent as a String, including the numeric record id.
                    Intent monitorIntent = new Intent(v.getContext(), viewerClass);
                    monitorIntent.putExtra("recordId", recordId);
                    monitorIntent.putExtra("title", title);

                    // Only video rows carry the video type and the YouTube id extras.
                    if (row.getRowType() == 2) {
                        monitorIntent.putExtra("type", type);
                        monitorIntent.putExtra("yt_id", yt_id);
                    }

                    activity.startActivity(monitorIntent);
                    // Called right after startActivity, so the slide animation applies to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        // Category headers open VideoList, passing the row's main category as catId together with
        // the fixed catType "category".
        if(rowType == 1){
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String catId = String.valueOf(row.getMainCat());
                    String pageTitle = String.valueOf(row.getTitle());

                    Intent monitorIntent = new Intent(v.getContext(), VideoList.class);
                    monitorIntent.putExtra("pageTitle", pageTitle);
                    monitorIntent.putExtra("catType", "category");
                    monitorIntent.putExtra("catId", catId);

                    activity.startActivity(monitorIntent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        if(rowType == 5){
            holder.subTitle.setText(row.getSubTitle());
            holder.subTitle.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the app's own package name, so the store page shown is this app's
                    // listing.
                    Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(goToMarket);
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } catch (ActivityNotFoundException e) {
                        // No market app installed: open the store page in a browser instead
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
                    }
                }
            });
        }

        if(rowType == 6){
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the ViewPager in the host activity on each click and uses the row's
                    // record id as the page index; for example, a record id of 2 selects the third
                    // page.
                    ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(row.getRecordId());
                }
            });
        }

        if(rowType == 7){
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For this footer, the record id serves as the category id and the subtitle
                    // serves as the page title.
                    String catId = String.valueOf(row.getRecordId());
                    String pageTitle = String.valueOf(row.getSubTitle());
                    Intent monitorIntent = new Intent(v.getContext(), MultiPerposeList.class);
                    monitorIntent.putExtra("pageTitle", pageTitle);
                    monitorIntent.putExtra("catId", catId);
                    activity.startActivity(monitorIntent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        return rowView;
    }

    /**
     * Holder fields that the row's layout lacks stay null.
     */
    static class ViewHolder{
        public ImageView thumbNail;
        public TextView title;
        public TextView postedOn;
        public TextView subTitle;
        public TextView viewCount;
        public TextView price;
    }

}
