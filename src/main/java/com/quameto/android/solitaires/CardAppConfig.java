package com.quameto.android.solitaires;

/**
 * The app's configuration.
 */
public class CardAppConfig {
    private final FeaturesConfig featuresConfig = new FeaturesConfig();

    public FeaturesConfig getFeaturesConfig() {
        return featuresConfig;
    }

    /**
     * Features that the build turns on or off.
     */
    public static class FeaturesConfig {
        // global scores (leaderboards)
        public boolean gPlusEnabled = true;
    }
}
