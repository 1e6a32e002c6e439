/*
 * Presents a form for writing a prayer, tagging followed users with @mentions and optionally
 * attaching the device location, then posts it to the server. On start it hides the host header,
 * binds the views, fills in the location from LocationService and, when online, loads the
 * followed-user list, whose parsed result becomes a PersonAdapter that supplies mention
 * suggestions. Users picked from the dropdown build up in pickedUserList. On Done the text is
 * checked, the picks are narrowed to those still mentioned, duplicates are dropped and the ids are
 * joined into one string that addPrayer sends with the text and coordinates. A success clears the
 * text, records an analytics event and goes back; a failure shows a dialog.
 */
package com.seldario.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hendraanggrian.widget.SocialAdapter;
import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.MainAddPrayerResponce;
import com.seldario.model.MainSearchUser;
import com.seldario.model.SearchUserObject;
import com.seldario.services.LocationService;
import com.seldario.services.Webservices;
import com.seldario.utils.App;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class AddPrayerFragment extends BaseFragment{
    View view;

    Toolbar view_header_toolbar;
    ImageView back_icon_imageview, button_done, checkbox_location;
    ImageView edit_imageview;
    EditText title_edittext;
    SocialAutoCompleteTextView add_prayer_edittext;
    EditText name_edittext;
    TextView header_title, city_textview;
    RelativeLayout parentlayout;

    String address = "";
    /**
     * 0.0 for both coordinates and an empty address mean no location, and they are sent as "0.0"
     * and "" in that case.
     */
    double latitude = 0.0, longitude = 0.0;
    boolean is_check = false;
    String tagged_user_id = "";
    /**
     * Grows by one entry per dropdown pick and is never cleared, so it can hold the same user
     * several times.
     */
    ArrayList<SearchUserObject> pickedUserList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each Done press; its order after deduplication follows HashSet
     * iteration, not pick order.
     */
    ArrayList<SearchUserObject> finalList = new ArrayList<>();

    private ArrayAdapter<SearchUserObject> customMentionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_add_prayer, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Does nothing unless the host activity is Mainactivity, because BaseFragment only keeps a
        // reference to that type.
        super.hideHeader();
        // Must run before initListener, which attaches listeners to the views this call looks up.
        initComponent();
        initListener();


    }

    private void initListener() {
        // When offline no adapter is ever set, so typing a mention shows no suggestions for the
        // life of this view.
        if (CommonFunctions.isNetworkAvailable(getContext())) {
            searchFollowUser();
        }

        back_icon_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDataValide()) {
                    if (CommonFunctions.isNetworkAvailable(getContext())) {

                        // Keep only the picked users whose mention is still in the text
                        finalList.clear();
                        // Example: picks [A, B] with mentions ["a"] keep only A, since the names
                        // are compared case-insensitively. A user whose display name matches two
                        // mentions is added once per match.
                        for (int j = 0; j < pickedUserList.size(); j++) {
                            for (int i = 0; i < add_prayer_edittext.getMentions().size(); i++) {
                                if (add_prayer_edittext.getMentions().get(i).equalsIgnoreCase(pickedUserList.get(j).getDisplayName())) {
                                    finalList.add(pickedUserList.get(j));
                                }
                            }
                        }


                        // Removes entries that the set's equality treats as the same, for example
                        // one adapter item picked twice.
                        Set<SearchUserObject> hs = new HashSet<>();
                        hs.addAll(finalList);
                        finalList.clear();
                        finalList.addAll(hs);


                        // Example: ids 12 and 45 give "12, 45". With no mentions the string is
                        // empty, and it is still sent.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < finalList.size(); i++) {
                            builder.append(finalList.get(i).getUserId());
                            if (i != (finalList.size() - 1)) {
                                builder.append(", ");
                            }
                        }
                        addPrayer(builder.toString());

                    } else {
                        CommonFunctions.showAlertDialog(getContext(),
                                getString(R.string.err_title_100),
                                getString(R.string.err_msg_100));
                    }
                }
            }
        });


        checkbox_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecking clears the stored location, so a later send carries "0.0" and an
                // empty address.
                if (is_check) {

                    address = "";
                    latitude = 0.0;
                    longitude = 0.0;
                    checkbox_location.setImageResource(R.drawable.circle_uncheck);
                    is_check = false;
                } else {

                    is_check = true;
                    checkbox_location.setImageResource(R.drawable.ic_check_circle);
                    // The location is read again on every check, so it can differ from the value
                    // read in initComponent.
                    Location location = LocationService.getInstance().getLocation();

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Geocoding fills address only; latitude and longitude are kept even when
                        // the lookup returns an empty string.
                        address = getCompleteAddressString(location.getLatitude(), location.getLongitude());


                    } else {
                        address = "";
                        latitude = 0.0;
                        longitude = 0.0;
                    }
                }
            }
        });


        add_prayer_edittext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only logs the picked name; saving picks is done by the listener set in the
                // mention callback below.
                Debugger.logE("string", customMentionAdapter.getItem(i).getDisplayName());

            }
        });
        add_prayer_edittext.getHashtags();
        // pickedUserList keeps every user picked from the mention dropdown, including ones whose
        // mention is later edited out.
        add_prayer_edittext.setMentionTextChangedListener(new Function2<MultiAutoCompleteTextView, String, Unit>() {

            @Override
            public Unit invoke(MultiAutoCompleteTextView multiAutoCompleteTextView, String s) {
                // The item listener is set again every time the mention text changes. Each pick is
                // appended to pickedUserList even if it is already there, and duplicates are removed
                // only at send time.
                multiAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        pickedUserList.add(customMentionAdapter.getItem(position));

                        Debugger.logE("string", add_prayer_edittext.getText().toString());
                    }
                });
                return null;
            }
        });
    }

    private void initComponent() {
        view_header_toolbar = view.findViewById(R.id.view_header_toolbar);

        edit_imageview = view.findViewById(R.id.edit_imageview);
        edit_imageview.setVisibility(View.GONE);
        title_edittext = view.findViewById(R.id.title_edittext);
        add_prayer_edittext = view.findViewById(R.id.add_prayer_edittext);
        name_edittext = view.findViewById(R.id.name_edittext);
        checkbox_location = view.findViewById(R.id.checkbox_location);
        parentlayout = view.findViewById(R.id.parentlayout);
        header_title = view.findViewById(R.id.header_title);
        city_textview = view.findViewById(R.id.city_textview);
        header_title.setVisibility(View.VISIBLE);
        header_title.setText("Add prayer");


        button_done = view.findViewById(R.id.button_done);
        back_icon_imageview = view.findViewById(R.id.back_icon_imageview);

        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, name_edittext, title_edittext);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOREGULAR, header_title, city_textview);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.LIGHT, header_title);

        // The box starts checked only if LocationService already has a fix when the view is built.
        Location location = LocationService.getInstance().getLocation();
        if (location != null) {
            checkbox_location.setImageResource(R.drawable.ic_check_circle);
            is_check = true;

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = getCompleteAddressString(location.getLatitude(), location.getLongitude());


        } else {
            checkbox_location.setImageResource(R.drawable.circle_uncheck);
            is_check = false;

            address = "";
            latitude = 0.0;
            longitude = 0.0;
        }


        // Suggestions appear after a single typed character.
        add_prayer_edittext.setThreshold(1);
        add_prayer_edittext.setMentionEnabled(true);
    }


    /**
     * Calls the followed-users endpoint. A non-200 code is dropped here with no message, so the
     * mention list simply stays empty.
     */
    private void searchFollowUser() {
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // Only the HTTP code is checked here. A 200 response whose "status" field is not 1
                // is handled in parseSearchUserResponce.
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    Debugger.logD("Data-->", json.toString());
                    parseSearchUserResponce(json);
                }
            }
        };
        Webservices.getAllFollowUser(getContext(), cb);
    }


    private void searchTagUser(String s) {

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    Debugger.logD("Data-->", json.toString());
                    parseSearchUserResponce(json);
                } else {
                    CommonFunctions.showAlertDialog(getContext(),
                            getString(R.string.app_name),
                            getString(R.string.err_msg_110));
                }
            }
        };
        Webservices.getAllFollowUser(getContext(), cb);
    }

    /**
     * On status 1, Gson maps the whole JSON into MainSearchUser and a new PersonAdapter replaces
     * any earlier one. Otherwise the server's "msg" is shown. A missing key throws a
     * JSONException, which is only printed.
     */
    private void parseSearchUserResponce(JSONObject jsonobject) {
        try {
            if (jsonobject.getInt("status") == 1) {

                Type type = new TypeToken<MainSearchUser>() {
                }.getType();
                MainSearchUser mainSearchUser = new Gson().fromJson(jsonobject.toString(), type);


                customMentionAdapter = new PersonAdapter(getActivity());
                customMentionAdapter.addAll(mainSearchUser.getData());

                setSearchResults();


            } else {

                CommonFunctions.showAlertDialog(getContext(),
                        getString(R.string.app_name),
                        jsonobject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Adapter for the mention dropdown. Each row shows a user's display name in the
     * usernameTextview of item_search.
     */
    static class PersonAdapter extends SocialAdapter<SearchUserObject> {

        PersonAdapter(Context context) {
            super(context, R.layout.item_search, R.id.usernameTextview);


        }

        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // once per inflated row.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_search, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            SearchUserObject searchUserObject = getItem(position);
            // A null item leaves the row with whatever text it last showed.
            if (searchUserObject != null) {
                holder.textView.setText(searchUserObject.getDisplayName());
            }

            return view;
        }

        private static class ViewHolder {
            final TextView textView;

            ViewHolder(View view) {
                textView = view.findViewById(R.id.usernameTextview);
            }
        }
    }

    /**
     * Connects the adapter to the mention field. It is skipped while no follow list has been
     * parsed.
     */
    private void setSearchResults() {
        try {
            if (customMentionAdapter != null) {

                add_prayer_edittext.setMentionAdapter(customMentionAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a progress dialog that cannot be cancelled or dismissed by touch, so the form is
     * blocked until the callback dismisses it on both success and error paths.
     */
    private void addPrayer(String tagged_user_id) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing the dim flag keeps the screen behind the transparent spinner undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        // Tints the spinner with the app's primary color; MULTIPLY blends that color with the
        // drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        dialog.show();


        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    Debugger.logD("Data-->", json.toString());
                    try {
                        // A failure to dismiss is logged instead of thrown, so the response is
                        // still parsed.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }

                    parseAddPrayerResponce(json);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    CommonFunctions.showAlertDialog(getContext(),
                            getString(R.string.app_name),
                            getString(R.string.err_msg_110));
                }
            }
        };
        // Coordinates are turned into strings by concatenation, for example 12.5 becomes "12.5".
        // The text is trimmed, matching the check in isDataValide.
        Webservices.addPrayer(getContext(), "", add_prayer_edittext.getText().toString().trim(), latitude + "", longitude + "", address, tagged_user_id, cb);

    }

    private void parseAddPrayerResponce(JSONObject jsonobject) {

        try {
            // A 200 reply can still report failure through its own "status" field; only 1 counts
            // as success.
            if (jsonobject.getInt("status") == 1) {

                Type type = new TypeToken<MainAddPrayerResponce>() {
                }.getType();
                MainAddPrayerResponce mainAddPrayerResponce = new Gson().fromJson(jsonobject.toString(), type);
                add_prayer_edittext.setText("");
                // The analytics step has its own try, so a failure there does not stop the
                // fragment from going back.
                try {
                    JSONObject props = new JSONObject();
                    props.put("User Id", mainAddPrayerResponce.getData().getUserId());
                    props.put("Prayer Id", mainAddPrayerResponce.getData().getPrayerId());
                    App.mixpanel.track("Add new prayer", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Leaving through onBackPressed makes the host handle the return exactly as a
                // press of the back icon does.
                getActivity().onBackPressed();
            } else {

                CommonFunctions.showAlertDialog(getContext(),
                        getString(R.string.app_name),
                        jsonobject.getString("msg"));


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isDataValide() {
        boolean isValid = true;
        // Text made only of spaces trims to length 0, so it fails the check just like empty text.
        if (add_prayer_edittext.getText().toString().trim().length() == 0) {
            isValid = false;
            CommonFunctions.showSnackBar(getContext(), parentlayout, "Please enter prayer");
        }
        return isValid;
    }


    static class Person {
        final String name;

        Person(String name) {
            this.name = name;
        }
    }


    /**
     * Asks Geocoder for at most one result and formats it as "admin area, country", for example
     * "Ontario, Canada". A part that is null prints as "null".
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            // Any failure here, including get(0) on an empty result list, is caught below and
            // leaves the result as "".
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                strAdd = returnedAddress.getAdminArea() + ", " + returnedAddress.getCountryName();
                Debugger.logI("My Current loction address", "" + returnedAddress.getAdminArea());
            } else {
                Debugger.logI("My Current loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.logI("My Current loction address", "Canont get Address!");
        }
        return strAdd;
    }
}
