/*
 * Binds a list of blog elements to rows, using one of five layouts chosen by each element's
 * integer type code: an HTML description, HTML body text with tappable links, a full-width image,
 * a YouTube thumbnail, and a variant with a price. getItemViewType returns that same code, so the
 * list only hands getView a recycled row of the matching layout. That row's ViewHolder, stored as
 * the view's tag, already holds the views that type needs. Images load asynchronously through the
 * shared ImageLoader. Tapping an image opens TouchImageViewPager with the URL list given at
 * construction, and tapping a thumbnail opens VideoPlayerBlack.
 */
package com.melneno.aapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melneno.aapp.R;
import com.melneno.aapp.TouchImageViewPager;
import com.melneno.aapp.VideoPlayerBlack;
import com.melneno.aapp.model.BlogElement;
import com.melneno.aapp.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BlogElementAdapter extends BaseAdapter {
    private Activity activity;
    private List<BlogElement> blogElements;
    private LayoutInflater inflater;
    /**
     * Width that image rows are scaled to; each image row's height is derived from it, so pictures
     * span the row at their own aspect.
     */
    private int screenWidth;
    /**
     * Listener whose callbacks do nothing, passed for video thumbnails, which show no progress
     * spinner.
     */
    private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();
    /**
     * URL list handed unchanged to the image viewer on every image tap; all image rows share this
     * one list.
     */
    private ArrayList<String> imageUrls;

    public BlogElementAdapter(Activity activity, List<BlogElement> blogElements, int screenWidth, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.blogElements = blogElements;
        this.screenWidth = screenWidth;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return blogElements.size();
    }

    @Override
    public Object getItem(int location) {
        return blogElements.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks back from the end past whitespace and cuts there. For example, "ab \n" stops at 'b'
     * with i = 1 and returns "ab". Text that is all whitespace ends with i = -1 and gives an empty
     * sequence, and null gives "". This drops the trailing newlines that HTML conversion adds
     * after paragraphs.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";
        int i = source.length();
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The list keeps a separate recycle pool per returned value, which is why each branch in
        // getView can trust the holder fields of its own type.
        return ((BlogElement) getItem(position)).getElementType();
    }

    @Override
    public int getViewTypeCount() {
        // Every type code returned above must be below this count, so element types must stay in
        // the range 0 to 5.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BlogElement blogElement = blogElements.get(position);
        final int type = blogElement.getElementType();

        // Fetched lazily on the first bind and reused for every row afterwards.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ViewHolder holder = null;
        // A fresh row inflates only its type's layout and fills only that type's holder fields;
        // the other fields stay null.
        if (convertView == null) {
            try {
                holder = new ViewHolder();

                if (type == 0) {
                    convertView = inflater.inflate(R.layout.blog_element_desc, parent, false);
                    holder.aboutElement = (TextView) convertView
                            .findViewById(R.id.aboutElement);
                } else if (type == 1) {
                    convertView = inflater.inflate(R.layout.blog_element_text, parent, false);
                    holder.htmlText = (TextView) convertView
                            .findViewById(R.id.htmlText);
                } else if (type == 2) {
                    convertView = inflater.inflate(R.layout.blog_element_image, parent, false);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.spinner = (ProgressBar) convertView.findViewById(R.id.progressSpinner);
                } else if (type == 3) {
                    convertView = inflater.inflate(R.layout.blog_element_youtube, parent, false);
                    holder.youtubeVideo = (ImageView) convertView.findViewById(R.id.image);
                } else if (type == 4) {
                    convertView = inflater.inflate(R.layout.blog_element_variant, parent, false);
                    holder.variant = (TextView) convertView.findViewById(R.id.varient);
                    holder.price = (TextView) convertView
                            .findViewById(R.id.price);
                }

                // Tagging the holder lets later recycles skip the findViewById lookups.
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A recycled view always comes from the same type pool, so this holder has the fields
            // the branches below use.
            holder = (ViewHolder) convertView.getTag();
        }

        /* Display Data */

        if (type == 0) {
            // From API level N the flag-taking form is used; FROM_HTML_MODE_LEGACY keeps the same
            // output as the single-argument form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.aboutElement.setText(Html.fromHtml(blogElement.getDescText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.aboutElement.setText(Html.fromHtml(blogElement.getDescText()));
            }
            holder.aboutElement.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        }

        if (type == 1) {
            Spanned string = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                string = Html.fromHtml(blogElement.getHtmlText(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                string = Html.fromHtml(blogElement.getHtmlText());
            }
            holder.htmlText.setText(trimTrailingWhitespace(string));
            // Without LinkMovementMethod, links in the converted HTML would render but would not
            // respond to taps.
            holder.htmlText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.htmlText.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        }

        if (type == 2) {

            // Captured as a final local so the load callbacks below toggle this row's own spinner.
            final ProgressBar progressBar = holder.spinner;

            // Resize the imageView height to the screen width and the image aspect.
            ViewGroup.LayoutParams layoutParams = holder.image
                    .getLayoutParams();

            // The height follows the element's aspect. For example, width 1080 and aspect 0.75
            // give a height of 810, and the cast truncates any fraction. This is set before
            // loading, so the row keeps its size while the picture downloads.
            layoutParams.height = (int) (screenWidth * blogElement.getAspect());

            // Setting image
            ImageLoader.getInstance().displayImage(
                    blogElement.getThumbnailUrl(), holder.image, new SimpleImageLoadingListener() {
                        // The spinner shows when the load starts and is hidden again whether the
                        // load fails or completes.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // Opening the image viewer on selecting the image
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is set on every bind, replacing the one from the row's
                    // previous element so the tap uses the current element's image position.
                    Intent i = new Intent(v.getContext(),
                            TouchImageViewPager.class);
                    // sending image urls to next activity
                    i.putStringArrayListExtra("img_urls", imageUrls);
                    // sending position to next activity
                    i.putExtra("img_position", blogElement.getImgPosition());
                    activity.startActivity(i);
                }
            });
        }

        if (type == 3) {
            // The thumbnail URL is built from the element's video id on the public YouTube image
            // host.
            String thumbnailImageUrl = "https://i.ytimg.com/vi/" + blogElement.getYouTubeId() + "/mqdefault.jpg";

            // Setting image height
            ViewGroup.LayoutParams layoutParams = holder.youtubeVideo
                    .getLayoutParams();

            // For example, width 1080 gives 607.5, which the cast truncates to 607.
            layoutParams.height = (int) (screenWidth * 0.5625); // 16:9 aspect ratio

            // Setting image
            ImageLoader.getInstance().displayImage(
                    thumbnailImageUrl, holder.youtubeVideo, animateFirstListener);

            // Opening the video player on selecting the thumbnail
            holder.youtubeVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String.valueOf turns a null id into the text "null" instead of failing.
                    String string1 = String.valueOf(blogElement.getYouTubeId());

                    Intent i = new Intent(v.getContext(), VideoPlayerBlack.class);
                    i.putExtra("type", "1");
                    i.putExtra("yt_id", string1);
                    activity.startActivity(i);
                    // overridePendingTransition must follow startActivity to apply the slide
                    // animation to that transition.
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

        }

        if (type == 4) {
            holder.variant.setText(blogElement.getDescText());
            holder.variant.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
            // The price is shown followed by a space and the currency string resource.
            holder.price.setText(blogElement.getPrice() + " " + activity.getResources().getString(R.string.baht));
            holder.price.setTypeface(CommonUtils.getFont(convertView.getContext(), "fonts/Roboto-Regular.ttf"));
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView aboutElement;
        public TextView htmlText;
        public ImageView image;
        public ProgressBar spinner;
        public ImageView youtubeVideo;
        public TextView variant;
        public TextView price;
    }
}
