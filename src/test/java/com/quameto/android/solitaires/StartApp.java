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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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
        Activity launcher = launch().get();
        print(launcher);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        if (started != null) {
            Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(next, started).setup().get());
        }
    }

    // starts the launcher as Android would: create, start and resume
    static ActivityController<SolitaireActivity> launch() throws InterruptedException {
        ActivityController<SolitaireActivity> controller = Robolectric.buildActivity(SolitaireActivity.class).setup();
        settle();
        return controller;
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

    private static void printTexts(View root) {
        for (TextView view : shownTextViews(root, new ArrayList<>()))
            if (view.length() > 0)
                System.out.println("  " + view.getText() + (view.isEnabled() ? "" : " (disabled)"));
    }

    // the text views under view that are shown, in layout order
    static List<TextView> shownTextViews(View view, List<TextView> found) {
        if (!view.isShown())
            return found;
        if (view instanceof TextView)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shownTextViews(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
