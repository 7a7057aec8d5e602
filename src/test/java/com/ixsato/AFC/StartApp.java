package com.ixsato.AFC;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): launches the launcher activity on a fresh app, starts each activity the app
 * starts by itself until it waits for the user, and prints each screen with its texts, dialog and
 * toast. Taps nothing. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixsato.AFC", MainActivity.class.getName());
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String toast = null;
        while (true) {
            Intent next = AppDriver.nextStarted(10000);
            System.out.println("== " + screen.getClass().getSimpleName());
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                if (item.tag.startsWith("TAG"))
                    System.out.println("   log:    " + item.msg.substring(0, Math.min(150, item.msg.length())));
            ShadowLog.clear();
            System.out.println("   texts:  " + AppDriver.texts(screen.getWindow().getDecorView()));
            System.out.println("   dialog: " + AppDriver.dialogTexts());
            if (AppDriver.lastToast() != null && !AppDriver.lastToast().equals(toast))
                System.out.println("   toast:  " + (toast = AppDriver.lastToast()));
            if (next == null) break;
            if (!next.getComponent().getPackageName().equals(screen.getPackageName())) {
                System.out.println("   opens outside the app: " + next);
                break;
            }
            screen = AppDriver.launch(next);
        }
        System.out.println("== waits for the user on " + screen.getClass().getSimpleName());
    }
}
