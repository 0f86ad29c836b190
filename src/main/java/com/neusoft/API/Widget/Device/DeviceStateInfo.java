/*
 * Feeds device state and location to a widget's JavaScript through a shared instance built on
 * Dummy.context. The constructor registers a location listener, and each event method posts a
 * "javascript:" loadUrl to the WebView last given to generateInstance, running on the Looper the
 * handler was bound to at creation. requestPositionInfo copies the last known fix into
 * PositionInfo's static fields and then fires onPositionRetrieved; removeListener stops the
 * updates the constructor began. Other getters read /proc files, settings and system services on
 * demand.
 */
package com.neusoft.API.Widget.Device;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeviceStateInfo extends Activity {
	
	/**
	 * Set to 1 once the constructor has registered the listener; removeListener only unregisters
	 * when it is non-zero.
	 */
	private int GpsFlag = 0;
	private String TAG = "DeviceStateInfoJS";
	private LocationManager Lmanager;
	private LocationListener listener;
	private Context _context;
	private PositionInfo _mPosInfo;
	/**
	 * Static and shared by all instances; getScreenOrientation stores 1 or 0 here, while
	 * onScreenOrientationChange stores whatever mode it receives.
	 */
	public static int screenOrientation = 0;
	private int cid = -1;

	private float xAxis, yAxis, zAxis;
	
	private static DeviceStateInfo instance = null;
	private static WebView mWebView = null;
	
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and that
     * thread must have one.
     */
    private Handler mHandler = new Handler();	
    private Object onScreenChangeDimensions = null;
    private Object onTouchEvent = null;
    private Object onScreenOrientationChange = null;

    /**
     * Events go to the WebView of the latest call: the widget shown last.
     */
    static public DeviceStateInfo generateInstance(WebView webView) {
        mWebView = webView;
        if (instance == null) {
            instance = new DeviceStateInfo(Dummy.context);
        }
        return instance;
    }
    
	/**
	 * Field initializers run before this body, so locationListener is already set and
	 * mIsAGPSLocEnabled already false when used here. GPS updates are requested every 1000 ms with
	 * no distance threshold; network updates, with a 1 m threshold, are requested only if that
	 * provider is enabled now, and that check alone enables the "agps" branch of
	 * requestPositionInfo.
	 */
	public DeviceStateInfo(Context context) {
		this._context = context;
		_mPosInfo = new PositionInfo(_context);
		
	    LocationManager locmanager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
	    locmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, locationListener);
	    Lmanager = locmanager;
	    listener = locationListener;
	    GpsFlag = 1;
			
	    if (locmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	    	mIsAGPSLocEnabled = true;
			locmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1, locationListener); 
	    }	    
	}

	public int getScreenOrientation(){
		int h = ScreenDemension.getInstance(_context).getScreenHeight();
		int w = ScreenDemension.getInstance(_context).getScreenWidth();

		// A square screen counts as 0; 800 wide by 480 high gives 1.
		if (h < w)
			this.screenOrientation = 1;
		else
			this.screenOrientation = 0;
		return this.screenOrientation;
	}
	
    static public DeviceStateInfo getDefault()
    {
        if (instance == null) {
            instance = new DeviceStateInfo(Dummy.context);
        }
        return instance;
    }
    
    public void onTouchEvent(final int pointerState, final int xPos, final int yPos) {
        // Posted rather than called directly so loadUrl runs on the handler's thread; the three
        // numbers become the script call's arguments in order.
        mHandler.post(new Runnable() {
            public void run() {
                String str = "javascript:DSInfoTouchEvent(" + pointerState + "," + xPos + "," + yPos + ")";

                mWebView.loadUrl(str);
            }
        });
    }
    
    public void onScreenChangeDimensions(final int width, final int height) {
        mHandler.post(new Runnable() {
            public void run() {
                String str = "javascript:DSInfoScreenChangeDimensions(" + width + "," + height + ")";

                mWebView.loadUrl(str);
            }
        });
    }
    
    public void onScreenOrientationChange(final int mode) {
        mHandler.post(new Runnable() {
            public void run() {
                String str = "javascript:DSScreenOrientationChange(" + mode + ")";

                mWebView.loadUrl(str);
            }
        });
        this.screenOrientation = mode;
    }
    
	/**
	 * Samples the aggregate first line of /proc/stat twice, one second apart, blocking the caller
	 * for that second, and reports the growth of busy ticks (user + nice + system) over the growth
	 * of all four fields as a percentage. For 100,0,50,850 then 130,0,70,900, busy grows 50 of a
	 * total 100, giving "50.0". Counters that have not moved give 0/0, which float division turns
	 * into "NaN"; the listed exceptions print a trace and yield null.
	 */
	public String checkCPU() {
		Float usage;
		try {
			
			java.io.File file = new java.io.File("/proc/stat");
			FileInputStream in = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(in);		
			String line = new BufferedReader(isr).readLine();
	
			StringTokenizer tokenizer = new StringTokenizer(line);  
			tokenizer.nextToken();   
			
			int user = Integer.parseInt(tokenizer.nextToken());            
			int nice = Integer.parseInt(tokenizer.nextToken());
			int system = Integer.parseInt(tokenizer.nextToken());  
			int idle = Integer.parseInt(tokenizer.nextToken());  

			Thread.sleep(1000);

			in = new FileInputStream(file);
			isr = new InputStreamReader(in);
			line = new BufferedReader(isr).readLine();
			
			tokenizer = new StringTokenizer(line);      
			tokenizer.nextToken();

			int user2 = Integer.parseInt(tokenizer.nextToken());
			int nice2 = Integer.parseInt(tokenizer.nextToken());
			int system2 = Integer.parseInt(tokenizer.nextToken());   
			int idle2 = Integer.parseInt(tokenizer.nextToken());

			int busy = user2 + system2 + nice2;
			int busyPrev = user + system + nice;
			float busy00 = busy - busyPrev;
			int total = user2 + nice2 + system2 + idle2;
			int totalPrev = user + nice + system + idle;
			float totalitem = total - totalPrev;
			float busy000 = busy00 / totalitem;
			busy000 = busy000 * 100;
			usage = new Float(busy000);
			return usage.toString();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getAudioPath() {
		String path = "unknown";
		AudioManager audMan = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		int stream = audMan.getRouting(AudioManager.MODE_IN_CALL);

		// Only the exact values 1, 2, 4 and 8 are mapped; any other value, such as a sum of two of
		// them, leaves "unknown".
		switch (stream) {
		case 1:
			path = "earphone";
			break;
		case 2:
			path = "speaker";
			break;
		case 4:
			path = "bluetooth";
			break;
		case 8:
			path = "receiver";
			break;
		}
		return path;
	}

	public boolean getBackLightOn() {
		int brightness = 1;
		try {
			brightness = Settings.System.getInt(_context.getContentResolver(), "screen_brightness");
		} catch (Settings.SettingNotFoundException e) {
		 
		}
		return brightness > 0;
	}

	public boolean getKeypadLightOn() {
		PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
		
		return pm.isScreenOn();
	}

	/**
	 * 获得可利用空间
	 */
	public long getAvailableMem() {
		Log.d(TAG, "getAvailableMem");
		long lRet = 0;

		String fileName = "/proc/meminfo";

		java.io.File fi = new java.io.File(fileName);

		try {
			FileReader fr = new FileReader(fi);
			BufferedReader br = new BufferedReader(fr);

			String str = br.readLine();
			while(!str.contains("MemFree:")) {
				str = br.readLine();
			}

			// Same parse as DeviceInfo.getTotalMemory but on the MemFree line: the first entry
			// longer than one character from index 2 on, so "MemFree:  20480 kB" gives 20480.
			// Failures leave 0.
			String[] value = str.split(" ");

			int length = value.length;
			int i = 1;
			while (i++ < length) {		    	
				if (value[i].length() > 1) {
					lRet = new Long(value[i]);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lRet;
	}
	
	public int getCid() {
		return this.cid;
	}
	
	/**
	 * 获得系统语言
	 */
	public String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		// The codes zh and en become chi and eng; any other language code is returned as Locale
		// gives it.
		if (language.equalsIgnoreCase("zh")) {
			language = "chi";
		} else if (language.equalsIgnoreCase("en")) {
			language = "eng";
		}

		return language;
	}

	private String _method = "";
	
	public String getMethod() {
		return this._method;
	}

	public float getxAxis() {
		return xAxis;
	}

	public float getyAxis() {
		return yAxis;
	}

	public float getzAxis() {
		return zAxis;
	}
	
	private boolean mIsAGPSLocEnabled = false;

    /**
     * Reads a last known fix rather than waiting for a new one, so nothing is sent when no fix is
     * cached. "agps" is ignored unless the network provider was enabled at construction; any param
     * other than "gps" or "agps" reads the cell location and returns without an event. A null
     * param throws from equals.
     */
    public void requestPositionInfo(String param) {
	    Location loc = null;
	    
	    if (param.equals("gps")) {
	        LocationManager lm = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
	    	loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    } else if (param.equals("agps")) {
	    	if (!mIsAGPSLocEnabled) {
	    		return;
	    	}
	    	
	        LocationManager lm = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
	    	loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    } else {
	    	// cell id
	    	TelephonyManager tel = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
	        android.telephony.CellLocation location = tel.getCellLocation();
	        if (location instanceof GsmCellLocation) ((GsmCellLocation) location).getCid();
	        return;
	    }
	    
	    if (loc != null) {
	    	double lacy = loc.getLatitude();
	    	double longcy = loc.getLongitude();
	    	double altcy = loc.getAltitude();
	    	float acy = loc.getAccuracy();
	    	long time = loc.getTime();
	    	// Degrees are scaled by 1,000,000 and truncated, so 12.5 becomes 12500000; altitude
	    	// goes to a long the same way.
	    	int latitude = (int) (loc.getLatitude() * 1000000);
	    	int longitude = (int) (loc.getLongitude() * 1000000);
	    	long altitude = (long) (loc.getAltitude() * 1000000);
	    	// PositionInfo's fields are static, so this fix is shared by every PositionInfo,
	    	// including _mPosInfo passed on below; altitude accuracy and cell id are always
	    	// written as 0 here.
	    	PositionInfo.latitude = latitude;
	    	PositionInfo.longitude = longitude;
	    	PositionInfo.altitude = altitude;
	    	PositionInfo.accuracy = acy;
	    	PositionInfo.altitudeAccuracy = 0;
	    	PositionInfo.cellID = 0;
	    	PositionInfo.timeStamp = time;

	    	onPositionRetrieved(_mPosInfo, param);
		}
    }
    
    /**
     * Builds DSInfoPosInfoEvent with accuracy, altitude, altitude accuracy, cell id, latitude,
     * longitude and time stamp, followed by the method as a double-quoted string literal.
     */
    public void onPositionRetrieved(final PositionInfo positionInfo, final String method) {
    	mHandler.post(new Runnable() {
            public void run() {
            	String str = "javascript:DSInfoPosInfoEvent(" + positionInfo.getAccuracy() + "," + positionInfo.getAltitude() + "," +
            	    positionInfo.getAltitudeAccuracy() + "," + positionInfo.getCellID() + "," +
	   	           positionInfo.getLatitude() + "," + positionInfo.getLongitude()+ "," +
	   	          positionInfo.getTimeStamp() + ",\"" + method + "\")";

            	mWebView.loadUrl(str);
            }
        });
    }
    /**
	 * 主动关闭定位监听
	 */
    public void removeListener()
    {
		// The same listener was registered for both GPS and network, so one removeUpdates call
		// stops both.
		Log.v(TAG, new Integer(GpsFlag).toString());
    	if(GpsFlag != 0)
    	{    	
    		Log.v(TAG, "=============removeListener=====");
    		Lmanager.removeUpdates(listener);
    	}
    }
    
    /**
     * Unlike checkCPU this takes a single reading, so it is the busy share since boot. The
     * division happens in int before the float assignment and truncates: busy 333 of total 1000
     * gives 33300 / 1000 = 33, returned as 33.0. Errors return 0.
     */
    public float getProcessorUtilizationPercent()
	{
		float usage = 0f;

		try{
			java.io.File file = new java.io.File("/proc/stat");
			FileInputStream in = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(in);
			String line = new BufferedReader(isr).readLine();
			
			StringTokenizer tokenizer = new StringTokenizer(line);
			tokenizer.nextToken();

			int user = Integer.parseInt(tokenizer.nextToken());
			int nice = Integer.parseInt(tokenizer.nextToken());
			int system = Integer.parseInt(tokenizer.nextToken());
			int idle = Integer.parseInt(tokenizer.nextToken());

			int busy = user + system + nice;
			int total = user + nice + system + idle;
			usage = busy * 100 / total;
		}catch(NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return usage;
	}

	public void setLanguage(String language) {
	}

	public void setAxis(float x, float y, float z) {
		this.xAxis = x;
		this.yAxis = y;
		this.zAxis = z;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * Targets Dummy.webview, not mWebView, so the callback reaches that view whichever widget
	 * generateInstance saw last.
	 */
	public void closeWidget() {
		mHandler.post(new Runnable() {
            @Override
            public void run() {
            	String str = "javascript:closeWidgetCallback()";
	            Dummy.webview.loadUrl(str);
            }
        });
	}
	
	/***********************************************************************************
	 * inner class
	 ***********************************************************************************/
	class PositionThread extends Thread {
		Looper looper = null;
		String m_method = null;
		
		public PositionThread(String method,Looper lp)
		{
			m_method = method;
		}
		
		public void run()
		{
			// Only "gps" or "agps" re-registers: the current listener is removed first, then
			// requested again with m_method as the provider name and no time or distance
			// threshold.
			if(m_method.equals("gps") || m_method.equals("agps")){
				removeListener();
				Lmanager.requestLocationUpdates(m_method, 0, 0, listener);   
			}
		}
	}

	/**
	 * Created during field initialization, before the constructor uses it; it only logs each
	 * non-null fix, so positions reach JavaScript through requestPositionInfo's last-known lookup,
	 * not through this callback.
	 */
	private final LocationListener locationListener = new LocationListener() {
	    @Override
	    public void onLocationChanged(Location location) {
	        if (location != null) {
	            Log.i("SuperMap", "Location changed : Lat: "
	                   + location.getLatitude() + " Lng: "
	                   + location.getLongitude());
	        }
	    }
	    @Override
	    public void onProviderDisabled(String provider) {}
	    @Override
	    public void onProviderEnabled(String provider) {}
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	};	
}
