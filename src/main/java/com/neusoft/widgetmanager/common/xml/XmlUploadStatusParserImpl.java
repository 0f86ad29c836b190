/*
 * Parses an upload-status XML string, set through setXml, into an UploadInfo and copies the text
 * of the fileId, isFirst and pos elements. A pull parser walks the document as in the remote
 * status parser, treating result as a wrapper and ignoring other unknown tags. Names match
 * ignoring case. Failures become a BusinessException with the remote parse error key.
 */
package com.neusoft.widgetmanager.common.xml;

import android.util.Log;
import android.util.Xml;

import com.neusoft.widgetmanager.entity.UploadInfo;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 远程保存后的解析XML文件解析类
 */
public class XmlUploadStatusParserImpl extends BaseParser {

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
	 * 文件ID
	 */
	private String FILEID = "fileId";

	/**
	 * 是否第一次上传
	 */
	private String ISFIRST = "isFirst";

	/**
	 * 当前已经上传的位置
	 */
	private String POS = "pos";
	
	/**
	 * Raw response text; setXml must be called before parse.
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
	public UploadInfo parse() throws BusinessException {
		Log.v("XmlUploadStatusParserImpl","into parse");
		ByteArrayInputStream bin = new ByteArrayInputStream(xml.getBytes());
		InputStreamReader in = new InputStreamReader(bin);
		XmlPullParser parser = Xml.newPullParser();
		// Created on START_DOCUMENT, the first reported event, before any leaf tag is seen.
		UploadInfo uploadStatus = null;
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
						if (uploadStatus == null) {
							/* UploadInfo对象 */
							uploadStatus = new UploadInfo();
						}
						break;

					/* 标签开始 */
					case XmlPullParser.START_TAG:
						// All three values are stored as the strings nextText returns, so pos is
						// not checked to be numeric here; a repeated tag overwrites the earlier
						// value.
						name = parser.getName();
						if (name.equalsIgnoreCase(this.RESULT)) {
							break;
						} else if (name.equalsIgnoreCase(this.FILEID)) {
							/* 文件ID */
							uploadStatus.setFileId(parser.nextText());
						} else if (name.equalsIgnoreCase(this.ISFIRST)) {
							/* 是否第一次上传 */
							uploadStatus.setIsFirst(parser.nextText());
						} else if (name.equalsIgnoreCase(this.POS)) {
							/* 当前已经上传的位置 */
							uploadStatus.setPos(parser.nextText());
						}

						break;

					default:
						break;
				}

				/* 继续遍历下一个项目 */
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("XmlUploadStatusParserImpl.parse: ", "got exception.", e);
			// The cause is only logged; the caller gets just the error key.
			throw new BusinessException(Constants.REMOTE_PARSE_ERROR_KEY);
		}

		return uploadStatus;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
