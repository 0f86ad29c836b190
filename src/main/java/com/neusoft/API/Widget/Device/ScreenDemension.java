/*
 * Gives the current screen width and height in pixels from one shared instance, reading the
 * display metrics of the kept context's resources afresh on every call.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;

/**
 * Screen size in pixels, read at each call so that it follows the orientation.
 */
public class ScreenDemension {
	/**
	 * Shared by every caller and created lazily by getInstance.
	 */
	private static ScreenDemension instance = null;
	private Context _context = null;

	private ScreenDemension(Context context) {
		_context = context;
	}

	/**
	 * The first context passed is kept.
	 */
	public static ScreenDemension getInstance(Context context) {
		if (instance == null)
			instance = new ScreenDemension(context);
		return instance;
	}

	public int getScreenHeight() {
		return _context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getScreenWidth() {
		return _context.getResources().getDisplayMetrics().widthPixels;
	}
}
