/*
 * Robolectric tests of the paged video lists: a category list, a main-category list and the search
 * results activity. The first page shows a full-screen spinner, and each later page shows a footer
 * spinner while it loads. A later page is asked for when scrollToEnd selects the last row and lays
 * the list out again. Expected counts add one for the footer view.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melneno.aapp.model.ListRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VideoListTest extends AppHost {

    private static ListView list(VideoList activity) {
        return (ListView) activity.findViewById(R.id.item_list);
    }

    /**
     * Brings the last video row into view and runs a layout pass, which is what makes the list ask
     * for its next page.
     */
    private static void scrollToEnd(ListView list) {
        // the last row above the loader footer
        list.setSelection(list.getCount() - 2);
        // the layout tells the scroll listener; the answer waits for the main looper
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), list.getHeight());
    }

    @Test
    public void categoryPagesItsVideosWithTheFirstPageAndFooterSpinners() throws Exception {
        // Only create runs here, so both spinners can be checked before the rest of the lifecycle
        // starts the first load.
        ActivityController<VideoList> controller = Robolectric.buildActivity(VideoList.class,
                extras("pageTitle", "Cooking", "catType", "category", "catId", "1")).create();
        VideoList activity = controller.get();
        final View spinner = activity.findViewById(R.id.progressSpinner);
        final View footerSpinner = activity.findViewById(R.id.endlessSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, footerSpinner.getVisibility());
        controller.start().postCreate(null).resume().visible();
        final ListView list = list(activity);
        assertEquals("Cooking", activity.getSupportActionBar().getTitle());

        // One page of ten videos plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        assertEquals(View.GONE, spinner.getVisibility());
        // Category rows carry row type 3; main-category rows carry type 2 in the next test.
        assertEquals(3, ((ListRow) list.getAdapter().getItem(0)).getRowType());

        scrollToEnd(list);
        assertEquals(View.VISIBLE, footerSpinner.getVisibility());
        // The second page adds two videos, 12 in all.
        waitFor(() -> list.getAdapter().getCount() == 12 + 1);
        waitFor(() -> footerSpinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());

        // row 3 holds video 104, of type 4
        View row = row(list, 3);
        assertEquals("45,000 views", ((TextView) row.findViewById(R.id.view_count)).getText().toString());
        // A type 4 video opens WebViewPlayer, and yt_id holds a full watch URL rather than a short
        // id.
        row.performClick();
        Intent player = next(activity);
        assertEquals(WebViewPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("104 4 https://www.videoportal.example/watch/104", player.getStringExtra("recordId") + " "
                + player.getStringExtra("type") + " " + player.getStringExtra("yt_id"));
    }

    @Test
    public void mainCategoryRowsCarryTheirSubCategoryAndAFeedErrorKeepsThem() throws Exception {
        VideoList activity = start(VideoList.class, extras("pageTitle", "Food", "catType", "main_cat", "catId", "10"));
        final ListView list = list(activity);
        waitFor(() -> list.getAdapter().getCount() == 10 + 1);
        ListRow first = (ListRow) list.getAdapter().getItem(0);
        // Main-category rows keep the id of their own sub-category.
        assertEquals(2, first.getRowType());
        assertEquals(1, first.getSubCat());

        // With feed.url on a closed port the next-page load fails; the footer spinner still hides
        // and the first page's rows stay.
        System.setProperty("feed.url", CLOSED_PORT);
        scrollToEnd(list);
        final View footerSpinner = activity.findViewById(R.id.endlessSpinner);
        assertEquals(View.VISIBLE, footerSpinner.getVisibility());
        waitFor(() -> footerSpinner.getVisibility() == View.GONE);
        assertEquals(10 + 1, list.getAdapter().getCount());
    }

    @Test
    public void searchListsTheVideosWhoseTitlesHoldTheQuery() throws Exception {
        // The query is upper case and the titles are not, so this passes only if matching ignores
        // case.
        Intent search = new Intent().putExtra(SearchManager.QUERY, "CURRY");
        SearchSummery activity = start(SearchSummery.class, search);
        final ListView list = list(activity);
        assertEquals("CURRY", activity.getSupportActionBar().getTitle());
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        assertEquals("Massaman curry", ((ListRow) list.getAdapter().getItem(1)).getTitle());

        SearchSummery none = start(SearchSummery.class, new Intent().putExtra(SearchManager.QUERY, "pad thai & rice"));
        final View spinner = none.findViewById(R.id.progressSpinner);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        // The adapter inside the header and footer wrapper must be empty for a query that matches
        // no title.
        assertEquals(0, ((HeaderViewListAdapter) list(none).getAdapter()).getWrappedAdapter().getCount());
    }
}
