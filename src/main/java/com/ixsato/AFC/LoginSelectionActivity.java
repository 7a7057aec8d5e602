/*
 * Landing screen that offers sign-in, which opens LoginActivity, or guest access. Guest access
 * clears the image caches and fetches all app data with userId 0 through HttpHelper. The reply
 * comes back in setBackApiResponse; parseResponse hands the result to AsynchTaskClass, and
 * insertDataSuccess then opens HomeActivity and closes this screen. The data-loading steps are the
 * same as those in LoginActivity.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsato.AFC.utils.AsynchTaskClass;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.callBack;

import org.json.JSONObject;

public class LoginSelectionActivity extends GlobalActivity implements callBack {

    Button btnGuestLogin,btnLoginNow;
    TextView txtOr;
    GlobalActivity activity;
    private long mLastClickTime = 0;
    ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_selection);
        activity = this;
        init();
    }

    private void init() {
        btnGuestLogin = (Button) findViewById(R.id.btnGuestLogin);
        btnLoginNow = (Button) findViewById(R.id.btnLoginNow);
        txtOr = (TextView) findViewById(R.id.txt_OR);
        imgLogo = (ImageView)findViewById(R.id.imgLogo);

        txtOr.setText(getResources().getString(R.string.txt_or));
        btnGuestLogin.setText(getResources().getString(R.string.btn_txt_guestLogin));
        btnLoginNow.setText(getResources().getString(R.string.btn_txt_loginNow));

        // Shows the same login-screen logo from preferences as LoginActivity.
        display(imgLogo, PrefHelper.getString(PrefHelper.LOGINSCREEN_LOGO,""), options);
    }

    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLoginNow:
                Intent intent = new Intent(LoginSelectionActivity.this, LoginActivity.class);
                // No finish here, so back from LoginActivity returns to this screen.
                startActivity(intent);
                break;
            case R.id.btnGuestLogin:
                getData();
                break;
            case R.id.btnOkPopup:
                cm.hide();
                break;
        }
    }
    /**
     * The guest path sends userId 0 in place of a real user id; the request is tagged
     * ALLDATA_URL_ID, as in LoginActivity.getData.
     */
    public void getData() {
        deleteCache();
        try {
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("userId", 0);

            HttpHelper httpHelper = new HttpHelper(this, "Loading..",
                    null, Constants.ALLDATA_URL_ID, true);
            httpHelper.execute("POST", "https://cms.content-service.example/commonwebservice.asmx/getAllDetails_Version2", objRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteCache() {
        try{
            MyApplication.imageLoader.clearDiscCache();
            MyApplication.imageLoader.clearMemoryCache();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBackApiResponse(String result, int ApiId) {
        super.setBackApiResponse(result, ApiId);
        if (result.equals(Constants.Message_NoInternet)) {

            cm.showAlert(false, result);
        } else {
            switch (ApiId) {
                case Constants.ALLDATA_URL_ID:
                    try {
                        parseResponse(result);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Sets ISLOGIN for the guest path as well, before parsing. A success status hands the result
     * object to AsynchTaskClass; fail or an unknown status shows an alert and keeps this screen.
     * Any exception calls cm.hide() and goes straight to HomeActivity.
     */
    private void parseResponse(String result) {
        cm.show("");
        try {
            PrefHelper.setBoolean(PrefHelper.ISLOGIN, true);
            JSONObject jObj_main = new JSONObject(result);
            JSONObject jObj = null;
            if (jObj_main.has("d")) {
                jObj = new JSONObject(jObj_main.optString("d"));
            }
            else {
                jObj = new JSONObject(result);
            }

            String status = jObj.optString("status");
            if (status.equalsIgnoreCase("success")) {
                // "result" is an object on success; on failure it is the message.
                JSONObject jObjResult = jObj.getJSONObject("result");
                AsynchTaskClass aClass = new AsynchTaskClass(objDatabase, jObjResult, cm, this);
                aClass.execute();
            } else if (status.equalsIgnoreCase("fail")) {
                String message = jObj.getString("result");
                cm.showAlert(false, message);
            } else {
                cm.showAlert(false, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cm.hide();
            redirectNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen, leaving whatever activity is below it on the back stack.
        finish();
    }

    private void setData(){
        try {
            SingleInstance singleInstance = SingleInstance.getInstance();
            singleInstance.getHomepage();
            singleInstance.setShowSliderDefault(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * finish() takes this screen off the back stack, so back from HomeActivity does not return to
     * it.
     */
    private void redirectNext() {
        setData();
        Intent intent = new Intent(LoginSelectionActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void insertDataSuccess() {
        cm.hide();
        redirectNext();
    }
}
