package com.ixsato.AFC;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the app's activities for the push service: MyApplication.isAppRunnning is true while one
 * exists (created minus destroyed), isApplicationInForeground while one is resumed.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int created;
    private static int resumed;

    /**
     * Made once per process (MyApplication.onCreate), when no activity exists yet.
     */
    public MyLifecycleHandler() {
        created = 0;
        resumed = 0;
        MyApplication.isAppRunnning = false;
    }

    public static boolean isApplicationInForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
        MyApplication.isAppRunnning = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
        MyApplication.isAppRunnning = created > 0;
    }
}
