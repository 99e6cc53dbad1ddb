/*
 * Keeps the running Application in a static so that static helpers can hand out the app context,
 * the default shared preferences and one shared CardAppConfig without a Context argument. onCreate
 * must have run before any helper that touches the context. Reads go through SolitairePreferences,
 * and writes go through a fresh editor that the caller must apply or commit.
 */
package com.quameto.android.solitaires;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The application: gives the rest of the app its context, its preferences and its config.
 */
public class CardGameApplication extends Application {
    // Set at start from the last signed-in account.
    public static boolean isSignedIn;

    /**
     * Null until onCreate runs, so getAppContext and every preference helper throw
     * NullPointerException before then.
     */
    private static CardGameApplication instance;
    private static final CardAppConfig appConfig = new CardAppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private static SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    /**
     * A new wrapper on each call, always over the same default preference file, so the wrapper
     * holds no state of its own.
     */
    public static SolitairePreferences getAppPrefs() {
        return new SolitairePreferences(sharedPreferences());
    }

    /**
     * Each call returns a new editor, and its changes reach the file only when the caller applies
     * or commits that editor.
     */
    public static SharedPreferences.Editor getAppPrefsEditor() {
        return sharedPreferences().edit();
    }

    public static CardAppConfig getAppConfig() {
        return appConfig;
    }

    public static void enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Read access to the app's preferences.
     */
    public static class SolitairePreferences {
        private final SharedPreferences prefs;

        SolitairePreferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }
    }
}
