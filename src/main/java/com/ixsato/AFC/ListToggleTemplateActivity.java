/*
 * Shows a menu section's records as an animated expandable list: each group row shows a record's
 * "value" text, and its single child row shows that record's "expandDetail" fields. onCreate reads
 * the menu JSON from the intent extra, wires the views in Init, then calls loadData. loadData
 * queries objDatabase and posts to handler, which copies the rows and binds a new ExampleAdapter
 * to expListview. The group click listener collapses the group at expandgroupPos, expands the
 * tapped group after a short delay, and keeps the arrow icons and text style in step. The back key
 * and the header's right button both open HomeActivity and finish this screen.
 */
package com.ixsato.AFC;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsato.AFC.adapter.AdpList;
import com.ixsato.AFC.utils.AnimatedExpandableListView;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.ScrollViewExt;
import com.ixsato.AFC.utils.SingleInstance;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListToggleTemplateActivity extends GlobalActivity {
    LinearLayout lstview;
    GlobalActivity activity;
    JSONArray jsonArray;
    AdpList adapter;
    JSONObject jsonObject;
    ScrollViewExt scroll;
    PopupWindow popupWindow;
    /**
     * subsectionsorting is read from the intent JSON and passed to the database query as the sort
     * mode.
     */
    int _selPos = -1, subsectionsorting;
    /**
     * Set from the intent JSON in loadData; it stays 0 until then.
     */
    private int parentMenuDtlsId = 0;
    Button btnLoadMore;
    /**
     * Row count of the last query; it bounds the copy loop in getStartEndJSONArray.
     */
    int totalCount = 0;
    /**
     * Receives rows appended by getStartEndJSONArray on each handler message.
     */
    JSONArray tempjsonArray = new JSONArray();
    ExampleAdapter exampleadapter;
    DisplayMetrics metrics = new DisplayMetrics();
    boolean scollFlag = false;

    AnimatedExpandableListView expListview;

    /**
     * The handler is built when the field is initialised, so handleMessage runs on the UI thread.
     * loadData and the Load More button both send message 0, and the message contents are ignored.
     * Each message hides the progress dialog, copies rows, then binds a fresh adapter.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            cm.hide();
            getStartEndJSONArray();
            bindData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listtoggletemplate);
        activity = this;
        // metrics is filled with the default display's size before any view work.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Init must run before loadData, because the handler message posted by loadData binds to
        // expListview, which Init looks up.
        Init();

        if (getIntent().getExtras() != null) {
            try {
                // The "jsonObject" extra carries JSON text; if it is absent or malformed, the
                // exception is printed and jsonObject stays null.
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                subsectionsorting = jsonObject.optInt("subsectionsorting");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
        // The header title is the "menus" field rendered as HTML.
        txtHeaderCenter.setText(Html.fromHtml(jsonObject.optString("menus")));
        txtHeaderCenter.setVisibility(View.VISIBLE);

        utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);

        loadData();
        activity.loadSlider();


    }

    private void Init() {
        LinearLayout linMenu;
        linMenu = (LinearLayout) findViewById(R.id.linMenu);
        linMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.sliderMenu(v, 1);
            }
        });
        btnLoadMore = (Button) findViewById(R.id.btnLoadMore);
        // Load More shows "LOADING...", disables itself and re-runs the handler's copy-and-bind
        // step.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnLoadMore.setText("LOADING...");
                btnLoadMore.setEnabled(false);
                handler.sendEmptyMessage(0);
            }
        });

        expListview = (AnimatedExpandableListView) findViewById(R.id.expListview);
        expListview.setOnGroupClickListener(mGroupClickListener);

        ViewTreeObserver vto = expListview.getViewTreeObserver();

        // The global layout listener fires on every layout pass, so the group indicator bounds
        // follow width changes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // This puts the group indicator in the rightmost 40 px; for example, a list at
                // left 0 that is 1080 px wide gets bounds 1040 to 1080.
                expListview.setIndicatorBounds(expListview.getRight() - 40, expListview.getWidth());
            }
        });
        LinearLayout llHeaderRight = (LinearLayout) findViewById(R.id.llHeaderRight);
        llHeaderRight.setVisibility(View.VISIBLE);
        // The header's right button takes the same path as the back key.
        llHeaderRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressEvent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While Utils.isNotif is set, every resume of this screen redirects to the notification
        // detail.
        if (Utils.isNotif) {
            Utils.redirectToNotifDetail(this);
        }
    }

    private void loadData() {
        if (jsonObject != null) {
            Log.v("Response of Toggle", jsonObject.toString());
            try {
                // Both ids come from the intent JSON; "id" is also stored in SingleInstance as the
                // selected menu before the query runs.
                parentMenuDtlsId = jsonObject.optInt("parentMenuDtlsId");
                SingleInstance.getInstance().setSelectedMenuId(jsonObject.optInt("id"));
                // The progress dialog shown here is hidden by the handler on success, or by the
                // catch block below if the query throws.
                cm.show("");
                jsonArray = objDatabase.getListToggleDetail(parentMenuDtlsId, jsonObject.optInt("id"), subsectionsorting);
                Log.d("TAG----------------", "TAG :JsonArray"+jsonArray.toString());

                totalCount = jsonArray.length();

                Log.d("TAG----------------", String.valueOf(totalCount));
                // Binding is handed to the handler instead of running inline.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
                cm.hide();
                Log.v("Response of Toggle", String.valueOf(jsonArray));
            }
        }
    }

    /**
     * Appends rows from index start up to totalCount onto tempjsonArray; with start 0 and 5 rows
     * it copies indexes 0 to 4. If an exception is thrown partway, the rows copied before it stay
     * appended.
     */
    private void getStartEndJSONArray() {
        try {
            int end = totalCount;
            for (int i = start; i < end; i++) {
                tempjsonArray.put(jsonArray.getJSONObject(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindData() {
        try {
            // Each call builds a new adapter over the whole jsonArray, passing the menu "id" from
            // the intent JSON.
            exampleadapter = new ExampleAdapter(this, jsonArray, jsonObject.optInt("id"));
            expListview.setAdapter(exampleadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK brings an existing HomeActivity forward and removes
     * the activities above it; this screen then finishes itself.
     */
    private void onBackPressEvent() {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first runs the home navigation and then still passes the event to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressEvent();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the received result to the caller and closes, so a FINISHWITHRESULT result travels up
     * the chain.
     */
    private void finishSubseqActivity(Intent data) {
        setResult(Constants.FINISHWITHRESULT, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code FINISHWITHRESULT makes each activity in the chain pass the same result on and finish, so
        // a deep screen can close back to where it was started.
        if (resultCode == Constants.FINISHWITHRESULT) {
            finishSubseqActivity(data);
        }
    }


    private static class GroupItem {
        String question;
        List<ChildItem> items = new ArrayList<>();
    }

    private static class ChildItem {
        String answer;
    }

    /**
     * Caches the three containers of a child row so that recycled rows skip findViewById; it is
     * stored as the view's tag.
     */
    private static class ChildHolder {
        LinearLayout ll_expandView, ll_expandView1, ll_expandView2;
    }

    private static class GroupHolder {
        TextView txtName;
    }

    /**
     * Each entry in items is one group with exactly one child, and the group and its child read
     * the same JSONObject.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        JSONArray items;

        int menuId;

        public ExampleAdapter(Context context, JSONArray items, int menuId) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.menuId = menuId;
        }

        public void setData(JSONArray items) {
            this.items = items;
        }

        /**
         * childPosition is ignored and the group's own object is returned; an out-of-range index
         * prints the JSONException and returns null.
         */
        public JSONObject getChild(int groupPosition, int childPosition) {
            JSONObject jObj = null;
            try {
                jObj = (JSONObject) items.get(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObj;

        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        /**
         * Recycles convertView when possible, then rebuilds the detail fields from the group
         * object every time.
         */
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolder holder;
            final JSONObject jsonMain = getChild(groupPosition, childPosition);

            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.item_list_child, parent, false);
                holder.ll_expandView = (LinearLayout) convertView.findViewById(R.id.ll_expandView);
                holder.ll_expandView1 = (LinearLayout) convertView.findViewById(R.id.ll_expandView1);
                holder.ll_expandView2 = (LinearLayout) convertView.findViewById(R.id.ll_expandView2);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            Log.d("ItemArray", items.toString());
            try {
                // The single child of a group shows the group's "expandDetail" fields
                holder.ll_expandView1.removeAllViewsInLayout();
                // Both containers are emptied first because a recycled row still holds the fields
                // added for an earlier group; without this, fields would stack up.
                holder.ll_expandView2.removeAllViewsInLayout();
                // If "expandDetail" is missing, optString gives an empty string, the JSONArray
                // constructor throws, and the catch leaves the child row empty.
                JSONArray jExpandArry = new JSONArray(jsonMain.optString("expandDetail"));
                if (jExpandArry != null && jExpandArry.length() > 0) {
                    for (int i = 0; i < jExpandArry.length(); i++) {
                        JSONObject json = jExpandArry.getJSONObject(i);
                        // Every detail entry is rendered into ll_expandView1 by
                        // utils.setFieldsData, in array order.
                        utils.setFieldsData(json, holder.ll_expandView1, "", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Fixed at one child per group, which matches getChild ignoring the child index.
         */
        public int getRealChildrenCount(int groupPosition) {
            return 1;
        }

        public JSONObject getGroup(int groupPosition) {
            JSONObject jObj = null;
            try {
                jObj = (JSONObject) items.get(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jObj;
        }

        public int getGroupCount() {
            return items.length();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Fills the group label and picks its style from the expanded state.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            JSONObject item = getGroup(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.item_list_group, parent, false);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);

                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            String value = item.optString("value");
            // A blank or whitespace-only "value" hides the label instead of showing an empty line.
            if (value != null && value.trim().length() > 0) {
                // The value is unescaped and passed through Utils.replaceString before it is
                // rendered as HTML.
                holder.txtName.setText(Html.fromHtml(Utils.replaceString(Utils.unescape(value))));
                holder.txtName.setVisibility(View.VISIBLE);
            } else {
                holder.txtName.setVisibility(View.GONE);
            }
            // The label's tag keeps the full record JSON as a string.
            holder.txtName.setTag(item.toString());

            // Expanded groups use size 34 bold in the app colour. Integer.toHexString includes
            // alpha, so 0xFF1A2B3C gives "#ff1a2b3c". Collapsed groups use the record's own
            // "fontFormat".
            if (isExpanded)
                utils.setTextStyle(holder.txtName, "34,bold,#" + Integer.toHexString(getResources().getColor(R.color.app_color)));
            else
                utils.setTextStyle(holder.txtName, item.optString("fontFormat"));
            return convertView;
        }

        /**
         * Ids are the positions themselves, as returned by getGroupId and getChildId.
         */
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Rotates the view about its centre over 250 ms, and fillAfter keeps the final angle.
     * clearAnimation drops any rotation still running, and a null view is ignored.
     */
    public void startRotateAnim(View v, final float from, final float to) {
        if (v != null) {
            v.clearAnimation();
            v.setVisibility(View.VISIBLE);
            RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(250);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        }
    }

    ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // expandgroupPos is an int field, so it starts at 0 and the first tap checks group 0.
            if (expListview.isGroupExpanded(expandgroupPos)) {
                expListview.collapseGroupWithAnimation(expandgroupPos);
                // getChildAt indexes only the visible rows, so the first visible flat position is
                // subtracted; if the group is scrolled off screen, ll is null and no arrow
                // rotates.
                View ll = expListview.getChildAt(expListview.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(expandgroupPos)) - expListview.getFirstVisiblePosition());
                if (ll != null) {
                    ImageView imgArrw = (ImageView) ll.findViewById(R.id.imgArrw);
                    startRotateAnim(imgArrw, 90f, 0f);
                }
            }

            if (!expListview.isGroupExpanded(groupPosition)) {
                TextView textView = (TextView) v.findViewById(R.id.txtName);
                // The tapped label is recoloured straight away, before the delayed expansion.
                textView.setTextColor(getResources().getColor(R.color.header_bg));

                final Handler hand = new Handler();
                // Expansion runs 10 ms later on the main looper. The arrow turns to 90 degrees and
                // expandgroupPos records the newly opened group.
                hand.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (v != null) {
                            ImageView imgArrw = (ImageView) v.findViewById(R.id.imgArrw);
                            startRotateAnim(imgArrw, 0f, 90f);
                        }
                        expListview.expandGroupWithAnimation(groupPosition);
                        expandgroupPos = groupPosition;
                    }
                }, 10);
            }
            // Returning true consumes the click, so the list's default expand or collapse does not
            // also run.
            return true;
        }
    };

    /**
     * Orders records, each a JSONArray of field objects, by the first field whose TitleID is one
     * of the three committee constants.
     */
    class HeadingComparator implements Comparator<JSONArray> {

        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            int i;
            String left = "", right = "";
            for (i = 0; i < lhs.length(); i++) {
                JSONObject jsonObject = lhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_6 || jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_23 || jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_29) {
                    left = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }

            for (i = 0; i < rhs.length(); i++) {
                JSONObject jsonObject = rhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_6 || jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_23 || jsonObject.optInt("TitleID") == Constants.FILED_COMMITTEE_29) {
                    right = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }
            // Values are compared in lower case, so "Beta" and "alpha" give "alpha" before "beta".
            // A record with no matching field compares as "" and sorts before any record with
            // text.
            return left.compareTo(right);
        }
    }

    /**
     * Index of the group last expanded by the click listener.
     */
    int expandgroupPos;
    /**
     * First row index copied by getStartEndJSONArray.
     */
    private int start = 0;
}
