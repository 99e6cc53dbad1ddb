// Stand-in for the ad SDK's utilities, which no registry serves here.
package com.adwhirl.util;

import android.app.ActivityManager;
import android.util.Log;

public class AdWhirlUtil {
    public static final String TAG = "AdWhirl";

    // whether the app runs in a device test harness
    public static boolean isRunningTest() {
        return ActivityManager.isRunningInTestHarness();
    }

    // non-fatal error reports, logged
    public static class NonFatalError {
        public static void collectReport(Throwable throwable) {
            Log.e(TAG, "non-fatal error", throwable);
        }

        public static void collectReport(String message) {
            Log.e(TAG, message);
        }

        public static void collectReport(String message, Throwable throwable) {
            Log.e(TAG, message, throwable);
        }
    }
}
