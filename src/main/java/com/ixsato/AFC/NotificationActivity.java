/*
 * Lists stored notifications under sticky headers and lets the user open or delete them. On
 * creation it clears the badge count. If online, it POSTs a fetch request; a successful reply is
 * saved to the local database, a delete request for the fetched set is sent, and the list is
 * loaded from the database. Offline, it loads the stored list directly. Tapping a row marks it
 * read in memory and opens NotifDetailActivity with that row's ids as string extras. The delete
 * icon's tag gives the row to remove after a yes/no dialog.
 */
package com.ixsato.AFC;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsato.AFC.adapter.AdpNotifListwithHeader;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.HttpHelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NotificationActivity extends GlobalActivity implements View.OnClickListener {

    ImageView imgBack, imgHome;
    TextView txtHead;
    Databasehelper objDatabase;
    /**
     * One JSONArray per list row. The adapter, row taps and the delete dialog all index it by list
     * position, so it must stay in step with the adapter.
     */
    ArrayList<JSONArray> jarrNotif;
    StickyListHeadersListView listview;
    AdpNotifListwithHeader adapter;
    /**
     * True when NotifDetailActivity opened this screen because it was launched without a
     * notification object; back then goes to HomeActivity instead of the previous screen.
     */
    boolean isFromNotif = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    private void init() {
        // Opening the list resets the stored badge count to 0.
        PrefHelper.setInt(PrefHelper.NOTIFBADGE, 0);
        isFromNotif = getIntent().getBooleanExtra("isFromNotif",false);
        txtHead = (TextView) findViewById(R.id.txtHead);
        txtHead.setTypeface(new Utils(this).AlexandriaFLF_Bold());
        objDatabase = new Databasehelper(this);

        listview = (StickyListHeadersListView) findViewById(R.id.ListNotification);

        // When online, the list is filled later by setBackApiResponse, which calls setData once
        // the reply arrives.
        if (new Utils(getApplicationContext()).isOnline())
            getNotifList();
        else
            setData();


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Utils.ButtonClickEffect(view);
                    // jObj is the same object that the next line updates, so the extra sent below
                    // already carries ReadUnreadFlag "0".
                    JSONObject jObj = jarrNotif.get(position).getJSONObject(0);

                    // The string "0" marks the row read in memory only; notifyDataSetChanged
                    // redraws it.
                    jarrNotif.get(position).getJSONObject(0).put("ReadUnreadFlag", "0");
                    adapter.notifyDataSetChanged();

                    Intent i = new Intent(NotificationActivity.this,
                            NotifDetailActivity.class);
                    i.putExtra("jsonObject", jObj.toString());
                    // A missing field gives optInt 0, sent as "0", which NotifDetailActivity
                    // parses back to 0.
                    i.putExtra("parentMenuDtlsId", String.valueOf(jObj.optInt("parentMenuDtlsId")));
                    i.putExtra("recordid", String.valueOf(jObj.optInt("recordid")));
                    i.putExtra("notif_id", String.valueOf(jObj.optInt("notif_id")));
                    i.putExtra("menuId", String.valueOf(jObj.optInt("menuId")));
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Replaces jarrNotif with a fresh read from the database. On an empty result it shows the
     * alert and sets no new adapter, so an earlier adapter keeps its old list.
     */
    private void setData() {
        jarrNotif = new Databasehelper(getApplicationContext()).getNOTIFList();
        if (jarrNotif.size() == 0) {
            cm.showAlert("No new notifications available.");
            Log.v("Notification", "Notification not available");
        } else {
            adapter = new AdpNotifListwithHeader(this, jarrNotif);
            listview.setAdapter(adapter);
        }
    }


    /**
     * ApiId NOTIFLIST_ID routes the reply to the matching case in setBackApiResponse.
     */
    public void getNotifList() {
        try {
            // custid, device token and user id identify whose notifications to fetch; missing
            // preferences default to "" and 0.
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("deviceToken", PrefHelper.getString(PrefHelper.GCMTOKENID,""));
            objRequest.put("userId", PrefHelper.getInt(PrefHelper.LOGIN_USERID,0));
            String notifListURL = "https://cms.appservice.example/commonwebservice.asmx/getNotificationList_Version1";
            HttpHelper httpHelper = new HttpHelper(this, "Fetching...", null, Constants.NOTIFLIST_ID, false);
            httpHelper.execute(new String[]{
                    "POST", notifListURL, objRequest.toString()
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ApiId NOTIFLISTDEL_ID routes the reply to the matching case in setBackApiResponse.
     */
    public void delNotifList() {
        try {
            // Sends the same custid, token and user id as getNotifList, so the delete covers the
            // same user and device.
            JSONObject objRequest = new JSONObject();
            objRequest.put("custid", Constants.custid);
            objRequest.put("deviceToken", PrefHelper.getString(PrefHelper.GCMTOKENID,""));
            objRequest.put("userId", PrefHelper.getInt(PrefHelper.LOGIN_USERID,0));
            String notifDeleteURL = "https://cms.appservice.example/commonwebservice.asmx/deleteNotification_Version1";
            HttpHelper httpHelper = new HttpHelper(this, "Fetching...", null, Constants.NOTIFLISTDEL_ID, false);
            httpHelper.execute(new String[]{
                    "POST", notifDeleteURL, objRequest.toString()
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-internet result only shows the alert and skips the switch, so setData is not called for
     * that reply.
     */
    @Override
    public void setBackApiResponse(String result, int ApiId) {
        super.setBackApiResponse(result, ApiId);
        if (result.equals(Constants.Message_NoInternet)) {
            cm.showAlert(false, result);
        } else {
            try {
                switch (ApiId) {
                    case Constants.NOTIFLIST_ID:
                        try {
                            if (result != null && !result.isEmpty()) {
                                // The reply nests JSON in a string: an object whose "d" field is
                                // text such as
                                // {"status":"success","result":{"notificationList":[...]}}, so it
                                // is parsed twice.
                                JSONObject jobjRes = new JSONObject(result);
                                String strResult = jobjRes.getString("d");
                                JSONObject jObj = new JSONObject(strResult);
                                String status = jObj.getString("status");
                                if (status.equalsIgnoreCase("success")) {
                                    // This local jarrNotif hides the field of the same name; the
                                    // field changes only when setData reloads from the database.
                                    JSONArray jarrNotif = jObj.getJSONObject("result").getJSONArray("notificationList");
                                    Databasehelper db = new Databasehelper(getApplicationContext());
                                    db.insertNotification(jarrNotif);
                                    // clear the fetched notifications on the server
                                    delNotifList();
                                } else if (status.equalsIgnoreCase("fail")){

                                }
                            }
                            // Runs for every status, including fail, and for an empty result; it
                            // is skipped only when parsing throws first.
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Constants.NOTIFLISTDEL_ID:
                        try {
                            // The delete reply is parsed, but its status changes nothing locally.
                            if (result != null && !result.isEmpty()) {
                                JSONObject jobjRes = new JSONObject(result);
                                String strResult = jobjRes.getString("d");
                                JSONObject jObj = new JSONObject(strResult);
                                String status = jObj.getString("status");
                                if (status.equalsIgnoreCase("success")) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles taps on the back icon, the home row, a row's delete icon and the popup OK button.
     */
    @Override
    public void onClick(View v) {
        Utils.ButtonClickEffect(v);
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        } else if (v.getId() == R.id.llHome) {
            Intent intent = new Intent(NotificationActivity.this, HomeActivity.class);
            // These flags clear the task so that Home becomes its only screen before this one
            // finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == R.id.imgDel) {
            // The delete icon's tag must hold the row position as decimal text, e.g. "3" for row
            // 3.
            String index = v.getTag().toString();
            int position = Integer.parseInt(index);
            showYesNoAlert("Do you want to delete this record", position);
        }else if (v.getId() == R.id.btnOkPopup) {
            cm.hide();
        }
    }

    public void onClickEvent(View v) {
        cm.hide();
    }

    /**
     * Builds the confirmation dialog from alert_dialog_yesno. The final pos is captured so that
     * Yes deletes the row chosen when the dialog opened.
     */
    public void showYesNoAlert(String msg, final int pos) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.alert_dialog_yesno, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtmsgbox);
        Button btnYes = (Button) dialogView.findViewById(R.id.btnYesPopup);
        Button btnNo = (Button) dialogView.findViewById(R.id.btnNoPopup);
        builder.setView(dialogView);
        txtMsg.setText(msg);
        final AlertDialog alertDialog = builder.create();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first object's "id" selects the database row. After it is deleted, the
                    // in-memory row is removed too, so later positions shift down by one before
                    // the adapter redraws.
                    int id = jarrNotif.get(pos).getJSONObject(0).getInt("id");
                    Databasehelper db = new Databasehelper(getApplicationContext());
                    db.delNOTIF(id);
                    jarrNotif.remove(pos);
                    adapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Coming from NotifDetailActivity's redirect, back clears the task and opens HomeActivity
        // instead of returning to the detail screen.
        if(isFromNotif) {
            Intent i = new Intent(this,HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else
            super.onBackPressed();
        // The slide transition applies in both branches.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

}
