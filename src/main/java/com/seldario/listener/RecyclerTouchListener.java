/*
 * Turns touches on a RecyclerView's rows into click and long-click callbacks. Each intercepted
 * event first records the RecyclerView and builds the gesture detector if it is missing. It then
 * passes the event to the detector only when a row lies under the finger. A tap is reported when
 * the detector accepts the finishing touch. A long press is reported from inside the detector,
 * against the RecyclerView recorded last.
 */
package com.seldario.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView. It may be built before the screen
 * has a context or a list (the fragments build it in a field initializer), so it works on the
 * RecyclerView it is handed at touch time.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final ClickListener clickListener;
    private GestureDetector gestureDetector;
    /**
     * Replaced on every intercepted event with the list that sent it, so long presses look up rows
     * in the list being touched.
     */
    private RecyclerView recyclerView;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        // With a null context, the detector is built on the first touch from the RecyclerView's
        // own context.
        if (context != null) {
            gestureDetector = createGestureDetector(context);
        }
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the lifting
                // touch of a tap, and that triggers onClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) when the row is no longer
                    // bound to the adapter.
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The field is updated before the detector is used, so a long press from this sequence
        // uses this list.
        recyclerView = rv;
        if (gestureDetector == null) {
            gestureDetector = createGestureDetector(rv.getContext());
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The && stops early, so touches over empty space, or with no listener, never reach the
        // detector.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never takes over the touch stream, so rows and scrolling still get every
        // event; for the same reason onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
