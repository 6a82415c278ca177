/*
 * Checks the comment thread list and the reply screen under Robolectric. Comments built by the
 * helper go into a CommentThreadAdapter on a plain ListView, and the rows are checked for their
 * layout, author styling, rendered HTML and like counts, including a recycled row. A reply row's
 * reply control starts CommentPostActivity for a result, and the second test starts that screen
 * with the same extras. It then checks that posting empty text keeps the screen open and that
 * posting real text returns it.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melneno.aapp.adapter.CommentThreadAdapter;
import com.melneno.aapp.model.CommentThreadItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CommentsTest extends AppHost {

    /**
     * Builds a comment whose id is "c" plus its thread type, so both top-level comments get c1 and
     * the reply gets c2, the parent_id the reply intent must carry. The text holds a bold tag, so
     * the row's plain text shows that the markup was rendered and not printed.
     */
    private static CommentThreadItem comment(int threadType, String author, int likes, String publishedAt) {
        CommentThreadItem item = new CommentThreadItem();
        item.setThreadType(threadType);
        item.setCommentId("c" + threadType);
        item.setAuthorDisplayName(author);
        item.setAuthorProfileImageUrl(feedUrl + "/img/author.png");
        item.setTextDisplay("Nice <b>video</b>");
        item.setLikeCount(likes);
        item.setPublishedAt(publishedAt);
        return item;
    }

    @Test
    public void threadShowsCommentsAndRepliesAndReplyOpensThePostScreen() {
        Activity activity = start(Activity.class, new Intent());
        ListView list = new ListView(activity);
        // Thread type 1 gives a top-level row and type 2 a reply. Bob and Cem have no likes and no
        // date, and Cem's position is used below to check recycling.
        list.setAdapter(new CommentThreadAdapter(activity, Arrays.asList(
                comment(1, "Ann", 3, "2001-02-03T04:05:06.000Z"), comment(2, "Bob", 0, null), comment(1, "Cem", 0, null))));

        View top = row(list, 0);
        View reply = row(list, 1);
        // a reply is the top-level row, indented
        assertTrue(top instanceof LinearLayout && reply instanceof FrameLayout && reply.getPaddingLeft() > 0);
        TextView author = (TextView) top.findViewById(R.id.author_display_name);
        // The author row reads the name, a middle dot, then a date starting with a capital letter
        // formatted from Ann's timestamp. Only that shape is checked, not the exact date text.
        assertTrue(author.getText().toString().matches("Ann \u00b7 [A-Z].*"));
        // The first three characters, the name "Ann", carry a span in the link color.
        ForegroundColorSpan[] spans = ((Spanned) author.getText()).getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(activity, R.color.link_color), spans[0].getForegroundColor());
        assertEquals("Nice video", ((TextView) top.findViewById(R.id.comment_html_text)).getText().toString());
        assertEquals("3", ((TextView) top.findViewById(R.id.like_count)).getText().toString());
        // A like count of zero shows as empty text, not as "0".
        assertEquals("", ((TextView) reply.findViewById(R.id.like_count)).getText().toString());
        // the liked comment's row, recycled for a comment without likes
        View recycled = list.getAdapter().getView(2, top, list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.like_count)).getText().toString());

        reply.findViewById(R.id.comment_reply).performClick();
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(990, post.requestCode);
        assertEquals(CommentPostActivity.class.getName(), post.intent.getComponent().getClassName());
        // The position extra is the row's list index as a string, 1 for Bob's reply, and parent_id
        // is Bob's comment id.
        assertEquals("reply 1 c2 Bob", post.intent.getStringExtra("post_to") + " " + post.intent.getStringExtra("position")
                + " " + post.intent.getStringExtra("parent_id") + " " + post.intent.getStringExtra("comment_author"));
    }

    @Test
    public void postScreenReturnsTheTextWithTheExtrasAndStaysWhileEmpty() {
        CommentPostActivity activity = start(CommentPostActivity.class,
                extras("post_to", "reply", "position", "1", "parent_id", "c2", "comment_author", "Bob"));
        EditText text = (EditText) activity.findViewById(R.id.commentText);
        // The hint is built from the comment_author extra.
        assertEquals("Reply to Bob", text.getHint().toString());

        // With no text, posting keeps the screen open and only shows a toast.
        activity.findViewById(R.id.postButton).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());

        text.setText("Thanks!");
        activity.findViewById(R.id.postButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the typed text, with parent_id and post_to passed through from the
        // start extras.
        assertEquals("Thanks! c2 reply", result.getStringExtra("text") + " " + result.getStringExtra("parent_id")
                + " " + result.getStringExtra("post_to"));
    }
}
