/*
 * Shows a list of prayer posts in a RecyclerView and turns taps on each row into server calls.
 * onBindViewHolder fills a row from its PrayerFeed entry and attaches click handlers for tagged
 * names, reporting, marking as answered and liking. Each request runs through Webservices with an
 * AjaxCallback whose HTTP 200 result goes to a parse method, which updates the shared list entry
 * and calls notifyItemChanged so the row is rebound from the list. Mark and like state also live
 * in the ImageView tags ("check"/"Uncheck", "fav"/"Unfav"), which the click handlers read to
 * choose the next request.
 */
package com.seldario.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.MainLikeDislikeResponce;
import com.seldario.model.MainRegisterResponce;
import com.seldario.model.PrayerFeed;
import com.seldario.services.Webservices;
import com.seldario.utils.App;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One view type only; every row is an ItemViewHolder built from item_profile_prayer.
 */
public class UserPrayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the helper built during the most recent bind only; earlier rows keep working because
     * each helper was already attached to its own TextView when handle was called.
     */
    private HashTagHelper mTextHashTagHelper;
    /**
     * Passed to every HashTagHelper as extra characters that may appear inside a tag, so '_' and
     * '$' do not end one.
     */
    char additionalSymbols[] = {'_', '$'};
    /**
     * Same list object the caller passed in, with no copy; the like and mark handlers write into
     * its entries in place, and getData hands this reference back out.
     */
    private List<PrayerFeed> prayerFeedList;
    /**
     * Receives the user built by parseUserByIdResponse when a tagged name is tapped and the lookup
     * succeeds.
     */
    OnPrayClickListener listener;
    /**
     * Used for resources, for every Dialog the adapter shows and as the context for each
     * Webservices call.
     */
    private Context mContext;

    /**
     * Stores the three references as given; nothing is validated or copied here.
     */
    public UserPrayerAdapter(Context context,OnPrayClickListener listener,
                             List<PrayerFeed> prayerFeedList) {
        this.prayerFeedList = prayerFeedList;
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view itself; passing
        // parent still gives the row its layout params.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_prayer, parent, false);
        // viewType is ignored since there is only one row layout.
        return new ItemViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The whole bind is guarded; any exception, such as a null like status or address, is
        // printed and the rest of the row keeps whatever a recycled holder showed before.
        try {
            // onCreateViewHolder only ever returns ItemViewHolder, so this cast holds.
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final PrayerFeed prayerFeedItem = prayerFeedList.get(position);

            // 0 means not marked; any other value shows the filled check. The tag must be
            // rewritten on every bind because recycled holders still carry the previous row's tag.
            if (prayerFeedItem.getIsMarked() == 0) {
                itemViewHolder.checkmark_imagview.setImageResource(R.drawable.ic_check_circle_black);
                itemViewHolder.checkmark_imagview.setTag("Uncheck");
            } else {
                itemViewHolder.checkmark_imagview.setImageResource(R.drawable.ic_check_circle);
                itemViewHolder.checkmark_imagview.setTag("check");
            }

            // "0" (compared ignoring case) means not liked; every other string counts as liked.
            // The liked branch uses the plain resource, the unliked one a gray-tinted copy.
            if (prayerFeedItem.getUserLikeStatus().equalsIgnoreCase("0")) {
                final Drawable wrappedDrawable = DrawableCompat.wrap(
                        VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_favorite, null));
                // mutate gives this drawable its own state, so the gray tint does not leak into
                // other drawables loaded from ic_favorite.
                DrawableCompat.setTint(wrappedDrawable.mutate(), mContext.getResources().getColor(R.color.gray));
                itemViewHolder.imagview_favourites.setImageDrawable(wrappedDrawable);
                itemViewHolder.imagview_favourites.setTag("Unfav");
            } else {
                itemViewHolder.imagview_favourites.setImageResource(R.drawable.ic_favorite);
                itemViewHolder.imagview_favourites.setTag("fav");
            }

            // The total is shown as stored, e.g. "12" becomes "12 praying".
            itemViewHolder.textview_praying_count.setText(prayerFeedItem.getTotalLike() + " praying");
            itemViewHolder.textview_time.setText(prayerFeedItem.getTime_ago());
            // An empty address clears the text, which also wipes a recycled row's old location;
            // otherwise "X" is shown as "(X)".
            if (prayerFeedItem.getAddress().equalsIgnoreCase("")) {
                itemViewHolder.textview_location.setText("");
            } else {
                itemViewHolder.textview_location.setText("(" + prayerFeedItem.getAddress() + ")");
            }

            itemViewHolder.textview_prayer_description.setText(prayerFeedItem.getBody());
            // Only NumberFormatException is caught here; anything else thrown while building the
            // helper reaches the outer catch.
            try{
                // Keyed by display name, so if a name repeats the later id overwrites the earlier
                // one.
                final HashMap<String, String> taggedUserIds = new HashMap<String, String>();
                // Tagged ids and names are parallel comma-separated lists, and whitespace around
                // commas is dropped. Example: ids "4, 9" with names "ann,bob" maps ann to 4 and
                // bob to 9. Names past the end of the ids list are left out.
                if (!prayerFeedItem.getTagged_user_ids().equalsIgnoreCase("")) {
                    /*Set User Name or Tage for click on it*/
                    final List<String> userids = Arrays.asList(prayerFeedItem.getTagged_user_ids().split("\\s*,\\s*"));
                    final List<String> usernames = Arrays.asList(prayerFeedItem.getTagged_user_name().split("\\s*,\\s*"));
                    // The loop stops at the shorter of the two lists, so an unmatched id or name
                    // is dropped.
                    for (int i = 0; i < usernames.size() && i < userids.size(); i++) {
                        taggedUserIds.put(usernames.get(i), userids.get(i));
                    }
                    // The helper is kept in a field but rebuilt on every bind. Each row's click
                    // listener closes over that row's own taggedUserIds.
                    mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(mContext, R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                        @Override
                        public void onHashTagClicked(final String hashTag) {
                            // Only names present in this row's map react to a tap; other tag text
                            // stays coloured but does nothing.
                            if (taggedUserIds.containsKey(hashTag)) {
                                final String id = taggedUserIds.get(hashTag);
                                Debugger.logE(id);
                                // A spinner-only dialog that cannot be cancelled, so the user
                                // waits until the callback dismisses it.
                                final Dialog dialog = new Dialog(mContext);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_progressbar);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                // Clearing the dim flag leaves the content behind visible, with
                                // just the spinner on top.
                                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                                // Tints the indeterminate spinner with the primary colour using
                                // MULTIPLY.
                                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
                                dialog.show();

                                AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject object, AjaxStatus status) {
                                        // Only HTTP 200 reaches the parser; any other code closes
                                        // the spinner and shows the generic error text.
                                        if (status.getCode() == 200) {
                                            Debugger.logD("Data-->", object.toString());
                                            try {
                                                // Dismissal is wrapped so an exception there, for
                                                // example when the hosting screen is already gone,
                                                // is only logged and parsing still goes ahead.
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                Debugger.logE("ProgressDialog-->", e.getMessage());
                                            }
                                            // The body's own status field is checked inside
                                            // parseUserByIdResponse, not here.
                                            parseUserByIdResponse(object, id);
                                        } else {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                Debugger.logE("ProgressDialog-->", e.getMessage());
                                            }
                                            CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                                        }
                                    }
                                };
                                // The id text from the map is sent to the lookup as an int.
                                Webservices.getUserByID(mContext, Integer.parseInt(id), ajaxCallback);
                            }
                        }
                    }, additionalSymbols);
                } else {
                    // With no tagged users a helper is still attached so tags are coloured, but
                    // taps are ignored.
                    mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(mContext, R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {
                        @Override
                        public void onHashTagClicked(String hashTag) {

                        }
                        //Add Support of custom symbol '_'
                    }, additionalSymbols);
                }
                // Binds the chosen helper to this row's description, which was set just above.
                mTextHashTagHelper.handle(itemViewHolder.textview_prayer_description);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            itemViewHolder.textview_prayer.setText(prayerFeedItem.getUserName());
            itemViewHolder.textview_username.setText(prayerFeedItem.getUserName() + "");

            // Reporting takes two steps: a yes/close confirmation, then reportPrayer with its own
            // progress dialog.
            itemViewHolder.report_imagview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Dialog confirmDialog = new Dialog(mContext);
                        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        confirmDialog.setContentView(R.layout.dialog_custom);
                        confirmDialog.setCancelable(false);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        Window window = confirmDialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        // The views are looked up through the window because the layout was set as
                        // the dialog's content view.
                        TextView textviewTitle = window.findViewById(R.id.textviewTitle);
                        TextView textviewMessage = window.findViewById(R.id.textviewMessage);
                        Button buttonAccept = window.findViewById(R.id.buttonAccept);
                        Button buttonDecline = window.findViewById(R.id.buttonDecline);
                        Button buttonOk = window.findViewById(R.id.buttonOk);
                        textviewTitle.setText(mContext.getString(R.string.app_name));
                        textviewMessage.setText(mContext.getString(R.string.are_you_sure_report));
                        buttonAccept.setVisibility(View.VISIBLE);
                        buttonDecline.setVisibility(View.VISIBLE);
                        // dialog_custom carries three buttons; this yes/close prompt shows Accept
                        // and Decline and hides Ok.
                        buttonOk.setVisibility(View.GONE);
                        buttonAccept.setText(mContext.getString(R.string.yes_report));
                        buttonDecline.setText(mContext.getString(R.string.close));
                        buttonAccept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The confirmation closes first, so only the progress dialog
                                    // from reportPrayer is on screen during the request.
                                    confirmDialog.dismiss();
                                    /*Mixpanel*/
                                    try {
                                        // Analytics sits in its own try, so a tracking failure
                                        // cannot stop the report from being sent.
                                        JSONObject properties = new JSONObject();
                                        properties.put("User Id", CommonFunctions.getUserId(mContext));
                                        properties.put("Prayer Id", prayerFeedItem.getPrayerId());
                                        App.mixpanel.track("Prayer reported", properties);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Uses the prayer id string captured at bind time for this
                                    // row.
                                    reportPrayer(prayerFeedItem.getPrayerId());
                                } catch (Exception e) {
                                    Debugger.logE(e.getMessage());
                                }
                            }
                        });
                        buttonDecline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    confirmDialog.dismiss();
                                } catch (Exception e) {
                                    Debugger.logE(e.getMessage());
                                }
                            }
                        });
                        confirmDialog.show();
                    } catch (Exception e) {
                        Debugger.logE(e.getMessage());
                    }
                }
            });

            // Marking as answered: the icon does not change on tap, only after the server returns
            // status 1 in parseMarkRemoveMarkResponce.
            itemViewHolder.checkmark_imagview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the post's owner may toggle it; the stored user id is compared as text
                    // with the post's user id turned into a string.
                    if (CommonFunctions.getUserId(mContext).equalsIgnoreCase(prayerFeedItem.getUserId() + "")) {
                        // The tag chooses the request: "Uncheck" adds the mark, any other tag
                        // (normally "check") removes it.
                        if (((String) itemViewHolder.checkmark_imagview.getTag()).equalsIgnoreCase("Uncheck")) {
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_progressbar);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            Window window = dialog.getWindow();
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
                            dialog.show();

                            AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    if (status.getCode() == 200) {
                                        Debugger.logD("Data-->", object.toString());
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Debugger.logE("ProgressDialog-->", e.getMessage());
                                        }
                                        // Passes the position captured when this row was bound and
                                        // this holder's check view, whose tag the parser flips.
                                        parseMarkRemoveMarkResponce(object,position,itemViewHolder.checkmark_imagview);
                                    } else {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Debugger.logE("ProgressDialog-->", e.getMessage());
                                        }
                                        CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                                    }
                                }
                            };
                            // The prayer id is parsed to an int here; the report request sends the
                            // same id as a string.
                            Webservices.addPrayerAsMarked(mContext, Integer.parseInt(prayerFeedItem.getPrayerId()), ajaxCallback);
                        } else {
                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_progressbar);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            Window window = dialog.getWindow();
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
                            dialog.show();

                            AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject object, AjaxStatus status) {
                                    if (status.getCode() == 200) {
                                        Debugger.logD("Data-->", object.toString());
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Debugger.logE("ProgressDialog-->", e.getMessage());
                                        }
                                        parseMarkRemoveMarkResponce(object,position,itemViewHolder.checkmark_imagview);

                                    } else {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Debugger.logE("ProgressDialog-->", e.getMessage());
                                        }
                                        CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                                    }
                                }
                            };
                            Webservices.removePrayerFromMarked(mContext, Integer.parseInt(prayerFeedItem.getPrayerId()), ajaxCallback);
                        }
                    } else {
                        // Anyone other than the owner only gets this alert and no request is sent.
                        CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), "You can not make it answered.");
                    }
                }
            });
            // Liking is applied on screen before the request. Example: tag "fav" with total "5"
            // turns gray, tag "Unfav", status "0", total "4" and text "4 praying", then sends "0";
            // from "Unfav" and "5" it goes to "6" and sends "1".
            itemViewHolder.imagview_favourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stays "0" for the unlike path; the like path sets it to "1" below.
                    String status_like_dislike = "0";
                    if (((String) itemViewHolder.imagview_favourites.getTag()).equalsIgnoreCase("fav")) {
                        final Drawable wrappedDrawable = DrawableCompat.wrap(
                                VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_favorite, null));
                        DrawableCompat.setTint(wrappedDrawable.mutate(), mContext.getResources().getColor(R.color.gray));
                        itemViewHolder.imagview_favourites.setImageDrawable(wrappedDrawable);
                        itemViewHolder.imagview_favourites.setTag("Unfav");
                        prayerFeedList.get(position).setUserLikeStatus("0");
                        // The total is kept as a string, so it is parsed, changed by one and
                        // written back as a string to keep the list entry and the text in step.
                        int count_like = Integer.parseInt(prayerFeedList.get(position).getTotalLike());
                        count_like = count_like - 1;
                        itemViewHolder.textview_praying_count.setText(count_like + " praying");
                        prayerFeedList.get(position).setTotalLike(count_like + "");
                    } else {
                        itemViewHolder.imagview_favourites.setImageResource(R.drawable.ic_favorite);
                        itemViewHolder.imagview_favourites.setTag("fav");
                        prayerFeedList.get(position).setUserLikeStatus("1");
                        int count_like = Integer.parseInt(prayerFeedList.get(position).getTotalLike());
                        count_like = count_like + 1;
                        itemViewHolder.textview_praying_count.setText(count_like + " praying");
                        prayerFeedList.get(position).setTotalLike(count_like + "");
                        /*using mixpanael*/
                        try {
                            // Only a like is tracked in analytics, not an unlike.
                            JSONObject properties = new JSONObject();
                            properties.put("User ID", CommonFunctions.getUserId(mContext));
                            properties.put("Prayer Id", prayerFeedItem.getPrayerId());
                            App.mixpanel.track("Prayer like", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        status_like_dislike = "1";
                    }
                    // On a non-200 response only an alert is shown; the icon, tag, like status and
                    // count keep the values set above.
                    AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            if (status.getCode() == 200) {
                                Debugger.logD("Data-->", object.toString());
                                // No progress dialog is used for likes; the row refreshes once the
                                // parser sees status 1.
                                parseLikeDislikeResponce(object,position,itemViewHolder.imagview_favourites,itemViewHolder.textview_praying_count);
                            } else {
                                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                            }
                        }
                    };
                    // Sends the new status, "1" for like and "0" for unlike, with the id parsed to
                    // an int.
                    Webservices.updateLikeStatus(mContext, Integer.parseInt(prayerFeedItem.getPrayerId()), status_like_dislike, ajaxCallback);
                }
            });
        } catch (Exception e) {
            // Swallows anything thrown while binding so one bad entry does not stop the list from
            // drawing.
            e.printStackTrace();
        }
    }

    /**
     * For status 1, maps the response with Gson and copies four user fields into a fresh
     * PrayerFeed for the listener; any other status shows the server's msg. Parse errors are only
     * printed.
     */
    private void parseUserByIdResponse(JSONObject object, String id) {
        try {
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainRegisterResponce>() {}.getType();
                MainRegisterResponce mainRegisterResponce = new Gson().fromJson(object.toString(), type);
                // PrayerFeed serves here as a carrier for user fields; only user id, photo,
                // following flag and name are filled.
                PrayerFeed user = new PrayerFeed();
                user.setUserId(mainRegisterResponce.getData().getUserId()+"");
                user.setUserProfilePhoto(mainRegisterResponce.getData().getUserProfilePhoto());
                // The following flag is stored as its string form through concatenation.
                user.setIsFollowing(mainRegisterResponce.getData().getIs_following()+"");
                user.setUserName(mainRegisterResponce.getData().getDisplayName());
                listener.OnPrayClickListener_image(user);
            } else {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the same non-cancelable spinner as the other requests, then reports the prayer and
     * hands a 200 result to parseReportPrayerResponce.
     */
    private void reportPrayer(String prayerId) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.show();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Any code other than 200 closes the spinner and shows the generic error text
                // instead of parsing.
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", object.toString());
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseReportPrayerResponce(object);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                }
            }
        };
        // The id goes to the server as the string kept in PrayerFeed.
        Webservices.reportPrayer(mContext, prayerId, ajaxCallback);
    }

    /**
     * Both status branches show the server's msg, so status only matters in that a missing or
     * non-integer field throws and nothing is shown.
     */
    private void parseReportPrayerResponce(JSONObject object) {
        try {
            if (object.getInt("status") == 1) {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), object.getString("msg"));

            } else {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Flips the mark only after status 1, going by the view's current tag; any other status leaves
     * the row unchanged and shows nothing.
     */
    private void parseMarkRemoveMarkResponce(JSONObject object,int position,View view) {
        try {
            if (object.getInt("status") == 1) {
                // Example: tag "check" becomes "Uncheck" with isMarked 0; tag "Uncheck" becomes
                // "check" with isMarked 1.
                if(((String) view.getTag()).equalsIgnoreCase("check")){
                    ((ImageView)view).setImageResource(R.drawable.ic_check_circle_black);
                    view.setTag("Uncheck");
                    prayerFeedList.get(position).setIsMarked(0);
                }else{
                    ((ImageView)view).setImageResource(R.drawable.ic_check_circle);
                    view.setTag("check");
                    prayerFeedList.get(position).setIsMarked(1);
                }
                // Rebinding reads isMarked from the list entry, so the icon and tag end up
                // matching what was stored just above.
                notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1, reads the body into MainLikeDislikeResponce and asks for a rebind; the view and
     * text arguments are not touched here.
     */
    private void parseLikeDislikeResponce(JSONObject object,int position, View imagview_favourites, TextView textView) {
        try {
            if (object.getInt("status") == 1) {
                // A body Gson cannot map throws, is printed, and the refresh is skipped.
                Type type = new TypeToken<MainLikeDislikeResponce>() {}.getType();
                MainLikeDislikeResponce mainLikeDislikeResponce = new Gson().fromJson(object.toString(), type);
                // The rebind redraws icon and count from the like status and total already written
                // into the list by the click handler.
                notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; updateAdapter can store null, while getData replaces null with an
        // empty list.
        return prayerFeedList.size();
    }

    /**
     * Looks up the row's views once per holder and sets their fonts here, so rebinding only
     * changes content, not typefaces.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textview_time, textview_prayer, textview_prayer_description, textview_username, textview_location, textview_praying_count;
        ImageView imagview_favourites, report_imagview, checkmark_imagview;

        ItemViewHolder(View itemView) {
            super(itemView);

            textview_time = itemView.findViewById(R.id.textview_time);
            textview_prayer = itemView.findViewById(R.id.textview_prayer);
            textview_prayer_description = itemView.findViewById(R.id.textview_prayer_description);
            textview_username = itemView.findViewById(R.id.textview_username);
            textview_location = itemView.findViewById(R.id.textview_location);
            textview_praying_count = itemView.findViewById(R.id.textview_praying_count);
            imagview_favourites = itemView.findViewById(R.id.imagview_favourites);
            report_imagview = itemView.findViewById(R.id.report_imagview);
            checkmark_imagview = itemView.findViewById(R.id.checkmark_imagview);

            // Name views get the medium face, body and location light, the count Roboto bold and
            // the time bold.
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.MEDIUM, textview_prayer, textview_username);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.LIGHT, textview_prayer_description, textview_location);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOBOLD, textview_praying_count);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.BOLD, textview_time);

        }
    }

    /**
     * Called only from parseUserByIdResponse, with a PrayerFeed holding just the looked-up user's
     * fields.
     */
    public interface OnPrayClickListener {
        void OnPrayClickListener_image(PrayerFeed prayerFeed);
    }

    /**
     * The new list replaces the old one by reference; it is stored even when null, but a refresh
     * is only requested for a non-null list.
     */
    public void updateAdapter(List<PrayerFeed> prayerFeedList) {
        this.prayerFeedList = prayerFeedList;
        if (prayerFeedList != null) {
            notifyDataSetChanged();
        }
    }
    /**
     * Creates an empty list if none is set and returns the live list, so changes made by the
     * caller show up only after a notify call.
     */
    public List<PrayerFeed> getData() {
        if (prayerFeedList == null) {
            prayerFeedList = new ArrayList<>();
        }
        return prayerFeedList;
    }

}
