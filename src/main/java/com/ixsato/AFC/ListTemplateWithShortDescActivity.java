/*
 * Shows a list of short-description rows for one menu entry and opens a pager at the tapped row.
 * onCreate reads the menu JSON and parent id from the intent. loadData fetches the rows with
 * getListWithShortDtls, sorts them by heading text or by date as the sort mode asks, and adds one
 * AdpListShrtDesc view per row to a LinearLayout. Each tap starts ListViewPagerActivity for a
 * result, and a FINISHWITHRESULT reply closes this screen as well. The header button and Back
 * return to HomeActivity with the screens above it cleared.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.adapter.AdpListShrtDesc;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.ListShrtDesc_Util;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTemplateWithShortDescActivity extends GlobalActivity {
    GlobalActivity activity;
    ArrayList<ListShrtDesc_Util> listContent;
    JSONObject jsonObject;
    /**
     * Sort mode from the menu JSON's "subsectionsorting" key, 0 if absent; it chooses between
     * heading order, date order, or database order.
     */
    int subsectionsorting;
    private int parentMenuDtlsId = 0;
    LinearLayout lstview;
    int menuid = 0;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listtemplatewithshortdesc);

        activity = this;
        // Init binds lstview, which loadData fills; both must come before loadData runs.
        Init();
        if (getIntent().getExtras() != null) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                subsectionsorting = jsonObject.optInt("subsectionsorting");
                parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId", 0);
            } catch (Exception e) {
                // A bad or missing extra leaves jsonObject null, and loadData then skips
                // everything.
                e.printStackTrace();
            }
        }
        loadData();
        activity.loadSlider();
    }

    private void Init() {
        LinearLayout linMenu = (LinearLayout) findViewById(R.id.linMenu);
        linMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sliderMenu(v, 1);
            }
        });
        lstview = (LinearLayout) findViewById(R.id.lstview);
        LinearLayout llHeaderRight = (LinearLayout) findViewById(R.id.llHeaderRight);
        llHeaderRight.setVisibility(View.VISIBLE);
        llHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressEvent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a pending notification redirect takes over this screen
        // whenever it comes back.
        if (Utils.isNotif) {
            Utils.redirectToNotifDetail(this);
        }
    }

    private void loadData() {
        if (jsonObject != null) {
            try {
                menuid = jsonObject.optInt("id");
                title = jsonObject.optString("menus");
                SingleInstance.getInstance().setSelectedMenuId(jsonObject.optInt("id"));
                // Each element is a row: a JSONArray of field objects with "TitleID" and "value"
                // keys.
                ArrayList<JSONArray> jsonArray = objDatabase.getListWithShortDtls(parentMenuDtlsId, menuid,
                        subsectionsorting);
                TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
                txtHeaderCenter.setText(Html.fromHtml(title));
                txtHeaderCenter.setVisibility(View.VISIBLE);
                utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);
                // Heading mode sorts by text, date mode sorts newest first, and any other mode
                // keeps the database order; with sorting on, a null result throws and the catch
                // skips the rows.
                if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
                    Collections.sort(jsonArray, new HeadingComparator());
                } else if (subsectionsorting == Constants.SUBSECTIONSORTING_DATE) {
                    Collections.sort(jsonArray, new HeadingDateComparator());
                }
                if (jsonArray != null) {
                    AdpListShrtDesc adapter = new AdpListShrtDesc(this, jsonArray);
                    if (adapter.getCount() > 0) {
                        // Clears old rows so that a repeated load does not add them twice.
                        lstview.removeAllViewsInLayout();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            View v = adapter.getView(i, null, null);
                            // The row index is kept in the tag and parsed back when the row is
                            // tapped.
                            v.setTag(i);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tableClickEvent(v, Integer.parseInt(v.getTag().toString()));
                                }
                            });
                            lstview.addView(v);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void tableClickEvent(View view, int position) {
        try {
            // Every row opens the same pager with this screen's menu JSON rather than the row's
            // own, plus the tapped index so the pager can start there. It is started for a result
            // so that FINISHWITHRESULT can close this screen.
            Intent intent = new Intent(activity, ListViewPagerActivity.class);
            intent.putExtra("jsonObject", jsonObject.toString());
            intent.putExtra("subsectionsorting", subsectionsorting);
            intent.putExtra("parentMenuDtlsId", parentMenuDtlsId);
            intent.putExtra("menuid", menuid);
            intent.putExtra("position", position);
            intent.putExtra("title", title);
            startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackPressEvent() {
        Intent intent = new Intent(activity, HomeActivity.class);
        // Brings an existing HomeActivity to the front and drops the screens above it, then
        // finishes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressEvent();
        return super.onKeyDown(keyCode, event);
    }

    private void finishSubseqActivity(Intent data) {
        // Repeats the result code to the caller, so each screen in the chain closes in turn.
        setResult(Constants.FINISHWITHRESULT, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FINISHWITHRESULT tells every activity in the chain to close and pass the result on
        if (resultCode == Constants.FINISHWITHRESULT) {
            finishSubseqActivity(data);
        }
    }

    /**
     * Sorts rows by the first field whose TitleID is FILED_HEADING_48 or FILED_HEADING_55,
     * comparing lowercase text. Rows lacking both fields compare as "" and come first.
     */
    class HeadingComparator implements Comparator<JSONArray> {
        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            String left = "", right = "";
            for (int i = 0; i < lhs.length(); i++) {
                JSONObject object = lhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_HEADING_48 || object.optInt("TitleID") == Constants.FILED_HEADING_55) {
                    left = object.optString("value").toLowerCase();
                    break;
                }
            }
            for (int i = 0; i < rhs.length(); i++) {
                JSONObject object = rhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_HEADING_48 || object.optInt("TitleID") == Constants.FILED_HEADING_55) {
                    right = object.optString("value").toLowerCase();
                    break;
                }
            }
            return left.compareTo(right);
        }
    }

    /**
     * Sorts rows by the text of their FILED_DATE_17 field, read as a date; rows without that field
     * compare as "".
     */
    class HeadingDateComparator implements Comparator<JSONArray> {
        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            String left = "", right = "";
            for (int i = 0; i < lhs.length(); i++) {
                JSONObject object = lhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_DATE_17) {
                    left = object.optString("value").toLowerCase();
                    break;
                }
            }
            for (int i = 0; i < rhs.length(); i++) {
                JSONObject object = rhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_DATE_17) {
                    right = object.optString("value").toLowerCase();
                    break;
                }
            }
            // drop the ordinal suffix of the day, e.g. "1st" -> "1"
            String parseDtPatter = "(?<=\\d)(?:st|nd|rd|th)";
            // Only the first suffix that follows a digit is removed: "3rd march 2015" becomes "3
            // march 2015" and then parses.
            left = left.replaceFirst(parseDtPatter, "");
            right = right.replaceFirst(parseDtPatter, "");
            Log.d("System out", "left: " + left + ", right: " + right);
            // With a ParsePosition, a failed parse returns null instead of throwing, so unreadable
            // text reaches the null check below.
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            Date Pdate = null, Qdate = null;
            try {
                Pdate = df.parse(left, new ParsePosition(0));
                Qdate = df.parse(right, new ParsePosition(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // newest first; a row without a readable date goes last
            if (Pdate == null || Qdate == null)
                return (Qdate == null ? 0 : 1) - (Pdate == null ? 0 : 1);
            // Reversed order: with lhs on 5 March and rhs on 1 March, the result is negative and
            // the 5 March row sorts first.
            return Qdate.compareTo(Pdate);
        }
    }
}
