/*
 * Static helpers shared across the app: a connectivity check, a request header map, Gson
 * conversion, coloured snackbars, a one-button dialog, email validation, camera capture and photo
 * scaling, reads of saved user fields, and span styling for text with @ words. Saved values all
 * come from the SharedPreferences file named by Constant.PREF_NAME. getHeaders pulls the token
 * from that file through getAuthToken, so headers carry whatever was last saved under
 * Constant.AUTH_TOKEN. The photo helpers form a chain: getPhotoFile picks the target,
 * getCameraIntent clears it and hands it to the camera, then decodePhoto and encodeToBase64 turn
 * the saved file into a downscaled JPEG string.
 */
package com.seldario.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.gson.Gson;
import com.seldario.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions {
    /**
     * Checks the active network first and, when there is none or it is not connected, every known
     * network; any exception is printed and leaves the result false instead of propagating.
     */
    public static Boolean isNetworkAvailable(Context context) {
        Boolean isNetworkAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                isNetworkAvailable = true;
            } else if (activeInfo != null && activeInfo.isConnected() && connMgr.getActiveNetworkInfo().isAvailable()) {
                isNetworkAvailable = true;
            } else if (activeInfo == null || !activeInfo.isConnected()) {
                if (connMgr != null) {
                    NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
                    // Accepts the first network whose type name is WIFI or MOBILE, compared
                    // ignoring case, that is both connected and available; networks of any other
                    // type are never counted.
                    for (int counter = 0; counter < networkInfo.length; counter++) {
                        System.out.println("get network type :::" + networkInfo[counter].getTypeName());
                        if ((networkInfo[counter].getTypeName().equalsIgnoreCase("WIFI") ||
                                networkInfo[counter].getTypeName().equalsIgnoreCase("MOBILE"))
                                && networkInfo[counter].isConnected() && networkInfo[counter].isAvailable()) {
                            isNetworkAvailable = true;
                            break;
                        }
                    }
                }
            } else {
                // Connected but not reported as available: probe a well-known host
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                    // Only an HTTP 200 within the 3-second connect limit counts; a timeout or any
                    // I/O error is printed and leaves the result false.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    if (urlc.getResponseCode() == 200) {
                        isNetworkAvailable = true;
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    /**
     * Builds a fresh map on each call; the device model is manufacturer and model joined with no
     * separator, so "Google" and "Pixel 3" give "GooglePixel 3", and the track and store versions
     * are fixed strings.
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(Constant.APPTRACKVERSION, "v2");
        headerMap.put(Constant.APPDEVICETYPE, "android");
        headerMap.put(Constant.APPSTOREVERSION, "4.0");
        headerMap.put(Constant.APPDEVICEMODEL, Build.MANUFACTURER + Build.MODEL);
        headerMap.put(Constant.APPOSVERSION, Build.VERSION.RELEASE);
        // Reads the token through App.getAppContext() rather than a caller's context, so App must
        // already be set up; with no saved token the header value is an empty string.
        headerMap.put(Constant.APPAUTHTOKEN, getAuthToken(App.getAppContext()));
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    /*Convert pojo object to json*/
    public static String pojoToJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /*make pojo object from string*/
    public static Object jsonToPojo(String response, Class<?> cl) {
        // The caller must cast the result to cl; malformed JSON makes Gson throw
        // JsonSyntaxException, which is not caught here.
        Gson gson = new Gson();
        return gson.fromJson(response, cl);
    }

    /**
     * Shows a short TSnackbar with a red background and white text; showSnackBarSuccess below
     * differs only in using the colorAccent background.
     */
    public static void showSnackBar(Context context, View view, String msg) {
        TSnackbar snackbar = TSnackbar.make(view, msg, TSnackbar.LENGTH_SHORT);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        // snackbar_text is the id of the message view inside TSnackbar's layout, looked up so its
        // text can be recoloured.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static void showSnackBarSuccess(Context context, View view, String msg) {
        TSnackbar snackbar = TSnackbar.make(view, msg, TSnackbar.LENGTH_SHORT);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static boolean isValidEmail(String emailID) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(emailID);
        return matcher.matches();
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // Writes JPEG at quality 80; NO_WRAP keeps the Base64 text on one line with no newline
        // characters.
        image.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The file the camera writes the profile photo to, in the app's own pictures folder.
     */
    public static File getPhotoFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so the photo then
        // goes to internal storage; the fixed file name means each capture replaces the previous
        // one.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "user_photo.jpg");
    }

    /**
     * Asks the camera app to write a photo into photoFile through the app's FileProvider. An older
     * photo is removed first, so a camera that saves nothing cannot bring it back.
     */
    public static Intent getCameraIntent(Context context, File photoFile) {
        photoFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider" and must match the declared provider;
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photoFile));
        // Lets the camera app write to the content URI, which it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Decodes the photo scaled down by a power of two, so its longer side is at most 800 px.
     */
    public static Bitmap decodePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 3000 by 4000 photo gives 4000, 2000, 1000, then 500 at inSampleSize 8,
        // decoding to about 375 by 500; an unreadable file reports -1 sizes, so the loop is
        // skipped and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 800) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Shows the custom dialog layout with only OK visible; back and outside taps are disabled, so
     * OK, which just dismisses it, is the only way to close it, and any failure is logged rather
     * than thrown.
     */
    public static void showAlertDialog(final Context mContext, String title, String message) {
        try {
            final Dialog alertDialog = new Dialog(mContext);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.dialog_custom);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            Window window = alertDialog.getWindow();
            // Transparent window background so only the layout's own drawing shows, without the
            // default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            TextView textviewTitle = window.findViewById(R.id.textviewTitle);
            TextView textviewMessage = window.findViewById(R.id.textviewMessage);
            Button buttonAccept = window.findViewById(R.id.buttonAccept);
            Button buttonDecline = window.findViewById(R.id.buttonDecline);
            Button buttonOk = window.findViewById(R.id.buttonOk);

            textviewTitle.setText(title);
            textviewMessage.setText(message);
            buttonAccept.setVisibility(View.GONE);
            buttonDecline.setVisibility(View.GONE);
            buttonOk.setVisibility(View.VISIBLE);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE(e.getMessage());
                    }
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            Debugger.logE(ex.getMessage());
        }
    }


    /**
     * Each of the five preference readers here returns "" when the key is missing or reading the
     * preferences throws, so callers cannot tell an absent value from an empty one.
     */
    public static String getAuthToken(Context context) {
        String token = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
            token = pref.getString(Constant.AUTH_TOKEN, "");
        } catch (Exception e) {
        }
        return token;
    }

    public static String getUserId(Context context) {
        String user_id = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
            user_id = pref.getString(Constant.USER_ID, "");
        } catch (Exception e) {
        }
        return user_id;
    }

    /**
     * Reads the DISPLAY_NAME key, not Constant.USERNAME.
     */
    public static String getUserName(Context context) {
        String displayName = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
            displayName = pref.getString(Constant.DISPLAY_NAME, "");
        } catch (Exception e) {
        }
        return displayName;
    }

    public static String getUserEmail(Context context){
        String email = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
            email = pref.getString(Constant.EMAIL, "");
        } catch (Exception e) {
        }
        return email;
    }
    public static String getUserProfilePhoto(Context context) {
        String profile = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
            profile = pref.getString(Constant.USER_PROFILE_PHOTO, "");
        } catch (Exception e) {
        }
        return profile;
    }

    /**
     * Renders the input as HTML and paints a red background over each match of a multiline pattern
     * that begins at a line start and needs an @ followed later by a whitespace character.
     */
    public static Spannable highlightSearchKey(String strings) {
        int completeCommentLength = strings.length();
        // Matching runs on the rendered text, so match offsets line up with spannable rather than
        // with the raw HTML tags.
        String plainText = Html.fromHtml(strings).toString();
        Spannable spannable = (Spannable) Html.fromHtml(strings);
        Pattern p;
        Matcher m;
        for (int i = 0; i < completeCommentLength; i++) {
            p = Pattern.compile("^.*@.*\\s.*$", Pattern.MULTILINE);
            m = p.matcher(plainText);
            while (m.find()) {
                spannable.setSpan(new BackgroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static CharSequence linkifyHashtags(String input) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        Pattern pattern = Pattern.compile("(@[A-Za-z0-9_-]+)");
        Matcher matcher = pattern.matcher(input);
        StringBuffer str = new StringBuffer(input.length());
        while (matcher.find()) {
            matcher.appendReplacement(str, "<font color=\"#00D1AA\">" + matcher.group(1) + "</font>");
        }
        // appendReplacement copied only the text up to each match, so appendTail adds whatever
        // follows the last one, or the whole input when nothing matched.
        matcher.appendTail(str);
        return Html.fromHtml(str.toString());
    }
}
