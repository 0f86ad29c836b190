/*
 * Builds a dialog from the dialog layout with four clickable entries, of which only exit acts, by
 * dismissing the dialog built most recently. The dialog and a progress bar live in static fields
 * shared by all callers, so each call to showAlertDialog replaces the dialog that the exit entry
 * will dismiss.
 */
package com.neusoft.widgetmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.neusoft.widgetmanager.R;

public class AlertDialogCustorm {
	private static AlertDialog dialog;

	private static ProgressBar progressBar;

	/**
	 * Reacts only to message code 4 by hiding the progress bar; other codes go straight to the
	 * default handling.
	 */
	private static Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				progressBar.setVisibility(View.GONE);
				Thread.currentThread().interrupt();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Returns the dialog created but not shown, so the caller must show it; it is also kept in the
	 * static field that the exit listener reads.
	 */
	public static AlertDialog showAlertDialog(byte flag,
			Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.dialog, null);
		View tvSort = textEntryView.findViewById(R.id.sort);
		tvSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		View tvInstall = textEntryView.findViewById(R.id.install);
		tvInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		View tvUnstall = textEntryView.findViewById(R.id.unstall);
		tvUnstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		View tvExit = textEntryView.findViewById(R.id.exit);
		tvExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.v("exit", "in to exit click");
				// Reads the static field at click time, so this is whichever dialog
				// showAlertDialog created last.
				dialog.dismiss();
			}
		});
		alertDialog.setView(textEntryView);
		dialog = alertDialog.create();
		return dialog;
	}
}
