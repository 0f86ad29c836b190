/*
 * Captures the device's last known GPS fix once and exposes it through getters as fixed-point
 * numbers. The constructor writes every value into static fields, so all instances read the same
 * snapshot, including the one cached by generateInstance. Nothing refreshes that snapshot after
 * construction.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class PositionInfo {

	/**
	 * Shared by every instance. Each field stays 0 if no fix was available when the constructor
	 * last ran.
	 */
	static int latitude = 0;
	static int longitude = 0;
	static long altitude = 0;
	static int altitudeAccuracy = 0;
	static float accuracy = 0;
	static int cellID = 0;
	static long timeStamp = 0;

	private static PositionInfo instance = null;
	
	Context _context;
	
	public PositionInfo(Context context) {

		// get gps location information
		_context = context;
		LocationManager lmManager = (LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks only for the cached GPS fix and requests no new update, so the result may be null.
		// In that case every static field keeps its previous value.
		Location location = lmManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			// These locals shadow the static fields of the same names, which is why the
			// assignments below qualify the fields with the class name.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double altitude = location.getAltitude();
			float accuracy = location.getAccuracy();
			long time = location.getTime();

			// coordinates are stored as integers scaled by 1E6
			int latint = (int) (location.getLatitude() * 1E6);
			// Scaling keeps six decimal places, and the cast truncates toward zero: 31.2304
			// becomes 31230400 and -121.5 becomes -121500000. Even ±180 degrees, scaled to
			// 180000000, still fits in an int.
			int lnt = (int) (location.getLongitude() * 1E6);
			long atd = (long) (location.getAltitude() * 1E6);

			PositionInfo.latitude = latint;
			PositionInfo.longitude = lnt;
			PositionInfo.altitude = atd;
			PositionInfo.accuracy = accuracy;
			PositionInfo.altitudeAccuracy = 0;
			PositionInfo.cellID = 0;
			PositionInfo.timeStamp = time;
		}
	}
	
	/**
	 * Creates the instance on the first call only. Later calls ignore their context and return the
	 * same object without reading the location again.
	 */
	public static PositionInfo generateInstance(Context context) {

		if (instance == null) {

			instance = new PositionInfo(context);
		}
		return instance;
	}

	/**
	 * @return the accuracy
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * @return the altitude
	 */
	public long getAltitude() {
		return altitude;
	}

	/**
	 * @return the altitudeAccuracy
	 */
	public int getAltitudeAccuracy() {
		return altitudeAccuracy;
	}

	/**
	 * @return the cellID
	 */
	public int getCellID() {
		return cellID;
	}

	/**
	 * @return the latitude
	 */
	public int getLatitude() {

		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public int getLongitude() {

		return longitude;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}
}
