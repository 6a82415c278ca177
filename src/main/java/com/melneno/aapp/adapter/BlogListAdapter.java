/*
 * Shows a list of blog post summaries, each in the same row layout with a thumbnail, a title and a
 * "posted on" line. getView reuses recycled rows through a ViewHolder kept in the row's tag and
 * rebinds every field and the click listener on each call. Tapping a row opens BlogPostViewer for
 * that post, passing its title and record id as strings.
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

import com.melneno.aapp.BlogPostViewer;
import com.melneno.aapp.R;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.trigger.AnimateFirstDisplayListener;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BlogListAdapter extends BaseAdapter {
    private Activity activity;
    private List<ListRow> listRowItems;
    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public BlogListAdapter(Activity activity, List<ListRow> listRowItems) {
        this.activity = activity;
        this.listRowItems = listRowItems;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListRow listRow = listRowItems.get(position);

        // Obtained lazily on the first bind and kept for all later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ViewHolder holder = null;
        // There is only one layout, so any recycled row already carries a holder with all three
        // views looked up.
        if (convertView == null) {
            try {
                convertView = inflater.inflate(R.layout.blog_listview_item, parent, false);
                holder = new ViewHolder();

                holder.thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.postedOn = (TextView) convertView.findViewById(R.id.posted_time);

                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Setting all values in listview

        convertView.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on every bind, so a recycled row opens the post it
            // currently shows.
            @Override
            public void onClick(View v) {
                // String.valueOf turns a null title or id into the text "null" instead of failing.
                String string1 = String.valueOf(listRow.getTitle());
                String string2 = String.valueOf(listRow.getRecordId());

                // opening the selected blog post
                Intent i = new Intent(v.getContext(), BlogPostViewer.class);
                i.putExtra("title", string1);
                i.putExtra("recordId", string2);
                // The cast requires the row's context to be an Activity; the row was inflated with
                // the activity's inflater.
                v.getContext().startActivity(i);
                ((Activity) v.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Loading runs asynchronously; the shared loader ties the request to the ImageView, so a
        // recycled row shows its newest image.
        ImageLoader.getInstance().displayImage(listRow.getThumbnailUrl(),
                holder.thumbNail, animateFirstListener);
        holder.title.setText(listRow.getTitle());
        holder.title.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        // The resource label, a space and the date that CommonUtils formats from the stored
        // posting value.
        holder.postedOn.setText(activity.getResources().getString(R.string.posted_on) + " " + CommonUtils.getDate(listRow.getPostedOn()));
        holder.postedOn.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));

        return convertView;
    }

    static class ViewHolder {
        public TextView viewCount;
        public TextView title;
        public TextView postedOn;
        public ImageView thumbNail;
        public TextView vType;
    }
}
