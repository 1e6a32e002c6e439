/*
 * Shows a user profile screen with that user's name, photo, like and follower counters and a paged
 * list of their prayers, and lets the viewer follow or unfollow that user. The target user comes
 * from fragment arguments, or from the stored current user when there are none. Setup runs in
 * onActivityCreated: views are bound, a first page is requested, and a scroll listener calls
 * onLoadMore to fetch further pages. Each response is parsed into the adapter, and the page
 * counter, hasMorePages and the scroll listener's loading flag together decide whether another
 * page may be requested.
 */
package com.seldario.fragments;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.adapter.UserPrayerAdapter;
import com.seldario.handler.CustomFontHandler;
import com.seldario.listener.RecyclerTouchListener;
import com.seldario.listener.RecyclerViewLoadMoreScrollListener;
import com.seldario.model.MainUserPrayerFeedResponse;
import com.seldario.model.PrayerFeed;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;
import com.seldario.utils.FragmentUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own load-more listener and its own prayer-click listener, so the adapter and the
 * scroll listener both call back into this instance.
 */
public class ProfileFragment extends BaseFragment implements RecyclerViewLoadMoreScrollListener.OnLoadMoreListener, UserPrayerAdapter.OnPrayClickListener {
    View view;
    RecyclerView userPrayersRecyclerView;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * List handed to the adapter at construction; the parser only appends to it directly while it
     * is still empty.
     */
    List<PrayerFeed> prayerFeedArrayList = new ArrayList<>();
    private UserPrayerAdapter listDataAdapter;
    private RecyclerViewLoadMoreScrollListener scrollListener;
    /**
     * One-based page number sent to the server; raised by onLoadMore, lowered again when a
     * load-more request fails, and reset to 1 on setup or when a load-more returns nothing.
     */
    private int page = 1;
    /**
     * Expected page size: a page with fewer items than this marks the end of the feed.
     */
    private int pageLimit = 10;
    /**
     * Gate checked by onLoadMore; cleared when a page comes back short or empty.
     */
    private boolean hasMorePages = true;
    private TextView textview_like_count, textview_likes, textview_followers_count, textview_followers, textview_profile_name, textview_follow;
    private ImageView user_profile_image, back_icon_imageview;
    ImageView edit_imageview;
    /**
     * user_id must be a numeric string, because the follow requests pass it through
     * Integer.parseInt; is_following is read as "0" for not following and anything else for
     * following.
     */
    String user_id, user_photo, is_following;
    Toolbar view_header_toolbar;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    String username = "";

    /**
     * Tapping a prayer's user image opens another ProfileFragment on the back stack, using the
     * same argument keys that initComponent reads back.
     */
    @Override
    public void OnPrayClickListener_image(PrayerFeed prayerFeed) {

        Bundle bundle = new Bundle();
        bundle.putString("user_id", prayerFeed.getUserId());
        bundle.putString("user_photo", prayerFeed.getUserProfilePhoto());
        bundle.putString("follow", prayerFeed.getIsFollowing());
        bundle.putString("username", prayerFeed.getUserName());

        FragmentUtils.getInstance().loadFragment(getActivity().getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_BACKSTACK, super.containerId, ProfileFragment.class, bundle);

    }

    /**
     * Set to this instance in onCreate and passed to the adapter, so image taps reach
     * OnPrayClickListener_image.
     */
    UserPrayerAdapter.OnPrayClickListener prayClickListener;

    /**
     * Both callbacks are empty, so taps and long presses on rows take no action through this
     * listener.
     */
    private RecyclerTouchListener recyclerTouchListener = new RecyclerTouchListener(getActivity(), userPrayersRecyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(final View view, int position) {
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initComponent builds the adapter, or the adapter would receive a null
        // click listener.
        this.prayClickListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initComponent looks up every child view from it later.
        view = inflater.inflate(R.layout.activity_profile_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initListener attaches handlers to views that initComponent finds, so this order is
        // required.
        initComponent();

        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the shared header every time the fragment returns to the foreground, because this
        // screen shows its own toolbar.
        super.hideHeader();

    }

    private void initListener() {
        // Only visible on the viewer's own profile, see the visibility check in initComponent.
        edit_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentUtils.getInstance().loadFragment(getActivity().getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_BACKSTACK, containerId, EditProfileFragment.class);
            }
        });
        back_icon_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the activity, which pops this fragment when it was loaded on the
                // back stack.
                getActivity().onBackPressed();
            }
        });

        textview_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button label doubles as follow state: "Follow" sends an add request, any
                // other label sends a remove request.
                if (textview_follow.getText().toString().equalsIgnoreCase("Follow")) {


                    // Non-cancelable transparent dialog with a tinted spinner that blocks input
                    // until the request's callback dismisses it.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_progressbar);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                    dialog.show();

                    AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {

                            // Checks the HTTP status only; whether the server accepted the change
                            // is decided from the JSON status inside
                            // parseAddRemoveFollowerResponce.
                            if (status.getCode() == 200) {
                                Debugger.logD("Data-->", json.toString());
                                try {
                                    // Dismissal is wrapped because it can fail once the activity
                                    // is gone; the failure is only logged.
                                    dialog.dismiss();
                                } catch (final Exception e) {
                                    Debugger.logE("ProgressDialog-->", e.getMessage());
                                }

                                // The label flips only after the server confirms, so a failed
                                // request leaves the button unchanged.
                                parseAddRemoveFollowerResponce(json, textview_follow);
                            } else {
                                try {
                                    dialog.dismiss();
                                } catch (final Exception e) {
                                    Debugger.logE("ProgressDialog-->", e.getMessage());
                                }
                                // Non-200 responses leave the label as it was and show a generic
                                // error alert.
                                CommonFunctions.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.err_msg_110));
                            }
                        }
                    };
                    // Throws NumberFormatException if user_id is not a number, before any request
                    // is sent.
                    Webservices.addFollower(getActivity(), Integer.parseInt(user_id), callback);
                } else {
                    // Same blocking progress dialog as the follow branch, shown for the unfollow
                    // request.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_progressbar);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    Window window = dialog.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                    progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                    dialog.show();

                    AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {

                            if (status.getCode() == 200) {
                                Debugger.logD("Data-->", json.toString());
                                try {
                                    dialog.dismiss();
                                } catch (final Exception e) {
                                    Debugger.logE("ProgressDialog-->", e.getMessage());
                                }
                                // Same confirmation handling as the follow branch; the label turns
                                // back to "Follow" only when the server accepts.
                                parseAddRemoveFollowerResponce(json, textview_follow);
                            } else {
                                try {
                                    dialog.dismiss();
                                } catch (final Exception e) {
                                    Debugger.logE("ProgressDialog-->", e.getMessage());
                                }
                                CommonFunctions.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.err_msg_110));
                            }
                        }
                    };
                    // Mirrors the follow branch, calling the remove endpoint for the same user id.
                    Webservices.removeFollower(getActivity(), Integer.parseInt(user_id), callback);
                }
            }
        });

    }

    private void initComponent() {


        view_header_toolbar = view.findViewById(R.id.view_header_toolbar);

        collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);

        edit_imageview = view.findViewById(R.id.edit_imageview);

        textview_like_count = view.findViewById(R.id.textview_like_count);
        textview_likes = view.findViewById(R.id.textview_likes);
        textview_followers_count = view.findViewById(R.id.textview_followers_count);
        textview_followers = view.findViewById(R.id.textview_followers);
        textview_profile_name = view.findViewById(R.id.textview_profile_name);
        textview_follow = view.findViewById(R.id.textview_follow);

        user_profile_image = view.findViewById(R.id.user_profile_image);
        back_icon_imageview = view.findViewById(R.id.back_icon_imageview);

        // Arguments mean another user's profile opened from a prayer; no arguments mean the
        // viewer's own profile, filled from stored values with following set to "0".
        Bundle bundle = getArguments();

        if (bundle != null) {

            user_id = bundle.getString("user_id");
            user_photo = bundle.getString("user_photo");
            is_following = bundle.getString("follow");
            username = bundle.getString("username");
        } else {
            user_id = CommonFunctions.getUserId(getContext());
            user_photo = CommonFunctions.getUserProfilePhoto(getContext());
            username = CommonFunctions.getUserName(getContext());
            is_following = "0";
        }

        // Compares the stored current user id with the shown user, case-insensitively, so the own
        // profile gets the edit icon and other profiles get the follow button.
        if (!CommonFunctions.getUserId(getActivity()).equalsIgnoreCase(user_id)) {
            textview_follow.setVisibility(View.VISIBLE);
            edit_imageview.setVisibility(View.GONE);
        } else {
            textview_follow.setVisibility(View.GONE);
            edit_imageview.setVisibility(View.VISIBLE);
        }

        // Example: is_following "0" shows "Follow", while "1" shows "Unfollow".
        if (is_following.equalsIgnoreCase("0")) {
            textview_follow.setText("Follow");
        } else {
            textview_follow.setText("Unfollow");
        }

        try {
            // An empty photo name is passed to Glide as is, so the app icon error drawable
            // appears; a non-empty name is appended to the server's photo folder URL and
            // center-cropped.
            if (user_photo.equalsIgnoreCase("")) {
                Glide.with(getContext()).load(user_photo).error(R.drawable.app_icon).into(user_profile_image);
            } else {
                Glide.with(getContext()).load("http://www.prayer-api.example/API/PrayerApp/live/user_profile_photos/" + user_photo).error(R.drawable.app_icon).centerCrop().into(user_profile_image);
                Debugger.logE("http://www.prayer-api.example/API/PrayerApp/live/user_profile_photos/" + user_photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts and names use the bold font, while the two captions use the regular font.
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.BOLD, textview_like_count, textview_followers_count);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.REGULAR, textview_likes, textview_followers);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.BOLD, textview_profile_name, textview_follow);

        userPrayersRecyclerView = view.findViewById(R.id.userPrayersRecyclerView);

        // A single vertical span, so the staggered grid lays prayers out as one column.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        userPrayersRecyclerView.setLayoutManager(staggeredGridLayoutManager);


        listDataAdapter = new UserPrayerAdapter(getContext(), this.prayClickListener, prayerFeedArrayList);
        userPrayersRecyclerView.setAdapter(listDataAdapter);

        // The scroll listener watches the same layout manager to detect the end of the list and
        // then calls onLoadMore on this fragment.
        scrollListener = new RecyclerViewLoadMoreScrollListener(staggeredGridLayoutManager);
        scrollListener.setOnLoadMoreListener(this);
        userPrayersRecyclerView.addOnItemTouchListener(recyclerTouchListener);
        userPrayersRecyclerView.addOnScrollListener(scrollListener);

        textview_profile_name.setText(username);

        // Back from the back stack the fields keep their values, so paging starts again at 1.
        page = 1;
        // Without a network connection no page is requested, and only an alert is shown.
        if (CommonFunctions.isNetworkAvailable(getContext())) {


            listUserPrayerFeed(true);

        } else {
            CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
        }
        // Nested scrolling is turned off so the list scrolls together with the collapsing toolbar
        // layout instead of on its own.
        userPrayersRecyclerView.setNestedScrollingEnabled(false);
        dynamicToolbarColor();
        toolbarTextAppearance();


    }

    private void listUserPrayerFeed(boolean showLoader) {

        // A blocking progress dialog is shown for every page request, first load and load-more
        // alike.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        dialog.show();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                // On HTTP success the dialog closes and parsing runs; on failure a pending
                // load-more is undone before the alert appears.
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", json.toString());
                    try {
                        dialog.dismiss();
                    } catch (final Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseUserPrayerFeedResponce(json);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (final Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    // A failed load-more releases the listener and asks for that page again.
                    if (scrollListener.isLoading()) {
                        // Example: onLoadMore raised page from 1 to 2 and the request failed, so
                        // page goes back to 1 and the next scroll to the end asks for page 2
                        // again.
                        scrollListener.setLoaded();
                        page--;
                    }
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };
        // The page number is sent as a string, together with the profile's user id.
        Webservices.getUserPrayer(getContext(), page + "", user_id, callback);

    }

    private void parseUserPrayerFeedResponce(JSONObject response) {
        try {
            // An app-level status of 1 means success; any other value shows the server's msg text
            // in an alert.
            if (response.getInt("status") == 1) {

                Type type = new TypeToken<MainUserPrayerFeedResponse>() {
                }.getType();
                // Gson maps the whole response, counters and the prayer array, into the response
                // model.
                MainUserPrayerFeedResponse mainUserPrayerFeedResponse = new Gson().fromJson(response.toString(), type);

                // Counters are refreshed on every page, so they reflect the latest response.
                textview_like_count.setText("" + mainUserPrayerFeedResponse.getCounters().getTotalLikes());

                textview_followers_count.setText("" + mainUserPrayerFeedResponse.getCounters().getTotalFollowers());

                List<PrayerFeed> prayerFeedList = mainUserPrayerFeedResponse.getData();
                if (prayerFeedList != null && prayerFeedList.size() != 0) {
                    // Example with pageLimit 10: a page of 7 items ends paging, while a page of
                    // exactly 10 allows one more request, which may come back empty.
                    if (prayerFeedList.size() < pageLimit) {
                        hasMorePages = false;
                    } else {
                        hasMorePages = true;
                    }
                    // On the very first load the items go straight into the list given to the
                    // adapter.
                    if (prayerFeedArrayList.size() == 0) {
                        prayerFeedArrayList.addAll(prayerFeedList);
                        listDataAdapter.notifyDataSetChanged();
                    } else {
                        // During a load-more, the new page is appended to the adapter's current
                        // data and the listener is released; otherwise, for example a fresh page 1
                        // after returning from the back stack, the new page replaces the adapter's
                        // data.
                        if (scrollListener.isLoading()) {
                            scrollListener.setLoaded();
                            List<PrayerFeed> merged = listDataAdapter.getData();
                            merged.addAll(prayerFeedList);
                            prayerFeedList = merged;
                        }
                        listDataAdapter.updateAdapter(prayerFeedList);
                        listDataAdapter.notifyDataSetChanged();
                        try {
                            userPrayersRecyclerView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty page during a load-more ends paging and resets page to 1; an empty
                    // first page means the user has no prayers, so the list is hidden.
                    if (scrollListener.isLoading()) {
                        scrollListener.setLoaded();
                        hasMorePages = false;
                        page = 1;

                    } else {
                        userPrayersRecyclerView.setVisibility(View.GONE);
                    }
                }


            }

            else {
                // Errors thrown while parsing the JSON or the model are caught below and only
                // printed, so the screen stays as it was.
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * view is the follow TextView passed in by the click handler, and it is cast back to a
     * TextView to read and change its label.
     */
    private void parseAddRemoveFollowerResponce(JSONObject response, View view) {

        try {
            // Only a confirmed status of 1 toggles the label; any other status leaves it as it
            // was, with no message.
            if (response.getInt("status") == 1) {

                if (((TextView) view).getText().toString().equalsIgnoreCase("Follow")) {
                    ((TextView) view).setText("Unfollow");
                } else {
                    ((TextView) view).setText("Follow");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dynamicToolbarColor() {


        // The toolbar scrim takes the primary color once the header collapses.
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    private void toolbarTextAppearance() {
        // The collapsed and expanded title styles come from the app's style resources.
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    @Override
    public void onLoadMore() {

        // The page is advanced before the request, so a failure handler that lowers it again
        // restores the previous value.
        if (hasMorePages) {
            page++;
            listUserPrayerFeed(false);
        }

    }
}
