package com.ixsato.AFC;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for the tests and the start: runs the main looper while the app's
 * background work (AsyncTasks, the image loader, the CMS stand-in's replies) finishes, starts the
 * activities the app starts, and reads what a screen shows.
 */
public class AppDriver {

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds or maxMs
     * passes; answers the condition.
     */
    public static boolean settle(BooleanSupplier until, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (until.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the app started, waiting up to maxMs for it; null when none. */
    public static Intent nextStarted(long maxMs) {
        final Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, maxMs);
        return next[0];
    }

    /** Starts the activity of an intent the app started, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next started activity (up to maxMs), checks its class and starts it. */
    public static <T extends Activity> T follow(Class<T> expected, long maxMs) throws ClassNotFoundException {
        Intent next = nextStarted(maxMs);
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        return expected.cast(launch(next));
    }

    /** A fresh app started from its launcher up to LoginSelectionActivity, then the guest login: Home. */
    public static HomeActivity startAsGuest() throws ClassNotFoundException {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginSelectionActivity selection = follow(LoginSelectionActivity.class, 15000);
        selection.findViewById(R.id.btnGuestLogin).performClick();
        return follow(HomeActivity.class, 15000);
    }

    /** Lets the slider's taps read the running task, as a device answers it. */
    public static void setTopActivity(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The texts of the dialog shown last, if it is still showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
