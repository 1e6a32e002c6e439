/*
 * Binds PrayerFeed items to prayer cards in a RecyclerView and handles each card's actions: follow
 * or unfollow the author, like or unlike, report, open comments, and open a profile from the
 * avatar, the name or a tagged user in the text. onBindViewHolder fills one card from its item and
 * attaches click handlers that capture that item and its position. Each handler calls Webservices
 * with an AjaxCallback, and a parse method here handles the reply. Like and follow changes are
 * written into prayerFeedList and then the adapter redraws. Every profile opening ends in the
 * OnPrayClickListener passed to the constructor.
 */
package com.seldario.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.activity.CommentActivity;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.MainLikeDislikeResponce;
import com.seldario.model.MainRegisterResponce;
import com.seldario.model.PrayerFeed;
import com.seldario.services.Webservices;
import com.seldario.utils.App;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One view type only: every row is an ItemViewHolder inflated from item_home_prayer, so
 * onBindViewHolder can cast the holder without checking.
 */
public class PrayerDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned as given, not copied, so the like and follow flags that the click handlers write
     * into items also show in any list the caller shares with this adapter; updateAdapter may
     * replace it.
     */
    private List<PrayerFeed> prayerFeedList;
    private Context mContext;
    OnPrayClickListener listener;
    RecyclerView recyclerView;
    private Toast mToast;

    /**
     * The listener must not be null, because avatar taps, name taps and tagged-user lookups all
     * call it without a check.
     */
    public PrayerDataAdapter(Context mContext, OnPrayClickListener listener, List<PrayerFeed> prayerFeedList, RecyclerView recyclerView) {
        this.prayerFeedList = prayerFeedList;
        this.listener = listener;
        this.mContext = mContext;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; attaching here would add
        // it twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_prayer, parent, false);
        return new ItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Any exception while binding is only printed, and the row keeps whatever the steps before
        // it had set.
        try {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final PrayerFeed prayerFeedItem = prayerFeedList.get(position);

            // follow button hide in case of web data
            if (prayerFeedItem.getApp_version().equalsIgnoreCase("v2")) {
                // The follow control shows only for "v2" items whose author is not the signed-in
                // user; both ids are compared as strings, ignoring case.
                if (!CommonFunctions.getUserId(mContext).equalsIgnoreCase(prayerFeedItem.getUserId() + "")) {
                    itemViewHolder.textview_follow.setVisibility(View.VISIBLE);
                }else{
                    itemViewHolder.textview_follow.setVisibility(View.GONE);
                }
            }else {
                itemViewHolder.textview_follow.setVisibility(View.GONE);
            }

            // Example: a total_comment of 3 gives "3 Comment"; the word is not made plural.
            itemViewHolder.textview_comment_count.setText(prayerFeedItem.getTotal_comment() + " " + "Comment");

            // The follow click handler later reads this exact text to pick add or remove, so "+
            // Follow" must match the check in onClick and in parseAddRemoveFollowerResponce.
            if (prayerFeedItem.getIsFollowing().equalsIgnoreCase("0")) {
                itemViewHolder.textview_follow.setText("+ Follow");
            } else {
                itemViewHolder.textview_follow.setText("Unfollow");
            }


            // A status of "0" means not liked: the heart is tinted gray and tagged "Unfav".
            // Anything else keeps the plain drawable and the tag "fav". The tag is the only state
            // the like click handler reads.
            if (prayerFeedItem.getUserLikeStatus().equalsIgnoreCase("0")) {

                Drawable unwrappedDrawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_favorite, null);
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                // mutate() gives this drawable its own state, so the gray tint does not spread to
                // other users of the same ic_favorite resource.
                DrawableCompat.setTint(wrappedDrawable.mutate(), mContext.getResources().getColor(R.color.gray));
                itemViewHolder.imagview_favourites.setImageDrawable(wrappedDrawable);
                itemViewHolder.imagview_favourites.setTag("Unfav");

            } else {
                itemViewHolder.imagview_favourites.setImageResource(R.drawable.ic_favorite);
                itemViewHolder.imagview_favourites.setTag("fav");
            }
            itemViewHolder.textview_prayer_description.setText(prayerFeedItem.getBody());




            try {
                // Maps each tagged name to its user id. Keys are names, so if two tagged users
                // share a name, the later id wins.
                final HashMap<String, String> taggedUserIds = new HashMap<String, String>();

                // Names and ids are paired by position, so both comma lists must hold the same
                // count in the same order; names past the end of the id list are left out.
                if (!prayerFeedItem.getTagged_user_ids().equalsIgnoreCase("")) {

                    // The regex splits on commas and drops spaces around them, so "12 , 34" gives
                    // ["12", "34"].
                    List<String> userIds = Arrays.asList(prayerFeedItem.getTagged_user_ids().split("\\s*,\\s*"));
                    List<String> userNames = Arrays.asList(prayerFeedItem.getTagged_user_name().split("\\s*,\\s*"));

                    // The loop stops at the shorter list. With 3 names and 2 ids, only the first
                    // two names become clickable lookups.
                    for (int i = 0; i < userNames.size() && i < userIds.size(); i++) {
                        taggedUserIds.put(userNames.get(i), userIds.get(i));
                    }
                    // One helper field is shared by all rows and replaced on every bind; each new
                    // helper is attached to this row's description by handle() below, so its click
                    // map belongs to this item.
                    mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(mContext, R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {

                        @Override
                        public void onHashTagClicked(String hashTag) {
                            // Clicked tags that are not a tagged user's name are ignored, so
                            // hashtags in the text that name no tagged user open no dialog.
                            if (taggedUserIds.containsKey(hashTag)) {
                                final String id = taggedUserIds.get(hashTag);
                                Debugger.logE(id);
                                // A blocking progress dialog (no title, not cancelable, no dim,
                                // spinner in the primary color) stays up until the user lookup
                                // answers. The same setup recurs in the follow and report flows.
                                final Dialog dialog = new Dialog(mContext);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(com.seldario.R.layout.custom_progressbar);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                //for transparent background
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                                dialog.show();
                                AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                                    @Override
                                    public void callback(String url, JSONObject object, AjaxStatus status) {
                                        // Only HTTP 200 reaches the parser. Any other code,
                                        // including a failed connection, shows the generic
                                        // err_msg_110 alert. The dialog is closed on both paths
                                        // first.
                                        if (status.getCode() == 200) {
                                            Debugger.logD("Data-->", object.toString());
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                Debugger.logE("ProgressDialog-->", e.getMessage());
                                            }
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
                                // The id string from the tagged-id list is parsed to an int here,
                                // at click time, outside the try around helper creation.
                                Webservices.getUserByID(mContext, Integer.parseInt(id), ajaxCallback);
                            }
                        }
                    }, additionalSymbols);
                } else {
                    // With no tagged users, tags are still colored, but tapping one does nothing.
                    mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(mContext, R.color.colorPrimary), new HashTagHelper.OnHashTagClickListener() {

                        @Override
                        public void onHashTagClicked(String hashTag) {

                        }
                    }, additionalSymbols);
                }
                // handle() applies the coloring and click spans to the description text, which
                // must already be set above.
                mTextHashTagHelper.handle(itemViewHolder.textview_prayer_description);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Example: a totalLike of "7" shows "7 praying". The like handler rewrites this same
            // text when the count changes.
            itemViewHolder.textview_praying_count.setText(prayerFeedItem.getTotalLike() + " praying");

            // An empty address clears the view so a recycled row does not show the previous item's
            // location; otherwise it is wrapped, so "X" shows as "(X)".
            if (prayerFeedItem.getAddress().equalsIgnoreCase("")) {
                itemViewHolder.textview_location.setText("");
            } else {
                itemViewHolder.textview_location.setText("(" + prayerFeedItem.getAddress() + ")");
            }

            itemViewHolder.textview_prayer.setText(prayerFeedItem.getUserName());
            try {
                // If the time text fails, the row keeps its previous time text and binding goes
                // on.
                itemViewHolder.textview_prayer_time.setText(prayerFeedItem.getTime_ago());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {


                // An empty photo name loads an empty path, so only the default user icon
                // placeholder shows. dontAnimate stops Glide's crossfade between placeholder and
                // photo.
                if (prayerFeedItem.getUserProfilePhoto().equalsIgnoreCase("")) {
                    Glide.with(mContext)
                            .load("")
                            .placeholder(R.drawable.ic_userdefault)
                            .dontAnimate()
                            .into(itemViewHolder.user_icon);
                } else {
                    // A non-empty photo name is appended to the fixed profile photo folder path.
                    // The placeholder covers the recycled image until the load finishes.
                    Glide.with(mContext)
                            .load("http://www.media-host.example/API/PrayerApp/live/user_profile_photos/" + prayerFeedItem.getUserProfilePhoto())
                            .placeholder(R.drawable.ic_userdefault)
                            .dontAnimate()
                            .into(itemViewHolder.user_icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tapping the avatar or the author name gives the listener the whole feed item, the
            // same call that parseUserByIdResponse makes with a partly filled item.
            itemViewHolder.user_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnPrayClickListener_image(prayerFeedItem);
                }
            });

            itemViewHolder.textview_prayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnPrayClickListener_image(prayerFeedItem);
                }
            });

            // The report icon first asks for confirmation. dialog_custom holds three buttons; Ok
            // is hidden and Accept/Decline are shown as "report" and "close".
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

                        TextView textViewTitle = window.findViewById(R.id.textviewTitle);
                        TextView textViewMessage = window.findViewById(R.id.textviewMessage);
                        final Button buttonAccept = window.findViewById(R.id.buttonAccept);
                        Button buttonDecline = window.findViewById(R.id.buttonDecline);
                        Button buttonOk = window.findViewById(R.id.buttonOk);

                        textViewTitle.setText(mContext.getString(R.string.app_name));
                        textViewMessage.setText(mContext.getString(R.string.are_you_sure_report));

                        buttonAccept.setVisibility(View.VISIBLE);
                        buttonDecline.setVisibility(View.VISIBLE);
                        buttonOk.setVisibility(View.GONE);

                        buttonAccept.setText(mContext.getString(R.string.yes_report));
                        buttonDecline.setText(mContext.getString(R.string.close));

                        buttonAccept.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // The confirm dialog is closed before the analytics event and
                                    // the request, so reportPrayer's progress dialog is the only
                                    // one on screen.
                                    confirmDialog.dismiss();

                                    try {
                                        JSONObject props = new JSONObject();
                                        props.put("User Id", CommonFunctions.getUserId(mContext));
                                        props.put("Prayer Id", prayerFeedItem.getPrayerId());

                                        // An analytics failure is only printed and does not stop
                                        // the report request that follows.
                                        App.mixpanel.track("Prayer reported", props);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    reportPrayer(prayerFeedItem.getPrayerId());

                                } catch (Exception e) {
                                    Debugger.logE(e.getMessage());
                                }
                            }
                        });
                        buttonDecline.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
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

            itemViewHolder.textview_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Picks add or remove from the label the user sees, not from getIsFollowing().
                    // This works because binding sets the label from that flag, and the label only
                    // changes on a redraw.
                    if (itemViewHolder.textview_follow.getText().toString().equalsIgnoreCase("+ Follow")) {


                        final Dialog dialog = new Dialog(mContext);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(com.seldario.R.layout.custom_progressbar);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        //for transparent background
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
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
                                    // Passes the button itself so the parser can read the label,
                                    // still unchanged at that point, to know which way the follow
                                    // went.
                                    parseAddRemoveFollowerResponce(object, position, prayerFeedItem.getUserId(), itemViewHolder.textview_follow);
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
                        // The author's id is parsed to an int for the request; both add and remove
                        // use the same progress and error handling.
                        Webservices.addFollower(mContext, Integer.parseInt(prayerFeedItem.getUserId()), ajaxCallback);
                    } else {

                        final Dialog dialog = new Dialog(mContext);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(com.seldario.R.layout.custom_progressbar);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        //for transparent background
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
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
                                    parseAddRemoveFollowerResponce(object, position, prayerFeedItem.getUserId(), itemViewHolder.textview_follow);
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
                        Webservices.removeFollower(mContext, Integer.parseInt(prayerFeedItem.getUserId()), ajaxCallback);
                    }
                }
            });

            itemViewHolder.imagview_favourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLike holds the new state sent to the server: "0" when un-liking, "1" when
                    // liking.
                    String isLike = "0";
                    // The icon, the count and the list item change at once, before the server
                    // answers. Example: a "fav" row with a totalLike of "5" becomes "Unfav", shows
                    // "4 praying" and stores "4"; the request then sends "0".
                    if (((String) itemViewHolder.imagview_favourites.getTag()).equalsIgnoreCase("fav")) {
                        Drawable unwrappedDrawable = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_favorite, null);
                        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                        DrawableCompat.setTint(wrappedDrawable.mutate(), mContext.getResources().getColor(R.color.gray));
                        itemViewHolder.imagview_favourites.setImageDrawable(wrappedDrawable);
                        itemViewHolder.imagview_favourites.setTag("Unfav");

                        // Written into the shared list so the coming notifyItemChanged redraw
                        // reads the new status and count instead of the old ones.
                        prayerFeedList.get(position).setUserLikeStatus("0");
                        int likeCount = Integer.parseInt(prayerFeedList.get(position).getTotalLike());
                        likeCount = likeCount - 1;
                        itemViewHolder.textview_praying_count.setText(likeCount + " praying");

                        prayerFeedList.get(position).setTotalLike(likeCount + "");
                    } else {
                        // Liking is the reverse: tag "fav", uncolored heart, count up by one (5
                        // becomes 6), and an analytics event.
                        itemViewHolder.imagview_favourites.setImageResource(R.drawable.ic_favorite);
                        itemViewHolder.imagview_favourites.setTag("fav");

                        prayerFeedList.get(position).setUserLikeStatus("1");
                        int likeCount = Integer.parseInt(prayerFeedList.get(position).getTotalLike());
                        likeCount = likeCount + 1;
                        itemViewHolder.textview_praying_count.setText(likeCount + " praying");

                        prayerFeedList.get(position).setTotalLike(likeCount + "");

                        isLike = "1";
                        try {

                            JSONObject props = new JSONObject();
                            // The analytics call sits in its own try, so a failed event does not
                            // stop the like request.
                            props.put("message", CommonFunctions.getUserId(mContext));
                            props.put("Prayer Id", prayerFeedItem.getPrayerId());
                            App.mixpanel.track("Prayer like", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            // On 200 the parser redraws the row from the list. Any other code only
                            // shows the alert; the row is not changed back.
                            if (status.getCode() == 200) {
                                Debugger.logD("Data-->", object.toString());
                                parseLikeDislikeResponce(object, position, itemViewHolder.imagview_favourites, itemViewHolder.textview_praying_count);
                            } else {
                                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.err_msg_110));
                            }
                        }
                    };
                    // The prayer id is sent as an int with the new like state built above.
                    Webservices.updateLikeStatus(mContext, Integer.parseInt(prayerFeedItem.getPrayerId()), isLike, ajaxCallback);
                }
            });

            itemViewHolder.comment_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prayer id travels to CommentActivity as the "prayer_id" extra, still as
                    // the item's string.
                    Intent i = new Intent(mContext, CommentActivity.class);
                    i.putExtra("prayer_id", prayerFeedItem.getPrayerId());
                    mContext.startActivity(i);
                    ((Activity) mContext).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1 the reply is mapped with Gson, and a PrayerFeed holding only user id, photo,
     * following flag and display name is built. The listener gets it as if the user's avatar had
     * been tapped. Any other status shows the server's "msg".
     */
    private void parseUserByIdResponse(JSONObject object, String id) {
        try {
            if (object.getInt("status") == 1) {

                Type type = new TypeToken<MainRegisterResponce>() {
                }.getType();
                MainRegisterResponce mainRegisterResponce = new Gson().fromJson(object.toString(), type);
                PrayerFeed prayerFeed = new PrayerFeed();
                // Number fields are joined with "" to turn them into the strings PrayerFeed
                // stores.
                prayerFeed.setUserId(mainRegisterResponce.getData().getUserId() + "");
                prayerFeed.setUserProfilePhoto(mainRegisterResponce.getData().getUserProfilePhoto());
                prayerFeed.setIsFollowing(mainRegisterResponce.getData().getIs_following() + "");
                prayerFeed.setUserName(mainRegisterResponce.getData().getDisplayName());
                listener.OnPrayClickListener_image(prayerFeed);

            } else {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the blocking progress dialog, sends the report for this prayer id and closes the
     * dialog in either result before showing the outcome.
     */
    private void reportPrayer(String prayerId) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.seldario.R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //for transparent background
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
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
                    // Only HTTP 200 replies reach the parser, which reads the server's own
                    // message; any other code gets the generic err_msg_110 text.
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
        Webservices.reportPrayer(mContext, prayerId, ajaxCallback);
    }

    /**
     * Both status branches show the server's "msg", so success and refusal look the same to the
     * user apart from the text.
     */
    private void parseReportPrayerResponce(JSONObject response) {
        try {
            if (response.getInt("status") == 1) {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), response.getString("msg"));

            } else {
                CommonFunctions.showAlertDialog(mContext, mContext.getString(R.string.app_name), response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list already holds the new like state, so on status 1 notifyItemChanged only rebinds the
     * row from it. Any other status changes nothing. The view arguments are not read here.
     */
    private void parseLikeDislikeResponce(JSONObject object, int position, View imageView, TextView count) {
        try {
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainLikeDislikeResponce>() {
                }.getType();
                MainLikeDislikeResponce mainLikeDislikeResponce = new Gson().fromJson(object.toString(), type);
                // Uses the position captured when the row was bound, so the redraw targets that
                // index in the current list.
                notifyItemChanged(position);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status 1 the old label tells which way the follow went: "+ Follow" means the user now
     * follows (flag "1"), otherwise "0". The flag is then copied to every item by the same author
     * so all their cards match.
     */
    private void parseAddRemoveFollowerResponce(JSONObject object, int position, String userId, View textview_follow) {
        try {
            if (object.getInt("status") == 1) {
                if (((TextView) textview_follow).getText().toString().equalsIgnoreCase("+ Follow")) {
                    prayerFeedList.get(position).setIsFollowing("1");
                } else {
                    prayerFeedList.get(position).setIsFollowing("0");
                }

                // Example: posts by user "12" at positions 0, 4 and 9 all get the new flag, though
                // only the card at position 4 was tapped.
                for (int i = 0; i < prayerFeedList.size(); i++) {

                    // User ids are compared as strings ignoring case, the same way
                    // onBindViewHolder compares them.
                    if (prayerFeedList.get(i).getUserId().equalsIgnoreCase(userId)) {

                        if (((TextView) textview_follow).getText().toString().equalsIgnoreCase("+ Follow")) {
                            prayerFeedList.get(i).setIsFollowing("1");
                        } else {
                            prayerFeedList.get(i).setIsFollowing("0");
                        }
                    }


                }
                // A full redraw is needed because more than one row may have changed. Rebinding
                // also sets the follow labels from the new flags.
                updateAdapter(prayerFeedList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // prayerFeedList must not be null when RecyclerView calls this.
        return prayerFeedList.size();
    }

    /**
     * Replaces the backing list. A null list is stored but no redraw is started; getData swaps
     * null for an empty list.
     */
    public void updateAdapter(List<PrayerFeed> prayerFeedList) {
        this.prayerFeedList = prayerFeedList;
        if (prayerFeedList != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Never returns null: a missing list is replaced with a new empty ArrayList kept in the field,
     * so later changes to the result reach this adapter.
     */
    public List<PrayerFeed> getData() {
        if (this.prayerFeedList == null) {
            this.prayerFeedList = new ArrayList<>();
        }
        return this.prayerFeedList;
    }

    /**
     * Looks up each row view once when the row is created and sets its fonts, so binding only sets
     * text, images and listeners.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textview_follow;
        TextView textview_prayer;
        TextView textview_prayer_time;
        TextView textview_prayer_description;
        TextView textview_username;
        TextView textview_location;
        TextView textview_praying_count;
        ImageView imagview_favourites;
        ImageView report_imagview;
        CircleImageView user_icon;
        LinearLayout comment_linear_layout;
        TextView textview_comment_count;


        ItemViewHolder(View itemView) {
            super(itemView);
            textview_follow = itemView.findViewById(R.id.textview_follow);
            textview_prayer = itemView.findViewById(R.id.textview_prayer);
            textview_prayer_time = itemView.findViewById(R.id.textview_prayer_time);
            textview_prayer_description = itemView.findViewById(R.id.textview_prayer_description);
            textview_username = itemView.findViewById(R.id.textview_username);
            textview_location = itemView.findViewById(R.id.textview_location);
            textview_praying_count = itemView.findViewById(R.id.textview_praying_count);
            imagview_favourites = itemView.findViewById(R.id.imagview_favourites);
            report_imagview = itemView.findViewById(R.id.report_imagview);
            user_icon = itemView.findViewById(R.id.user_icon);
            comment_linear_layout = itemView.findViewById(R.id.comment_linear_layout);
            textview_comment_count = itemView.findViewById(R.id.textview_comment_count);

            // Fonts are set once per created row, not per bind, since recycled rows keep their
            // typefaces.
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.HELVITABOLD, textview_prayer, textview_location, textview_prayer_time);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.HELVITICAMEDIUM, textview_prayer_description);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.HELVITABOLD, textview_praying_count, textview_comment_count);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.HELVITICAMEDIUM, textview_follow);
        }
    }


    /**
     * The one way out of this adapter for opening a user's profile: avatar taps, author-name taps
     * and tagged-user lookups all end here.
     */
    public interface OnPrayClickListener {
        void OnPrayClickListener_image(PrayerFeed prayerFeed);

    }

    /**
     * Replaced on every bind, so it only refers to the most recently bound row's helper.
     */
    private HashTagHelper mTextHashTagHelper;
    /**
     * Passed to every HashTagHelper created while binding, so '_' and '$' can appear inside a tag.
     */
    char[] additionalSymbols = {'_', '$'};
}
