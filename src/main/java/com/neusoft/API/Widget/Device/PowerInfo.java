/*
 * Reports battery charge and charging state on demand. Each call asks the system for the latest
 * sticky battery intent, so nothing is cached between calls.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery charge and charging state, read from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class PowerInfo {
	private Context _context = null;

	public PowerInfo(Context context) {
		_context = context;
	}

	private Intent getBatteryStatus() {
		// A null receiver registers nothing; the call only returns the last sticky battery
		// broadcast.
		return _context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Remaining charge in percent.
	 */
	public int getPercentRemaining() {
		Intent battery = getBatteryStatus();
		// Integer division scales the level to the battery's own scale and rounds down: level 45
		// of scale 50 gives 4500 / 50 = 90.
		return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	public boolean isCharging() {
		return getBatteryStatus().getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
	}
}
