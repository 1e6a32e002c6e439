/*
 * Replaces the fragment in a container with a new instance of a given class, made through its
 * no-argument constructor, either as a fresh root with the back stack cleared first or pushed onto
 * the back stack. The shorter overloads funnel into two full versions: one plain, one with fade
 * animations and shared-element transitions. Commits allow state loss and pending transactions are
 * executed at once, so a successful load is in place when the call returns.
 * DISABLE_TRANSIT_ANIMATIONS is true only while a root load pops the back stack.
 */
package com.seldario.utils;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.seldario.R;

import java.util.HashMap;

public class FragmentUtils {

    /**
     * Created on the first getInstance call; the class keeps no per-instance state, so the one
     * object only serves the instance overloads.
     */
    private static FragmentUtils instance;

    /**
     * Any other transactionType value neither clears the back stack nor adds to it, and just
     * replaces the container's fragment.
     */
    public static final int LOAD_IN_A_ROOT = 0;
    public static final int LOAD_IN_A_BACKSTACK = 1;


    public static boolean DISABLE_TRANSIT_ANIMATIONS = false;


    private FragmentUtils() {

    }

    public static FragmentUtils getInstance() {
        if (instance == null) {
            instance = new FragmentUtils();
        }
        return instance;
    }


    /**
     * Uses the tag "fragment" and null arguments.
     */
    public void loadFragment(FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz) {
        loadFragment(fragmentManager, transactionType, containerId, newFragmentClazz, "fragment", null);
    }

    public void loadFragment(FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz, Bundle args) {
        loadFragment(fragmentManager, transactionType, containerId, newFragmentClazz, "fragment", args);
    }

    public void loadFragment(FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz, Bundle args, HashMap<String, View> sharedElements) {
        loadFragment(fragmentManager, transactionType, containerId, newFragmentClazz, "fragment", args, sharedElements);
    }

    public void loadFragment(FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz, String tag) {
        loadFragment(fragmentManager, transactionType, containerId, newFragmentClazz, tag, null);
    }

    public void loadFragment(final FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz, String tag, Bundle args) {

        if (transactionType == LOAD_IN_A_ROOT) {
            DISABLE_TRANSIT_ANIMATIONS = true;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once; the
            // flag is raised only around this pop.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            DISABLE_TRANSIT_ANIMATIONS = false;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        try {
            // Needs a public no-argument constructor; if creation fails the exception is printed,
            // nothing is committed, and the pending-transaction flush below still runs.
            Fragment newFragment = newFragmentClazz.newInstance();
            newFragment.setArguments(args);
            transaction.replace(containerId, newFragment, tag);
            switch (transactionType) {
                case LOAD_IN_A_BACKSTACK:
                    // The back stack entry is named by the same tag as the fragment, so popping by
                    // that name returns to this state.
                    transaction.addToBackStack(tag);
                    break;
                case LOAD_IN_A_ROOT:
                    break;
            }
            // Allows committing after the activity saved its state, at the cost of this change
            // being lost if that state is restored.
            transaction.commitAllowingStateLoss();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the commit synchronously; FragmentManager rejects this call from inside another
        // transaction's execution.
        fragmentManager.executePendingTransactions();

    }

    /**
     * sharedElements must not be null since it is iterated; an empty map gives a plain fade
     * replacement.
     */
    public void loadFragment(final FragmentManager fragmentManager, int transactionType, int containerId, Class<? extends Fragment> newFragmentClazz, String tag, Bundle args, HashMap<String, View> sharedElements) {
        if (transactionType == LOAD_IN_A_ROOT) {
            DISABLE_TRANSIT_ANIMATIONS = true;
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            DISABLE_TRANSIT_ANIMATIONS = false;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fade for enter, exit, pop-enter and pop-exit alike.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        try {
            Fragment newFragment = newFragmentClazz.newInstance();
            newFragment.setArguments(args);
            // DetailsTransition builds on framework transitions, ChangeTransform among them, which
            // exist only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newFragment.setSharedElementEnterTransition(new DetailsTransition(300, 100));
                newFragment.setSharedElementReturnTransition(new DetailsTransition(300, 100));
            }
            for (String key : sharedElements.keySet()) {
                View sharedElement = sharedElements.get(key);
                try {
                    // Each key is the transition name the matching view in the new fragment must
                    // carry; an element that fails is printed and skipped while the rest are still
                    // added.
                    transaction.addSharedElement(sharedElement, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            transaction.replace(containerId, newFragment, tag);
            switch (transactionType) {
                case LOAD_IN_A_BACKSTACK:
                    transaction.addToBackStack(tag);
                    break;
                case LOAD_IN_A_ROOT:
                    break;
            }
            transaction.commitAllowingStateLoss();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
             e.printStackTrace();
        }
        // Unlike the plain overload, a failure while executing is caught and printed here.
        try {
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Flushes pending commits first so the count includes them.
     */
    public int getNumberOfFragmentsInBackStack(FragmentManager fragmentManager) {
        fragmentManager.executePendingTransactions();
        return fragmentManager.getBackStackEntryCount();
    }


    /**
     * Pushes with slide animations; returns true on success and false when the fragment cannot be
     * instantiated, while other exceptions propagate.
     */
    public static boolean loadFragmentInBackstack(FragmentActivity fragmentActivity, int containerId, Class<? extends Fragment> newFragmentClazz, Bundle args, String tag) {
        try {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            Fragment newFragment = newFragmentClazz.newInstance();
            newFragment.setArguments(args);
            transaction.replace(containerId, newFragment, tag).addToBackStack(tag).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            return true;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

}
