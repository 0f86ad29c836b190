/*
 * Parses an engine-update response XML string, set beforehand through setXml, into an
 * EngineUpdateEntity. The pull parser walks the document once. It treats result and engine_info as
 * wrappers and copies the text of each recognised leaf element into the matching entity field. Tag
 * names match ignoring case, and unknown tags are ignored. Any failure becomes a BusinessException
 * carrying the remote parse error key.
 */
package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 远程解析后的XML文件解析类
 */
public class XmlRemoteStatusParserImpl extends BaseParser {

	////////////////////////////////////////////////////////////////////////////
	//
	// 属性定义                                                                 
	//
	////////////////////////////////////////////////////////////////////////////
	/**
	 * 根标签
	 */
	private String RESULT = "result";

	/**
	 * 返回标签
	 */
	private String ENGINEINFO = "engine_info";

	/**
	 * 处理结果标签
	 */
	private String STATUS = "status";

	/**
	 * 如果有服务器端错误，则有此字段返回
	 */
	private String MSG = "msg";

	/**
	 * 发布版本的名称
	 */
	private String VERSIONLABEL = "version_label";

	/**
	 * 发布版本的中文描述
	 */
	private String CHVERSIONDESC = "chversion_desc";

	/**
	 * 发布版本的英文描述
	 */
	private String VERSIONDESC = "version_desc";

	/**
	 * 升级包的下载地址
	 */
	private String DOWNLOADURL = "download_url";

	/**
	 * 升级包的大小
	 */
	private String INTDOWNLOADSIZE = "download_size";
	
	/**
	 * Raw response text; setXml must be called before parse, which reads it through getBytes.
	 */
	private String xml;
	
	////////////////////////////////////////////////////////////////////////////
	//
	// public                                                               
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * 解析器
	 * 
	 * @return XML解析结束后的Object对象
	 * @throws BusinessException 业务异常
	 */
	public EngineUpdateEntity parse() throws BusinessException {
		Log.v("XmlRemoteStatusParserImpl","into parse");
		
		// The string is encoded and decoded with the platform default charset, so the reader sees
		// the same characters that were set.
		ByteArrayInputStream bin = new ByteArrayInputStream(xml.getBytes());
		InputStreamReader in = new InputStreamReader(bin);
		XmlPullParser parser = Xml.newPullParser();
		// Stays null until the START_DOCUMENT event, the first event the parser reports, so the
		// leaf branches below can assume it exists.
		EngineUpdateEntity updateInfo = null;
		try {
			parser.setInput(in);
			int eventType = parser.getEventType();
			/* 是否继续遍历标志 */
			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					/* 事件开始 */
					case XmlPullParser.START_DOCUMENT:
						/* 结果对象为空的情况下 */
						if (updateInfo == null) {
							/* EngineUpdateEntity对象 */
							updateInfo = new EngineUpdateEntity();
						}
						break;

					/* 标签开始 */
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(this.RESULT)) {
							break;
						} else if (name.equalsIgnoreCase(this.ENGINEINFO)) {
							// Each leaf tag below uses nextText, which reads the element's text
							// and leaves the parser on its end tag; download_size must be a
							// decimal long, otherwise NumberFormatException ends the parse.
							break;
						} else if (name.equalsIgnoreCase(this.CHVERSIONDESC)) {
							/* 发布版本的中文描述 */
							updateInfo.setChversionDesc(parser.nextText());
							break;
						} else if (name.equalsIgnoreCase(this.DOWNLOADURL)) {
							/* 升级包的下载地址 */
							updateInfo.setDownloadUrl(parser.nextText());
							break;
						} else if (name.equalsIgnoreCase(this.INTDOWNLOADSIZE)) {
							/* 升级包的大小 */
							updateInfo.setIntDownloadSize(Long.parseLong(parser.nextText()));
							break;
						} else if (name.equalsIgnoreCase(this.VERSIONDESC)) {
							/* 发布版本的英文描述 */
							updateInfo.setVersionDesc(parser.nextText());
							break;
						} else if (name.equalsIgnoreCase(this.VERSIONLABEL)) {
							/* 发布版本的名称 */
							updateInfo.setVersionLabel(parser.nextText());
							break;
						} else if (name.equalsIgnoreCase(this.MSG)) {
							/* 服务器返回的消息 */
							updateInfo.setMsg(parser.nextText());
							break;
						} else if (name.equalsIgnoreCase(this.STATUS)) {
							/* 服务器返回的处理结果 */
							updateInfo.setStatus(parser.nextText());
							break;
						}
						// Unrecognised tags fall through here and are skipped; their children
						// still arrive as separate events and are matched on their own names.
						break;

					default:
						break;
				}

				/* 继续遍历下一个项目 */
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("XmlRemoteStatusParserImpl.parse: ", "got exception.", e);
			// The original exception is only logged; the caller receives just the error key.
			throw new BusinessException(Constants.REMOTE_PARSE_ERROR_KEY);
		}
		// On success the entity is returned even when none of the fields were present, leaving
		// those fields unset.
		return updateInfo;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

}
