package com.quameto.android.solitaires;

import android.app.Fragment;

/**
 * Base of the app's screens.
 */
public class SolitaireStubFragment extends Fragment {
}
