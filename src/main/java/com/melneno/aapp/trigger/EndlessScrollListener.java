package com.melneno.aapp.trigger;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * Asks for page 1 while the list is empty, then for the next page each time the end of the list
 * comes near after the previous page has added rows. A page that adds none, or never arrives,
 * ends the paging, so no page is asked twice. Header and footer rows are not counted.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // rows left below the visible ones when the next page is asked
    private int visibleThreshold = 2;
    private int currentPage = 0;
    private int rowsBeforeLoad = 0;
    private boolean loading = false;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        int rows = adapter == null ? 0 : adapter.getCount();

        // the page asked last has arrived
        if (loading && rows > rowsBeforeLoad) {
            loading = false;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            rowsBeforeLoad = rows;
            currentPage++;
            onLoadMore(currentPage, rows);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
