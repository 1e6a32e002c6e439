/*
 * Checks the profile screen reached from Mainactivity against a fresh Backend for each test, with
 * Ann and Bob registered in setUp. The first test opens Ann's own profile and follows her
 * counters, a failed and then successful load of the second page, marking a prayer on and off, and
 * a return from the editor that reloads page one. The second opens Bob's profile from a Global
 * feed row and follows a follow, an unfollow, a like and a refused mark. Each step in the UI is
 * checked against the server through firstPrayer.
 */
package com.seldario.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.seldario.Backend;
import com.seldario.R;
import com.seldario.activity.Mainactivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProfileFragmentTest {

    private Backend backend;
    private JSONObject ann, bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.register("Ann", "ann@example.com", "secret1");
        bob = backend.register("Bob", "bob@example.com", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ownProfileShowsPrayersCountersNextPageAndKeepsTheMarkAndPagesAgainAfterEditing() throws Exception {
        // Eleven prayers give a first page of 10 and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            backend.addPrayer(ann, "prayer " + i);
        }
        // Bob likes two of Ann's prayers and follows her, which yields the like count 2 and the
        // followers count 1 checked below.
        backend.call("updateLikeStatus", bob.getString("auth_token"), "{\"prayer_id\":11,\"status\":\"1\"}");
        backend.call("updateLikeStatus", bob.getString("auth_token"), "{\"prayer_id\":3,\"status\":\"1\"}");
        backend.call("addFollowee", bob.getString("auth_token"), "{\"followee_id\":" + ann.getInt("user_id") + "}");
        Backend.signIn(ann);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        // The home feed must show its first 10 rows before the profile button is clicked.
        Backend.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.listDataRecyclerView)).getAdapter().getItemCount() == 10);

        activity.findViewById(R.id.profile_imageview).performClick();
        RecyclerView list = activity.findViewById(R.id.userPrayersRecyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Ann", text(activity.findViewById(R.id.textview_profile_name)));
        assertEquals("2", text(activity.findViewById(R.id.textview_like_count)));
        assertEquals("1", text(activity.findViewById(R.id.textview_followers_count)));
        // Newest first, so the last prayer added heads the list.
        assertEquals("prayer 11", text(Backend.row(list, 0).findViewById(R.id.textview_prayer_description)));

        backend.failRequests(true); // a failed load-more is asked for again by the next scroll
        // The failed load-more raises an alert; scrolling up and back to the end must then ask for
        // the same page again.
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> Backend.alertMessage() != null);
        backend.failRequests(false);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 11);
        // The second page adds one row, and scrolling to position 10 lays that row out before it
        // is read.
        list.scrollToPosition(10);
        assertEquals("prayer 1", text(Backend.row(list, 10).findViewById(R.id.textview_prayer_description)));

        list.scrollToPosition(0);
        // The check image's tag and the server's is_marked move together: the first click gives
        // check and 1, and the second click gives Uncheck and 0.
        Backend.row(list, 0).findViewById(R.id.checkmark_imagview).performClick();
        Backend.waitFor(() -> "check".equals(Backend.row(list, 0).findViewById(R.id.checkmark_imagview).getTag()));
        assertEquals(1, firstPrayer(ann, ann).getInt("is_marked"));
        Backend.row(list, 0).findViewById(R.id.checkmark_imagview).performClick();
        Backend.waitFor(() -> "Uncheck".equals(Backend.row(list, 0).findViewById(R.id.checkmark_imagview).getTag()));
        assertEquals(0, firstPrayer(ann, ann).getInt("is_marked"));

        // Back from the editor, the profile shows page 1 again and pages on.
        activity.findViewById(R.id.edit_imageview).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.edittext_display_name) != null);
        activity.findViewById(R.id.back_icon_imageview).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.userPrayersRecyclerView) != null);
        // The list is looked up again after returning from the editor, instead of reusing the
        // earlier reference.
        RecyclerView back = activity.findViewById(R.id.userPrayersRecyclerView);
        // Exactly 10 rows again means the profile restarted at page one instead of keeping the 11
        // it had before.
        Backend.waitFor(() -> back.getAdapter().getItemCount() == 10);
        assertEquals("prayer 11", text(Backend.row(back, 0).findViewById(R.id.textview_prayer_description)));
        back.scrollBy(0, 100000);
        Backend.waitFor(() -> back.getAdapter().getItemCount() == 11);
    }

    /** Another user's profile, opened from the feed: follow and unfollow, like a row, but no mark. */
    @Test
    public void anotherUsersProfileFollowsAndLikesButDoesNotMark() throws Exception {
        // Bob's single prayer is the only row in Ann's feed.
        backend.addPrayer(bob, "bob's prayer");
        Backend.signIn(ann);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.listDataRecyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 1);
        // Clicking the row's prayer view opens its author's profile.
        Backend.row(feed, 0).findViewById(R.id.textview_prayer).performClick();

        RecyclerView list = activity.findViewById(R.id.userPrayersRecyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bob", text(activity.findViewById(R.id.textview_profile_name)));
        TextView follow = activity.findViewById(R.id.textview_follow);
        assertEquals("Follow", text(follow));
        follow.performClick();
        // The test waits for the label to flip before checking is_following on the server.
        Backend.waitFor(() -> text(follow).equals("Unfollow"));
        assertEquals(1, firstPrayer(ann, bob).getInt("is_following"));
        follow.performClick();
        Backend.waitFor(() -> text(follow).equals("Follow"));
        assertEquals(0, firstPrayer(ann, bob).getInt("is_following"));

        Backend.row(list, 0).findViewById(R.id.imagview_favourites).performClick();
        // The praying count is checked at once with no wait, while the server's total_like is
        // polled until it reaches 1.
        assertEquals("1 praying", text(Backend.row(list, 0).findViewById(R.id.textview_praying_count)));
        Backend.waitFor(() -> {
            // The wait condition cannot throw checked exceptions, so any JSON or request failure
            // is rethrown unchecked.
            try {
                return firstPrayer(ann, bob).getInt("total_like") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("1", firstPrayer(ann, bob).getString("user_like_status"));

        // A mark on another user's prayer is refused with an alert that is checked with no wait,
        // and is_marked stays 0.
        Backend.row(list, 0).findViewById(R.id.checkmark_imagview).performClick();
        assertEquals("You can not make it answered.", Backend.alertMessage());
        assertEquals(0, firstPrayer(ann, bob).getInt("is_marked"));
    }

    /** The newest prayer of author as viewer sees it on the server. */
    private JSONObject firstPrayer(JSONObject viewer, JSONObject author) throws Exception {
        // Always reads index 0 of page 1, so the author must have at least one prayer or
        // getJSONObject throws.
        return backend.call("getAllPrayerAndCounterByUserID", viewer.getString("auth_token"),
                "{\"page\":1,\"user_id\":" + author.getInt("user_id") + "}").getJSONArray("data").getJSONObject(0);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
