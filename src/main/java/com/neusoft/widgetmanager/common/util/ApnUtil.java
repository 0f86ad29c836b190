/*
 * Reads the device's preferred APN from the telephony content provider and returns it as an
 * ApnInfo. getPreferApn queries the preferapn URI, takes the first row and passes its column
 * strings to the ApnInfo constructor. That constructor's init trims the text fields and converts
 * id and port through toInt. The getters hide nulls by returning empty strings.
 */
package com.neusoft.widgetmanager.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ApnUtil {
	private static final String	TAG = "ApnUtil";

	/** the class of apn infomation */
	public static class ApnInfo {
		/**
		 * Only init, called from the constructor, assigns these fields, so an ApnInfo does not
		 * change after construction.
		 */
		private int				mId				= 0;
		private String				mName			= null;
		private String				mApn			= null;
		private String				mType			= null;
		private String				mCurrent		= null;
		private String				mProxy			= null;
		private int				mPort			= 0;
		private String				mUser			= null;
		private String				mPassword		= null;

		/**
		 * Takes every value as a string, as read from the cursor; nulls stay null and turn into ""
		 * in the getters, so a null proxy makes getProxy return "".
		 */
		public ApnInfo(String sId, String sName, String sApn, String sType, String sCurrent, String sProxy, String sPort, String sUser, String sPassword) {
			init(sId, sName, sApn, sType, sCurrent, sProxy, sPort, sUser, sPassword);
		}
		
		private void init(String sId, String sName, String sApn, String sType, String sCurrent, String sProxy, String sPort, String sUser, String sPassword) {
			mId				= toInt(sId);
			mName			= sName != null ? sName.trim() : null;
			mApn			= sApn != null ? sApn.trim() : null;
			mType			= sType != null ? sType.trim() : null;
			mCurrent		= sCurrent != null ? sCurrent.trim() : null;
			mProxy			= sProxy != null ? sProxy.trim() : null;
			mPort			= toInt(sPort);
			mUser			= sUser != null ? sUser.trim() : null;
			mPassword		= sPassword != null ? sPassword.trim() : null;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName == null ? "" : mName;
		}

		public String getApn() {
			return mApn == null ? "" : mApn;
		}

		public String getType() {
			return mType == null ? "" : mType;
		}

		public String getCurrent() {
			return mCurrent == null ? "" : mCurrent;
		}

		public String getProxy() {
			return mProxy == null ? "" : mProxy;
		}

		public int getPort() {
			return mPort;
		}

		public String getUser() {
			return mUser == null ? "" : mUser;
		}

		public String getPassword() {
			return mPassword == null ? "" : mPassword;
		}

		/**
		 * Parses in base 10 and falls back to 0 on null or unparsable text: "8080" gives 8080,
		 * while "abc" or null give 0, so 0 also stands for a missing value.
		 */
		private static int toInt(String s) {
			int iRet = 0;
			if (s != null) {
				try {
					iRet = Integer.parseInt(s, 10);
				} catch (Exception ex) {}
			}
			return iRet;
		}
	}

	private static final String	C_URI_APN_PREFER	= "content://telephony/carriers/preferapn";
	
	private static final String C_URI_APN_DEFINE = "content://telephony/carriers";
	private static final String C_APN_ID = "_id";
	private static final String C_APN_NAME = "name";
	private static final String C_APN_APN = "apn";
	private static final String C_APN_TYPE = "type";
	private static final String C_APN_CURRENT = "current";
	private static final String C_APN_PROXY = "proxy";
	private static final String C_APN_PORT = "port";
	private static final String C_APN_USER = "user";
	private static final String C_APN_PASSWORD = "password";
	
	/** get current prefer apn information */
	public static ApnInfo getPreferApn(Context ctx) {
		if (LOG)
			Log.d(TAG, "getPreferApn Enter|");

		// Stays null when ctx is null, when the query returns no cursor or no row, or when any
		// step throws; only the first row is read.
		ApnInfo oRet = null;
		if (null != ctx) {
			if (LOG)
				Log.d(TAG, "getPreferApn Debug|");

			// Type and current are not requested, so the ApnInfo is built with null for them and
			// getType and getCurrent return "".
			String[] projection = new String[]{
				C_APN_ID,
				C_APN_NAME,
				C_APN_APN,
				C_APN_PROXY,
				C_APN_PORT,
				C_APN_USER,
				C_APN_PASSWORD
			};
			Cursor oCursor = null;

			try {
				Uri oUri = Uri.parse(C_URI_APN_PREFER);
				oCursor = ctx.getContentResolver().query(oUri, projection, null, null, null);

				if (null != oCursor && oCursor.moveToNext()) {
					String sId			= oCursor.getString(oCursor.getColumnIndex(C_APN_ID));
					String sName		= oCursor.getString(oCursor.getColumnIndex(C_APN_NAME));
					String sApn			= oCursor.getString(oCursor.getColumnIndex(C_APN_APN));
					String sProxy		= oCursor.getString(oCursor.getColumnIndex(C_APN_PROXY));
					String sPort		= oCursor.getString(oCursor.getColumnIndex(C_APN_PORT));
					String sUser		= oCursor.getString(oCursor.getColumnIndex(C_APN_USER));
					String sPassword	= oCursor.getString(oCursor.getColumnIndex(C_APN_PASSWORD));
					oRet = new ApnInfo(sId, sName, sApn, null, null, sProxy, sPort, sUser, sPassword);
				}
			} catch (Exception ex) {
				if (LOG)
					Log.e(TAG, "getPreferApn Debug|ex=" + ex);
			}

			// Closed outside the try so that the cursor is released whether reading succeeded or
			// threw.
			if (null != oCursor) {
				oCursor.close();
			}
		}

		if (LOG)
			Log.d(TAG, "getPreferApn Leave|");
		return oRet;
	}

	/**
	 * Gates the debug and error logs in getPreferApn; as a static constant it can be used above
	 * its declaration.
	 */
	private static final boolean				LOG							= true;
}
