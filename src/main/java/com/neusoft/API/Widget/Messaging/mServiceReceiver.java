/*
 * Turns the result code of an SMS sent broadcast into a JavaScript callback in the shared
 * Dummy.webview: Messaging_onMessageArrived on success, or Messaging_onMessageSendingFailure with
 * the error name.
 */
package com.neusoft.API.Widget.Messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import com.neusoft.API.common.Dummy;

public class mServiceReceiver extends BroadcastReceiver {
	/**
	 * Created with the receiver, so the posted loadUrl calls run on the looper of the thread that
	 * constructed it, which WebView needs to be its UI thread.
	 */
	private Handler mHandler = new Handler();

	public void onReceive(Context context, Intent intent) {
		try {
			// Result codes with no case here, such as RESULT_ERROR_NO_SERVICE, produce no
			// JavaScript callback.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				mHandler.post(new Runnable() {
					public void run() {
						Dummy.webview
								.loadUrl("javascript:Messaging_onMessageArrived()");
					}
				});
				break;

			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				mHandler.post(new Runnable() {
					public void run() {
						Dummy.webview
								.loadUrl("javascript:Messaging_onMessageSendingFailure('RESULT_ERROR_GENERIC_FAILURE')");
					}
				});
				break;

			case SmsManager.RESULT_ERROR_RADIO_OFF:
				mHandler.post(new Runnable() {
					public void run() {
						Dummy.webview
								.loadUrl("javascript:Messaging_onMessageSendingFailure('RESULT_ERROR_RADIO_OFF')");
					}
				});
				break;

			case SmsManager.RESULT_ERROR_NULL_PDU:
				mHandler.post(new Runnable() {
					public void run() {
						Dummy.webview
								.loadUrl("javascript:Messaging_onMessageSendingFailure('RESULT_ERROR_NULL_PDU')");
					}
				});
				break;
			}
		} catch (Exception e) {
			// Exceptions are caught and nothing is logged or sent to the page.
			e.getStackTrace();
		}
	}
}
