/*
 * Listens for incoming SMS broadcasts and joins the message parts into one text. When that text
 * contains the lock or unlock keyword from Constants, it stores the keyword through
 * DatabaseHelper; any other message is ignored.
 */
package com.neusoft.widgetmanager.receiveSMS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.neusoft.widgetmanager.common.util.Constants;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;

public class SMSRecevier extends BroadcastReceiver {

	private DatabaseHelper databaseHelper = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the SMS-received action is handled. Each entry in the "pdus" extra is one segment,
		// so a long message sent in several parts is joined in arrival order before the keyword
		// test.
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				try{
					StringBuilder strBuilder = new StringBuilder();
					Object[] pduObjects = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pduObjects.length];
					for (int j = 0; j < messages.length; j++) {
						messages[j] = SmsMessage.createFromPdu((byte[]) pduObjects[j]);
					}
					for (SmsMessage smsMessage : messages) {
						strBuilder.append(smsMessage.getDisplayMessageBody());
					}
					String strMessage = strBuilder.toString().trim();
					Log.i("SMSRecevier", "message of " + strMessage.length() + " characters");					
					// The lock keyword is tested first, so a text that holds both keywords records
					// only the lock.
					if(strMessage.trim().contains(Constants.MANAGER_LOCK)){
						Log.i("SMSRecevier",Constants.MANAGER_LOCK.toString());
						saveKeyWordMessageToDB(Constants.MANAGER_LOCK.toString(),context);
					}else {
						if(strMessage.trim().contains(Constants.MANAGER_UNLOCK)){
							Log.i("SMSRecevier",Constants.MANAGER_UNLOCK.toString());
							saveKeyWordMessageToDB(Constants.MANAGER_UNLOCK.toString(),context);						
						}else {
							return;
						}
					}
				}catch(Exception e){
					Log.e("SMSRecevier", "save locking key word");
				}
			}
		}
	}


	/**
	 * Gets the shared helper for database "widgetManager" at version 1 and records the keyword;
	 * any failure here is dropped, so onReceive never sees it.
	 */
	private void saveKeyWordMessageToDB(String keyMessage, Context context) {
		try{
			Log.v("saveKeyWordMessageToDB",keyMessage);
			databaseHelper = DatabaseHelper.getInstance(context, "widgetManager", null, 1);
			databaseHelper.saveLockKeyWord(keyMessage);
		}catch (Exception e) {
		}
	}

}
