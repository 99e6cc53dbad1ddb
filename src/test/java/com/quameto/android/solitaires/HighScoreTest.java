/*
 * Robolectric tests of the high-score table that the launcher shows. Each test writes statistics
 * with store, launches through StartApp, reads the shown texts under R.id.tableContent, and clicks
 * buttons or dialog answers. The tests check these rules: the played count shown is one below the
 * stored one unless wins exceed it, and percentages round down. Timed rows come before untimed
 * ones, and Vegas scores carry a dollar sign. Global scores needs a signed-in player, and Reset
 * asks for confirmation and, in Klondike Vegas, a bank question.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.LeaderboardsClient;
import com.quameto.android.solitaire.gladiator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {
    /**
     * Each test starts signed out, so Global scores and the snapshot depend only on a signIn call
     * in the test itself.
     */
    @Before
    public void signOut() {
        signInStore().zbd();
    }

    /**
     * Tests that switch D to Klondike must restore it here, or later tests would run as that game.
     */
    @After
    public void gladiatorAgain() {
        D.klondikeGame = false;
        D.gladiatorGame = true;
    }

    /**
     * Takes key, value pairs, and the value's class picks the put method. Anything that is not
     * Integer or Boolean is cast to String, e.g. store("gladiatorPlayed", 3,
     * "gladiatorscoringVegas", true). An odd argument count throws at the missing value.
     */
    private static void store(Object... keysAndValues) {
        SharedPreferences.Editor e = CardGameApplication.getAppPrefsEditor();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer)
                e.putInt((String) keysAndValues[i], (Integer) value);
            else if (value instanceof Boolean)
                e.putBoolean((String) keysAndValues[i], (Boolean) value);
            else
                e.putString((String) keysAndValues[i], (String) value);
        }
        // commit finishes the write before returning, so the app launched next reads these values.
        e.commit();
    }

    // the library keeps the signed-in account in a static: sign-in and sign-out go through it
    private static zbn signInStore() {
        return zbn.zbc(CardGameApplication.getAppContext());
    }

    /**
     * Signs in a fixed account with the default options, so GoogleSignIn.getLastSignedInAccount
     * returns it and SolitaireActivity sets CardGameApplication.isSignedIn at launch.
     */
    private static void signIn() {
        signInStore().zbe(GoogleSignInOptions.DEFAULT_SIGN_IN,
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
    }

    /**
     * Shown views that are empty still give an entry, which is why the expected lists hold empty
     * strings.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : StartApp.shownTextViews(activity.findViewById(R.id.tableContent), new ArrayList<>()))
            texts.add(view.getText().toString());
        return texts;
    }

    /**
     * Returns the first shown Button with exactly this text, or null, so a missing button fails
     * the test with NullPointerException at the click.
     */
    private static Button button(Activity activity, String text) {
        for (TextView view : StartApp.shownTextViews(activity.findViewById(R.id.tableContent), new ArrayList<>()))
            if (view instanceof Button && view.getText().toString().equals(text))
                return (Button) view;
        return null;
    }

    /**
     * Settles after the click so that work the answer started on the app's threads, and what that
     * work posts back, is done before the checks.
     */
    private static void answer(int which) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        StartApp.settle();
    }

    /**
     * MIN_VALUE marks a missing key, so a removed statistic is told apart from one set to 0.
     */
    private static int storedInt(String key) {
        return CardGameApplication.getAppPrefs().getInt(key, Integer.MIN_VALUE);
    }

    @Test
    public void tableShowsStoredScoresAndCounts() throws Exception {
        store("gladiatorHiScoreStandardBy2", 120, "gladiatorHiScoreStandardBy2Timed", 150,
                "gladiatorPlayed", 11, "gladiatorWon", 4, "gladiatormultiWin", 2);
        Activity activity = StartApp.launch().get();
        List<String> texts = texts(activity);
        // A stored 11 played shows as 10, and 4 wins of 10 give 40%; the timed 150 row comes
        // before the untimed 120 row.
        assertEquals(List.of("Game", "Score", "Options", "Gladiator",
                "Played: 10, won: 4 (40%)\nMultiplayer wins: 2", "150", "Deal by 2(timed)", "", "120", "Deal by 2",
                "", "Global scores", "Reset", "", "", ""), texts);
        // Disabled because no player is signed in.
        assertFalse(button(activity, "Global scores").isEnabled());
    }

    @Test
    public void noScoreAndNoGameShowsOnlyTheToast() throws Exception {
        Activity activity = StartApp.launch().get();
        // With nothing stored, only the header row is built and a toast says why.
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Game", "Score", "Options"), texts(activity));
    }

    @Test
    public void globalScoresOpensTheLeaderboardsWhenSignedIn() throws Exception {
        signIn();
        store("gladiatorPlayed", 3);
        Activity activity = StartApp.launch().get();
        Button global = button(activity, "Global scores");
        assertTrue(global.isEnabled());
        global.performClick();
        // Idles the main looper so anything the click posted runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void resetClearsStatisticsAndTheSnapshot() throws Exception {
        signIn();
        store("gladiatorHiScoreStandardBy1", 90, "gladiatorPlayed", 5, "gladiatorWon", 2);
        Context context = CardGameApplication.getAppContext();
        // Uses the same file name that SaveGame opens for this player; the preset 9 shows that
        // reset overwrites an existing snapshot.
        SharedPreferences snapshot = context.getSharedPreferences(
                "snapshot_" + GoogleSignIn.getLastSignedInAccount(context).getId(), Context.MODE_PRIVATE);
        snapshot.edit().putInt("gladiatorWon", 9).commit();
        Activity activity = StartApp.launch().get();

        button(activity, "Reset").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Integer.MIN_VALUE, storedInt("gladiatorHiScoreStandardBy1"));
        assertEquals(Integer.MIN_VALUE, storedInt("gladiatorPlayed"));
        assertEquals(Integer.MIN_VALUE, storedInt("gladiatorWon"));
        // writeSnapshot clears the snapshot and copies only statistics still stored, so with all
        // of them removed the snapshot ends empty.
        assertTrue(snapshot.getAll().isEmpty());
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Game", "Score", "Options"), texts(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetDialogComesBackAfterRotation() throws Exception {
        store("gladiatorPlayed", 3);
        ActivityController<SolitaireActivity> controller = StartApp.launch();
        button(controller.get(), "Reset").performClick();
        Dialog before = ShadowDialog.getLatestDialog();

        // recreate destroys and rebuilds the activity as a rotation does; the dialog seen
        // afterwards is a new object, yet it is showing.
        controller.recreate();
        Dialog after = ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertTrue(after.isShowing());
    }

    @Test
    public void klondikeResetRecomputesTheBankAndKeepsTheMode() throws Exception {
        D.klondikeGame = true;
        D.gladiatorGame = false;
        signIn();
        // The moves use GameStates' score,bank pairs for mode 0, while the stored current mode is
        // 2.
        store("gladiatorscoringVegas", true, "gladiatorMoves0", "10,0;35,0", "gladiatorCurrentMode", 2,
                "gladiatorHiScoreVegasBy1", 45, "gladiatorBank0", 7);
        ActivityController<SolitaireActivity> controller = StartApp.launch();

        button(controller.get(), "Reset").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // the bank question is answered after a rotation, in a new screen
        controller.recreate();
        // The bank question survives the rebuild: answering Yes on the new screen still writes the
        // bank, which is 35 for these moves.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(35, storedInt("gladiatorBank0"));
        // Reset leaves the current mode at 2 but removes the Vegas high score.
        assertEquals(2, storedInt("gladiatorCurrentMode"));
        assertEquals(Integer.MIN_VALUE, storedInt("gladiatorHiScoreVegasBy1"));
    }

    @Test
    public void bankRules() throws Exception {
        D.klondikeGame = true;
        D.gladiatorGame = false;
        // answer to the bank question, saved moves, expected bank: No keeps it, 208 gives 0, no move -52
        Object[][] cases = {{DialogInterface.BUTTON_NEGATIVE, "208,0", 7},
                {DialogInterface.BUTTON_POSITIVE, "10,0;208,0", 0}, {DialogInterface.BUTTON_POSITIVE, "", -52}};
        for (Object[] bankCase : cases) {
            // gladiatorPlayed 3 is stored so that the table has rows and a Reset button. Each case
            // launches a fresh screen and confirms Reset before answering the bank question.
            store("gladiatorscoringVegas", true, "gladiatorMoves0", bankCase[1], "gladiatorBank0", 7, "gladiatorPlayed", 3);
            button(StartApp.launch().get(), "Reset").performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            answer((Integer) bankCase[0]);
            assertEquals(bankCase[2], storedInt("gladiatorBank0"));
        }
    }

    @Test
    public void tableRules() throws Exception {
        D.klondikeGame = true;
        D.gladiatorGame = false;
        // money format, timed first, integer percentage
        store("gladiatorHiScoreVegasBy3", -20, "gladiatorHiScoreVegasBy3Timed", 45, "gladiatorPlayed", 4, "gladiatorWon", 2);
        List<String> texts = texts(StartApp.launch().get());
        // subList(4, 10) skips the header row and the game name. A stored 4 played shows as 3, 2
        // wins of 3 round down to 66%, and a negative Vegas score shows as $-20.
        assertEquals(List.of("Played: 3, won: 2 (66%)", "$45", "Vegas Deal by 3(timed)", "", "$-20", "Vegas Deal by 3"),
                texts.subList(4, 10));

        // more wins than games played counts the wins as games
        store("gladiatorPlayed", 1, "gladiatorWon", 3);
        // A stored 1 played with 3 wins shows 3 played and 100%.
        assertEquals("Played: 3, won: 3 (100%)", texts(StartApp.launch().get()).get(4));
    }
}
