/*
 * Sends asynchronous requests to one remote JSON service, with one static method per server
 * operation. Each method packs its arguments into a JSONObject body, attaches the shared headers
 * from CommonFunctions.getHeaders() to the caller's AjaxCallback, and posts through a new AQuery
 * bound to the given Context. The operation is chosen by appending one of the name constants to
 * URL_PREFIX + SERVICE_PATH as the Service query value. Results never come back as return values;
 * AQuery delivers the response, parsed as a JSONObject, to the supplied callback. The class keeps
 * no mutable state of its own.
 */
package com.seldario.services;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.seldario.utils.CommonFunctions;

import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and no instance is needed.
 */
public class Webservices {


    /**
     * Every request URL is this prefix, then SERVICE_PATH, then an operation name; for example
     * URL_PREFIX + SERVICE_PATH + LOGIN ends in "/Service.php?Service=login".
     */
    public static final String URL_PREFIX = "https://www.service-host.example/API/PrayerApp/live";
    public static final String SERVICE_PATH = "/Service.php?Service=";
    public static final String IMAGE_URL_PREFIX = "/user_profile_photos/";

    /**
     * Each operation name is sent verbatim as the Service query value, so it must match the name
     * the server expects; changing a value changes which server operation a method calls.
     */
    public static final String REGISTERUSER = "registerUser";
    public static final String LOGIN = "login";
    public static final String GETUSERBYID = "getUserByID";
    public static final String UPDATEUSERLOCATION = "updateUserLocation";
    public static final String LOGOUT = "logout";
    public static final String GETALLUSERBYFOLLOW = "getAllUserByFollow";
    public static final String FORGOTPASSWORD = "forgotPassword";
    public static final String ADDPRAYER = "addPrayer";
    public static final String GETALLPRAYER = "getAllPrayer";
    public static final String GETALLPRAYERANDCOUNTERBYUSERID = "getAllPrayerAndCounterByUserID";
    public static final String REPORTPRAYER = "reportPrayer";
    public static final String ADDPRAYERASMARKED = "addPrayerAsMarked";
    public static final String REMOVEPRAYERFROMMARKED = "removePrayerFromMarked";
    public static final String UPDATEDEVICETOKEN = "updateDeviceToken";
    public static final String UPDATEUSERPROFILE = "updateUserProfile";
    public static final String ADDFOLLOWEE = "addFollowee";
    public static final String REMOVEFOLLOWEE = "removeFollowee";
    public static final String UPDATELIKESTATUS = "updateLikeStatus";
    public static final String SEARCHUSERBYNAME = "searchUserByName";
    public static final String ADDCOMMENT = "addComment";
    public static final String GETPRAYERCOMMENTS = "getPrayerComments";


    /**
     * Sends display name, email, password and an optional photo. The photo is compressed to JPEG
     * at quality 100 and sent as a base64 string.
     */
    public static void registerUser(Context context, String display_name,
                                    String email, String password,Bitmap user_photo,
                                    AjaxCallback<JSONObject> cb) {
        JSONObject postData = new JSONObject();
        try{
                postData.put("display_name", display_name);
                postData.put("email", email);
                postData.put("password", password);

                // A null photo still sends the user_photo key, as an empty string, so the body
                // always has all four fields.
                if(user_photo!=null)
                postData.put("user_photo", CommonFunctions.encodeToBase64(user_photo, Bitmap.CompressFormat.JPEG, 100));
                else
                    postData.put("user_photo","");



        }catch (Exception e){
            // A failure while filling the body is only printed; the request below is still sent
            // with whatever fields were added before the failure.
            e.printStackTrace();
        }

        // A fresh AQuery is created per call and tied to the caller's Context; the request runs
        // asynchronously and this method returns at once.
        AQuery aq = new AQuery(context);
        // Headers are stored on the callback before the post so they are in place when AQuery
        // sends the request.
        cb.headers(CommonFunctions.getHeaders());
        // Posts the JSON body and asks AQuery to parse the reply as a JSONObject, which is handed
        // to cb together with the request status.
        aq.post(URL_PREFIX +SERVICE_PATH+ REGISTERUSER, postData, JSONObject.class, cb);
    }


    /**
     * Sends the email and password as given, with no local checks; success or failure is known
     * only from the response in cb.
     */
    public static void loginUser(Context context, String email,
                                 String password, AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("email", email);
            postData.put("password", password);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ LOGIN, postData, JSONObject.class, cb);
    }


    /**
     * The id is put as an int, so it reaches the server as a JSON number rather than a string.
     */
    public static void getUserByID(Context context, int user_id,
                                 AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("user_id", user_id);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ GETUSERBYID, postData, JSONObject.class, cb);
    }



    /**
     * Sends a single location_state string; a null value leaves the key out, because org.json
     * removes a key that is put with null.
     */
    public static void updateUserLocation(Context context, String locationState,
                                 AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("location_state", locationState);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ UPDATEUSERLOCATION, postData, JSONObject.class, cb);
    }



    /**
     * Uses aq.ajax with no body, which AQuery issues as a GET; apart from the URL, the only
     * request data are the headers from getHeaders().
     */
    public static void logout(Context context,
                              AjaxCallback<JSONObject> cb) {

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.ajax(URL_PREFIX +SERVICE_PATH+ LOGOUT, JSONObject.class, cb);
    }

    /**
     * Same body-less GET as logout, aimed at the GETALLUSERBYFOLLOW operation; any filtering rests
     * on the headers alone.
     */
    public static void getAllFollowUser(Context context,
                              AjaxCallback<JSONObject> cb) {

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.ajax(URL_PREFIX +SERVICE_PATH+ GETALLUSERBYFOLLOW, JSONObject.class, cb);
    }

    /**
     * Sends only the email; what the server does with it is known only from the response in cb.
     */
    public static void forgotPassword(Context context, String email,
                                 AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("email", email);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ FORGOTPASSWORD, postData, JSONObject.class, cb);
    }

    /**
     * Coordinates travel as strings under lat and lng, and tagged_user_id is a single string; any
     * null argument drops its key from the body.
     */
    public static void addPrayer(Context context, String title,String  body,String lat, String lng,
                                 String address,String tagged_user_id, AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("title", title);
            postData.put("body", body);
            postData.put("lat", lat);
            postData.put("lng", lng);
            postData.put("address", address);
            postData.put("tagged_user_id", tagged_user_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ ADDPRAYER, postData, JSONObject.class, cb);
    }


    /**
     * Page is sent as a JSON number, while the coordinate keys here are latitude and longitude,
     * not the lat and lng keys addPrayer uses.
     */
    public static void getAllPrayer(Context context, int page,String type,String latitude, String longitude,
                                  AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("page", page);
            postData.put("type", type);
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ GETALLPRAYER, postData, JSONObject.class, cb);
    }

    /**
     * Unlike getAllPrayer, page and user_id are sent as JSON strings, because they are put exactly
     * as the String arguments.
     */
    public static void getUserPrayer(Context context, String page,String  user_id,
                                  AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("page", page);
            postData.put("user_id", user_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ GETALLPRAYERANDCOUNTERBYUSERID, postData, JSONObject.class, cb);
    }

    /**
     * The postId argument is sent under the prayer_id key, as a string.
     */
    public static void reportPrayer(Context context, String  postId,
                                     AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("prayer_id", postId);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ REPORTPRAYER, postData, JSONObject.class, cb);
    }

    /**
     * Marks a prayer by its numeric id; removePrayerFromMarked sends the same body and differs
     * only in the operation name.
     */
    public static void addPrayerAsMarked(Context context, int  prayer_id,
                                    AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("prayer_id", prayer_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ ADDPRAYERASMARKED, postData, JSONObject.class, cb);
    }

    /**
     * Mirror of addPrayerAsMarked: the same prayer_id number, aimed at REMOVEPRAYERFROMMARKED.
     */
    public static void removePrayerFromMarked(Context context, int  prayer_id,
                                    AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("prayer_id", prayer_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ REMOVEPRAYERFROMMARKED, postData, JSONObject.class, cb);
    }


    /**
     * Sends the device token string unchanged under the token key.
     */
    public static void updateDeviceToken(Context context, String  token,
                                     AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("token", token);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ UPDATEDEVICETOKEN, postData, JSONObject.class, cb);
    }

    /**
     * Builds the same body as registerUser except the password, and uses the same photo rule: a
     * JPEG at quality 100 in base64, or an empty string when the photo is null.
     */
    public static void updateProfile(Context context, String display_name,
                                    String email,Bitmap user_photo,
                                    AjaxCallback<JSONObject> cb) {
        JSONObject postData = new JSONObject();
        try{
            postData.put("display_name", display_name);
            postData.put("email", email);

            // The empty string keeps user_photo present in the body when no new photo is given.
            if(user_photo!=null)
                postData.put("user_photo", CommonFunctions.encodeToBase64(user_photo, Bitmap.CompressFormat.JPEG, 100));
            else
                postData.put("user_photo","");

        }catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ UPDATEUSERPROFILE, postData, JSONObject.class, cb);
    }

    /**
     * The followee is named by its numeric id under followee_id and sent to ADDFOLLOWEE;
     * removeFollower sends the same body to REMOVEFOLLOWEE.
     */
    public static void addFollower(Context context, int  followee_id,
                                     AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("followee_id", followee_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ ADDFOLLOWEE, postData, JSONObject.class, cb);
    }

    /**
     * Same followee_id body as addFollower; only the operation name differs.
     */
    public static void removeFollower(Context context, int  followee_id,
                                   AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("followee_id", followee_id);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ REMOVEFOLLOWEE, postData, JSONObject.class, cb);
    }

    /**
     * The numeric prayer_id and the status string are both sent as given; the meaning of each
     * status value rests with the server.
     */
    public static void updateLikeStatus(Context context, int  prayer_id, String status,
                                      AjaxCallback<JSONObject> cb) {

        JSONObject postData = new JSONObject();
        try{
            postData.put("prayer_id", prayer_id);
            postData.put("status",status);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ UPDATELIKESTATUS, postData, JSONObject.class, cb);
    }


    /**
     * The search text goes to the SEARCHUSERBYNAME operation as it is, with no trimming or length
     * check, so an empty string is sent as is.
     */
    public static void searchTagUser(Context context, String text,AjaxCallback<JSONObject> cb) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("text", text);
        }catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ SEARCHUSERBYNAME, postData, JSONObject.class, cb);

    }


    /**
     * Here prayer_id is a String and is sent as a JSON string, whereas the like and mark calls
     * send it as a number.
     */
    public static void addComment(Context context, String prayer_id,
                                      String comment_text,AjaxCallback<JSONObject> cb) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("prayer_id", prayer_id);
            postData.put("comment_text", comment_text);

        } catch (Exception e) {
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX + SERVICE_PATH + ADDCOMMENT, postData, JSONObject.class, cb);
    }


    /**
     * Sends prayer_id as a string and page as a number, matching the paging style of getAllPrayer.
     */
    public static void getPrayerComments(Context context, String prayer_id,int page,AjaxCallback<JSONObject> cb) {
        JSONObject postData = new JSONObject();
        try{
            postData.put("prayer_id", prayer_id);
            postData.put("page",page);

        }
        catch (Exception e){
            e.printStackTrace();
        }

        AQuery aq = new AQuery(context);
        cb.headers(CommonFunctions.getHeaders());
        aq.post(URL_PREFIX +SERVICE_PATH+ GETPRAYERCOMMENTS, postData, JSONObject.class, cb);
    }




}
