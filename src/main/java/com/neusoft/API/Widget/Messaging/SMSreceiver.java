/*
 * Forwards incoming-SMS broadcasts to the widget page by running its Messaging_onMessageArrived
 * function.
 */
package com.neusoft.API.Widget.Messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.neusoft.API.common.Dummy;

/**
 * Tells the widget page that an SMS has arrived.
 */
public class SMSreceiver extends BroadcastReceiver {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and the message content is never read or passed on.
		if (SMS_RECEIVED.equals(intent.getAction())) {
			Dummy.webview.loadUrl("javascript:Messaging_onMessageArrived()");
		}
	}
}
