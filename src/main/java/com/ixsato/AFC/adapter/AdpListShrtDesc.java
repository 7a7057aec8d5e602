/*
 * Adapter where each row is a JSONArray of field objects, rendered as a vertical block. Every
 * field whose parentMenuDtlsId is 0 or absent is added to the row's LinearLayout through
 * Utils.setFieldsData, in array order. Rows are inflated anew on each call rather than recycled.
 */
package com.ixsato.AFC.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdpListShrtDesc extends BaseAdapter {
	Context context;
	ArrayList<JSONArray> array;
	Utils utils;
    private DisplayImageOptions options;
	public AdpListShrtDesc(Context context, ArrayList<JSONArray> array) {
		this.context = context;
		this.array = array;
		utils = new Utils(context);
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return null;
	}

	private JSONArray getItemNew(int position) {
		JSONArray jsonArray = null;
		try {
			jsonArray = array.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh layout each time means the container starts empty, so fields from an earlier
		// binding never stack up in it.
		convertView = inflater.inflate(R.layout.item_list_common, null);
		try {
			JSONArray jArray = getItemNew(position);
			LinearLayout llitemlistcommon = (LinearLayout) convertView.findViewById(R.id.llitemlistcommon);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				int parentMenuDtlsId = jsonObject.optInt("parentMenuDtlsId");

				// optInt returns 0 for a missing key, so fields without a parent id are shown too.
				if (parentMenuDtlsId == 0) {
	                utils.setFieldsData(jsonObject, llitemlistcommon,"","");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView txtTitle,txtShortDesc;

	}
}
