/*
 * Fetches a security token from the NR server's /authentication endpoint. start posts an XML
 * GetSecurityToken request through NetworkManager, with fixed userName and md5Password texts.
 * parseResponseBody reads the reply and stores the token text in a static field that every
 * instance shares, and any errorCode text in this instance. getToken reads that static field,
 * which is how GetBalancesTask obtains the token.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSecurityTokenTask extends AbstractTask {
	private static final String TAG = "GetSecurityTokenTask";
	
	private AbstractHttpHandler mHandler;
	
	/**
	 * A start tag raises these flags, and the next TEXT event clears them, so that event alone
	 * supplies the element's value.
	 */
	private String errorCode = null;
	private boolean isErrorTag = false;
	private boolean isGetTokenTag = false;
	
	private String mUserName = null;
	private String mMd5Password = null;
	private String mUrl = null;
	
	/**
	 * Public and static, so a single token is shared by all instances and stays until the next
	 * token reply replaces it. It is null until the first token reply is parsed.
	 */
	public static String token = null;
	
	public GetSecurityTokenTask(Context context, Handler handler) {
		super(context, handler);		
		mHandler = new AbstractHttpHandler(this);
	}
	
	public String getErrCode() {
        return errorCode;
	}
	
	@Override
	protected byte[] getRequestBody() {
		 try {
			 Log.v(TAG, "start getRequestBody ");
	        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        	FastXmlSerializer serializer = new FastXmlSerializer();
	        	 FastXmlSerializer serial=new FastXmlSerializer();
	        	serializer.setOutput(outputStream, "utf-8");
	            
	            serializer.startDocument("utf-8", true);
	            serializer.startTag(null, "Request");
	            serializer.attribute(null, "xmlns", "http://csg.jil.org/NR");
	            serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
	            serializer.startTag(null, "operation");
	            serializer.text("GetSecurityToken");
	            serializer.endTag(null, "operation");
	            
	            serializer.startTag(null, "Authentication");
	            serializer.startTag(null, "userName");
	            serializer.text("example_user");
	            serializer.endTag(null, "userName");
	            
	            serializer.startTag(null, "md5Password");
	            serializer.text("YOUR_MD5_PASSWORD");
	            serializer.endTag(null, "md5Password");
	            serializer.endTag(null, "Authentication");
	               
	            
	            serializer.endTag(null, "Request");
	            serializer.endDocument();
	            outputStream.flush();
	            
	            byte[] buf = outputStream.toByteArray();	
	            	            
	            String str = new String(buf);//将byte数组转换为字符串类型  
	            Log.v(TAG, str);
	            
	            byte[] bodyBytes = outputStream.toByteArray();	            
	            return bodyBytes;
	            
		       } catch(Exception e) { 
		    	 e.printStackTrace();
		         setError(1001, e.getMessage());
		         finishedCallback();
		           return null;
		       }
	}
	
	
	/**
	 * Returns the static token rather than a per-instance value, so it reflects the latest token
	 * reply parsed by any instance.
	 */
	public String getToken(){
		return token;
		
	}
	
	@Override
	protected void parseResponseBody(byte[] bodyBytes) throws XmlPullParserException, IOException {
		
		while( true) {

			 byte[] buf = bodyBytes;	
			 String str = new String(buf);//将byte数组转换为字符串类型  
			 buf = str.getBytes();  
			 ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);  
			 InputStreamReader reader = new InputStreamReader(inputStream);  
			 KXmlParser myparser = new KXmlParser();
			 myparser.setInput(reader);//设置解析器的输入流  
			 int event = myparser.getEventType();
			 //判断是否已结束  
			 if(event == XmlPullParser.END_DOCUMENT)  
			 {  
			    //退出while循环  
			    break;  
			 }
			 if(event == XmlPullParser.START_DOCUMENT)  
			 {  
			      System.out.println("Start document:");  
			 } 
			 
			  while (true) {  
				    event = myparser.next();  
				    if(event == XmlPullParser.END_DOCUMENT)  
				    {  
				        System.out.println("End document");//说明已到文档尾部  
				        break;
				    }  
				    //标签的起始位置(包括空的,如<abc/>类型的空标签),可调用多次  
				    if(event == XmlPullParser.START_TAG)  
				    {  
				        System.out.println("nameS "+myparser.getName());//获取标签名称  
				        int attrcount = myparser.getAttributeCount();//获取此标签的属性个数            
				        if (myparser.getName().equals("errorCode")){
				        	isErrorTag= true;
				        }
				        if (myparser.getName().equals("token")) {
				        	isGetTokenTag = true;
				        }				        
				    }  
				    //标签的结束位置（如果有子标签，可能调用多次）  
				    if(event == XmlPullParser.END_TAG)  
				    {  
				        System.out.println("nameE: "+myparser.getName());  
				    }  
				    if(event == XmlPullParser.TEXT)  
				    {  
				    	System.out.println("text: "+myparser.getText());//获取标签的文本  
						if(isErrorTag == true) {		
							isErrorTag = false;
							errorCode = myparser.getText();
						}
						if(isGetTokenTag == true) {		
							isGetTokenTag = false;
							token = myparser.getText();
						}
				    } 
			  
			 	}

				// Execution reaches this line only after the inner loop hit END_DOCUMENT without
				// an exception. It logs the reply length in bytes.
				Log.v(TAG, "Response body parsing............" + bodyBytes.length);	
				// the response is parsed only once
				break;

		 }
		
	}
	
	  	@Override
	    public void start() {
	    	// Builds the URL from the configured NR server followed by /authentication. mContext
	    	// is inherited from AbstractTask, because this class declares no context field of its
	    	// own.
	    	StringBuilder sb = new StringBuilder();
        	String url = Configuration.getConfigurationSigleTon().getNRServer();
        	sb.append(url);
        	sb.append("/authentication");
	        mUrl = sb.toString();
	        Log.d(TAG, "GetSecurityTokenTask url:" + mUrl);

	        byte[] body = getRequestBody();

	        NetworkManager.getInstance(this.mContext)
		    	.requestURL("POST", mUrl, null, body,mHandler);
    }

}
