/*
 * Tests the home feed's rows through a signed-in Mainactivity against a fresh Backend: liking,
 * following, reporting, opening profiles from tags or the avatar, and loading the author's photo.
 * Ann is registered in setUp, and each test adds its own users and prayers before openFeed signs
 * Ann in and waits for the expected row count. Assertions read the rows on screen, while seenByMe
 * and isFollowing ask the server what Ann sees, so each test checks both the local change and what
 * the server stored.
 */
package com.seldario.adapter;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.seldario.Backend;
import com.seldario.R;
import com.seldario.activity.Mainactivity;
import com.seldario.fragments.ProfileFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** The feed rows of the home screen: like, follow, report, open a profile, avatars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PrayerDataAdapterTest {

    private Backend backend;
    private JSONObject me;
    /**
     * Both activity and feed are set only by openFeed, so row, text and shown need openFeed to run
     * first.
     */
    private Mainactivity activity;
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        me = backend.register("Ann", "ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void likeAndUnlikeChangeTheRowAndTheServerKeepsIt() throws Exception {
        JSONObject bob = backend.register("Bob", "bob@example.com", "secret1");
        int prayerId = backend.addPrayer(bob, "bless the harvest");
        openFeed(1);
        row(0).findViewById(R.id.imagview_favourites).performClick();
        // The count and tag change as soon as the icon is tapped, before any reply arrives; the
        // wait below then confirms the server stored the like.
        assertEquals("1 praying", text(0, R.id.textview_praying_count));
        // The tag on the icon records the row's like state, "fav" when liked and "Unfav" when not.
        assertEquals("fav", row(0).findViewById(R.id.imagview_favourites).getTag());
        Backend.waitFor(() -> seenByMe(prayerId).optInt("total_like") == 1);
        assertEquals("1", seenByMe(prayerId).getString("user_like_status"));

        row(0).findViewById(R.id.imagview_favourites).performClick();
        assertEquals("0 praying", text(0, R.id.textview_praying_count));
        assertEquals("Unfav", row(0).findViewById(R.id.imagview_favourites).getTag());
        Backend.waitFor(() -> seenByMe(prayerId).optInt("total_like") == 0);
    }

    /** Following one row's author flips every row of that author, not the others; one's own row has no button. */
    @Test
    public void followAndUnfollowFlipEveryRowOfTheAuthor() throws Exception {
        JSONObject bob = backend.register("Bob", "bob@example.com", "secret1");
        JSONObject cid = backend.register("Cid", "cid@example.com", "secret1");
        // The feed lists the newest prayer first, so these four prayers appear as row 0 Bob's
        // second, row 1 Cid's, row 2 Bob's first and row 3 Ann's own.
        backend.addPrayer(me, "mine");
        backend.addPrayer(bob, "bob's first");
        backend.addPrayer(cid, "cid's");
        backend.addPrayer(bob, "bob's second");
        openFeed(4);
        // Ann's own row, row 3, has no follow button.
        assertEquals(View.GONE, row(3).findViewById(R.id.textview_follow).getVisibility());

        row(0).findViewById(R.id.textview_follow).performClick();
        // Row 2 is Bob's other prayer, and it changes only once the follow completes, so the test
        // waits on it.
        Backend.waitFor(() -> text(2, R.id.textview_follow).equals("Unfollow"));
        assertEquals("Unfollow", text(0, R.id.textview_follow));
        // Cid's row is left as it was.
        assertEquals("+ Follow", text(1, R.id.textview_follow));
        assertEquals(1, isFollowing(bob));

        // Tapping Bob's other row unfollows him, and the change reaches row 0 as well.
        row(2).findViewById(R.id.textview_follow).performClick();
        Backend.waitFor(() -> text(0, R.id.textview_follow).equals("+ Follow"));
        assertEquals("+ Follow", text(2, R.id.textview_follow));
        assertEquals(0, isFollowing(bob));
    }

    @Test
    public void reportAsksFirstThenShowsTheServersMessage() throws Exception {
        JSONObject bob = backend.register("Bob", "bob@example.com", "secret1");
        backend.addPrayer(bob, "a prayer");
        openFeed(1);

        row(0).findViewById(R.id.report_imagview).performClick();
        // Tapping report first shows a confirmation dialog instead of sending anything.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure_report), ((TextView) confirm.findViewById(R.id.textviewMessage)).getText().toString());
        confirm.findViewById(R.id.buttonDecline).performClick();
        assertFalse(confirm.isShowing());
        // Declining opens no further dialog, so the latest dialog is still the confirmation
        // itself.
        assertSame("declining sends nothing", confirm, ShadowDialog.getLatestDialog());

        // The same prayer is reported twice: the first accept succeeds and the second is refused,
        // and each alert is dismissed with OK before the next round.
        for (String expected : new String[]{"Prayer reported", "You have already reported this prayer"}) {
            row(0).findViewById(R.id.report_imagview).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonAccept).performClick();
            Backend.waitFor(() -> expected.equals(Backend.alertMessage()));
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        }
    }

    /** A tag opens the user paired with that name (ids and names in the same order); the avatar opens the author. */
    @Test
    public void tappingATaggedNameOrTheAuthorOpensThatProfile() throws Exception {
        JSONObject bob = backend.register("Bob", "bob@example.com", "secret1");
        JSONObject cid = backend.register("Cid", "cid@example.com", "secret1");
        JSONObject dan = backend.register("Dan", "dan@example.com", "secret1");
        // The tagged ids list Dan before Cid while the text names Cid first, yet tapping @Cid must
        // still open Cid's profile.
        JSONObject prayer = new JSONObject().put("body", "pray for @Cid and @Dan #hope").put("tagged_user_id", dan.getInt("user_id") + ", " + cid.getInt("user_id"));
        backend.call("addPrayer", bob.getString("auth_token"), prayer.toString());
        openFeed(1);

        TextView description = row(0).findViewById(R.id.textview_prayer_description);
        tap(description, "#hope");
        // A hashtag has its own clickable span, but tapping it must not show a profile.
        assertFalse("a plain hashtag opens nothing", shown() instanceof ProfileFragment);
        tap(description, "@Cid");
        Backend.waitFor(() -> shown() instanceof ProfileFragment);
        assertEquals("" + cid.getInt("user_id"), shown().getArguments().getString("user_id"));
        assertEquals("Cid", shown().getArguments().getString("username"));

        // Going back rebuilds the home fragment, so the feed view is looked up again and the test
        // waits for its row to load.
        activity.getSupportFragmentManager().popBackStackImmediate();
        feed = activity.findViewById(R.id.listDataRecyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == 1);
        row(0).findViewById(R.id.user_icon).performClick();
        assertEquals("" + bob.getInt("user_id"), shown().getArguments().getString("user_id"));
        assertEquals("Bob", shown().getArguments().getString("username"));
    }

    @Test
    public void theAuthorsPhotoIsFetchedIntoTheRow() throws Exception {
        // An 8 by 8 image is encoded as a JPEG and sent as Base64 in user_photo, so Bob is
        // registered with a real photo.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        JSONObject body = new JSONObject().put("display_name", "Bob").put("email", "bob@example.com").put("password", "secret1")
                .put("user_photo", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        // The data object from registerUser carries the user id and token, the same as register's
        // result.
        JSONObject bob = backend.call("registerUser", null, body.toString()).getJSONObject("data");
        backend.addPrayer(bob, "with a face");
        openFeed(1);

        ImageView avatar = row(0).findViewById(R.id.user_icon);
        // Glide may wrap the loaded bitmap (SquaringDrawable); the placeholder is not one.
        Backend.waitFor(() -> avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    /**
     * Signs Ann in, starts the main screen and waits until the feed holds exactly rows items,
     * which keeps row positions predictable.
     */
    private void openFeed(int rows) throws Exception {
        Backend.signIn(me);
        activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        feed = activity.findViewById(R.id.listDataRecyclerView);
        Backend.waitFor(() -> feed.getAdapter().getItemCount() == rows);
    }

    private View row(int position) {
        return Backend.row(feed, position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /**
     * Finds the first place tag occurs in the text, requires exactly one clickable span covering
     * its first character, and clicks that span as a tap would.
     */
    private static void tap(TextView view, String tag) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(tag);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
    }

    /**
     * Fetches page 1 of the global feed as Ann and returns the entry with this prayer id, or null
     * if there is none. Failures become AssertionErrors so the method can run inside waitFor
     * lambdas.
     */
    private JSONObject seenByMe(int prayerId) {
        try {
            JSONArray list = backend.call("getAllPrayer", me.getString("auth_token"), "{\"page\":1,\"type\":\"global\"}").getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("prayer_id") == prayerId) {
                    return list.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads is_following for user from Ann's point of view: 1 while she follows them and 0
     * otherwise.
     */
    private int isFollowing(JSONObject user) throws Exception {
        return backend.call("getUserByID", me.getString("auth_token"), "{\"user_id\":" + user.getInt("user_id") + "}").getJSONObject("data").getInt("is_following");
    }
}
