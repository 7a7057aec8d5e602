/*
 * A list adapter in which each row is a JSONArray of field objects. An entry whose
 * parentMenuDtlsId is 0 supplies the row's title text in txtName. Every other entry is rendered by
 * Utils.setFieldsData into one of two expandable LinearLayouts. For the league-contact and
 * referee-contact menus, a per-row flag sends later fields to the second container once a chosen
 * field is reached; other menus put every field in the first container. Inflated rows are recycled
 * through a ViewHolder that caches the child lookups.
 */
package com.ixsato.AFC.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdpListToggle extends BaseAdapter {

	Context context;

	Utils utils;
	ArrayList<JSONArray> array;
	View expandChild;

	/**
	 * Both constructors set this, and the first forces it to -1, but getView never reads it.
	 */
	int hasToggle = -1;
	/**
	 * Chooses how getView splits fields between the two containers. It stays 0 when the
	 * two-argument constructor is used.
	 */
	int menuId;

	private DisplayImageOptions options;

	public AdpListToggle(Context context, ArrayList<JSONArray> array) {
		this.context = context;
		this.array = array;
		utils = new Utils(context);

		hasToggle = -1;
	}

	public AdpListToggle(Context context, ArrayList<JSONArray> array,
			int hasToggle, int menuId) {
		this.context = context;
		this.array = array;
		utils = new Utils(context);
		this.hasToggle = hasToggle;
		this.menuId = menuId;
	}

	@Override
	public int getCount() {

		return array.size();
	}

	@Override
	public JSONArray getItem(int position) {

		// Stays null if the position is out of range, because the lookup exception is caught here.
		// getView then fails on jExpandArry.length(), and its own catch returns the row unchanged.
		JSONArray childs = null;

		try {
			childs = array.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return childs;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and findViewById run only for a fresh row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list, parent, false);

			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);

			holder.imgArrw = (ImageView) convertView
					.findViewById(R.id.imgArrw);

			holder.ll_expandView = (LinearLayout) convertView
					.findViewById(R.id.ll_expandView);

			holder.ll_expandView1 = (LinearLayout) convertView
					.findViewById(R.id.ll_expandView1);

			holder.ll_expandView2 = (LinearLayout) convertView
					.findViewById(R.id.ll_expandView2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			JSONArray jExpandArry = getItem(position);
			// once set, remaining fields go to the second expand view
			boolean flag = false;

			for (int i = 0; i < jExpandArry.length(); i++) {

				JSONObject json = jExpandArry.getJSONObject(i);

				int parentMenuDtlsId = json.optInt("parentMenuDtlsId");
				// optInt returns 0 when the key is absent, so an entry without parentMenuDtlsId is
				// also treated as the title.
				if (parentMenuDtlsId == 0) {

					String value = json.optString("value");

					// A null or blank value hides the title instead of showing an empty line.
					if (value != null && value.trim().length() > 0) {
						holder.txtName.setText(Html.fromHtml(Utils
								.replaceString(Utils.unescape(value))));
						holder.txtName.setVisibility(View.VISIBLE);
					} else {
						holder.txtName.setVisibility(View.GONE);
					}

					// The title view carries the title object's full JSON text as its tag.
					holder.txtName.setTag(json.toString());

					utils.setTextStyle(holder.txtName,
							json.optString("fontFormat"));

				} else {

					// The down arrow is set as soon as the row has at least one non-title entry.
					holder.imgArrw.setImageResource(R.drawable.icon_down);

					int TitleID_MAIN = json.optInt("TitleID");

					if (menuId == Constants.MENUID_LEAGUE_CONTACT) {

						// The pre-scan checks the whole row for any telephone, mobile or committee
						// field. If it finds none, flag is set at once, so every remaining field
						// goes to the second container. For example, title, address, email gives
						// address and email in ll_expandView2. While flag stays false the scan
						// repeats for each child and gives the same answer each time.
						if (!flag) {
							boolean teleFlag = false;
							boolean commiteFlag = false;

							for (int k = 0; k < jExpandArry.length(); k++) {
								JSONObject item = jExpandArry.optJSONObject(k);
								int TitleID = item != null ? item.optInt("TitleID") : 0;
								if (TitleID == Constants.FILED_TELEPHONE_24 || TitleID == Constants.FILED_TELEPHONE_32
										|| TitleID == Constants.FILED_TELEPHONE_8 || TitleID == Constants.FILED_MOBILE_35
										|| TitleID == Constants.FILED_MOBILE_36 || TitleID == Constants.FILED_MOBILE_42) {
									teleFlag = true;
								}
								if (TitleID == Constants.FILED_COMMITTEE_6 || TitleID == Constants.FILED_COMMITTEE_29
										|| TitleID == Constants.FILED_COMMITTEE_23) {
									// A committee field alone keeps flag false, so with no
									// telephone field every entry lands in ll_expandView1.
									commiteFlag = true;
								}
							}

							if (!teleFlag && !commiteFlag) {
								flag = true;
							}

						}

						// The telephone or mobile field itself still goes to the first container,
						// and only the fields after it go to the second. For example, in name,
						// phone, fax, name and phone go in ll_expandView1 and fax in
						// ll_expandView2.
						if (TitleID_MAIN == Constants.FILED_TELEPHONE_24 || TitleID_MAIN == Constants.FILED_TELEPHONE_32
								|| TitleID_MAIN == Constants.FILED_TELEPHONE_8 || TitleID_MAIN == Constants.FILED_MOBILE_35
								|| TitleID_MAIN == Constants.FILED_MOBILE_36 || TitleID_MAIN == Constants.FILED_MOBILE_42) {

							flag = true;
							utils.setFieldsData(json, holder.ll_expandView1, "",
									"");

						} else if (flag == true) {
							utils.setFieldsData(json, holder.ll_expandView2, "",
									"");

						} else {
							utils.setFieldsData(json, holder.ll_expandView1, "",
									"");
						}

					} else if (menuId == Constants.MENUID_REFREE_CONTACT) {

						// Referee contacts skip the pre-scan. Fields up to and including the
						// country-affiliated field go to ll_expandView1, and later ones go to
						// ll_expandView2.
						if (TitleID_MAIN == Constants.FILED_COUNTRY_AFFILIATED_31 || TitleID_MAIN == Constants.FILED_COUNTRY_AFFILIATED_4) {
							flag = true;
							utils.setFieldsData(json, holder.ll_expandView1, "",
									"");

						} else if (flag == true) {
							utils.setFieldsData(json, holder.ll_expandView2, "",
									"");

						} else {
							utils.setFieldsData(json, holder.ll_expandView1, "",
									"");
						}

					} else {

						// Any other menu keeps every field in one container.
						utils.setFieldsData(json, holder.ll_expandView1, "", "");

					}
				}
			}

		} catch (Exception e) {
			// An exception part-way through the loop leaves the row with only the fields added
			// before it.
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView txtName;
		ImageView imgArrw;
		LinearLayout ll_expandView, ll_expandView1, ll_expandView2;
	}

}
