/*
 * Asks for and records a privacy consent choice and turns the stored status into process-wide
 * restriction flags. validateConsentStatus checks the stored status against the consent SDK on a
 * background thread and starts this activity when the result is status 1. The dialog here stores 2
 * on acceptance. Within this class, each write of the preference is followed by
 * updatePrivacyConsentFlags, which reads the value back and sets the D.GDPR_* flags, so that call
 * must come after any write.
 */
package com.quameto.android.solitaires;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.adwhirl.util.AdWhirlUtil;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.quameto.android.solitaire.gladiator.R;

public class ConsentRequestActivity extends SolitaireStubActivity {
    /**
     * Uses the application context so the intent can be built without an activity;
     * REORDER_TO_FRONT brings an existing instance forward instead of adding another.
     */
    public static Intent prepareIntent() {
        Intent intent = new Intent(CardGameApplication.getAppContext(), ConsentRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(prepareIntent());
    }

    /**
     * The flag refresh reads the status back from preferences rather than from the argument, so it
     * has to follow the store.
     */
    private void processConsentResponse(int status) {
        setPrivacyConsentStatus(status);
        updatePrivacyConsentFlags();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Spanned spanned = Html.fromHtml(getString(R.string.consent_prompt));

        // The dialog can't be canceled by back or outside taps and has only an accept button;
        // whenever it is dismissed, the activity finishes.
        Dialog d = new MyAlertDialogBuilder(this, R.style.SolitaireDialogThemeExtraWide)
                .setTitle(R.string.consent_title)
                .setMessage(spanned)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // finish() only schedules the close, so the SDK status update and the flag
                    // refresh below still run.
                    processConsentResponse(2);

                    ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);

                    updatePrivacyConsentFlags();
                })
                .setOnDismissListener(dialog -> finish())
                .show();

        if (d == null) {
            return;
        }

        TextView messageView = d.findViewById(android.R.id.message);
        if (messageView == null) {
            return;
        }
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // make the scrollbar of the enclosing scroll view always visible
        try {
            ViewParent parent = messageView.getParent();
            // Stops at the first NestedScrollView ancestor; at the root getParent returns null and
            // the loop ends.
            while (parent != null) {
                if (parent instanceof NestedScrollView) {
                    NestedScrollView scrollView = (NestedScrollView) parent;
                    scrollView.setVerticalScrollBarEnabled(true);
                    // The thumb and track drawable setters exist only from API level 29; on older
                    // platforms the error they raise is swallowed by the catch below, leaving the
                    // default scrollbars.
                    scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(0x40FFFFFF));
                    scrollView.setVerticalScrollbarTrackDrawable(new ColorDrawable(0x10FFFFFF));
                    scrollView.setScrollbarFadingEnabled(false);
                    break;
                }

                parent = parent.getParent();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Under test runs this reports 2, as if consent were given; otherwise it returns the stored
     * value, or 0 when nothing has been stored.
     */
    private static int getPrivacyConsentStatus() {
        if (AdWhirlUtil.isRunningTest())
            return 2;

        return CardGameApplication.getAppPrefs().getInt("privacyConsentStatus", 0);
    }

    public static void setPrivacyConsentStatus(int status) {
        CardGameApplication.getAppPrefsEditor().putInt("privacyConsentStatus", status).apply();
    }

    public static void updatePrivacyConsentFlags() {
        int status = getPrivacyConsentStatus();
        // Status 0 and 2 lift every restriction and 1 and 3 impose them; any other value leaves
        // the flags as they were.
        switch (status) {
            case 0:
            case 2:
                // Crashlytics is re-enabled only on the change from restricted to unrestricted, so
                // repeated calls don't enable it again.
                if (D.GDPR_FIREBASE_RESTRICTION) {
                    D.GDPR_FIREBASE_RESTRICTION = false;
                    CardGameApplication.enableCrashlytics();
                }

                D.GDPR_IGC_RESTRICTION = false;
                D.GDPR_GPS_RESTRICTION = false;
                D.GDPR_PERSONAL_AD_RESTRICTION = false;
                D.GDPR_TRIAL_PERIOD = false;
                break;

            case 1:
            case 3:
                D.GDPR_IGC_RESTRICTION = true;
                D.GDPR_FIREBASE_RESTRICTION = true;
                D.GDPR_GPS_RESTRICTION = true;
                D.GDPR_PERSONAL_AD_RESTRICTION = true;
                D.GDPR_TRIAL_PERIOD = false;
                break;
        }
    }

    public static void validateConsentStatus(Context context) {
        // Read once before the thread starts; the listener compares against this snapshot.
        final int savedConsentStatus = getPrivacyConsentStatus();

        // nothing to check if the status has already been settled
        if (savedConsentStatus == 2 || savedConsentStatus == 3) {
            return;
        }

        (new Thread(() -> {
            ConsentInformation consentInformation = ConsentInformation.getInstance(context);

            String[] publisherIds = {context.getString(R.string.ADMOB_PUBLISHER_ID)};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // Outside the EEA the status becomes 0 whatever was stored. Inside it, UNKNOWN
                    // with a snapshot of 0 stores 1, PERSONALIZED stores 2, and anything else
                    // keeps the stored value. For example, saved 0 in the EEA with UNKNOWN gives 1
                    // and opens the dialog, while saved 1 stays 1 and opens it again.
                    if (!ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())    //restrictions are not enabled outside EEA
                        setPrivacyConsentStatus(0);

                    else if (consentStatus == ConsentStatus.UNKNOWN && savedConsentStatus == 0) { //if we had been not set before
                        setPrivacyConsentStatus(1);
                    } else if (consentStatus == ConsentStatus.PERSONALIZED)  //accepted
                        setPrivacyConsentStatus(2);

                    if (getPrivacyConsentStatus() == 1)
                        ConsentRequestActivity.start(context);

                    updatePrivacyConsentFlags();
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                }
            });

        }, "Solitaire.ConsentStatus")).start();
    }
}
