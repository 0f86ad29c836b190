/*
 * Answers device queries for a widget by reading system properties, Build fields through
 * reflection, system services, StatFs and the /proc/meminfo and /proc/cpuinfo text files.
 * generateInstance creates one shared instance on Dummy.context, and getters that need a system
 * service reach it through that stored context. The getters are independent and can be called in
 * any order; a few keep their last answer in a field, and showSize keeps its text between calls.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class DeviceInfo {
	private static final String VERSION_FILE_PATH = "/opl/etc/.build_version.xml";
	String ownerInfo;    //手机拥有者信息
	String cpuFrequency;   // cpu频率
	String phoneManufacturer;   // 手机制造商
	private static String TAG = "DeviceInfoJS";

	private static DeviceInfo instance = null;
	private Context _context = null;
	private static WebView mWebView = null;
    private Handler mHandler = new Handler();
	/**
	 * Kept across showSize calls, so a storage state other than mounted or removed returns the
	 * previous result, or the empty string if none was built yet.
	 */
	String text = "";
	
	public String text1=null;
	public DeviceInfo(Context context){
		this._context=context;
		text1="abc";
	}
	public String getText1(){
		return text1;
	}
	public void setText1(String text1) {
		this.text1 = text1;
	}
	/**
	 * 获取手机拥有者信息
	 */
	public String getOwnerInfo() {
		// Always answers null; the field is cleared on each call.
		ownerInfo=null;
		return ownerInfo;}
	/**
	 * 获取CPU频率
	 */
	public String getCpuFrequency() {
		cpuFrequency=SystemProperties.get("events.cpu");
		return cpuFrequency;
	}
	
	/**
	 * 获取Android版本信息
	 */
	public int getPhoneSoftware() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// SDK_INT is static, so reflection ignores the Build.VERSION instance passed to get; a
		// missing field raises NoSuchFieldException to the caller.
		Field myVersion =  android.os.Build.VERSION.class.getField("SDK_INT");
		return (Integer)myVersion.get(new android.os.Build.VERSION());
	}
	
	/**
	 * 获取手机制造商
	 */
	public String getPhoneManufacturer() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field manu_field = android.os.Build.class.getField("MANUFACTURER");
		phoneManufacturer = (String)manu_field.get(new android.os.Build());
		return phoneManufacturer;
	}
	
    static public DeviceInfo generateInstance(WebView webview) {
        // Only the first call stores the WebView and builds the instance; later calls return it
        // unchanged and ignore their argument.
        if (instance == null) {
        	mWebView = webview;
            instance = new DeviceInfo(Dummy.context);
        }
        return instance;
    }
    
    /*
     * 手机外存盘符
     */
    public String showSize()
    {
        // Sizes are block count times block size on the external storage root; both are scaled by
        // fileSize and appended after fixed label strings, one per line.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        { 
              java.io.File path = Environment.getExternalStorageDirectory(); 
              StatFs sf = new StatFs(path.getPath()); 
              long blockSize = sf.getBlockSize(); 
              long blockCount = sf.getBlockCount(); 
              long availCount = sf.getAvailableBlocks(); 
              // For 2,000,000 blocks of 4096 bytes the total is 8,192,000,000 bytes, which
              // fileSize reports as 7,812 MB.
              String SZ1[] = fileSize(blockCount*blockSize); 
              String SZ2[] = fileSize(availCount*blockSize); 
              text = "\ufffd\u0739\ufffd"+SZ1[0]+SZ1[1]+"\n"; 
              text = text + "\ufffd\ufffd\ufffd\ufffd"+SZ2[0]+SZ2[1]; 
        } 
        else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
        { 
              text = "SD CARD\ufffd\ufffd\u027e\ufffd\ufffd";
        }
        return text;
	} 
    
    /**
     * Divides by 1024 at most twice, so the unit is empty (bytes), KB or MB and never larger;
     * 5,000,000 becomes 4,882 KB and then 4 MB, integer division dropping remainders.
     * DecimalFormat follows the default locale, so the grouping separator does too.
     */
    private String[] fileSize(long size){
        String str = "";
        if(size >= 1024){
              str = "KB";
              size /= 1024;
              if(size >= 1024){
                    str = "MB";
                    size /= 1024;
              }
        }
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        String[] value = {df.format(size),str};
        return value; 
  }	
    
	/**
	 * 获取手机色彩深度
	 */
	public int getPhoneColorDepthDefault() {
		Log.d(TAG, "getPhoneColorDepthDefault");
		int strRet = 0;
		// get format
	    WindowManager wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
	    // Returns the display's PixelFormat code as Display.getPixelFormat gives it, not a bit
	    // count.
	    strRet = wm.getDefaultDisplay().getPixelFormat();
		return strRet;
	}
	
	/**
	 * 获取网卡地址
	 */
	public String getNicID() {
		WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A null connection info yields the marker "Empty"; otherwise the MAC string is returned
		// as the platform reports it.
		if (wifiInfo == null){
			return "Empty";
		}
		else {
			return wifiInfo.getMacAddress();
		}
	}

	/**
	 * 获得手机固件版本
	 */
	public String getPhoneFirmware() {
		Log.d(TAG, "getPhoneFirmware");
		String strRet = SystemProperties.get("ro.build.version.release", "Unknown");
		return strRet;
	}
	/**
	 * 获取内存总量
	 */
	public double getTotalMemory() {
		Log.d(TAG, "getTotalMemory");
		Double dRet = 0.0d;

		String fileName = "/proc/meminfo";

		java.io.File fi = new java.io.File(fileName);

		try {
			FileReader fr = new FileReader(fi);
			BufferedReader br = new BufferedReader(fr);

			String str = br.readLine();
			while(!str.contains("MemTotal:")) {
				str = br.readLine();
			}

			String[] value = str.split(" ");

			int length = value.length;
			int i = 1;
			// The loop scans lines until the MemTotal entry, and splitting on single spaces leaves
			// empty strings for the padding. The test compares i before incrementing it, so index
			// 2 is the first examined, and the first entry longer than one character wins:
			// "MemTotal:  512000 kB" splits to ["MemTotal:", "", "512000", "kB"] and yields
			// 512000.0. Any failure prints the trace and returns 0.0.
			while (i++ < length) {		    	
				if (value[i].length() > 1) {
					dRet = new Double(value[i]);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dRet;
	}
	/**
	 * 获得手机型号
	 */
	public String getPhoneModel() {
		Log.d(TAG, "getPhoneModel");
		String strRet = SystemProperties.get("ro.product.model", "Unknown");

		return strRet;
	}
	
	/**
	 * 获得手机操作系统版本
	 */
	public String getPhoneOS() {
		Log.d(TAG, "getPhoneOS");
		String strRet = SystemProperties.get("apps.setting.platformversion", "OMS");
		return strRet;
	}
	
	/**
	 * 获得屏幕高度
	 */
	public int getPhonescreenHeightDefault() {
		Log.d(TAG, "getPhonescreenHeightDefault from Widget Manager");
		int strRet = 0;
		// Delegates to ScreenDemension.getInstance for this context; the width getter below does
		// the same.
		strRet=ScreenDemension.getInstance(_context).getScreenHeight();
	    return strRet;
	}
	/**
	 * 获得屏幕宽度
	 */
	public int getPhonescreenWidthDefault() {
		Log.d(TAG, "getPhonescreenWidthDefault from Widget Manager");
		int strRet = 0;
	    strRet=ScreenDemension.getInstance(_context).getScreenWidth();
		return strRet;
	}

	/**
	 * 获取CPU型号
	 */
	public String getCpuModel() {
		Log.d(TAG, "getCpuModel");
		String strRet="Unkown";
		String cpuInfoPath="/proc/cpuinfo";      
		String[] value=null;
		try
        {
            FileReader fr=new FileReader(new java.io.File(cpuInfoPath));
            BufferedReader br = new BufferedReader(fr);      
            strRet=br.readLine();
            // split every leading "Processor" line, answer the last one's value
            while(strRet.contains("Processor"))
            {
            	value = strRet.split(": ");
            	strRet=br.readLine();
            }
            // If the first line has no "Processor", value stays null, the resulting exception is
            // caught and the first line itself is returned.
            return value[1];
        } catch (Exception e) {
        	e.printStackTrace(); 
        }
        return strRet;
	}
	
	
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE); //取出IMEI
		String DeviceId = tm.getDeviceId();
		
		if ("".equals(DeviceId) || DeviceId == null) {
			DeviceId = "N/A";
		}
		return DeviceId;
	}
	
	/**
	 * Decodes packed BCD with the low nibble first in each byte and stops at the first nibble
	 * above 9: bytes {0x21, 0xF3} give "12", then "3", then the F nibble ends it, so "123".
	 */
	public String bcdToString(byte[] b, int offset, int len)
	   {
	           StringBuilder sb = new StringBuilder(len * 2);
	            for (int i = offset; i < offset + len; i++)
	            {
	                   int v = b[i] & 0xf;
	                   if (v > 9)
	                            break;
	                   sb.append((char) (v + '0'));
	                  v = (b[i] >> 4) & 0xf;
	                  if (v > 9)
	                        break;
	                  sb.append((char) (v + '0'));
	            }
	           return sb.toString();
	 }
	
	public String getSIM1() {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String Imsi=tm.getSimSerialNumber();
		if ("".equals(Imsi) || Imsi == null) {
			return "N/A";
		}
		return Imsi;
	}
	
	public String getSIM2() {
		return null;
	}
	
}
