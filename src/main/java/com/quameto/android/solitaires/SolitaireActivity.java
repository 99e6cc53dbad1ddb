package com.quameto.android.solitaires;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * The launcher: checks the privacy consent, reads the sign-in state and shows the high scores.
 */
public class SolitaireActivity extends SolitaireStubActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConsentRequestActivity.updatePrivacyConsentFlags();
        ConsentRequestActivity.validateConsentStatus(this);
        CardGameApplication.isSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;

        // the fragment manager restores the screen when the activity is recreated
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HighScoreTableFragment())
                    .commit();
    }
}
