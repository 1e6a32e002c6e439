package com.seldario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldario.Backend;
import com.seldario.R;
import com.seldario.adapter.CommentAdapter;
import com.seldario.model.CommentFeed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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
        // Twelve comments make two server pages: page 1 holds comments 3 to 12 and page 2 holds
        // comments 1 and 2, as the assertions below expect.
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
        // Ten rows are the first page, so comment 3 is on top and comment 12 at the bottom.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("comment 3", comment(list, 0));
        assertEquals("comment 12", comment(list, 9));

        // The pull loads page 2 and adds comments 1 and 2 above, for 12 rows.
        pull(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("comment 1", comment(list, 0));
        assertEquals("comment 12", comment(list, 11));

        EditText input = activity.findViewById(R.id.comment_edittext);
        input.setText("Amen");
        activity.findViewById(R.id.button_enter).performClick();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Amen", comment(list, 12));
        // Sending clears the box, and the server's first page now ends with the new comment.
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
        // Text made only of spaces is refused with a snackbar.
        activity.findViewById(R.id.button_enter).performClick();
        assertEquals("Please enter comment", Backend.snackbarText(activity));

        // The second pull asks past the oldest page and must leave the 12 rows as they are.
        pull(activity);
        pull(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("comment 1", comment(list, 0));
        // The server holds just 12 comments over two pages, so nothing older was missed.
        assertEquals(12, comments(1).length() + comments(2).length());

        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        // A holder is made and bound by hand to check how onBindViewHolder handles the photo.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        ImageView icon = holder.itemView.findViewById(R.id.user_icon);
        ColorDrawable lastPhoto = new ColorDrawable(Color.BLUE);
        icon.setImageDrawable(lastPhoto); // a recycled row, with the photo of its last comment
        adapter.getData().add(new Gson().fromJson("{\"comment_text\":\"Amen\"}", CommentFeed.class));
        adapter.onBindViewHolder(holder, 12); // a comment whose user has no photo name
        // The old drawable must be replaced, so a recycled row does not keep another user's photo.
        assertNotSame(lastPhoto, icon.getDrawable());

        // A null list clears the adapter to zero items.
        adapter.updateAdapter(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aPullAfterASkippedOrFailedLoadAsksForThatPageAgain() throws Exception {
        // The original network is kept so it can be restored; removing it makes the first load
        // skip with the no-network alert.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("prayer_id", "" + prayerId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        assertEquals(activity.getString(R.string.err_msg_100), Backend.alertMessage());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the first page is asked for again, giving 10 rows.
        pull(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        // The HTTPS proxy now points at a closed port, so this pull fails; the next pull still
        // asks for page 2 and reaches 12 rows.
        backend.failRequests(true);
        pull(activity);
        backend.failRequests(false);
        pull(activity);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** A pull on the list: the layout shows its spinner and calls onRefresh; waits for the reply. */
    private static void pull(CommentActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The spinner is turned on by hand first, because the wait below ends when the activity
        // turns it off; otherwise the wait would return at once.
        swipe.setRefreshing(true);
        activity.onRefresh();
        Backend.waitFor(() -> !swipe.isRefreshing());
    }

    private JSONArray comments(int page) throws Exception {
        return backend.call("getPrayerComments", ann.getString("auth_token"), "{\"prayer_id\":" + prayerId + ",\"page\":" + page + "}").getJSONArray("data");
    }

    private static String comment(RecyclerView list, int position) {
        // The list is laid out first; the comment text sits in the view with id textview_prayer.
        return ((TextView) Backend.row(list, position).findViewById(R.id.textview_prayer)).getText().toString();
    }
}
