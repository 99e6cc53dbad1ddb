/*
 * Shows the stored best scores and played/won counts from the app preferences as a table, and
 * offers buttons to open the leaderboards or reset the statistics. onViewCreated takes the column
 * layout params from the inflated layout and calls initTable, which fills _scoresVector via
 * getScoresForGame and addScoresToVector, then builds rows with createTableRow and
 * createColumnText. Reset goes through showClearDialog to clearStats, which removes score keys
 * and, when D.klondikeGame is set, opens showClearBankDialog, whose answer leads to clearSnapshot
 * and clearBankValue. After each reset the table is emptied and rebuilt by initTable. Open dialogs
 * are flagged in onSaveInstanceState and reopened in onViewCreated.
 */
package com.quameto.android.solitaires;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.quameto.android.solitaire.gladiator.R;

import java.util.ArrayList;
import java.util.Vector;

public class HighScoreTableFragment extends SolitaireStubFragment {
    private ViewGroup.LayoutParams _col1Layout;
    private ViewGroup.LayoutParams _col2Layout;
    private ViewGroup.LayoutParams _col3Layout;
    private TableLayout _content;
    /**
     * Each entry is a pair {score text, mode label}; it is set to null before a rebuild and
     * recreated by initTable.
     */
    private Vector<String[]> _scoresVector;
    private CardGameApplication.SolitairePreferences _prefs;
    /**
     * Kept so onSaveInstanceState can check whether they are showing and dismiss them.
     */
    private Dialog clearDialog, bankClearDialog;
    private SaveGame saveGame = SaveGame.getInstance();

    /**
     * Request code passed with the leaderboards intent.
     */
    private final int RC_UNUSED = 5001;
    /**
     * Single listener instances reused by every buttons row that createTableRow builds.
     */
    private final View.OnClickListener globalListener = v -> onButtonGlobal();
    private final View.OnClickListener clearListener = v -> onButtonClear();

    // add high score to vector
    private void addScoresToVector(String prefix, String mode, String modeName, String ending, String endingName) {
        // The key is prefix+mode+ending, e.g. "gladiator"+"HiScoreVegasBy2"+"Timed" gives
        // "gladiatorHiScoreVegasBy2Timed". Integer.MIN_VALUE marks an absent key, so a stored 0 or
        // negative score is still listed.
        int val = _prefs.getInt(prefix + mode + ending, Integer.MIN_VALUE);
        if (val != Integer.MIN_VALUE) {
            // Any mode whose key contains "Vegas" shows its score as dollars, e.g. -52 becomes
            // "$-52".
            if (mode.contains("Vegas"))
                _scoresVector.add(new String[]{"$" + val, modeName + endingName});
            else
                _scoresVector.add(new String[]{Integer.toString(val), modeName + endingName});
        }
    }

    // add high scores to vector for specific game mode
    private void addScoresToVector(String prefix, String mode, String modeName) {
        // The timed entry is added before the untimed one, so it comes first in the table.
        String timed = "(" + getString(R.string.timed) + ")";
        addScoresToVector(prefix, mode, modeName, "Timed", timed);
        addScoresToVector(prefix, mode, modeName, "", "");
    }

    // generate vector of high scores
    private void getScoresForGame() {
        String standardBy, vegas;
        // Only the first set flag picks a branch. Here standard and Vegas entries interleave per
        // deal-by value (standard 1, Vegas 1, standard 2, ...), each timed before untimed, for up
        // to 16 rows.
        if (D.klondikeGame) {
            for (int dealBy = 1; dealBy <= 4; dealBy++) {
                // standard game
                standardBy = getString(R.string.dealby) + " " + dealBy;
                addScoresToVector("gladiator", "HiScoreStandardBy" + dealBy, standardBy);
                // vegas game
                vegas = getString(R.string.vegas) + " " + getString(R.string.dealby) + " " + dealBy;
                addScoresToVector("gladiator", "HiScoreVegasBy" + dealBy, vegas);
            }
        } else if (D.spideretteGame) {
            String suit;
            for (int count = 1; count <= 4; count++) {
                // Suit counts reuse the StandardBy keys, so count 2 reads
                // gladiatorHiScoreStandardBy2 and its Timed twin.
                suit = "Suits: " + count;
                addScoresToVector("gladiator", "HiScoreStandardBy" + count, suit);
            }
        } else if (D.spiderGame) {
            String suit;
            for (int count = 1; count <= 4; count++) {
                suit = "Suits: " + count;
                addScoresToVector("gladiator", "HiScoreStandardBy" + count, suit);
            }
        } else if (D.gladiatorGame) {
            String dealBy;
            for (int count = 1; count <= 4; count++) {
                dealBy = getString(R.string.dealby) + " " + count;
                addScoresToVector("gladiator", "HiScoreStandardBy" + count, dealBy);
            }
        } else {
            String pyramid;
            pyramid = getString(R.string.simple);
            // The standard entry has an empty label, so its timed row shows only the timed suffix.
            addScoresToVector("gladiator", "HiScoreStandardBy" + "1", "");
            addScoresToVector("gladiator", "HiScoreSimpleBy" + "1", pyramid);
        }
    }

    // create a text view for a table column
    private TextView createColumnText(String text, int col) {
        AppCompatTextView view = new AppCompatTextView(getActivity());
        view.setText(text);
        int colorResId;
        int textSize;
        // Column 0 uses the primary text colour at 16sp, column 1 the accent at 12sp, anything
        // else the primary colour at 18sp; sp sizes follow the user's font scale.
        if(col == 0) {
            colorResId = android.R.color.primary_text_dark;
            textSize = 16;
        } else if(col == 1) {
            colorResId = R.color.colorAccent;
            textSize = 12;
        } else {
            colorResId = R.color.colorPrimary;
            textSize = 18;
        }
        view.setTextColor(ContextCompat.getColor(getActivity(), colorResId));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP ,textSize);
        return view;
    }

    // create table row for TableLayout
    private void createTableRow(int type, TextView col1, TextView col2, TextView col3, String mode) {
        // Row type 1 gets the two buttons before any columns; a null column argument leaves that
        // cell out.
        TableRow row = new TableRow(getActivity());

        // 1-buttons row, 2-header row, 0-normal row
        if (type == 1) {
            CardAppConfig.FeaturesConfig cfg = CardGameApplication.getAppConfig().getFeaturesConfig();

            AppCompatButton globalBtn = new AppCompatButton(getActivity());
            globalBtn.setText(R.string.globalScores);
            globalBtn.setTag(mode);
            // The global button is disabled unless signed in and removed from the layout when
            // gPlusEnabled is false; onButtonGlobal checks sign-in again.
            globalBtn.setEnabled(CardGameApplication.isSignedIn);
            globalBtn.setVisibility(cfg.gPlusEnabled ? View.VISIBLE : View.GONE);
            globalBtn.setOnClickListener(globalListener);
            row.addView(globalBtn);

            AppCompatButton resetBtn = new AppCompatButton(getActivity());
            resetBtn.setText(R.string.pref_ResetSt);
            resetBtn.setTag(mode);
            resetBtn.setOnClickListener(clearListener);
            row.addView(resetBtn);
        }

        if (col1 != null)
            row.addView(col1, _col1Layout);

        if (col2 != null) {
            // 60 px right padding and end gravity right-align the score column; only normal rows
            // make it bold, so the header keeps the regular typeface.
            col2.setPadding(0, 0, 60, 0);
            col2.setGravity(Gravity.END);
            if (type == 0)
                col2.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(col2, _col2Layout);
        }
        if (col3 != null)
            row.addView(col3, _col3Layout);

        row.setMinimumHeight(30);

        // 16dp in pixels, e.g. 48 px at density 3.0; header rows get it below, button rows above
        // and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        if (type == 2)
            row.setPadding(0, 0, 0, padding);
        else if (type == 1)
            row.setPadding(0, padding, 0, padding);

        _content.addView(row);
    }

    private void onButtonGlobal() {
        // Returns without action when not signed in or when there is no last signed-in account; on
        // success the leaderboards intent is started.
        if(!CardGameApplication.isSignedIn)return;

        Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if(googleSignInAccount==null)return;
        Games.getLeaderboardsClient(context, googleSignInAccount).getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED));
    }

    private void onButtonClear() {
        // Stored so onSaveInstanceState can see whether it is showing.
        clearDialog = showClearDialog();
    }

    private void removeTimedAndNotTimed(SharedPreferences.Editor e, String mode) {
        // Removes both the untimed key and its "Timed" twin, the same pair addScoresToVector
        // reads.
        e.remove(mode).remove(mode + "Timed");
    }

    private void clearStats() {
        // Re-initialises the shared SaveGame first; the Vegas score keys are not removed here but
        // in clearBankValue after the bank dialog.
        saveGame = SaveGame.getInstance();
        saveGame.init();
        // The bank dialog only opens here; its answer arrives later, after the keys below are
        // already removed.
        if (D.klondikeGame) bankClearDialog = showClearBankDialog();
        SharedPreferences.Editor e = CardGameApplication.getAppPrefsEditor();
        for (int count = 1; count <= 4; count++) {
            removeTimedAndNotTimed(e,"gladiatorHiScoreStandardBy" + count);
            removeTimedAndNotTimed(e,"gladiatorHiScoreSimpleBy" + count);
            // Without these counters initTable reads played as the default 1 minus 1, i.e. 0.
            e.remove("gladiatorPlayed").remove("gladiatorWon");
        }
        e.apply();

        // Once the snapshot loads it is written back and the fragment pops itself; an exception
        // there, e.g. getActivity() returning null after detach, is reported instead of crashing.
        saveGame.loadFromSnapshotAsyncThen(() -> {
            saveGame.writeSnapshot(true);
            // go back
            try {
                getActivity().getFragmentManager().popBackStack();
            } catch (Throwable throwable) {
                AdWhirlUtil.NonFatalError.collectReport(throwable);
            }
        });
    }

    private void clearBankValue() {
        // Builds game states from the stored params so the saved bank can be rewritten.
        InitialGameState initialGameState = new InitialGameState();
        initialGameState.loadParams();
        GameStates gameStates = new GameStates(initialGameState);

        SharedPreferences.Editor e = CardGameApplication.getAppPrefsEditor();
        for (int count = 1; count <= 4; count++)
            removeTimedAndNotTimed(e, "gladiatorHiScoreVegasBy" + count);
        e.apply();

        // Remembers the current mode, works in mode 0, and switches back to the remembered mode at
        // the end.
        int mode = gameStates.getCurrentMode();
        gameStates.switchMode(0, false);
        // isVegas is only true when loadParams saw D.klondikeGame set.
        if (initialGameState.isVegas) {
            gameStates.loadMoves();
            ArrayList<GameStates.MoveParameters> moves = gameStates.getCurrentMovesList();
            // With no saved moves the bank is reset to -52.
            if (moves == null || moves.isEmpty()) {
                GameStates._bankValueNew = -52;
            } else {
                // Each move's bank becomes its own score and the static bank ends as the last
                // move's score, or 0 if that score is 208; e.g. scores 5 then 208 leave 0, while
                // 208 then 5 leave 5.
                for (GameStates.MoveParameters move : moves) {
                    move._bankValueNew = move._score;
                    GameStates._bankValueNew = move._score;
                    if (move._score == 208)
                        GameStates._bankValueNew = 0;
                }
                gameStates.writeMoves();
            }
            // The bank is stored and saved in both cases; moves are only written back when there
            // were some.
            gameStates.storeCurrentBank(GameStates._bankValueNew);
            gameStates.saveState();
        }
        gameStates.switchMode(mode, false);
    }

    /**
     * Writes the snapshot that clearStats opened. Without a signed-in account nothing is written.
     */
    private void clearSnapshot() {
        if (!CardGameApplication.isSignedIn)
            return;

        saveGame.writeSnapshot(true);
    }

    private Dialog showClearBankDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(R.string.clearBank);
        // Yes clears the Vegas scores and bank, then rebuilds the table; No below only writes the
        // snapshot.
        builder.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
            clearSnapshot();
            clearBankValue();
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, (dialog, whichButton) -> clearSnapshot()).create();
        return builder.show();
    }

    private Dialog showClearDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(getString(R.string.pref_ResetStConfirm));
        builder.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
            // clearStats later pops the fragment asynchronously; meanwhile the table is rebuilt
            // from the cleared preferences.
            clearStats();
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, null).create();
        return builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fade animations are applied whenever the fragment pauses.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hiscoretable, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        _prefs = CardGameApplication.getAppPrefs();

        Toolbar solitaireToolbar = view.findViewById(R.id.solitaireToolbar);
        if (solitaireToolbar != null)
            solitaireToolbar.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The smaller screen side sets the gradient radius, e.g. 1080x1920 gives 1080 and a radius
        // of 810 px.
        float scale = Math.min(metrics.widthPixels, metrics.heightPixels);
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(
                getActivity(), R.drawable.scores_back_light);
        if (drawable != null) {
            drawable.setGradientRadius(0.75f * scale);
            (view.findViewById(R.id.highscoresLayout)).setBackgroundDrawable(drawable);
        }
        // Layout params taken from the template header views are reused for the matching cell of
        // every row.
        _col1Layout = (view.findViewById(R.id.tableName)).getLayoutParams();
        _col2Layout = (view.findViewById(R.id.tableScore)).getLayoutParams();
        _col3Layout = (view.findViewById(R.id.tableOptions)).getLayoutParams();
        _content = view.findViewById(R.id.tableContent);
        // The table is built before any dialog is restored, so restored dialogs open over a filled
        // table.
        initTable();
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("clear_dialog_showing", false)) {
                // A new dialog is built when the field is null, e.g. on a fresh fragment instance.
                if (clearDialog != null)
                    clearDialog.show();
                else
                    clearDialog = showClearDialog();
            }
            if (savedInstanceState.getBoolean("bank_dialog_showing", false)) {
                if (bankClearDialog != null)
                    bankClearDialog.show();
                else
                    bankClearDialog = showClearBankDialog();
            }
        }
    }

    private void initTable() {
        // Stays null if the label lookup below fails; the table is still built.
        String labelStr = null;

        // scores vector
        _scoresVector = new Vector<>();

        //get App Label
        try {
            Activity activity = getActivity();
            ComponentName comp = activity.getComponentName();
            PackageManager pm = activity.getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(comp, 0);
            labelStr = (String) activityInfo.applicationInfo.loadLabel(pm);
        } catch (Throwable throwable) {
            AdWhirlUtil.NonFatalError.collectReport(throwable);
        }

        getScoresForGame();
        int win = _prefs.getInt("gladiatorWon", 0);
        // Played is stored one higher than shown (default 1 shows 0) and never shown below the
        // wins; e.g. stored played 8 and won 3 shows 7 played, 3 won, 42 percent by integer
        // division.
        int played = _prefs.getInt("gladiatorPlayed", 1) - 1;
        if (played < win)
            played = win;
        // The percentage is 0 when played is 0, which avoids dividing by zero.
        String scoresStr = String.format(getString(R.string.playedwon), played, win, played > 0 ? win * 100 / played : 0);

        int winMulti = _prefs.getInt("gladiatormultiWin", 0);

        if (winMulti > 0)
            scoresStr += String.format(getString(R.string.multiPlayedWons), winMulti);

        int totalsCount = _scoresVector.size();

        // filling layout
        createTableRow(2, createColumnText(getString(R.string.game), 2),
                createColumnText(getString(R.string.score), 2),
                createColumnText(getString(R.string.options), 2), null);

        // no records
        if (totalsCount == 0) {
            // With no score entries and nothing played only the header row exists; the method
            // returns after the toast, so no button row and no reset are offered.
            if (played <= 0) {
                Toast.makeText(getActivity(), R.string.norecords, Toast.LENGTH_LONG).show();
                return;
            }

            createTableRow(0, createColumnText(labelStr, 0), null, null, null);
            createTableRow(0, createColumnText(scoresStr, 1), null, null, null);

        } else {
            // fill table
            // header row
            createTableRow(0, createColumnText(labelStr, 0), null, null, null);

            for (int i = 0; i < totalsCount; i++) {
                String[] str = _scoresVector.get(i);
                // The stats text fills the first cell of the first score row only; every row puts
                // the score in column 2 and the mode label in column 3.
                createTableRow(0, (i == 0) ? createColumnText(scoresStr, 1)
                                : createColumnText("", 1),
                        createColumnText(str[0], 0), createColumnText(str[1], 0), null);
            }

            createTableRow(0, createColumnText("", 1), null, null, null);

            // Emptied once its rows exist, since the next rebuild creates a new vector anyway.
            _scoresVector.clear();
        }

        // "gladiator" becomes the buttons' tag; the two empty text views take the cells after the
        // buttons.
        createTableRow(1, null, createColumnText("", 1), createColumnText("", 1), "gladiator");

        createTableRow(0, createColumnText("", 1), null, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each showing dialog is flagged for onViewCreated and dismissed, so its window is not
        // left attached to the old activity.
        if (clearDialog != null && clearDialog.isShowing()) {
            outState.putBoolean("clear_dialog_showing", true);
            clearDialog.dismiss();
        }
        if (bankClearDialog != null && bankClearDialog.isShowing()) {
            outState.putBoolean("bank_dialog_showing", true);
            bankClearDialog.dismiss();
        }
    }
}
