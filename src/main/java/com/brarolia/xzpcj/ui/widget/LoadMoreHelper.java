package com.brarolia.xzpcj.ui.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 加载更多: add to a RecyclerView (addOnScrollListener); while enabled, scrolling down to the
 * last items calls onLoadMore() once for each length of the list (a page that adds items lets
 * the next one load; setLoadMoreEnabled(true) lets the same length load again).
 */
public abstract class LoadMoreHelper extends RecyclerView.OnScrollListener {

    /** How many items before the end loading starts. */
    private static final int THRESHOLD = 1;

    private boolean enabled;
    /**
     * -1: no load asked for since creation or the last setLoadMoreEnabled.
     */
    private int loadedAtCount = -1;

    public LoadMoreHelper(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Called when the list is scrolled near its end while loading more is enabled.
     */
    public abstract void onLoadMore();

    public void setLoadMoreEnabled(boolean enabled) {
        this.enabled = enabled;
        loadedAtCount = -1;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls can reach the end.
        if (dy > 0) {
            check(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Also checks when a scroll settles, except at the very top. So a list too short to scroll
        // does not load on idle.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
            check(recyclerView);
        }
    }

    private void check(RecyclerView recyclerView) {
        if (!enabled) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (manager == null || adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // Already asked at this length: wait until a page adds items, so one scroll does not fire
        // many loads.
        if (count == 0 || count == loadedAtCount) {
            return;
        }
        // With 20 items and THRESHOLD 1, loading starts once item 18 is visible.
        if (lastVisiblePosition(manager) >= count - 1 - THRESHOLD) {
            loadedAtCount = count;
            onLoadMore();
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // Other layout managers give NO_POSITION (-1).
        return RecyclerView.NO_POSITION;
    }
}
