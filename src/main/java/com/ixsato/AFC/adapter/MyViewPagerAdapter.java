/*
 * A ViewPager adapter that builds one page per JSONArray. Each page shows the same shared
 * club-detail fields first, then a gap view, then that page's child entries (non-zero
 * parentMenuDtlsId). The club-detail fields are rendered with the value and fontFormat taken once
 * from the constructor's JSONObject. The page view serves as its own key, so destroyItem removes
 * it and isViewFromObject compares by identity.
 */
package com.ixsato.AFC.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {
	private Context context;

	private ArrayList<JSONArray> jsonArray;

	private JSONArray jsonArrayClubDetail;

	String textToShow;

	String fontFormat;

	private Utils utils;

	private DisplayImageOptions options;

	public MyViewPagerAdapter(Context context,
			ArrayList<JSONArray> jsonArray, JSONArray jsonArrayClubDetail, JSONObject jsonObject) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.jsonArrayClubDetail = jsonArrayClubDetail;

		// A null club-detail array is replaced with an empty one, so instantiateItem's first loop
		// simply adds nothing.
		if (jsonArrayClubDetail == null) {
			this.jsonArrayClubDetail = new JSONArray();
		}

		// jsonObject must not be null. optString yields an empty string when a key is missing.
		textToShow = jsonObject.optString("value");
		
		fontFormat = jsonObject.optString("fontFormat");

		utils = new Utils(context);
		

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.item_viewpager, null);
		try {

			// If this returns null, the club details and gap are still added. The page-field loop
			// then throws on jArray.length(), so the page shows only the shared section.
			JSONArray jArray = getItem(position);

			LinearLayout llclubdtls = (LinearLayout) view.findViewById(R.id.llclubdtls);
			for (int j = 0; j < jsonArrayClubDetail.length(); j++) {
				JSONObject jsonObject = jsonArrayClubDetail.getJSONObject(j);

				// The same shared entries and display text are rendered again on every page, not
				// once per adapter.
				utils.setFieldsData(jsonObject, llclubdtls, textToShow, fontFormat);
			}
			
			//ADD GAP VIEW
			View viewPadding = new View(context);
			// The gap has zero width and a height of whatever utils.convertPixeltoDP(40) returns.
			// It separates the shared section from the page's own fields.
			viewPadding.setLayoutParams(new LinearLayout.LayoutParams(0,utils.convertPixeltoDP(40)));
			llclubdtls.addView(viewPadding);
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				int parentMenuDtlsId = jsonObject.optInt("parentMenuDtlsId");

				// Top-level entries are skipped entirely here, unlike MyListViewPagerAdapter,
				// which keeps its two heading types.
				if (parentMenuDtlsId != 0) {
					utils.setFieldsData(jsonObject, llclubdtls, "", "");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Attached even after a failure, so ViewPager always gets a view for the position.
		container.addView(view);

		return view;
	}

	

	@Override
	public int getCount() {
		return jsonArray.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private JSONArray getItem(int position) {

		JSONArray childs = null;

		try {
			childs = jsonArray.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childs;
	}

}
