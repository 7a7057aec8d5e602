/*
 * Shows a swipeable set of pages loaded from the local database for one menu entry, with a row of
 * dots marking the current page. onCreate reads the entry JSON, sort mode, parent id, menu id and
 * title from the intent, then Init finds the views and wires the back controls, and loadData
 * queries, sorts and binds the pages. The dot highlight follows the pager through
 * setCurrentPageIndicator. Back controls close the screen with a slide animation, and a
 * FINISHWITHRESULT result from a child closes this screen too.
 */
package com.ixsato.AFC;

import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.adapter.MyViewPagerAdapter;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.Sorting;
import com.ixsato.AFC.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPagerActivity extends GlobalActivity {
	private GlobalActivity activity;
	private MyViewPagerAdapter myViewPagerAdapter;
	private ViewPager viewpager;
	private LinearLayout llViewPagerIndicator;
	private JSONObject jsonObject;
	private ArrayList<JSONArray> jsonArray;
	private int parentMenuDtlsId = 0;
	private int menuid = 0;
	private int position = 0;
	int subsectionsorting;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		activity = this;

		if (getIntent().getExtras() != null) {
			try {
				// If the extra is missing or not valid JSON this throws, the remaining extras are
				// never read and keep their defaults, and jsonObject stays null so loadData shows
				// nothing.
				jsonObject = new JSONObject(getIntent().getStringExtra("jsonObject"));
				subsectionsorting = getIntent().getIntExtra("subsectionsorting", 0);
				parentMenuDtlsId = getIntent().getIntExtra("parentMenuDtlsId", 0);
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
		findViewById(R.id.linMenu).setOnClickListener(new View.OnClickListener() {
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
		// Utils.isNotif is a static flag, so a notification opened while this screen was in the
		// background redirects as soon as it is resumed.
		if (Utils.isNotif) {
			Utils.redirectToNotifDetail(ViewPagerActivity.this);
		}
	}

	/**
	 * Assumes one ImageView child per page, as loadData builds them; for example, position 2 with
	 * four dots highlights the third and resets the other three.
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

	private void loadData() {
		if (jsonObject != null) {
			try {
				// With template type 2 the sort mode is first looked up in the database, with the
				// intent value passed in, and pages come from the presentation query; otherwise
				// the intent's sort mode is used with the team detail query.
				if (PrefHelper.getInt(PrefHelper.TEMPLATE_TYPE, 0) == 2) {
					subsectionsorting = objDatabase.getSubSectionSorting(parentMenuDtlsId, menuid, subsectionsorting);
					jsonArray = objDatabase.getListClubDetail_Presentation(parentMenuDtlsId, menuid, subsectionsorting);
				} else {
					jsonArray = objDatabase.getListClubTeamDetail(parentMenuDtlsId, menuid, subsectionsorting);
				}

				JSONArray jsonArrayClubDetail = objDatabase.getClubCommonDetail(parentMenuDtlsId, menuid);

				final TextView txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
				txtHeaderCenter.setText(Html.fromHtml(title));
				txtHeaderCenter.setVisibility(View.VISIBLE);
				utils.setTextStyle(txtHeaderCenter, Constants.HEADER_TEXT_STYLE);
				if (jsonArray != null) {
				
					// INVISIBLE rather than GONE keeps the strip's height, so the layout does not
					// shift when there is only one page.
					if (jsonArray.size() == 1) {
						llViewPagerIndicator.setVisibility(View.INVISIBLE);
					}

					// Sorting happens in place before the adapter is built, so pages appear in
					// sorted order; any other sort id keeps the database order.
					if (subsectionsorting == Sorting.SORT_BY_NAME.getSortID()) {
						Collections.sort(jsonArray, new HeadingComparator());
					} else if (subsectionsorting == Sorting.SORT_BY_DATE.getSortID()) {
						Collections.sort(jsonArray, new CompareDate());

					}
					myViewPagerAdapter = new MyViewPagerAdapter(this, jsonArray, jsonArrayClubDetail, jsonObject);
					viewpager.setAdapter(myViewPagerAdapter);

					// Clears dots from an earlier load so the count matches jsonArray.size()
					// exactly.
					llViewPagerIndicator.removeAllViewsInLayout();
					int index = 0;
					Log.i("TAG", "Size:::::" + jsonArray.size());
					for (int i = 0; i < jsonArray.size(); i++) {
						ImageView ivPageIndicator = new ImageView(activity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(15, 0, 0, 0);
						ivPageIndicator.setLayoutParams(params);

						// index is 0, so the first dot starts highlighted to match the page
						// selected just below.
						if (i == index) {
							ivPageIndicator.setImageResource(R.drawable.indicator_selected);
						} else {
							ivPageIndicator.setImageResource(R.drawable.indicator);
						}
						llViewPagerIndicator.addView(ivPageIndicator);
					}

					viewpager.setCurrentItem(index, true);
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

	// Orders pages by the date field (TitleID 66)
	class CompareDate implements Comparator<JSONArray> {
		@Override
		public int compare(JSONArray lhs, JSONArray rhs) {
			Date convertedDateLeft = null;
			Date convertedDateRight = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			JSONObject object = null;
			int i = 0;
			// No break here, so if several fields carry the date TitleID the last one wins; an
			// unparseable value keeps the current time set just before parse.
			for (i = 0; i < lhs.length(); i++) {
				object = lhs.optJSONObject(i);

				if (object.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION) {
					convertedDateLeft = new Date();
					try {
						// Values are read as day/month/year; any other layout fails to parse.
						convertedDateLeft = dateFormat.parse(object.optString("value"));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
			}
			for (i = 0; i < rhs.length(); i++) {
				object = rhs.optJSONObject(i);

				if (object.optInt("TitleID") == Constants.FILED_DATE_PRESENTATION) {
					convertedDateRight = new Date();
					try {
						convertedDateRight = dateFormat.parse(object.optString("value"));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// An array without the date field compares as the earliest.
			if (convertedDateLeft == null || convertedDateRight == null)
				return (convertedDateLeft == null ? 0 : 1) - (convertedDateRight == null ? 0 : 1);
			// Both dates present: earlier dates sort first.
			return convertedDateLeft.compareTo(convertedDateRight);
		}
	}

	// Orders pages by the heading field (TitleID 64), case-insensitively
	class HeadingComparator implements Comparator<JSONArray> {
		@Override
		public int compare(JSONArray lhs, JSONArray rhs) {
			String textLeft = "";
			String textRight = "";
			JSONObject object = null;
			int i = 0;
			// The first heading field found is used; an array with none compares as the empty
			// string, which sorts before any non-empty heading.
			for (i = 0; i < lhs.length(); i++) {
				object = lhs.optJSONObject(i);

				if (object.optInt("TitleID") == Constants.FILED_TITLE_64_PRESENTATION) {
					// Lowercasing makes the order ignore case, so "apple" sorts before "Banana".
					textLeft = object.optString("value").toLowerCase();
					break;
				}
			}
			for (i = 0; i < rhs.length(); i++) {
				object = rhs.optJSONObject(i);

				if (object.optInt("TitleID") == Constants.FILED_TITLE_64_PRESENTATION) {
					textRight = object.optString("value").toLowerCase();
					break;
				}
			}
			return textLeft.compareTo(textRight);

		}

	}

	private void onBackPressEvent() {
		finish();
		// Must follow finish so the slide animation replaces the default closing transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onBackPressEvent();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result code FINISHWITHRESULT passes up the chain. An instance that receives FINISHWITHRESULT from a child also
	 * finishes with FINISHWITHRESULT, so a stack of these screens closes together.
	 */
	private void finishSubseqActivity(Intent intent) {
		// The result is set before finish so the calling screen receives it in its own
		// onActivityResult.
		setResult(Constants.FINISHWITHRESULT, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code from a child is ignored and this screen stays open.
		if (resultCode == Constants.FINISHWITHRESULT) {
			finishSubseqActivity(data);
		}
	}
}
