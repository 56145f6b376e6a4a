/*
 * Static helpers used across the app's screens. They build media URLs, read and write the
 * "myPreference" shared preferences, format dates, text and durations, and post notifications.
 * They also show the tagged custom alert dialog, derive a device identifier, filter catalogs by
 * time overrides and encrypt the remembered password with an Android keystore AES key. Many
 * helpers read brand flags and session values from
 * IncentivioAplication.getIncentivioAplicationInstance() and order state from OrderManager, so
 * they depend on those being set up first. NOTIFICATION_ID is the only mutable class state; both
 * generateNotification overloads use it as request code and notification id, then increment it.
 * encryptSavedPassword and decryptSavedPassword work as a pair through one key alias and a Base64
 * "iv:ciphertext" string.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.HomeOffersAdapter;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.BaseOverride;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.TimeOverride;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.exception.IncentivioException;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.ocpsoft.prettytime.PrettyTime;

import sqip.Card;
import sqip.CardDetails;

/**
 * Members are all static and the shown code never creates an instance. Three preference files are
 * used: "myPreference" for cookies, typed values, order counts and login data; "AppData" for the
 * first-launch flag; and a file named after the package for the cached app config.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    /**
     * Provider name passed to both KeyStore.getInstance and KeyGenerator.getInstance, so the AES
     * key is generated and later found inside the Android keystore rather than held in app memory
     * or preferences.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Alias of the one AES key behind every remembered password. encryptSavedPassword creates it
     * on first use and decryptSavedPassword reads it. Renaming the alias makes values saved
     * earlier undecryptable, and decrypt then returns them unchanged.
     */
    private static final String SAVED_PASSWORD_KEY_ALIAS = "saved_password_key";
    /**
     * GCM with no padding; the cipher picks a fresh IV for each encryption, which is why the IV is
     * saved in front of the ciphertext and fed back through GCMParameterSpec when decrypting.
     */
    private static final String SAVED_PASSWORD_TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Request code and id for the next notification, incremented after every notify so
     * notifications neither replace each other nor share a PendingIntent. As a plain static int it
     * starts again at 0 whenever the process restarts.
     */
    private static int NOTIFICATION_ID = 0;

    /**
     * API to get formatted Image Uri
     *
     * @param imagePath
     * @return
     */
    public static String generateImageUri(String imagePath) {

        // Input must be non-null, since contains() on null throws. Spaces become "+" and "#"
        // becomes "%23" so a name holding them is not cut into a fragment when parsed; e.g. "my
        // pic#1.png" becomes "my+pic%231.png".
        String formattedImagePath = imagePath;

        if (formattedImagePath.contains(" ")) {
            formattedImagePath = formattedImagePath.replaceAll(" ", "+");
        }
        if (formattedImagePath.contains("#")) {
            formattedImagePath = formattedImagePath.replaceAll("#", "%23");
        }

        // Parsing succeeds for any string with a known scheme such as https, and then the escaped
        // string from above is returned as it is; the rebuilt URI only has to construct without
        // error.
        try {
            URL url = new URL(formattedImagePath);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();
            return formattedImagePath;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d(TAG, "[MalformedURLException] Exception Occurred:" + e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.d(TAG, "[URISyntaxException] Exception Occurred:" + e.getMessage());
        }

        // Reached only after parsing failed; scheme-less text that still matches Patterns.WEB_URL,
        // such as a host and path, is returned without a base URL in front.
        if (Patterns.WEB_URL.matcher(formattedImagePath).matches()) {
            return formattedImagePath;
        } else {
            StringBuilder imageUri = new StringBuilder();

            imageUri.append(IncentivioAplication.getIncentivioAplicationInstance().getBaseURL());

            // Values that already contain "/media" are placed under the mobile API path: base B
            // and "/media/x.png" give B + "/incentivio-mobile-api/media/x.png".
            if (formattedImagePath.contains("/media")) {
                imageUri.append("/incentivio-mobile-api");
                imageUri.append(formattedImagePath);
            } else {
                // Anything else is treated as a media id in the client's folder: B +
                // "/incentivio-media/clients/" + clientID + "/media/" + id + "/content".
                imageUri.append("/incentivio-media/clients/");
                imageUri.append(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                imageUri.append("/media/");
                imageUri.append(formattedImagePath);
                imageUri.append("/content");
            }
            return imageUri.toString();
        }

    }

    /**
     * API to center the action bar title
     */
    public static void centerActionBarTitle(Activity activity) {

        // Uses a right margin of 80; the value goes straight into LayoutParams.rightMargin, so it
        // is in pixels, not dp, and the visual shift differs between screen densities.
        centerActionBarTitle(activity, 80);

    }

    /**
     * API to center the action bar title
     *
     * @param offSet
     */
    public static void centerActionBarTitle(Activity activity, int offSet) {
        // Looks up the framework's own action bar title id; when the platform has none the result
        // is 0 and the title is left untouched.
        int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");

        if (titleId > 0) {
            TextView titleTextView = (TextView) activity.findViewById(titleId);

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

            // The cast assumes the title view exists in this activity and its parent is a
            // LinearLayout; another parent type throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The title is stretched to the full screen width and centered, then the right margin
            // of offSet pixels pulls its center left by half that amount.
            params.width = metrics.widthPixels;
            params.rightMargin = offSet;  //Don't toggle
            titleTextView.setLayoutParams(params);
            // Brand typeface, casing, letter spacing and font features come from setTextViewStyle
            // first; the text size, color and gravity set on the following lines come from this
            // app's resources.
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.action_bar_text_size));
            titleTextView.setTextColor(activity.getResources().getColor(R.color.action_bar_title_color));
            titleTextView.setGravity(Gravity.CENTER);
        }

    }

    /**
     * API to get Cookies information from Shared Preferences
     *
     * @param name
     * @return
     */
    public static String getCookie(String name) {
        // Reads the same "myPreference" file saveCookie writes through saveStringPreference, via
        // the application context, so callers need no Context; a missing key gives "" rather than
        // the null that getStringPreference returns.
        SharedPreferences myPrefs = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return myPrefs.getString(name, "");
    }

    /**
     * API to store Cookies information to Shared Preferences
     *
     * @param context
     * @param name
     * @param data
     */
    public static void saveCookie(Context context, String name, String data) {
        saveStringPreference(context, name, data);
    }

    /**
     * API to save String values to Shared Preferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveStringPreference(Context context, String key, String value) {

        // Saving string to Shared Preferences
        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sp.edit();
        prefsEdit.putString(key, value);
        // apply() updates the in-memory preferences at once, so the next read sees the value, and
        // writes to disk in the background; a process killed straight after may lose the write.
        prefsEdit.apply();

    }

    /**
     * API to save Boolean values to Shared Preferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveBooleanPreference(Context context, String key, Boolean value) {

        // Saving boolean to Shared Preferences
        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sp.edit();
        // putBoolean takes a primitive, so a null Boolean argument throws NullPointerException
        // while unboxing.
        prefsEdit.putBoolean(key, value);
        prefsEdit.apply();

    }

    /**
     * API to save Integer values to Shared Preferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveIntegerPreference(Context context, String key, int value) {

        // Saving integer to Shared Preferences
        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sp.edit();
        prefsEdit.putInt(key, value);
        prefsEdit.apply();

    }

    /**
     * API to get transition animation
     */
    public static void makeScreenUpTransitionAnimation(Activity activity) {
        // overridePendingTransition must follow startActivity or finish for the animation to
        // apply. LEFT_TO_RIGHT brands slide the new screen in from the side; all other brands
        // bounce it in and fade the old one out.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType().equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            activity.overridePendingTransition(R.anim.activity_bounce, R.anim.activity_fade_out);
        }
    }

    /**
     * API to get transition animation
     */
    public static void makeScreenBackTransitionAnimation(Activity activity) {
        // Counterpart used when leaving a screen: LEFT_TO_RIGHT brands slide in the opposite
        // direction, the rest cross-fade between the two screens.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType().equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }

    /**
     * API to get whether need to upper case text or not.
     *
     * @return
     */
    public static boolean isUpperCaseTitlesEnabled() {
        // This and the following getters forward a single brand flag so callers don't have to
        // reach through the application singleton and brand object themselves.
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled();
    }

    /**
     * API to get whether need to lower case text or not.
     *
     * @return
     */
    public static boolean isLowerCaseTimePickerEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLowerCaseTimePickerEnabled();
    }

    /**
     * API to get whether need to view Button text in uppercase or not.
     *
     * @return
     */
    public static boolean isGiftCardButtonUpperCaseEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardButtonUpperCaseEnabled();
    }

    /**
     * API to get whether need to view Giftcard Title text in uppercase or not.
     *
     * @return
     */
    public static boolean isGiftCardTitleUpperCaseEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardTitleUpperCaseEnabled();
    }

    /**
     * API to get whether need view Gift Card title text in lower case or not.
     *
     * @return
     */
    public static boolean isGiftCardTitleLowerCaseEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardTitleLowerCaseEnabled();
    }

    /**
     * API to check whether custom delivery instructions enabled or not.
     *
     * @return
     */
    public static boolean isCustomDeliveryInstructionsEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDeliveryInstructionsEnabled();
    }

    /**
     * API to get String values from Shared Preferences
     *
     * @param context
     * @param key
     */
    public static String getStringPreference(Context context, String key) {

        // Reading string from Shared Preferences
        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // A missing key returns null, not "", so callers must null-check; getCookie over the same
        // file returns "" instead.
        return sp.getString(key, null);

    }

    public static int getIntegerPreference(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // A missing key reads as -1, so a stored -1 cannot be told apart from a value that was
        // never saved.
        return sp.getInt(key, -1);

    }

    public static boolean getBooleanPreference(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        return sp.getBoolean(key, false);

    }

    public static boolean getGCMUserPreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // Unlike getBooleanPreference, an unset "isGCMEnabled" flag counts as enabled, so push
        // stays on until the user turns it off.
        return sp.getBoolean("isGCMEnabled", true);
    }

    public static ImageButton getImageButton(final Context context, final int buttonID, final int resourceID) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the XML root's layout params are discarded; fresh
        // LinearLayout params are set below for use inside a LinearLayout.
        ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.button_view, null);
        imageButton.setId(buttonID);
        imageButton.setBackgroundResource(resourceID);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 7 dp of space on each side via dpToPx; on a 480 dpi screen that is round(7 * 3.0) = 21
        // px.
        int horizaltalMargin = dpToPx(7, context);
        params.setMargins(horizaltalMargin, 0, horizaltalMargin, 0); // left, top, right, bottom margins

        imageButton.setLayoutParams(params);

        return imageButton;
    }

    public static Button getButton(final Context context, final int buttonID, boolean primary, String title) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Button baseButton;
        if (primary) {
            // primary picks the app_button_view layout, otherwise app_button_view_normal; either
            // is inflated without a parent and gets a 15 dp top margin for stacking inside a
            // LinearLayout.
            baseButton = (Button) inflater.inflate(R.layout.app_button_view, null);
        } else {
            baseButton = (Button) inflater.inflate(R.layout.app_button_view_normal, null);
        }
        baseButton.setId(buttonID);
        baseButton.setText(title);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, dpToPx(15, context), 0, 0); // left, top, right, bottom margins
        baseButton.setLayoutParams(params);

        return baseButton;
    }

    public static int dpToPx(int dp, Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        //Get the device density dynamically
        float deviceDensity = displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // Scale is densityDpi / 160 (DENSITY_DEFAULT); 15 dp on a 420 dpi screen is round(15 *
        // 2.625) = round(39.375) = 39 px. This rounds, while dipTpPx truncates its result.
        return Math.round(dp * (deviceDensity));
    }

    public static int getDeviceDensity(Context context) {
        // The physical pixels per inch of the screen in the X dimension.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Returns the horizontal physical dpi the display reports, truncated to int, which is not
        // the density bucket dpToPx scales by.
        return (int) displayMetrics.xdpi;
    }

    public static int dipTpPx(float dp, Context context) {
        Resources r = context.getResources();
        // The cast truncates: 1.5 dp at density 2.625 is 3.9375 px and becomes 3, where dpToPx
        // would give 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static boolean isConnectionAvailable(Context context) {

        try {
            // Any exception during the lookup, such as a missing connectivity service, is
            // swallowed and reported as offline.
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null) {
                // Compares the state's enum name with "CONNECTED" and also needs isConnected();
                // CONNECTING, DISCONNECTED and a null active network all return false.
                if (info.getState().toString().equals("CONNECTED")) {
                    return info.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Date getDate(String dateString) {

        // Starts as the current time, so a string that fails to parse, or null, caught by the
        // general handler, returns "now" instead of null; callers cannot tell a failure from a
        // real date.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The text carries no zone, so it is read as UTC: a value ending "T10:30:00" is 10:30 UTC
        // and shows as 05:30 on a device at UTC-5.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Log.v(TAG, "[ParseException:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        return date;
    }

    public static Date getDateNoTimeZone(String dateString) {

        // Same pattern and fallback to the current time as getDate, but with no zone set the text
        // is read in the device's default zone, so "T10:30:00" means 10:30 local time.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            Log.v(TAG, "[ParseException:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "[Exception:getDate]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        return date;
    }

    public static String formatterDateTime(String dateString) {

        // The parser reads only up to minutes; SimpleDateFormat.parse ignores the trailing
        // seconds. The result is "dd-MMM-yyyy" plus " at " plus "h:mm a", so a time part "T14:05"
        // ends in "at 2:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a", Locale.US);

        try {
            Date date = sdf.parse(dateString);
            Objects.requireNonNull(date);
            String formattedDate = sdfDate.format(date);

            date = sdf.parse(dateString);
            Objects.requireNonNull(date);
            String formattedTime = sdfTime.format(date);

            return formattedDate + " at " + formattedTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateString;
    }

    public static String formatterRequestDateTime(String dateString) {

        // Keeps only the date part of a "yyyy-MM-dd'T'HH:mm" string for requests; an unparsable
        // string is returned unchanged and null throws.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            Date date = sdf.parse(dateString);
            Objects.requireNonNull(date);
            return sdfDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateString;
    }

    public static String convertToCamelCase(String firstNameTop) {

        // Lowercases everything, then capitalizes the first letter of each space-separated word
        // and the letter after the first "(" in a word; "JOHN (SMITH)" becomes "John (Smith)".
        // Null input throws NullPointerException.
        StringBuilder result = new StringBuilder(firstNameTop.length());

        String firstNameBottom = firstNameTop.toLowerCase();

        String[] words = firstNameBottom.split(" ");
        for (String word : words) {
            if (!word.isEmpty()) {

                // Pattern.quote makes the first character a literal, and its first match is
                // position 0 itself, so only the leading letter changes case.
                word = word.replaceFirst(Pattern.quote(String.valueOf(word.charAt(0))), String.valueOf(Character.toUpperCase(word.charAt(0))));

                int index = word.indexOf("(");
                if (index != -1 && index + 1 < word.length()) {
                    word = word.substring(0, index + 1) + Character.toUpperCase(word.charAt(index + 1)) + word.substring(index + 2);
                }


            }
            result.append(word);
            // A space is added after each word until the result is as long as the lowercased
            // input, which keeps a trailing space off the last word.
            if (result.length() != firstNameBottom.length()) {
                result.append(" ");
            }
        }

        firstNameBottom = result.toString();

        return firstNameBottom;
    }

    public static String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        // Formats in the device's default zone with no zone suffix, unlike getDate, which reads
        // the same pattern as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return sdf.format(calendar.getTime());
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Does nothing when no view has focus, since the keyboard is hidden through the focused
        // view's window token.
        if (activity != null && activity.getCurrentFocus() != null) {
            if (null != activity.getCurrentFocus().getWindowToken()) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void showSoftKeyboard(Activity activity, EditText editText) {
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline to show the keyboard.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    public static void setupSurface(View view, final Activity activity) {

        // Set up touch listener for non-text box views to hide keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so the view's own click, focus and
            // scroll handling still run after the keyboard is hidden.
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftKeyboard(activity);
                return false;
            }
        });

        // setup for child views as well
        if (view instanceof ViewGroup) {
            // Recurses through the whole view tree, so every descendant, text fields included,
            // gets this listener, replacing any touch listener it already had.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setupSurface(innerView, activity);
            }
        }


    }

    public static String getApplicationVersion(Context context) {

        String applicationVersion;

        try {
            // The installed package's versionName; null when the lookup fails, so callers must
            // handle null.
            applicationVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationVersion = null;
        }

        return applicationVersion;
    }

    public static void openUpdateURL(Activity activity) {
        // Try Google Play
        String appPackageName = activity.getPackageName();

        try {
            // Tries the store app's market: scheme first; if no activity handles it, the web store
            // page opens instead. That second start is not guarded, so with no browser either it
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds and posts one notification that opens the app on tap, carries the message or offer id
     * from extras, and, when an id is present, sends the messages refresh action through
     * LocalBroadcastManager.
     */
    public static void generateNotification(Context context, String text, Map extras) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android Oreo upgrade
        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // On Android 8+ the "channel_01" channel is created on every call; creating an
            // existing channel only updates its name, so the latest notification text becomes the
            // channel's user-visible name.
            NotificationChannel mChannel = new NotificationChannel("channel_01", text, importance);
            // Create a notification and set the notification channel.
            mNotificationManager.createNotificationChannel(mChannel);


            //initialize Notification Builder.
            mBuilder = new NotificationCompat.Builder(context, "channel_01")
                    .setSmallIcon(R.drawable.ic_notification) //Set Small Icon
                    .setContentTitle(context.getString(R.string.app_name)) //Set tile of notification
                    .setContentText(text) //Set text of notification
                    .setTicker(text);
        } else {
            //initialize Notification Builder.
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification) //Set Small Icon
                    .setContentTitle(context.getString(R.string.app_name)) //Set tile of notification
                    .setContentText(text) //Set text of notification
                    .setTicker(text);
        }

        // LED blinks blue 500 ms on, 500 ms off, and the vibration pattern alternates 500 ms waits
        // and pulses starting with a wait. On Android 8+ the channel's settings take precedence
        // over these builder values.
        mBuilder.setLights(Color.BLUE, 500, 500);

        mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});

        Uri th = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(th);

        Intent i = null;

        // A push whose "receiver" extra equals the SDK receiver value in this test, ignoring case,
        // always opens MainActivity; any other push opens FragmentHostActivity when the brand uses
        // the bottom tab menu.
        if (extras != null && extras.containsKey("receiver") && extras.get("receiver") != null && Objects.requireNonNull(extras.get("receiver")).toString().equalsIgnoreCase("intercom_sdk")) {
            i = new Intent(context, MainActivity.class);

        } else {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                i = new Intent(context, FragmentHostActivity.class);
            } else {
                i = new Intent(context, MainActivity.class);
            }
        }
        Intent refreshIntent = null;

        if (extras != null) {

            if (extras.containsKey("MessageID")) {

                Log.d(TAG, "MessageID received : " + extras.get("MessageID"));

                // The cast unboxes the raw map value, so a missing "is_push_notification_data"
                // throws NullPointerException and a non-Boolean value throws ClassCastException;
                // Map callers must send it with every MessageID or OfferID.
                i.putExtra("is_push_notification_data", (boolean) extras.get("is_push_notification_data"));
                // Map-based pushes always mark the beacon flag false, unlike the Bundle overload,
                // which copies it from extras.
                i.putExtra("is_beacon_notification_data", false);
                i.putExtra("MessageID", Objects.requireNonNull(extras.get("MessageID")).toString());
                // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP with
                // SINGLE_TOP reuses a running instance of the target and delivers this intent to
                // its onNewIntent instead of stacking a copy.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The refresh broadcast is sent when the notification is posted, not when the user
                // taps it.
                refreshIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else if (extras.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + Objects.requireNonNull(extras.get("OfferID")));

                i.putExtra("is_push_notification_data", (boolean) extras.get("is_push_notification_data"));
                i.putExtra("is_beacon_notification_data", false);
                i.putExtra("OfferID", Objects.requireNonNull(extras.get("OfferID")).toString());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                refreshIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else {
                Log.d(TAG, "No MessageID nor OfferID received!! ");

                i.putExtra("is_push_notification_data", false);
                i.putExtra("is_beacon_notification_data", false);
                i.putExtra("is_notification_load_on_message_fragment", false);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

        } else {
            i.putExtra("is_push_notification_data", false);
            i.putExtra("is_beacon_notification_data", false);
            i.putExtra("is_notification_load_on_message_fragment", false);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (refreshIntent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
        }

        PendingIntent contentIntent;
        // Android 6+ gets an immutable PendingIntent, older versions FLAG_UPDATE_CURRENT. Each
        // call uses a new request code from NOTIFICATION_ID, so earlier notifications keep their
        // own extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        mBuilder.setContentIntent(contentIntent);


        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification from the shade when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID, notification);
        // After Integer.MAX_VALUE posts in one process the counter wraps to Integer.MIN_VALUE and
        // keeps counting from there.
        NOTIFICATION_ID++;

    }

    /**
     * Same notification as the Map overload, but reads typed values from a Bundle, always targets
     * the brand's main screen and copies the beacon flag from extras.
     */
    public static void generateNotification(Context context, String text, Bundle extras) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android Oreo upgrade
        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel("channel_01", text, importance);
            // Create a notification and set the notification channel.
            mNotificationManager.createNotificationChannel(mChannel);


            //initialize Notification Builder.
            mBuilder = new NotificationCompat.Builder(context, "channel_01")
                    .setSmallIcon(R.drawable.ic_notification) //Set Small Icon
                    .setContentTitle(context.getString(R.string.app_name)) //Set tile of notification
                    .setContentText(text) //Set text of notification
                    .setTicker(text);
        } else {
            //initialize Notification Builder.
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification) //Set Small Icon
                    .setContentTitle(context.getString(R.string.app_name)) //Set tile of notification
                    .setContentText(text) //Set text of notification
                    .setTicker(text);
        }

        mBuilder.setLights(Color.BLUE, 500, 500);

        mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});

        Uri th = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(th);

        Intent i = null;

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            i = new Intent(context, FragmentHostActivity.class);
        } else {
            i = new Intent(context, MainActivity.class);
        }
        Intent refreshIntent = null;

        if (extras != null) {

            if (extras.containsKey("MessageID")) {

                Log.d(TAG, "MessageID received : " + extras.getString("MessageID"));

                // Bundle getters return defaults instead of throwing: a missing boolean reads as
                // false and a missing string as null.
                i.putExtra("is_push_notification_data", extras.getBoolean("is_push_notification_data"));
                i.putExtra("is_beacon_notification_data", extras.getBoolean("is_beacon_notification_data"));
                i.putExtra("MessageID", extras.getString("MessageID"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                refreshIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else if (extras.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + extras.getString("OfferID"));

                i.putExtra("is_push_notification_data", extras.getBoolean("is_push_notification_data"));
                i.putExtra("is_beacon_notification_data", extras.getBoolean("is_beacon_notification_data"));
                i.putExtra("OfferID", extras.getString("OfferID"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                refreshIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else {
                Log.d(TAG, "No MessageID nor OfferID received!! ");

                i.putExtra("is_push_notification_data", false);
                i.putExtra("is_beacon_notification_data", false);
                i.putExtra("is_notification_load_on_message_fragment", false);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

        } else {
            i.putExtra("is_push_notification_data", false);
            i.putExtra("is_beacon_notification_data", false);
            i.putExtra("is_notification_load_on_message_fragment", false);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if (refreshIntent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
        }

        PendingIntent contentIntent;

        // Android 6+ combines UPDATE_CURRENT with IMMUTABLE. UPDATE_CURRENT only replaces extras
        // when a request code repeats, for instance after a process restart resets NOTIFICATION_ID
        // to 0.
        contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(contentIntent);


        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID, notification);
        NOTIFICATION_ID++;

    }

    public static void displayAlertDialog(FragmentManager fragmentManager, final CustomAlertDialog.CustomAlertDialogListener customAlertDialogRegistrationListener, final CustomAlertDialog.CustomAlertDialogType customAlertDialogType, final String displayAlertMessage) {
        // The user can cancel the dialog, and no extras or payment flags are set.
        CommonUtils.displayAlertDialog(fragmentManager, customAlertDialogRegistrationListener, customAlertDialogType, displayAlertMessage, true);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager, final CustomAlertDialog.CustomAlertDialogListener customAlertDialogRegistrationListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String displayAlertMessage, boolean cancelable) {
        // Passes an empty map and false for the Google Pay, payment-optional and gift card flags
        // to the full overload.
        CommonUtils.displayAlertDialog(fragmentManager, customAlertDialogRegistrationListener, customAlertDialogType, displayAlertMessage, cancelable, new HashMap(0), false, false, false);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager, final CustomAlertDialog.CustomAlertDialogListener customAlertDialogRegistrationListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String displayAlertMessage, boolean cancelable, boolean isGooglePayEnabled, boolean isCancelable, boolean isFromGiftCard) {
        CommonUtils.displayAlertDialog(fragmentManager, customAlertDialogRegistrationListener, customAlertDialogType, displayAlertMessage, cancelable, new HashMap(0), isGooglePayEnabled, isCancelable, isFromGiftCard);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only, unmounted and removed states all return false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static Uri saveImageToCache(Context context, Bitmap selectedImage) {

        Uri selectedImageUri = null;

        try {
            File imageOutFile;
            // Uses the app's external cache when shared storage is mounted, otherwise internal
            // cache. File names carry the current millisecond time, so two saves in the same
            // millisecond write to one file.
            if (isExternalStorageWritable()) {
                imageOutFile = new File(context.getExternalCacheDir(), "selected_image_" + System.currentTimeMillis() + ".jpg");
            } else {
                imageOutFile = new File(context.getCacheDir(), "selected_image_" + System.currentTimeMillis() + ".jpg");
            }

            // If getExternalCacheDir returns null, the File has no parent, and this throws
            // NullPointerException, which the IOException handler does not catch.
            Objects.requireNonNull(imageOutFile.getParentFile()).mkdirs();

            FileOutputStream fos = new FileOutputStream(imageOutFile);
            // JPEG at quality 60 keeps the file small at some loss of detail.
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();

            // Returns a file: Uri, or null when creating or writing the file threw an IOException.
            selectedImageUri = Uri.fromFile(imageOutFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return selectedImageUri;
    }

    /**
     * Puts the dialog type, extras and message into the fragment arguments, then shows it under
     * "custom_alert_dialog_tag" unless a visible fragment already holds that tag, so a second call
     * while one is showing does nothing.
     */
    public static void displayAlertDialog(FragmentManager fragmentManager, final CustomAlertDialog.CustomAlertDialogListener customAlertDialogRegistrationListener, CustomAlertDialog.CustomAlertDialogType customAlertDialogType, String displayAlertMessage, boolean cancellable, Map<String, String> extras, boolean isGooglePayEnabled, boolean isPaymentOptional, boolean isFromGiftCard) {

        //Set custom properties for MainActivity alert dialogs
        Bundle argument = new Bundle();
        argument.putSerializable("custom_alert_dialog_type", customAlertDialogType);

        // Extras are written after the type and before the message, so an extra named
        // "custom_alert_dialog_type" replaces the type, while one named like the message key is
        // overwritten when a message is given.
        if (extras != null && extras.size() > 0) {
            Set<String> extraKeys = extras.keySet();
            for (String key : extraKeys) {
                String value = extras.get(key);
                argument.putString(key, value);
            }
        }

        // A null message leaves the message key out of the arguments.
        if (displayAlertMessage != null) {
            argument.putString("custom_alert_dialog_message_text", displayAlertMessage);
        }


        //Instantiate MainActivity alert dialogs
        CustomAlertDialog customAlertDialog = new CustomAlertDialog();
        customAlertDialog.setCustomAlertDialogListener(customAlertDialogRegistrationListener);
        customAlertDialog.setCancelable(cancellable);
        customAlertDialog.setArguments(argument);
        customAlertDialog.setIsGooglePayEnabled(isGooglePayEnabled);
        customAlertDialog.setIsPaymentOptional(isPaymentOptional);
        customAlertDialog.setIsFromGiftCard(isFromGiftCard);

        // The tag lookup is what prevents stacking: no fragment under the tag, or a leftover one
        // that is not visible, lets this one show. show() commits a transaction, so calling after
        // the activity saved its state throws IllegalStateException.
        if (fragmentManager != null && fragmentManager.findFragmentByTag("custom_alert_dialog_tag") == null && !customAlertDialog.isShowing()) {
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        } else if (fragmentManager != null && fragmentManager.findFragmentByTag("custom_alert_dialog_tag") != null && !Objects.requireNonNull(fragmentManager.findFragmentByTag("custom_alert_dialog_tag")).isVisible() && !customAlertDialog.isShowing()) {
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        }
    }

    public static void forceRemoveCustomDialog(FragmentManager fragmentManager) {
        // The cast assumes only CustomAlertDialog instances use the tag. commit() runs later on
        // the main thread, so findFragmentByTag may still return the dialog until that transaction
        // executes.
        CustomAlertDialog customAlertDialog = (CustomAlertDialog) fragmentManager.findFragmentByTag("custom_alert_dialog_tag");
        if (customAlertDialog != null) {

            fragmentManager.beginTransaction()
                    .remove(customAlertDialog)
                    .commit();
        }
    }

    public static void goToBackOnAuthFailed(Activity activity, FragmentManager fragmentManager) {


        if (activity != null && fragmentManager != null) {
            // Shows a non-cancellable CUSTOM_ERROR dialog with the default message; when the
            // dialog calls its listener, the activity goes back through onBackPressed. Null
            // activity or manager shows nothing.
            displayAlertDialog(fragmentManager, (customAlertDialogType, tag) -> activity.onBackPressed(), CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.custom_dialog_alert_default_message_text), false);
        }
    }

    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable has a bitmap to write; vector, color and other drawables return
        // null.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }

        Uri bmpUri = null;
        try {
            // Store image to default external storage directory
            File file =
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Returns a file: Uri for the new file, or null when creating or writing it threw an
            // IOException.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Same PNG write as the ImageView overload, for a bitmap the caller already has.
     */
    public static Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Store image to default external storage directory
            File file =
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * API to get unique device ID for all kind of device.
     * Wifi Mac Address,
     * IMEI,
     * Android SSAID
     * @param context
     * @return
     */
    public static String getUniqueDeviceID(Context context) {
        String androidId = null;

        // On Android 6+ both branches read the wlan0 hardware address through getMacAddress;
        // earlier versions use the telephony device id. A null Wi-Fi service leaves the id null
        // for the fallbacks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();

                if (wifiInfo.getMacAddress().equals("02:00:00:00:00:00")) {
                    androidId = getMacAddress();
                } else {
                    androidId = getMacAddress();
                }
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                androidId = telephonyManager.getDeviceId();
            }

        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                androidId = telephonyManager.getDeviceId();
            }
        }

        // use value received from device ID
        if (androidId == null || androidId.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                androidId = Build.SERIAL;
            }

            if (androidId == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        }

        if (androidId != null && !androidId.equalsIgnoreCase("")) {
            final UUID uuid;
            // Builds a UUID from the id's 32-bit hashCode h: the high word is h sign-extended and
            // the low word is (h << 32) | h. For h = 1 the result is
            // 00000000-0000-0001-0000-000100000001; for negative h the OR fills the low word's
            // upper half with ones.
            uuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32) | androidId.hashCode());

            androidId = uuid.toString();
        }


        // The same source string always maps to the same UUID, but two sources with equal hash
        // codes map to one UUID. The method returns null or "" when no source gave a value.
        return androidId;
    }

    private static String getMacAddress() {
        String deviceId = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {

                // Only the interface named wlan0 is read; a device without one leaves the result
                // "".
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();

                    // An interface without a readable hardware address gives null, and "" is
                    // returned at once.
                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte is masked to 0-255 and written in hex without zero padding, so
                        // 0x0A becomes "a" and an address 0A:1B:2C... comes out as "a:1b:2c...".
                        buf.append(Integer.toHexString(aMac & 0xFF)).append(":");
                    }
                    // Removes the colon appended after the last byte.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    deviceId = buf.toString();
                    break;
                }

            }

        } catch (Exception ignored) {

        }

        // Any exception, such as a null interface list, leaves the result as "".
        return deviceId;
    }


    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True only when a telephony service exists and reports a phone type other than
        // PHONE_TYPE_NONE.
        return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isStringEmpty(String value) {
        // Also treats the text "null" in any case as empty: "NULL" returns true, while " " returns
        // false because blanks are not trimmed.
        return value == null || value.isEmpty() || value.equalsIgnoreCase("null");
    }


    public static void setTextViewStyle(Context context, TextView textView, TextViewUtils.TextViewTypes textViewType) {
        // Spacing is read before the null check. The brand's spacing value is later divided by
        // 1000 to get ems, so 50 becomes 0.05 em, and is applied only on API 22+, when positive
        // and when the brand enables it.
        float customTextSpacing = CustomFontAssetsManager.getInstance().getSpacing(context, textViewType);

        if (textView != null) {

            //apply custom font
            textView.setText(getFormattedText(textView.getText().toString()));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                // With the flag on, two header types get BOLD_ITALIC on top of the brand typeface;
                // every other type, and all types with the flag off, get the typeface's default
                // style.
                if (textViewType == TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER || textViewType == TextViewUtils.TextViewTypes.SPECIAL_INSTRUCTIONS_TITLE) {
                    textView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, textViewType), Typeface.BOLD_ITALIC);
                } else {
                    textView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, textViewType));
                }
            } else {
                textView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, textViewType));
            }

            // apply letter spacing for custom font

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLetterSpacingEnabledOnTextViews() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && customTextSpacing > 0)
                textView.setLetterSpacing(customTextSpacing / 1000f);

            // "lnum" asks fonts that support the OpenType feature for lining figures; fonts
            // without it ignore the setting.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLiningNumbersEnabled()) {
                textView.setFontFeatureSettings("lnum");
            }
        }
    }

    public static String getFormattedText(String text) {

        if (text != null && !text.isEmpty()) {
            // The brand picks lower, upper or camel case, or leaves the text alone; null or empty
            // text is returned without consulting the brand.
            switch (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTextViewDisplayType()) {
                case LOWER_CASE:
                    // toLowerCase and toUpperCase without a Locale use the device default, so on a
                    // Turkish device "I" lowercases to a dotless ı.
                    return text.toLowerCase();
                case UPPER_CASE:
                    return text.toUpperCase();
                case CAMEL_CASE:
                    // Lowercases, then title-cases the first character and each one after a space
                    // character: "HELLO new-WORLD" becomes "Hello New-world". Only
                    // Character.isSpaceChar splits words, so hyphens, tabs and newlines do not.
                    text = text.toLowerCase();
                    StringBuilder b = new StringBuilder(text.length());
                    boolean capNext = true;
                    for (char c : text.toCharArray()) {
                        if (Character.isSpaceChar(c)) {
                            capNext = true;
                        } else if (capNext) {
                            c = Character.toTitleCase(c);
                            capNext = false;
                        }
                        b.append(c);
                    }
                    return b.toString();

                default:
                    return text;
            }
        }

        return text;
    }

    public static void setFirstLaunch(Activity activity) {
        // Uses the separate "AppData" file, so clearing login data in "myPreference" does not
        // reset the first-launch state.
        SharedPreferences myPrefs = activity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean("isLauncedTime", true);
        editor.apply();
    }

    public static boolean isFirstLaunch(Activity activity) {
        SharedPreferences myPrefs = activity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // Returns true until setFirstLaunch has stored "isLauncedTime" as true.
        return !myPrefs.getBoolean("isLauncedTime", false);
    }

    /**
     * API to check whether IncentivioException is related to Time Slot or something else
     *
     * @param error
     * @return
     */
    public static boolean isOrderPreparationError(IncentivioException error) {
        boolean isOrderPreparationError = false;

        // Null errors, null or empty messages and any unlisted code give false; listed codes must
        // match exactly, including case.
        if (error != null && error.getErrorMessage() != null && !error.getErrorMessage().equals("")) {

            switch (error.getErrorMessage()) {
                case "NOT_ENOUGH_NOTICE_TIME":
                case "EMPTY_ORDER_FULFILL_TIME":
                case "FULFILL_TIME_IN_PAST":
                case "PREP_NOT_ENOUGH_ORDER_PREP_TIME":
                case "PREP_CANT_MAKE_ORDER_STORE_CLOSING":
                case "PREP_CANT_MAKE_ORDER_STORE_CLOSED":
                case "TIME_SLOT_FULL":
                case "ASAP_CANNOT_FULFILL_TODAY":
                case "SELECTED_DATE_BEFORE_TODAY":
                case "SELECTED_DATE_AFTER_MAX_DAYS_OUT":
                case "ORDERING_NOT_AVAILABLE":
                case "PICKUP_NOT_AVAILABLE":
                case "DELIVERY_NOT_AVAILABLE":
                case "ORDER_DURING_OFF_DAY":
                case "ORDER_TYPE_NOT_SUPPORTED":
                case "ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY":
                    isOrderPreparationError = true;
                    break;
            }
        }

        return isOrderPreparationError;
    }

    /**
     * API to check whether IncentivioException is related to order minimum and maximum value or something else
     *
     * @param error
     * @return
     */
    public static boolean isOrderMinMaxError(IncentivioException error) {

        boolean isOrderMinMaxError = false;

        if (error != null && error.getErrorMessage() != null && !error.getErrorMessage().equals("")) {

            // Only the four pickup and delivery order minimum and maximum total codes count,
            // matched case-sensitively.
            switch (error.getErrorMessage()) {
                case "ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE":
                case "ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE":
                case "ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE":
                case "ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE":
                    isOrderMinMaxError = true;
                    break;
            }

        }

        return isOrderMinMaxError;
    }

    /**
     * API to check whether IncentivioException is related to credit balance error or something else
     *
     * @param error
     * @return
     */
    public static boolean isCreditBalanceError(IncentivioException error) {

        boolean isCreditBalanceError = false;

        if (error != null && error.getErrorMessage() != null && !error.getErrorMessage().equals("")) {
            // Unlike the two checks above, this comparison ignores case.
            isCreditBalanceError = error.getErrorMessage().equalsIgnoreCase("INSUFFICIENT_GIFT_CARD_FUNDS");
        }

        return isCreditBalanceError;
    }


    public static void saveAppConfig(Context context, AppConfigResponse appConfigResponse) {
        // Saving string to Shared Preferences
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = preferences.edit();

        Gson gsonApp = new Gson();
        // A null response stores null, which SharedPreferences treats as removing the key, so
        // retrieveAppConfig then returns null.
        String jsonFromAppConfigResponse = appConfigResponse != null ? gsonApp.toJson(appConfigResponse) : null;

        prefsEdit.putString("app_config_pref_key", jsonFromAppConfigResponse);
        prefsEdit.apply();
    }

    public static AppConfigResponse retrieveAppConfig(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson gsonApp = new Gson();
        String appConfigJson = preferences.getString("app_config_pref_key", null);
        AppConfigResponse appConfigResponse = null;

        //return null if nothing is stored
        if (appConfigJson != null) {
            try {
                // A malformed JSON string is logged and yields null, the same result as when
                // nothing is stored.
                appConfigResponse = gsonApp.fromJson(appConfigJson, AppConfigResponse.class);
            } catch (Exception e) {
                Log.e(TAG, "AppConfigResponse invalid json format from server");
                e.printStackTrace();
            }
        }

        return appConfigResponse;
    }

    /**
     * API to return pickup option type based on app language code.
     *
     * @param pickUpOptions
     * @return
     */
    public static String getDisplayPickUpOptionsBasedOnLanguage(String pickUpOptions) {

        // A missing language code falls back to "en".
        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

        if (languageCode == null || languageCode.isEmpty())
            languageCode = "en";

        String DisplayPickUpOption = "";

        // The text holds one comma-separated entry per language in the order "en", "fr", "sp";
        // "Pickup,Ramassage,Recogida" with code "fr" gives "Ramassage". Null input throws.
        List<String> pickUpOpt = new ArrayList<>(Arrays.asList(pickUpOptions.split(",")));

        if (!pickUpOpt.isEmpty()) {

            // A single entry is used for every language. A string of only commas splits into
            // nothing and the result stays "".
            if (pickUpOpt.size() == 1) {
                DisplayPickUpOption = pickUpOpt.get(0);
            } else {

                try {
                    if (languageCode.equalsIgnoreCase("en")) {
                        DisplayPickUpOption = pickUpOpt.get(0);
                    } else if (languageCode.equalsIgnoreCase("fr")) {
                        DisplayPickUpOption = pickUpOpt.get(1);
                    } else if (languageCode.equalsIgnoreCase("sp")) {
                        DisplayPickUpOption = pickUpOpt.get(2);
                    } else {
                        DisplayPickUpOption = pickUpOpt.get(0);
                    }

                } catch (IndexOutOfBoundsException exp) {
                    // A language whose slot is absent falls back to the first entry, e.g. "sp"
                    // when only two entries exist.
                    DisplayPickUpOption = pickUpOpt.get(0);
                }

            }
        }

        return DisplayPickUpOption;
    }

    /**
     * API to get order minimum and maximum display info based on language code.
     *
     * @param displayInfoList
     * @return
     */
    public static String getOrderMinMaxDisplayInfoMessage(List<DisplayInfo> displayInfoList, String languageCode, boolean isShortMessage) {

        // Picks the entry matching languageCode, then an "en" entry, then the first entry. The
        // list must be non-empty, since the last step's get(0) throws otherwise, and every entry's
        // language code non-null.
        if (languageCode == null || languageCode.isEmpty())
            languageCode = "en";

        //get message based on language code
        for (int index = 0; index < displayInfoList.size(); index++) {
            if (displayInfoList.get(index).getLangCode().equalsIgnoreCase(languageCode)) {
                // isShortMessage chooses getShortMessage over getLongMessage at each of the three
                // stages.
                if (isShortMessage) {
                    return displayInfoList.get(index).getShortMessage();
                } else {
                    return displayInfoList.get(index).getLongMessage();
                }
            }
        }

        //get default english message from list of available languages if language does not match
        for (int index = 0; index < displayInfoList.size(); index++) {
            if (displayInfoList.get(index).getLangCode().equalsIgnoreCase("en")) {
                if (isShortMessage) {
                    return displayInfoList.get(index).getShortMessage();
                } else {
                    return displayInfoList.get(index).getLongMessage();
                }
            }
        }

        //return first available message from list if above condition also doesn't work out.
        if (isShortMessage) {
            return displayInfoList.get(0).getShortMessage();
        } else {
            return displayInfoList.get(0).getLongMessage();
        }
    }

    /**
     * API to get filtered catalog list after filtering all overrides.
     *
     * @param catalogResponseList
     * @return
     */
    public static List<CatalogResponse> getFilteredCatalogList(CatalogResponse[] catalogResponseList) {

        // A null array gives an empty list, never null; kept catalogs stay in array order.
        List<CatalogResponse> catalogResponses = new ArrayList<>(0);


        if (catalogResponseList != null) {

            for (CatalogResponse catalogResponse : catalogResponseList) {
                //keep the catalog unless an override hides it
                if (!shouldHideCatalog(catalogResponse)) {
                    catalogResponses.add(catalogResponse);
                }
            }
        }

        return catalogResponses;
    }

    /**
     * API to get filtered group list after filtering all overrides.
     *
     * @param catalogResponse
     * @return
     */
    public static List<GroupResponse> getFilteredGroupList(CatalogResponse catalogResponse) {

        List<GroupResponse> catalogGroups = new ArrayList<>(0);
        if (catalogResponse != null) {

            // Unlike the catalog filter, a null catalog returns null here rather than an empty
            // list.
            for (GroupResponse groupResponse : catalogResponse.getGroups()) {

                //keep the group unless an override hides it
                if (!shouldHideGroup(groupResponse)) {

                    if (groupResponse.getSubGroups() != null && !groupResponse.getSubGroups().isEmpty()) {
                        // Hidden subgroups are removed from the group's own list through the
                        // iterator, so the passed-in GroupResponse objects change in place; the
                        // subgroup list must support removal.
                        Iterator<GroupResponse> subGroupIterator = groupResponse.getSubGroups().iterator();
                        while (subGroupIterator.hasNext()) {
                            GroupResponse subGroups = subGroupIterator.next();
                            if (shouldHideGroup(subGroups)) {
                                subGroupIterator.remove();
                            }
                        }
                    }

                    // Filtering goes one level deep; subgroups of a subgroup are not checked.
                    catalogGroups.add(groupResponse);
                }
            }
        } else {
            return null;
        }

        return catalogGroups;
    }


    /**
     * API to check whether catalog should be removed from catalog list based on catalog override.
     *
     * @param catalogResponse
     * @return
     * @throws NumberFormatException
     */

    private static boolean shouldHideCatalog(CatalogResponse catalogResponse) {

        // Hides the catalog when any override covers the current order type and holds, under the
        // requested date key, a window containing the requested time. Both ends count, so a
        // requested 1200 falls inside a window of 1100 to 1200.
        if (catalogResponse.isCatalogOverrideApplied() && catalogResponse.getCatalogOverride() != null && !catalogResponse.getCatalogOverride().isEmpty()) {
            // With no requested time set, nothing is hidden.
            if (IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime() != null) {
                // parseInt is not wrapped in a try here, so a non-numeric requested time throws
                // NumberFormatException to getFilteredCatalogList's caller, while shouldHideGroup
                // catches the same case and keeps the group.
                int requestedTime = Integer.parseInt(IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime());

                for (BaseOverride override : catalogResponse.getCatalogOverride()) {
                    // Needs a non-null order type: its toString must appear in the override's
                    // applicable types, and the override map is keyed by the requested date
                    // string.
                    if (override.getApplicableOrderTypes().contains(OrderManager.getOrderManagerInstance().getOrderType().toString()) && override.getOverride().containsKey(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                        List<TimeOverride> timeOverrides = override.getOverride().get(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate());
                        if (timeOverrides != null) {
                            for (TimeOverride timeOverride : timeOverrides) {
                                if (requestedTime >= timeOverride.getStartTime() && requestedTime <= timeOverride.getEndTime()) {
                                    return true;
                                }
                            }

                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * API to check whether group should be removed from catalog list based on catalog override.
     *
     * @param groupResponse
     * @return
     */

    private static boolean shouldHideGroup(GroupResponse groupResponse) {
        // Same rule as shouldHideCatalog applied to a group's overrides, except that any
        // exception, such as a null order type or a bad time, is printed and the group stays
        // visible.
        try {
            if (groupResponse.isGroupOverrideApplied() && groupResponse.getGroupOverride() != null && !groupResponse.getGroupOverride().isEmpty()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime() != null) {
                    int requestedTime = Integer.parseInt(IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime());

                    for (BaseOverride override : groupResponse.getGroupOverride()) {
                        if (override.getApplicableOrderTypes().contains(OrderManager.getOrderManagerInstance().getOrderType().toString()) && override.getOverride().containsKey(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                            List<TimeOverride> timeOverrides = override.getOverride().get(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate());
                            if (timeOverrides != null) {
                                for (TimeOverride timeOverride : timeOverrides) {
                                    if (requestedTime >= timeOverride.getStartTime() && requestedTime <= timeOverride.getEndTime()) {
                                        return true;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void limitSpinnerItems(Spinner spinner, int spinnerItemCount) {
        try {
            // Reads the Spinner's private mPopup field by reflection. In dialog mode the popup is
            // a different type and the cast fails; a missing field also fails. Both are caught and
            // leave the popup unchanged.
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow mListPopup = (ListPopupWindow) field.get(spinner);

            // 1 to 4 items let the popup wrap its content; 5 or more cap it at 500 pixels; 0 or a
            // negative count changes nothing.
            if (spinnerItemCount != 0 && spinnerItemCount <= 4) {
                if (mListPopup != null) {
                    mListPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            } else if (spinnerItemCount >= 5) {
                if (mListPopup != null) {
                    mListPopup.setHeight(500);
                }
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /*
      API to check original index of item based on list of localization index
     */
    public static int getIndexForLocalization(List<String> localizationList, int index) {
        // Finds the current language code's position i in the list, defaulting to "en", and
        // returns i when index is greater than i, else 0. With ["en","fr"] and "fr", index 3 gives
        // 1 and index 1 gives 0; a null list or no match gives 0.
        int selectedIndex = 0;
        if (localizationList != null) {

            String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

            if (languageCode == null || languageCode.isEmpty())
                languageCode = "en";

            for (int i = 0; i < localizationList.size(); i++) {
                if (localizationList.get(i).equalsIgnoreCase(languageCode)) {
                    if (index > i) {
                        selectedIndex = i;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                }
            }
        }

        return selectedIndex;
    }

    public static DecimalFormat getLocale(String numberPattern) {
        DecimalFormat numberFormatter;
        // English-only brands use US symbols, so the pattern "#,##0.00" turns 1234.5 into
        // "1,234.50"; otherwise the device locale applies, giving "1.234,50" in German. The cast
        // expects NumberFormat to hand back a DecimalFormat.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEnglishOnlyApp()) {
            numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        } else {
            numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        }
        numberFormatter.applyPattern(numberPattern);
        return numberFormatter;
    }

    public static Locale getLocale() {
        // Same English-only rule as getLocale(String), used for dates and wording such as
        // getTimeSpan.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEnglishOnlyApp()) {
            return Locale.US;
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * API to format a card number into groups of four digits, each preceded by the given separator
     *
     * @param originalString
     * @return
     */
    public static String getFormattedCardNo(String originalString, String SPACE) {
        // With separator " ", "123456789" gives " 1234 5678 9": the separator leads the result and
        // the last block may be short. The builder's initial size is only a capacity hint.
        StringBuilder newString = new StringBuilder(originalString.length() + originalString.length() * (originalString.length() / 4) + 1);
        int i = 0;
        while (i < originalString.length()) {
            newString.append(SPACE);
            newString.append(originalString.substring(i, Math.min(i + 4, originalString.length())));
            i += 4;
        }
        return newString.toString();
    }

    /**
     * API to check if custom catalog is enabled from AppConfig Response or not.
     *
     * @return
     */
    public static boolean isCustomCatalogEnabledFromAppConfig() {
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // False when no app config has been loaded or it has no custom catalog section.
        return appConfigResponse != null && appConfigResponse.getCustomCatalog() != null && appConfigResponse.getCustomCatalog().isIsActive();
    }

    public static Map<String, String> getResponseMap(URL url) throws UnsupportedEncodingException {
        Map<String, String> responses = new LinkedHashMap<>();
        // Each parameter must contain "=": one without it makes indexOf return -1 and substring
        // throw. A URL with no query makes getQuery() null and throws NullPointerException.
        String[] params = url.getQuery().split("&");

        for (String param : params) {
            int position = param.indexOf("=");

            // Splits at the first "=", so "a=b=c" gives key "a" and value "b=c"; decoding turns
            // "+" into a space and "%26" into "&".
            String key = URLDecoder.decode(param.substring(0, position), "UTF-8");
            String value = URLDecoder.decode(param.substring(position + 1), "UTF-8");

            // LinkedHashMap keeps the query's order; a repeated key keeps its first position but
            // takes the last value.
            responses.put(key, value);
        }
        return responses;
    }

    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean enabled = am.isEnabled();
        boolean exploreByTouchEnabled = am.isTouchExplorationEnabled();

        // Both accessibility and touch exploration must be on; an accessibility service running
        // without touch exploration returns false.
        return enabled && exploreByTouchEnabled;
    }

    /**
     * API to set content description for textview
     *
     * @param textView
     */
    public static void setContentDescriptionForView(View textView, String desc, Context context) {

        // The description is only set while a screen reader is active; otherwise the view keeps
        // its existing description.
        if (isTalkBackEnabled(context)) {
            textView.setContentDescription(desc);
        }
    }

    /**
     * API to set content description for EditText without hint
     *
     * @param editText
     * @param desc
     * @param context
     */
    public static void setContentDescriptionWithOutHint(EditText editText, String desc, Context context) {
        if (isTalkBackEnabled(context)) {
            // While a screen reader is active the visible hint is removed as well as the
            // description being set.
            editText.setHint(null);
            editText.setContentDescription(desc);
        }
    }

    /**
     * API to set content description for EditText with hint string
     *
     * @param editText
     * @param desc
     * @param text
     * @param context
     */
    public static void setContentDescriptionWithHint(EditText editText, String desc, String text, Context context) {
        if (isTalkBackEnabled(context)) {
            editText.setHint(text);
            editText.setContentDescription(desc);
        }
    }

    /**
     * API to set content description for TextView with hint string
     *
     * @param textView
     * @param desc
     * @param hint
     * @param context
     */
    public static void setContentDescriptionWithHint(TextView textView, String desc, String hint, Context context) {
        if (isTalkBackEnabled(context)) {
            textView.setHint(hint);
            textView.setContentDescription(desc);
        }
    }

    public static AppCompatActivity getCurrentActivity() {
        try {
            // Reaches the framework's ActivityThread by reflection to read its private activity
            // records. If a class, method or field cannot be found or accessed, the exception is
            // printed and null is returned.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }

            // Returns the first record that is not paused, in map iteration order. The cast throws
            // ClassCastException, which none of the catches handle, when that activity is not an
            // AppCompatActivity.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (AppCompatActivity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void clearLoginCredentials(IncentivioAplication incentivioAplication) {

        //update app level authentication instance
        incentivioAplication.clearAuthenticationSession();

        SharedPreferences sp = incentivioAplication.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // mark that the user is logging out
        editor.putBoolean("is_coming_from_logout", true);

        // delete next launch auto sign flag
        editor.remove("remember_me");
        editor.remove("automatic_sign_in");

        // delete user credentials from registration page from local storage
        editor.remove("username");
        editor.remove("username_for_config");
        editor.remove("password");

        // remove gcm device id
        editor.remove("gcmDeviceId");
        editor.remove("id_rather_not_say_gender_pref_key");
        editor.remove("id_rather_not_say_dob_pref_key");

        // One apply() writes the flag and all the removals together.
        editor.apply();

        //clear beacon List
        HashMap<String, String> beaconsList = incentivioAplication.getBeaconList();
        // The map from getBeaconList is cleared in place and then set back on the application.
        beaconsList.clear();
        incentivioAplication.setBeaconList(beaconsList);

        Intent intent = new Intent("LogoutIntent");
        // Replaces "LogoutIntent", which the constructor set as the action; receivers must
        // register for this action string.
        intent.setAction("com.insentivio.untappd.CUSTOM_LOGOUT_INTENT");
        LocalBroadcastManager.getInstance(incentivioAplication).sendBroadcast(intent);
    }

    /**
     * Encrypts the password that remember me saves for automatic sign-in with an AES key kept in the
     * Android keystore; before Android 6, which keeps no such key, the password is saved as given.
     * Returns null, so that nothing is saved, where the keystore fails.
     */
    public static String encryptSavedPassword(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return password;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // load(null) must run before the Android keystore can be queried; it reads no stream.
            keyStore.load(null);
            // The key is generated on the first call and reused by every later one.
            if (!keyStore.containsAlias(SAVED_PASSWORD_KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // Encrypt and decrypt purposes, GCM block mode and no padding must match
                // SAVED_PASSWORD_TRANSFORMATION, or Cipher.init rejects the key.
                keyGenerator.init(new KeyGenParameterSpec.Builder(SAVED_PASSWORD_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                keyGenerator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(SAVED_PASSWORD_TRANSFORMATION);
            // No IV is passed, so the keystore cipher generates a random one for this encryption,
            // read back with getIV().
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(SAVED_PASSWORD_KEY_ALIAS, null));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Saved form is Base64(IV) + ":" + Base64(ciphertext plus GCM tag), both without line
            // breaks; the Base64 alphabet has no ":", so decryptSavedPassword can split on it.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a password saved by {@link #encryptSavedPassword(String)}; a value it can't decrypt, as
     * one saved before passwords were encrypted, is returned as saved.
     */
    public static String decryptSavedPassword(String savedPassword) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return savedPassword;
        }
        try {
            // A value with no ":" is treated as a plain password and returned. A null value throws
            // here and the catch returns null.
            String[] ivAndPassword = savedPassword.split(":");
            if (ivAndPassword.length < 2) {
                return savedPassword;
            }
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance(SAVED_PASSWORD_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(SAVED_PASSWORD_KEY_ALIAS, null),
                    new GCMParameterSpec(128, Base64.decode(ivAndPassword[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(ivAndPassword[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, whether a missing key, a value that fails the GCM tag check, or a plain
            // password containing ":" that isn't valid Base64, returns the stored string
            // unchanged.
            return savedPassword;
        }
    }

    /**
     * The alpha goes from 0.5 to fully transparent and back, 500 ms each way, until the animation
     * is cancelled, so one blink cycle takes a second.
     */
    public static Animation getButtonBlinkAnimation() {
        Animation anim = new AlphaAnimation(0.5f, 0.0f); //to change visibility from visible to invisible
        anim.setDuration(500); //half a second duration for each animation cycle
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE); //repeating indefinitely

        anim.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
        return anim;
    }

    public static String getTimeSpan(Date displayDate) {
        String timeSpan = "";
        // Formatting then re-parsing in the same zone drops milliseconds, so the span is measured
        // from the whole second. A parse failure leaves the current time, giving the span for now;
        // a null date throws.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        Date parsedDate = new Date();
        try {
            parsedDate = sdf.parse(sdf.format(displayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // PrettyTime measures from the moment of the call and words the span in getLocale(), so
        // English-only brands always get English text such as "3 hours ago".
        PrettyTime prettyTime = new PrettyTime(new Date(), getLocale());
        timeSpan = prettyTime.format(parsedDate);

        return timeSpan;
    }

    /**
     * API to make text typeface as bold for specific strings.
     *
     * @param textView
     * @param dialogMesaage
     * @param bookingDialogCheckString
     */
    public static void setBoldTextWithSpan(TextView textView, String dialogMesaage, String bookingDialogCheckString) {
        SpannableStringBuilder ssbdialogMessage = new SpannableStringBuilder(getFormattedText(dialogMesaage));
        // The bold range is found in the raw message but applied to the brand-formatted copy, so
        // it lines up while formatting only changes letter case. If the check string is absent,
        // indexOf returns -1 and setSpan throws.
        int startIndexBoldText = dialogMesaage.indexOf(bookingDialogCheckString);
        int endIndexBoldText = startIndexBoldText + bookingDialogCheckString.length();
        // INCLUSIVE_INCLUSIVE makes text inserted at either edge of the range bold as well.
        ssbdialogMessage.setSpan(new StyleSpan(Typeface.BOLD), startIndexBoldText, endIndexBoldText, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ssbdialogMessage);

    }

    public static Intent startAutocompleteActivity(Activity activity, AutoCompleteTextView editText) {
        // Sets the theme before building the intent; the caller must start the returned intent
        // itself. The search begins from the field's current text, is limited to addresses and
        // returns id, name, address and coordinates.
        activity.setTheme(R.style.AppThemeAutoComplete);
        List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.ID, com.google.android.libraries.places.api.model.Place.Field.NAME, com.google.android.libraries.places.api.model.Place.Field.ADDRESS, com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);

        return new com.google.android.libraries.places.widget.Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setInitialQuery(editText.getText().toString()).setTypeFilter(TypeFilter.ADDRESS).build(activity);
    }

    public static void homeOffersItemOnItemClick(Activity activity, HomeOffersAdapter.HomeOffersItem item) {
        // Chooses the detail screen by item type; any other type does nothing.
        if (item.itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE) {

            // assign message detail screen and data
            Intent messageIntent = new Intent(activity, MessageDetailActivity.class);
            messageIntent.putExtra("distributed_message_id", item.distributedItemID);
            messageIntent.putExtra("MessageID", item.itemID);

            // launch message detail activity
            activity.startActivity(messageIntent);

        } else if (item.itemType == MessageArrayAdaptor.AppContentItemType.OFFER) {

            // assign offer detail screen and data
            Intent offerIntent = new Intent(activity, OfferDetailActivity.class);
            offerIntent.putExtra("distributed_offer_id", item.distributedItemID);
            offerIntent.putExtra("OfferID", item.itemID);
            offerIntent.putExtra("offer_status", item.itemStatus);

            // Only the home item is passed, so getSelectedOffer fills the offer from its first
            // branch.
            MessageArrayAdaptor.AppContentArrayItem selectedOffer = CommonUtils.getSelectedOffer(null, item, null);
            offerIntent.putExtra("offer_selected_content", selectedOffer);

            // launch offer detail activity
            activity.startActivity(offerIntent);

        } else if (item.itemType == MessageArrayAdaptor.AppContentItemType.SURVEY) {

            // assign survey detail screen and data
            Intent surveyIntent = new Intent(activity, SurveyPageActivity.class);
            surveyIntent.putExtra("survey_short_description", item.shortDescription);
            surveyIntent.putExtra("survey_long_description", item.longDescription);
            surveyIntent.putExtra("survey_id", item.surveyID);
            surveyIntent.putExtra("survey_title", item.itemTitle);
            surveyIntent.putExtra("message_id", item.distributedItemID);
            surveyIntent.putExtra("message_status", item.itemStatus);

            // launch survey page activity
            activity.startActivityForResult(surveyIntent, 1024);
        }
    }

    public static CreditCard getSquareCreditCard(String locationID, CardDetails cardDetails) {
        // Builds a default saved-card record from the card entry result: the nonce becomes the
        // payment token, the nickname is the fixed "xxxx", and only the last four digits of the
        // number are kept.
        Card card = cardDetails.getCard();
        CreditCard creditCard = new CreditCard();
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(cardDetails.getNonce());
        creditCard.setLastFour(card.getLastFourDigits());
        creditCard.setExpirationMonth(card.getExpirationMonth());
        creditCard.setExpirationYear(card.getExpirationYear());
        creditCard.setNickname("xxxx");
        creditCard.setIsDefault(true);
        creditCard.setLocationId(locationID);
        return creditCard;
    }

    //Proceed to payment for onetime payment flow where only payment token gets returned back
    public static void proceedToSquareOneTimePayment(Activity activity, CardDetails cardDetails) {
        // Hands the one-time token and card details back to the activity that started this one as
        // RESULT_OK, then finishes; the card brand is passed as its enum name.
        Intent mIntent = new Intent();
        mIntent.putExtra("extra_order_card_token", cardDetails.getNonce());
        mIntent.putExtra("extra_is_onetime_payment", true);
        mIntent.putExtra("extra_expiration_year", cardDetails.getCard().getExpirationYear());
        mIntent.putExtra("extra_expiration_month", cardDetails.getCard().getExpirationMonth());
        mIntent.putExtra("extra_card_type", cardDetails.getCard().getBrand().name());

        activity.setResult(Activity.RESULT_OK, mIntent);
        activity.finish();
    }

    public static void setGifImageView(Context context, String gifImageLink, ImageView imageView, final ProgressBar progressBar) {
        // Both callbacks only hide the progress bar and return false, so Glide still sets the
        // loaded image, or default_image on failure, on the view. Results are cached on disk in
        // both original and transformed form and loaded at high priority.
        Glide.with(context).load(gifImageLink).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).placeholder(R.drawable.default_image).error(R.drawable.default_image)).into(imageView);

    }

    /**
     * API to differentiate points and punches icon
     *
     * @param activity
     * @param points
     * @return
     */
    public static String getPunchTitle(Activity activity, TextView points) {

        // Both strings are upper-cased, so only an upper-case occurrence of the one-point caption
        // in the view's text is replaced; mixed-case text stays as it is.
        String toReplace = activity.getString(R.string.points_list_header_points_caption_one_point).toUpperCase();
        String replaceWith = activity.getString(R.string.punch_count).toUpperCase();
        return points.getText().toString().replace(toReplace, replaceWith);
    }

    /**
     * API to  review of the user in Google Play app
     *
     */
    public static void AppReview(Activity activity, ReviewManager manager) {
        Task<ReviewInfo> request = manager.requestReviewFlow();

        // Runs when the request completes; a failed request skips the review flow without any
        // message.
        request.addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                // Flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                // information provided to the listener.
                flow.addOnCompleteListener(task1 -> Log.d("AppReview", new Gson().toJson(task1)));
            }
        });
    }

    /**
     * API to save the Number of Bookings
     *
     */
    public static void saveOrderCount(Activity activity) {
        // Get the number of times the Bookings is being ordered
        int count = getOrdersCount(activity);
        // Read, increment, write on "preferences_orders_count"; an unset count reads as 0, so the
        // first call stores 1.
        count++;
        SharedPreferences myPrefs = activity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt("preferences_orders_count", count);
        editor.apply();

    }

    /***
     * API to get the Number of Bookings count
     *
     * @param activity
     * @return
     */
    public static int getOrdersCount(Activity activity) {
        SharedPreferences myPrefs = activity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return myPrefs.getInt("preferences_orders_count", 0);
    }

    /**
     * API to save the Date of Last Order
     *
     * @param activity
     */
    public static void saveLastOrderDate(Activity activity) {
        // Get current date from device
        String date = CommonUtils.getCurrentDate();
        // Stores getCurrentDate()'s "yyyy/MM/dd" text; getLastOrderDate returns that string, or
        // null if nothing was saved.
        SharedPreferences myPrefs = activity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("preferences_last_order_date", date);
        editor.apply();

    }

    /**
     * API to get the Date of Last Order
     *
     * @param activity
     */
    public static String getLastOrderDate(Activity activity) {
        SharedPreferences myPrefs = activity.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return myPrefs.getString("preferences_last_order_date", null);
    }

    /**
     * API to get the Current Date from device
     *
     * @return
     */
    public static String getCurrentDate() {
        final Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        // Uses the device's default zone and locale, with slash separators unlike the dash forms
        // read and written elsewhere in this class.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return sdf.format(currentDate);
    }

    /**
     * API to get date time from server string format.
     *
     * @param dateInString
     * @return
     */
    public static String getPointDetailsOriginalDate(String dateInString) {
        Date date = null;
        String formatedDate;

        // Rewrites "yyyy-MM-dd" as "MM/dd/yy": month 3, day 7 become "03/07/" plus the year's last
        // two digits. An unparsable string leaves date null, and format then throws
        // NullPointerException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat destFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);

        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        formatedDate = destFormat.format(date);
        return formatedDate;

    }

    public static String getAppLevelDeepLinkUri(Intent intent) {
        Uri deepLinkUri = intent.getData();
        String eventUri = null;
        // Keeps only the text before the first "&", so "a?b=1&c=2" becomes "a?b=1"; returns null
        // when the intent carries no data Uri.
        if (deepLinkUri != null) {
            eventUri = deepLinkUri.toString();
            if (eventUri.contains("&")) {
                eventUri = deepLinkUri.toString().split("&")[0];
            }
        }
        return eventUri;
    }


    public static MessageArrayAdaptor.AppContentArrayItem getSelectedOffer(DistributedOfferResponse distributedOfferResponse, HomeOffersAdapter.HomeOffersItem item, OfferDetailBrief offerDetailBrief) {

        // Copies fields from the first non-null source in the order item,
        // distributedOfferResponse, offerDetailBrief; with all three null an empty item is
        // returned.
        MessageArrayAdaptor.AppContentArrayItem selectedOffer = new MessageArrayAdaptor.AppContentArrayItem();

        if (item != null) {
            selectedOffer.distributedItemID = item.distributedItemID;
            selectedOffer.itemTitle = item.itemTitle;
            selectedOffer.itemSmallImage = item.itemSmallImage;
            selectedOffer.itemMediumImage = item.itemMediumImage;
            selectedOffer.itemRedemptionDate = item.itemRedemptionDate;
            selectedOffer.shortDescription = item.shortDescription;
            selectedOffer.longDescription = item.longDescription;
            selectedOffer.itemStatus = item.itemStatus;
            selectedOffer.universalOffer = item.universalOffer;
            selectedOffer.redeemType = item.redeemType;
            selectedOffer.purchaseTypes = item.purchaseTypes;
            selectedOffer.offerId = item.offerId;
            selectedOffer.offerCode = item.offerCode;
            selectedOffer.codeFormat = item.codeFormat;
            selectedOffer.isLoyaltyOffer = item.isLoyaltyOffer;
        } else if (distributedOfferResponse != null) {
            selectedOffer.distributedItemID = distributedOfferResponse.getDistributedOfferId();
            selectedOffer.itemTitle = distributedOfferResponse.getTitle();
            selectedOffer.itemSmallImage = distributedOfferResponse.getSmallImage();
            selectedOffer.itemMediumImage = distributedOfferResponse.getMediumImage();
            // The redemption end date is read in the device zone; a null or unparsable string
            // becomes the current time through getDateNoTimeZone.
            selectedOffer.itemRedemptionDate = CommonUtils.getDateNoTimeZone(distributedOfferResponse.getRedemptionEndDate());
            selectedOffer.shortDescription = distributedOfferResponse.getShortDescription();
            selectedOffer.longDescription = distributedOfferResponse.getLongDescription();
            selectedOffer.itemStatus = distributedOfferResponse.getStatus();
            selectedOffer.universalOffer = distributedOfferResponse.isUniversalOffer();
            selectedOffer.redeemType = distributedOfferResponse.getRedeemType();
            selectedOffer.purchaseTypes = distributedOfferResponse.getPurchaseTypes();
            selectedOffer.offerId = distributedOfferResponse.getOfferId();
            selectedOffer.offerCode = distributedOfferResponse.getOfferCode();
            selectedOffer.codeFormat = distributedOfferResponse.getCodeFormat();
            selectedOffer.isLoyaltyOffer = distributedOfferResponse.isLoyaltyOffer();
        } else if (offerDetailBrief != null) {
            selectedOffer.distributedItemID = offerDetailBrief.getDistributedOfferId();
            // Only this branch sets itemID, itemType, itemUpdatedDate, eligible and pointCost; the
            // other branches leave them at their defaults.
            selectedOffer.itemID = offerDetailBrief.getOfferId();
            selectedOffer.itemTitle = offerDetailBrief.getTitle();
            selectedOffer.shortDescription = offerDetailBrief.getShortDescription();
            selectedOffer.itemSmallImage = offerDetailBrief.getSmallImage();
            selectedOffer.itemMediumImage = offerDetailBrief.getMediumImage();
            selectedOffer.longDescription = offerDetailBrief.getLongDescription();
            selectedOffer.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
            selectedOffer.itemRedemptionDate = CommonUtils.getDateNoTimeZone(offerDetailBrief.getRedemptionEndDate());
            selectedOffer.itemUpdatedDate = CommonUtils.getDateNoTimeZone(offerDetailBrief.getDistributedDate());
            selectedOffer.eligible = offerDetailBrief.isEligible();
            selectedOffer.pointCost = offerDetailBrief.getPointsCost();
            selectedOffer.universalOffer = offerDetailBrief.isUniversalOffer();
            selectedOffer.redeemType = offerDetailBrief.getRedeemType();
            selectedOffer.purchaseTypes = offerDetailBrief.getPurchaseTypes();
            selectedOffer.offerId = offerDetailBrief.getOfferId();
            selectedOffer.offerCode = offerDetailBrief.getOfferCode();
            selectedOffer.codeFormat = offerDetailBrief.getCodeFormat();
            selectedOffer.isLoyaltyOffer = offerDetailBrief.isLoyaltyOffer();

            // A brief past its redemption end date is marked "EXPIRED" whatever status the server
            // sent.
            if (isOfferExpired(offerDetailBrief))
                selectedOffer.itemStatus = "EXPIRED";
            else
                selectedOffer.itemStatus = offerDetailBrief.getStatus();

        }

        return selectedOffer;

    }

    private static boolean isOfferExpired(OfferDetailBrief item) {
        final Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        // startDate holds the redemption end date, read in the device zone. A missing or bad date
        // falls back to a Date created after currentDate, which is not before it, so the offer
        // counts as not expired.
        Date startDate = getDateNoTimeZone(item.getRedemptionEndDate());

        return startDate.before(currentDate);
    }

    /**
     * API to get the order timing type displayed in header section of the container
     *
     * @return Order is ASAP or Scheduled.
     */

    public static String getOrderTypeOptionName() {

        String optionType = null;

        // Returns null when there is no order manager or order type, for types other than pickup
        // and delivery, or when the matching option hasn't been set.
        if (OrderManager.getOrderManagerInstance() != null && OrderManager.getOrderManagerInstance().getOrderType() != null) {
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP && OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null) {
                optionType = OrderManager.getOrderManagerInstance().getOrderOptionPickup().getOptionName();
            } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY && OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null) {
                optionType = OrderManager.getOrderManagerInstance().getOrderOptionDelivery().getOptionName();
            }
        }

        return optionType;
    }


    /**
     * API to announce accessibility when fragment loaded on screen
     *
     * @param activity
     * @param message
     */
    public static void announceScreensAccessibility(Activity activity, String message) {

        AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Sends a TYPE_ANNOUNCEMENT event only while accessibility is on; sendAccessibilityEvent
        // throws IllegalStateException when it is off.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(message);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public static String getRecommendationStatus(String itemId) {
        List<Item> recommendedProductList = IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogItems();

        // Returns "PRE" when the recommended list is null or empty, "ACCEPTED" when an item id
        // matches ignoring case, and "POST" otherwise; a null itemId throws once the list is
        // non-empty.
        if (recommendedProductList != null && !recommendedProductList.isEmpty()) {

            for (Item product : recommendedProductList) {
                if (itemId.equalsIgnoreCase(product.getItemId())) {

                    return "ACCEPTED";
                }
            }
            return "POST";
        }

        return "PRE";


    }

    /**
     * API to get app level asap duration in format "(xxx hrs xx mins)"
     *
     * @param context
     * @param isNeedToUpperCase
     * @return
     */
    public static String getFormattedAsapDuration(Context context, boolean isNeedToUpperCase) {

        int asapDuration;

        // Delivery orders use the delivery ASAP duration; pickup, other and unset order types use
        // the pickup one.
        if (OrderManager.getOrderManagerInstance().getOrderType() != null && OrderManager.getOrderManagerInstance().getOrderType().equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)) {
            // get asap duration for delivery if
            asapDuration = IncentivioAplication.getIncentivioAplicationInstance().getAsapDeliveryDuration();
        } else {
            // get asap duration for pick up
            asapDuration = IncentivioAplication.getIncentivioAplicationInstance().getAsapPickUpDuration();

        }

        // A zero duration or a null context yields an empty string instead of a label.
        if (asapDuration == 0) {
            return "";
        }

        if (context == null) {
            return "";
        }

        String hrText;
        String hrsText;
        String minText;
        String minsText;


        // When true, the brand chooses upper, lower or mixed-case unit words; false uses the same
        // strings as the upper-case brand setting.
        if (isNeedToUpperCase) {
            //use Hr, Hrs, Min, Mins dynamically.

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextUpperCaseEnabled()) {
                hrText = context.getString(R.string.asap_text_hour);
                hrsText = context.getString(R.string.asap_text_hours);
                minText = context.getString(R.string.asap_text_min);
                minsText = context.getString(R.string.asap_text_mins);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTextLowerCaseEnabled()) {
                hrText = context.getString(R.string.asap_text_hour_lower_case);
                hrsText = context.getString(R.string.asap_text_hours_lower_case);
                minText = context.getString(R.string.asap_text_min_lower_case);
                minsText = context.getString(R.string.asap_text_mins_lower_case);
            } else {
                hrText = context.getString(R.string.asap_text_hour_camal_case);
                hrsText = context.getString(R.string.asap_text_hours_camal_case);
                minText = context.getString(R.string.asap_text_min_camal_case);
                minsText = context.getString(R.string.asap_text_mins_camal_case);
            }

        } else {
            //use Hr, Hrs, Min, Mins
            hrText = context.getString(R.string.asap_text_hour);
            hrsText = context.getString(R.string.asap_text_hours);
            minText = context.getString(R.string.asap_text_min);
            minsText = context.getString(R.string.asap_text_mins);
        }


        // The duration is split into hours and minutes: 125 gives " (2 " + hours word + " 5 " +
        // mins word + ")" and 60 gives " (1 " + hour word + ")". Singular words appear only for
        // exactly 1, and the leading space lets the label follow other text directly.
        int hrs = asapDuration / 60;
        int minutes = asapDuration % 60;

        if (hrs > 0) {
            if (hrs == 1) {
                if (minutes == 0)
                    return " (" + hrs + " " + hrText + ")";
                else if (minutes == 1)
                    return " (" + hrs + " " + hrText + " " + minutes + " " + minText + ")";
                else
                    return " (" + hrs + " " + hrText + " " + minutes + " " + minsText + ")";
            } else {
                if (minutes == 0)
                    return " (" + hrs + " " + hrsText + ")";
                else if (minutes == 1)
                    return " (" + hrs + " " + hrsText + " " + minutes + " " + minText + ")";
                else
                    return " (" + hrs + " " + hrsText + " " + minutes + " " + minsText + ")";
            }
        } else {
            // Under an hour only minutes are shown, so 45 gives " (45 " + mins word + ")"; zero
            // never gets here because it returned early.
            if (minutes == 1)
                return " (" + minutes + " " + minText + ")";
            else
                return " (" + minutes + " " + minsText + ")";
        }
    }


    /**
     * API to get the raw day from the enum
     *
     * @param day
     * @return
     */
    public static String getDayOfTheWeek(int day) {

        String dayOfWeek = "";
        // Maps Calendar.MONDAY through Calendar.SATURDAY (2 to 7) to names; every other int,
        // Calendar.SUNDAY (1) and out-of-range values such as 0 or 8 alike, gives "SUNDAY".
        switch (day) {
            case Calendar.MONDAY:
                //if current day is Monday
                dayOfWeek = "MONDAY";
                break;
            case Calendar.TUESDAY:
                //if current day is Tuesday
                dayOfWeek = "TUESDAY";
                break;
            case Calendar.WEDNESDAY:
                //if current day is Wednesday
                dayOfWeek = "WEDNESDAY";
                break;
            case Calendar.THURSDAY:
                //if current day is Thursday
                dayOfWeek = "THURSDAY";
                break;
            case Calendar.FRIDAY:
                //if current day is Friday
                dayOfWeek = "FRIDAY";
                break;
            case Calendar.SATURDAY:
                //if current day is Saturday
                dayOfWeek = "SATURDAY";
                break;
            default:
                //if current day is Sunday
                dayOfWeek = "SUNDAY";
                break;
        }
        return dayOfWeek;
    }

    public static boolean isInRange(double lastAttendedStamp, double endDateStamp, double startDateStamp) {

        // Checks whether startDateStamp lies between the other two values inclusive, whichever is
        // larger. With bounds 10 and 20 in either order, 15 returns true and 25 false; equal
        // bounds take the else branch and only that exact value counts.
        if (endDateStamp > lastAttendedStamp)
            return startDateStamp >= lastAttendedStamp && startDateStamp <= endDateStamp;
        else
            return startDateStamp >= endDateStamp && startDateStamp <= lastAttendedStamp;
    }

}
