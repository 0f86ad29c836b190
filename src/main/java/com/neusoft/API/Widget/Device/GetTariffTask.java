/*
 * Builds an XML request for the tariff details of this phone's number, posts it through the shared
 * NetworkManager, and reads the reply to classify the subscription. start must run first, because
 * it fills mMSISDN and mUrl before getRequestBody serializes the request. The request goes out
 * with mHandler, an AbstractHttpHandler that wraps this task. parseResponseBody turns a reply body
 * into the value getSubscriptionType returns. A parse run can only change userSubscriptionType
 * when it meets a prepay element.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetTariffTask extends AbstractTask {

	private static final String TAG = "GetTariffTask";
	/**
	 * Set on a prepay start tag and cleared by the next text event, so only the first text after
	 * that tag is read.
	 */
	private boolean isPerpayTag = false;
	private String mMSISDN = null;
	private String mUrl = null;
	private AbstractHttpHandler mHandler = null;
	/**
	 * Null until a reply with prepay text is parsed, then always one of "prepaid", "postpaid" or
	 * "other".
	 */
	private String userSubscriptionType = null;
	
	public GetTariffTask(Context context, Handler callback) {
		super(context, callback);
		// The same handler is passed with the request in start, tying the network reply to this
		// task.
		mHandler = new AbstractHttpHandler(this);
	}

	public String getSubscriptionType() {
		return userSubscriptionType;
	}
	/**
	 * Construct request body.
	 *
	 * @return Request body xml bytes, or null on error.
	 */
	protected byte[] getRequestBody() {
		// Stays null on any exception, after error 1001 is recorded and finishedCallback is
		// called.
		byte[] data = null;
		try {
			Log.v(TAG,"Ready get RequestBody ");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			FastXmlSerializer serializer = new FastXmlSerializer();
			serializer.setOutput(stream, "utf-8");
			serializer.startDocument("utf-8", true);
			// set the indentation option

			serializer
					.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
							true);
			serializer.startTag(null, "Request");
			// attribute
			serializer.attribute(null, "xmlns",
					"http://csg.jil.org/NR");
			serializer.text("\n");
			serializer.startTag(null, "operation");
			serializer.text("GetCustomerTariffInfo");
			serializer.endTag(null, "operation");
			
			TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// When mobile data is not connected, a token from GetSecurityTokenTask is written
			// before the tariff request element; otherwise no securityToken element is sent.
			int dataState = mgr.getDataState();
			if (dataState != TelephonyManager.DATA_CONNECTED) {
				GetSecurityTokenTask task = new GetSecurityTokenTask(mContext, null);
				task.start();
				((GetSecurityTokenTask)task).getToken();
				Log.v(TAG, "GetSecurityTokenTask : token received");
				serializer.startTag(null, "securityToken");
				serializer.text(((GetSecurityTokenTask)task).getToken());
				serializer.endTag(null, "securityToken");
			}

			serializer.startTag(null, "CustomerTariffInfoRequest");
			
			serializer.startTag(null, "msisdn");
			// Filled by start from TelephonyManager.getLine1Number, which can be null when the
			// number is unavailable.
			serializer.text(mMSISDN);
			serializer.endTag(null, "msisdn");
			serializer.startTag(null, "detailsInfo");
			serializer.text("true");
			serializer.endTag(null, "detailsInfo");
			serializer.endTag(null, "CustomerTariffInfoRequest");
			serializer.endTag(null, "Request");

			serializer.endDocument();
			// The serializer has already ended the document, so the stream holds the complete XML
			// here.
			stream.flush();
			data = stream.toByteArray();
			Log.v(TAG,  new String(data));

			data = stream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			setError(1001, msg);
			finishedCallback();
			data = null;
		}
		return data;
	}

	/**
	 * Parse xml string.
	 *
	 * @param responsebody
	 *            Response body.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void parseResponseBody(byte[] responsebody)
	throws XmlPullParserException, IOException {
		String nameS;
		String nameE;
		String text;
		
		// Decoded and re-encoded with the platform default charset, and the reader below also uses
		// the default charset.
		String xmlstring = new String(responsebody);
		byte[] array = xmlstring.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(array);
		InputStreamReader isr = new InputStreamReader(is);
		KXmlParser parser = new KXmlParser();
		parser.setInput(isr);
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// 文档开始事件,可以进行数据初始化处理
			case XmlPullParser.START_DOCUMENT:
				System.out.println("Start document:");
				break;
			// 开始元素事件
			case XmlPullParser.START_TAG:
				nameS = parser.getName();
				System.out.println("nameS " + nameS);
				int attributeCount = parser.getAttributeCount();
				String tagname = parser.getName();
				// Case-sensitive match, so only a tag named exactly prepay sets the flag.
				if(tagname.equals(new String("prepay"))) {
					isPerpayTag = true;
				}
				for (int i = 0; i < (attributeCount); i++) {
					System.out.println("tag:" + parser.getAttributeName(i));
					System.out.println("value:"	+ parser.getAttributeValue(i));
				}
				break;
			// 结束元素事件
			case XmlPullParser.END_TAG:
				nameE = parser.getName();
				System.out.println("nameE: " + nameE);
				break;
			case XmlPullParser.TEXT:
				text = parser.getText();
				System.out.println("text: " + text);
				// Example: <prepay>TRUE</prepay> gives "prepaid" and "false" gives "postpaid". Any
				// other text, such as " true " with spaces or "yes", gives "other".
				if(isPerpayTag) {
					isPerpayTag = false;
					userSubscriptionType = parser.getText();
					if(userSubscriptionType!=null)
					if(userSubscriptionType.equalsIgnoreCase("true")) {
						userSubscriptionType = "prepaid";
					}else if(userSubscriptionType.equalsIgnoreCase("false")) {
						userSubscriptionType = "postpaid";
					}else{
						userSubscriptionType = "other";
					}
				}
				break;
			}
			// 进入下一个元素
			eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				System.out.println("End document");
			}
		}
		Log.v(TAG, "Response body parsing............" + responsebody.length);
	}
	
	/*
	 * Start the task.
	 */
	public void start() {

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Read on every start, so a changed line number is used by the next request.
		mMSISDN = tm.getLine1Number();
		
		// The endpoint is the configured NR server base with "/tariffinfo" appended.
		mUrl = Configuration.getConfigurationSigleTon().getNRServer() + "/tariffinfo";
		Log.d(TAG, "GetWidgetIcon url:" + mUrl);
		// A null body still leads to a POST, because requestURL only attaches data that is
		// non-null and non-empty.
		byte[] post = getRequestBody();
		NetworkManager.getInstance(mContext).requestURL(
				"POST", mUrl, null, post, mHandler);
	}
}
