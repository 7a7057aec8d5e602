package com.ixsato.AFC.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsato.AFC.R;

/**
 * The one dialog of an activity: a progress with a message or an alert. Showing either replaces
 * what is shown, and hide() closes it.
 */
public class CustomDialog {

    private Activity activity;
    private Dialog dialog;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a progress with the message; it stays until hide() or the next show.
     */
    public void show(String message) {
        hide();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setCancelable(false);
        dialog = progress;
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    public void showAlert(String message) {
        showAlert(false, message);
    }

    /**
     * Shows the message from R.layout.popuplayout; its OK button closes it.
     */
    public void showAlert(boolean cancelable, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popuplayout, null);
        ((TextView) view.findViewById(R.id.txt_message)).setText(message);
        view.findViewById(R.id.btnOkPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        showAlert(view, cancelable);
    }

    /**
     * Shows the given view as the alert; the back key closes it only when cancelable.
     */
    public void showAlert(View view, boolean cancelable) {
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
