/*
 * Holds static state shared across the app, such as the current context, web view, multimedia
 * bridge objects and flags, plus small helpers for checking storage, showing toasts, parsing
 * numbers and inserting message rows. All the object fields start null, and callers must set
 * context before mMakeTextToast, saveMsg or saveEmail run, because those methods use it without
 * checking.
 */
package com.neusoft.API.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Toast;

import com.neusoft.API.Widget.Multimedia.AudioPlayerJS;
import com.neusoft.API.Widget.Multimedia.CameraJS;
import com.neusoft.API.Widget.Multimedia.MultimediaJS;
import com.neusoft.API.Widget.Multimedia.VideoPlayerJS;
import com.neusoft.widgetmanager.activity.WebWidgetView;

import java.util.HashMap;

public class Dummy {
	public static String url = null;
	/**
	 * Used by the toast and save helpers; while it is null, showing a toast or getting the content
	 * resolver cannot work.
	 */
	public static Context context = null;
	public static WebView webview = null;
	public static CameraJS Camera = null;
	public static VideoPlayerJS videoPlayer=null;
	public static AudioPlayerJS audioPlayer=null;
	public static MultimediaJS multimedia=null;
	
	public static HashMap handlerMap = new HashMap();
	public static boolean FullScreen = false;
	
	public static boolean reCamera=false;
	public static boolean reVideo=false;
	
	public static WebWidgetView webviewActivity = null;
	
	/**
	 * True only for the MEDIA_MOUNTED state, so storage that is mounted read-only or not present
	 * returns false.
	 */
	public static boolean  checkSDCard() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	public static void mMakeTextToast(String str, boolean isLong) {
		// The flag picks Toast.LENGTH_LONG when true and Toast.LENGTH_SHORT otherwise.
		if (isLong == true) {
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Parses the part before the last occurrence of suffix. For example, ("12.5", ".") gives 12.
	 * A match at index 0 or no match parses the whole source, and any non-digit text throws
	 * NumberFormatException.
	 */
	public static int parseIntBefore(String source,String suffix){
		String number="";
		int lastindex;
		lastindex=source.lastIndexOf(suffix);
		if(lastindex>0) number=source.substring(0,lastindex);
		else number=source;
		 return Integer.parseInt(number);
	}
	
	public static void saveMsg(String destAddress,String body,String type){
		ContentValues values = new ContentValues();
		values.put("address", destAddress);
		values.put("body", body);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(Uri.parse("content://sms/"+type), values);
	}
	public static void saveEmail(String destAddress,String body,String type){
		ContentValues values = new ContentValues();
		values.put("address", destAddress);
		values.put("body", body);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(Uri.parse("content://sms/"+type), values);
	}
}
