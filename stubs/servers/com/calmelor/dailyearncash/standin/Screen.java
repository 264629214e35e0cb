/*
 * Drives the app's host, Robolectric, from outside the app: runs the main looper while the app's
 * background requests are answered, and reads what the screen shows.
 */
package com.calmelor.dailyearncash.standin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class Screen {

    // Runs the main looper until the condition holds; false when it still fails after the timeout
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    // The dialog on top that is not a progress dialog, or null when none shows
    public static Dialog shownDialog() {
        return shownDialog(dialog -> !(dialog instanceof ProgressDialog));
    }

    // The showing dialog on top of those that match, or null
    public static Dialog shownDialog(Predicate<Dialog> which) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && which.test(dialogs.get(i))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    // The texts the activity and its showing dialogs display, one a line
    public static String text(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("[dialog]\n");
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
