/*
 * Checks the two feed tabs of Mainactivity's home screen, Global and Personal, against a fresh
 * Backend for each test on a fixed screen. The first test builds 13 visible prayers from three
 * users and follows paging on Global through a failed load-more, a short last page, and a tab
 * switch that restarts paging. The second covers an empty next page, a failed tab reload and an
 * empty tab. Requests are traced through ShadowDialog: a new latest dialog means a load was
 * started, and the same dialog means none was. The last test only checks that a BaseFragment can
 * be removed from a plain FragmentActivity.
 */
package com.seldario.fragments;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeFragmentTest {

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
    public void tabsShowTheirPrayersAndScrollingLoadsTheNextPageAfterATabSwitchToo() throws Exception {
        JSONObject me = backend.register("Ann", "ann@example.com", "secret1");
        JSONObject friend = backend.register("Bob", "bob@example.com", "secret1");
        JSONObject stranger = backend.register("Cid", "cid@example.com", "secret1");
        // Ann follows Bob, and that is what puts Bob's prayer on her Personal tab.
        backend.call("addFollowee", me.getString("auth_token"), "{\"followee_id\":" + friend.getInt("user_id") + "}");
        backend.addPrayer(friend, "friend prayer");
        // Eleven stranger prayers plus Bob's and Ann's make 13 on Global: a first page of 10 and a
        // second page of 3.
        for (int i = 1; i <= 11; i++) {
            backend.addPrayer(stranger, "stranger prayer " + i);
        }
        // Added last, so it is the newest and is expected at position 0.
        backend.addPrayer(me, "my prayer");
        Backend.signIn(me);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        RecyclerView global = activity.findViewById(R.id.listDataRecyclerView);
        RecyclerView personal = activity.findViewById(R.id.personalRecyclerView);

        Backend.waitFor(() -> global.getAdapter().getItemCount() == 10);
        assertEquals("my prayer", description(global, 0));
        Backend.row(global, 0);
        backend.failRequests(true); // a failed load-more is asked for again by the next scroll
        // With requests failing, the scroll to the end must raise an alert instead of adding rows.
        global.scrollBy(0, 100000);
        Backend.waitFor(() -> Backend.alertMessage() != null);
        backend.failRequests(false);
        // Scrolling up 300 px and back to the end gives the listener a fresh downward scroll,
        // which must ask for the same page again.
        global.scrollBy(0, -300);
        global.scrollBy(0, 100000);
        Backend.waitFor(() -> global.getAdapter().getItemCount() == 13);
        // Bob's prayer is the oldest of the 13, so it closes the second page at position 12.
        assertEquals("friend prayer", description(global, 12));
        // Keeps the dialog of the last load; because the second page held only 3 rows, a further
        // scroll to the end must start no load and leave this dialog as the latest.
        Dialog lastLoad = ShadowDialog.getLatestDialog();
        global.scrollBy(0, -300);
        global.scrollBy(0, 100000);
        assertSame("a short page was the last", lastLoad, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.textview_personal).performClick();
        // Personal holds only Ann's prayer and Bob's, newest first, and showing it hides the
        // Global list.
        Backend.waitFor(() -> personal.getAdapter().getItemCount() == 2);
        assertTrue(personal.isShown());
        assertFalse(global.isShown());
        assertEquals("my prayer", description(personal, 0));
        assertEquals("friend prayer", description(personal, 1));

        // Back on Global, paging starts again although the last scroll there found no more pages.
        activity.findViewById(R.id.textview_global).performClick();
        // Waiting for exactly 10 shows the tab was reloaded from page one instead of keeping its
        // 13 rows.
        Backend.waitFor(() -> global.getAdapter().getItemCount() == 10);
        Backend.row(global, 0);
        global.scrollBy(0, 100000);
        Backend.waitFor(() -> global.getAdapter().getItemCount() == 13);
    }

    /** Paging end: an empty page during load-more keeps the rows and ends paging; an empty tab says so. */
    @Test
    public void pagingStopsAtTheEndAndAnEmptyTabSaysSo() throws Exception {
        JSONObject me = backend.register("Ann", "ann@example.com", "secret1");
        JSONObject stranger = backend.register("Cid", "cid@example.com", "secret1");
        // Exactly 10 prayers fill the first page with nothing left over, so the page after it
        // comes back empty.
        for (int i = 1; i <= 10; i++) {
            backend.addPrayer(stranger, "stranger prayer " + i);
        }
        Backend.signIn(me);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        RecyclerView global = activity.findViewById(R.id.listDataRecyclerView);
        TextView none = activity.findViewById(R.id.no_prayer_found_textview);
        Backend.waitFor(() -> global.getAdapter().getItemCount() == 10);

        // A full page asks for one more; that page comes back empty and the rows stay.
        Dialog firstLoad = ShadowDialog.getLatestDialog();
        Backend.row(global, 0);
        global.scrollBy(0, 100000);
        // A different latest dialog proves the scroll started a request for the next page.
        Dialog moreLoad = ShadowDialog.getLatestDialog();
        assertNotSame("the next page is asked for", firstLoad, moreLoad);
        // The closed load dialog marks the empty reply as handled before the counts are checked.
        Backend.waitFor(() -> !moreLoad.isShowing());
        assertEquals(10, global.getAdapter().getItemCount());
        assertTrue(global.isShown());
        // An empty extra page must not switch to the no-prayer text while the earlier rows are
        // still shown.
        assertFalse(none.isShown());
        global.scrollBy(0, -300);
        global.scrollBy(0, 100000);
        assertSame("nothing more is asked", moreLoad, ShadowDialog.getLatestDialog());

        backend.failRequests(true); // a failed reload of the tab leaves no stale rows
        // Clicking Global while already on it reloads the tab, and this request fails.
        activity.findViewById(R.id.textview_global).performClick();
        Backend.waitFor(() -> Backend.alertMessage() != null);
        backend.failRequests(false);
        // After the failed reload, the scrolled list must lay out no children, so none of the 10
        // earlier rows remain.
        global.scrollBy(0, 300);
        assertEquals(0, global.getChildCount());

        activity.findViewById(R.id.textview_personal).performClick();
        // Ann has no prayers and follows no one, so her Personal tab is empty and the text view
        // takes the list's place.
        Backend.waitFor(none::isShown);
        assertEquals("No prayer found", none.getText().toString());
        assertFalse(((View) activity.findViewById(R.id.personalRecyclerView)).isShown());
    }

    @Test
    public void aFragmentOutsideTheMainScreenDetaches() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare BaseFragment in a host that is not Mainactivity; commitNow runs each transaction
        // at once, and after removal the fragment must report that it is not added.
        BaseFragment fragment = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "plain").commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(fragment.isAdded());
    }

    private static String description(RecyclerView list, int position) {
        // Reads the description text of the row that Backend.row returns for that position.
        return ((TextView) Backend.row(list, position).findViewById(R.id.textview_prayer_description)).getText().toString();
    }
}
