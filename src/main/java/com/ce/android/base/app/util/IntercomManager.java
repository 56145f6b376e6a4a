/*
 * Connects the app's signed-in user to the Intercom messenger. initIntercomChat picks the
 * production or development credentials from an IntercomData by environment name and initialises
 * the SDK. registerIntercomChat then signs the user id with HMAC-SHA256, registers the user,
 * uploads name, contact details and custom attributes, and places the chat bubble. The shared
 * static unread-count listener is attached on registration and detached by unregisterIntercomChat,
 * which also logs the user out. The remaining methods forward the Firebase push token to Intercom
 * and toggle launcher and in-app message visibility.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.Application;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IntercomManager {

    /**
     * One static instance, so the remove-then-add pair in registerIntercomChat and the remove in
     * unregisterIntercomChat always refer to the same listener object.
     */
    private static final UnreadConversationCountListener unreadConversationCountListener = new UnreadConversationCountListener() {
        @Override
        public void onCountUpdate(int count) {
            Intercom.client().getUnreadConversationCount();
        }
    };


    /**
     * Environment names compare case-insensitively. "Production" and "Staging" take the
     * getApiKey/getAppId pair, while "QA" and any other name take the Dev pair. A null environment
     * throws NullPointerException.
     */
    public static void initIntercomChat(String environment, Application applicationContext, IntercomData intercomData) {

        String appKey = "";
        String apiKey = "";

        if (environment.equalsIgnoreCase("Production")) {
            appKey = intercomData.getApiKey();
            apiKey = intercomData.getAppId();
        } else if (environment.equalsIgnoreCase("QA")) {
            appKey = intercomData.getApiKeyDev();
            apiKey = intercomData.getAppIdDev();
        } else if (environment.equalsIgnoreCase("Staging")) {
            appKey = intercomData.getApiKey();
            apiKey = intercomData.getAppId();
        } else {
            appKey = intercomData.getApiKeyDev();
            apiKey = intercomData.getAppIdDev();
        }
        // appKey holds the getApiKey value and apiKey the getAppId value, and they are passed to
        // initialize in that order.
        Intercom.initialize(applicationContext, appKey, apiKey);
    }

    /**
     * Uses the same environment mapping as initIntercomChat, here to choose the secret that signs
     * the user id. heightPx is the base for the bubble padding at the end.
     */
    public static void registerIntercomChat(String environment, UserDetailsResponse userDetails, IntercomData intercomData, int heightPx) {

        String identityKey = "";

        if (environment.equalsIgnoreCase("Production")) {
            identityKey = intercomData.getSecretKey();
        } else if (environment.equalsIgnoreCase("QA")) {
            identityKey = intercomData.getSecretKeyDev();
        } else if (environment.equalsIgnoreCase("Staging")) {
            identityKey = intercomData.getSecretKey();
        } else {
            identityKey = intercomData.getSecretKeyDev();
        }

        String userId = userDetails.getUserId();

        String algorithm = "HmacSHA256";

        // Computes the identity hash as the HMAC-SHA256 of the user id, keyed by the secret and
        // written as lowercase hex. The 32-byte digest becomes 64 characters, and %02x on a byte
        // prints its unsigned value, so -1 becomes "ff" and 10 becomes "0a". If the MAC cannot be
        // created or keyed, the stack trace is printed, no hash is set and registration still
        // continues.
        try {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec keySpec = new SecretKeySpec(identityKey.getBytes(), algorithm);
            mac.init(keySpec);
            byte[] result = mac.doFinal(userId.getBytes());
            StringBuilder sb = new StringBuilder();

            for (byte b : result) {
                sb.append(String.format("%02x", b));
            }
            // Set before registerIdentifiedUser below, so the hash is already in place when the
            // user is registered.
            Intercom.client().setUserHash(sb.toString());
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // Builds the display name from whichever names are non-empty. "Ann" and "Lee" give "Ann
        // Lee", only "Lee" gives "Lee", and neither gives "User". The custom attributes instead
        // record "Unknown" for each missing part.
        String fullName = null;
        Map<String, String> customUserAttributes = new HashMap<>();

        if (userDetails.getFirstName() != null && !userDetails.getFirstName().isEmpty()) {
            fullName = userDetails.getFirstName();
            customUserAttributes.put("First Name", userDetails.getFirstName());
        } else {
            customUserAttributes.put("First Name", "Unknown");
        }
        if (userDetails.getLastName() != null && !userDetails.getLastName().isEmpty()) {
            if (fullName != null && !fullName.isEmpty() && userDetails.getLastName() != null && !userDetails.getLastName().isEmpty()) {
                fullName = fullName + " " + userDetails.getLastName();
            } else {
                fullName = userDetails.getLastName();
            }
            customUserAttributes.put("Last Name", userDetails.getLastName());
        } else {
            customUserAttributes.put("Last Name", "Unknown");
        }
        if (fullName == null || fullName.isEmpty()) {
            fullName = "User";
        }
        // Registers by user id first, then pushes the profile. Phone and email go through exactly
        // as returned by getPhoneNumber and getEmail.
        Registration registration = Registration.create().withUserId(userDetails.getUserId());
        Intercom.client().registerIdentifiedUser(registration);
        UserAttributes userAttributes = new UserAttributes.Builder().withName(fullName).withUserId(userDetails.getUserId()).withPhone(userDetails.getPhoneNumber()).withEmail(userDetails.getEmail()).withCustomAttributes(customUserAttributes).build();
        Intercom.client().updateUser(userAttributes);
        Intercom.client().getUnreadConversationCount();
        // Removing before adding keeps repeated calls of this method from attaching the same
        // listener more than once.
        Intercom.client().removeUnreadConversationCountListener(unreadConversationCountListener);
        Intercom.client().addUnreadConversationCountListener(unreadConversationCountListener);

        // Treats the brand value as a percentage of heightPx: 2000 px at 5 gives a bottom padding
        // of 100.
        int bottomPadding = Math.round(heightPx * IncentivioAplication.getIncentivioAplicationInstance().getBrand().getHomeScreenIntercomChatBubleHieght() / 100);
        Intercom.client().setBottomPadding(bottomPadding);

    }

    /**
     * Fetches the Firebase instance id asynchronously and hands its token to Intercom's push
     * client only on success. No failure listener is attached, so a failed fetch is not reported
     * here.
     */
    public static void enableIntercomPushMessages(Activity activity, Application applicationContext){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override public void onSuccess(InstanceIdResult result) {
                        IntercomPushClient intercomPushClient = new IntercomPushClient();
                        intercomPushClient.sendTokenToIntercom(applicationContext, result.getToken());
                    }
                });
    }

    /**
     * Each flag maps true to VISIBLE and false to GONE, for the launcher and the in-app messages
     * independently.
     */
    public static void isIntercomVisible(boolean isIntercomVisible, boolean isIntercomMessageVisible) {

        if (isIntercomVisible) {
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        } else {
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        }
        if (isIntercomMessageVisible) {
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
        } else {
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
        }
    }


    /**
     * Holds both credential sets. The two private getters are still reachable from the enclosing
     * class, which is the only place their values can be read.
     */
    public static class IntercomData {
        String apiKey;
        String appId;
        String apiKeyDev;
        String appIdDev;
        String secretKey;
        String secretKeyDev;
        boolean showLauncherOnlyInHome = false;
        boolean showMessageOnlyInHome = false;

        private String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        private String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getApiKeyDev() {
            return apiKeyDev;
        }

        public void setApiKeyDev(String apiKeyDev) {
            this.apiKeyDev = apiKeyDev;
        }

        public String getAppIdDev() {
            return appIdDev;
        }

        public void setAppIdDev(String appIdDev) {
            this.appIdDev = appIdDev;
        }


        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public boolean isShowLauncherOnlyInHome() {
            return showLauncherOnlyInHome;
        }

        public void setShowLauncherOnlyInHome(boolean showLauncherOnlyInHome) {
            this.showLauncherOnlyInHome = showLauncherOnlyInHome;
        }


        public boolean isShowMessageOnlyInHome() {
            return showMessageOnlyInHome;
        }

        public void setShowMessageOnlyInHome(boolean showMessageOnlyInHome) {
            this.showMessageOnlyInHome = showMessageOnlyInHome;
        }

        public String getSecretKeyDev() {
            return secretKeyDev;
        }

        public void setSecretKeyDev(String secretKeyDev) {
            this.secretKeyDev = secretKeyDev;
        }
    }


    /**
     * Detaches the shared listener before logout, so it is not left on the client after the user
     * leaves.
     */
    public static void unregisterIntercomChat() {
        Intercom.client().removeUnreadConversationCountListener(unreadConversationCountListener);
        Intercom.client().logout();
    }
}
