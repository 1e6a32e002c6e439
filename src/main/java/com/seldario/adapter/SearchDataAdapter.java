/*
 * Backs a dropdown of users to tag while typing. The filter takes the text after the last '@',
 * asks the server for matching users, and fills resultList from the JSON reply that Gson parses
 * into MainSearchUser. getCount, getItem, getItemId and getView all read resultList. Both the
 * network callback and publishResults replace it. Each row shows one user's display name through a
 * holder tagged on the view. Counts and items come only from resultList, not from ArrayAdapter's
 * own storage.
 */
package com.seldario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.model.MainSearchUser;
import com.seldario.model.SearchUserObject;
import com.seldario.services.Webservices;
import com.seldario.utils.Debugger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchDataAdapter extends ArrayAdapter<SearchUserObject> {

    Context context;
    ArrayList<SearchUserObject> resultList=null;
    LayoutInflater inflater;
    ArrayList<SearchUserObject> itemAdapter;
    /**
     * The resource id goes to ArrayAdapter, but getView inflates its own row layout instead.
     */
    public SearchDataAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Before any search reply arrives, resultList is null, which counts as an empty list.
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public SearchUserObject getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the element's hashCode, so two equal users get the same id.
        return resultList.get(position).hashCode();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Text without '@' returns null results, which publishResults treats as empty and
                // answers by invalidating the list.
                if (constraint != null && constraint.toString().contains("@")) {
                    // search for users matching the text after the last '@'
                    String input=constraint.toString().trim();
                    // For "hi @jo", lastIndexOf("@") is 3, so searchText is "jo". For "a@b@cd",
                    // only the part after the second '@' is sent: "cd".
                    String searchText = input.substring(input.lastIndexOf("@")+1,input.length());

                    // The request completes through this callback, which writes into resultList
                    // and filterResults whenever the response arrives, independently of the return
                    // below, and then shows the rows.
                    Webservices.searchTagUser(context, searchText, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            super.callback(url, object, status);
                            // Only HTTP 200 is handled; any other code leaves resultList
                            // untouched.
                            if (status.getCode() == 200) {
                                Debugger.logD("Data-->", object.toString());
                                try {
                                    // The reply's own status field must be 1 for the data to be
                                    // parsed. Otherwise resultList keeps its earlier value and is
                                    // put into the results as it is.
                                    if (object.getInt("status") == 1) {

                                        // TypeToken captures MainSearchUser as the target type for
                                        // Gson.
                                        Type type = new TypeToken<MainSearchUser>() {
                                        }.getType();
                                        MainSearchUser mainSearchUser=new Gson().fromJson(object.toString(),type);
                                        // A new list for each reply replaces the earlier matches
                                        // rather than adding to them; entries are copied one by
                                        // one from the parsed data.
                                        resultList = new ArrayList<>();
                                        for (int i = 0; i < mainSearchUser.getData().size(); i++) {
                                            resultList.add(mainSearchUser.getData().get(i));
                                        }

                                    }
                                    filterResults.values = resultList;
                                    filterResults.count = resultList.size();
                                    // Tells attached views to redraw straight from the new
                                    // resultList, without going through publishResults.
                                    notifyDataSetChanged();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }


                            }


                        }
                    });
                        return filterResults;
                }
                else
                {
                    return null;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null or empty result tells attached views that the data is invalid, not merely
                // changed.
                if (results != null && results.count > 0) {
                    // In performFiltering, values is only ever set to resultList, so this
                    // unchecked cast matches its type.
                    resultList = (ArrayList<SearchUserObject>) results.values;
                    notifyDataSetChanged();
                } else {

                    notifyDataSetInvalidated();
                }
            }

        };
    }

    private ArrayList<SearchUserObject> findTagUser(String text) {

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {

                if (status.getCode() == 200) {

                    Debugger.logD("Data-->", object.toString());
                    try {
                        if (object.getInt("status") == 1) {

                            Type type = new TypeToken<MainSearchUser>() {
                            }.getType();
                            MainSearchUser mainSearchUser=new Gson().fromJson(object.toString(),type);
                            resultList = new ArrayList<>();
                            for (int i = 0; i < mainSearchUser.getData().size(); i++) {
                                resultList.add(mainSearchUser.getData().get(i));
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            }
        };

        Webservices.searchTagUser(context, text, cb);

        return resultList;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A newly inflated row gets its holder stored as a tag, so recycled rows skip
        // findViewById.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_search,parent,false);
            holder=new ViewHolder();
            holder.usernameTextview = convertView.findViewById(R.id.usernameTextview);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The row text is the display name of the user at this position in resultList.
        holder.usernameTextview.setText(resultList.get(position).getDisplayName());
          return convertView;

    }
    /**
     * Holds the row's single text view so it is looked up only once per inflated row.
     */
    public class ViewHolder {
        TextView usernameTextview;

    }
}
