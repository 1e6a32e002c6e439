/*
 * Stand-in for the TSnackbar library (com.androidadvance.topsnackbar), which is not served by
 * Maven Central, so this small class is compiled with the app instead. It shows a message in a
 * bar at the top of the screen for a short time. The bar is built in code: a FrameLayout holding
 * a TextView with the id R.id.snackbar_text (declared in stubs/res). It is added at the top of the
 * activity's content view, in place of a bar still shown there, and removed after the duration.
 */
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {

    /** About 1.5 s on screen. */
    public static final int LENGTH_SHORT = 1500;

    private final ViewGroup content;
    private final FrameLayout barView;
    private final int duration;

    private TSnackbar(View view, CharSequence text, int duration) {
        content = view.getRootView().findViewById(android.R.id.content);
        this.duration = duration;
        barView = new FrameLayout(view.getContext());
        barView.setBackgroundColor(Color.parseColor("#323232"));
        barView.setClickable(true);
        barView.setElevation(dp(6));

        TextView textView = new TextView(view.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(2);
        textView.setPadding(dp(16), dp(14), dp(16), dp(14));
        barView.addView(textView);
    }

    /** Makes a bar for the screen that holds view; call show() to display it. */
    public static TSnackbar make(View view, String text, int duration) {
        return new TSnackbar(view, text, duration);
    }

    /** The bar's view; its TextView has the id R.id.snackbar_text. */
    public View getView() {
        return barView;
    }

    /** Adds the bar at the top of the content view and removes it after the duration. */
    public void show() {
        View shown = content.findViewById(R.id.snackbar_text);
        if (shown != null) {
            content.removeView((View) shown.getParent());
        }
        content.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The bar is removed after duration milliseconds with no slide in or out, unlike the
        // library, which animates it.
        content.postDelayed(() -> content.removeView(barView), duration);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                barView.getResources().getDisplayMetrics()));
    }
}
