/*
 * Starts PushService on a broadcast only when the shared preference store holds stopflag "0",
 * which PushService.onStart writes; an unset flag reads "undefined" and starts nothing.
 */
package com.neusoft.API.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class StartUp extends BroadcastReceiver {

	private static final String TAG = "StartUp";
	/**
	 * This must equal PushService.PRENAME, so both classes read the same store.
	 */
	public static final String PRENAME = "pushServicePreference";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "enter StartUp receiver");

		Log.d(TAG, "startAction");

		String stopFlag = preferenceForKey("stopflag", context);

		if ("0".equals(stopFlag)) {
			Intent i = new Intent(context, PushService.class);
			context.startService(i);
		}

	}

	public String preferenceForKey(String key, Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				StartUp.PRENAME, Context.MODE_PRIVATE);
		String str = settings.getString(key, "");
		if (str.equals("")) {

			str = "undefined";
			return str;

		} else {

			return str;

		}

	}

}
