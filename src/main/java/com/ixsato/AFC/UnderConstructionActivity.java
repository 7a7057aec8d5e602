/*
 * Shows a maintenance screen with the MaintenanceMsg extra, or with
 * Constants.Msg_Under_Construction when that extra is null or empty.
 */
package com.ixsato.AFC;

import android.os.Bundle;
import android.widget.TextView;

import com.ixsato.AFC.utils.Constants;
import com.ixsato.AFC.utils.Utils;

public class UnderConstructionActivity extends GlobalActivity {
	String MaintenanceMsg=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_underconstruction);
		
		MaintenanceMsg = getIntent().getStringExtra("MaintenanceMsg");
		init();
		
	}
	private void init()
	{
		
		TextView txt_undercon=(TextView)findViewById(R.id.txt_undercon);
		if(MaintenanceMsg!=null && MaintenanceMsg.length()>0)
		{
			txt_undercon.setText(""+MaintenanceMsg);
		}else{
			txt_undercon.setText(Constants.Msg_Under_Construction);
		}
	}
	
	
		
		@Override
		protected void onResume() {
			super.onResume();
			// PushNotificationService sets isNotif when a push arrives while the app is running in
			// the background.
			if (Utils.isNotif) {
				Utils.redirectToNotifDetail(this);
			}
		}
}
