/*
 * Shows a list of comments in a RecyclerView, one row per CommentFeed, each with the comment text,
 * its time-ago string and the author's photo loaded through Glide. Each holder finds its views and
 * sets its fonts once when created, and onBindViewHolder fills it from the list the adapter holds.
 * updateAdapter swaps that list, and getData hands back the same list object rather than a copy.
 */
package com.seldario.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.CommentFeed;
import com.seldario.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommentFeed> commentFeedList;
    OnPrayClickListener listener;
    private Context mContext;

    public CommentAdapter(Context mContext, OnPrayClickListener listener, List<CommentFeed> commentFeedList) {
        this.commentFeedList = commentFeedList;
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored,
        // so every row uses the same comment layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_prayer, parent, false);
        return new CommentAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Every holder comes from onCreateViewHolder, so this cast holds. Any exception here
            // or from get(position) is caught and printed, and a recycled row then keeps whatever
            // it showed before.
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            CommentFeed commentFeed = commentFeedList.get(position);

            viewHolder.textview_prayer.setText(commentFeed.getCommentText());
            viewHolder.textview_prayer_time.setText(commentFeed.getTimeAgo());
            try {
                if (commentFeed.getUserProfilePhoto() == null || commentFeed.getUserProfilePhoto().equalsIgnoreCase("")) {
                    // A missing or empty photo name is passed to Glide as is, so the default user
                    // drawable is expected to show through the error fallback.
                    Glide.with(mContext)
                            .load(commentFeed.getUserProfilePhoto())
                            .error(R.drawable.ic_userdefault)
                            .into(viewHolder.user_icon);
                } else {
                    // A non-empty photo name is appended to the fixed profile-photo folder address
                    // to build the full image URL. centerCrop fills the icon, and a failed load
                    // shows the app icon rather than the default user drawable.
                    Glide.with(mContext)
                            .load("http://www.ministry-site.example/API/PrayerApp/live/user_profile_photos/" + commentFeed.getUserProfilePhoto())
                            .error(R.drawable.app_icon)
                            .centerCrop()
                            .into(viewHolder.user_icon);
                    // Logs the same full address that was just handed to Glide.
                    Debugger.logE("http://www.ministry-site.example/API/PrayerApp/live/user_profile_photos/" + commentFeed.getUserProfilePhoto());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // updateAdapter accepts null, which counts as no rows.
        return commentFeedList == null ? 0 : commentFeedList.size();
    }

    /**
     * The list reference is kept rather than copied, so later changes to the caller's list appear
     * on the next notify. When null is passed it is stored, but no change notice is sent.
     */
    public void updateAdapter(List<CommentFeed> commentFeedList) {
        this.commentFeedList = commentFeedList;
        if (commentFeedList != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is replaced with a new empty list held by the adapter, so callers never get
     * null. Items they add to it are the ones getItemCount will count.
     */
    public List<CommentFeed> getData() {
        if (commentFeedList == null) {
            commentFeedList = new ArrayList<>();
        }
        return commentFeedList;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textview_prayer, textview_prayer_time;
        ImageView user_icon;
        ItemViewHolder(View view) {
            super(view);
            textview_prayer = view.findViewById(R.id.textview_prayer);
            textview_prayer_time = view.findViewById(R.id.textview_prayer_time);
            user_icon = view.findViewById(R.id.user_icon);
            // Fonts are set once per holder instead of on every bind, since recycled holders keep
            // their typefaces.
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.MEDIUM, textview_prayer);
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.BOLD, textview_prayer_time);

        }
    }

    /**
     * Callback for a pray tap on a comment; the constructor stores the listener given to it.
     */
    public interface OnPrayClickListener {
        public void OnPrayClickListener_image(CommentFeed m);
    }
}
