/*
 * Process-wide registry mapping an id to a WidgetManagerWidgetView, kept in one static HashMap and
 * capped at four entries. add refuses an id once the map is full or the id is already present. The
 * other methods look up, remove or clear entries by id.
 */
package com.neusoft.widgetmanager.common.util;

import com.neusoft.widgetmanager.activity.WidgetManagerWidgetView;

import java.util.HashMap;
import java.util.Map;

public class WebViewStruct {

	@SuppressWarnings("unused")
	private static final String TAG = "WebViewStruct";
	// logs
	@SuppressWarnings("unused")
	private static final boolean LOG = false;

	// widget对象列表
	private static Map<String, WidgetManagerWidgetView> mWebViewMap = new HashMap<String, WidgetManagerWidgetView>();

	public WebViewStruct() {
	}

	public static void removeAll() {
		if (0 < size()) {
			mWebViewMap.clear();
		}
	}

	public static void remove(String id) {
		WidgetManagerWidgetView widgetView = get(id);
		if (null != widgetView) {
			mWebViewMap.remove(id);
		}
	}

	public static boolean add(WidgetManagerWidgetView webView, String id) {
		boolean bRet = false;

		// A duplicate id returns false and keeps the view already stored instead of replacing it.
		if (!isFull() && !containsKey(id)) {
			mWebViewMap.put(id, webView);
			bRet = true;
		}

		return bRet;
	}

	public static WidgetManagerWidgetView get(String id) {
		WidgetManagerWidgetView webView = null;
		if (null != id) {
			webView = mWebViewMap.get(id);
		}
		return webView;
	}

	public static boolean containsKey(String id) {
		return (null != id)?mWebViewMap.containsKey(id):false;
	}

	// 最多保存4个widget对象
	public static boolean isFull() {
		// add succeeds for the first four distinct ids and returns false for a fifth until an
		// entry is removed.
		return 4 <= (mWebViewMap.size());
	}

	public static int size() {
		return mWebViewMap.size();
	}
}
