package com.quameto.android.solitaires;

/**
 * Global flags: which game this build is, and the privacy restrictions in force.
 */
public class D {
    // game flags: this build is the gladiator game
    public static boolean klondikeGame = false;
    public static boolean spideretteGame = false;
    public static boolean spiderGame = false;
    public static boolean gladiatorGame = true;
    public static boolean pyramidGame = false;

    // GDPR restrictions, set from the stored consent status
    public static boolean GDPR_FIREBASE_RESTRICTION = false;
    public static boolean GDPR_IGC_RESTRICTION = false;
    public static boolean GDPR_GPS_RESTRICTION = false;
    public static boolean GDPR_PERSONAL_AD_RESTRICTION = false;
    public static boolean GDPR_TRIAL_PERIOD = false;
}
