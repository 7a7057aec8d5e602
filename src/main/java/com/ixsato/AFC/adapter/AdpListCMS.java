/*
 * Adapter where each row is a JSONArray of field objects, shown as one line of styled HTML text.
 * Only fields whose parentMenuDtlsId is 0 or absent set the text. If several match, the last one
 * wins. getItem returns null, so rows are read through getItemNew.
 */
package com.ixsato.AFC.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdpListCMS extends BaseAdapter {
	Context context;
	ArrayList<JSONArray> array;
	Utils utils;

	public AdpListCMS(Context context, ArrayList<JSONArray> array) {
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
			// An out-of-range position is logged and gives null; getView then throws on the null
			// array, and the catch leaves the row as inflated or recycled.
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

		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_listcms, parent, false);

			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONArray jArray = getItemNew(position);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				int parentMenuDtlsId = jsonObject.optInt("parentMenuDtlsId");
				// optInt gives 0 when the key is absent, so fields without a parent id also count
				// as top-level.
				if (parentMenuDtlsId == 0) {

					String currValue = jsonObject.optString("value");
					// Blank values hide the text with GONE, and the tag keeps the field's JSON
					// string.
					if (currValue != null && currValue.trim().length() > 0) {
						holder.txtName.setText(Html.fromHtml(Utils.replaceString(Utils.unescape(currValue))));
						holder.txtName.setVisibility(View.VISIBLE);
					} else {
						holder.txtName.setVisibility(View.GONE);
					}
					holder.txtName.setTag(jsonObject.toString());
					utils.setTextStyle(holder.txtName, jsonObject.optString("fontFormat"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView txtName;

	}
}
