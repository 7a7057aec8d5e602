package com.ixsato.AFC;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.PrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guest login, login with its checks, forgot password and
 * logout, run from the login screens through the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final List<String> PUBLIC_MENUS = Arrays.asList("Clubs", "Referees", "News", "Committee");
    /** The login choice after a logout: a new task holding it alone. */
    private static final int NEW_TASK_ONLY = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;

    /** The guest button syncs with userId 0 and opens Home with the public menus only. */
    @Test
    public void guestLoginSyncsPublicMenusAndOpensHome() throws Exception {
        HomeActivity home = AppDriver.startAsGuest();
        assertEquals(PUBLIC_MENUS, storedMenus());
        List<String> slider = new ArrayList<>(PUBLIC_MENUS);
        slider.add("Logout");
        assertEquals(slider, AppDriver.texts(home.findViewById(R.id.linSliderContent)));
        assertTrue(PrefHelper.getBoolean(PrefHelper.ISLOGIN, false));
        assertEquals(0, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
    }

    /** A failed sync shows the server's message on the login choice and opens nothing. */
    @Test
    public void guestSyncFailureShowsServerMessage() throws Exception {
        LoginSelectionActivity selection = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
        String reply = new JSONObject().put("status", "fail").put("result", "Service unavailable.").toString();
        selection.setBackApiResponse(new JSONObject().put("d", reply).toString(), 101);
        assertTrue(AppDriver.dialogTexts().contains("Service unavailable."));
        assertNull(AppDriver.nextStarted(500));
    }

    /** The three checks stop the login, each with its own toast, and send nothing. */
    @Test
    public void loginChecksEmailThenPassword() throws Exception {
        LoginActivity login = openLogin();
        assertEquals("Please enter your email ID.", submit(login, R.id.btnLogin, "  ", "x"));
        assertEquals("Please enter a valid email ID.", submit(login, R.id.btnLogin, "member@afc", "goal2024"));
        assertEquals("Please enter your password.", submit(login, R.id.btnLogin, "member@afc.example", " "));
        assertNull(AppDriver.nextStarted(1000));
    }

    /** Good credentials store the login, sync the member's menus and open Home. */
    @Test
    public void loginStoresUserSyncsPrivateMenusAndOpensHome() throws Exception {
        HomeActivity home = loginAsMember();
        assertEquals(7, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
        JSONObject detail = new JSONObject(PrefHelper.getString(PrefHelper.CUSTOMER_LOGIN_DETAIL, "{}"));
        assertEquals(7, detail.getJSONObject("userDetails").getInt("userId"));
        List<String> menus = new ArrayList<>(PUBLIC_MENUS);
        menus.addAll(Arrays.asList("Members Area", "Coaching Notes"));
        assertEquals(menus, storedMenus());
        assertTrue(AppDriver.texts(home.findViewById(R.id.linSliderContent)).contains("Members Area"));
    }

    /** Login failures: wrong credentials show the server's message; offline shows the alert. */
    @Test
    public void loginFailureShowsServerMessageOrOfflineAlert() throws Exception {
        LoginActivity login = openLogin();
        submit(login, R.id.btnLogin, "member@afc.example", "offside");
        AppDriver.settle(() -> "Invalid email or password.".equals(AppDriver.lastToast()), 15000);
        assertEquals("Invalid email or password.", AppDriver.lastToast());
        assertNull(AppDriver.nextStarted(500));
        assertEquals(0, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
        assertEquals("", PrefHelper.getString(PrefHelper.CUSTOMER_LOGIN_DETAIL, ""));

        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit(login, R.id.btnLogin, "member@afc.example", "goal2024");
        AppDriver.settle(() -> AppDriver.dialogTexts().contains("Internet connection is not available."), 5000);
        assertTrue(AppDriver.dialogTexts().contains("Internet connection is not available."));
        assertNull(AppDriver.nextStarted(500));
    }

    /** Forgot password: the link checks the email, then shows the server's reply for a known or unknown one. */
    @Test
    public void forgotPasswordChecksEmailAndShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        assertEquals("Please enter your email ID.", submit(login, R.id.txtForgotPwd, "", ""));
        assertEquals("Please enter a valid email ID.", submit(login, R.id.txtForgotPwd, "member.afc.example", ""));
        String sent = "Password reset instructions have been sent to member@afc.example.";
        submit(login, R.id.txtForgotPwd, "member@afc.example", "");
        assertTrue(AppDriver.settle(() -> sent.equals(AppDriver.lastToast()), 15000));
        String unknown = "No account is registered with nobody@afc.example.";
        submit(login, R.id.txtForgotPwd, "nobody@afc.example", "");
        assertTrue(AppDriver.settle(() -> unknown.equals(AppDriver.lastToast()), 15000));
        assertNull(AppDriver.nextStarted(500));
    }

    /** Logout: No keeps the member on Home; Yes logs out at the server and opens the login choice. */
    @Test
    public void logoutAsksThenLogsMemberOutAtServer() throws Exception {
        HomeActivity home = loginAsMember();
        AlertDialog dialog = tapLogout(home);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Are you sure you want to logout?"));
        dialog.findViewById(R.id.btnNoPopup).performClick();
        assertFalse(dialog.isShowing());
        assertNull(AppDriver.nextStarted(500));
        assertEquals(7, PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));

        tapLogout(home).findViewById(R.id.btnYesPopup).performClick();
        Intent next = AppDriver.nextStarted(15000);
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_TASK_ONLY, next.getFlags());
        assertTrue(home.isFinishing());
        assertEquals(0, PrefHelper.getInt(PrefHelper.LOGIN_USERID, -1));
        assertEquals("", PrefHelper.getString(PrefHelper.CUSTOMER_LOGIN_DETAIL, null));
        assertFalse(PrefHelper.getBoolean(PrefHelper.ISLOGIN, true));
    }

    /** Logout: an unknown user's logout shows the server's message and stays; a guest's is local. */
    @Test
    public void logoutOfUnknownUserFailsAndGuestLogoutIsLocal() throws Exception {
        HomeActivity home = AppDriver.startAsGuest();
        PrefHelper.setInt(PrefHelper.LOGIN_USERID, 99);
        tapLogout(home).findViewById(R.id.btnYesPopup).performClick();
        assertTrue(AppDriver.settle(() -> "Unknown user.".equals(AppDriver.lastToast()), 15000));
        assertNull(AppDriver.nextStarted(500));
        assertFalse(home.isFinishing());
        assertTrue(PrefHelper.getBoolean(PrefHelper.ISLOGIN, false));

        PrefHelper.setInt(PrefHelper.LOGIN_USERID, 0);
        tapLogout(home).findViewById(R.id.btnYesPopup).performClick();
        Intent next = AppDriver.nextStarted(1000);
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_TASK_ONLY, next.getFlags());
        assertTrue(home.isFinishing());
        assertFalse(PrefHelper.getBoolean(PrefHelper.ISLOGIN, true));
    }

    /** A fresh app started up to LoginSelectionActivity, then its Login Now button. */
    private static LoginActivity openLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginSelectionActivity selection = AppDriver.follow(LoginSelectionActivity.class, 15000);
        selection.findViewById(R.id.btnLoginNow).performClick();
        return AppDriver.follow(LoginActivity.class, 5000);
    }

    static HomeActivity loginAsMember() throws Exception {
        submit(openLogin(), R.id.btnLogin, "member@afc.example", "goal2024");
        return AppDriver.follow(HomeActivity.class, 15000);
    }

    /** Types the email and password, taps the view and answers the toast it shows at once. */
    private static String submit(LoginActivity login, int button, String email, String password) {
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(button).performClick();
        return AppDriver.lastToast();
    }

    /** Taps the slider's Logout row and answers the yes/no dialog it shows. */
    private static AlertDialog tapLogout(HomeActivity home) {
        AppDriver.setTopActivity(home);
        ViewGroup rows = home.findViewById(R.id.linSliderContent);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.txtSliderMenu);
            if ("Logout".equals(row.getText().toString())) row.performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The names of the stored menus, in the slider's rank order. */
    private static List<String> storedMenus() {
        JSONArray menus = new Databasehelper(RuntimeEnvironment.getApplication()).getMenuMain();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menus.length(); i++) names.add(menus.optJSONObject(i).optString("menus"));
        return names;
    }
}
