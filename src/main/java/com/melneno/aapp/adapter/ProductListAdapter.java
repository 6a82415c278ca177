/*
 * Backs a product list in which every row uses one full-image store layout with a thumbnail, a
 * title and a price. The view-type methods are not overridden, so all rows share a single recycled
 * layout. getView inflates that layout only when nothing is recycled, keeps its children in a
 * ViewHolder tag, and on each call rebinds the image, the text, the font and a click listener that
 * opens ProductViewer with the row's title and record id.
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

import com.melneno.aapp.ProductViewer;
import com.melneno.aapp.R;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.trigger.AnimateFirstDisplayListener;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    /**
     * Host activity, used for the inflater and for the currency string resource.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<ListRow> listRowItems;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ProductListAdapter(Activity activity, List<ListRow> feedItems) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        final ListRow row = listRowItems.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One layout serves every row, so any recycled view can be reused as it is.
        if (rowView == null) {
            try {
                rowView = inflater.inflate(R.layout.store_listview_item_full_img, parent, false);

                holder = new ViewHolder();
                holder.thumbNail = (ImageView) rowView.findViewById(R.id.thumbnail);
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.price = (TextView) rowView.findViewById(R.id.price);
                rowView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Replaced on every bind so that a recycled view opens the product it currently shows.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = String.valueOf(row.getTitle());
                String recordId = String.valueOf(row.getRecordId());
                Intent i = new Intent(v.getContext(), ProductViewer.class);
                i.putExtra("title", title);
                i.putExtra("recordId", recordId);


                // The view's context is later cast to Activity for the transition, so the list
                // must live in an Activity.
                v.getContext().startActivity(i);
                ((Activity) v.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // The image load is started again on each bind so that a recycled ImageView receives this
        // row's thumbnail.
        ImageLoader.getInstance().displayImage(row.getThumbnailUrl(), holder.thumbNail, animateFirstListener);

        holder.title.setText(row.getTitle());
        holder.title.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));

        // The price is shown as given, then a space and the currency string, with no number
        // formatting.
        holder.price.setText(row.getPrice() + " " + activity.getResources().getString(R.string.baht));
        holder.price.setTypeface(CommonUtils.getFont(rowView.getContext(), "fonts/Roboto-Regular.ttf"));

        return rowView;
    }

    /**
     * Caches the three child views that every row binds.
     */
    static class ViewHolder{
        public ImageView thumbNail;
        public TextView title;
        public TextView price;
    }

}
