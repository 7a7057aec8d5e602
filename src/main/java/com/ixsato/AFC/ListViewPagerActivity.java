/*
 * Shows a list section as swipeable pages, one page per record, with a row of dot indicators
 * below. onCreate reads the ids, sort mode, start page and title from intent extras, then Init
 * wires the views before loadData runs. loadData fetches the records from objDatabase and may sort
 * them by heading text or by date. It then sets MyListViewPagerAdapter, builds one dot per page
 * and opens the requested page. A page-change listener keeps the selected dot in step, and the
 * back key and both back controls simply finish the screen.
 */
package com.ixsato.AFC;

import android.content.Intent;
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

public class ListViewPagerActivity extends GlobalActivity {
    private GlobalActivity activity;
    private ViewPager viewpager;
    private MyListViewPagerAdapter myListViewPagerAdapter;
    private LinearLayout llViewPagerIndicator;
    private JSONObject jsonObject;
    /**
     * Chooses the sort in loadData: SUBSECTIONSORTING_VALUE sorts by heading,
     * SUBSECTIONSORTING_DATE sorts by date, and any other value keeps database order.
     */
    int subsectionsorting;
    private int parentMenuDtlsId = 0;
    private int menuid = 0;
    /**
     * Index of the page to show first and of the dot drawn as selected.
     */
    private int position = 0;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listviewpager);
        activity = this;
        if (getIntent().getExtras() != null) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
                // Unlike the JSON object, these values come from separate intent extras, and each
                // int defaults to 0 when absent.
                subsectionsorting = getIntent().getIntExtra("subsectionsorting", 0);
                parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId", 0);
                position = getIntent().getIntExtra("position", 0);
                menuid = getIntent().getIntExtra("menuid", 0);
                title = getIntent().getStringExtra("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Init must run first, because loadData uses viewpager and llViewPagerIndicator.
        Init();
        loadData();
        activity.loadSlider();
    }

    private void Init() {
        LinearLayout linMenu;
        linMenu = (LinearLayout) findViewById(R.id.linMenu);
        linMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressEvent();
            }
        });

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        llViewPagerIndicator = (LinearLayout) findViewById(R.id.llViewPagerIndicator);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressEvent();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNotif) {
            Utils.redirectToNotifDetail(this);
        }
    }

    /**
     * Marks only the dot at position as selected; with 3 dots and position 1, dots 0 and 2 get the
     * plain drawable.
     */
    private void setCurrentPageIndicator(int position) {
        for (int i = 0; i < llViewPagerIndicator.getChildCount(); i++) {
            ImageView ivIndicator = ((ImageView) llViewPagerIndicator.getChildAt(i));
            if (i == position) {
                ivIndicator.setImageResource(R.drawable.indicator_selected);
            } else {
                ivIndicator.setImageResource(R.drawable.indicator);
            }
        }
    }

    private void loadData() {
        if (jsonObject != null) {
            try {
                Log.i("TAG","PARENT MENU ID:"+parentMenuDtlsId);
                Log.i("TAG","MENU ID:"+menuid);
                // Each element is one page's JSONArray of field objects.
                ArrayList<JSONArray> array = objDatabase.getListWithShortDtlsWithIncHeaderSize(parentMenuDtlsId, menuid, subsectionsorting);
                TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
                // The header shows the "title" extra as HTML, not a field of the JSON object.
                txtHeaderCenter.setText(Html.fromHtml(title));
                txtHeaderCenter.setVisibility(View.VISIBLE);

                utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);
                if (subsectionsorting == Constants.SUBSECTIONSORTING_VALUE) {
                    Collections.sort(array, new HeadingComparator());
                } else if (subsectionsorting == Constants.SUBSECTIONSORTING_DATE) {
                    Collections.sort(array, new HeadingDateComparator());
                }
                if (array != null) {
                    // With a single page the dots are hidden; INVISIBLE still reserves their
                    // space.
                    if (array.size() == 1) {
                        llViewPagerIndicator.setVisibility(View.INVISIBLE);
                    }

                    myListViewPagerAdapter = new MyListViewPagerAdapter(this, array);
                    viewpager.setAdapter(myListViewPagerAdapter);
                    // Old dots are removed so that a rebuild does not duplicate them.
                    llViewPagerIndicator.removeAllViewsInLayout();
                    for (int i = 0; i < array.size(); i++) {

                        ImageView ivIndicator = new ImageView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Each dot gets a 10 px left margin, given in raw pixels.
                        params.setMargins(10, 0, 0, 0);
                        ivIndicator.setLayoutParams(params);

                        if (i == position) {
                            ivIndicator.setImageResource(R.drawable.indicator_selected);
                        } else {
                            ivIndicator.setImageResource(R.drawable.indicator);
                        }

                        llViewPagerIndicator.addView(ivIndicator);
                    }
                    // position should be a valid page index so that it matches the dot marked
                    // selected in the loop above.
                    viewpager.setCurrentItem(position, true);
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The back key, the menu area and the back image all finish this screen the same way.
     */
    private void onBackPressEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressEvent();
        return super.onKeyDown(keyCode, event);
    }

    private void finishSubseqActivity(Intent data) {
        setResult(Constants.FINISHWITHRESULT, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code FINISHWITHRESULT is passed up unchanged and this screen finishes, so the whole chain
        // closes.
        if (resultCode == Constants.FINISHWITHRESULT) {
            finishSubseqActivity(data);
        }
    }

    /**
     * Orders pages by the first field whose TitleID is FILED_HEADING_48 or FILED_HEADING_55,
     * ignoring case.
     */
    class HeadingComparator implements Comparator<JSONArray> {

        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            int i;
            String left = "", right = "";
            for (i = 0; i < lhs.length(); i++) {
                JSONObject jsonObject = lhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_HEADING_48 || jsonObject.optInt("TitleID") == Constants.FILED_HEADING_55) {
                    left = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }

            for (i = 0; i < rhs.length(); i++) {
                JSONObject jsonObject = rhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_HEADING_48 || jsonObject.optInt("TitleID") == Constants.FILED_HEADING_55) {
                    right = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }
            // A page with no heading field compares as "" and comes before any page with a
            // heading; "Zeta" and "alpha" give "alpha" first.
            return left.compareTo(right);
        }
    }

    /**
     * Orders pages by the date text in their FILED_DATE_17 field.
     */
    class HeadingDateComparator implements Comparator<JSONArray> {

        @Override
        public int compare(JSONArray lhs, JSONArray rhs) {
            String left = "";
            String right = "";
            int i;
            for (i = 0; i < lhs.length(); i++) {
                JSONObject jsonObject = lhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_DATE_17) {
                    left = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }

            for (i = 0; i < rhs.length(); i++) {
                JSONObject jsonObject = rhs.optJSONObject(i);
                if (jsonObject.optInt("TitleID") == Constants.FILED_DATE_17) {
                    right = jsonObject.optString("value").toLowerCase();
                    break;
                } else
                    continue;
            }
            // Drop the ordinal suffix of the day so the date can be parsed
            String myCompilePattern = "(?<=\\d)(?:st|nd|rd|th)";
            // replaceFirst removes only the first match right after a digit, so "3rd march 2016"
            // becomes "3 march 2016" and "4 august 2016" stays as it is.
            left = left.replaceFirst(myCompilePattern, "");
            right = right.replaceFirst(myCompilePattern, "");
            Log.d("System out", "left: " + left + ", right: " + right);
            // "dd MMMM yyyy" expects the full English month name after the day, as in "3 march
            // 2016".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            Date dt = null;
            Date dt1 = null;
            try {
                // parse with a ParsePosition returns null on text it cannot read instead of
                // throwing, so unreadable dates reach the null check below.
                dt = simpleDateFormat.parse(left, new ParsePosition(0));
                dt1 = simpleDateFormat.parse(right, new ParsePosition(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Newest date first; a page without a readable date goes last
            if (dt == null || dt1 == null)
                return (dt1 == null ? 0 : 1) - (dt == null ? 0 : 1);
            // For lhs "3 march 2016" and rhs "4 august 2016", rhs is later, so the result is
            // positive and rhs sorts first.
            return dt1.compareTo(dt);
        }
    }
}
