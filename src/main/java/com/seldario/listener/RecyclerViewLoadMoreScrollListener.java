package com.seldario.listener;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page once the user scrolls down near the end of the list, then stays in the
 * loading state, asking for nothing more, until setLoaded() is called.
 */
public class RecyclerViewLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * How many rows before the last one count as near the end.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    private final StaggeredGridLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public RecyclerViewLoadMoreScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Downward scrolls only, and none while a page is pending. This keeps one request in
        // flight until setLoaded() clears the flag.
        if (dy <= 0 || loading) {
            return;
        }
        int lastVisibleItem = -1;
        // A staggered grid has one last visible position per span. The furthest one decides.
        // Passing null lets the layout manager allocate the array.
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            lastVisibleItem = Math.max(lastVisibleItem, position);
        }
        // Example: with 20 items and a furthest visible position of 18, 18 + 2 >= 20, so the next
        // page is asked for.
        if (lastVisibleItem + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            // Set before the callback, so a scroll during onLoadMore asks for nothing more. It
            // stays set even when no listener is attached.
            loading = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }
}
