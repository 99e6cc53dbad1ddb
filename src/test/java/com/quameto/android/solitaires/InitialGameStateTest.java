/*
 * Robolectric tests of how InitialGameState keeps its deal settings in preferences. They cover the
 * storeParams then loadParams round trip, a one-time migration of the legacy gladiatorgameLevel
 * and gladiatorincSeed keys into presetMode and difficultyLevel1To5, and fallbacks for bad values
 * that log a report under AdWhirlUtil.TAG. They also cover enforceRandomPresetMode. The tests
 * switch the D game flags, so @After puts gladiator back.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adwhirl.util.AdWhirlUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitialGameStateTest {
    @After
    public void gladiatorAgain() {
        D.klondikeGame = false;
        D.pyramidGame = false;
        D.gladiatorGame = true;
    }

    /**
     * Builds a new object on each call, so it reflects only what is stored now, not the fields of
     * an earlier instance.
     */
    private static InitialGameState loaded() {
        InitialGameState state = new InitialGameState();
        state.loadParams();
        return state;
    }

    private static CardGameApplication.SolitairePreferences prefs() {
        return CardGameApplication.getAppPrefs();
    }

    /**
     * Counts log entries under the ad library's tag; each reported fallback adds one.
     */
    private static int reports() {
        return ShadowLog.getLogsForTag(AdWhirlUtil.TAG).size();
    }

    @Test
    public void loadReadsBackWhatStoreWrote() {
        D.klondikeGame = true;
        InitialGameState state = loaded();
        state.dealBy = 3;
        state.presetMode = PresetMode.CUSTOM;
        state.difficultyLevel = 5;
        state.isVegas = true;
        state.pyramidSimple = false;
        // A seed beyond the int range checks that it round trips as a long.
        state.seed = 1234567890123L;
        state.storeParams();

        InitialGameState back = loaded();
        assertEquals(3, back.dealBy);
        assertEquals(PresetMode.CUSTOM, back.presetMode);
        assertEquals(5, back.difficultyLevel);
        assertTrue(back.isVegas);
        assertEquals(1234567890123L, back.seed);
        // pyramidsimple belongs to pyramid and spider only
        assertTrue(back.pyramidSimple);

        // Vegas scoring only in Klondike; pyramidsimple is kept for pyramid
        D.klondikeGame = false;
        // Under pyramid, the same state with isVegas still true reads back false, and the stored
        // pyramidSimple false is kept.
        D.pyramidGame = true;
        state.storeParams();
        back = loaded();
        assertFalse(back.isVegas);
        assertFalse(back.pyramidSimple);
    }

    @Test
    public void legacySettingsAreMigratedOnce() {
        CardGameApplication.getAppPrefsEditor().putString("gladiatorgameLevel", "4").commit();
        InitialGameState state = loaded();
        assertEquals(PresetMode.DIFFICULTY, state.presetMode);
        // Legacy level 4 becomes DIFFICULTY at level 4; the legacy key is removed and the preset
        // name is stored as text.
        assertEquals(4, state.difficultyLevel);
        assertNull(prefs().getString("gladiatorgameLevel", null));
        assertEquals("DIFFICULTY", prefs().getString("presetMode", null));

        // a later load reads the migrated values, not legacy keys written since
        CardGameApplication.getAppPrefsEditor().putString("gladiatorgameLevel", "0").commit();
        // The stored presetMode takes precedence, so a legacy 0 no longer yields RANDOM.
        state = loaded();
        assertEquals(PresetMode.DIFFICULTY, state.presetMode);
        assertEquals(4, state.difficultyLevel);
    }

    @Test
    public void legacyModesAndBadValuesFallBack() {
        // incremental seeds: no level of its own, 3 without a report
        CardGameApplication.getAppPrefsEditor().putString("gladiatorgameLevel", "2")
                .putBoolean("gladiatorincSeed", true).commit();
        // Legacy level 2 with incSeed gives INCREMENTAL and the default level 3, and the incSeed
        // flag is cleared.
        InitialGameState state = loaded();
        assertEquals(PresetMode.INCREMENTAL, state.presetMode);
        assertEquals(3, state.difficultyLevel);
        assertFalse(prefs().getBoolean("gladiatorincSeed", false));
        assertEquals(0, reports());

        // level 0 was random
        CardGameApplication.getAppPrefsEditor().remove("presetMode").putString("gladiatorgameLevel", "0").commit();
        // Removing presetMode makes the next load migrate again, this time from level 0.
        assertEquals(PresetMode.RANDOM, loaded().presetMode);

        // out of 1..5: 3, reported
        CardGameApplication.getAppPrefsEditor().putInt("difficultyLevel1To5", 9).commit();
        assertEquals(3, loaded().difficultyLevel);
        // Only the out-of-range level is reported; the earlier migrations logged nothing.
        assertEquals(1, reports());

        // an unknown preset name is reported and migrated
        CardGameApplication.getAppPrefsEditor().putString("presetMode", "BOGUS").putString("gladiatorgameLevel", "6").commit();
        assertEquals(PresetMode.CUSTOM, loaded().presetMode);
        // BOGUS is replaced in storage by CUSTOM, reached with legacy level 6 present.
        assertEquals("CUSTOM", prefs().getString("presetMode", null));
    }

    @Test
    public void enforceRandomPresetModeStoresRandom() {
        loaded().enforceRandomPresetMode();
        // A separate load sees RANDOM, so enforceRandomPresetMode writes it to preferences, not
        // only to the object.
        assertEquals(PresetMode.RANDOM, loaded().presetMode);
    }
}
