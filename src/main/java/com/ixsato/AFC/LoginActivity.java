/*
 * Signs a user in with email and password, or asks the server to reset a password, and after a
 * good login downloads all app data and opens HomeActivity. Clicks and the keyboard's Enter or
 * Done key go through onClickEvent, which validates the fields and posts a JSON request through
 * HttpHelper. Each reply comes back through setBackApiResponse and is routed by the request id
 * given when it was built. A successful login saves the user's details in PrefHelper and sends a
 * second request for all data; that reply goes to AsynchTaskClass, whose insertDataSuccess
 * callback then redirects. Validation records the failing field in selectedEdittext so focus and
 * the keyboard can return to it.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsato.AFC.utils.AsynchTaskClass;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.ValidationClass;
import com.ixsato.AFC.utils.callBack;

import org.json.JSONObject;

public class LoginActivity extends GlobalActivity implements callBack {

    LinearLayout layLogin;
    Button btnLogin;
    TextView txtLogin,txtForgotPwd;
    /**
     * selectedEdittext holds the field that last failed validation; only the validators assign it,
     * and a later successful check does not reset it.
     */
    EditText edtEmail,edtPassword,selectedEdittext;
    ImageView mImgLogo;
    AppCompatImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        mImgLogo = (ImageView) findViewById(R.id.imgLogo);
        layLogin = (LinearLayout) findViewById(R.id.lay_linLogin);
        imgBack =(AppCompatImageView)findViewById(R.id.imgVectorBack);
        txtForgotPwd = (TextView) findViewById(R.id.txtForgotPwd);
        txtLogin = (TextView) findViewById(R.id.textLogin);
        edtEmail = (EditText) findViewById(R.id.editEmail);
        edtPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        txtLogin.setText(getResources().getString(R.string.btn_txt_login));
        btnLogin.setText(getResources().getString(R.string.btn_txt_login));
        // OR-ing the underline flag into the current paint flags keeps the flags the view already
        // has.
        txtForgotPwd.setPaintFlags(txtForgotPwd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtForgotPwd.setText(getResources().getString(R.string.txt_forgotPwd));

        //Setup outside touch to hide keyboard
        utils.setupOutSideTouchHideKeyboard(layLogin);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Log.i("TAG","Logo:"+ PrefHelper.getString(PrefHelper.LOGINSCREEN_LOGO, ""));

        // The logo address is read from preferences under LOGINSCREEN_LOGO and loaded into
        // mImgLogo with the inherited display helper and options.
        display(mImgLogo, PrefHelper.getString(PrefHelper.LOGINSCREEN_LOGO, ""), options);
        setEditorListener();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, so the previous activity on the back stack shows
        // again.
        finish();
    }


    private void setEditorListener() {
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key event or the IME Done action submits the form as if the
                // login button were tapped; event is null when the action does not come from a key
                // press, hence the null check before getKeyCode.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onClickEvent(btnLogin);
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the action still runs.
                return false;
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; the editor listener also calls it directly
     * with btnLogin.
     */
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (validateLogin()) {
                   callLoginApi();
                }
                // Runs after every login tap, valid or not, and does nothing unless some field has
                // failed validation before.
                requestFocusedtbox();
                break;
            case R.id.txtForgotPwd:
                if (validateEmail()) {
                    callForgotPwdApi();
                }
                break;
            case R.id.btnOkPopup:
                cm.hide();
                break;
        }
    }
    private void requestFocusedtbox(){
        if(selectedEdittext!=null){
            // Posting with a 100 ms delay moves focus and opens the keyboard after the current
            // event has been handled, not during it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectedEdittext.requestFocus();
                    utils.showKeyboard(selectedEdittext);
                }
            },100);
        }
    }

    private void callForgotPwdApi() {
        try{
            JSONObject objRequest = new JSONObject();
            // The reply to this request arrives in setBackApiResponse tagged FORGOTPASSWORD_ID,
            // which routes it to handleForgotPwd.
            objRequest.put("custid", Constants.custid);
            objRequest.put("email",edtEmail.getText().toString());

            // Passing this makes the activity the callBack that receives the reply.
            HttpHelper httpHelper = new HttpHelper(this,"Loading..",
                    null,Constants.FORGOTPASSWORD_ID,true);
            httpHelper.execute("POST", "https://cms.content-service.example/commonwebservice.asmx/forgotPassword", objRequest.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the email is non-empty and matchPattern against the platform
     * EMAIL_ADDRESS pattern returns false; otherwise it toasts a message, sets edtEmail as the
     * field to refocus and returns false.
     */
    private boolean validateEmail() {
        boolean flag = false;
        if (ValidationClass.isEmpty(edtEmail.getText().toString())) {
            selectedEdittext = edtEmail;
            Toast.makeText(this, R.string.txt_add_your_emailID, Toast.LENGTH_SHORT).show();

        } else if (ValidationClass.matchPattern(edtEmail.getText().toString(),android.util.Patterns.EMAIL_ADDRESS.pattern())) {
            selectedEdittext = edtEmail;
            Toast.makeText(this, R.string.txt_insert_emailID, Toast.LENGTH_SHORT).show();

        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the typed credentials with the device token stored under GCMTOKENID and the app type;
     * the reply is tagged LOGIN_ID and handled by handleLoginUser.
     */
    private void callLoginApi() {
        try{
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("emailId",edtEmail.getText().toString());
            objRequest.put("password",edtPassword.getText().toString());
            objRequest.put("deviceToken", PrefHelper.getString(PrefHelper.GCMTOKENID, ""));
            objRequest.put("appType", Constants.APP_TYPE);

            HttpHelper httpHelper = new HttpHelper(this,"Loading..",
                    null,Constants.LOGIN_ID,true);
            httpHelper.execute("POST", "https://cms.content-service.example/commonwebservice.asmx/loginUser", objRequest.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order: email empty, email pattern, password empty. The first
     * failure toasts, sets selectedEdittext and skips the rest, so at most one message shows per
     * tap.
     */
    private boolean validateLogin() {
        boolean flag = false;
        //Check Condition for validation for Email and Password
        if (ValidationClass.isEmpty(edtEmail.getText().toString())) {
            selectedEdittext = edtEmail;
            Toast.makeText(this, R.string.txt_add_your_emailID, Toast.LENGTH_SHORT).show();

        } else if (ValidationClass.matchPattern(edtEmail.getText().toString(),android.util.Patterns.EMAIL_ADDRESS.pattern())) {
            selectedEdittext = edtEmail;
            Toast.makeText(this, R.string.txt_insert_emailID, Toast.LENGTH_SHORT).show();
        } else if (ValidationClass.isEmpty(edtPassword.getText().toString())) {
            selectedEdittext = edtPassword;
            Toast.makeText(this, R.string.txt_add_your_pwd, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void setBackApiResponse(String result, int ApiId) {
        super.setBackApiResponse(result, ApiId);
        if (result.equals(Constants.Message_NoInternet)) {

            cm.showAlert(false, result);
        } else {
            switch (ApiId) {
                // ALLDATA_URL_ID is the follow-up request that getData sends after a successful
                // login.
                case Constants.ALLDATA_URL_ID:
                    try {
                        parseResponse(result);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case Constants.LOGIN_ID:
                    handleLoginUser(result);
                    break;
                case Constants.FORGOTPASSWORD_ID:
                    handleForgotPwd(result);
                    break;
            }
        }
    }
    /**
     * The reply's "d" field holds another JSON string that is parsed a second time. Status is
     * matched by substring, and for both success and fail the server's "result" text is toasted.
     * Any other status, or any parse error, shows nothing.
     */
    private void handleForgotPwd(String result) {
        if(result != null && result.length() > 0) {
            String strResult;
            JSONObject jObjResult;
            try {
                JSONObject jObj = new JSONObject(result);
                strResult = jObj.getString("d");
                jObjResult = new JSONObject(strResult);
                String message;
                if (jObjResult.get("status").toString().contains("success")) {
                    message = jObjResult.getString("result");
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else if (jObjResult.get("status").toString().contains("fail")) {
                    message = jObjResult.getString("result");
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Sets ISLOGIN before parsing, then accepts either a body wrapped in "d" or a bare JSON body.
     * On success the result object goes to AsynchTaskClass and insertDataSuccess later redirects;
     * on fail or an unknown status an alert is shown and the screen stays. Any exception calls
     * cm.hide() and goes straight to HomeActivity.
     */
    private void parseResponse(String result) {
        cm.show("");
        try {
            PrefHelper.setBoolean(PrefHelper.ISLOGIN, true);
            JSONObject jObj_main = new JSONObject(result);
            JSONObject jObj = null;
            if (jObj_main.has("d")) {
                // optString returns the nested JSON as text, which is parsed here into an object.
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


    private void onBackPressEvent() {
        Intent intent = new Intent(LoginActivity.this, LoginSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Exceptions from the SingleInstance calls are only logged, so redirectNext still opens
     * HomeActivity.
     */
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
     * the login form.
     */
    private void redirectNext() {
        setData();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * On success, stores the whole result object under CUSTOMER_LOGIN_DETAIL first, then userId
     * and userMenulastUpdateDate from userDetails, and only then calls getData. A missing key
     * throws after the earlier saves; the exception is only logged and no data request is sent. On
     * fail the server message is toasted.
     */
    private void handleLoginUser(String result){
        String strResult;
        JSONObject jObjResult;
        if(result != null && result.length() > 0) {

            try {
                JSONObject jObj = new JSONObject(result);
                strResult = jObj.getString("d");
                jObjResult = new JSONObject(strResult);
                String message;
                if (jObjResult.get("status").toString().contains("success")) {
                    JSONObject jsonObject = jObjResult.getJSONObject("result");

                    PrefHelper.setString(PrefHelper.CUSTOMER_LOGIN_DETAIL,jsonObject.toString());
                    // json obj for user details
                    JSONObject jsonuserdetail = jsonObject.getJSONObject("userDetails");
                    int userId = jsonuserdetail.getInt("userId");
                    PrefHelper.setInt(PrefHelper.LOGIN_USERID,userId);
                    PrefHelper.setString(PrefHelper.USERMENU_LASTUPDATE_DATE,
                            jsonuserdetail.getString("userMenulastUpdateDate"));
                    getData(userId);

                } else if(jObjResult.get("status").toString().contains("fail")){
                    message = jObjResult.getString("result");
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Clears the image caches, then requests all app data for the logged-in user id; the reply is
     * tagged ALLDATA_URL_ID and goes to parseResponse.
     */
    private void getData(int userid) {
        deleteCache();
        try {
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("userId", userid);

            HttpHelper httpHelper = new HttpHelper(this, "Loading..",
                    null, Constants.ALLDATA_URL_ID, true);
            httpHelper.execute("POST", "https://cms.content-service.example/commonwebservice.asmx/getAllDetails_Version2",
                    objRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the disk and memory caches of the shared image loader; failures are only logged,
     * so getData still sends its request.
     */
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
    public void insertDataSuccess() {
        cm.hide();
        redirectNext();
    }
}
