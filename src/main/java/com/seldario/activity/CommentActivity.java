/*
 * Shows the comments for one prayer and lets the user post a new comment, paging older comments in
 * through pull-to-refresh. The prayer id comes from the launching intent. Loaded pages and posted
 * comments all go into one shared list, which the adapter reads. Fetched pages are put at the
 * front, so older comments sit above newer ones. A new comment the server accepts is added at the
 * end. Each request shows a blocking progress dialog: every post, but only the first page of
 * comments. Its callback dismisses the dialog before parsing the JSON reply.
 */
package com.seldario.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.adapter.CommentAdapter;
import com.seldario.model.CommentFeed;
import com.seldario.model.MainAddCommentResponse;
import com.seldario.model.MainCommentResponse;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.OnPrayClickListener {

    /**
     * Built over commentFeedList itself, so changes to that list show up after a
     * notifyDataSetChanged call.
     */
    private CommentAdapter listDataAdapter;
    RecyclerView commentRecyclerView;
    EditText comment_edittext;
    ImageView button_enter;
    ImageView back_icon_imageview;
    ImageView edit_imageview;
    TextView header_title;
    LinearLayout parentLinearlayout;
    /**
     * Holds only the most recent dialog from showProgress, and hideProgress dismisses that one.
     */
    Dialog dialog;
    SwipeRefreshLayout swipe_container;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Stays empty when the intent has no extras or no "prayer_id" key, and is sent with every
     * request.
     */
    String prayer_id = "";
    /**
     * The page number last requested. Page 1 is loaded on open, and each refresh increments it
     * before the request, so the first swipe asks for page 2. A failed request puts it back, and
     * a first load skipped for lack of network leaves it at 0, so the next swipe asks again.
     */
    int page = 1;
    /**
     * Ordered oldest first, so index 0 is the top of the screen and the last index is the newest
     * comment.
     */
    List<CommentFeed> commentFeedList = new ArrayList<>();
    CommentAdapter.OnPrayClickListener prayClickListener;
    /**
     * Set true when the last successful page had comments and false when it came back empty;
     * nothing shown here reads it.
     */
    boolean is_refresh = false;
    /**
     * Lets the first successful page scroll the list to its bottom once; later pages keep the
     * scroll position.
     */
    boolean is_firsttime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initComponent, because the adapter is built there with this listener.
        prayClickListener = this;
        setContentView(R.layout.activity_add_comment2);
        initComponent();
        initListener();
    }

    private void initListener() {

        back_icon_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input stops here with a snackbar, before the network check and before any
                // dialog opens.
                if (isDataValide()) {
                    if (CommonFunctions.isNetworkAvailable(getContext())) {
                        addComment();
                    } else {
                        CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                    }
                }
            }
        });

    }

    private void addComment() {
        showProgress();

        // Any HTTP code other than 200 gets the generic error alert and leaves the typed text in
        // place for another try.
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", object.toString());
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseCommentResponce(object);
                } else {
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };

        // The trimmed text is sent, so leading and trailing spaces never reach the server.
        Webservices.addComment(getContext(), prayer_id, comment_edittext.getText().toString().trim(), cb);

    }

    private void parseCommentResponce(JSONObject object) {
        try {
            // A 200 reply can still fail at the app level; only "status" 1 counts as success, and
            // any other value shows the server's "msg".
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainAddCommentResponse>() {
                }.getType();
                MainAddCommentResponse mainAddCommentResponse = new Gson().fromJson(object.toString(), type);
                // Adds the new comment at the end, the newest position, to match the list's
                // oldest-first order.
                commentFeedList.add(commentFeedList.size(), mainAddCommentResponse.getData());
                commentRecyclerView.getAdapter().notifyDataSetChanged();
                // Cleared only on success, so a rejected comment stays in the box to be edited.
                comment_edittext.setText("");
                CommonFunctions.showSnackBarSuccess(getContext(), parentLinearlayout, object.getString("msg"));
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), "" + object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgress() {
        // Creates a new non-cancelable dialog each call; the user cannot dismiss it by back or an
        // outside touch, only hideProgress can.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ProgressBar mProgressBar = dialog.findViewById(R.id.progressBar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.show();
    }

    protected void hideProgress() {
        dialog.dismiss();
    }

    private boolean isDataValide() {
        // Trimming first means whitespace-only input such as "   " has length 0 and is rejected.
        if (comment_edittext.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter comment");
            return false;
        }
        return true;
    }

    private void initComponent() {
        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        comment_edittext = findViewById(R.id.comment_edittext);
        button_enter = findViewById(R.id.button_enter);
        back_icon_imageview = findViewById(R.id.back_icon_imageview);
        edit_imageview = findViewById(R.id.edit_imageview);
        header_title = findViewById(R.id.header_title);

        header_title.setText("Add Comment");
        edit_imageview.setVisibility(View.GONE);

        header_title.setVisibility(View.VISIBLE);

        parentLinearlayout = findViewById(R.id.parentLinearlayout);

        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary);


        // One span in vertical orientation lays the comments out as a single column.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);

        commentRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        listDataAdapter = new CommentAdapter(getContext(), prayClickListener, commentFeedList);
        commentRecyclerView.setAdapter(listDataAdapter);
        // Turned off so the list does not take part in nested scrolling inside its parent.
        commentRecyclerView.setNestedScrollingEnabled(false);

        // Reset here so the first request is always page 1.
        page = 1;
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("prayer_id")) {
                prayer_id = getIntent().getStringExtra("prayer_id");
            }
        }

        if (CommonFunctions.isNetworkAvailable(getContext())) {
            getAllPrayerComment(page);
        } else {
            // Marks page 1 as not loaded, so the first swipe's pre-increment asks for page 1
            // instead of 2.
            page = 0;
            CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
        }
    }

    /**
     * The parameter hides the field, so the callback uses the page this request asked for, not the
     * field's later value.
     */
    private void getAllPrayerComment(final int page) {
        // Only the first load blocks the screen; later pages show just the swipe spinner.
        if (page == 1) {
            showProgress();
        }


        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", object.toString());
                    try {
                        if (page == 1) {
                            hideProgress();
                        }
                        // Stops the swipe spinner on every reply, so the user can pull again.
                        if (swipe_container.isRefreshing()) {
                            swipe_container.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseAllCommentResponce(object);
                } else {
                    try {
                        if (swipe_container.isRefreshing()) {
                            swipe_container.setRefreshing(false);
                        }
                        if (page == 1) {
                            hideProgress();
                        }
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    // Moves the field back to the page before the one that failed, so the next
                    // swipe retries it; a failed page 3 sets it to 2, and onRefresh then asks for
                    // 3 again.
                    CommentActivity.this.page = page - 1;
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };
        Webservices.getPrayerComments(getContext(), prayer_id, page, cb);
    }

    private void parseAllCommentResponce(JSONObject object) {
        try {
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainCommentResponse>() {
                }.getType();
                MainCommentResponse mainCommentResponse = new Gson().fromJson(object.toString(), type);
                List<CommentFeed> commentFeeds = mainCommentResponse.getData();
                if (commentFeeds.size() != 0) {
                    is_refresh = true;
                    // Puts the whole page at index 0, ahead of what was there, so [c1,c2] loaded
                    // onto [c3,c4] gives [c1,c2,c3,c4].
                    commentFeedList.addAll(0, commentFeeds);
                    listDataAdapter.notifyDataSetChanged();
                } else {
                    is_refresh = false;
                }
                if (is_firsttime) {
                    // Scrolls to the last index, where the newest comment sits; with 5 items that
                    // is position 4.
                    commentRecyclerView.scrollToPosition(listDataAdapter.getItemCount() - 1);
                    is_firsttime = false;
                }
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), "" + object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onRefresh() {
        // The pre-increment asks for the page after the last one requested; a failure puts it back.
        getAllPrayerComment(++page);
    }

    @Override
    public void OnPrayClickListener_image(CommentFeed commentFeed) {
        Debugger.logE("Hello");
    }
}
