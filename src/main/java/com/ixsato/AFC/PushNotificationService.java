/*
 * Receives GCM push messages, stores each one as a row in the Notification table, updates the
 * launcher badge, and then shows the message as the PopTrack popup or as a system notification.
 * The message arrives Base64 encoded and is decoded as UTF-8 before use. The push ids are kept in
 * instance fields shared by onMessageReceived, generateNotification and createNotification. When
 * no popup is shown they are also written to PrefHelper, so redirectNext can open the detail
 * later. Utils.isPopupOpen and Utils.isNotif are the flags shared with the activities.
 */
package com.ixsato.AFC;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixsato.AFC.utils.Databasehelper;
import com.ixsato.AFC.utils.PrefHelper;
import com.ixsato.AFC.utils.Utils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushNotificationService extends GcmListenerService {

	/**
	 * Fields from the last push; only message is reset for each push, and type keeps its earlier
	 * value when a push has no type key.
	 */
	String message = "", badge = "0", parentid = "0", recordid = "0",
			notifid = "0", menuid = "0" ,type="0";
	/**
	 * Counts the popups launched; used only in a log line.
	 */
	int count=0;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		 message = "";
		 // When ISPROTECTED is set, a push is ignored unless ISLOGIN is also set: message stays
		 // empty and nothing is stored or shown.
		 if (PrefHelper.getBoolean(PrefHelper.ISPROTECTED, false)) {
			 if (PrefHelper.getBoolean(PrefHelper.ISLOGIN, false)) {
			
					 if (data != null) {
							message = data.getString("message");
							parentid = data.getString("pid");
							recordid = data.getString("rid");
							notifid = data.getString("nid");
							menuid = data.getString("mid");
							badge = data.getString("badge");
							if(data.getString("type")!=null){
							type = data.getString("type");
							}
							Log.v("Data :", "" + data.toString());
							Log.v("Message :", "" + message);
						 }
					 }
		    }
		 else{
	  
				 if (data != null) {
						message = data.getString("message");
						parentid = data.getString("pid");
						recordid = data.getString("rid");
						notifid = data.getString("nid");
						menuid = data.getString("mid");
						badge = data.getString("badge");
						if(data.getString("type")!=null){
						type = data.getString("type");
						}
						Log.v("Data :", "" + data.toString());
						Log.v("Message :", "" + message);
				
					 }
			 }
			
			
			// A null or empty message stops processing here.
			if (message != null && message.length() > 0) {
				try {
					   // A message that is not valid Base64 keeps its raw text, because the
					   // failure is only logged.
					   byte[] decoded = Base64.decode(message, Base64.DEFAULT);
					  message=new String(decoded, "UTF-8");
				  } catch (Exception e) {
				    e.printStackTrace();
				  }
				try{
					
					// A badge that is null, empty or "0" clears the launcher count. Any other
					// value must parse as an int, so "3" stores and shows 3, while a non-numeric
					// value throws into the catch below and both the row and the notification are
					// skipped.
					if(badge==null || badge.isEmpty() || badge.equals("0")){
					    PrefHelper
						.setInt(PrefHelper.NOTIFBADGE, 0);
					    ShortcutBadger.removeCount(getApplicationContext());
					}else
					{
						PrefHelper.setInt(PrefHelper.NOTIFBADGE, Integer
								.parseInt(badge));
						ShortcutBadger.applyCount(getApplicationContext(), Integer
								.parseInt(badge));
					}
					Databasehelper dbh = new Databasehelper(getApplicationContext());
					ContentValues cv = new ContentValues();
					cv.put("notif_id", notifid);
					cv.put("parentMenuDtlsId", parentid);
					cv.put("recordid", recordid);
					cv.put("value", message);
					cv.put("ReadUnreadFlag", 1);
					cv.put("menuId", menuid);
					SQLiteDatabase db = dbh.getWritableDatabase();
					// CONFLICT_REPLACE replaces a row that clashes with a unique or primary key
					// instead of failing the insert.
					db.insertWithOnConflict("Notification", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
					db.close();
					generateNotification(message);
				}catch(Exception e){
					e.printStackTrace();
				}
				}
		}


	/**
	 * generating notification if the app is in Forground
	 * 
	 * @param message
	 */
	private void generateNotification(String message) {

		// App running and in the foreground shows the popup, unless one is already open, in which
		// case nothing more happens. App running in the background sets isNotif, saves the ids and
		// posts a system notification. App not running saves the ids and posts one without setting
		// isNotif.
		if (MyApplication.isAppRunnning) {
			if (Utils.isAppForground(this)) {
				if(!(Utils.isPopupOpen)){
				Log.i("TAG", "MESSAGE:" + message);
				Log.i("TAG", "--------------------");
				Log.i("TAG", " NOTIFICATION_CALLED--------------------"+count++);
				
				Utils.isNotif=false;
			
				// Set before the launch so pushes arriving in the meantime do not open a second
				// popup; PopTrack's buttons and Back clear it.
				Utils.isPopupOpen=true;

				Intent notificationIntent = new Intent(this, PopTrack.class);
				notificationIntent.putExtra("content", message);
				notificationIntent.putExtra("parentMenuDtlsId", parentid);
				notificationIntent.putExtra("recordid", recordid);
				notificationIntent.putExtra("notif_id", notifid);
				notificationIntent.putExtra("menuId", menuid);
				// parseInt throws for a non-numeric type; the exception reaches the catch in
				// onMessageReceived. Starting an activity from a service needs
				// FLAG_ACTIVITY_NEW_TASK.
				notificationIntent.putExtra(PopTrack.EXTRA_TYPE,Integer.parseInt(type));
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(notificationIntent);
				
				
			}
			} else {
				Utils.isNotif=true;
		
				PrefHelper.setString(PrefHelper.PUSHMESSAGE, message);

				PrefHelper.setString("parentMenuDtlsId", parentid);
				PrefHelper.setString("recordid", recordid);
				PrefHelper.setString("notif_id", notifid);
				PrefHelper.setString("menuId", menuid);
				createNotification(message);
			}
		} else {
		
			PrefHelper.setString(PrefHelper.PUSHMESSAGE, message);
			PrefHelper.setString("parentMenuDtlsId", parentid);
			PrefHelper.setString("recordid", recordid);
			PrefHelper.setString("notif_id", notifid);
			PrefHelper.setString("menuId", menuid);
			createNotification(message);
		}
	}

	/**
	 * creating notification if the app is in Background
	 * 
	 * @param message
	 */
	private void createNotification(String message) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher).setTicker(
				getResources().getString(R.string.app_name)).setWhen(
				System.currentTimeMillis()).setAutoCancel(true).setContentTitle(
				getResources().getString(R.string.app_name)).setContentText(
				Html.fromHtml(message));

		// Tapping the notification opens MainActivity with the same extras the popup would get.
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("content", message);
		resultIntent.putExtra("parentMenuDtlsId", parentid);
		resultIntent.putExtra("recordid", recordid);
		resultIntent.putExtra("notif_id", notifid);
		resultIntent.putExtra("menuId", menuid);
		resultIntent.putExtra(PopTrack.EXTRA_TYPE,Integer.parseInt(type));
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		
		// addParentStack places MainActivity's declared parent chain below it, so Back from the
		// opened screen follows that chain.
		stackBuilder.addParentStack(MainActivity.class);

		stackBuilder.addNextIntent(resultIntent);
		// Masking keeps the low 28 bits, so the id is never negative; for example 0x123456789ABC &
		// 0xfffffff = 0x6789ABC. The same value serves as request code and notification id, so
		// each push gets its own notification and PendingIntent unless two fall on the same masked
		// millisecond.
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(iUniqueId,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(iUniqueId, mBuilder.build());
	}
}
