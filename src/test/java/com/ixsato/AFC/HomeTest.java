/*
 * Starts the app as a guest or a member through AppDriver and checks Home: the synced homepage
 * name and background, a slider that opens once by itself, the notification badge and its
 * broadcast to a launcher, Back by login state, and the slider's menus with the screens they open.
 * PrefHelper values are set between steps to steer what a screen shows on its next resume or
 * launch. tapMenu is shared with ListsTest; it marks the screen as the running task, opens the
 * slider if shut, clicks the named menu row and returns the intent started within one second, or
 * null when none starts.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsato.AFC.utils.PrefHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.ixsato.AFC.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home and the slider menu, against the CMS stand-in's homepage and public menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsSyncedHomepageOpensSliderOnceAndBadgeOpensNotifications() throws Exception {
        HomeActivity home = startAsGuest();
        assertEquals("Amateur Football League", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        ImageView bg = home.findViewById(R.id.imgHomeBg);
        // The background loads in the background, so this waits up to 10 s for a BitmapDrawable
        // before reading its decoded width.
        assertTrue(settle(() -> bg.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(90, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        View slider = home.findViewById(R.id.linSlider);
        // The slider starts hidden and opens by itself within 2 s.
        assertEquals(View.GONE, slider.getVisibility());
        assertTrue(settle(() -> slider.getVisibility() == View.VISIBLE, 2000));
        // Tapping the dimmed area closes the slider, and it must stay shut for the next 1.5 s.
        home.findViewById(R.id.viewSlider).performClick();
        assertFalse(settle(() -> slider.getVisibility() == View.VISIBLE, 1500));
        // A second Home from the same intent must not open the slider again, so it opens only
        // once.
        View again = launch(home.getIntent()).findViewById(R.id.linSlider);
        assertFalse(settle(() -> again.getVisibility() == View.VISIBLE, 1500));
        home.findViewById(R.id.relNotificationCount).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void badgeShowsCountCappedAt99AndLauncherGetsExactCount() throws Exception {
        // Gives the package manager a receiver for the badge broadcast action; the loop then
        // expects each count to be broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "launcher.example";
        launcher.activityInfo.name = "launcher.example.BadgeReceiver";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        HomeActivity home = startAsGuest();
        // A controller-built Home lets pause and resume be driven, and each resume re-reads
        // NOTIFBADGE.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        // 150 and 100 show "99+", 99 shows "99", and 0 hides the badge with empty text, while the
        // broadcast carries the exact count, for example 150 rather than 99.
        for (int count : new int[] {150, 100, 99, 0}) {
            PrefHelper.setInt(PrefHelper.NOTIFBADGE, count);
            c.pause().resume();
            TextView badge = c.get().findViewById(R.id.txtNotificationTopCount);
            assertEquals(count == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
            assertEquals(count == 0 ? "" : count > 99 ? "99+" : "" + count, badge.getText().toString());
            // Only the latest broadcast is checked, the one the last resume sent.
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(count, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
        }
    }

    @Test
    public void backOnHomeGoesToLauncherOnlyWhenLoggedIn() throws Exception {
        // Logs in through LoginActivity with member credentials, so Home starts with a stored
        // login.
        Robolectric.buildActivity(MainActivity.class).setup();
        follow(LoginSelectionActivity.class, 15000).findViewById(R.id.btnLoginNow).performClick();
        LoginActivity login = follow(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.editEmail)).setText("member@afc.example");
        ((EditText) login.findViewById(R.id.editPassword)).setText("goal2024");
        login.findViewById(R.id.btnLogin).performClick();
        HomeActivity home = follow(HomeActivity.class, 15000);
        // While logged in, Back starts the launcher through a MAIN intent with the HOME category
        // and leaves Home running.
        home.onBackPressed();
        Intent next = nextStarted(1000);
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
        // Clearing the stored login makes Back finish Home instead, with nothing started within
        // 300 ms.
        PrefHelper.setString(PrefHelper.CUSTOMER_LOGIN_DETAIL, "");
        home.onBackPressed();
        assertNull(nextStarted(300));
        assertTrue(home.isFinishing());
    }

    @Test
    public void sliderListsMenusByRankAndOpensEachTemplate() throws Exception {
        HomeActivity home = startAsGuest();
        assertTrue(settle(() -> home.findViewById(R.id.linSlider).getVisibility() == View.VISIBLE, 2000));
        // Menus appear in rank order, not id order, with Logout last.
        assertEquals(Arrays.asList("Clubs", "Referees", "News", "Committee", "Logout"), texts(home.findViewById(R.id.linSliderContent)));
        Class<?>[] screens = {ListTemplateActivity.class, ListToggleTemplateActivity.class, ListTemplateWithCMSActivity.class, ListTemplateWithShortDescActivity.class};
        // Ids differ from the listing order (Clubs 1, Referees 4, News 2, Committee 3), proving
        // the sort is by rank; each template opens a different list screen.
        int[] ids = {1, 4, 2, 3};
        String[] names = {"Clubs", "Referees", "News", "Committee"};
        for (int i = 0; i < 4; i++) {
            Intent next = tapMenu(home, names[i]);
            // Each menu tap closes the slider before starting its screen.
            assertEquals(View.GONE, home.findViewById(R.id.linSlider).getVisibility());
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The menu's JSON travels as a string extra, and parentMenuDtlsId 0 marks a top-level
            // list.
            assertEquals(ids[i], new JSONObject(next.getStringExtra("jsonObject")).getInt("id"));
            assertEquals(0, next.getIntExtra("parentMenuDtlsId", -1));
        }
        // linMenu opens the slider and the dimmed area closes it again.
        home.findViewById(R.id.linMenu).performClick();
        home.findViewById(R.id.viewSlider).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.linSlider).getVisibility());
    }

    @Test
    public void sliderOfAListScreenClosesOnItsOwnMenuAndHasLogoutOnlyWhenProtected() throws Exception {
        Intent open = tapMenu(startAsGuest(), "Clubs");
        // Set before launching Clubs, so that screen builds its slider without Logout.
        PrefHelper.setBoolean(PrefHelper.ISPROTECTED, false);
        ListTemplateActivity clubs = (ListTemplateActivity) launch(open);
        assertEquals(Arrays.asList("Clubs", "Referees", "News", "Committee"), texts(clubs.findViewById(R.id.linSliderContent)));
        // Tapping the menu of the screen already shown starts nothing; it only closes the slider.
        assertNull(tapMenu(clubs, "Clubs"));
        assertEquals(View.GONE, clubs.findViewById(R.id.linSlider).getVisibility());
        assertEquals(ListTemplateWithCMSActivity.class.getName(), tapMenu(clubs, "News").getComponent().getClassName());
    }

    /** Opens a screen's slider as the user does and taps the named menu; the screen it starts. */
    static Intent tapMenu(GlobalActivity screen, String name) {
        // The slider's taps read the running task, so the screen is made top before any tap.
        setTopActivity(screen);
        // linMenu is clicked only when the slider is not already visible.
        if (screen.findViewById(R.id.linSlider).getVisibility() != View.VISIBLE)
            screen.findViewById(R.id.linMenu).performClick();
        ViewGroup menus = screen.findViewById(R.id.linSliderContent);
        // Each row whose texts include the name has its txtSliderMenu view clicked, not the row
        // itself; if no row matches, nothing is clicked and null comes back.
        for (int i = 0; i < menus.getChildCount(); i++)
            if (texts(menus.getChildAt(i)).contains(name))
                menus.getChildAt(i).findViewById(R.id.txtSliderMenu).performClick();
        return nextStarted(1000);
    }
}
