/*
 * Reports the device's data connectivity to scripts: whether the cellular data link is up, which
 * network types are connected, and a display name for a given type. getNetworkConnectionType
 * rebuilds the shared arrayList on each call and returns an array copy wrapped for JavaScript.
 * onCallRecordsFound1 wraps that same list again. One instance is shared, and the context it
 * captures first is kept.
 */
package com.neusoft.API.Widget.Device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class DataNetworkInfo {

	private static DataNetworkInfo instance = null;
	private boolean isDataNetworkConnected;
	private String TAG = "DataNetworkInfo";
	private String mDataConnectionName = null;
	private ArrayList<String> networkConnectionType = null;
	public ArrayList arrayList = null;
	public String status;
	private NetworkInfo.State state;
	private Context _context;
	private BluetoothDevice mBluetooth;
	private boolean mIsEnabled;

	public DataNetworkInfo(Context context) {
		this._context = context;
		Log.d(TAG, "DataNetworkInfo");

	}

	/**
	 * The first caller's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static DataNetworkInfo generateInstance(Context context) {
		if (instance == null) {
			instance = new DataNetworkInfo(context);
		}
		return instance;
	}

	public static DataNetworkInfo getDefault() {
		if (instance == null) {
			Context context = Dummy.context;
			instance = new DataNetworkInfo(context);
		}
		return instance;
	}

	public void setIsDataNetworkConnected(boolean datanetworkState) {
		this.isDataNetworkConnected = datanetworkState;
	}

	public boolean getIsDataNetworkConnected() {
		TelephonyManager telephonyManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only DATA_CONNECTED counts; connecting, suspended and disconnected states all report
		// false.
		if (TelephonyManager.DATA_CONNECTED == telephonyManager
				.getDataState()) {
			isDataNetworkConnected = true;

			Log.d(TAG, "true");

		} else {
			isDataNetworkConnected = false;
			Log.d(TAG, "false");

		}

		return isDataNetworkConnected;
	}

	public JavaArrayJSWrapper onCallRecordsFound1() {
		// arrayList stays null until getNetworkConnectionType has run, so that method must be
		// called first.
		return new JavaArrayJSWrapper(arrayList.toArray());
	}

	/**
	 * The type name is matched ignoring case and must not be null, since equalsIgnoreCase is
	 * called on it.
	 */
	public String getNetworkConnectionName(String networkConnecionType) {
		// 1 = radio, 2 = wifi, 3 = irda, 4 = bluetooth, 0 = unknown
		int t = 0;

		if (networkConnecionType.equalsIgnoreCase("radio")) {
			t = 1;
		} else if (networkConnecionType.equalsIgnoreCase("wifi")) {
			t = 2;
		} else if (networkConnecionType.equalsIgnoreCase("irda")) {
			t = 3;
		} else if (networkConnecionType.equalsIgnoreCase("bluetooth")) {
			t = 4;
		}

		TelephonyManager mTelephonyManager = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (t) {

		case 1:

			String radio = mTelephonyManager.getNetworkOperatorName();
			mDataConnectionName = radio;
			int networkType = mTelephonyManager.getNetworkType();
			Log.v(TAG, "getNetworkType " + networkType);
			Log.v(TAG, "getNetworkOperatorName radio" + radio);
			String mTetworkOperator = mTelephonyManager.getNetworkOperator();
			Log.v(TAG, "getNetworkOperator " + mTetworkOperator);
			String mSimOperatorName = mTelephonyManager.getSimOperatorName();
			Log.v(TAG, "getSimOperatorName " + mSimOperatorName);
			String mSimOperator = mTelephonyManager.getSimOperator();
			Log.v(TAG, "getSimOperator " + mSimOperator);
			break;

		case 2:

			WifiInfo wifiInfo = ((WifiManager) _context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// getConnectionInfo may return null, and in that case the name becomes the empty
			// string.
			String wifi = wifiInfo == null ? "" : wifiInfo.getSSID();
			Log.v(TAG, "getNetworkOperatorName wifi" + wifi);
			mDataConnectionName = wifi;
			break;

		case 4:

			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter, or with Bluetooth switched off, the result is null rather than a
			// string.
			if (mAdapter == null || !mAdapter.isEnabled()) {
				return null;

			} else {
				Log.v(TAG, mAdapter.toString());
				Log.v(TAG, mAdapter.getName());
				mDataConnectionName = mAdapter.getName();
				// Bonded devices are only logged; the returned name is the local adapter's name,
				// set just above.
				Set<BluetoothDevice> device = mAdapter.getBondedDevices();
				Iterator<BluetoothDevice> it = device.iterator();

				BluetoothDevice btd = null;
				if (0 != device.size()) {

					while (it.hasNext()) {

						btd = it.next();

						if (BluetoothDevice.BOND_BONDED == btd.getBondState()) {
							Log.v(TAG, "getNetworkOperatorName BluetoothDevice"
									+ btd.getName());

						}
					}

				}

				// This break sits in the else branch and leaves the switch, so case 4 never falls
				// into the irda case below.
				break;

			}
		case 3:
			Log.v(TAG, "getNetworkOperatorName irdaunsupported");
			return "unsupported";

		default:
			Log.v(TAG, "getNetworkOperatorName irdainvalid type");
			return "invalid type";

		}
		// Radio, wifi and an enabled Bluetooth adapter reach here, and the value is also kept in
		// mDataConnectionName.
		return mDataConnectionName;
	}

	public JavaArrayJSWrapper getNetworkConnectionType() {
		// The list is reused across calls, so clearing it also empties the list seen through
		// networkConnectionType.
		if (arrayList == null) {
			arrayList = new ArrayList();
		} else {
			arrayList.clear();
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager) {
			NetworkInfo[] networkInfos = connectivityManager
					.getAllNetworkInfo();
			int numOfNetworkInfo = networkInfos.length;

			String tpyeName = null;

			if (numOfNetworkInfo > 0) {
				Log.v(TAG, "");
				for (int i = 0; i < numOfNetworkInfo; ++i) {
					tpyeName = networkInfos[i].getTypeName();
					Log.v("DataNetworkInfo1", tpyeName);

					NetworkInfo.State networkState = networkInfos[i].getState();
					Log.i("DataNetworkInfo2", networkState.name());
					// Only networks in the CONNECTED state are listed, under the type names the
					// platform reports, such as WIFI or MOBILE.
					if (NetworkInfo.State.CONNECTED == networkState) {

						String str = networkInfos[i].getTypeName();

						arrayList.add(str);

					}

				}
			}

		}

		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != mAdapter && mAdapter.isEnabled()) {
			// The fixed name bluetooth is added whenever the adapter is on, whether or not any
			// device is connected.
			if (BluetoothAdapter.STATE_ON == mAdapter.getState()) {
				arrayList.add("bluetooth");
				Set<BluetoothDevice> device = mAdapter.getBondedDevices();
				for (BluetoothDevice btd : device) {

					if (BluetoothDevice.BOND_BONDING == btd.getBondState()) {
						mBluetooth = btd;
					}
				}
			}

		}

		networkConnectionType = arrayList;

		// toArray copies the list, so the returned wrapper does not change when a later call
		// clears and refills it.
		return new JavaArrayJSWrapper(arrayList.toArray());

	}

}
