package com.ixsato.AFC.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsato.AFC.R;

import org.json.JSONArray;

/**
 * One slider row per menu entry, showing its "menus" text. The row's text view carries the
 * entry's JSON text as tag; its onClick is the activity's navigationMenuClick.
 */
public class AdpSliderMenuContent extends BaseAdapter {
    Activity activity;
    JSONArray array;

    public AdpSliderMenuContent(Activity activity, JSONArray array) {
        this.activity = activity;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(activity).inflate(R.layout.item_slider_menu, parent, false);
        TextView txtSliderMenu = (TextView) row.findViewById(R.id.txtSliderMenu);
        txtSliderMenu.setText(Html.fromHtml(array.optJSONObject(position).optString("menus")));
        txtSliderMenu.setTag(array.optJSONObject(position).toString());
        return row;
    }
}
