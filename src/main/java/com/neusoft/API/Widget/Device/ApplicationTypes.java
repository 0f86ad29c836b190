/*
 * Gives the page fixed application-type names and keeps one shared instance that holds the WebView
 * through which gemail calls back into the page's script.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;

public class ApplicationTypes {
	private static ApplicationTypes instance = null;

	private Context _context = null;
	private Handler mHandler = new Handler();
	public String mail;
	public String messaging;
	public String phonecall;
	public static final String MAIL1 = "email";
	public static final String MESSAGING1 = "MESSAGING";
	public static final String PHONECALL1 = "PHONECALL";
	private static WebView mWebView = null;
	public Object callback123 = null;

	public ApplicationTypes(Context context) {
		this._context = context;
		mail = "MAIL";
		messaging = MESSAGING1;
		phonecall = PHONECALL1;
	}

	/**
	 * Only the first call stores its WebView and builds the instance; later calls return that
	 * instance and ignore their argument.
	 */
	public static ApplicationTypes generateInstance(WebView mWebView1) {
		if (instance == null) {
			mWebView = mWebView1;
			Context context = Dummy.context;

			instance = new ApplicationTypes(context);
		}
		return instance;
	}

	// Invokes the page's JavaScript callback before answering
	public String gemail() {
		final String script = "javascript:testCallback()";
		// The script is posted rather than run here, so it loads on the Handler's thread, possibly
		// after this method has returned.
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(script);
			}
		});
		return "MAIL";
	}

	public String gesms() {
		return "MESSAGING";
	}

	public String getphonecall() {
		return "PHONECALL";
	}

}
