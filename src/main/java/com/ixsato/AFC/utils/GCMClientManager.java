package com.ixsato.AFC.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets this device's push token for one sender id. A token stored for this app's versionCode is
 * answered at once; otherwise one is registered in the background, stored with the versionCode
 * (PrefHelper.GCMTOKENID, PrefHelper.GCMAPPVERSION) and answered on the main thread.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private final Activity activity;
    private final String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    /**
     * Calls handler.onSuccess with the token (isNewRegistration true when just registered), or
     * handler.onFailure with the reason registering failed.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        String regId = PrefHelper.getString(PrefHelper.GCMTOKENID, "");
        if (!regId.isEmpty() && PrefHelper.getInt(PrefHelper.GCMAPPVERSION, -1) == getAppVersion()) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return InstanceID.getInstance(activity).getToken(senderId, "GCM");
                } catch (Exception e) {
                    error = e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token == null) {
                    handler.onFailure(error);
                    return;
                }
                PrefHelper.setString(PrefHelper.GCMTOKENID, token);
                PrefHelper.setInt(PrefHelper.GCMAPPVERSION, getAppVersion());
                handler.onSuccess(token, true);
            }
        }.execute();
    }

    private int getAppVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answer of registerIfNeeded; onFailure only logs unless overridden.
     */
    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }
}
