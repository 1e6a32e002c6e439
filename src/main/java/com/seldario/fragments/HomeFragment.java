/*
 * Shows a paged prayer feed in two tabs, global and personal, each with its own vertical list,
 * adapter and load-more scroll listener. initComponent runs from onActivityCreated: it wires the
 * views, reads the location once and requests the first page of the current tab, and each tab tap
 * resets the page and reloads. Every request goes through listPrayerFeed, which shows a blocking
 * progress dialog and calls Webservices.getAllPrayer. A 200 response goes to
 * parsePrayerFeedResponce, which sets visibility and hasMorePages and then fills, replaces or
 * extends the tab's list. The page counter and hasMorePages are shared by both tabs. Tapping a
 * user image opens a profile fragment, and the plus icon opens the add-prayer fragment.
 */
package com.seldario.fragments;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.adapter.PrayerDataAdapter;
import com.seldario.adapter.PrayerDataAdapter.OnPrayClickListener;
import com.seldario.handler.CustomFontHandler;
import com.seldario.listener.RecyclerTouchListener;
import com.seldario.listener.RecyclerViewLoadMoreScrollListener;
import com.seldario.model.MainPrayerFeed;
import com.seldario.model.PrayerFeed;
import com.seldario.services.LocationService;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;
import com.seldario.utils.FragmentUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements RecyclerViewLoadMoreScrollListener.OnLoadMoreListener, PrayerDataAdapter.OnPrayClickListener {

    /**
     * Root layout inflated in onCreateView. initComponent looks up the lists, the empty-state text
     * and the plus icon in it, while the tab labels are looked up in the activity.
     */
    private View view;
    private RecyclerView globalPrayerRecyclerView, personalRecyclerView;
    private TextView textview_global, textview_personal, prayer_textview, no_prayer_found_textview;

    private PrayerDataAdapter listDataAdapterGlobal;
    private PrayerDataAdapter listDataAdapterPersonal;

    /**
     * Backing lists handed to the two adapters when they are built. They are cleared in
     * initComponent and on tab taps, and their emptiness in parsePrayerFeedResponce decides
     * whether a response is a first fill or a replace/merge.
     */
    private List<PrayerFeed> prayerFeedArrayListGlobal = new ArrayList<>();
    private List<PrayerFeed> prayerFeedArrayListPersonal = new ArrayList<>();

    /**
     * Chooses which tab initComponent and onLoadMore request. Only the two tab click handlers
     * change it.
     */
    boolean is_global = true;

    ImageView ic_add_white_home;

    //Pagination
    private RecyclerViewLoadMoreScrollListener scrollListenerGlobal;
    private RecyclerViewLoadMoreScrollListener scrollListenerPersonal;
    /**
     * One-based page number sent to the server, shared by both tabs. It is reset to 1 on init, on
     * tab taps and on an empty load-more response, raised in onLoadMore, and lowered again after a
     * failed load-more.
     */
    private int page = 1;
    /**
     * A response with fewer items than this marks the last page.
     */
    private int pageLimit = 10;
    /**
     * Gate checked by onLoadMore. It is recomputed from the size of each non-empty response and
     * cleared by an empty load-more response.
     */
    private boolean hasMorePages = true;

    StaggeredGridLayoutManager staggeredGridLayoutManagerGlobal;
    StaggeredGridLayoutManager staggeredGridLayoutManagerPersonal;

    /**
     * Sent as strings with every feed request; both stay 0.0 when LocationService returns no
     * location.
     */
    double latitude = 0.0, longitude=0.0;

    /**
     * Set to this fragment in onCreate and passed to both adapters, so image taps in either list
     * reach OnPrayClickListener_image.
     */
    OnPrayClickListener prayClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initComponent runs, since that method hands this field to the
        // adapters.
        prayClickListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.activity_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initComponent creates the lists and adapters that the handlers registered
        // by initListener use.
        super.showHeader();
        initComponent();
        initListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Attached to the global list in initComponent; its click and long-click callbacks have empty
     * bodies.
     */
    private RecyclerTouchListener recyclerTouchListener = new RecyclerTouchListener(getActivity(), globalPrayerRecyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, final int position) {

        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    /**
     * Same as the global touch listener, attached to the personal list; its callbacks also have
     * empty bodies.
     */
    private RecyclerTouchListener personalrecyclerTouchListener = new RecyclerTouchListener(getActivity(), personalRecyclerView, new RecyclerTouchListener.ClickListener() {
        @Override
        public void onClick(View view, final int position) {

        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    //Initialize All Components
    private void initComponent() {
        try {
            textview_global = getActivity().findViewById(R.id.textview_global);
            textview_personal = getActivity().findViewById(R.id.textview_personal);
            prayer_textview = getActivity().findViewById(R.id.prayer_textview);
            // The empty-state text is in the fragment layout, while the three labels above are in
            // the activity layout.
            no_prayer_found_textview = view.findViewById(R.id.no_prayer_found_textview);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.HELVITICALIGHT, textview_global, textview_personal, prayer_textview, no_prayer_found_textview);

            globalPrayerRecyclerView = view.findViewById(R.id.listDataRecyclerView);
            personalRecyclerView = view.findViewById(R.id.personalRecyclerView);
            ic_add_white_home = view.findViewById(R.id.plus_imagview);

            // A span count of 1 makes the staggered layout a single vertical column.
            staggeredGridLayoutManagerGlobal = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManagerPersonal = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            globalPrayerRecyclerView.setLayoutManager(staggeredGridLayoutManagerGlobal);
            personalRecyclerView.setLayoutManager(staggeredGridLayoutManagerPersonal);

            // Each setup starts from page one with empty backing lists, so the first response
            // fills the list rather than merging into it.
            page = 1;
            prayerFeedArrayListGlobal.clear();
            prayerFeedArrayListPersonal.clear();

            listDataAdapterGlobal = new PrayerDataAdapter(getContext(), prayClickListener, prayerFeedArrayListGlobal, globalPrayerRecyclerView);
            listDataAdapterPersonal = new PrayerDataAdapter(getContext(), prayClickListener, prayerFeedArrayListPersonal, personalRecyclerView );

            globalPrayerRecyclerView.setAdapter(listDataAdapterGlobal);
            personalRecyclerView.setAdapter(listDataAdapterPersonal);

            //Pagination
            scrollListenerGlobal = new RecyclerViewLoadMoreScrollListener(staggeredGridLayoutManagerGlobal );
            scrollListenerPersonal = new RecyclerViewLoadMoreScrollListener(staggeredGridLayoutManagerPersonal );
            scrollListenerGlobal.setOnLoadMoreListener(this);
            scrollListenerPersonal.setOnLoadMoreListener(this);
            globalPrayerRecyclerView.addOnScrollListener(scrollListenerGlobal);
            personalRecyclerView.addOnScrollListener(scrollListenerPersonal);

            //Touch Listener
            globalPrayerRecyclerView.addOnItemTouchListener(recyclerTouchListener);
            personalRecyclerView.addOnItemTouchListener(personalrecyclerTouchListener);

            // The coordinates are read once here and reused by every later page request of this
            // view.
            Location location = LocationService.getInstance().getLocation();
            if (location != null) {
                 latitude = location.getLatitude();
                 longitude = location.getLongitude();
            } else {
                 latitude = 0.0;
                 longitude = 0.0;
            }

            //Call Service
            if (CommonFunctions.isNetworkAvailable(getContext())) {
                if(is_global) {
                    listPrayerFeed(false, "global");
                } else{
                    listPrayerFeed(false, "personal");
                }

            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
            }
        } catch (Exception e) {
            // Any exception during setup is only printed.
            e.printStackTrace();
        }
    }

    //List Prayer Feed Service Call
    private void listPrayerFeed(boolean isRefresh, String type) {
        // Non-cancellable progress dialog with a transparent, undimmed window. It blocks input
        // until the callback dismisses it, which happens in both branches.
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
        // Only HTTP status 200 reaches parsing; any other code shows a generic error alert.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", json.toString());
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    // The dialog is dismissed before parsing, so it is gone even if parsing shows
                    // an alert or throws.
                    parsePrayerFeedResponce(json, type);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    // A failed load-more releases its listener and asks for that page again.
                    RecyclerViewLoadMoreScrollListener listener = type.equalsIgnoreCase("global") ? scrollListenerGlobal : scrollListenerPersonal;
                    if (listener.isLoading()) {
                        listener.setLoaded();
                        page--;
                    }
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };
        // The coordinates are sent as strings by concatenation, e.g. 12.5 becomes "12.5". page
        // already includes any increment made by onLoadMore.
        Webservices.getAllPrayer(getContext(), page, type, ""+latitude, ""+longitude, cb);
    }

    //Prayer Feed Responce Parsing
    private void parsePrayerFeedResponce(JSONObject jsonObject, String type) {
        try {
            Debugger.logE("Prayer Responce", jsonObject.toString());
            // The status field in the body decides success. When it is not 1, its msg is shown and
            // neither list is touched.
            if (jsonObject.getInt("status") == 1) {
                // The whole response is deserialized into MainPrayerFeed, and only its data list
                // is used.
                Type listType = new TypeToken<MainPrayerFeed>() {
                }.getType();
                MainPrayerFeed mainPrayerFeed = new Gson().fromJson(jsonObject.toString(), listType);
                List<PrayerFeed> list = mainPrayerFeed.getData();
                if (list != null && list.size() != 0) {
                    // With pageLimit 10, a page of 10 items keeps loading enabled and a page of 7
                    // ends it.
                    if (list.size() < pageLimit) {
                        hasMorePages = false;
                    } else {
                        hasMorePages = true;
                    }
                    // The list of the tab this response belongs to is shown and the empty-state
                    // text hidden.
                    if(type.equalsIgnoreCase("global")) {
                        personalRecyclerView.setVisibility(View.GONE);
                        globalPrayerRecyclerView.setVisibility(View.VISIBLE);
                        no_prayer_found_textview.setVisibility(View.GONE);
                    } else{
                        globalPrayerRecyclerView.setVisibility(View.GONE);
                        personalRecyclerView.setVisibility(View.VISIBLE);
                        no_prayer_found_textview.setVisibility(View.GONE);
                    }
                    if(type.equalsIgnoreCase("global")) {
                        // An empty backing list means the first page after init or a tab tap, so
                        // the items are appended and the adapter notified.
                        if (prayerFeedArrayListGlobal.size() == 0) {
                            prayerFeedArrayListGlobal.addAll(list);
                            listDataAdapterGlobal.notifyDataSetChanged();
                        } else {
                            // During a load-more, the new page is appended to the adapter's
                            // current data. Outside a load-more, the response alone replaces what
                            // the adapter shows.
                            if (scrollListenerGlobal.isLoading()) {
                                scrollListenerGlobal.setLoaded();
                                List<PrayerFeed> merged = listDataAdapterGlobal.getData();
                                merged.addAll(list);
                                // Example: 10 items shown plus 10 from page 2 gives 20 items
                                // handed to updateAdapter.
                                list = merged;
                            }

                            listDataAdapterGlobal.updateAdapter(list);
                            listDataAdapterGlobal.notifyDataSetChanged();
                            try {
                                globalPrayerRecyclerView.invalidate();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Personal-tab mirror of the global first-fill, merge and replace logic
                        // above.
                        if (prayerFeedArrayListPersonal.size() == 0) {
                            prayerFeedArrayListPersonal.addAll(list);
                            listDataAdapterPersonal.notifyDataSetChanged();
                        } else {
                            if (scrollListenerPersonal.isLoading()) {
                                scrollListenerPersonal.setLoaded();
                                List<PrayerFeed> merged = listDataAdapterPersonal.getData();
                                merged.addAll(list);
                                list = merged;
                            }

                            listDataAdapterPersonal.updateAdapter(list);
                            listDataAdapterPersonal.notifyDataSetChanged();
                            try {
                                personalRecyclerView.invalidate();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An empty page during a load-more only releases the listener, stops paging
                    // and resets page to 1. An empty first load hides the list and shows the
                    // no-prayer text.
                    if(type.equalsIgnoreCase("global")) {
                        if (scrollListenerGlobal.isLoading()) {
                            scrollListenerGlobal.setLoaded();
                            hasMorePages = false;
                            page = 1;
                        } else {
                            globalPrayerRecyclerView.setVisibility(View.GONE);
                            no_prayer_found_textview.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (scrollListenerPersonal.isLoading()) {
                            scrollListenerPersonal.setLoaded();
                            hasMorePages = false;
                            page = 1;
                        } else {
                            personalRecyclerView.setVisibility(View.GONE);
                            no_prayer_found_textview.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {

        // Each tab tap restyles both labels, resets page, clears that tab's backing list and
        // refetches page one, even when the tab was already selected.
        textview_global.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview_global.setBackground(getActivity().getResources().getDrawable(R.drawable.home_round_button_solid));
                textview_global.setTextColor(getActivity().getResources().getColor(R.color.ios_font_green));
                textview_personal.setBackground(null);
                textview_personal.setTextColor(getActivity().getResources().getColor(R.color.ios_font_gray));
                is_global = true;
                page = 1;
                personalRecyclerView.setVisibility(View.GONE);
                globalPrayerRecyclerView.setVisibility(View.VISIBLE);
                no_prayer_found_textview.setVisibility(View.GONE);
                prayerFeedArrayListGlobal.clear();
                listDataAdapterGlobal.notifyDataSetChanged();
                if (CommonFunctions.isNetworkAvailable(getContext())) {
                    listPrayerFeed(true, "global");
                } else {
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                }
            }
        });


        // Mirror of the global tab handler for the personal tab; it sets is_global to false so
        // later load-mores request personal pages.
        textview_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview_personal.setBackground(getActivity().getResources().getDrawable(R.drawable.home_round_button_solid));
                textview_personal.setTextColor(getActivity().getResources().getColor(R.color.ios_font_green));
                textview_global.setBackground(null);
                textview_global.setTextColor(getActivity().getResources().getColor(R.color.ios_font_gray));
                is_global = false;
                page = 1;
                globalPrayerRecyclerView.setVisibility(View.GONE);
                personalRecyclerView.setVisibility(View.VISIBLE);
                no_prayer_found_textview.setVisibility(View.GONE);
                prayerFeedArrayListPersonal.clear();
                listDataAdapterPersonal.notifyDataSetChanged();
                if (CommonFunctions.isNetworkAvailable(getContext())) {
                    listPrayerFeed(true, "personal");
                } else {
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                }
            }
        });


        // Opens AddPrayerFragment in containerId on the back stack with an empty bundle.
        ic_add_white_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                FragmentUtils.getInstance().loadFragment(getActivity().getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_BACKSTACK, containerId, AddPrayerFragment.class, bundle);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Guarded by hasMorePages, so scrolling past the last page sends no request and releases
        // the calling listener. page is bumped before the call, so the request asks for the next
        // page.
        if (hasMorePages) {
            page = page + 1;
            // Both scroll listeners call this method, so is_global rather than the caller decides
            // which feed is fetched.
            if (is_global) {
                listPrayerFeed(false, "global");
            } else {
                listPrayerFeed(false, "personal");
            }
        } else {
            (is_global ? scrollListenerGlobal : scrollListenerPersonal).setLoaded();
        }
    }

    @Override
    public void OnPrayClickListener_image(PrayerFeed prayerFeed) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", prayerFeed.getUserId());
        bundle.putString("user_photo", prayerFeed.getUserProfilePhoto());
        bundle.putString("follow", prayerFeed.getIsFollowing());
        bundle.putString("username", prayerFeed.getUserName());
        FragmentUtils.getInstance().loadFragment(getActivity().getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_BACKSTACK, containerId, ProfileFragment.class, bundle);
    }
}
