/*
 * Shows one level of a nested list whose rows come from the local database, and lets a tap go one
 * level deeper. onCreate reads the jsonObject and parentMenuDtlsId extras before Init, because
 * Init uses parentMenuDtlsId to choose between the menu button and a back arrow. loadData then
 * queries objDatabase with parentMenuDtlsId, menuid and the JSON's subsectionsorting value,
 * re-sorts the rows when the SORT_BY preference asks for it, and builds every row through AdpList.
 * A tap reads that row's JSON and opens either another ListTemplateActivity with the row's id as
 * the new parent, or ViewPagerActivity. Back on a sub-level only finishes; on the top level it
 * returns to HomeActivity.
 */
package com.ixsato.AFC;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsato.AFC.adapter.AdpList;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Sorting;
import com.ixsato.AFC.utils.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTemplateActivity extends GlobalActivity {
    GlobalActivity activity;
    JSONObject jsonObject;
    LinearLayout lstview;
    /**
     * Index of the row whose text style the popup's dismiss listener resets; -1 until a row is
     * chosen.
     */
    int _selPos = -1;
    boolean isPopUpShowing;
    private ImageView mImgBack;
    private LinearLayout mLinear;
    /**
     * 0 marks the top level; any other value is the database id of the parent entry, and it also
     * switches the header to the back arrow.
     */
    private int parentMenuDtlsId = 0;
    PopupWindow popupWindow;
    /**
     * Sort code passed to objDatabase.getList and on to child screens; it is read with optInt, so
     * a missing field gives 0.
     */
    int subsectionsorting;
    /**
     * Filled in loadData and forwarded unchanged to every child screen, so each level queries
     * under the same menu.
     */
    private int menuid = 0;
    private String title = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listtemplate);
        activity = this;
        if (getIntent().getExtras() != null) {
            try {
                // If parsing fails, the lines after it are skipped: jsonObject stays null and
                // parentMenuDtlsId stays 0, so the screen keeps the top-level header and loadData
                // adds no rows.
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                subsectionsorting = jsonObject.optInt("subsectionsorting");
                parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Init();
        loadData();
        activity.loadSlider();
    }

    private void Init() {
        mLinear = (LinearLayout) findViewById(R.id.linMenu);
        lstview = (LinearLayout) findViewById(R.id.lstview);
        mImgBack = (ImageView) findViewById(R.id.iv_imgBack);

        LinearLayout llHeaderRight = (LinearLayout) findViewById(R.id.llHeaderRight);
        llHeaderRight.setVisibility(View.VISIBLE);
        llHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressEvent();
            }
        });
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sliderMenu(v, 1);
            }
        });

        Log.i("TAG", "parentId:" + parentMenuDtlsId);

        // Sub-levels show a back arrow instead of the menu button
        if (parentMenuDtlsId != 0) {
            mImgBack.setVisibility(View.VISIBLE);
            mLinear.setVisibility(View.GONE);
        }

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a right slide, the reverse of the left slide used when a list is
                // opened.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    private void loadData() {


        if (jsonObject != null) {

            try {
                JSONArray jsonArray;
                // Kept in fields so tableClickEvent can forward them to the next screen.
                menuid = getIntent().getIntExtra("menuid", 0);
                title = getIntent().getStringExtra("title");
                // Records the id of the JSON passed in, not of a row, as the selected menu.
                SingleInstance.getInstance().setSelectedMenuId(jsonObject.optInt("id"));
                Log.i("TAG", "MENUID:" + menuid);

                jsonArray = objDatabase.getList(parentMenuDtlsId, menuid, subsectionsorting);
                TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
                txtHeaderCenter.setText(Html.fromHtml(title));
                txtHeaderCenter.setVisibility(View.VISIBLE);
                utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);

                if (jsonArray != null) {

                    // Rows are re-sorted only when the preference differs from the rank sort; a
                    // missing preference reads as 0.
                    if (PrefHelper.getInt(PrefHelper.SORT_BY, 0) != Sorting.SORT_BY_RANK.getSortID()) {
                        jsonArray = sortJsonArray(jsonArray, PrefHelper.getInt(PrefHelper.SORT_BY, 0));
                    }

                    // Rows are built all at once into a plain LinearLayout, each index getting a
                    // fresh view (no convertView, no parent). The index is stored as the tag and
                    // parsed back on tap to give the position.
                    AdpList adapter = new AdpList(this, jsonArray);

                    if (adapter.getCount() > 0) {
                        lstview.removeAllViews();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            View v = adapter.getView(i, null, null);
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
            // The row's txtName view must carry the entry's JSON string as its tag; without it the
            // exception is caught and the tap is ignored.
            String tagJson = view.findViewById(R.id.txtName).getTag().toString();
            JSONObject jsonObject = new JSONObject(tagJson);
            // optString yields an empty string for a missing key, which matches neither branch
            // below, so such a tap does nothing.
            String templateType = jsonObject.optString("templateType");

            if (templateType != null) {
                Log.i("TAG", "TemplateType:" + templateType);
                Log.i("TAG", "JSOn OBject:" + jsonObject.toString());

                if (templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LIST)) {
                    Log.i("TAG", "Json ID:" + jsonObject.optInt("id"));
                    Log.i("TAG", "My Json Object:" + jsonObject.toString());
                    // The child list gets the tapped entry's id as parentMenuDtlsId, that entry's
                    // value as title and the same menuid, so it queries the entries that sit under
                    // this one.
                    Intent intent = new Intent(this, ListTemplateActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("subsectionsorting", subsectionsorting);
                    intent.putExtra("parentMenuDtlsId", jsonObject.optInt("id"));
                    intent.putExtra("menuid", menuid);
                    intent.putExtra("position", position);
                    intent.putExtra("title", jsonObject.optString("value"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else if (templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_CLUBDTLS) ||
                        templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_PRESENTATION)) {

                    // TEMPLATE_TYPE is 2 for a presentation and 1 for club details; the pager
                    // receives this list's title, not the entry's value.
                    if (templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_PRESENTATION))
                        PrefHelper.setInt(PrefHelper.TEMPLATE_TYPE, 2);
                    else
                        PrefHelper.setInt(PrefHelper.TEMPLATE_TYPE, 1);
                    Intent intent = new Intent(activity, ViewPagerActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("subsectionsorting", subsectionsorting);
                    intent.putExtra("parentMenuDtlsId", jsonObject.optInt("id"));
                    intent.putExtra("menuid", menuid);
                    intent.putExtra("position", position);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending notification redirects even when this screen is resumed.
        if (Utils.isNotif) {
            Utils.redirectToNotifDetail(this);
        }
    }

    /**
     * The popup is a fixed 300 px tall, not focusable, dismissed by an outside touch and shown
     * below v. Each handler below reads the popup's text views at tap time, so it acts on whatever
     * those views hold then.
     */
    private void showPopUp(View v, int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewPopup = inflater.inflate(R.layout.item_popup, null);
        parsePopupData(viewPopup);
        popupWindow = new PopupWindow(viewPopup, LayoutParams.MATCH_PARENT, 300);
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(mPopupDismissListener);

        popupWindow.setOutsideTouchable(true);
        Log.d("System out", "y pos:" + v.getY());
        popupWindow.showAsDropDown(v);
        isPopUpShowing = true;

        viewPopup.findViewById(R.id.txtPhone)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a tel: URI from the popup's phone text.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:"
                                        + ((TextView) viewPopup
                                        .findViewById(R.id.txtPhone))
                                        .getText().toString()));
                        startActivity(callIntent);
                    }
                });

        viewPopup.findViewById(R.id.imgCall)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:"
                                        + ((TextView) viewPopup
                                        .findViewById(R.id.txtPhone))
                                        .getText().toString()));
                        startActivity(callIntent);
                    }
                });

        viewPopup.findViewById(R.id.imgMessage)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the messaging app through the mms-sms MIME type, with the phone
                        // text as the address and a fixed body of "text".
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra(
                                "address",
                                ((TextView) viewPopup
                                        .findViewById(R.id.txtPhone)).getText()
                                        .toString());
                        smsIntent.putExtra("sms_body", "text");

                        startActivity(smsIntent);

                    }
                });

        viewPopup.findViewById(R.id.linEmail)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // EXTRA_EMAIL takes an array, here holding the one txtEmail address;
                        // subject and body are empty and the chooser has an empty title.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{((TextView) viewPopup
                                        .findViewById(R.id.txtEmail)).getText()
                                        .toString()});

                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");

                        startActivity(Intent.createChooser(intent, ""));
                    }
                });

        viewPopup.findViewById(R.id.imgMap)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The two address lines are joined with no separator, so "A" and "B" give
                        // the query "AB".
                        String map = "http://maps.google.co.in/maps?q="
                                + ((TextView) viewPopup
                                .findViewById(R.id.txtAddress1))
                                .getText().toString()
                                + ((TextView) viewPopup
                                .findViewById(R.id.txtAddress2))
                                .getText().toString();

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(map));
                        startActivity(intent);
                    }
                });


    }

    private void parsePopupData(View view) {
        // Loads the four popup icons from remote images with the shared display options.
        activity.display((ImageView) view.findViewById(R.id.imgCall), "http://images.clipartpanda.com/phone-call-icon-phone-icon-md.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgMessage), "https://cdn0.iconfinder.com/data/icons/Android-R2-png/512/Messages-Android-R.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgMap), "http://www.clipartbest.com/cliparts/9c4/eGG/9c4eGG5Mi.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgEmail), "http://png-1.findicons.com/files/icons/1580/devine_icons_part_2/128/mail_2.png", options);
    }

    PopupWindow.OnDismissListener mPopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Also puts the row at _selPos back to the unselected text style.
            popupWindow.dismiss();

            ((TextView) lstview.getChildAt(_selPos).findViewById(R.id.txtName)).setTextAppearance(activity, R.style.RefereeContactTemplateListViewUnSelectedText);
        }
    };

    private void onBackPressEvent() {

        // On a sub-level finishing returns to the parent list; on the top level HomeActivity is
        // started with CLEAR_TOP, which clears anything above an existing HomeActivity in the
        // task, and this screen then finishes.
        if (parentMenuDtlsId != 0) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same handling as the header button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressEvent();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code FINISHWITHRESULT passes itself on. Each list that receives it sets it and finishes, so the
     * whole chain of nested lists closes in turn.
     */
    private void finishSubseqActivity(Intent intent) {
        setResult(Constants.FINISHWITHRESULT, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than FINISHWITHRESULT are ignored.
        switch (resultCode) {
            case Constants.FINISHWITHRESULT:
                finishSubseqActivity(data);
                break;

            default:
                break;
        }
    }

    /**
     * Returns a new array. Elements that are not objects are dropped, because their exception is
     * caught. sortBy values other than SUBSORTING_BY_NAME and SUBSORTING_BY_DATE keep the original order.
     */
    public static JSONArray sortJsonArray(JSONArray array, int sortBy) {

        // Collections.sort needs a List, so the objects are copied out of the JSONArray first.
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            try {
                jsons.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (sortBy) {
            case Constants.SUBSORTING_BY_NAME:
                Collections.sort(jsons, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        String left = "";
                        String right = "";
                        // Only entries with TitleID 72 give their lowercased value, and all others
                        // compare as "". For "b"(72), "A"(72) and an entry with another TitleID,
                        // the order is the other entry, "A", "b". Lowercasing makes "Apple" and
                        // "apple" equal, and since Collections.sort is stable, equal keys keep
                        // their original order.
                        if (lhs.optInt("TitleID") == 72) {
                            left = lhs.optString("value").toLowerCase();
                        }

                        if (rhs.optInt("TitleID") == 72) {
                            right = rhs.optString("value").toLowerCase();
                        }

                        return left.compareTo(right);
                    }
                });

                break;

            case Constants.SUBSORTING_BY_DATE:
                Collections.sort(jsons, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        // Only fields whose TitleID equals FILED_DATE_PRESENTATION are parsed; the
                        // rest stay null. With the null rule below, a dateless lhs against a dated
                        // rhs gives 0 - 1 = -1, so lhs goes first; two dateless entries give 0.
                        Date date1 = null;
                        Date date2 = null;

                        // The day comes before the month. parse with a ParsePosition returns null
                        // instead of throwing on unreadable text, and since the format is lenient
                        // by default, day 32 rolls into the next month.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                        try {

                            if (lhs.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION)
                                date1 = dateFormat.parse(lhs.optString("value"), new ParsePosition(0));

                            if (rhs.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION)
                                date2 = dateFormat.parse(rhs.optString("value"), new ParsePosition(0));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An entry without a readable date compares as the earliest.
                        if (date1 == null || date2 == null)
                            return (date1 == null ? 0 : 1) - (date2 == null ? 0 : 1);
                        return date1.compareTo(date2);
                    }
                });
                break;

            default:
                break;
        }


        return new JSONArray(jsons);
    }

    /**
     * Compares two rows given as arrays of fields by their date field. The loops do not stop at a
     * match, so the last matching field wins. The date is preset to new Date() and parse(String)
     * throws on unreadable text, so such a row counts as the current time. A row with no date
     * field stays null and goes first under the rule at the end.
     */
    class CompareDate implements Comparator<JSONArray> {
        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            Date date1 = null;
            Date date2 = null;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            for (int i = 0; i < lhs.length(); i++) {
                JSONObject object = lhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION) {
                    date1 = new Date();
                    try {
                        date1 = dateFormat.parse(object.optString("value"));
                    } catch (android.net.ParseException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            for (int i = 0; i < rhs.length(); i++) {
                JSONObject object = rhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION) {
                    date2 = new Date();
                    try {
                        date2 = dateFormat.parse(object.optString("value"));
                    } catch (android.net.ParseException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (date1 == null || date2 == null)
                return (date1 == null ? 0 : 1) - (date2 == null ? 0 : 1);
            return date1.compareTo(date2);
        }
    }

    /**
     * Same rule as sort case SUBSORTING_BY_NAME, but keyed on TitleID 59: other entries compare as "" and sort
     * first.
     */
    class HeadingComparator implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            String left = "";
            String right = "";
            if (lhs.optInt("TitleID") == 59) {
                left = lhs.optString("value").toLowerCase();
            }

            if (rhs.optInt("TitleID") == 59) {
                right = rhs.optString("value").toLowerCase();
            }

            return left.compareTo(right);
        }
    }
}
