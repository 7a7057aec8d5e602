/*
 * Shows the "content" extra in a dialog-style window that fills the width and wraps its height.
 * The OK button closes it.
 */
package com.ixsato.AFC;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class popupactivity extends GlobalActivity {
	SharedPreferences prefs;
	boolean isActivityVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuplayout);
		isActivityVisible = getIntent().getBooleanExtra("isActivityVisible", false);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Bundle bundle = getIntent().getExtras();
		TextView txt_message = (TextView) findViewById(R.id.txt_message);
		Button btnOkPopup = (Button) findViewById(R.id.btnOkPopup);
		if (bundle != null) {
			txt_message.setText(bundle.getString("content"));
			if (bundle.containsKey("isFinish")) {
				if (bundle.getBoolean("isFinish")) {
					// finish only schedules closing, so the rest of onCreate, including the button
					// setup, still runs.
					popupactivity.this.finish();
				}
			}
		}

		btnOkPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupactivity.this.finish();

			}
		});
	}

}
