/*
 * Checks the click rules of CustomListAdapter rows and the paging of EndlessScrollListener. The
 * first test puts five ListRow types in an adapter hosted by MainActivity. Type 5 opens the app's
 * store link, type 6 switches the main ViewPager, type 7 opens MultiPerposeList for a category
 * whose list then loads, and types 0 and 8 react to no click. The second test calls onScroll by
 * hand on a ListView with a footer, showing that each page is requested once and that paging stops
 * after a page that adds no rows.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melneno.aapp.adapter.CustomListAdapter;
import com.melneno.aapp.model.ListRow;
import com.melneno.aapp.trigger.EndlessScrollListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListRulesTest extends AppHost {

    /**
     * The title is "Row" plus the type. The record id serves as the tab index for type 6 and as
     * the category id for type 7.
     */
    private static ListRow listRow(int rowType, int recordId, String subTitle) {
        ListRow row = new ListRow();
        row.setRowType(rowType);
        row.setRecordId(recordId);
        row.setTitle("Row " + rowType);
        row.setSubTitle(subTitle);
        return row;
    }

    @Test
    public void storeTabAndCategoryRowsOpenTheirPagesAndOthersDoNothing() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent());
        ListView list = new ListView(activity);
        list.setAdapter(new CustomListAdapter(activity, Arrays.asList(listRow(5, 0, "Get the app"),
                listRow(6, 2, null), listRow(7, 2, "Travel"), listRow(0, 1, null), listRow(8, 1, null))));

        onlyBrowserAnswers("http://play.google.com/store/apps/details?id=com.melneno.aapp");
        row(list, 0).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.melneno.aapp", next(activity).getDataString());

        row(list, 1).performClick();
        // Record id 2 selects the third page of the ViewPager.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        row(list, 2).performClick();
        Intent multiPurpose = next(activity);
        assertEquals(MultiPerposeList.class.getName(), multiPurpose.getComponent().getClassName());
        // The subtitle becomes the page title and the record id the category id, both passed as
        // strings.
        assertEquals("Travel 2", multiPurpose.getStringExtra("pageTitle") + " " + multiPurpose.getStringExtra("catId"));
        MultiPerposeList category = start(MultiPerposeList.class, multiPurpose);
        assertEquals("Travel", category.getSupportActionBar().getTitle());
        final ListView videos = (ListView) category.findViewById(R.id.item_list);
        // The category list ends up with two videos and one extra row, and the first video sits at
        // index 1.
        waitFor(() -> videos.getAdapter().getCount() == 2 + 1);
        assertEquals("Island hopping", ((ListRow) videos.getAdapter().getItem(1)).getTitle());

        // performClick returns true only when a click listener ran, so false for both rows means
        // neither has one, and nothing was started.
        assertFalse(row(list, 3).performClick() || row(list, 4).performClick());
        assertNull(next(activity));
    }

    @Test
    public void endlessScrollAsksEachPageOnceAndStopsAtAPageThatAddsNoRows() {
        Activity activity = start(Activity.class, new Intent());
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        List<String> rows = new ArrayList<>();
        ListView list = new ListView(activity);
        list.addFooterView(new View(activity));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));

        // The arguments are the first visible item, the visible count and the total count. With a
        // total of 1, only the footer, the first call asks for page 1; the repeat asks nothing,
        // because the total has not grown.
        listener.onScroll(list, 0, 1, 1);
        listener.onScroll(list, 0, 1, 1);
        assertEquals(Arrays.asList(1), pages);

        // page 1 arrives: the end is near only once the last rows show
        rows.addAll(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
        // The total is now 11, ten rows plus the footer. With 5 rows visible from the top, the end
        // is not yet near, so no page is requested.
        listener.onScroll(list, 0, 5, 11);
        assertEquals(Arrays.asList(1), pages);
        // Scrolling to the last rows requests page 2, and only once across these two calls.
        listener.onScroll(list, 5, 5, 11);
        listener.onScroll(list, 6, 5, 11);
        assertEquals(Arrays.asList(1, 2), pages);

        // page 2 adds nothing: no page after it
        listener.onScroll(list, 6, 5, 11);
        assertEquals(Arrays.asList(1, 2), pages);
    }
}
