/*
 * Queries a widget's remote update status and starts a widget download. gatherRemoteWidgetInfo
 * sends the widget's version header to its update URL and parses the XML reply into an
 * EngineUpdateEntity. downloadRemoteWidget builds a download URL from a WidgetUpdateEntity and
 * hands it to JavaJsApi.rangeDownloadFile. The class keeps no state, so each call is independent.
 */
package com.neusoft.widgetmanager.update;

import android.util.Log;

import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.common.xml.XmlRemoteStatusParserImpl;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.javajs.JavaJsApi;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.update.entity.WidgetUpdateEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class WidgetUpdateSupport {
	
	public EngineUpdateEntity gatherRemoteWidgetInfo(WidgetEntity mEntity) throws BusinessException {
		Log.v("WidgetUpdateSupport", "into gatherRemoteWidgetInfo");
		HashMap<String, String> mpHeader = new HashMap<String, String>();
		mpHeader.put("version", mEntity.getStrVersion());
		
		// Both branches set User-Agent to "android", so VersionReleaseIs22 does not change the
		// headers sent.
		if (WidgetManager.VersionReleaseIs22)
			mpHeader.put("User-Agent", "android");
		else
			mpHeader.put("User-Agent", "android");
		
		ArrayList<BasicNameValuePair> lstData = new ArrayList<BasicNameValuePair>();
		// The request carries the two headers and an empty parameter list.
		String strResult = HttpClientUtil.processGetXml(mEntity.getStrUpdate(), mpHeader, lstData);
		
		EngineUpdateEntity entity = null;
		// A null reply skips parsing and returns null, so callers must handle a missing entity.
		if (strResult != null) {
			XmlRemoteStatusParserImpl parser = new XmlRemoteStatusParserImpl();
			parser.setXml(strResult);
			entity = parser.parse();
		}
		
		return entity;
	}
	
	public String downloadRemoteWidget(final WidgetUpdateEntity widgetUpdateEntity, final JavaJsApi skyApi) throws BusinessException {
		Log.v("WidgetUpdateSupport", "into downloadRemoteWidget");
		// Both the entity and its download URL must be non-null, or the method logs and returns
		// null.
		if (widgetUpdateEntity != null && widgetUpdateEntity.getDownloadUrl() != null) {
			String strDownloadUrl = "http://download.example" + widgetUpdateEntity.getDownloadUrl();
			// The UUID and version are appended as a bare query string, e.g. download URL
			// "/w/a.zip", UUID "u1" and version "2" give "<host>/w/a.zip?u1&2".
			String strrangeDownloadUrl = "http://download.example" + widgetUpdateEntity.getDownloadUrl() + "?" + widgetUpdateEntity.getWidgetUUID()+"&"+widgetUpdateEntity.getWidgetVersion();

			
			Log.d("WidgetUpdateSupport.strDownloadUrl: ", "Download widget " + strDownloadUrl + " .");
			String strFilename = strDownloadUrl.substring(strDownloadUrl.lastIndexOf("/") + 1);
			
			String strTmpPath = SystemEnvironmentHolder.getInstance().getStrSystemTmpPath();
			String downlooadPath = strTmpPath + strFilename;
			
			// The response string from rangeDownloadFile is returned unchanged; this method does
			// not check it.
			String resp = skyApi.rangeDownloadFile(0, 0, strrangeDownloadUrl, "");
			
			return resp;
		} else {
			Log.e("WidgetUpdateSupport.downloadRemoteWidget: ","widget update entity is null.");
		}
		return null;
	}
	
}
