package com.quameto.android.solitaires;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not a test (the default test run leaves it out): runs the app under
 * Robolectric as Android would and prints what each screen shows.
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int toastsPrinted;

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(SolitaireActivity.class).setup().get();
        settle();
        print(launcher);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        if (started != null) {
            Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(next, started).setup().get());
        }
    }

    // lets the app's own threads finish and the main looper run what they posted
    static void settle() throws InterruptedException {
        boolean waited;
        do {
            waited = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().startsWith("Solitaire.")) {
                    thread.join();
                    waited = true;
                }
        } while (waited);
    }

    private void print(Activity activity) throws InterruptedException {
        settle();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
