/*
 * Checks the app's first start. The running Application is the expected subclass, the SDK's base
 * URL is the test backend's URL, and the start page shows Sign in and Sign up. Each button is then
 * clicked in turn, and the activity it started is read back from the shadow, so nothing beyond the
 * start page is actually launched.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.brand.mahanafresh.MahanaFreshApplication;
import com.ce.sdk.configs.SDKContext;
import com.ce.test.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's Application, then the launcher activity's start page. */
public class AppStartTest extends AppTestCase {

    @Test
    public void startPageOffersSignInAndSignUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MahanaFreshApplication);
        StarterActivity starter = launch(StarterActivity.class);
        // The SDK context's base URL equals the backend's url, so app requests reach the test
        // backend.
        assertEquals(backend.url(), SDKContext.getContextInstance().getBaseUrl());
        String screen = screenText(starter);
        System.out.println("--- StarterActivity shows ---\n" + screen);
        assertTrue(screen, screen.contains("Sign in") && screen.contains("Sign up"));

        clickButton(starter, "Sign in");
        // getNextStartedActivity returns and removes the intent this click started, so the second
        // check sees only the Sign up start.
        assertEquals(SignInActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        clickButton(starter, "Sign up");
        assertEquals(SignUpActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickButton(StarterActivity activity, String text) {
        // Searches Button views only and matches the label exactly. The first match is clicked
        // without idling, and a missing label fails with its text.
        for (Button button : findAll(activity.getWindow().getDecorView(), Button.class)) {
            if (text.contentEquals(button.getText())) {
                reachable(button).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
