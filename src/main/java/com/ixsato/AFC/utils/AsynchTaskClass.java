/*
 * Replaces the locally stored home page, menu and menu detail data with the arrays in one server
 * JSON response, working off the main thread, then notifies a caller-supplied callBack. The
 * database helper and JSON object are fixed at construction, and the string arguments passed to
 * execute are not read.
 */
package com.ixsato.AFC.utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class AsynchTaskClass extends AsyncTask<String, String, String> {

    private final callBack callBack;
    private Databasehelper objDatabase;
    private JSONObject jObjResult;
    private CustomDialog cm;

    public AsynchTaskClass(Databasehelper objDatabase, JSONObject jObjResult, CustomDialog cm, callBack callBack) {
        this.objDatabase = objDatabase;
        this.jObjResult = jObjResult;
        this.cm = cm;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        // All three tables are cleared before any insert. A section whose key is absent or not an
        // array therefore ends up empty instead of keeping its old rows.
        objDatabase.deleteHomepage();
        objDatabase.deleteMenu();
        objDatabase.deleteMenuDetails();
        if (jObjResult.optJSONArray(Constants.TAG_Homepage) != null)
            objDatabase.insertHomepage(jObjResult.optJSONArray(Constants.TAG_Homepage));
        if (jObjResult.optJSONArray(Constants.TAG_Menu) != null)
            objDatabase.insertMenu(jObjResult.optJSONArray(Constants.TAG_Menu));
        if (jObjResult.optJSONArray(Constants.TAG_Menudetails) != null)
            objDatabase.insertMenuDetail(jObjResult.optJSONArray(Constants.TAG_Menudetails));
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("TAG SYNC", "New Data inserted Successfully");
        // onPostExecute runs on the main thread once doInBackground returns, so the callback may
        // touch views.
        callBack.insertDataSuccess();
    }
}
