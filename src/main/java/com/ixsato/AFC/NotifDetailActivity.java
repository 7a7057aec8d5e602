/*
 * Shows the detail pages of one notification in a swipeable pager with a row of dot indicators
 * below it. onCreate reads the ids passed as string extras and sets ReadUnreadFlag to 0 for the
 * matching Notification row. It then calls Init, which wires the back controls and looks up the
 * header title, and after that loadData, which needs the views Init found. loadData fetches the
 * pages, sorts them by heading and adds one dot per page. When this screen closes, the
 * notification list is opened first unless a non-empty jsonObject extra was passed.
 */
package com.ixsato.AFC;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.adapter.MyListViewPagerAdapter;
import com.ixsato.AFC.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifDetailActivity extends GlobalActivity{

    /**
     * Holds this same activity; it serves as the context for the indicator views and as the
     * receiver of loadSlider.
     */
    private GlobalActivity activity;
    private ViewPager viewpager;
    private MyListViewPagerAdapter myListViewPagerAdapter;
    private LinearLayout llViewPagerIndicator;
    /**
     * Parsed from jstring, the raw jsonObject extra; onBackPressEvent checks both to decide
     * whether to reopen the list.
     */
    private JSONObject jsonObject;
    String jstring;
    /**
     * Ids from the intent extras; each stays 0 when its extra is missing or blank, or when an
     * earlier one fails to parse.
     */
    private int parentMenuDtlsId = 0;
    private int recordid = 0;
    private int notifid = 0;
    private int menuid = 0;
    /**
     * Page opened first and dot drawn as selected; nothing here changes it from 0.
     */
    private int position = 0;
    /**
     * Header text; Init replaces it with the menu name when a Menu row matches menuid.
     */
    String title="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listviewpager);
        activity=this;

        // With no extras at all, every id stays 0 and jstring stays null, so going back opens the
        // notification list.
        if (getIntent().getExtras()!=null) {
            try {
                jstring = getIntent().getStringExtra("jsonObject");
                jsonObject = jstring == null ? new JSONObject() : new JSONObject(jstring);

                // A null or empty extra gives 0; otherwise the value is trimmed and parsed, so "
                // 42 " gives 42. Non-numeric text throws into the catch, leaving the later ids at
                // 0 and skipping the read update.
                parentMenuDtlsId = getIntent().getStringExtra("parentMenuDtlsId") == null ? 0 : getIntent().getStringExtra("parentMenuDtlsId").isEmpty() ? 0 : Integer.parseInt(getIntent().getStringExtra("parentMenuDtlsId").trim());
                recordid = getIntent().getStringExtra("recordid") == null ? 0 : getIntent().getStringExtra("recordid").isEmpty() ? 0 : Integer.parseInt(getIntent().getStringExtra("recordid").trim());
                String nid = getIntent().getStringExtra("notif_id");
                notifid = nid == null ? 0 : nid.isEmpty() ? 0 : Integer.parseInt(nid.trim());
                menuid = getIntent().getStringExtra("menuId") == null ? 0 : getIntent().getStringExtra("menuId").isEmpty() ? 0 : Integer.parseInt(getIntent().getStringExtra("menuId").trim());
                title = "Artical";

                // mark the notification as read
                ContentValues cv = new ContentValues();
                cv.put("ReadUnreadFlag", 0);
                SQLiteDatabase db = objDatabase.getWritableDatabase();
                // String.valueOf turns a null nid into the text "null" rather than throwing.
                db.update("Notification", cv, "notif_id=?", new String[]{String.valueOf(nid)});
                db.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Init must come first because loadData uses the viewpager, indicator row and title that
        // Init sets.
        Init();
        loadData();
        activity.loadSlider();

    }

    private void Init() {
        LinearLayout linMenu = (LinearLayout)findViewById(R.id.linMenu);
        linMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressEvent();
            }
        });
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        llViewPagerIndicator = (LinearLayout) findViewById(R.id.llViewPagerIndicator);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressEvent();
            }
        });

        // header title is the menu's name
        SQLiteDatabase db = objDatabase.getReadableDatabase();
        // menuid is joined straight into the where clause; when no row matches, title keeps the
        // text set in onCreate.
        Cursor cursor = db.query("Menu",new String[]{"menus"},"id=" + menuid,null,null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            title = cursor.getString(0);
        }
        cursor.close();
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Assumes every child of the indicator row is an ImageView in page order, as loadData adds
     * them, so child i stands for page i.
     */
    private void setCurrentPageIndicator(int position) {
        for (int i = 0; i < llViewPagerIndicator.getChildCount(); i++) {
            ImageView imageView = (ImageView) llViewPagerIndicator.getChildAt(i);

            if (i == position) {
                imageView.setImageResource(R.drawable.indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.indicator);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        try {


            Log.i("TAG","PARENT MENU ID:"+parentMenuDtlsId);
            Log.i("TAG","MENU ID:"+menuid);
            // Each JSONArray is one pager page, and its elements carry the TitleID and value
            // fields that the comparators read.
            ArrayList<JSONArray> jsonArray = objDatabase.getNotifListWithDtls(parentMenuDtlsId,recordid);

            TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
            // The title goes through Html.fromHtml, so markup in the menu name is rendered rather
            // than shown as text.
            txtHeaderCenter.setText(Html.fromHtml(title));
            txtHeaderCenter.setVisibility(View.VISIBLE);
            utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);

            // Orders pages by heading text, ascending; HeadingComparator has the details.
            Collections.sort(jsonArray, new NotifDetailActivity.HeadingComparator());

            if (jsonArray != null) {
                // An empty result shows the alert, but the adapter is still set with no pages and
                // no dots. A single page hides the dot row, though its one dot is still added.
                if (jsonArray.size() == 0) {
                    cm.showAlert("This Content Has Been Removed");
                }
                else if (jsonArray.size() == 1) {
                    llViewPagerIndicator.setVisibility(View.INVISIBLE);
                }

                myListViewPagerAdapter = new MyListViewPagerAdapter(this, jsonArray);
                viewpager.setAdapter(myListViewPagerAdapter);

                // Clears old dots so a second load does not append to them.
                llViewPagerIndicator.removeAllViewsInLayout();
                for (int i = 0; i < jsonArray.size(); i++) {
                    ImageView ivPageIndicator = new ImageView(activity);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 10 pixel left margin spaces the dots apart.
                    params.setMargins(10, 0, 0, 0);
                    ivPageIndicator.setLayoutParams(params);

                    if (i == position) {
                        ivPageIndicator.setImageResource(R.drawable.indicator_selected);
                    } else {
                        ivPageIndicator.setImageResource(R.drawable.indicator);
                    }
                    llViewPagerIndicator.addView(ivPageIndicator);
                }

                viewpager.setCurrentItem(position, true);
                // The listener's position parameter hides the field; each swipe passes the newly
                // selected page index to setCurrentPageIndicator.
                viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        setCurrentPageIndicator(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * A screen opened from the list gets the row's object as the jsonObject extra. Only a launch
	 * without it, or with an empty object, reopens the list, with isFromNotif set so back from
	 * there goes home.
	 */
	private void onBackPressEvent() {
        if(jstring == null || jsonObject.length() == 0){
            Intent i = new Intent(NotifDetailActivity.this,NotificationActivity.class);
            i.putExtra("isFromNotif",true);
            startActivity(i);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
	}

	/**
	 * The back key runs onBackPressEvent and then still passes the event on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onBackPressEvent();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Result code FINISHWITHRESULT closes this screen and passes the same code and data up, so a stack of
	 * screens unwinds in one go.
	 */
	private void finishSubseqActivity(Intent intent) {
		setResult(Constants.FINISHWITHRESULT,intent);
		finish();
	}
	
	/**
	 * Only FINISHWITHRESULT is acted on; any other result code leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Constants.FINISHWITHRESULT)
			finishSubseqActivity(data);	
	}

	/**
	 * Matches the tapped view by id; ids other than btnOkPopup are ignored.
	 */
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btnOkPopup:
			cm.hide();
			break;
		}
	}

    /**
     * Orders pages by the value of their first element whose TitleID equals FILED_DATE_17. A page
     * without such an element compares with an empty string.
     */
    class HeadingDateComparator implements Comparator<JSONArray> {
        @Override
        public int compare(JSONArray o1, JSONArray o2) {
            String dt1 = "", dt2 = "";
            for (int i = 0; i < o1.length(); i++) {
                JSONObject j = o1.optJSONObject(i);
                if (j.optInt("TitleID") == Constants.FILED_DATE_17) {
                    dt1 = j.optString("value").toLowerCase();
                    break;
                }
            }

            for (int i = 0; i < o2.length(); i++) {
                JSONObject j = o2.optJSONObject(i);
                if (j.optInt("TitleID") == Constants.FILED_DATE_17) {
                    dt2 = j.optString("value").toLowerCase();
                    break;
                }
            }

            // strip the ordinal suffix before parsing
            String parseDtPatter = "(?:st|nd|rd|th)";
            // Only the first match is removed, so "21st march 2020" becomes "21 march 2020", which
            // fits the dd MMMM yyyy pattern below.
            dt1 = dt1.replaceFirst(parseDtPatter, "");
            dt2 = dt2.replaceFirst(parseDtPatter, "");

            Log.d("System out", "left: " + dt1 + ", right: " + dt2);

            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
            Date Pdate = null,Qdate = null;
            try {

                Pdate = df.parse(dt1);
                Qdate = df.parse(dt2);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // The arguments are reversed so that later dates sort first.
            return Qdate.compareTo(Pdate);
        }
    }

    /**
     * Compares pages by the lowercased value of their first element whose TitleID equals
     * FILED_HEADING_48. A page lacking that element uses "" and sorts first.
     */
    class HeadingComparator implements Comparator<JSONArray>{
        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            String dt1 = "", dt2 = "";
            for (int i = 0; i < lhs.length(); i++) {
                JSONObject j = lhs.optJSONObject(i);
                if (j.optInt("TitleID") == Constants.FILED_HEADING_48) {
                    dt1 = j.optString("value").toLowerCase();
                    break;
                }
            }

            for (int i = 0; i < rhs.length(); i++) {
                JSONObject j = rhs.optJSONObject(i);
                if (j.optInt("TitleID") == Constants.FILED_HEADING_48) {
                    dt2 = j.optString("value").toLowerCase();
                    break;
                }
            }

            // Lexicographic order on lowercased text, so "Budget" and "annual" compare as "budget"
            // against "annual", giving a positive result and putting annual first.
            return dt1.compareTo(dt2);
        }
    }
}
