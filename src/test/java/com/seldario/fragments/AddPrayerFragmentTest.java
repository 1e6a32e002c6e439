/*
 * Tests adding a prayer from the main screen: mentioning a followed user from the autocomplete,
 * attaching or leaving out the location, and what the server stores. setUp registers four users,
 * makes Ann follow Bob and Cara, gives the device a GPS fix, and waits for Ann's empty feed before
 * each test. The Geocoder shadow turns any fix into Ontario, Canada. The helpers open the
 * add-prayer screen and pick a mention from the dropdown, and storedPrayer reads the single prayer
 * from the server's private store.
 */
package com.seldario.fragments;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.seldario.Backend;
import com.seldario.R;
import com.seldario.activity.Mainactivity;
import com.seldario.model.SearchUserObject;
import com.seldario.services.LocationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = AddPrayerFragmentTest.OntarioGeocoder.class)
public class AddPrayerFragmentTest {

    /** A geocoder that places every fix in Ontario, Canada. */
    @Implements(Geocoder.class)
    public static class OntarioGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CANADA);
            address.setAdminArea("Ontario");
            address.setCountryName("Canada");
            return Collections.singletonList(address);
        }
    }

    private Backend backend;
    private JSONObject ann, bob, cara;
    private Mainactivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.register("Ann", "ann@example.com", "secret1");
        bob = backend.register("Bob", "bob@example.com", "secret1");
        cara = backend.register("Cara", "cara@example.com", "secret1");
        backend.register("Bobby", "bobby@example.com", "secret1");
        for (JSONObject followee : new JSONObject[]{bob, cara}) {
            backend.call("addFollowee", ann.getString("auth_token"), "{\"followee_id\":" + followee.getInt("user_id") + "}");
        }
        // A location fix before Mainactivity starts, so it starts LocationService with it.
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Backend.signIn(ann);
        activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        // The "no prayer" message shows that the home screen has finished loading Ann's empty
        // feed.
        Backend.waitFor(() -> ((TextView) activity.findViewById(R.id.no_prayer_found_textview)).isShown());
    }

    @After
    public void tearDown() {
        backend.stop();
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
    }

    @Test
    public void prayerWithAMentionAndTheLocationShowsInTheFeed() throws Exception {
        SocialAutoCompleteTextView text = openAddPrayer();
        text.append("Pray for ");
        mention(text, "B", "Bob");
        // Picking a suggestion replaces "@B" with "@Bob" followed by a space.
        assertEquals("Pray for @Bob ", text.getText().toString());
        activity.findViewById(R.id.button_done).performClick();

        // The feed view is missing while the add-prayer screen is shown, so the wait checks for it
        // before counting its rows.
        Backend.waitFor(() -> activity.findViewById(R.id.listDataRecyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.listDataRecyclerView)).getAdapter().getItemCount() == 1);
        RecyclerView feed = activity.findViewById(R.id.listDataRecyclerView);
        assertTrue(feed.isShown());
        // The stored body has lost the trailing space that was typed: "Pray for @Bob ".
        assertEquals("Pray for @Bob", ((TextView) Backend.row(feed, 0).findViewById(R.id.textview_prayer_description)).getText().toString());
        assertEquals("(Ontario, Canada)", ((TextView) Backend.row(feed, 0).findViewById(R.id.textview_location)).getText().toString());
        Object stored = storedPrayer();
        // The server keeps the coordinates as strings, e.g. "43.65" from the fix.
        assertEquals("43.65", ReflectionHelpers.getField(stored, "lat"));
        assertEquals("-79.38", ReflectionHelpers.getField(stored, "lng"));
        assertEquals(Collections.singletonList(bob.getInt("user_id")), ReflectionHelpers.getField(stored, "tagged"));
    }

    /** Empty prayer asks; only mentions still in the text are tagged; the toggle turned off sends no location. */
    @Test
    public void emptyPrayerAsksAndOnlyKeptMentionsAndNoLocationAreSent() throws Exception {
        SocialAutoCompleteTextView text = openAddPrayer();
        activity.findViewById(R.id.button_done).performClick();
        // An empty prayer is refused on the device with a snackbar, and nothing reaches the
        // server.
        assertEquals("Please enter prayer", Backend.snackbarText(activity));

        mention(text, "B", "Bob");
        text.append("and ");
        mention(text, "C", "Cara");
        assertEquals("@Bob and @Cara ", text.getText().toString());
        // Replacing the text drops @Cara, so only Bob is still mentioned and only his id is
        // tagged.
        text.setText("@Bob and friends");
        // This click turns the location toggle off, after which the stored coordinates are "0.0"
        // and the address is empty.
        activity.findViewById(R.id.checkbox_location).performClick();
        activity.findViewById(R.id.button_done).performClick();

        Backend.waitFor(() -> activity.findViewById(R.id.listDataRecyclerView) != null);
        Object stored = storedPrayer();
        assertEquals("@Bob and friends", ReflectionHelpers.getField(stored, "body"));
        assertEquals(Collections.singletonList(bob.getInt("user_id")), ReflectionHelpers.getField(stored, "tagged"));
        assertEquals("0.0", ReflectionHelpers.getField(stored, "lat"));
        assertEquals("0.0", ReflectionHelpers.getField(stored, "lng"));
        assertEquals("", ReflectionHelpers.getField(stored, "address"));
    }

    /** Taps the plus icon and waits until the followed users are there to mention. */
    private SocialAutoCompleteTextView openAddPrayer() throws Exception {
        activity.findViewById(R.id.plus_imagview).performClick();
        SocialAutoCompleteTextView text = activity.findViewById(R.id.add_prayer_edittext);
        // The autocomplete gets its adapter only once the followed users have loaded.
        Backend.waitFor(() -> text.getAdapter() != null);
        text.requestFocus();
        return text;
    }

    /** Types '@' and a letter at the end, waits for the dropdown to offer only name, and picks it. */
    private static void mention(SocialAutoCompleteTextView text, String letter, String name) throws Exception {
        text.setSelection(text.length());
        text.append("@" + letter);
        // After "@B" the list must narrow to one entry, which excludes Cara and the unfollowed
        // Bobby.
        Backend.waitFor(() -> text.getAdapter().getCount() == 1);
        assertEquals(name, ((SearchUserObject) text.getAdapter().getItem(0)).getDisplayName());
        // The popup is opened by hand if filtering did not already show it.
        if (!text.isPopupShowing()) {
            text.showDropDown();
        }
        // Tap the dropdown's first row.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(text, "mPopup")).getListView();
        // Robolectric does not lay out the popup on its own. Measuring at 1080 px, which is 360dp
        // at the 3x density of xxhdpi, and laying it out creates the first child view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    }

    /** The one prayer in the server's store. */
    private Object storedPrayer() {
        // Reads the fake server's private prayers map and requires exactly one entry before
        // returning it.
        Map<?, ?> prayers = ReflectionHelpers.getField(backend.server, "prayers");
        assertEquals(1, prayers.size());
        return prayers.values().iterator().next();
    }
}
