/*
 * Reports mobile radio details by querying TelephonyManager each time a getter is called, rather
 * than caching. The constructor stores the context and seeds radioType with the network type name.
 * The roaming and signal getters ask the system afresh, and the signal getter also stores its
 * result in the public field. The setters only overwrite the public fields and do not change what
 * the querying getters return.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RadioInfoJS {

	private Context _context;
	private String TAG = "RadioInfoJS";
	public Boolean isRadioEnabled;
	public String radioType;
	public Boolean isRoaming;

	public String radioSignalSource;
	public Number radioSignalStrengthPercent;

	public RadioInfoJS(Context context) {
		radioType = "";
		this._context = context;

		// _context must be assigned before this call, because getRadioSignalSource reads it to
		// reach TelephonyManager.
		radioType = getRadioSignalSource();
	}

	/**
	 * Returns the name of the current mobile network type.
	 * 
	 * @return network type name
	 */
	public String getRadioSignalSource() {
		final TelephonyManager telephonyManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int networkType = telephonyManager.getNetworkType();
		// Stays "unknown" for any network type code not listed in the switch, LTE for instance.
		// Listed codes map to upper-case names.
		String networkTypeStr = "unknown";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkTypeStr = "UNKNOWN";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkTypeStr = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkTypeStr = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkTypeStr = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkTypeStr = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkTypeStr = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkTypeStr = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkTypeStr = "CDMA";
			break;
		// Both EVDO revisions, 0 and A, report the same name "EVDO".
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkTypeStr = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkTypeStr = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkTypeStr = "1xRTT";
			break;
		}
		return networkTypeStr;
	}

	/**
	 * Always reports the radio as enabled.
	 * 
	 * @return enabled
	 */
	public Boolean getIsRadioEnabled() {
		// Returns true regardless of isRadioEnabled, so a value set through setIsRadioEnabled
		// never changes this result.
		return true;
	}

	public void setIsRadioEnabled(Boolean isRadioPowerEnable) {
		this.isRadioEnabled = isRadioPowerEnable;
	}

	/**
	 * Returns whether the device is roaming on the mobile network.
	 * 
	 * @return roaming state
	 */
	public Boolean getIsRoaming() {

		final TelephonyManager telephonyManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Queried on every call; the isRoaming field set by setIsRoaming plays no part here.
		boolean isRoaming = telephonyManager.isNetworkRoaming();
		Log.v(TAG, "TelephonyManager.isNetworkRoaming" + isRoaming);
		return isRoaming;

	}

	public void setIsRoaming(Boolean isRoaming) {

		this.isRoaming = isRoaming;

	}

	public void setRadioSignalSource(String signalSource) {
		this.radioSignalSource = signalSource;

	}

	/**
	 * Reports the signal level (0 to 4) as a percentage.
	 * 
	 * @return signal strength percent
	 */
	public Number getRadioSignalStrengthPercent() {
		TelephonyManager mTelephonyManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrength signal = mTelephonyManager.getSignalStrength();
		// getLevel gives 0 to 4, so the percentage is one of 0, 25, 50, 75 or 100. Level 3 gives
		// 75, and a null SignalStrength gives 0.
		int signalSource = signal == null ? 0 : signal.getLevel() * 25;
		radioSignalStrengthPercent = (Number) signalSource;
		return (Number) radioSignalStrengthPercent;

	}

	public void setRadioSignalStrengthPercent(Number signalStrengthPercent) {

		this.radioSignalStrengthPercent = signalStrengthPercent;

	}

	/**
	 * Callback invoked when the signal source changes; does nothing here.
	 */
	public void onSignalSourceChange(String signalSource, Boolean isRoaming) {

	}

}
