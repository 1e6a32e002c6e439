package com.seldario.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.seldario.R;
import com.seldario.activity.Mainactivity;

public class BaseFragment extends Fragment {

    /**
     * This is set only when the host is a Mainactivity. Otherwise the header calls below do
     * nothing.
     */
    private Mainactivity mainActivity;
    protected int containerId = R.id.fl_main_container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Mainactivity) {
            mainActivity = (Mainactivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is kept across detaches unless the activity is finishing. With any other
        // host than Mainactivity the field is null and there is nothing to release.
        if (mainActivity != null && mainActivity.isFinishing()) {
            mainActivity.setOnHeaderItemClickListener(null);
            mainActivity = null;
        }
    }

    protected void hideHeader() {
        if (mainActivity != null) {
            mainActivity.hideHeader();
        }
    }

    protected void showHeader() {
        if (mainActivity != null) {
            mainActivity.showHeader();
        }
    }
}
