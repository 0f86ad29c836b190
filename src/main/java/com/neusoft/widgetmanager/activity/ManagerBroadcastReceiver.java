/*
 * Turns an install-result broadcast into callbacks on the listening activity, choosing the case
 * from the int extra result. Every broadcast first releases the click lock through a flagClick
 * false callback and ends by stopping UpdateWidgetService through the stored activity. Both
 * setCallback and setActivity must be called before a broadcast arrives, because the cases use
 * both.
 */
package com.neusoft.widgetmanager.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.common.util.Constants;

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
		// A missing result extra gives -1, which matches no case, so only the lock release and the
		// service stop happen.
		switch (intent.getIntExtra("result", -1)) {
		// Treated as success: the dialog closes, the fresh callback deletes the source file and
		// refreshes the list, and a success toast shows.
		case Constants.AREADY_INSTALLATION_THIS_WIDGET:
			mCallback.ReceiverCallback("dialog", "close", null);
			mCallback.ReceiverCallback("fresh", "null", null);
			mCallback.ReceiverCallback("installwidget", "true", null);
			Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT)
					.show();
			break;


		// Passes the broadcast intent along so the callback can read its application_parcelable
		// extra.
		case Constants.AREADY_INSTALLATION_THIS_WIDGET_OK:
			mCallback.ReceiverCallback("flagClick", "false", intent);
			mCallback.ReceiverCallback("dialog", "close", null);
			mCallback.ReceiverCallback("applicationParcelable",
					"setapplicationParcelable", intent);
			Toast.makeText(context, R.string.has_installation_body,
					Toast.LENGTH_SHORT).show();
			break;

		case Constants.INSTALL_EXECEPTION_SYSTEM:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(Constants.WRONG_WIDGET);
			break;
		// All of these install errors show the same wrong-widget dialog as a system exception.
		case Constants.INSTALL_EXECEPTION_INSTALL_WIDGET_NO_SPACES_KEY:
		case Constants.INSTALL_EXECEPTION_WIDGET_NO_ICON:
		case Constants.INSTALL_EXECEPTION_WIDGETCONFIG_KEY:
		case Constants.INSTALL_EXECEPTION_WIDGETNAME_KEY:
		case Constants.INSTALL_EXECEPTION_WIDGET_KEY:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(Constants.WRONG_WIDGET);
			break;
		case Constants.MOBILE_NO_SPACES:
			mCallback.ReceiverCallback("dialog", "close", null);
			activity.showDialog(Constants.MIN_MEMORY_SIZE_FLAG);
			break;
		}
		// Runs after every broadcast, whatever the result.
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
