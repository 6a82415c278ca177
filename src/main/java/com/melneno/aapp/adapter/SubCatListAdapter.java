/*
 * Binds each ListRow of the given list to a video row: a thumbnail loaded through the shared
 * ImageLoader, the title, and the view count with US digit grouping followed by the views string.
 * Rows are recycled through a ViewHolder kept in the view's tag. Each bind sets a fresh click
 * listener that starts the player class picked from the row's video type and passes the row's id,
 * title, type and video id as string extras. The list is held by reference, so changes to it show
 * after notifyDataSetChanged.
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

/**
 * Adapter for VideoList: every row, whatever its row type, is a video row, and a tap opens the
 * player for its video type.
 */
public class SubCatListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ListRow> listRowItems;
    /**
     * One listener serves every row; because its set of shown URLs is static, a thumbnail fades in
     * only on the first display of its URL anywhere in the app.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public SubCatListAdapter(Activity activity, List<ListRow> feedItems) {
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
        // The position doubles as the id, so a row's id changes when rows before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListRow row = listRowItems.get(position);
        ViewHolder holder;

        // The inflater is fetched from the activity on the first bind and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no recycled row is available: inflate one and cache its child
        // views in a ViewHolder so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_sub_cat, parent, false);
            holder = new ViewHolder();
            holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.viewCount = (TextView) convertView.findViewById(R.id.view_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again on each bind, since a recycled view still shows the previous
        // row's thumbnail, title and count until overwritten.
        ImageLoader.getInstance().displayImage(row.getThumbnailUrl(), holder.thumbNail, animateFirstListener);
        holder.title.setText(row.getTitle());
        holder.title.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        // Example: a view count of 1234567 shows as 1,234,567 followed by the views string;
        // Locale.US keeps the comma grouping whatever the device locale.
        holder.viewCount.setText(NumberFormat.getNumberInstance(Locale.US).format(row.getViewCount()) + " " + activity.getResources().getString(R.string.views));
        holder.viewCount.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));

        // The listener is replaced on every bind so a recycled view opens its current row,
        // captured as final above, not the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is compared as a string, and any value other than 3 or 4, including 0
                // from an unset field, keeps VideoPlayer.
                String type = String.valueOf(row.getVideoType());
                // 1 or 2 use VideoPlayer, 3 uses TwitchPlayer and 4 uses WebViewPlayer.
                Class<?> videoPlayer = VideoPlayer.class;
                if (type.equals("3")) {
                    videoPlayer = TwitchPlayer.class;
                } else if (type.equals("4")) {
                    videoPlayer = WebViewPlayer.class;
                }

                Intent monitorIntent = new Intent(v.getContext(), videoPlayer);
                monitorIntent.putExtra("recordId", String.valueOf(row.getRecordId()));
                // String.valueOf turns a null title or video id into the text null rather than a
                // null extra.
                monitorIntent.putExtra("title", String.valueOf(row.getTitle()));
                monitorIntent.putExtra("type", type);
                monitorIntent.putExtra("yt_id", String.valueOf(row.getYouTubeId()));
                activity.startActivity(monitorIntent);
                // Sets the slide animation for the activity just started, so it has to follow
                // startActivity directly.
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        return convertView;
    }

    /**
     * Holds a row's three child views in its tag so binds skip the lookups.
     */
    static class ViewHolder {
        public ImageView thumbNail;
        public TextView title;
        public TextView viewCount;
    }
}
