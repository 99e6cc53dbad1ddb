package com.quameto.android.solitaires;

import java.util.ArrayList;

/**
 * The saved games: each mode's moves and bank, and the current mode, kept in the app's
 * preferences.
 */
public class GameStates {
    // the bank of the game in play
    public static int _bankValueNew;

    private final InitialGameState _initialGameState;
    private int _currentMode;
    private ArrayList<MoveParameters> _moves = new ArrayList<>();

    /**
     * A move's score and the bank after it.
     */
    public static class MoveParameters {
        public int _score;
        public int _bankValueNew;
    }

    public GameStates(InitialGameState initialGameState) {
        _initialGameState = initialGameState;
        _currentMode = CardGameApplication.getAppPrefs().getInt("gladiatorCurrentMode", 0);
    }

    public int getCurrentMode() {
        return _currentMode;
    }

    public void switchMode(int mode, boolean loadMoves) {
        _currentMode = mode;
        CardGameApplication.getAppPrefsEditor().putInt("gladiatorCurrentMode", mode).apply();
        _moves = new ArrayList<>();
        if (loadMoves)
            loadMoves();
    }

    // moves are stored as "score,bank" pairs joined by ';'
    public void loadMoves() {
        _moves = new ArrayList<>();
        String stored = CardGameApplication.getAppPrefs().getString("gladiatorMoves" + _currentMode, "");
        for (String pair : stored.split(";")) {
            if (pair.isEmpty())
                continue;
            String[] values = pair.split(",");
            MoveParameters move = new MoveParameters();
            move._score = Integer.parseInt(values[0]);
            move._bankValueNew = Integer.parseInt(values[1]);
            _moves.add(move);
        }
    }

    public ArrayList<MoveParameters> getCurrentMovesList() {
        return _moves;
    }

    public void writeMoves() {
        StringBuilder stored = new StringBuilder();
        for (MoveParameters move : _moves) {
            if (stored.length() > 0)
                stored.append(';');
            stored.append(move._score).append(',').append(move._bankValueNew);
        }
        CardGameApplication.getAppPrefsEditor().putString("gladiatorMoves" + _currentMode, stored.toString()).apply();
    }

    public void storeCurrentBank(int bank) {
        CardGameApplication.getAppPrefsEditor().putInt("gladiatorBank" + _currentMode, bank).apply();
    }

    // keeps the deal settings that the saved games were played with
    public void saveState() {
        _initialGameState.storeParams();
    }
}
