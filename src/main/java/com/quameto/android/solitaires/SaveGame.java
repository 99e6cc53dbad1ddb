package com.quameto.android.solitaires;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * The signed-in player's snapshot of the statistics: the best scores and the played, won and
 * multiplayer-win counts. With no cloud saved-games service here, it is kept in the app's
 * private storage, one snapshot a player.
 */
public class SaveGame {
    private static SaveGame instance;

    private GoogleSignInAccount account;
    private SharedPreferences snapshot;

    public static synchronized SaveGame getInstance() {
        if (instance == null)
            instance = new SaveGame();
        return instance;
    }

    // takes the player who is signed in now; the snapshot is opened by loadFromSnapshotAsyncThen
    public void init() {
        account = CardGameApplication.isSignedIn
                ? GoogleSignIn.getLastSignedInAccount(CardGameApplication.getAppContext()) : null;
        snapshot = null;
    }

    // opens the player's snapshot off the main thread, then runs then on the main thread
    public void loadFromSnapshotAsyncThen(Runnable then) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        GoogleSignInAccount player = account;
        new Thread(() -> {
            if (player != null) {
                SharedPreferences opened = CardGameApplication.getAppContext().getSharedPreferences(
                        "snapshot_" + player.getId(), Context.MODE_PRIVATE);
                opened.getAll();
                snapshot = opened;
            }
            mainHandler.post(then);
        }, "Solitaire.SaveGame").start();
    }

    // replaces the snapshot by the current statistics; without a signed-in player writes nothing
    public void writeSnapshot(boolean waitForWrite) {
        if (snapshot == null)
            return;
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor e = snapshot.edit().clear();
        for (String mode : new String[]{"Standard", "Vegas", "Simple"})
            for (int count = 1; count <= 4; count++)
                for (String ending : new String[]{"", "Timed"})
                    copyStatistic(prefs, e, "gladiatorHiScore" + mode + "By" + count + ending);
        for (String key : new String[]{"gladiatorPlayed", "gladiatorWon", "gladiatormultiWin"})
            copyStatistic(prefs, e, key);
        if (waitForWrite)
            e.commit();
        else
            e.apply();
    }

    private static void copyStatistic(CardGameApplication.SolitairePreferences prefs, SharedPreferences.Editor e, String key) {
        int value = prefs.getInt(key, Integer.MIN_VALUE);
        if (value != Integer.MIN_VALUE)
            e.putInt(key, value);
    }
}
