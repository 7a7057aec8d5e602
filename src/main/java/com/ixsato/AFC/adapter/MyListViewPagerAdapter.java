/*
 * A ViewPager adapter that builds one page per JSONArray in the list. Each call to instantiateItem
 * inflates a fresh page and passes selected entries to Utils.setFieldsData to fill llclubdtls. It
 * passes every child entry (non-zero parentMenuDtlsId), and from top-level entries only those
 * whose TitleID matches one of the two heading constants. destroyItem removes the page view, and
 * isViewFromObject matches pages by identity because the view itself is the page key.
 */
package com.ixsato.AFC.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListViewPagerAdapter extends PagerAdapter {
	private Context context;

	private ArrayList<JSONArray> jsonArray;

	private Utils utils;
	private ArrayList<Integer> arrayIds;

	public MyListViewPagerAdapter(Context context,
			ArrayList<JSONArray> jsonArray) {
		this.context = context;

		this.jsonArray = jsonArray;

		utils = new Utils(context);

		arrayIds = new ArrayList<Integer>();

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The page is inflated without a parent and attached to the container explicitly after it
		// is filled.
		view = inflater.inflate(R.layout.item_listviewpager, null);
		try {

			JSONArray jArray = getItem(position);

			LinearLayout llclubdtls = (LinearLayout) view
					.findViewById(R.id.llclubdtls);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				int parentMenuDtlsId = jsonObject.optInt("parentMenuDtlsId");
				int TitleID_MAIN = jsonObject.optInt("TitleID");

				if (parentMenuDtlsId != 0) {
					utils.setFieldsData(jsonObject, llclubdtls, "", "");
				} else {

					// Top-level entries with any other TitleID are left off the page.
					if (TitleID_MAIN == Constants.FILED_HEADING_15 || TitleID_MAIN == Constants.FILED_HEADING_48) {
						utils.setFieldsData(jsonObject, llclubdtls, "", "");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The view is attached even when filling failed, so the page still appears, empty or
		// partly filled.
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

	/**
	 * Returns null for an out-of-range position. instantiateItem then fails on jArray.length(),
	 * and its catch leaves the page empty.
	 */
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
