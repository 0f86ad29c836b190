/*
 * Sends SMS text through the platform SmsManager and offers folder-management entry points for the
 * widget layer. A single instance is shared through getInstance and holds the Context that every
 * call uses. send splits long bodies into parts and sends each part to every address, attaching
 * one shared broadcast PendingIntent as the sent notification. Folder names are checked for quote
 * and backslash characters before any work, and getIntType turns box names into numeric message
 * types.
 */
package com.neusoft.API.Widget.Messaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Extends Activity but is built directly with a Context, so every platform call goes through
 * mContext rather than through the Activity itself.
 */
public class SmsServiceJS extends Activity {

	private static final String TAG = "SmsServiceJS";

	public static final String SMS_SENT_ACTION = "com.neusoft.API.SmsServiceJS.SMS_SENT";
	public static final String SMS_URI_MIME_TYPE = "com.neusoft.API.smsservicejs/smssent";
	public static final String SMS_SENT_FAILED = "com.neusoft.API.SmsServiceJS.SMS_SENT_FAILED";
	private Context mContext;
	private ContentResolver mContenResolver;

	public static final String[] smsProjection = new String[] {
		"_id",
		"address",
		"subject",
		"body",
		"date",
		"type",
		"read"
	};

	private static SmsServiceJS sInstance;

	public SmsServiceJS(Context context) {
		mContext = context;
		mContenResolver = mContext.getContentResolver();
	}

	/**
	 * Lazy singleton: only the Context passed on the first call is kept, and later arguments are
	 * ignored.
	 */
	public static SmsServiceJS getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SmsServiceJS(context);
		}
		return sInstance;
	}

	public void send(ArrayList<String> destAddress, String messageBody,
			String subject, int validityHours) {
		// Both checks only log and let execution continue, so callers must pass a non-null body
		// and address list, because the code below dereferences both.
		if (destAddress != null && destAddress.size() == 0)
			Log.i(TAG, "destination address is null");
		if (messageBody == null || messageBody.length() == 0) {
			Log.i(TAG, "messageBody is null");
		}

		SmsManager smsManager = SmsManager.getDefault();
		// Request code 0 and flags 0 give one broadcast PendingIntent, whose action is
		// SMS_URI_MIME_TYPE, reused as the sent notification for every part and every address of
		// this call.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(
				SMS_URI_MIME_TYPE), 0);
		ContentResolver reslover = mContext.getContentResolver();
		// Bodies longer than 70 characters go through divideMessage; a 70-character body takes the
		// single-send branch.
		if (messageBody.length() > 70) {
			// long messages are split into parts, each part goes to every address
			ArrayList<String> msgList = smsManager.divideMessage(messageBody);
			// Parts form the outer loop, so with 2 parts and 3 addresses there are 6 sends: part 1
			// to all three addresses, then part 2 to all three.
			for (int i = 0; i < msgList.size(); i++) {
				for (int j = 0; j < destAddress.size(); j++) {
					try {
						smsManager.sendTextMessage(destAddress.get(j), null,
								msgList.get(i), pi, null);
					} catch (IllegalArgumentException e) {
						Toast.makeText(mContext,
								"message Address or text can not empty",
								Toast.LENGTH_SHORT).show();
						Log.w(TAG, "message Address or text is empty");
						// This break leaves only the address loop, so the remaining addresses miss
						// this part but the next part is still sent to every address.
						break;
					} catch (StringIndexOutOfBoundsException e) {
						Log.w(TAG, "address format is not correct");
						break;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}

		}else {
			// One try wraps the whole loop, so the first failing address stops sends to every
			// address after it.
			try {
				for (int i = 0; i < destAddress.size(); i++) {
					smsManager.sendTextMessage(destAddress.get(i), null,
							messageBody, pi, null);
				}
			} catch (IllegalArgumentException e) {
				Toast.makeText(mContext,
						"message Address or text can not empty",
						Toast.LENGTH_SHORT).show();
				Log.w(TAG, "message Address or text is empty");
			} catch (StringIndexOutOfBoundsException e) {
				Log.w(TAG, "address format is not correct");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Logged on every path, including after a caught failure.
		Log.w(TAG, "Sms has been send out ");
	}

	/**
	 * Validates the folder name; folders are never deleted.
	 * 
	 * @param folderName
	 *            : the folder to be deleted.
	 * @return always false
	 */

	public boolean deleteFolder(String folderName) {
		if (folderName == null || folderName.length() == 0) {
			Log.w(TAG, "folder name is not");
			return false;
		}
		// Only a name holding both '"' and '\\' is logged; whatever passes these checks, the
		// method returns false.
		if (folderName != null && folderName.length() != 0
				&& folderName.contains("\"")) {
			if (folderName.contains("\\")) {
				Log.w(TAG, "folder name can not contains '\"' or '\\'");
			}
		}
		return false;
	}

	/**
	 * create_folder builds a live folder intent for the given folder name.
	 * Names containing '"' are rejected.
	 * 
	 * @param folderName
	 *            : the name of folder
	 * @return boolean true if the folder intent was created
	 */
	public boolean createFolder(String folderName) {
		if (folderName == null || folderName.length() == 0) {
			Log.w(TAG, "folder name not specified, aborting creating folder");
			return false;
		}
		// Any name containing '"' is rejected, but the warning is logged only when it also
		// contains '\\'.
		if (folderName != null && folderName.length() != 0
				&& folderName.contains("\"")) {
			if (folderName.contains("\\")) {
				Log.w(TAG, "folder name can not contains '\"' or '\\'");
			}
			return false;
		}
		// The intent carries the live-folder name and display-mode extras; it is neither started
		// nor returned here.
		Uri uri = Uri.parse("content://sms/liveFolder");
		Intent it = new Intent();
		it.setData(uri);
		it.putExtra("android.intent.extra.livefolder.NAME", folderName);
		it.putExtra("android.intent.extra.livefolder.DISPLAY_MODE", 2);
		if (it != null) {
			Log.w(TAG, "Create Folder: " + folderName + " succeeded");
			return true;
		} else {
			Log.w(TAG, "Create folder failed");
			return false;
		}
	}

	public ArrayList getFolderNames() {
		return null;
	}

	public int getCount(String folderName, boolean unread) {
		return 0;
	}

	public void deleteMessage(String folderName, String messageID) {
	}

	public void deleteAllMessage(String folderName) {
	}

	public void copyToFolder(Message msg, String targetFolderName) {
	}

	public void moveToFolder(String headeroffolder, Message msg) {
	}

	public void findMessage(String folderName, String othergroupname,
			Message message, int intotal, int startfrom) {

	}

	public class FindSMSThread extends Thread {
	}

	public Message getMessage(String folderName, int order) {
		return null;
	}

	public static Message getMessageData(Cursor cur) {
		return null;
	}

	public boolean saveMessageToFolder(String folderName, Message message) {
		return false;
	}

	private ContentValues getPduContenValues(String phoneNumber) {
		return null;
	}

	private boolean insertMessageIntoBox(String recipientNumber, String body,
			String subject, String boxName, long date, int threadId) {
		return false;
	}

	private long getFolderId(String folderName) {
		return 0;
	}

	/**
	 * Case-insensitive mapping: "inbox" gives 1, "SentBox" 2, "drafts" 3, "OUTBOX" 4, and any
	 * other name 0. folderName must be non-null.
	 */
	private int getIntType(String folderName) {
		int type = 0;

		if (folderName.toUpperCase().equals("INBOX"))
			type = 1;
		if (folderName.toUpperCase().equals("SENTBOX"))
			type = 2;
		if (folderName.toUpperCase().equals("DRAFTS"))
			type = 3;
		if (folderName.toUpperCase().equals("OUTBOX"))
			type = 4;

		return type;
	}

	private String[] getMappingAddress(String addresses, Message message) {

		return null;
	}

}
