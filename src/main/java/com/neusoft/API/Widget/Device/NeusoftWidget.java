/*
 * Singleton that turns widget events into JavaScript calls in a WebView by posting javascript:
 * URLs through a Handler. It also opens URLs, reports the Wi-Fi MAC address and screen size, and
 * stores values in a private SharedPreferences file. The static mWebView is set only when
 * generateInstance creates the instance, so the event methods need that call to have come first
 * with a view. mHandler is bound to the thread that built the instance, and every callback runs
 * there.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.activity.WebWidgetView;

public class NeusoftWidget {
	private String TAG = "JILWidgetJS";

	private static NeusoftWidget sInstance;
	/**
	 * Static and set only on first creation through generateInstance. Later views are ignored, and
	 * it stays null if getDefault created the instance first.
	 */
	private static WebView mWebView = null;
	private Context _context;
	/**
	 * Created with the constructing thread's looper, so posted runnables run on that thread.
	 */
	private Handler mHandler = new Handler();

	public final static String PRENAME = "sharedpreferences";

	/**
	 * Leaves _context null, so methods that use _context need an instance from generateInstance or
	 * getDefault.
	 */
	public NeusoftWidget() {
	}

	private NeusoftWidget(Context context) {
		Log.v(TAG, "==JILWidgetJS=constructor===");
		_context = context;
	}

	public static NeusoftWidget generateInstance(WebView view) {

		if (sInstance == null) {
			mWebView = view;
			// The context comes from Dummy.context, not from the view.
			sInstance = new NeusoftWidget(Dummy.context);
		}
		return sInstance;
	}


	/**
	 * Returns the default <code>NeusoftWidget</code> instance.
	 */
	public static NeusoftWidget getDefault() {

		if (sInstance == null) {
			sInstance = new NeusoftWidget(Dummy.context);
		}

		return sInstance;
	}

	/**
	 * Widget focusCallback.
	 */
	public Object onFocus = null;

	public void onFocus() {

		// Posting defers loadUrl to the handler's thread, whichever thread calls onFocus.
		mHandler.post(new Runnable() {

			public void run() {
				mWebView.loadUrl("javascript:widgetFocusCallback()");
			}

		});
	}

	public Object onRestore = null;

	public void onRestore() {

		mHandler.post(new Runnable() {

			public void run() {
				mWebView.loadUrl("javascript:widgetRestoreCallback()");
			}

		});
	}

	public Object onMaximize = null;

	public void onMaximize() {

		mHandler.post(new Runnable() {

			public void run() {
				mWebView.loadUrl("javascript:widgetMaximizeCallback()");
			}

		});
	}

	public boolean isW3CWidget(final String widgetRef) {

		return true;
	}

	public void openURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String prefix = "http://";
		if (url.startsWith(prefix) || url.startsWith("https://")
				|| url.startsWith("file://") || url.startsWith("about:")
				|| url.startsWith("content:")) {
			Uri uri = Uri.parse(url);
			i.setDataAndType(uri, "text/html");
		} else {
			Uri uri = Uri.parse(prefix + url);
			i.setData(uri);
		}
		_context.startActivity(i);

	}
	
	public String nicID() {

		WifiManager wm = (WifiManager) _context.getSystemService("wifi");
		WifiInfo wi = wm.getConnectionInfo();

		// Returns "Empty" when the WifiManager gives no connection info.
		return wi == null ? "Empty" : wi.getMacAddress();

	}
	
	public void OnSleep() {
		Log.d("aaa", "OnSleep");
		mHandler.post(new Runnable() {

			public void run() {
				mWebView.loadUrl("javascript:widgetOnSleepCallback()");
			}

		});
	}

	public void OnWakeup() {
		Log.d("aaa", "OnWakeup");
		mHandler.post(new Runnable() {

			public void run() {
				mWebView.loadUrl("javascript:widgetOnWakeupCallback()");
			}

		});
	}
	
	public void onDataReceived(final String widgetId, final String data) {

		mHandler.post(new Runnable() {

			public void run() {
				// JSONObject.quote makes data a quoted JavaScript string, but widgetId is inserted
				// as is. Example: id 7 and data a"b give widgetOnDataReceivedCallback(7,"a\"b").
				String url = "javascript:widgetOnDataReceivedCallback(" + widgetId
						+ "," + org.json.JSONObject.quote(data) + ")";
				mWebView.loadUrl(url);
			}

		});
	}
	
	public void onResponseReceived(final String widgetId, final Boolean response) {

		mHandler.post(new Runnable() {

			public void run() {
				String url = "javascript:widgetonResponseReceivedCallback("
						+ widgetId + "," + String.valueOf(response) + ")";
				mWebView.loadUrl(url);
			}

		});
	}
	
	public void onSendDataRequestRecieved(final String widgetId) {

		mHandler.post(new Runnable() {

			public void run() {
				String url = "javascript:widgetonSendDataRequestRecievedCallback("
						+ widgetId + ")";
				mWebView.loadUrl(url);
			}

		});
	}
	
	public void requestSendData(String widgetId) {
		sendData(widgetId, null);
	}

	public void responseSendData(String widgetId, Boolean response) {
		String data;
		// The Boolean is unboxed, so a null response throws NullPointerException.
		if (response) {
			data = "ture";
		} else {
			data = "false";
		}
		sendData(widgetId, data);
	}

	public boolean sendData(String widgetId, String data) {
		// Only logs the id; sendData always returns false.
		Log.v("sendData", widgetId);
		return false;
	}
	
	public String preferenceForKey(String keyName) {

		SharedPreferences settings = _context.getSharedPreferences(PRENAME,
				Context.MODE_PRIVATE);
		String data = settings.getString(keyName, "");

		// A missing key and a stored empty string both come back as "undefined".
		if ("".equals(data)) {
			data = "undefined";
		}

		return data;

	}

	public void setPreferenceForKey(String keyName, String preference) {
		SharedPreferences settings = _context.getSharedPreferences(
				NeusoftWidget.PRENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(keyName, preference);
		editor.commit();

		String data = settings.getString(keyName, "");

		// Storing "" removes the key, so preferenceForKey then answers "undefined" as if the key
		// was never set.
		if ("".equals(data)) {
			editor.remove(keyName);
			editor.commit();
		}
	}
	
	public void handWriteDone(final String callBackName, final int status, final String base64String, final String pngPath) {
		
		mHandler.post(new Runnable() {

			public void run() {
				Log.v("sendData", pngPath);
				String url = "javascript:" + callBackName;
				// Calls through Dummy.webview rather than mWebView, with each argument in single
				// quotes and no escaping. Example: status 0 gives
				// callBackName('0','<base64>','<path>').
				Dummy.webview.loadUrl(url + "('" + status + "','" + base64String
						+ "','" + pngPath + "')");
			}

		});
	}

	public String getScreen() {

		// Example: width 480 and height 800 give "480X800".
		String screen = WebWidgetView.displayMetricsWidth + "X"
				+ WebWidgetView.displayMetricsHeight;

		if (screen == "") {
			screen = "N/A";
		}

		return screen;
	}


}
