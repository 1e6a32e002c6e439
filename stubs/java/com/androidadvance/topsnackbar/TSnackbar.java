/*
 * Stand-in for the TSnackbar library (com.androidadvance.topsnackbar), which is not served by
 * Maven Central, so this small class is compiled with the app instead. It shows a message in a
 * bar at the top of the screen for a short time. The bar is built in code: a FrameLayout holding
 * a TextView with the id R.id.snackbar_text (declared in stubs/res). It is added at the top of the
 * nearest suitable parent of the given view (a CoordinatorLayout, the activity's content view, or
 * failing those the outermost FrameLayout found) and removed after the duration.
 */
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    /** About 1.5 s on screen; a positive duration is taken as milliseconds. */
    public static final int LENGTH_SHORT = -1;

    private static final int SHORT_MS = 1500;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The bar now on screen, replaced when another one is shown. */
    private static TSnackbar current;

    private final ViewGroup parent;
    private final FrameLayout barView;
    private final int duration;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();

        barView = new FrameLayout(context);
        barView.setBackgroundColor(Color.parseColor("#323232"));
        barView.setClickable(true);
        barView.setElevation(dp(context, 6));

        TextView textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(2);
        int padH = dp(context, 16);
        int padV = dp(context, 14);
        textView.setPadding(padH, padV, padH, padV);
        barView.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    /** Makes a bar for the screen that holds view; call show() to display it. */
    public static TSnackbar make(View view, String text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(parent, text, duration);
    }

    /** The bar's view; its TextView has the id R.id.snackbar_text. */
    public View getView() {
        return barView;
    }

    /** Adds the bar at the top of its parent and removes it after the duration. */
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow();
                }
            });
        }
    }

    private void showNow() {
        if (barView.getParent() != null) {
            return;
        }
        if (current != null && current != this) {
            current.dismiss();
        }
        current = this;
        ViewGroup.LayoutParams params;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            params = lp;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        parent.addView(barView, params);
        MAIN.removeCallbacks(dismissRunnable);
        MAIN.postDelayed(dismissRunnable, duration > 0 ? duration : SHORT_MS);
    }

    private void dismiss() {
        MAIN.removeCallbacks(dismissRunnable);
        if (barView.getParent() instanceof ViewGroup) {
            ((ViewGroup) barView.getParent()).removeView(barView);
        }
        if (current == this) {
            current = null;
        }
    }

    /**
     * Walks up from view: a CoordinatorLayout or the activity's content view is taken at once;
     * otherwise the outermost FrameLayout seen is used.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View v = view;
        while (v != null) {
            if (v instanceof CoordinatorLayout) {
                return (ViewGroup) v;
            }
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                }
                fallback = (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        if (fallback == null && view instanceof ViewGroup) {
            fallback = (ViewGroup) view;
        }
        return fallback;
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
