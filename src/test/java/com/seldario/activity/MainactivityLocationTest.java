/*
 * Checks how the main screen handles the fine-location permission, both when it is granted up
 * front and when it is asked for and answered. Each test starts a Backend, registers and signs in
 * Ann, and clears the LocationService singleton by reflection, both before and after the test, so
 * no instance from an earlier test is reused. GPS is enabled with a last known fix at 43.65,
 * -79.38. Results are read from the server's stored locationState for Ann: "1" once the service
 * runs and "0" after a refusal.
 */
package com.seldario.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.seldario.Backend;
import com.seldario.R;
import com.seldario.services.LocationService;
import com.seldario.utils.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainactivityLocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private Backend backend;
    private JSONObject ann;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.register("Ann", "ann@example.com", "secret1");
        Backend.signIn(ann);
        // The static singleton is cleared so that this activity creates a new LocationService that
        // sees this test's provider and fix.
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void tearDown() {
        backend.stop();
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
    }

    @Test
    public void grantedLocationFeedsTheFixToTheFeedAndReportsItOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();

        // The state is reported asynchronously, so the test polls the server's store until it
        // reads "1".
        Backend.waitFor(() -> "1".equals(locationState()));
        assertEquals(43.65, LocationService.getInstance().getLocation().getLatitude(), 1e-9);
        Object home = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        // The home fragment keeps the coordinates in private fields, which are read by reflection
        // and compared to the fix within 1e-9.
        assertEquals(43.65, (double) ReflectionHelpers.getField(home, "latitude"), 1e-9);
        assertEquals(-79.38, (double) ReflectionHelpers.getField(home, "longitude"), 1e-9);
    }

    /** Without the permission it is asked for; a refusal reports "0", a later grant starts the service and reports "1". */
    @Test
    public void askedPermissionDeniedReportsOffAndGrantedStartsTheService() throws Exception {
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        // Without a grant, starting the screen makes it request the permission, under the app's
        // location request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constant.REQUEST_CODE_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{FINE}, request.requestedPermissions);

        // Calling the callback directly stands in for the user's answer to the system dialog.
        activity.onRequestPermissionsResult(Constant.REQUEST_CODE_LOCATION, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        Backend.waitFor(() -> "0".equals(locationState()));
        // After a refusal, the service has no location.
        assertNull(LocationService.getInstance().getLocation());

        // The permission is granted in the shadow before the callback, so any permission check the
        // app makes inside it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(Constant.REQUEST_CODE_LOCATION, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Backend.waitFor(() -> "1".equals(locationState()));
        assertEquals(-79.38, LocationService.getInstance().getLocation().getLongitude(), 1e-9);
    }

    /** The location state the server stored for Ann. */
    private String locationState() {
        // Reads the fake server's private users map, keyed by user id, and the locationState field
        // of Ann's entry. The checked exception from getInt is rethrown unchecked so this method
        // can run inside waitFor lambdas.
        Map<Integer, ?> users = ReflectionHelpers.getField(backend.server, "users");
        try {
            return ReflectionHelpers.getField(users.get(ann.getInt("user_id")), "locationState");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
