/*
 * Asks the NR server for the customer's balance and passes the result to the rest of the app.
 * start reads the phone number and the server address, builds an XML request with getRequestBody
 * and posts it through NetworkManager. parseResponseBody then walks the reply and copies the cash
 * and errorCode texts into this task and into GetBalancesInterface. When mobile data is not
 * connected, the request also carries a token read from GetSecurityTokenTask.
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

public class GetBalancesTask extends AbstractTask {
	
	private static final String TAG = "GetBalancesTask";
	
	private static GetBalancesTask instance = null;
	
	private AbstractHttpHandler mHandler;
	
	private Context mContext = null;
	
	private String mMSISDN = null;
	private String mUrl = null;
	
	/**
	 * These tag flags are set by a start tag, and the next TEXT event reads and clears them, so
	 * only that element's text is taken.
	 */
	private String errorCode = null;
	private boolean isCashTag = false;
	private boolean isErrorTag = false;
	private boolean isInterface = false;
	
	/**
	 * Holds the sentinel until a cash element is parsed, and getAccountBalance returns it
	 * unchanged.
	 */
	private double userAccountBalance = 9.221120237041091E18;
	
	public GetBalancesTask(Context context, Handler handler) {
		super(context, handler);		
		this.mContext = context;
		
		mHandler = new AbstractHttpHandler(this);
		
	}
	
	public String getErrCode() {
        return errorCode;
	}
	public double getAccountBalance(){
		return userAccountBalance;
	}
	
	@Override
	protected byte[] getRequestBody() {
		 try {
			 Log.v(TAG, "start getRequestBody ");
	        	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        	FastXmlSerializer serializer = new FastXmlSerializer();
	            serializer.setOutput(outputStream, "utf-8");
	            
	            serializer.startDocument("utf-8", true);

	            // set feature indent-output to true
	            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

                serializer.startTag(null, "Request");			
	            serializer.attribute(null, "xmlns", "http://csg.jil.org/NR");	            	            
	            serializer.text("\n");
	            
	            serializer.startTag(null, "operation");	            		            		            
	            serializer.text("GetCustomerBalancesInfo");
	            serializer.endTag(null, "operation");	            
	            
	            int dataState = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDataState();
	            if (dataState != TelephonyManager.DATA_CONNECTED){ 
	            
	            	// A new token task is created and started for every body built here, and it is
	            	// given a null Handler.
	            	GetSecurityTokenTask mGetSecurityTokenTask = new GetSecurityTokenTask(mContext,null);
	            	mGetSecurityTokenTask.start();
	            	// getToken returns the static field that all GetSecurityTokenTask instances
	            	// share, which is filled whenever a token reply is parsed.
	            	mGetSecurityTokenTask.getToken();
		            serializer.startTag(null, "securityToken");
		            serializer.text(mGetSecurityTokenTask.getToken());
		            serializer.endTag(null, "securityToken");	        	
	            }
	            
	            serializer.startTag(null, "CustomerBalancesRequest");
	            serializer.startTag(null, "msisdn");
	            // mMSISDN is set in start, so start has to run before this method.
	            serializer.text(mMSISDN);
	            serializer.endTag(null, "msisdn");
	            serializer.endTag(null, "CustomerBalancesRequest");
	                        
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
				        // Tag names are compared exactly, so a prefixed name or one in a different
				        // case does not match.
				        if (myparser.getName().equals("errorCode")){
				        	isErrorTag= true;
				        }
				        if (myparser.getName().equals("cash")){
				        	isCashTag =true;}
				        
				        int i = 0;
				        while(i < attrcount)  
				        {  
				            System.out.println("tag:"+myparser.getAttributeName(i));    //获取属性名称            
				            System.out.println("value:"+myparser.getAttributeValue(i));//获取属性值  
				            i++;  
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
						// For a reply containing <cash>12.5</cash>, START_TAG sets isCashTag, and
						// the following TEXT event clears it, parses 12.5 and stores it both here
						// and in GetBalancesInterface. Text that is not a number makes
						// Double.parseDouble throw NumberFormatException out of this method.
						if(isCashTag) {		
					        isCashTag = false;
					        isInterface = true;
							userAccountBalance = Double.parseDouble(myparser.getText());
							GetBalancesInterface.getDefault();
							GetBalancesInterface.setBalance(userAccountBalance);	
						}
						// An errorCode element leaves userAccountBalance unchanged and only marks
						// the shared balance invalid.
						if (isErrorTag == true ){
							isErrorTag = false;
							errorCode = myparser.getText();
							GetBalancesInterface.getDefault();
							GetBalancesInterface.setBalanceIsValid(false);
						}
				    } 
			  
			 	}

				// the response is parsed only once
				break;

		 }
	}
	
	 @Override
    public void start() {
	    	 // Reads the MSISDN from getLine1Number before building the body, because
	    	 // getRequestBody puts it in the request. The URL is the configured NR server followed
	    	 // by /tariffinfo.
	    	 StringBuilder sb = new StringBuilder();
	 	    final TelephonyManager tm = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE); 
	 	    mMSISDN = tm.getLine1Number();
	    	String url = Configuration.getConfigurationSigleTon().getNRServer();
	    	sb.append(url);
	    	sb.append("/tariffinfo");
	        mUrl = sb.toString();
	        Log.d(TAG, "GetBalancesTask url:" + mUrl);

	        byte[] body = getRequestBody();
	    	
	        // The reply goes to mHandler, which hands it to parseResponseBody and then to the
	        // Handler given to the constructor.
	        NetworkManager.getInstance(mContext)
	    	.requestURL("POST", mUrl, null, body, mHandler);
		
	    }		
}
