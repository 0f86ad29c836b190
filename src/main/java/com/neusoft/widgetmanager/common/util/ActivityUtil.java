/*
 * Keeps a process-wide static list of activities so that they can be logged or finished together,
 * plus a separately set static current-focus activity. Callers add and remove activities
 * explicitly; every member here is static.
 */
package com.neusoft.widgetmanager.common.util;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.Stack;

public class ActivityUtil {
	private static final boolean				LOG						= true;
	private static final String					TAG						= "ActivityUtil";

	/**
	 * Changed only through setCurrentFocus; nothing in this class ties it to the list.
	 */
	private static Activity						m_oCurrentFocus			= null;

	private static List<Activity>				m_oActivityList			= new Stack<Activity>();

	private static List<Activity> mActivityList= new Stack<Activity>();
	
	public static Activity getCurrentFocus() {
		return m_oCurrentFocus;
	}

	public static void setCurrentFocus(Activity m_oCurrentFocus) {
		ActivityUtil.m_oCurrentFocus = m_oCurrentFocus;
	}

	/** 增加每个活动到列表中 */
	public static boolean add(Activity oActivity) {
		if (LOG)
			Log.d(TAG, "add Enter|");

		// Null is ignored and returns false; a duplicate is appended again, because the backing
		// Stack allows repeats.
		boolean bRet = false;
		if (null != oActivity) {
			try {
				bRet = m_oActivityList.add(oActivity);
			} catch (Exception ex) {
				if (LOG)
					Log.e(TAG, "add Error|ex=" + ex);
			}
		}

		if (LOG)
			Log.d(TAG, "add Leave|");
		return bRet;
	}

	/** 从列表中移除某个活动 */
	public static boolean remove(Activity oActivity) {
		if (LOG)
			Log.d(TAG, "remove Enter|");

		// Removes only the first matching entry, so an activity added twice needs two calls;
		// returns false for null or when the activity is not found.
		boolean bRet = false;
		if (null != oActivity) {
			try {
				bRet = m_oActivityList.remove(oActivity);
			} catch (Exception ex) {
				if (LOG)
					Log.e(TAG, "remove Error|ex=" + ex);
			}
		}

		if (LOG)
			Log.d(TAG, "remove Leave|");
		return bRet;
	}

	/** 获取列表 */
	public static List<Activity> getActivityList() {
		// Returns the static list itself, so any change the caller makes alters this registry.
		return m_oActivityList;
	}

	public static void dump() {
		if (LOG)
			Log.d(TAG, "dump Enter|");

		if (null != m_oActivityList && m_oActivityList.size() > 0) {
			if (LOG)
				Log.d(TAG, "dump Debug|dump begin, size=" + m_oActivityList.size());
			for (int i = 0; i <m_oActivityList.size(); i++) {
				Activity oActivity = m_oActivityList.get(i);
				if (null != oActivity) {
					if (LOG)
						Log.d(TAG, "dump Debug|Title=" + oActivity.getTitle());
				}
			}

			if (LOG)
				Log.d(TAG, "dump Debug|dump end");
		}

		if (LOG)
			Log.d(TAG, "dump Leave|");
	}

	/** 关闭列表中所有的活动 */
	public static void destroyAll() {
		if (LOG)
			Log.d(TAG, "destroyAll Enter|");

		// Calls finish on every non-null entry in list order; the entries stay in the list, so
		// removal has to go through remove.
		if (null != m_oActivityList && m_oActivityList.size() > 0) {
			for (int i = 0; i < m_oActivityList.size(); i++) {
				Activity oActivity = m_oActivityList.get(i);
				if (null != oActivity) {
					oActivity.finish();
				}
			}
		}

		if (LOG)
			Log.d(TAG, "destroyAll Leave|");
	}
}
