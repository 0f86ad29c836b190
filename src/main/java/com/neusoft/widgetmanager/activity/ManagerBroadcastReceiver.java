package com.neusoft.widgetmanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.service.UpdateWidgetService;

public class ManagerBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "ManagerBroadcastReceiver";
	private static final boolean LOG = false;

	private Activity activity = null;
	private ICallback mCallback = null;

	public interface ICallback {
		void ReceiverCallback(String act, String flag, Intent intent);
	}

	public void setCallback(ICallback cb) {
		mCallback = cb;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != mCallback) {
			mCallback.ReceiverCallback("flagClick", "false", null);
		}
		switch (intent.getIntExtra("result", -1)) {
		case 12:
			mCallback.ReceiverCallback("dialog", "close", null);
			mCallback.ReceiverCallback("fresh", "null", null);
			mCallback.ReceiverCallback("installwidget", "true", null);
			Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT)
					.show();
			break;


		case 21:
			mCallback.ReceiverCallback("flagClick", "false", intent);
			mCallback.ReceiverCallback("dialog", "close", null);
			mCallback.ReceiverCallback("applicationParcelable",
					"setapplicationParcelable", intent);
			Toast.makeText(context, R.string.has_installation_body,
					Toast.LENGTH_SHORT).show();
			break;

		case 106:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(15);
			break;
		case 104:
		case 107:
		case 103:
		case 102:
		case 101:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(15);
			break;
		case 205:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(22);
			break;
		}
		Intent updateservceIntent = new Intent(activity,
				UpdateWidgetService.class);
		activity.stopService(updateservceIntent);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
