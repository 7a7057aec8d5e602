/*
 * A StickyListHeadersAdapter for notifications in which each item is a JSONArray and only its
 * first object is read. getView shows that object's HTML value and a read/unread marker.
 * getHeaderId and getHeaderView both use its createDate, taken as epoch milliseconds. Items share
 * a sticky header only when their createDate values are exactly equal, and the header text is that
 * timestamp formatted as dd/MM/yyyy.
 */
package com.ixsato.AFC.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsato.AFC.R;
import com.ixsato.AFC.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdpNotifListwithHeader extends BaseAdapter implements
		StickyListHeadersAdapter {

	private Activity activity;
	private ArrayList<JSONArray> jarrNotif;
	private LayoutInflater inflater;
	private int id;
	private ArrayList<String> SelSubRow;
	private Utils utils;
	

	public AdpNotifListwithHeader(Activity activity,
			ArrayList<JSONArray> menuListArray) {

		inflater = LayoutInflater.from(activity);

		this.activity = activity;
		jarrNotif = menuListArray;

		utils = new Utils(activity.getApplicationContext());

	}

	@Override
	public int getCount() {

		return jarrNotif.size();
	}

	@Override
	public Object getItem(int position) {
		return jarrNotif.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_notif_list_child,
					parent, false);

			holder.textMsg = (TextView) convertView
					.findViewById(R.id.txtNotifMsg);

			holder.textReadUnread = (TextView) convertView
					.findViewById(R.id.txtReadUnread);

			holder.imgDel = (ImageView) convertView.findViewById(R.id.imgDel);

			holder.ll_main = (LinearLayout) convertView
					.findViewById(R.id.ll_main);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// The delete icon carries its row position as its tag.
			holder.imgDel.setTag(position);

			JSONObject jobj = jarrNotif.get(position).getJSONObject(0);
			holder.textMsg.setTypeface(utils.AlexandriaFLF_Regular());

			// getString throws if value is missing; the catch below then leaves the recycled row's
			// previous content in place. An empty message hides the row view but does not remove
			// its position from the list.
			if (jobj.getString("value").isEmpty()) {
				convertView.setVisibility(LinearLayout.GONE);
			} else {
				convertView.setVisibility(LinearLayout.VISIBLE);
				holder.textMsg.setText(Html.fromHtml(jobj.getString("value")));
			}

			// A flag of 0 uses INVISIBLE, not GONE, so the marker's space stays reserved and
			// message alignment stays the same between read and unread rows.
			int flag = jobj.getInt("ReadUnreadFlag");

			if (flag == 0) {
				holder.textReadUnread.setVisibility(LinearLayout.INVISIBLE);

			} else {
				holder.textReadUnread.setVisibility(LinearLayout.VISIBLE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public long getHeaderId(int position) {
		// Falls back to 0 on any failure, so every item whose createDate is unreadable shares
		// header id 0.
		long dt = 0;
		try {
			dt = jarrNotif.get(position).getJSONObject(0).getLong("createDate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dt;
	}

	@SuppressLint("SimpleDateFormat")
	private long getDateInMillis(String createDate) {

		long millis = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date date = formatter.parse(createDate);

			millis = date.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return millis;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();

			convertView = inflater.inflate(R.layout.item_notif_list_header,
					parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.txtHeader);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// A new Utils is built and the bold typeface is applied on every header bind, including
		// for recycled header views.
		holder.text.setTypeface(new Utils(activity.getApplicationContext())
				.AlexandriaFLF_Bold());

		try {

			long date = jarrNotif.get(position).getJSONObject(0).getLong("createDate");
			Log.i("TAG", "Date:" + date);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			// DateFormat.format(Object) accepts a Number as epoch milliseconds and uses the
			// device's time zone. For example, 86400000 gives "02/01/1970" under UTC, but
			// "01/01/1970" in zones behind UTC.
			String dt = dateFormat.format(date);

			holder.text.setText(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	public void setBackColor(ArrayList<String> selSubRow) {
		// notifyDataSetChanged makes the list rebind its visible rows after the new list is
		// stored.
		SelSubRow = selSubRow;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView textMsg, textReadUnread;
		ImageView imgDel;

		LinearLayout ll_main;

	}

	class HeaderViewHolder {
		TextView text;
	}

}
