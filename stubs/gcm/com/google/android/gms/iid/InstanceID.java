package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's InstanceID registration (no push service is reached): getToken answers a
 * token made for the sender id from this installation's random id, kept in the app's own prefs
 * file "gcm_stand_in", so one installation gets the same token for one sender every time.
 */
public class InstanceID {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_ID = "installationId";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns "installationId:senderDerivedId"; an empty sender id fails as Google's does.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id + ":" + UUID.nameUUIDFromBytes((authorizedEntity + ":" + id).getBytes("UTF-8"));
    }
}
