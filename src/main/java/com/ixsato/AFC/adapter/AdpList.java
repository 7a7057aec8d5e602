/*
 * Binds a JSONArray of field objects to list rows, each showing the entry's "value" as styled
 * HTML. When an entry has "expandDetail", its nested fields are laid out through
 * Utils.setFieldsData into one of two expand containers. menuId decides the split: league contact
 * and referee contact menus divide fields between the two, and any other menu puts them all in the
 * first. Rows are recycled through ViewHolder, so every bind clears the arrow and both containers
 * before filling them again.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpList extends BaseAdapter {
    View expandChild;
    Context context;
    JSONArray array;
    private Utils utils;
    /**
     * Stays -1 when the two-argument constructor is used, which also leaves menuId at 0.
     */
    int hasToggle = -1;
    int menuId;

    public AdpList(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
        utils = new Utils(context);
        hasToggle = -1;
    }

    public AdpList(Context context, JSONArray array, int hasToggle, int menuId) {
        this.context = context;
        this.array = array;
        utils = new Utils(context);
        this.hasToggle = hasToggle;
        this.menuId = menuId;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject jsonObject = null;
        try {
            // An index holding no JSONObject is logged and gives null; getView then throws on it,
            // the catch swallows it, and the row is left cleared.
            jsonObject = array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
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
            convertView = inflater.inflate(R.layout.item_list, parent, false);

            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.imgArrw = (ImageView) convertView.findViewById(R.id.imgArrw);

            holder.ll_expandView = (LinearLayout) convertView.findViewById(R.id.ll_expandView);
            holder.ll_expandView1 = (LinearLayout) convertView.findViewById(R.id.ll_expandView1);
            holder.ll_expandView2 = (LinearLayout) convertView.findViewById(R.id.ll_expandView2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the arrow and fields of the entry it showed before.
        holder.imgArrw.setImageDrawable(null);
        holder.ll_expandView1.removeAllViews();
        holder.ll_expandView2.removeAllViews();

        try {
            JSONObject jsonObject = getItem(position);
            String currValue = jsonObject.optString("value");
            // A blank or whitespace-only value hides the name with GONE, so it takes no space.
            if (currValue != null && currValue.trim().length() > 0) {
                // The text is unescaped first, then passed through replaceString, then rendered as
                // HTML.
                holder.txtName.setText(Html.fromHtml(Utils.replaceString(Utils.unescape(currValue))));
                holder.txtName.setVisibility(View.VISIBLE);
            } else {
                holder.txtName.setVisibility(View.GONE);
            }
            // The tag holds the whole entry as a JSON string, so code holding only the view can
            // rebuild it.
            holder.txtName.setTag(jsonObject.toString());
            utils.setTextStyle(holder.txtName, jsonObject.optString("fontFormat"));
            if (jsonObject.has("expandDetail")) {
                holder.imgArrw.setImageResource(R.drawable.icon_down);
                // expandDetail is stored as a string and parsed here; invalid JSON throws before
                // any field is added.
                JSONArray jExpandArry = new JSONArray(jsonObject.getString("expandDetail"));

                // Once flag is set, the remaining fields go into the second expand view
                boolean flag = false;
                int TitleID_MAIN = 0;

                for (int i = 0; i < jExpandArry.length(); i++) {
                    JSONObject json = jExpandArry.getJSONObject(i);
                    TitleID_MAIN = json.optInt("TitleID");
                    if (menuId == Constants.MENUID_LEAGUE_CONTACT) {
                        // While flag is unset the whole array is rescanned on each pass; the scan
                        // depends only on the array, so its answer never changes between passes.
                        if (!flag) {
                            boolean teleFlag = false;
                            boolean commiteFlag = false;
                            for (int k = 0; k < jExpandArry.length(); k++) {
                                JSONObject json1 = jExpandArry.optJSONObject(k);
                                // Elements that are not JSON objects are skipped in this scan.
                                if (json1 == null) {
                                    continue;
                                }
                                int TitleID = json1.optInt("TitleID");
                                if (TitleID == Constants.FILED_TELEPHONE_24 || TitleID == Constants.FILED_TELEPHONE_32
                                        || TitleID == Constants.FILED_TELEPHONE_8 || TitleID == Constants.FILED_MOBILE_35
                                        || TitleID == Constants.FILED_MOBILE_36 || TitleID == Constants.FILED_MOBILE_42) {
                                    teleFlag = true;
                                }
                                if (TitleID == Constants.FILED_COMMITTEE_6 || TitleID == Constants.FILED_COMMITTEE_29 || TitleID == Constants.FILED_COMMITTEE_23) {
                                    commiteFlag = true;
                                }

                            }
                            // With no phone or committee field anywhere, flag is set at once, so
                            // every field goes to the second view. Committee fields without a
                            // phone leave flag unset, so everything stays in the first view.
                            if (!teleFlag && !commiteFlag) {
                                flag = true;
                            }
                        }
                        // The first phone or mobile field still goes to the first view and ends
                        // it. For example, name, committee, phone, email puts the first three in
                        // view one and email in view two.
                        if (TitleID_MAIN == Constants.FILED_TELEPHONE_24 || TitleID_MAIN == Constants.FILED_TELEPHONE_32 || TitleID_MAIN == Constants.FILED_TELEPHONE_8
                                || TitleID_MAIN == Constants.FILED_MOBILE_35 || TitleID_MAIN == Constants.FILED_MOBILE_36
                                || TitleID_MAIN == Constants.FILED_MOBILE_42) {
                            flag = true;
                            utils.setFieldsData(json, holder.ll_expandView1, "", "");
                        } else {
                            if (flag) {
                                utils.setFieldsData(json, holder.ll_expandView2, "", "");
                            } else {
                                utils.setFieldsData(json, holder.ll_expandView1, "", "");
                            }
                        }
                    } else if (menuId == Constants.MENUID_REFREE_CONTACT) {
                        // Same split keyed on the country-affiliated field. For example, name,
                        // country, email puts name and country in view one and email in view two.
                        if (TitleID_MAIN == Constants.FILED_COUNTRY_AFFILIATED_31 || TitleID_MAIN == Constants.FILED_COUNTRY_AFFILIATED_4) {
                            flag = true;
                            utils.setFieldsData(json, holder.ll_expandView1, "", "");
                        } else {
                            if (flag) {
                                utils.setFieldsData(json, holder.ll_expandView2, "", "");
                            } else {
                                utils.setFieldsData(json, holder.ll_expandView1, "", "");
                            }
                        }
                    } else {  
                        utils.setFieldsData(json, holder.ll_expandView1, "", "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        ImageView imgArrw;
        LinearLayout ll_expandView;
        LinearLayout ll_expandView1;
        LinearLayout ll_expandView2;

    }
}
