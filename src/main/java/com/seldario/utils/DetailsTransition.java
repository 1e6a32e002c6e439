/*
 * A TransitionSet that animates bounds, view transforms and image matrices together, for
 * shared-element moves between fragments. The no-argument and XML constructors add only the three
 * transitions; the duration-and-delay form also sets timing and an interpolator. FragmentUtils
 * uses it with 300 ms and 100 ms.
 */
package com.seldario.utils;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.animation.AnticipateOvershootInterpolator;

public class DetailsTransition extends TransitionSet {
    public DetailsTransition() {
        init();
    }

    public DetailsTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Timing is applied to the whole set after the children are added, so it covers all three; the
     * interpolator pulls back slightly first and overshoots at the end.
     */
    public DetailsTransition(int duration, int delay) {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).
                addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform()).setDuration(duration).setStartDelay(delay).setInterpolator(new AnticipateOvershootInterpolator());
    }

    private void init() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).
                addTransition(new ChangeTransform()).
                addTransition(new ChangeImageTransform());

    }
}
