/*
 * Static helpers for the SDK. They store strings in a private shared-preferences file, turn media
 * paths from the API into absolute image URLs, and build a Basic authorization value from the
 * client secret. Others format the current local time and check whether this app is in the
 * background. The URL and authorization helpers read the base URL, client id and client secret
 * from the SDKContext singleton, so that context must be configured before they are called.
 */
package com.ce.sdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.ce.sdk.configs.SDKContext;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    /**
     * A cookie is stored as an ordinary string preference keyed by its name, in the same file that
     * saveStringPreference uses.
     */
    public static void saveCookie(Context ctx,String cookie, String cookieValue){
        saveStringPreference(ctx,cookie,cookieValue);
    }

    public static void saveStringPreference(Context ctx,String key, String value){
        // Every value goes to the file named myPreference. commit writes synchronously, so the
        // calling thread waits until the write finishes.
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("myPreference",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * generate abs url from path provide. An example url `https://sample.example/incentivio-media/clients/<client-id>/media/<path>/content`
     * This will not generat any url for path like `https://sample.example/media/<path>/content`
     * @param path media url path from api
     * @return abs url
     */
    public static String generateImageUri(String path) {
        // Spaces become plus signs and hashes become %23 before parsing. For example, "a b#1" is
        // tested as "a+b%231", and if it is already absolute it is returned in that escaped form.
        if(path.contains(" ")) {
            path = path.replaceAll(" ", "+");
        }
        if(path.contains("#")) {
            path = path.replaceAll("#", "%23");
        }

        try {
            URL uri = new URL(path);
            // Rebuilding through URI's multi-argument constructor only validates the URL. Its
            // result is discarded, and the escaped path is returned when both parses succeed.
            new URI(uri.getProtocol(), uri.getUserInfo(), uri.getHost(), uri.getPort(),
                    uri.getPath(), uri.getQuery(), uri.getRef()).toURL();
            return path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("CommonUtils", "[MalformedURLException] Exception Occurred:" + e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.d("CommonUtils", "[URISyntaxException] Exception Occurred:" + e.getMessage());
        }

        // Gives a second chance to absolute URLs that the URL/URI round trip rejected: anything
        // matching the platform web-URL pattern is returned unchanged.
        if(Patterns.WEB_URL.matcher(path).matches()) {
            return path;
        }

        StringBuilder uri = new StringBuilder(SDKContext.getContextInstance().getBaseUrl());
        // A relative path containing /media is appended after the mobile API prefix, and any other
        // value is treated as a media id. For example, id abc gives base +
        // /incentivio-media/clients/<client id>/media/abc/content.
        if(path.contains("/media")) {
            uri.append("/incentivio-mobile-api");
            uri.append(path);
        } else {
            uri.append("/incentivio-media/clients/");
            uri.append(SDKContext.getContextInstance().getClientId());
            uri.append("/media/");
            uri.append(path);
            uri.append("/content");
        }

        return uri.toString();
    }

	/**
	 * Method is used to construct the basic authroization string. It should be in the format <strong>Basic "Base64EncodedClientSecret"</strong>
	 * @return Constructed string
	 * @see android.util.Base64#encodeToString(byte[], int)
	 */
	public static String getBase64EncodedClient() {
		String clientSecret = SDKContext.getContextInstance().getClientSecret();
		String encodedAuth = null;
		try {
			// Base64.DEFAULT ends the output with a line break, and trim removes it so the header
			// value ends cleanly.
			encodedAuth = Base64.encodeToString(clientSecret.getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "Basic " + encodedAuth;
	}

	/**
	 * Helper method to return the current date and time
	 * @return formatted date time as String.
	 */
	public static String generateLocalDate() {

		Date date = new Date();
		// Both formats use Locale.US, so digits stay ASCII whatever the device locale. The device
		// time zone applies and no offset is appended, which gives the shape yyyy-MM-ddTHH:mm:ss.
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		DateFormat timeFormate = new SimpleDateFormat("HH:mm:ss", Locale.US);

		String formattedDate = dateFormate.format(date);
		String formattedTime = timeFormate.format(date);

		StringBuilder builder = new StringBuilder();
		builder.append(formattedDate);
		builder.append("T");
		builder.append(formattedTime);

		return builder.toString();
	}

    public static boolean isAppIsInBackground(Context context) {

        // Starts as background, so a null context, a missing ActivityManager or an empty process
        // list all report true.
        boolean isInBackground = true;

        if (context != null) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {

                // Above KitKat Watch, the check looks for a foreground-importance process whose
                // package list contains this app. Older releases instead compare the top activity
                // of the most recent task.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

                    if (runningProcesses != null) {

                        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                            if (processInfo != null) {

                                if (processInfo.pkgList != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                                    for (String activeProcess : processInfo.pkgList) {

                                        if (activeProcess != null) {

                                            if (activeProcess.equals(context.getPackageName())) {
                                                isInBackground = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {

                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                    if (taskInfo != null && taskInfo.size() > 0) {

                        ComponentName componentInfo = taskInfo.get(0).topActivity;

                        if (componentInfo != null) {
                            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }
        return isInBackground;
    }
}
