/*
 * Static wrappers over the application's default SharedPreferences, reached through
 * MyApplication.getAppContext(), for writing, reading and deleting single values or clearing them
 * all. Each write builds its own editor and passes it to apply(editor). That method calls
 * Editor.apply through reflection when the method exists and otherwise falls back to commit. The
 * public string fields name preference keys, and VERSION_DATE and USERMENU_LASTUPDATE_DATE hold
 * the same strings as two keys in Constants.
 */
package com.ixsato.AFC.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixsato.AFC.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefHelper {

    public static final String TEMPLATE_TYPE = "templateType";
    public static final String SORT_BY = "soryBy";
    public static String PUSHMESSAGE = "PushMessage";
    public static String GCMTOKENID = "GCMTokenId";
    public static String GCMAPPVERSION = "GCMAppVersion";
    public static String NOTIFBADGE = "notifBadge";
    public static String LOGINSCREEN_LOGO = "loginScreenlogo";
    public static String ISPROTECTED = "havePrivateMenu";
    public static String CUSTOMER_LOGIN_DETAIL = "customerlogindetails";
    public static String LOGIN_USERID = "LoginuserId";
    public static String ISLOGIN = "islogin";
    public static String USERMENU_LASTUPDATE_DATE = "isUserMenulastUpdateDate";
    public static String VERSION_DATE = "isApiChangeDateTime";
    public static String NOTIF_TYPE = "type";

    /**
     * Each setter opens and finishes its own editor, so two calls in a row become two separate
     * writes rather than one batch.
     */
    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putString(key, value);
        apply(editor);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putLong(key, value);
        apply(editor);
    }

    /**
     * Default is returned only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException instead.
     */
    public static String getString(String key, String Default) {

        SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return _preference.getString(key, Default);
    }

    public static int getInt(String key, int Default) {

        SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return _preference.getInt(key, Default);
    }

    public static boolean getBoolean(String key, boolean Default) {

        SharedPreferences _preference = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        return _preference.getBoolean(key, Default);
    }

    public static void deletePreference(String preferenceName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.remove(preferenceName);
        apply(editor);
    }

    /**
     * clear removes every key in the default preferences file, including keys written by code
     * other than this class.
     */
    public static void deleteAllPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.clear();
        apply(editor);
    }

    /**
     * Uses Editor.apply() when it is available, otherwise falls back to commit().
     */

    private static final Method sApplyMethod = findApplyMethod();

    /**
     * Runs once during class initialization. getMethod finds only public methods, and on
     * NoSuchMethodException the result stays null, which makes apply use commit.
     */
    private static Method findApplyMethod() {
        Method method = null;

        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            method = cls.getMethod("apply");
        } catch (NoSuchMethodException e) {

        }

        return method;

    }

    public static void apply(SharedPreferences.Editor editor) {

        if (sApplyMethod != null) {
            try {
                // apply updates memory at once and writes to disk in the background. If the
                // reflective call throws or access is refused, control falls through to commit
                // below.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {

            }
        }
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }
}
