/*
 * Binds comment threads to rows, using a top-level or a reply layout picked by each item's thread
 * type. Both layouts expose the same view ids, so one ViewHolder shape serves both and is kept in
 * the row tag for recycling. Each bind turns the published timestamp into a capitalised relative
 * time and colours the author's name. The reply button starts CommentPostActivity for a result,
 * tagged with the comment id, author and list position.
 */
package com.melneno.aapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneno.aapp.CommentPostActivity;
import com.melneno.aapp.R;
import com.melneno.aapp.model.CommentThreadItem;
import com.melneno.aapp.trigger.AnimateFirstDisplayListener;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentThreadAdapter extends BaseAdapter {
    private static final String TAG = "CommonThreadAdapter";
    private Activity activity;
    private List<CommentThreadItem> commentThreads;
    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public CommentThreadAdapter(Activity activity, List<CommentThreadItem> commentThreads) {
        this.activity = activity;
        this.commentThreads = commentThreads;
    }

    /**
     * Parses timestamps with millisecond precision and a literal trailing 'Z'. A null input or a
     * string that does not match gives 0, which the relative-time text below measures from the
     * epoch.
     */
    public static long getDateInMillis(String srcDate) {
        if(srcDate != null) {
            SimpleDateFormat desiredFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Because the 'Z' is quoted as literal text, the parser reads no zone from the string;
            // setting UTC makes it read the clock fields as UTC.
            desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            long dateInMillis = 0;
            try {
                Date date = desiredFormat.parse(srcDate);
                dateInMillis = date.getTime();
                return dateInMillis;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return commentThreads.size();
    }

    @Override
    public Object getItem(int location) {
        return commentThreads.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Thread types 1 and 2 are the values getView handles; both stay below the view type count
        // of 3.
        return ((CommentThreadItem) getItem(position)).getThreadType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentThreadItem item = commentThreads.get(position);
        final int type = item.getThreadType();

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ViewHolder holder = null;
        if (convertView == null) {
            try {
                holder = new ViewHolder();

                // Both layouts are looked up with the same ids, so the binding code below is
                // shared and only the inflated layout differs.
                if (type == 1) {
                    convertView = inflater.inflate(R.layout.list_item_comment_top_level, parent, false);
                    holder.author_profile_image = (ImageView) convertView.findViewById(R.id.author_profile_image);
                    holder.author_display_name = (TextView) convertView
                            .findViewById(R.id.author_display_name);
                    holder.comment_html_text = (TextView) convertView.findViewById(R.id.comment_html_text);
                    holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
                    holder.comment_reply = (ImageView) convertView.findViewById(R.id.comment_reply);
                } else if (type == 2) {
                    convertView = inflater.inflate(R.layout.list_item_comment_reply, parent, false);
                    holder.author_profile_image = (ImageView) convertView.findViewById(R.id.author_profile_image);
                    holder.author_display_name = (TextView) convertView
                            .findViewById(R.id.author_display_name);
                    holder.comment_html_text = (TextView) convertView.findViewById(R.id.comment_html_text);
                    holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
                    holder.comment_reply = (ImageView) convertView.findViewById(R.id.comment_reply);
                }

                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* Display Data */

        CharSequence v_time = DateUtils.getRelativeTimeSpanString(getDateInMillis(item.getPublishedAt()),
                System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL);

        // Capitalize the first letter of string
        // which is provided by DateUtils Class.
        String time_ago = String.valueOf(v_time);
        // The relative span uses zero minimum resolution and abbreviated units. The first
        // character is upper-cased and the rest appended unchanged.
        final String v_on_time = time_ago.substring(0, 1).toUpperCase()
                + time_ago.substring(1);

        // A fixed sz query parameter is appended to the author's image URL before loading.
        ImageLoader.getInstance().displayImage(item.getAuthorProfileImageUrl() + "?sz=160",
                holder.author_profile_image, animateFirstListener);

        // The line has the form "name · time", built from the display name, the middot resource
        // and the relative time.
        String string1 = item.getAuthorDisplayName() + " " + activity.getString(R.string.middot) + " " + v_on_time;

        SpannableString str1 = SpannableString.valueOf(string1);
        // The resolved link colour goes through hex text and back to an int for the span. Because
        // the line starts with the name, indexOf finds 0, so a name "Ann" colours characters 0 to
        // 3 and leaves the separator and time uncoloured.
        str1.setSpan(new ForegroundColorSpan(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(activity, R.color.link_color)))), string1.indexOf(item.getAuthorDisplayName()), string1.indexOf(item.getAuthorDisplayName()) + item.getAuthorDisplayName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.author_display_name.setText(str1);
        holder.author_display_name.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.comment_html_text.setText(Html.fromHtml(item.getTextDisplay(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.comment_html_text.setText(Html.fromHtml(item.getTextDisplay()));
        }
        holder.comment_html_text.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));

        // Zero or fewer likes clears the text, so a recycled row does not keep the previous
        // comment's count.
        if (item.getLikeCount() > 0) {
            holder.like_count.setText(String.valueOf(item.getLikeCount()));
            holder.like_count.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        } else {
            holder.like_count.setText("");
        }

        // The listener is reset on every bind, so it captures this row's item, type and position.
        holder.comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CommentPostActivity.class);

                if (type == 1) {
                    intent.putExtra("post_to", "topLevel");
                    intent.putExtra("position", String.valueOf(position));
                } else if (type == 2) {
                    intent.putExtra("post_to", "reply");
                    intent.putExtra("position", String.valueOf(position));
                }

                intent.putExtra("parent_id", String.valueOf(item.getCommentId()));
                intent.putExtra("comment_author", String.valueOf(item.getAuthorDisplayName()));

                // The result comes back to the hosting activity's onActivityResult with request
                // code 990, carrying along the extras set above.
                activity.startActivityForResult(intent, 990);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public ImageView author_profile_image;
        public TextView author_display_name;
        public TextView comment_html_text;
        public TextView like_count;
        public ImageView comment_reply;
    }
}
