/*
 * Drives the notification list, the notification detail and the push service under Robolectric. It
 * checks the stored Notification table, the list rows, the detail pages, the started intents, the
 * badge broadcasts and the posted system notifications. Each test begins with a guest login. It
 * then either taps Home's notification badge through to the list and detail, or hands Bundles
 * built by message to a new PushNotificationService. Static push state and ShortcutBadger's cached
 * badger are reset around every test by clearPushState. Results are compared as joined strings
 * built by stored, rows, ids and payload.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification list, notification detail, push message and pending
 * redirect, against the CMS stand-in's notifications 9001, 9002 (expired record) and 9004.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The action the fake launcher's receiver filters on, and the one launcherBadge picks out of
     * the sent broadcasts.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * Context used for system services, the database path and the package manager in every helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test because these statics outlive a test in the same JVM,
     * so no test starts with, or leaves behind, a pending redirect or an open-popup flag.
     */
    @Before
    @After
    public void clearPushState() throws Exception {
        Utils.isNotif = false;
        Utils.isPopupOpen = false;
        // The cached badger is a private static field, so it is cleared by reflection, with a null
        // target for the static set.
        java.lang.reflect.Field badger = ShortcutBadger.class.getDeclaredField("sShortcutBadger");
        badger.setAccessible(true);
        badger.set(null, null);   // the launcher is looked up again, as in a new process
    }

    /** Online list fetched (103), stored, deleted on the server (104); headers, marks, delete, tap. */
    @Test
    public void notificationList() throws Exception {
        HomeActivity home = AppDriver.startAsGuest();
        ListView list = openList(home);
        // Ordered newest first by createDate as an integer, which matches the list's order; all
        // three fetched rows start with ReadUnreadFlag 1, the unread mark.
        assertEquals("[9004 1, 9001 1, 9002 1]", stored("notif_id, ReadUnreadFlag", "cast(createDate as integer) desc"));
        // Each row's texts read in order: the NEW mark, the title, the Delete label and the date
        // as dd/MM/yyyy.
        assertEquals("[[NEW, Season tickets are now on sale, Delete, 20/05/2025], [NEW, Cup Final date confirmed: 24 May 2031, Delete, 14/05/2025],"
                + " [NEW, Veterans team registration has ended, Delete, 02/05/2025]]", rows(list).toString());

        // Row 2 is 9002. No is tried first to prove it leaves both the list and the table alone;
        // Yes then removes 9002 from both.
        list.getChildAt(2).findViewById(R.id.imgDel).performClick();
        assertEquals("Do you want to delete this record", ((TextView) dialog(R.id.txtmsgbox)).getText().toString());
        dialog(R.id.btnNoPopup).performClick();
        assertEquals(3, rows(list).size());
        list.getChildAt(2).findViewById(R.id.imgDel).performClick();
        dialog(R.id.btnYesPopup).performClick();
        // The list may refresh after the click returns, so the test waits up to 2 seconds for it
        // to shrink.
        AppDriver.settle(() -> list.getChildCount() == 2, 2000);
        assertEquals("[9001, 9004]", stored("notif_id", "id"));
        assertEquals(2, rows(list).size());

        // After the delete the order is 9004, 9001, so row 1 is 9001. Its extras come out as
        // parentMenuDtlsId, recordid, notif_id and menuId: "104 1401 9001 1".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = started(NotifDetailActivity.class);
        assertEquals("104 1401 9001 1", ids(detail));
        assertTrue(detail.getStringExtra("jsonObject").contains("Cup Final date confirmed"));
        // Only the opened row loses its NEW mark; 9004 in row 0 keeps it.
        AppDriver.settle(() -> !rows(list).get(1).contains("NEW"), 1000);
        assertEquals("[NEW, Season tickets are now on sale, Delete, 20/05/2025]", rows(list).get(0).toString());
        assertFalse(rows(list).get(1).contains("NEW"));

        // the server deleted what it sent: opening again brings back no deleted row
        assertEquals(2, rows(openList(home)).size());
    }

    /** List branches: a "fail" reply with nothing stored → the message; offline → only the stored (pushed) row, no fetch. */
    @Test
    public void notificationListFailAndOffline() throws Exception {
        HomeActivity home = AppDriver.startAsGuest();
        String token = PrefHelper.getString(PrefHelper.GCMTOKENID, "");
        PrefHelper.setString(PrefHelper.GCMTOKENID, "");     // the server fails a request without a device token
        // With no token the list reply is a fail, and since nothing is stored yet the message
        // dialog appears and the table stays empty.
        home.findViewById(R.id.relNotificationCount).performClick();
        AppDriver.follow(NotificationActivity.class, 5000);
        assertTrue(AppDriver.settle(() -> AppDriver.dialogTexts().contains("No new notifications available."), 8000));
        assertEquals("[]", stored("notif_id", "id"));

        // The token is put back, so the push and the offline list below run with the device token
        // again.
        PrefHelper.setString(PrefHelper.GCMTOKENID, token);
        // The pushed 9005 is stored locally before the network is dropped. The offline list then
        // shows just that row, dated with today's date.
        service().onMessageReceived("sender", message("Cup Final moved", "9005", "1"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView offline = openList(home);
        assertEquals("[[NEW, Cup Final moved, Delete, " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "]]", rows(offline).toString());
    }

    /** Detail marks read, shows the record titled by its menu, back with payload only closes; expired → removed. */
    @Test
    public void notificationDetail() throws Exception {
        ListView list = openList(AppDriver.startAsGuest());
        list.performItemClick(list.getChildAt(1), 1, 1);
        NotifDetailActivity detail = AppDriver.follow(NotifDetailActivity.class, 2000);
        // Opening the detail flips only 9001's flag from 1 to 0.
        assertEquals("[9001 0, 9002 1, 9004 1]", stored("notif_id, ReadUnreadFlag", "notif_id"));
        // The header shows the title of menu 1, "Clubs", not the notification text.
        assertEquals("Clubs", ((TextView) detail.findViewById(R.id.txtHeaderCenter)).getText().toString());
        assertEquals("[Cup Final, Date, 24/05/2031, Venue, Central Stadium, Poster]", page(detail).toString());
        // This detail was opened from the list, so Back only finishes it and starts nothing.
        detail.findViewById(R.id.imgBack).performClick();
        assertTrue(detail.isFinishing());
        assertNull(AppDriver.nextStarted(500));

        // Row 2 is the expired 9002: the detail shows the removal message and its pager has no
        // pages.
        list.performItemClick(list.getChildAt(2), 2, 2);
        NotifDetailActivity removed = AppDriver.follow(NotifDetailActivity.class, 2000);
        assertTrue(AppDriver.dialogTexts().contains("This Content Has Been Removed"));
        assertEquals(0, ((ViewPager) removed.findViewById(R.id.viewpager)).getAdapter().getCount());
        ListsTest.onlyBackCloses(removed);
    }

    /** Push with the app in front: message decoded, badge stored and on the launcher, row stored unread, PopTrack opens; after Back on it, the next message opens it again. */
    @Test
    public void pushInFront() throws Exception {
        AppDriver.startAsGuest();
        // The launcher must be registered before the push, so ShortcutBadger finds a receiver for
        // the badge broadcast.
        launcher();
        // Badge "3" ends up as NOTIFBADGE 3 and a launcher broadcast of 3. The text survives the
        // Base64 round trip with its HTML tags intact.
        service().onMessageReceived("sender", message("Cup Final <b>moved</b>", "9005", "3"));
        Intent popup = started(PopTrack.class);
        // Payload order is content, the four ids, then PopTrack's type extra, which is 0 here.
        assertEquals("Cup Final <b>moved</b> 104 1401 9005 1 0", payload(popup));
        assertEquals(3, PrefHelper.getInt(PrefHelper.NOTIFBADGE, 0));
        assertEquals(3, launcherBadge());
        assertEquals("[9005 1 104 1401 1 Cup Final <b>moved</b>]",
                stored("notif_id, ReadUnreadFlag, parentMenuDtlsId, recordid, menuId, value", "id"));
        // With the app in front, no system notification is posted; the PopTrack popup is shown
        // instead.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Back on PopTrack starts NotifDetailActivity. The next message must still open a new
        // PopTrack, carrying 9006.
        Robolectric.buildActivity(PopTrack.class, popup).setup().get().onBackPressed();
        assertEquals(NotifDetailActivity.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
        service().onMessageReceived("sender", message("Cup Final sold out", "9006", "4"));
        assertEquals("Cup Final sold out 104 1401 9006 1 0", payload(started(PopTrack.class)));
    }

    /** Push branches: logged out of a protected app → ignored; behind → pending redirect and notification; not running → notification opening MainActivity. */
    @Test
    public void pushBehindAndNotRunning() throws Exception {
        // Keeps the controllers so the screens can later be paused, stopped and destroyed to act
        // out "behind" and "not running".
        List<ActivityController<?>> screens = guestStart();
        launcher();
        PrefHelper.setBoolean(PrefHelper.ISLOGIN, false);      // the app has private menus
        // While logged out, the message is dropped before anything is stored.
        service().onMessageReceived("sender", message("Members only", "9006", "2"));
        assertEquals("[]", stored("notif_id", "id"));

        PrefHelper.setBoolean(PrefHelper.ISLOGIN, true);
        // Pausing and stopping every screen puts the app behind. The push then sets Utils.isNotif
        // and writes the pending redirect into prefs instead of starting a screen.
        for (ActivityController<?> screen : screens) screen.pause().stop();
        service().onMessageReceived("sender", message("Season Opener moved", "9007", "0"));
        assertTrue(Utils.isNotif);
        StringBuilder pending = new StringBuilder();
        // Reads the same pref keys that pendingRedirect sets by hand. Each value is followed by a
        // space, hence the trailing space in the expected string.
        for (String key : new String[] { "parentMenuDtlsId", "recordid", "notif_id", "menuId", PrefHelper.PUSHMESSAGE })
            pending.append(PrefHelper.getString(key, "")).append(' ');
        assertEquals("104 1401 9007 1 Season Opener moved ", pending.toString());
        // Badge "0" is stored and broadcast as 0, so the count is cleared rather than skipped.
        assertEquals(0, PrefHelper.getInt(PrefHelper.NOTIFBADGE, -1));
        assertEquals(0, launcherBadge());
        assertNull(AppDriver.nextStarted(300));
        assertNotNull(posted("Season Opener moved"));

        // The flag is reset and all screens are destroyed to act out a stopped app. The push must
        // then leave isNotif false and only store the row and post a notification.
        Utils.isNotif = false;
        for (ActivityController<?> screen : screens) screen.destroy();
        PushNotificationService push = service();
        push.onMessageReceived("sender", message("Cup Final sold out", "9008", "4"));
        assertFalse(Utils.isNotif);
        assertEquals("[9007, 9008]", stored("notif_id", "id"));
        Intent[] opens = shadowOf(posted("Cup Final sold out").contentIntent).getSavedIntents();
        // The last saved intent is the one that opens; it targets MainActivity and carries the
        // whole payload.
        Intent main = opens[opens.length - 1];
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Cup Final sold out 104 1401 9008 1 0", payload(main));
        // The earlier notification still carries its own 9007 payload, so each posted notification
        // keeps its own intent.
        opens = shadowOf(posted("Season Opener moved").contentIntent).getSavedIntents();
        assertEquals("Season Opener moved 104 1401 9007 1 0", payload(opens[opens.length - 1]));

        PrefHelper.setBoolean(PrefHelper.ISLOGIN, false);
        int shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        // 9009 arrives while logged out again; the posted count must not change.
        push.onMessageReceived("sender", message("Members only", "9009", "2"));
        assertEquals("the last message is not shown again", shown,
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** A pending redirect → the resumed Home opens the stored notification's detail; its back (no payload) → the list. */
    @Test
    public void pendingRedirect() throws Exception {
        // Index 2 is Home's controller, per guestStart's order.
        ActivityController<?> home = guestStart().get(2);
        home.pause().stop();
        Utils.isNotif = true;                                   // as PushNotificationService leaves it
        // Writes the four keys the push service leaves for a pending redirect, pointing at the
        // stored 9001.
        PrefHelper.setString("parentMenuDtlsId", "104");
        PrefHelper.setString("recordid", "1401");
        PrefHelper.setString("notif_id", "9001");
        PrefHelper.setString("menuId", "1");
        // Resuming Home with isNotif set must start the detail for those ids and clear the flag.
        home.restart().resume();
        Intent opened = started(NotifDetailActivity.class);
        assertEquals("104 1401 9001 1", ids(opened));
        assertFalse(Utils.isNotif);

        NotifDetailActivity detail = (NotifDetailActivity) AppDriver.launch(opened);
        assertEquals("[Cup Final, Date, 24/05/2031, Venue, Central Stadium, Poster]", page(detail).toString());
        detail.findViewById(R.id.imgBack).performClick();
        // This detail was opened with no payload, so Back goes to the list and marks it with
        // isFromNotif.
        assertTrue(started(NotificationActivity.class).getBooleanExtra("isFromNotif", false));
    }

    /** AppDriver.startAsGuest keeping each screen's controller: Main, LoginSelection, Home. */
    private static List<ActivityController<?>> guestStart() throws Exception {
        // Same steps as AppDriver.startAsGuest. Each screen is built from the intent the previous
        // one started, giving Main, LoginSelection and Home at indices 0 to 2.
        List<ActivityController<?>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        screens.add(Robolectric.buildActivity(LoginSelectionActivity.class, AppDriver.nextStarted(15000)).setup());
        ((Activity) screens.get(1).get()).findViewById(R.id.btnGuestLogin).performClick();
        screens.add(Robolectric.buildActivity(HomeActivity.class, AppDriver.nextStarted(15000)).setup());
        return screens;
    }

    /** Taps Home's badge and waits for the list the notification screen shows. */
    private static ListView openList(HomeActivity home) throws Exception {
        home.findViewById(R.id.relNotificationCount).performClick();
        NotificationActivity screen = AppDriver.follow(NotificationActivity.class, 5000);
        StickyListHeadersListView sticky = screen.findViewById(R.id.ListNotification);
        // Waits up to 8 seconds for an adapter and at least one laid-out row, so an empty list
        // fails here. The inner ListView is returned because the rows are its children.
        assertTrue(AppDriver.settle(() -> sticky.getAdapter() != null && sticky.getWrappedList().getChildCount() > 0, 8000));
        return sticky.getWrappedList();
    }

    /**
     * Reads only the children laid out now, not the adapter's count, so rows below the screen are
     * left out.
     */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(AppDriver.texts(list.getChildAt(i)));
        return out;
    }

    private static List<String> page(NotifDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The pager adds its first page after layout, so this waits up to 2 seconds before reading
        // that page's texts.
        AppDriver.settle(() -> pager.getChildCount() > 0, 2000);
        return AppDriver.texts(pager.getChildAt(0));
    }

    private static View dialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The stored notifications, one "column values" text per row. */
    private String stored(String columns, String order) {
        // Opens the app's leaguedb.sqlite directly. The columns and order are pasted into the SQL,
        // and try-with-resources closes both the database and the cursor.
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("leaguedb.sqlite").getPath(), null, 0);
             Cursor c = db.rawQuery("select " + columns + " from Notification order by " + order, null)) {
            while (c.moveToNext()) {
                String row = c.getString(0);
                // Joins one row's columns with spaces, e.g. "9004 1" for "notif_id,
                // ReadUnreadFlag". The list's toString then gives "[9004 1, 9001 1]".
                for (int i = 1; i < c.getColumnCount(); i++) row += " " + c.getString(i);
                out.add(row);
            }
        }
        return out.toString();
    }

    private static PushNotificationService service() {
        // A new service is created on each call, so no instance state carries over between
        // messages except where a test keeps one, as push does.
        return Robolectric.buildService(PushNotificationService.class).create().get();
    }

    /** A push message for record 1401 of menu 1 (parent 104), as the push host hands it over. */
    private static Bundle message(String text, String nid, String badge) throws Exception {
        Bundle data = new Bundle();
        // The text is UTF-8 encoded and then Base64 encoded. pid, rid, nid and mid turn up later
        // as parentMenuDtlsId, recordid, notif_id and menuId.
        data.putString("message", Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT));
        data.putString("pid", "104");
        data.putString("rid", "1401");
        data.putString("nid", nid);
        data.putString("mid", "1");
        data.putString("badge", badge);
        return data;
    }

    private static Intent started(Class<?> screen) {
        Intent next = AppDriver.nextStarted(1000);
        // Compares against null when nothing started within 1 second, so the failure names the
        // expected screen instead of throwing a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Same order as the pref check in pushBehindAndNotRunning: parent, record, notification, menu.
     */
    private static String ids(Intent intent) {
        return intent.getStringExtra("parentMenuDtlsId") + " " + intent.getStringExtra("recordid") + " "
                + intent.getStringExtra("notif_id") + " " + intent.getStringExtra("menuId");
    }

    private static String payload(Intent intent) {
        // Gives -1 when PopTrack's type extra is absent.
        return intent.getStringExtra("content") + " " + ids(intent) + " " + intent.getIntExtra(PopTrack.EXTRA_TYPE, -1);
    }

    /** The system notification posted with this text; null when none. */
    private Notification posted(String text) {
        // Goes through every posted notification and returns the first whose text matches;
        // String.valueOf turns a missing text into "null".
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return shown;
        return null;
    }

    /** A home launcher that takes badge counts (ShortcutBadger's default badger), as on a device. */
    private void launcher() {
        // Adds a HOME activity and a receiver for BADGE, both under package "launcher", so the
        // badge lookup finds a launcher that accepts badge broadcasts.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("launcher", "launcher.Home"), badges = new ComponentName("launcher", "launcher.Badges");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(home);
        pm.addIntentFilterForActivity(home, filter);
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter(BADGE));
    }

    /** The count of the last badge broadcast to the launcher; -1 when none. */
    private int launcherBadge() {
        int count = -1;
        // Goes through all the broadcasts sent and keeps the last BADGE count, so a later badge
        // overrides an earlier one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (BADGE.equals(sent.getAction()))
                count = sent.getIntExtra("badge_count", -1);
        return count;
    }
}
