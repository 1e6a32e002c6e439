/*
 * Checks RecyclerViewLoadMoreScrollListener on a bare RecyclerView of 30 rows, each 100 px high,
 * in a viewport 500 px high that is measured and laid out by hand. It shows that the listener asks
 * for more only near the end, asks only once until setLoaded is called, and ignores upward
 * scrolls.
 */
package com.seldario.listener;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewLoadMoreScrollListenerTest {

    /**
     * Counts how many times the load-more callback runs.
     */
    private int loads;

    @Test
    public void asksOnceNearTheEndUntilLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Measuring and laying out by hand gives the list a 400 by 500 px size without a window,
        // so 5 rows fit at a time.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);

        RecyclerViewLoadMoreScrollListener listener = new RecyclerViewLoadMoreScrollListener(manager);
        listener.setOnLoadMoreListener(() -> loads++);
        list.addOnScrollListener(listener);

        // Scrolling 1000 px down shows rows 10 to 14, with 15 rows still below, so no load is
        // expected.
        list.scrollBy(0, 1000);
        assertEquals("rows left below: no load yet", 0, loads);

        // 30 rows of 100 px in a 500 px view allow at most 2500 px of scroll, so 10000 stops at
        // the end with row 29 visible; the extra 50 px, scrolled while still loading, must not
        // cause a second load.
        list.scrollBy(0, 10000);
        list.scrollBy(0, 50);
        assertEquals(1, loads);
        assertTrue(listener.isLoading());

        listener.setLoaded();
        // 200 px up from the end shows rows 23 to 27, still near the end, yet an upward scroll
        // must not ask; the 200 px back down asks again because setLoaded cleared the loading
        // state.
        list.scrollBy(0, -200);
        assertEquals("scrolling up asks for nothing", 1, loads);
        list.scrollBy(0, 200);
        assertEquals(2, loads);
    }
}
