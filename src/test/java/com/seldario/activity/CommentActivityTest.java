package com.seldario.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldario.Backend;
import com.seldario.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private Backend backend;
    private JSONObject ann;
    private int prayerId;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.register("Ann", "ann@example.com", "secret1");
        prayerId = backend.addPrayer(ann, "Pray for rain");
        for (int i = 1; i <= 12; i++) {
            backend.call("addComment", ann.getString("auth_token"), "{\"prayer_id\":" + prayerId + ",\"comment_text\":\"comment " + i + "\"}");
        }
        Backend.signIn(ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void commentLinkShowsNewestLastLoadsOlderOnPullAndAppendsANewComment() throws Exception {
        Mainactivity main = Robolectric.buildActivity(Mainactivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.listDataRecyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 1);
        Backend.row(feed, 0).findViewById(R.id.comment_linear_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());

        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("comment 3", comment(list, 0));
        assertEquals("comment 12", comment(list, 9));

        pull(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("comment 1", comment(list, 0));
        assertEquals("comment 12", comment(list, 11));

        EditText input = activity.findViewById(R.id.comment_edittext);
        input.setText("Amen");
        activity.findViewById(R.id.button_enter).performClick();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Amen", comment(list, 12));
        assertEquals("", input.getText().toString());
        JSONArray newest = comments(1);
        assertEquals("Amen", newest.getJSONObject(newest.length() - 1).getString("comment_text"));
    }

    @Test
    public void emptyCommentAsksAndAPullPastTheOldestKeepsTheList() throws Exception {
        Intent intent = new Intent().putExtra("prayer_id", "" + prayerId);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);

        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("   ");
        activity.findViewById(R.id.button_enter).performClick();
        assertEquals("Please enter comment", Backend.snackbarText(activity));

        pull(activity);
        pull(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("comment 1", comment(list, 0));
        assertEquals(12, comments(1).length() + comments(2).length());
    }

    /** A pull on the list: the layout shows its spinner and calls onRefresh; waits for the reply. */
    private static void pull(CommentActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        activity.onRefresh();
        Backend.waitFor(() -> !swipe.isRefreshing());
    }

    private JSONArray comments(int page) throws Exception {
        return backend.call("getPrayerComments", ann.getString("auth_token"), "{\"prayer_id\":" + prayerId + ",\"page\":" + page + "}").getJSONArray("data");
    }

    private static String comment(RecyclerView list, int position) {
        return ((TextView) Backend.row(list, position).findViewById(R.id.textview_prayer)).getText().toString();
    }
}
