/*
 * Shows a set of CMS pages as a swipeable pager with a row of dot indicators below it. onCreate
 * reads the request from the intent extras, then Init finds the views and wires the header
 * buttons, then loadData fills the pager. The pages come from objDatabase, filtered by
 * parentMenuDtlsId, menuid and subsectionsorting, and may be sorted by heading. The intent's
 * position sets the first page shown. The back key and the header buttons close the screen, and a
 * child result of FINISHWITHRESULT closes it too, passing the data upward.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.adapter.MyListViewPagerAdapter;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CMS viewpager activity to handle swipe options
 */
public class CMSViewPagerActivity extends GlobalActivity {

	private ViewPager viewpager;
	private LinearLayout llViewPagerIndicator;
	private GlobalActivity activity;
	/**
	 * position is the page shown first and the dot marked as selected when the pager is built.
	 */
	private int parentMenuDtlsId = 0, menuid = 0, position = 0;
	String title = "";
	private MyListViewPagerAdapter myListViewPagerAdapter;
	private JSONObject jsonObject;
	int subsectionsorting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		activity = this;

		if (getIntent().getExtras() != null) {
			// If any read here throws, the extras after it are skipped and keep their defaults; if
			// the JSON parse fails, jsonObject stays null and loadData builds nothing.
			try {
				jsonObject = new JSONObject(getIntent().getStringExtra(
						"jsonObject"));
				subsectionsorting = getIntent().getIntExtra("subsectionsorting",
						0);
				parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId",
						0);
				position = getIntent().getIntExtra("position", 0);
				menuid = getIntent().getIntExtra("menuid", 0);
				title = getIntent().getStringExtra("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Init();
		loadData();
		activity.loadSlider();
	}

	private void Init() {
		LinearLayout linMenu = (LinearLayout) findViewById(R.id.linMenu);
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

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first, so a pending notification opens its detail
		// screen on top of this one.
		if (Utils.isNotif)
			Utils.redirectToNotifDetail(this);
	}

	/**
	 * Highlights only the dot at position and resets all others; it relies on every child being an
	 * ImageView added by loadData.
	 */
	private void setCurrentPageIndicator(int position) {
		for (int i = 0; i < llViewPagerIndicator.getChildCount(); i++) {
			ImageView imageView = (ImageView) llViewPagerIndicator
					.getChildAt(i);
			if (i == position)
				imageView.setImageResource(R.drawable.indicator_selected);
			else
				imageView.setImageResource(R.drawable.indicator);
		}
	}

	private void loadData() {
		if (jsonObject != null) {
			try {
				// jsonObject only decides whether loading runs; the pages come from this query,
				// one JSONArray per page.
				ArrayList<JSONArray> jsonArray = objDatabase.getListWithCMS(
						parentMenuDtlsId, menuid,subsectionsorting);
				TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
				txtHeaderCenter.setText(Html.fromHtml(title));
				txtHeaderCenter.setVisibility(View.VISIBLE);
				utils.setTextStyle(txtHeaderCenter,
						Constants.HEADER_TEXT_STYLE);
				// Heading order is applied only for this sorting value; otherwise the database
				// order is kept.
				if(subsectionsorting == Constants.SUBSECTIONSORTING_VALUE){
					Collections.sort(jsonArray, new HeadingComparator());
				}
				if (jsonArray != null) {

					// INVISIBLE keeps the row's space, so the layout does not shift when there is
					// only one page.
					if (jsonArray.size() == 1)
						llViewPagerIndicator.setVisibility(View.INVISIBLE);
					myListViewPagerAdapter = new MyListViewPagerAdapter(this,
							jsonArray);
					viewpager.setAdapter(myListViewPagerAdapter);
					// Clears any earlier dots so a second load does not double them.
					llViewPagerIndicator.removeAllViewsInLayout();
					for (int i = 0; i < jsonArray.size(); i++) {
						ImageView ivPageIndicator = new ImageView(activity);
						// Each dot is 30 by 30 pixels with a 7 pixel gap on its left.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,
								30);
						params.leftMargin = 7;
						ivPageIndicator.setLayoutParams(params);
						if (i == position)
							ivPageIndicator
									.setImageResource(R.drawable.indicator_selected);
						else
							ivPageIndicator
									.setImageResource(R.drawable.indicator);
						llViewPagerIndicator.addView(ivPageIndicator);
					}
					viewpager.setCurrentItem(position, true);
					viewpager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
									// This position is the listener's parameter, so the field used
									// at start-up is not changed by swiping.
									setCurrentPageIndicator(position);
								}

								@Override
								public void onPageScrolled(int positionOffset,
										float positionOffsetPixels,
										int positionOffsetPixelsInt) {
								}

								@Override
								public void onPageScrollStateChanged(int state) {
								}
							});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void onBackPressEvent() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes the screen and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onBackPressEvent();
		return super.onKeyDown(keyCode, event);
	}

	private void finishSubseqActivity(Intent data) {
		// The result must be set before finish() so the parent receives this code and data.
		setResult(Constants.FINISHWITHRESULT, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns FINISHWITHRESULT closes this screen too and passes its data up with the same
		// code. A whole chain of screens closes this way.
		if (resultCode == Constants.FINISHWITHRESULT) {
			finishSubseqActivity(data);
		}
	}
	
	/**
	 * Orders pages by the text of the entry whose TitleID is FILED_HEADING_15, ignoring case. For
	 * example, "Beta" and "alpha" become "beta" and "alpha", so the "alpha" page comes first. A
	 * page with no such entry counts as "" and sorts before all others.
	 */
	class HeadingComparator implements Comparator<JSONArray> {
		@Override
		public int compare(JSONArray leftObject, JSONArray rightObject) {

			String leftHeading = "";
			String rightHeading = "";
			JSONObject object;

			for (int i = 0; i < leftObject.length(); i++) {
				object = leftObject.optJSONObject(i);
				if (object.optInt("TitleID") == Constants.FILED_HEADING_15) {
					leftHeading = object.optString("value").toLowerCase();
					break;
				}
			}

			for (int i = 0; i < rightObject.length(); i++) {
				object = rightObject.optJSONObject(i);
				if (object.optInt("TitleID") == Constants.FILED_HEADING_15) {
					rightHeading = object.optString("value").toLowerCase();
					break;
				}
			}

			return leftHeading.compareTo(rightHeading);
		}
	}
}
