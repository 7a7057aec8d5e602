/*
 * Shows the list for one menu entry and routes taps on its rows. onCreate reads a JSON menu object
 * and a parent id from the launching intent. loadData fetches that menu's rows from the database,
 * sorts them by heading when asked, and adds one adapter-built view per row to a LinearLayout. A
 * tap reads the row's JSON and, by its templateType, either reopens this screen one level deeper
 * or opens CMSViewPagerActivity for a result. A FINISHWITHRESULT reply from that pager is passed
 * back up, and the header button and Back return to HomeActivity.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsato.AFC.adapter.AdpListCMS;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTemplateWithCMSActivity extends GlobalActivity {
    LinearLayout lstview;
    /**
     * Row whose name text the popup dismiss listener resets to the unselected style; -1 means no
     * row has been chosen.
     */
    int _selPos = -1;
    GlobalActivity activity;
    PopupWindow popupWindow;
    boolean isPopUpShowing;
    /**
     * Menu entry parsed from the "jsonObject" extra; it stays null when there are no extras or
     * parsing fails, and then loadData adds no rows.
     */
    JSONObject jsonObject;
    /**
     * Sort mode taken from the menu JSON's "subsectionsorting" key (optInt gives 0 when the key is
     * absent); it picks the sort in loadData and is forwarded to the next screen.
     */
    int subsectionsorting;
    /**
     * Parent id from the intent, 0 when absent; together with the menu id it selects the rows to
     * fetch.
     */
    private int parentMenuDtlsId = 0;
    private int menuid = 0;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listtemplatewithcms);
        activity = this;
        // Init must run before loadData, because loadData adds rows to the lstview that Init looks
        // up; the extras must be read first as well, or jsonObject is still null.
        Init();
        if (getIntent().getExtras() != null) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                subsectionsorting = jsonObject.optInt("subsectionsorting");
                parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId", 0);
            } catch (Exception e) {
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
        // Container that loadData fills with one view per row; rows are added directly rather than
        // through a ListView.
        lstview = (LinearLayout) findViewById(R.id.lstview);
        LinearLayout llHeaderRight = (LinearLayout) findViewById(R.id.llHeaderRight);
        // The right header button is shown and acts as the way back to HomeActivity.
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
        // Runs on every resume, including the first one after onCreate, so a pending notification
        // redirect takes over as soon as the screen is shown.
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
                // Each list element is one row, a JSONArray of field objects with "TitleID" and
                // "value" keys, as HeadingComparator reads them.
                ArrayList<JSONArray> jsonArray = objDatabase.getListWithCMS(parentMenuDtlsId, jsonObject.optInt("id"),
                        subsectionsorting);
                TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
                // Html.fromHtml renders any markup in the menu name instead of showing it as raw
                // text.
                txtHeaderCenter.setText(Html.fromHtml(jsonObject.optString("menus")));
                txtHeaderCenter.setVisibility(View.VISIBLE);
                utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);
                // The sort runs before the null check below, so with sorting on, a null result
                // makes Collections.sort throw, the catch absorbs it, and no rows are shown.
                if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
                    Collections.sort(jsonArray, new HeadingComparator());
                }
                if (jsonArray != null) {
                    AdpListCMS adapter = new AdpListCMS(this, jsonArray);
                    if (adapter.getCount() > 0) {
                        // Clears earlier rows so that a repeated load does not add duplicates.
                        lstview.removeAllViews();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each row view is built fresh, with no recycled view and no parent,
                            // because it goes straight into the LinearLayout.
                            View v = adapter.getView(i, null, null);
                            // The row index is kept in the tag so the click handler can recover
                            // it; it is read back by parsing the tag's string form.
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
            // The txtName view's tag must hold a JSON object's text; if it does not, the parse
            // throws and the tap is ignored in the catch below.
            String jsonText = view.findViewById(R.id.txtName).getTag().toString();
            JSONObject jsonObject = new JSONObject(jsonText);
            String templateType = jsonObject.optString("templateType");
            if (templateType != null) {
                // A nested list opens a new copy of this screen with the tapped row as its menu
                // and that row's id as the parent id. This screen then finishes, so each level
                // replaces the one before it instead of piling up.
                if (templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_LIST)) {
                    Intent intent = new Intent(this, ListTemplateWithCMSActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("subsectionsorting", subsectionsorting);
                    intent.putExtra("parentMenuDtlsId", jsonObject.optInt("id"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                } else if (templateType.equalsIgnoreCase(Constants.TEMPLATETYPE_BROWSER)) {
                    // A browser row opens the pager with this screen's menu context and the tapped
                    // index. It is started for a result so that a FINISHWITHRESULT reply can close
                    // this screen too; any other templateType does nothing.
                    Intent intent = new Intent(activity, CMSViewPagerActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    intent.putExtra("subsectionsorting", subsectionsorting);
                    intent.putExtra("parentMenuDtlsId", parentMenuDtlsId);
                    intent.putExtra("menuid", menuid);
                    intent.putExtra("position", position);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, Constants.START_ACTIVITY_REQ_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the popup closes, the text of the row at _selPos goes back to the unselected style.
     */
    PopupWindow.OnDismissListener mPopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            popupWindow.dismiss();
            ((TextView) lstview.getChildAt(_selPos).findViewById(R.id.txtName))
                    .setTextAppearance(activity, R.style.RefereeContactTemplateListViewUnSelectedText);
        }
    };

    /**
     * Inflates the contact popup, loads its icons, and shows it full width and 300 px tall below
     * v. It is not focusable but accepts outside touches, so a touch elsewhere closes it. Each
     * action reads the popup's current text when it is tapped.
     */
    private void showPopUp(View v, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View viewPopup = layoutInflater.inflate(R.layout.item_popup, null);
        parsePopupData(viewPopup);

        popupWindow = new PopupWindow(viewPopup, LinearLayout.LayoutParams.MATCH_PARENT, 300);
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(mPopupDismissListener);
        popupWindow.setOutsideTouchable(true);
        Log.d("System out", "y pos:" + v.getY());
        popupWindow.showAsDropDown(v);
        isPopUpShowing = true;
        TextView txtPhone = (TextView) viewPopup.findViewById(R.id.txtPhone);
        txtPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + ((TextView) viewPopup.findViewById(R.id.txtPhone)).getText().toString()));
                startActivity(callIntent);
            }
        });
        ImageView imgCallBut = (ImageView) viewPopup.findViewById(R.id.imgCall);
        imgCallBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + ((TextView) viewPopup.findViewById(R.id.txtPhone)).getText().toString()));
                startActivity(callIntent);
            }
        });
        ImageView imgMessageBut = (ImageView) viewPopup.findViewById(R.id.imgMessage);
        imgMessageBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messaging app with the phone text as the address and a fixed body.
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", ((TextView) viewPopup.findViewById(R.id.txtPhone)).getText().toString());
                smsIntent.putExtra("sms_body", "text");
                startActivity(smsIntent);
            }
        });
        LinearLayout linEmail = (LinearLayout) viewPopup.findViewById(R.id.linEmail);
        linEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offers a chooser for sending mail to the address in txtEmail, with an empty
                // subject and body.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{((TextView) viewPopup.findViewById(R.id.txtEmail)).getText().toString()});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(i, ""));
            }
        });
        ImageView imgMap = (ImageView) viewPopup.findViewById(R.id.imgMap);
        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two address lines are joined with no separator between them to form the map
                // query.
                String map = "http://maps.google.co.in/maps?q="
                        + ((TextView) viewPopup.findViewById(R.id.txtAddress1)).getText().toString()
                        + ((TextView) viewPopup.findViewById(R.id.txtAddress2)).getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                startActivity(intent);
            }
        });
    }

    /**
     * Orders rows by the first field whose TitleID is FILED_HEADING_15, comparing lowercase text,
     * so "Beta" sorts after "alpha". A row with no such field compares as "" and so comes first.
     */
    class HeadingComparator implements Comparator<JSONArray> {
        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            String left = "", right = "";
            for (int i = 0; i < lhs.length(); i++) {
                JSONObject object = lhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_HEADING_15) {
                    left = object.optString("value").toLowerCase();
                    break;
                }
            }
            for (int i = 0; i < rhs.length(); i++) {
                JSONObject object = rhs.optJSONObject(i);
                if (object.optInt("TitleID") == Constants.FILED_HEADING_15) {
                    right = object.optString("value").toLowerCase();
                    break;
                }
            }
            return left.compareTo(right);
        }
    }

    private void parsePopupData(View view) {
        // Loads the four popup icons from remote images into their views through the inherited
        // display method, using the shared options.
        activity.display((ImageView) view.findViewById(R.id.imgCall),
                "http://images.clipartpanda.com/phone-call-icon-phone-icon-md.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgMessage),
                "https://cdn0.iconfinder.com/data/icons/Android-R2-png/512/Messages-Android-R.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgMap),
                "http://www.clipartbest.com/cliparts/9c4/eGG/9c4eGG5Mi.png", options);
        activity.display((ImageView) view.findViewById(R.id.imgEmail),
                "http://png-1.findicons.com/files/icons/1580/devine_icons_part_2/128/mail_2.png", options);
    }

    private void onBackPressEvent() {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP with NEW_TASK brings an existing HomeActivity to the front and drops the
        // screens above it; this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes home through onBackPressEvent, and the key event still reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressEvent();
        return super.onKeyDown(keyCode, event);
    }

    private void finishSubseqActivity(Intent data) {
        // Passes the same result code up, so the caller's onActivityResult repeats this step and
        // the whole chain closes in turn.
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
}
