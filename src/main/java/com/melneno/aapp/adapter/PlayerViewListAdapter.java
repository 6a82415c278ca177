/*
 * Backs the list on a player screen with two row layouts: type 0 is a plain title header, and type
 * 1 is a video row with a thumbnail, a title and a formatted view count. getView inflates the
 * layout for the row's type once, keeps its children in a ViewHolder tag, and rebinds the text on
 * every call. Clicking a video row starts the player activity that matches the row's video type
 * and finishes the current activity, so the new player replaces the current screen instead of
 * stacking on top of it.
 */
package com.melneno.aapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneno.aapp.R;
import com.melneno.aapp.TwitchPlayer;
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

public class PlayerViewListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ListRow> listRowItems;
    /**
     * Set inside the click listener from the row's video type right before the Intent is built.
     */
    private Class<?> videoPlayer;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public PlayerViewListAdapter(Activity activity, List<ListRow> items) {
        this.activity = activity;
        this.listRowItems = items;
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so row types here must be 0 or 1 to fit the view-type range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListRow item = (ListRow) getItem(position);
        return item.getRowType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListRow row = listRowItems.get(position);
        // Goes through getItemViewType, so the layout choice and the recycling type always agree.
        int rowType = getItemViewType(position);
        View rowView = convertView;
        ViewHolder holder = null;

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view already has the layout for this type, because the list only reuses views
        // of the same view type.
        if (rowView == null) {
            try {
                holder = new ViewHolder();

                if(rowType == 0){
                    rowView = inflater.inflate(R.layout.list_row_header_noimage_nolink, parent, false);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                }else if(rowType == 1){
                    rowView = inflater.inflate(R.layout.list_row_sub_cat, parent, false);
                    holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) rowView.findViewById(R.id.title);
                    holder.viewCount = (TextView) rowView.findViewById(R.id.view_count);
                }

                rowView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.title.setText(row.getTitle());
        holder.title.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));

        // Only video rows get a click listener, a thumbnail and a view count; header rows show
        // just their title.
        if(rowType == 1){
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = String.valueOf(row.getVideoType());
                    String recordId = String.valueOf(row.getRecordId());
                    String yt_id = String.valueOf(row.getYouTubeId());

                    // Types "1" and "2" share VideoPlayer, "3" opens TwitchPlayer and "4" opens
                    // WebViewPlayer.
                    if (type.equals("1") || type.equals("2")) {
                        videoPlayer = VideoPlayer.class;
                    } else if (type.equals("3")) {
                        videoPlayer = TwitchPlayer.class;
                    } else if (type.equals("4")) {
                        videoPlayer = WebViewPlayer.class;
                    }

                    Intent monitorIntent = new Intent(v.getContext(), videoPlayer);
                    monitorIntent.putExtra("recordId", recordId);
                    monitorIntent.putExtra("type", type);
                    monitorIntent.putExtra("yt_id", yt_id);

                    // Starts from the view's context, which the next steps cast to Activity, so
                    // the list must be inflated from an Activity; finishing it afterwards means
                    // Back skips the screen that launched the new player.
                    v.getContext().startActivity(monitorIntent);
                    ((Activity) v.getContext()).finish();
                    ((Activity) v.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            // The shared listener handles the display of each loaded thumbnail.
            ImageLoader.getInstance().displayImage(row.getThumbnailUrl(), holder.thumbNail, animateFirstListener);

            // For example, a view count of 1500 shows as "1,500" followed by the views string,
            // because the US format groups thousands with commas.
            holder.viewCount.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getViewCount()) + " "+ activity.getResources().getString(R.string.views));
            holder.viewCount.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));
        }

        return rowView;
    }

    /**
     * Only the fields that belong to the row's layout are set.
     */
    static class ViewHolder{
        public ImageView thumbNail;
        public TextView title;
        public TextView nextLink;
        public TextView viewCount;
    }

}
