package com.quameto.android.solitaires;

/**
 * How the deals of a new game are chosen.
 */
public enum PresetMode {
    LEGACY, INCREMENTAL, RANDOM, CUSTOM, DIFFICULTY
}
