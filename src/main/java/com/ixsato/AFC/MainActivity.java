/*
 * Serves as the app's start-up screen. It first obtains a push token, either from preferences or
 * through a GCM registration. When a token exists and the device is online, it posts a version
 * check to the server. setBackApiResponse reads the reply and then either shows an update popup,
 * downloads the full data set (which parseResponse hands to AsynchTaskClass, ending in
 * insertDataSuccess), opens the maintenance screen, or calls redirectNext. redirectNext routes to
 * notification detail, login selection or home based on the launch intent extras, isProtected and
 * the login flag, then finishes this activity.
 */
package com.ixsato.AFC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.utils.AsynchTaskClass;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.GCMClientManager;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;
import com.ixsato.AFC.utils.callBack;

import org.json.JSONObject;

/**
 * Network requests built here pass this activity and an id such as CHKVERSION_ID to HttpHelper,
 * and setBackApiResponse switches on those same ids to decide how to handle each reply.
 */
public class MainActivity extends GlobalActivity implements callBack {
    /**
     * Created in onCreate, where createDatabase is called on it; parseResponse later passes it to
     * AsynchTaskClass together with the downloaded result object.
     */
    private Databasehelper objDatabase = null;
    IntentFilter filter;
    /**
     * Filled from the version-check reply and saved as VERSION_DATE, which the next chkUpdate
     * sends back as VersionDate.
     */
    String isApiChangeDateTime;
    /**
     * Token read from preferences in onResume; an empty value means no registration has completed
     * yet.
     */
    String regId = "";
    /**
     * The "content" extra of the launch intent, or "" when it is absent; a non-empty value makes
     * redirectNext open NotifDetailActivity.
     */
    String message = "";
    /**
     * Stays 0 unless the launch intent carries EXTRA_TYPE; a value of 1 skips the notification
     * route and is forwarded to HomeActivity.
     */
    int type = 0;

    public static final String RECEIVE_JSON = "com.ixsato.synergyBNI.notification";
    public static final String EXTRA_TYPE = "type";
    /**
     * Static, so other classes can read it; set true in onResume and false in onPause and
     * onDestroy.
     */
    public static boolean isInFront = false;
    private Utils utils;
    /**
     * Starts as true, so on the offline path (where no version check runs) a user who is not
     * logged in is sent to LoginSelectionActivity; a successful check overwrites it with
     * havePrivateMenu.
     */
    private boolean isProtected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A missing extra becomes "" so later isEmpty checks cannot hit null.
        message = getIntent().getStringExtra("content") == null ? "" : getIntent().getStringExtra("content");
        // The containsKey check keeps type at 0 when the extra is missing, instead of reading a
        // default from the bundle.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_TYPE)) {
            type = getIntent().getExtras().getInt(EXTRA_TYPE);
        }
        utils = new Utils(this);
        objDatabase = new Databasehelper(this);

        // Registers mReceiver for RECEIVE_JSON on in-process broadcasts only; onDestroy removes
        // this registration.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        filter = new IntentFilter();
        filter.addAction(RECEIVE_JSON);
        try {
            bManager.registerReceiver(mReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure here is only printed, and start-up continues.
        try {
            objDatabase.createDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;

        try {
            // Defaults to "" so the empty check below also covers a token that was never stored.
            regId = PrefHelper.getString(PrefHelper.GCMTOKENID, "");
            Log.v("regId", regId);

            // With no token, mReceiver is also registered with the context for the MAIN action,
            // guarded by the package's C2D_MESSAGE permission. onSuccess then broadcasts the new
            // token to this package under that same action, so mReceiver stores it and starts
            // chkUpdate.
            if (regId.isEmpty()) {
                IntentFilter intentFilter = new IntentFilter("android.intent.action.MAIN");
                registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
                new GCMClientManager(this, Constants.GCMPROJECTID).registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                    @Override
                    public void onSuccess(String registrationId, boolean isNewRegistration) {
                        sendBroadcast(new Intent("android.intent.action.MAIN").setPackage(getPackageName()).putExtra("deviceToken", registrationId));
                    }
                });
            } else {
                // With a token already stored, an online device runs the version check; offline,
                // redirectNext runs after 2000 ms with no server call, so isProtected keeps its
                // default.
                if (utils.isOnline()) {
                    chkUpdate(regId);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redirectNext();
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
        try {
            // Uses the same empty-token condition under which onResume registered the receiver.
            // onStop repeats this, and unregistering a receiver that is not registered throws
            // IllegalArgumentException, which the catch absorbs.
            if (PrefHelper.getString(PrefHelper.GCMTOKENID, "").isEmpty())
                unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInFront = false;
        // Removes only the local-broadcast registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Receiving push messages
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("broadcast Received: " + intent.getAction());
            if (intent.getAction().equals(RECEIVE_JSON)) {
                System.out.println("JSON Received.");
                intent.getStringExtra("json");

            } else if (intent.getAction().equals("android.intent.action.MAIN")) {

                // Saving the token means later onResume calls take the stored-token path and skip
                // registration; the online or offline choice that follows matches onResume.
                String deviceToken = intent.getStringExtra("deviceToken");
                PrefHelper.setString(PrefHelper.GCMTOKENID, deviceToken);
                Log.i("TAG", "---------------------");
                Log.i("TAG", "deviceToken:" + deviceToken);
                Log.i("TAG", "---------------------");

                if (utils.isOnline()) {
                    MainActivity.this.chkUpdate(deviceToken);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redirectNext();
                        }
                    }, 2000);
                }
            }
        }
    };

    /**
     * ClickEvent Handling
     *
     * @param v
     */
    public void clickEvent(View v) {
        // Only btnOkPopup is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnOkPopup:
                Utils.ButtonClickEffect(v);
                cm.hide();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the image caches, then posts custid and the stored user id (0 when none is stored) to
     * ALLDATA_URL. setBackApiResponse routes the reply to parseResponse.
     */
    private void getData() {
        deleteCache(getApplicationContext());
        try {
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("userId", PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
            HttpHelper httpHelper = new HttpHelper(this, "Loading..", null, Constants.ALLDATA_URL_ID, true);
            httpHelper.execute("POST", Constants.ALLDATA_URL, objRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the disk and memory caches of the ImageLoader initialised in
     * MyApplication.onCreate; any exception is only printed.
     */
    private void deleteCache(Context context) {
        try {
            MyApplication.imageLoader.clearDiscCache();
            MyApplication.imageLoader.clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Check version status..
     */
    public void chkUpdate(String deviceToken) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = pInfo.versionName;
            JSONObject objRequest = new JSONObject();
            objRequest.put("appVersion", appVersion);
            objRequest.put("deviceToken", deviceToken);
            objRequest.put("appType", "2");
            objRequest.put("custid", "1089");
            objRequest.put("VersionDate", PrefHelper.getString(PrefHelper.VERSION_DATE, ""));
            if (PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0) > 0) {
                objRequest.put("userId", PrefHelper.getInt(PrefHelper.LOGIN_USERID, 0));
            } else {
                objRequest.put("userId", 0);
            }
            objRequest.put("userMenulastUpdateDate", PrefHelper.getString(PrefHelper.USERMENU_LASTUPDATE_DATE,""));
            String ChkVersionURL = Constants.CHKVERSION;
            Log.i("TAG", "Check Version URL:" + ChkVersionURL);
            Log.i("TAG", "Check Version parameters:" + objRequest.toString());
            HttpHelper httpHelper = new HttpHelper(this, "Loading..", null, Constants.CHKVERSION_ID, true);
            httpHelper.execute("POST", ChkVersionURL, objRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Set some App global Data to Static Object.
     */
    private void setData() {
        // Sets the slider-default flag on the SingleInstance singleton before any navigation
        // happens.
        try {
            SingleInstance singleInstance = SingleInstance.getInstance();
            singleInstance.getHomepage();
            singleInstance.setShowSliderDefault(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void redirectNext() {
        setData();
        // Re-reads the content extra here because redirectNext can run from callbacks long after
        // onCreate.
        message = getIntent().getStringExtra("content") == null ? "" : getIntent().getStringExtra("content");
        // type 1 takes priority over a notification message. For type 0 with content "x",
        // NotifDetailActivity opens with the four ids copied from the launch intent; for type 0
        // with no content, getContentPrivate runs. Both branches finish this activity.
        if (type == 1) {
            getContentPrivate(type);
            finish();
        } else {
            if (!message.isEmpty()) {
                String parentmenuid = getIntent().getStringExtra("parentMenuDtlsId");
                String recordid = getIntent().getStringExtra("recordid");
                String notifid = getIntent().getStringExtra("notif_id");
                String menuid = getIntent().getStringExtra("menuId");
                Intent i = new Intent(this, NotifDetailActivity.class);
                i.putExtra("parentMenuDtlsId", parentmenuid);
                i.putExtra("recordid", recordid);
                i.putExtra("notif_id", notifid);
                i.putExtra("menuId", menuid);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                getContentPrivate(type);
            }
            finish();
        }
    }

    /**
     * This is the login gate. When isProtected is true and ISLOGIN is false,
     * LoginSelectionActivity opens and type is dropped. Otherwise HomeActivity opens, carrying
     * EXTRA_TYPE only when type is 1.
     */
    private void getContentPrivate(int type) {
        if (isProtected && !PrefHelper.getBoolean(PrefHelper.ISLOGIN, false)) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            if (type == 1) {
                intent.putExtra(EXTRA_TYPE, type);
            }
            startActivity(intent);
        }
    }

    /*
    Callback for API responses.
     */
    @Override
    public void setBackApiResponse(String result, int ApiId) {
        super.setBackApiResponse(result, ApiId);
        Log.v("Response", result);
        // A no-internet reply shows an alert and stops here, with no redirect.
        if (result.equals(Constants.Message_NoInternet)) {
            cm.showAlert(false, result);
        } else {
            switch (ApiId) {
                case Constants.ALLDATA_URL_ID:
                    Log.i("Result", result);
                    try {
                        parseResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case Constants.CHKVERSION_ID: {
                    try {
                        if (result != null && result.length() > 0) {
                            // The outer object's "d" field holds the real reply as a JSON string,
                            // so it is parsed a second time.
                            JSONObject jobj = new JSONObject(result); // for WEB service API
                            String strResult = jobj.getString("d");

                            JSONObject jObjResult = new JSONObject(strResult);
                            Log.i("TAG", "jObjResult=" + jObjResult.toString());
                            // Matches by substring, so any status containing "success" takes this
                            // branch. The "fail" branch below runs the same steps, so both
                            // statuses must carry a result object.
                            if (jObjResult.get("status").toString().contains("success")) {
                                JSONObject jResult = jObjResult.getJSONObject("result");
                                // getBoolean throws when havePrivateMenu is missing, which falls
                                // to the catch, sets the database-change flag and redirects.
                                isProtected = jResult.getBoolean("havePrivateMenu");
                                PrefHelper.setBoolean(PrefHelper.ISPROTECTED, isProtected);

                                //UserMenu last UpdateDate//
                                PrefHelper.setString(PrefHelper.USERMENU_LASTUPDATE_DATE,jResult.optString("isUserMenulastUpdateDate"));

                                PrefHelper.setString(PrefHelper.LOGINSCREEN_LOGO, jResult.optString("loginScreenLogo"));
                                // Uses the server's Url when it is non-empty; otherwise it builds
                                // SHARE_LINK by replacing %s with the package name.
                                String url = "";
                                if (jResult.opt("Url") != null && jResult.get("Url").toString().length() > 0) {
                                    url = jResult.get("Url").toString();
                                } else {
                                    url = Constants.SHARE_LINK.replace("%s", getPackageName());
                                }
                                // isappApproved "0" opens the maintenance screen before
                                // VERSION_DATE is updated, so the next check sends the older date.
                                if (jResult.has("isappApproved") && jResult.getString("isappApproved").equalsIgnoreCase("0")) {//for App Under Construction
                                    underConstruction(jResult.optString("MaintenanceMsg"));
                                } else {
                                    isApiChangeDateTime = jResult.optString("isApiChangeDateTime");
                                    Log.e("ApiChangeDateTime",isApiChangeDateTime);
                                    PrefHelper.setString(PrefHelper.VERSION_DATE,isApiChangeDateTime);
                                    // optInt yields 0 when isUpdateType is absent. A new version
                                    // shows the popup; a database change downloads all data and
                                    // sets the static flag; any other value routes on at once.
                                    int isUpdateType = jResult.optInt("isUpdateType");
                                    if (isUpdateType == Constants.UPDATE_NEWVERSION) {
                                        UpdatePopup(jResult.get("Message").toString(), url, jResult, isUpdateType);
                                    } else if (isUpdateType == Constants.UPDATE_DATABASECHANGE) {
                                        getData();
                                        Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                                    } else {
                                        redirectNext();
                                    }
                                }
                            } else if (jObjResult.get("status").toString().contains("fail")) {
                                JSONObject jResult = jObjResult.getJSONObject("result");
                                isProtected = jResult.getBoolean("havePrivateMenu");
                                PrefHelper.setBoolean(PrefHelper.ISPROTECTED, isProtected);
                                PrefHelper.setString(PrefHelper.LOGINSCREEN_LOGO, jResult.optString("loginScreenLogo"));
                                PrefHelper.setString(PrefHelper.USERMENU_LASTUPDATE_DATE,jResult.optString("isUserMenulastUpdateDate"));
                                String url = "";
                                if (jResult.opt("Url") != null && jResult.get("Url").toString().length() > 0) {
                                    url = jResult.get("Url").toString();
                                } else {
                                    url = Constants.SHARE_LINK.replace("%s", getPackageName());
                                }
                                if (jResult.has("isappApproved") && jResult.getString("isappApproved").equalsIgnoreCase("0")) {//for App Under Construction,
                                    underConstruction(jResult.optString("MaintenanceMsg"));
                                } else {
                                    isApiChangeDateTime = jResult.optString("isApiChangeDateTime");
                                    Log.e("ApiChangeDateTimeFail",isApiChangeDateTime);
                                    PrefHelper.setString(PrefHelper.VERSION_DATE,isApiChangeDateTime);
                                    int isUpdateType = jResult.optInt("isUpdateType");
                                    if (isUpdateType == Constants.UPDATE_NEWVERSION) {
                                        UpdatePopup(jResult.get("Message").toString(), url, jResult, isUpdateType);
                                    } else if (isUpdateType == Constants.UPDATE_DATABASECHANGE) {
                                        Log.i("TAG", "-------------------------------------------");
                                        getData();
                                        Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                                    } else {
                                        redirectNext();
                                    }
                                }
                            } else {
                                // A status containing neither "success" nor "fail", an empty
                                // reply, or any parse error all set the database-change flag and
                                // still route onward.
                                Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                                redirectNext();
                            }
                        } else {
                            Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                            redirectNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                        redirectNext();
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /*
    Parsing the API response and send server data to sqlite database.
     */
    private void parseResponse(String result) {
        // cm.show runs first, and cm.hide runs here only on an exception. On success the hide
        // comes from insertDataSuccess.
        cm.show("Updating data....");
        try {
            JSONObject jObj_main = new JSONObject(result);
            // handle "d" of Asmx service.
            JSONObject jObj;
            // Replies wrapped in "d" are unwrapped; otherwise the body itself is parsed again as
            // the reply object.
            if (jObj_main.has("d")) {
                jObj = new JSONObject(jObj_main.optString("d"));
            } else {
                jObj = new JSONObject(result);
            }

            // getJSONObject throws when result is not an object, for example a fail reply whose
            // result is plain text, so such replies end in the catch and redirect.
            JSONObject jObjResult = jObj.getJSONObject("result");
            final String status = jObj.optString("status");
            Log.v("TAG", "jObjResult" + jObjResult.toString());

            // Only the success status hands the result to AsynchTaskClass. The fail and unknown
            // statuses show an alert and do not redirect.
            if (status.equalsIgnoreCase("success")) {
                final AsynchTaskClass aClass = new AsynchTaskClass(objDatabase, jObjResult, cm, this);
                aClass.execute();

            } else if (status.equalsIgnoreCase("fail")) {
                String message = jObj.getString("result");
                cm.showAlert(false, message);
            }   else {
                cm.showAlert(false, result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            cm.hide();
            redirectNext();
        }
    }

    /*
    Showing a simple popup after version checking.
     */
    public void UpdatePopup(String msg, final String url, final JSONObject jResult, final int isUpdateType) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cm.hide();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.versionchecking, null);
        popupView.setLayoutParams(lp);
        TextView txtMessage = (TextView) popupView.findViewById(R.id.txtMessageFB);
        txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        txtMessage.setLayoutParams(lp);
        txtMessage.setText(Html.fromHtml(msg).toString());
        Button btnCancel = (Button) popupView.findViewById(R.id.btnCancelFB);
        btnCancel.setText("Ok");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cm.hide();
                try {
                    if (jResult.has("isappApproved") && jResult.getString("isappApproved").equalsIgnoreCase("0")) {
                        underConstruction(jResult.optString("MaintenanceMsg"));
                    } else if (isUpdateType == Constants.UPDATE_NEWVERSION) {
                        redirectNext();
                    } else if (isUpdateType == Constants.UPDATE_DATABASECHANGE) {
                        redirectNext();
                    } else {
                        redirectNext();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                    redirectNext();
                }
            }
        });
        Button btnUpdate = (Button) popupView.findViewById(R.id.btnUpdateFB);
        btnUpdate.setText("Update");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cm.hide();
                if (isUpdateType == Constants.UPDATE_NEWVERSION) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The Play link opens in another activity while this one stays open with the
                    // popup hidden.
                    startActivity(i);
                } else if (isUpdateType == Constants.UPDATE_DATABASECHANGE) {
                    Constants.LOGIN_UPDATE_DATABASECHANGE = true;
                    redirectNext();
                }
            }
        });

        cm.showAlert(popupView, false);
    }

    /**
     * Passes MaintenanceMsg, which optString turns into "" when absent, and finishes this screen
     * so the user cannot return to it with the back button.
     */
    private void underConstruction(String MaintenanceMsg) {
        Intent intent = new Intent(this, UnderConstructionActivity.class);
        intent.putExtra("MaintenanceMsg", MaintenanceMsg);
        startActivityForResult(intent, 1);
        finish();
    }

    /**
     * Handles only btnOkPopup; any other id does nothing.
     */
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnOkPopup:
                cm.hide();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Uses the same condition as onPause; see the note there on repeated unregister calls.
            if (PrefHelper.getString(PrefHelper.GCMTOKENID, "").isEmpty()) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertDataSuccess() {
        cm.hide();
        redirectNext();
    }
}
