/*
 * Builds the home screen from a homepage JSON object, shows an unread-notification badge and can
 * open the slider menu on its own. onCreate reads the optional type extra, wires the menu and
 * notification views in Init, loads the slider and then fills the content in setData. setData
 * depends on Init having run first, because its delayed auto-open clicks the menu view whose
 * listener Init installs. The homepage JSON is cached in SingleInstance and is read from the local
 * database only when that cache is empty. onResume refreshes the slider and badge each time the
 * screen comes to the front, and moves on to notification details when Utils.isNotif is set.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.ImageViewCustom;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class HomeActivity extends GlobalActivity {

    GlobalActivity activity;
    LinearLayout linSliderContent;
    ArrayList<String> sliderContentArray;
    public static final String EXTRA_TYPE = "type";
    /**
     * Stays 0 when the launching intent carries no EXTRA_TYPE extra.
     */
    int type;
    RelativeLayout rlNotification;
    TextView txtBadger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_TYPE)) {
            type = getIntent().getExtras().getInt(EXTRA_TYPE);
        }
        Init();
        findViewById(R.id.txtHeaderCenter).setVisibility(View.GONE);
        activity.loadSlider();
        setData();
    }

    private void Init() {
        LinearLayout mLinear = (LinearLayout) findViewById(R.id.linMenu);
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delayed auto-open in setData checks this flag, so a user tap first stops a
                // second opening; the scripted performClick also passes through here and sets it.
                isMenuTapped = true;
                activity.sliderMenu(v, 1);
            }
        });
        linSliderContent = (LinearLayout) findViewById(R.id.linSliderContent);
        rlNotification = (RelativeLayout) findViewById(R.id.relNotificationCount);
        txtBadger = (TextView) findViewById(R.id.txtNotificationTopCount);
        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ButtonClickEffect(v);
                Intent i = new Intent(HomeActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A logged-in user is sent to the launcher instead of leaving the activity stack
        if (PrefHelper.getString(PrefHelper.CUSTOMER_LOGIN_DETAIL, "").length() > 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity.loadSlider();
        new Databasehelper(this.getApplicationContext()).getUnreadNotifCount();
        // The badge value is read back from the NOTIFBADGE preference after the database call, not
        // taken from that call's result.
        int count = PrefHelper.getInt(PrefHelper.NOTIFBADGE, 0);
        // Any non-zero count shows the badge, including a negative one; only 0 hides the text and
        // clears the launcher badge.
        if (count != 0) {
            String countText = "";
            // The screen text is capped while the launcher badge gets the full number: a count of
            // 150 shows "99+" here and 150 on the icon.
            if (count > 99)
                countText = "99+";
            else
                countText = String.valueOf(count);
            txtBadger.setVisibility(View.VISIBLE);
            txtBadger.setText(countText);
            ShortcutBadger.applyCount(this, count);
        } else {
            txtBadger.setVisibility(View.GONE);
            txtBadger.setText("");
            ShortcutBadger.removeCount(this);
        }
        if (Utils.isNotif) {
            Utils.redirectToNotifDetail(this);
        }
    }

    private void setData() {
        try {
            SingleInstance singleInstance = SingleInstance.getInstance();
            JSONObject jsonObject = singleInstance.getHomepage();
            // Falls back to the database on a cache miss and caches the result; if that is also
            // null, the exception below is caught and nothing is shown.
            if (jsonObject == null) {
                singleInstance.setHomepage(objDatabase.getHomepage());
                jsonObject = singleInstance.getHomepage();
            }
            TextView txtName = (TextView) findViewById(R.id.txtName);
            // getString throws when bottomText is missing, and the catch then skips both the
            // background image and the slider auto-open.
            txtName.setText("" + jsonObject.getString("bottomText"));
            utils.setTextStyle(txtName, "2131165205,bold,#00000");

            ImageViewCustom imgHomeBg = (ImageViewCustom) findViewById(R.id.imgHomeBg);
            display(imgHomeBg, jsonObject.optString("bgImage"), options);
            if (singleInstance.isShowSliderDefault()) {
                // The flag is cleared before posting, so the menu does not open by itself again
                // until the flag is set back to true.
                singleInstance.setShowSliderDefault(false);
                // Opens the slider menu once, unless the user already opened it
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isMenuTapped) {
                            findViewById(R.id.linMenu).performClick();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts false for each new instance; the runnable posted in setData reads it 1000 ms later.
     */
    private boolean isMenuTapped = false;
}
