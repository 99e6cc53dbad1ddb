/*
 * Robolectric tests of the privacy consent check at start. Each test launches the app through
 * StartApp and checks which activity it started, the status stored under privacyConsentStatus, the
 * five D restriction flags and what the consent library reports. The assertions show what the
 * stored statuses mean: 1 is a pending prompt, 2 an acceptance and 3 a refusal. Even statuses lift
 * every restriction and turn crash reporting on, and odd ones set every flag but the trial one.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Returns the activity the launcher started after settling, or null when it started none,
     * which the tests read as no consent prompt.
     */
    private static Intent startApp() throws InterruptedException {
        return shadowOf(StartApp.launch().get()).getNextStartedActivity();
    }

    /**
     * Gives -1 when nothing is stored, so an unset status is not taken for 0.
     */
    private static int storedStatus() {
        return CardGameApplication.getAppPrefs().getInt("privacyConsentStatus", -1);
    }

    /**
     * Same order as the expected arrays below: Firebase, IGC, GPS, personal ads, trial period.
     */
    private static boolean[] flags() {
        return new boolean[]{D.GDPR_FIREBASE_RESTRICTION, D.GDPR_IGC_RESTRICTION, D.GDPR_GPS_RESTRICTION,
                D.GDPR_PERSONAL_AD_RESTRICTION, D.GDPR_TRIAL_PERIOD};
    }

    /**
     * Asks the consent library for its status with no publisher IDs. The answer arrives through
     * the listener, so the main looper is idled before reading it; null comes back if the failure
     * callback ran instead.
     */
    private static ConsentStatus standInStatus() {
        ConsentStatus[] answer = new ConsentStatus[1];
        ConsentInformation.getInstance(CardGameApplication.getAppContext()).requestConsentInfoUpdate(new String[0],
                new ConsentInfoUpdateListener() {
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        answer[0] = consentStatus;
                    }

                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                    }
                });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return answer[0];
    }

    /**
     * On a first start nothing is stored: the prompt is started, status 1 is stored and personal
     * ads are restricted before the user answers.
     */
    @Test
    public void firstStartPromptsAndAcceptSettlesConsent() throws Exception {
        Intent prompt = startApp();
        assertEquals(ConsentRequestActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(1, storedStatus());
        assertTrue(D.GDPR_PERSONAL_AD_RESTRICTION);

        Activity activity = Robolectric.buildActivity(ConsentRequestActivity.class, prompt).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("privacy policy"));
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // Climbs from the message to the enclosing NestedScrollView; with fading off, its scroll
        // bar stays visible, which shows that the text can scroll.
        android.view.ViewParent scrollView = message.getParent();
        while (!(scrollView instanceof NestedScrollView))
            scrollView = scrollView.getParent();
        assertFalse(((NestedScrollView) scrollView).isScrollbarFadingEnabled());

        // Accepting and then settling must store 2, make the library report PERSONALIZED, lift
        // every flag and finish the prompt, so a second start opens nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals(2, storedStatus());
        assertEquals(ConsentStatus.PERSONALIZED, standInStatus());
        assertArrayEquals(new boolean[5], flags());
        assertTrue(activity.isFinishing());

        assertNull(startApp());
    }

    @Test
    public void storedStatusMapsToFlags() {
        boolean[][] expected = {{false, false, false, false, false}, {true, true, true, true, false},
                {false, false, false, false, false}, {true, true, true, true, false}};
        for (int status = 0; status <= 3; status++) {
            // The restriction is set and crash reporting is turned off before each update, so the
            // checks show only what the update itself does for that status.
            D.GDPR_FIREBASE_RESTRICTION = true;
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            ConsentRequestActivity.setPrivacyConsentStatus(status);
            ConsentRequestActivity.updatePrivacyConsentFlags();
            assertArrayEquals("status " + status, expected[status], flags());
            assertEquals("status " + status, status % 2 == 0,
                    FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        }
        // crash reporting is turned on only when leaving the restricted state
        ConsentRequestActivity.setPrivacyConsentStatus(0);
        // The first update lifts the restrictions. Collection is then switched off by hand, and a
        // second update at the same status 0 leaves it off.
        ConsentRequestActivity.updatePrivacyConsentFlags();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        ConsentRequestActivity.updatePrivacyConsentFlags();
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }

    @Test
    public void checkAtStartFollowsStoredAndServiceStatus() throws Exception {
        // a refusal that is stored keeps the restrictions on and asks nothing
        ConsentRequestActivity.setPrivacyConsentStatus(3);
        assertNull(startApp());
        assertTrue(D.GDPR_FIREBASE_RESTRICTION && D.GDPR_PERSONAL_AD_RESTRICTION);

        // a pending prompt is asked again while the service still answers UNKNOWN
        ConsentRequestActivity.setPrivacyConsentStatus(1);
        // Status 1 stays pending while the library, given no status yet, still answers UNKNOWN.
        assertEquals(ConsentRequestActivity.class.getName(), startApp().getComponent().getClassName());

        // a service that answers PERSONALIZED settles a pending status without a prompt
        ConsentInformation.getInstance(CardGameApplication.getAppContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Setting PERSONALIZED in the library turns the pending 1 into 2 without starting the
        // prompt.
        assertNull(startApp());
        assertEquals(2, storedStatus());

        // NON_PERSONALIZED keeps a first status of 0
        ConsentRequestActivity.setPrivacyConsentStatus(0);
        ConsentInformation.getInstance(CardGameApplication.getAppContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        assertNull(startApp());
        assertEquals(0, storedStatus());

        // a device test harness reports acceptance: no prompt and no restriction
        ShadowSystemProperties.override("ro.test_harness", "1");
        // With the harness property on, even a stored refusal 3 and an UNKNOWN library answer
        // start nothing and leave every flag false.
        ConsentInformation.getInstance(CardGameApplication.getAppContext()).setConsentStatus(ConsentStatus.UNKNOWN);
        ConsentRequestActivity.setPrivacyConsentStatus(3);
        assertNull(startApp());
        assertArrayEquals(new boolean[5], flags());
    }
}
