/*
 * Drives SearchDataAdapter's Filter with a mention string, waits for the adapter to report a
 * change, then renders each row to read the names the server returned. Ann is signed in so the
 * search runs with her session.
 */
package com.seldario.adapter;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldario.Backend;
import com.seldario.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** No screen of the app uses SearchDataAdapter, so the test drives it through its own Filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataAdapterTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void filteringAMentionSearchesTheServerForTheNameAfterTheLastAt() throws Exception {
        JSONObject ann = backend.register("Ann", "ann@example.com", "secret1");
        backend.register("Bob", "bob@example.com", "secret1");
        backend.register("Dan", "dan@example.com", "secret1");
        Backend.signIn(ann);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchDataAdapter adapter = new SearchDataAdapter(activity, R.layout.item_search);

        boolean[] shown = {false}; // the dropdown redraws on a change, not on the callback alone
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });
        // Only the text after the last '@' is searched, so "@bob hi @an" searches "an". That
        // matches Ann and Dan but not Bob.
        adapter.getFilter().filter("@bob hi @an");
        Backend.waitFor(() -> shown[0]);
        List<String> rows = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity);
        // Each row is built with no view to reuse, so the name read is the one the adapter binds
        // for that position.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, parent).findViewById(R.id.usernameTextview)).getText().toString());
        }
        assertEquals(Arrays.asList("Ann", "Dan"), rows);
    }
}
