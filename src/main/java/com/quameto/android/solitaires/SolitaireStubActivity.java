package com.quameto.android.solitaires;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class SolitaireStubActivity extends AppCompatActivity {
}
