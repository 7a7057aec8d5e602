/*
 * Drives the app's start-up screens under Robolectric and checks what each path leaves behind:
 * stored prefs, synced menu rows, dialogs and the next started activity. Each test builds
 * MainActivity, PopTrack or popupactivity, lets AppDriver run the app until an expected screen or
 * dialog appears, then reads the results through PrefHelper and Databasehelper. Several tests
 * start twice, deleting the synced menu rows in between, so a null getMenuMain afterwards shows
 * the later start did not sync. The helpers at the end set the reported version name, build a
 * notification payload and check the intent that opens its detail.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, PopTrack, popupactivity and MyApplication, against the CMS
 * stand-in (stubs/cms/content.json: app version 1.0, public menus 1, 4, 2, 3 by rank).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The one application instance, shared by the tests and the code under test, so the database
     * path, prefs and system services read here are the same ones the activities use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartRegistersChecksSyncsAndAsksForLogin() throws Exception {
        // An empty token proves this is a first start; Robolectric gives each test fresh prefs and
        // files, so every test begins unregistered.
        assertEquals("", PrefHelper.getString(PrefHelper.GCMTOKENID, ""));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        assertTrue(main.isFinishing());
        assertFalse(PrefHelper.getString(PrefHelper.GCMTOKENID, "").isEmpty());
        // The version date and the protected flag are copied from the synced content, so a
        // non-empty token alone would not show the sync ran.
        assertEquals("2025-05-20 09:00:00.000", PrefHelper.getString(PrefHelper.VERSION_DATE, ""));
        assertTrue(PrefHelper.getBoolean(PrefHelper.ISPROTECTED, false));
        Databasehelper db = new Databasehelper(app);
        // The expected order 1, 4, 2, 3 is the menus' rank order, not their id order, so
        // getMenuMain must return rows sorted by rank.
        assertEquals(Arrays.asList(1, 4, 2, 3), menuIds(db.getMenuMain()));
        assertEquals("Amateur Football League", db.getHomepage().getString(Databasehelper.HOMEPAGE_BOTTOMTEXT));
    }

    @Test
    public void laterStartsGoOnWithoutSyncAndOfflineAfterTwoSeconds() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        Databasehelper db = new Databasehelper(app);
        // Removing the synced rows makes the null at the end meaningful: only a second sync could
        // bring them back.
        db.deleteMenu();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        assertNull("no second sync", db.getMenuMain());

        // A disconnected Wi-Fi network makes the next start take its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After 1900 ms of looper time nothing has started yet; the further 1000 ms given to
        // follow is enough, so the offline start waits about two seconds before opening login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        AppDriver.follow(LoginSelectionActivity.class, 1000);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startReplacesAnOlderStoredDatabaseWithTheBundledOne() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        String path = app.getDatabasePath("leaguedb.sqlite").getPath();
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Marking the stored database as version 1 makes it older than the bundled one, which is
        // version 2 as the check below shows.
        stored.setVersion(1);
        stored.close();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        // The null covers two things at once: the bundled copy has no synced menu rows, and the
        // current version date means the start does not sync them again.
        assertNull("synced rows replaced, and no sync as the data is current", new Databasehelper(app).getMenuMain());
        stored = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, stored.getVersion());
        stored.close();
    }

    @Test
    public void newerVersionIsUnderConstructionWithItsMessageOrTheDefault() throws Exception {
        // "2.0" is above the content's "1.0", so the start shows the under-construction screen
        // with the content's maintenance message.
        setVersion("2.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity shown = AppDriver.follow(UnderConstructionActivity.class, 15000);
        assertEquals("The league app is being updated. Please try again later.", underConstructionText(shown));
        // An empty MaintenanceMsg extra makes the screen fall back to its default text.
        Intent bare = new Intent(app, UnderConstructionActivity.class).putExtra("MaintenanceMsg", "");
        assertEquals("App is under construction.", underConstructionText(AppDriver.launch(bare)));
    }

    @Test
    public void olderVersionShowsUpdatePopupWhoseUpdateOpensUrlAndOkGoesOn() throws Exception {
        // "0.9" is below "1.0", so the start offers an update instead of going on.
        setVersion("0.9");
        Dialog popup = startToUpdatePopup();
        assertEquals("A new version of the league app is available.",
                ((TextView) popup.findViewById(R.id.txtMessageFB)).getText().toString());
        popup.findViewById(R.id.btnUpdateFB).performClick();
        Intent store = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixsato.AFC", store.getDataString());

        // A fresh start brings the popup back because updating did not change the version;
        // cancelling goes on to login without syncing.
        startToUpdatePopup().findViewById(R.id.btnCancelFB).performClick();
        AppDriver.follow(LoginSelectionActivity.class, 1000);
        assertNull("no sync for an update", new Databasehelper(app).getMenuMain());
    }

    @Test
    public void startWithNotificationPayloadOpensItsDetail() throws Exception {
        // A payload on the start intent sends it to NotifDetailActivity after the sync, which
        // stores the four public menus.
        Robolectric.buildActivity(MainActivity.class, payload(MainActivity.class)).setup();
        assertPayload(AppDriver.nextStarted(15000));
        assertEquals(4, new Databasehelper(app).getMenuMain().length());

        // The same payload with EXTRA_TYPE 1 does not open the detail; the start goes on to login
        // as usual.
        Activity typed = Robolectric.buildActivity(MainActivity.class, payload(MainActivity.class).putExtra(MainActivity.EXTRA_TYPE, 1)).setup().get();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        assertTrue("a type 1 start goes on without the detail and closes", typed.isFinishing());
    }

    @Test
    public void popTrackCloseFinishesAndViewRegistersSyncsAndOpensTheDetail() throws Exception {
        Activity closed = Robolectric.buildActivity(PopTrack.class, payload(PopTrack.class)).setup().get();
        closed.findViewById(R.id.btnClose).performClick();
        assertTrue(closed.isFinishing());

        // Set beforehand so the assertion below shows that pressing View clears it.
        Utils.isPopupOpen = true;
        Activity pop = Robolectric.buildActivity(PopTrack.class, payload(PopTrack.class)).setup().get();
        pop.findViewById(R.id.btnView).performClick();
        assertFalse(Utils.isPopupOpen);
        assertPayload(AppDriver.nextStarted(15000));
        assertTrue(pop.isFinishing());
        assertFalse(PrefHelper.getString(PrefHelper.GCMTOKENID, "").isEmpty());
        assertEquals(4, new Databasehelper(app).getMenuMain().length());
    }

    @Test
    public void popTrackAfterASyncedStartOpensThePushedNotificationElseHomeWithNoSync() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.follow(LoginSelectionActivity.class, 15000);
        Databasehelper db = new Databasehelper(app);
        db.deleteMenu();
        // The pushed notification is stored in prefs under the same keys as the payload extras, so
        // a PopTrack started without extras still opens notification 9001.
        PrefHelper.setString(PrefHelper.PUSHMESSAGE, "Cup Final date confirmed: 24 May 2031");
        PrefHelper.setString("parentMenuDtlsId", "104");
        PrefHelper.setString("recordid", "1401");
        PrefHelper.setString("notif_id", "9001");
        PrefHelper.setString("menuId", "1");
        Robolectric.buildActivity(PopTrack.class).setup().get().findViewById(R.id.btnView).performClick();
        assertPayload(AppDriver.nextStarted(15000));

        // With no pushed message, View opens HomeActivity, and the rows deleted earlier stay gone
        // because the stored token and data need no sync.
        PrefHelper.setString(PrefHelper.PUSHMESSAGE, "");
        Robolectric.buildActivity(PopTrack.class).setup().get().findViewById(R.id.btnView).performClick();
        assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted(15000).getComponent().getClassName());
        assertNull("no sync", db.getMenuMain());
    }

    @Test
    public void popupShowsContentAndOkClosesIt() throws Exception {
        Intent intent = new Intent(app, popupactivity.class).putExtra("content", "Training moved to 7 pm");
        Activity popup = Robolectric.buildActivity(popupactivity.class, intent).setup().get();
        assertEquals("Training moved to 7 pm", ((TextView) popup.findViewById(R.id.txt_message)).getText().toString());
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.btnOkPopup).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void applicationSetsUpLoaderAndStylesAndTracksActivities() {
        // These statics are set when the application is created, before any test method runs.
        assertTrue(MyApplication.imageLoader.isInited());
        assertEquals(app.getResources().getDimension(R.dimen.header_text_size) + ",normal,#ffffff", Constants.HEADER_TEXT_STYLE);
        assertEquals(app.getResources().getDimension(R.dimen.test_content_text_size) + ",normal,#1a1a1a", Constants.TEST_TEXT_STYLE);
        // isAppRunnning stays true while an activity is only paused and is false again once it is
        // destroyed, whereas isAppForground follows resume and pause.
        assertFalse(MyApplication.isAppRunnning);
        ActivityController<popupactivity> popup = Robolectric.buildActivity(popupactivity.class).setup();
        assertTrue(MyApplication.isAppRunnning);
        assertTrue(Utils.isAppForground(app));
        popup.pause();
        assertFalse(Utils.isAppForground(app));
        assertTrue(MyApplication.isAppRunnning);
        popup.stop().destroy();
        assertFalse(MyApplication.isAppRunnning);
    }

    /**
     * Changes the version name the package manager reports for this app, which the start compares
     * with the content's app version.
     */
    private void setVersion(String name) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    /** Starts the app (token stored after the first time) up to the update popup. */
    private static Dialog startToUpdatePopup() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until a shown dialog's texts include "Update" within the 15000 ms budget; the
        // latest dialog is then the update popup.
        assertTrue(AppDriver.settle(() -> AppDriver.dialogTexts().contains("Update"), 15000));
        return ShadowDialog.getLatestDialog();
    }

    private static String underConstructionText(Activity shown) {
        return ((TextView) shown.findViewById(R.id.txt_undercon)).getText().toString();
    }

    /** A push payload for notification 9001 as PushNotificationService puts it. */
    private Intent payload(Class<?> screen) {
        // Uses the same values that the prefs test stores, so assertPayload checks both ways of
        // opening notification 9001.
        return new Intent(app, screen).putExtra("content", "Cup Final date confirmed: 24 May 2031")
                .putExtra("parentMenuDtlsId", "104").putExtra("recordid", "1401").putExtra("notif_id", "9001")
                .putExtra("menuId", "1").putExtra(PopTrack.EXTRA_TYPE, 0);
    }

    private static void assertPayload(Intent next) {
        // The detail screen must receive the four ids as string extras; the notification's content
        // text is not checked.
        assertEquals(NotifDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("parentMenuDtlsId"));
        assertEquals("1401", next.getStringExtra("recordid"));
        assertEquals("9001", next.getStringExtra("notif_id"));
        assertEquals("1", next.getStringExtra("menuId"));
    }

    /**
     * Keeps the order in which getMenuMain returns the menus, so the comparison in the first test
     * checks order as well as membership.
     */
    private static java.util.List<Integer> menuIds(JSONArray menus) throws Exception {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < menus.length(); i++)
            ids.add(menus.getJSONObject(i).getInt(Databasehelper.MENU_ID));
        return ids;
    }
}
