/*
 * Holds the options for a new deal and moves them to and from the app preferences. loadParams
 * reads them, calling migratePresetModesFromLegacy when the stored preset mode is missing,
 * "LEGACY" or unparseable; migration stores a preset mode, so later loads skip it. storeParams
 * writes the fields back, and enforceRandomPresetMode persists only the preset mode.
 */
package com.quameto.android.solitaires;

import android.content.SharedPreferences;

import com.adwhirl.util.AdWhirlUtil;

public class InitialGameState {

    public boolean pyramidSimple;
    public int dealBy;
    public int difficultyLevel;
    public boolean isVegas;
    public long seed;
    PresetMode presetMode;

    // initialize from old values
    public int migratePresetModesFromLegacy() {
        CardGameApplication.SolitairePreferences settings = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor e= CardGameApplication.getAppPrefsEditor();
        // The legacy level is stored as a string with default "3"; parseInt throws on a
        // non-numeric value.
        String levelStr = settings.getString ("gladiatorgameLevel", String.valueOf (3));
        int level = Integer.parseInt(levelStr);
        boolean incseed = settings.getBoolean ("gladiatorincSeed", false);
        // The legacy keys are removed as soon as they are read, so a later load does not find them
        // again.
        e.remove("gladiatorgameLevel").remove("gladiatorincSeed").apply();

        boolean useRandom = (level==0);
        boolean useCustom = (level==6);

        // The incremental mode wins over the level and leaves difficultyLevel at its current field
        // value (0 on a fresh object); loadParams then replaces an out-of-range value with 3.
        if(incseed) {
            presetMode = PresetMode.INCREMENTAL;
        } else if (useRandom) {
            presetMode = PresetMode.RANDOM;
            difficultyLevel = 3;
        } else if(useCustom) {
            presetMode = PresetMode.CUSTOM;
            difficultyLevel = 3;
        } else {
            // use the value directly as a level from 1 to 5
            presetMode = PresetMode.DIFFICULTY;
            // E.g. legacy level 4 becomes DIFFICULTY with level 4; values outside 1..5 are
            // corrected in loadParams.
            difficultyLevel = level;
        }
        e.putString("presetMode", presetMode.name());
        e.putInt("difficultyLevel1To5", difficultyLevel);
        e.apply();
        return difficultyLevel;
    }

    public void enforceRandomPresetMode() {
        presetMode = PresetMode.RANDOM;
        CardGameApplication.getAppPrefsEditor().putString("presetMode", presetMode.name()).apply();
    }

    public void storeParams() {
        SharedPreferences.Editor e= CardGameApplication.getAppPrefsEditor();
        e.putString("gladiatordealBy", Integer.toString(dealBy));
        e.putString("presetMode", presetMode.name());
        e.putInt("difficultyLevel1To5", difficultyLevel);
        e.putBoolean("gladiatorscoringVegas", isVegas);
        // Written only under these flags, matching loadParams, which forces true otherwise.
        if (D.pyramidGame || D.spiderGame)
            e.putBoolean("pyramidsimple", pyramidSimple);
        e.putLong("gladiatorseed", seed);
        e.apply();
    }

    public void loadParams() {
        CardGameApplication.SolitairePreferences settings = CardGameApplication.getAppPrefs ();
        try {
            // valueOf throws on an unknown name; the fallback to LEGACY triggers migration.
            presetMode = PresetMode.valueOf(settings.getString("presetMode","LEGACY"));
        } catch (Throwable th) {
            AdWhirlUtil.NonFatalError.collectReport(th);
            presetMode=PresetMode.LEGACY;
        }
        difficultyLevel = (presetMode!=PresetMode.LEGACY) ? settings.getInt("difficultyLevel1To5",3) : migratePresetModesFromLegacy();
        // Incremental mode gets 3 silently; any other out-of-range level is reported below and
        // then set to 3.
        if(presetMode == PresetMode.INCREMENTAL && (difficultyLevel < 1 || difficultyLevel > 5)) {
            difficultyLevel = 3;
        }
        if(difficultyLevel < 1 || difficultyLevel > 5){
            AdWhirlUtil.NonFatalError.collectReport("difficultyLevel out of bounds: "+difficultyLevel);
            difficultyLevel = 3;
        }
        dealBy = Integer.parseInt(settings.getString ("gladiatordealBy", "1"));
        // Vegas scoring is only loaded when D.klondikeGame is set, whatever the stored flag says.
        isVegas = D.klondikeGame && settings.getBoolean("gladiatorscoringVegas", false);
        pyramidSimple = ((D.pyramidGame || D.spiderGame) ?
                settings.getBoolean("pyramidsimple", true) : true);
        seed = settings.getLong ("gladiatorseed", 1);
    }

}
