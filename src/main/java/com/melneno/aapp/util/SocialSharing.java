/*
 * Turns a link into a share action: the Facebook or Twitter share page opened as a web address, a
 * copy to the clipboard with a toast, or the system share chooser. Each started activity gets
 * FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires.
 */
package com.melneno.aapp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melneno.aapp.R;

/**
 * Share actions of the viewers' social icons. The callers pass the application context, so every
 * activity started here starts in a new task.
 */
public class SocialSharing {

    public static void shareOnFacebook(Context context, String url, String title) {
        // The title goes unused here; only the encoded link goes into the u parameter.
        open(context, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url));
    }

    public static void shareOnTwitter(Context context, String url, String title) {
        // Both values are encoded, so a title such as a&b becomes a%26b and cannot split the
        // query.
        open(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(title) + "&url=" + Uri.encode(url));
    }

    /**
     * lang goes unused; the URL serves as both the clip label and its text.
     */
    public static void copyToClipboard(Context context, String url, String lang) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    public static void shareToAll(Context context, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser wraps the send intent so the user picks the target app each time; the flag
        // goes on the chooser because that is the intent started.
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Shared by both social share methods: views the built address in whichever app handles it, in
     * a new task.
     */
    private static void open(Context context, String shareUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
