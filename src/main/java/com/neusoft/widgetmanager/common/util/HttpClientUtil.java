/*
 * Sends HTTP requests through a proxy choice that follows the device's active network. initalize
 * stores the system ConnectivityManager, registers a receiver that reruns
 * getCurrentProxyInfo(Context) on each connectivity change, and resolves the proxy once. The
 * result is kept in the static mCurrentProxyInfo. Most request methods first check isNetAvailable,
 * then build a client with 20 s connect and read timeouts and apply that proxy through
 * enableProxy. The range download applies it through JVM system properties instead. Static methods
 * use one client per call, while instance methods keep the client, post, response and connection
 * in fields, so one instance serves one transfer at a time.
 */
package com.neusoft.widgetmanager.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.exception.BusinessException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * @desc http客户端工具类
 *
 */
public class HttpClientUtil {
	final private static String TAG = "HttpClientUtil";
	
	/**
	 * Holds one proxy choice. Inputs are trimmed, and the getters turn null into an empty string,
	 * so callers test length rather than null. A blank host or a port of zero or less means no
	 * proxy to both enableProxy and enableHTTPUrlProxy.
	 */
	public static class ProxyInfo{
		private String mHost;
		private int mPort;
		private String mUser;
		private String mPasswd;
		
		public ProxyInfo(String sHost,int iPort,String sUser,String sPasswd){
			mHost = null;
			mPort = 0;
			mUser = null;
			mPasswd = null;
			
			init(sHost,iPort,sUser,sPasswd);
		}
		
		private void init(String sHost,int iPort,String sUser,String sPasswd){
			mHost = sHost != null ? sHost.trim() : null;
			mPort = iPort;
			mUser = sUser != null ? sUser.trim() : null;
			mPasswd = sPasswd != null ? sPasswd.trim() : null;
		}

		public String getHost() {
			return mHost == null ? "" : mHost;
		}	
		
		public int getPort() {
			return mPort;
		}
		
		/**
		 * Always "http"; it becomes the scheme of the proxy HttpHost in enableProxy.
		 */
		public String getType(){
			return "http";
		}

		public String getUser() {
			return mUser == null ? "" : mUser;
		}

		public String getPasswd() {
			return mPasswd == null ? "" : mPasswd;
		}
	}
	
	final private static int C_NET_CONNECT_TIMEOUT = 20000;		// 网络连接超时时间20s
	final private static int C_NET_TIMEOUT = 20000;				// 网络请求超时时间20s
	final private static int C_NET_RETRY_TIMES = 10;			// 网络请求重试次数10次
	
	/**
	 * Written only by getCurrentProxyInfo(Context), through setCurrentProxyInfo, and read by each
	 * request method. It is null until initalize runs, and null again after a disconnect is seen.
	 */
	private static ProxyInfo mCurrentProxyInfo = null;
	/**
	 * Set only by initalize. While it is null, isNetAvailable reports no network, so the request
	 * methods throw or return null.
	 */
	private static ConnectivityManager mConnectivityManager = null;
	/**
	 * The receiver registered by initalize, held here after registration.
	 */
	private static BroadcastReceiver mProxyChangeReceiver = null;
	
	/**
	 * Per-instance transfer state: processGetInputStream and getRangeFileInputStream fill these
	 * fields, and shutdown() releases the client. mContentLength is not reset between calls.
	 */
	private int mContentLength = 0;
	private DefaultHttpClient mHttpClient = null;
	private HttpPost mHttpPost = null;
	private HttpResponse mResponse = null;
	public HttpURLConnection mHttpConnection = null;
	
	/**
	 * 通过http post获取xml文档
	 * @param strUrl：查询地址
	 * @param mpHeader：设置header
	 * @param lstData：需要传递的参数
	 * @return
	 */
	public static String processGetXml(final String strUrl,final Map<String, String> mpHeader, final ArrayList<BasicNameValuePair> lstData) 
			throws BusinessException{
	    // 如果网络不可用
		if (-1 == isNetAvailable(false))
		{
			// No client is built when there is no network; -1 is the code isNetAvailable documents
			// for that case.
			throw new BusinessException(Constants.REMOTE_CLIENT_ERROR_KEY);
		}
		
		InputStream is = null;
		StringBuffer sbResult = null;
		
		// 新建httpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, C_NET_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, C_NET_TIMEOUT);
		
		// 设置proxy
        enableProxy(httpClient, getCurrentProxyInfo());
        
        try {
        	// 新建httpPost
			HttpPost request = new HttpPost(strUrl);
			
	        // Each map entry becomes one header; setHeader replaces any earlier header of the same
	        // name.
	        if (mpHeader != null)
	        {
		        Set<String> stKey = mpHeader.keySet();
		        Iterator<String> itKey = stKey.iterator();
		        
		        while (itKey.hasNext())
		        {
		        	String strKey = itKey.next();		        
		        	request.setHeader(strKey, mpHeader.get(strKey));     
		        }
	        }
	        
	        // 构建数据实体
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(lstData, HTTP.UTF_8);
	        // The parameters are form-encoded as UTF-8 and sent as the post body.
	        request.setEntity(entity);
	        HttpResponse response = httpClient.execute(request);		// 发送请求并等待响应
	        
	        if (response != null)
	        {
	        	int intStatusCode = response.getStatusLine().getStatusCode();
	        	// Any status other than 200 leaves sbResult null, so the method returns null
	        	// rather than throwing.
	        	if (HttpStatus.SC_OK == intStatusCode)
	        	{	        			
	        		// 读返回数据 	 
	        		HttpEntity httpEntity = response.getEntity();
	        		is = httpEntity.getContent();  
	        		
	        		// readLine drops line breaks, so a body of "<a>", "<b/>", "</a>" on three
	        		// lines comes back as "<a><b/></a>". An empty 200 body also returns null,
	        		// since sbResult is created only on the first line read.
	        		BufferedReader data = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8));
	        		String strLine;
	        		while ( (strLine=data.readLine()) != null)
	        		{	
	        			if (sbResult == null)
	        			{
	        				sbResult = new StringBuffer();
	        			}
	        			
	        			sbResult.append(strLine);
	        		}
	        	}
	        }
	        // The client is closed only after the body has been read in full, because closing its
	        // connection manager ends the input stream.
	        httpClient.getConnectionManager().shutdown();
		} 
        catch (Exception e) {       
        	// Any failure, including an I/O error while reading, is logged and turned into
        	// BusinessException once the client is closed.
        	Log.e("HttpClientUtil.processGetXml: ", "got exception ", e);        
        	httpClient.getConnectionManager().shutdown(); 
			throw new BusinessException(Constants.REMOTE_CLIENT_ERROR_KEY);
		} 
        
		return (sbResult == null) ? null : sbResult.toString();
	}
	
	/**
	 * 通过http post获取二进制文件
	 * @param strUrl：下载地址
	 * @return 
	 */
	public static InputStream processGetFileInputStream(final String strUrl, final ArrayList<BasicNameValuePair> lstData) 
			throws BusinessException{
		// 如果网络不可用
		if (-1 == isNetAvailable(false))
		{
			throw new BusinessException(Constants.REMOTE_CLIENT_ERROR_KEY);
		}
		// 新建httpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, C_NET_CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, C_NET_TIMEOUT);
		
		// 设置proxy
        enableProxy(httpClient, getCurrentProxyInfo());
        
        // The post carries no headers and no body.
        HttpPost request = new HttpPost(strUrl);
        
        InputStream is = null;
        
        try {
            // 发送请求并等待响应
            HttpResponse response = httpClient.execute(request);
            
            if (response != null)
	        {
	        	int intStatusCode = response.getStatusLine().getStatusCode();
	        	// Only a 200 response yields a stream; every other status returns null.
	        	if (HttpStatus.SC_OK == intStatusCode)
	        	{	        			
	        		// 读返回数据 	 
	        		HttpEntity httpEntity = response.getEntity();
	        		is = httpEntity.getContent();  	        	
	        	}
	        }
            
            Log.d("HttpClientUtil.processGetFileInputStream: ", "response stream " + is);
        }  
        catch (Exception e) {     
        	Log.e("HttpClientUtil.processGetFileInputStream: ", "got exception ", e);        
        	// On failure the client is closed before the BusinessException is thrown.
        	httpClient.getConnectionManager().shutdown();    
        	throw new BusinessException(Constants.REMOTE_CLIENT_ERROR_KEY);
        }
		
		// On success the stream is still tied to the local client, which is left open because
		// closing its connection manager would end the stream; the caller receives only the
		// stream.
		return is;
	}
	
	/**
	 * 停止HTTP连接
	 * @param oHttpClient
	 */
	public static void shutdown(final HttpClient oHttpClient){
		
		// A null client is ignored and any error while shutting down is swallowed, so this can be
		// called on a client that has already been shut down.
		Log.d(TAG, "shutdown Enter|");
		if (oHttpClient != null){
			try {
				oHttpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		
		Log.d(TAG, "shutdown Leave|");
	}
	
	/**
	 * The total size found by the last processGetInputStream or getRangeFileInputStream that read
	 * one; it is 0 until then.
	 */
	public int getContentLength() {
		return mContentLength;
	}
	
	/**
	 * 通过http post方法获取输入流
	 * @param strUrl
	 * @param mpHeader
	 * @param lstData
	 * @return
	 */
	public InputStream processGetInputStream(final String strUrl,final Map<String, String> mpHeader, final ArrayList<BasicNameValuePair> lstData){
		
		Log.d(TAG, "processGetInputStream Enter|" + "strUrl=" + strUrl);
		
		InputStream oRet = null;
		
		// 初始化mHttpClient
		mHttpClient = null;
		// 网络可用
		if (-1 != isNetAvailable(false)){

			mHttpClient = new DefaultHttpClient();
			HttpParams hpm = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(hpm, C_NET_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hpm, C_NET_TIMEOUT);
			// 设置代理
			enableProxy(mHttpClient, getCurrentProxyInfo());
			
			// 设置请求头
			try{
				mHttpPost = new HttpPost(strUrl);
				// Each map entry becomes one header; a repeated name keeps the last value set.
				if (mpHeader != null)
		        {
			        Iterator<String> itKey = mpHeader.keySet().iterator();
			        while (itKey.hasNext())
			        {
			        	String strKey = itKey.next();		        
			        	mHttpPost.setHeader(strKey, mpHeader.get(strKey));     
			        }
		        }
				
				// 设置参数
				if (lstData != null){
					// A null lstData sends the post with no body.
					UrlEncodedFormEntity entity;
					entity = new UrlEncodedFormEntity(lstData, HTTP.UTF_8);
			        mHttpPost.setEntity(entity);
				}
			}
			catch(Exception ex){
				// Failures while building the post are only logged. The method goes on and never
				// throws.
				Log.d(TAG, "processGetInputStream Debug|ex:" + ex);
			}
		}
		
		// iStatusCode stays 0 unless this call's execute returns a response, so a response left in
		// mResponse by an earlier call is not read when this one fails.
		int iStatusCode = 0;
		if (mHttpClient != null && mHttpPost != null){
			try{
				mResponse = mHttpClient.execute(mHttpPost);
				if( mResponse != null ){
					iStatusCode = mResponse.getStatusLine().getStatusCode();
				}
			}
			catch(Exception ex){
				Log.d(TAG, "processGetInputStream Debug|ex:" + ex);
			}
		}
		
		if (mResponse != null && HttpStatus.SC_OK == iStatusCode)
        {	        			
        	// 读返回数据 	 
			try{
				// With several Content-Length headers, the last one that parses wins. A parse
				// failure leaves the loop, is logged, and keeps the earlier value in
				// mContentLength.
				Header[] oHeaders = mResponse.getHeaders("Content-Length");
				for(int i=0;oHeaders != null && i<oHeaders.length;i++){
					
					String sName = oHeaders[i] == null ? "" : oHeaders[i].getName();
					String sValue = oHeaders[i] == null ? "" : oHeaders[i].getValue();
					sName = sName == null ? "" : sName;
					sValue = sValue == null ? "" : sValue;
					
					if(sName.equalsIgnoreCase("Content-Length")){
						mContentLength = Integer.parseInt(sValue, 10);
					}
				}
			}
			catch(Exception ex){
				Log.d(TAG, "processGetInputStream Debug|ex:" + ex);
			}
			
			try{
				HttpEntity httpEntity = mResponse.getEntity();
				if (null != httpEntity)
				{
					// The stream stays open on mHttpClient; shutdown() closes the client and the
					// stream with it.
					oRet = httpEntity.getContent();
				}
			}
			catch(Exception ex){
				Log.d(TAG, "processGetInputStream Debug|ex:" + ex);
			}
        }
		
		Log.d(TAG, "processGetInputStream Leave|");
		
		return oRet;
	}
	
	/**
	 * 获取输出流（未实现，始终返回null）
	 * @param strUrl
	 * @param mpHeader
	 * @param lstData
	 * @return
	 */
	public OutputStream processGetOutputStream(final String strUrl,final Map<String, String> mpHeader, final ArrayList<BasicNameValuePair> lstData){
		
		Log.d(TAG, "processGetOutputStream Enter|" + "strUrl=" + strUrl);
		
		OutputStream oRet = null;
		
		
		
		Log.d(TAG, "processGetOutputStream Leave|");
		
		return oRet;
	}
	
	/**
	 * 停止HTTP连接
	 */
	public void shutdown(){
		// Closes the client from the last processGetInputStream and clears the field, so a second
		// call does nothing. mHttpPost, mResponse and mHttpConnection are left as they are.
		Log.d(TAG, "shutdown Enter|");
		
		shutdown(mHttpClient);
		mHttpClient = null;
		
		Log.d(TAG, "shutdown Leave|");
	}
	
	/**
	 * 设置当前的Proxy对象
	 * @param o
	 */
	private static void setCurrentProxyInfo(final ProxyInfo o){
		mCurrentProxyInfo = o;
	}
	
	/**
	 * 获取当前的Proxy对象
	 * @return
	 */
	public static ProxyInfo getCurrentProxyInfo(){
		return mCurrentProxyInfo;
	}
	
	/**
	 * 获取网络连接Manager
	 * @return
	 */
	private static ConnectivityManager getConnectivityManager(){
		return mConnectivityManager;
	}
	
	/**
	 * 设置网络连接Manager
	 * @param o
	 */
	private static void setConnectivityManager(final ConnectivityManager o){
		mConnectivityManager = o;
	}
	
	/**
	 * 获取网络变化监听器
	 * @return
	 */
	private static BroadcastReceiver getProxyChangeReceiver(){
		return mProxyChangeReceiver;
	}
	
	/**
	 * 设置网络变化监听器
	 * @param o
	 */
	private static void setProxyChangeReceiver(final BroadcastReceiver o){
		mProxyChangeReceiver = o;
	}
	
	/**
	 * 判断是否是网络连接是否可用 
	 * @param wantMore
	 * @return : -1:表明是无效网络
	 * 		200：表示cm网络
	 * 		201：表示cmnet网络
	 * 		202：表示cmwap网络
	 * 		300：表示ct(#777)网络
	 * 		301：表示ctnet网络
	 * 		302：表示ctwap网络
	 * 		400：表示uni网络
	 * 		401：表示uninet网络
	 * 		402：表示uniwap网络
	 * 		1: 表示wifi网络
	 * 		2: 表示其他的移动网络
	 */
	public static synchronized int isNetAvailable(final boolean wantMore){
		Log.d(TAG, "isNetAvailable Enter|");
		boolean bIsConnected = false;
		int iType = -1;
		String sExtraInfo = null;
		
		// Without a ConnectivityManager, which only initalize sets, the result is always the
		// disconnect code.
		ConnectivityManager oConnManager = getConnectivityManager();
		if( oConnManager != null ){
			NetworkInfo info = oConnManager.getActiveNetworkInfo();
			if( info != null ){
				// Extra info, which holds the APN name on mobile networks, is read only when
				// wantMore is true. With false the result can only be disconnect, plain mobile or
				// wifi.
				if( wantMore ){
					sExtraInfo = info.getExtraInfo();
				}
				iType = info.getType();
				// Only mobile and wifi networks count; any other network type stays disconnected.
				if( iType == ConnectivityManager.TYPE_MOBILE || ConnectivityManager.TYPE_WIFI == iType){
					// A network that is still connecting counts as available, since
					// isConnectedOrConnecting also accepts it.
					if( info.isAvailable() && (info.isConnected() || info.isConnectedOrConnecting()) ){
						bIsConnected = true;
					}
					else{
						bIsConnected = false;
					}
				}
			}
		}
		
		if (sExtraInfo != null){
			Log.d(TAG, "isNetAvailable Debug|sExtraInfo=" + sExtraInfo);
			// Only the trimmed part before the first colon is compared, so an extra info of
			// "name:rest" is matched as "name".
			String[] sArray = sExtraInfo.split(":");
			if( sArray != null && sArray.length > 0 && sArray[0] != null ){
				sExtraInfo = sArray[0].trim();
			}
		}
		
		int iRet = Constants.C_NET_DISCONNECT;
		if (bIsConnected){			
			iRet = Constants.C_NET_CONNECT_MOBILE;
			// Wifi wins over any extra info. A mobile network whose extra info is absent or not
			// listed below stays plain mobile.
			if (ConnectivityManager.TYPE_WIFI == iType){
				iRet = Constants.C_NET_CONNECT_WIFI;
			}
			else if (ConnectivityManager.TYPE_MOBILE == iType && sExtraInfo != null){			
				Log.d(TAG, "isNetAvailable Debug|sExtraInfo=" + sExtraInfo);
				// Names are matched exactly and case-sensitively.
				if(sExtraInfo.equals("cmnet")){
					iRet = Constants.C_NET_CONNECT_CMNET;
				}
				else if(sExtraInfo.equals("cmwap")){
					iRet = Constants.C_NET_CONNECT_CMWAP;
				}
				else if(sExtraInfo.equals("ctnet")){
					iRet = Constants.C_NET_CONNECT_CTNET;
				}
				else if(sExtraInfo.equals("ctwap")){
					iRet = Constants.C_NET_CONNECT_CTWAP;
				}
				else if(sExtraInfo.equals("uninet")){
					iRet = Constants.C_NET_CONNECT_UNINET;
				}
				else if(sExtraInfo.equals("uniwap")){
					iRet = Constants.C_NET_CONNECT_UNIWAP;
				}
				else if( sExtraInfo.equals("cm") ){
					iRet = Constants.C_NET_CONNECT_CM;
				}
				else if( sExtraInfo.equals("#777") ){
					iRet = Constants.C_NET_CONNECT_CT;
				}
				else if( sExtraInfo.equals("uni") ){
					iRet = Constants.C_NET_CONNECT_UNI;
				}
			}
		}
		
		Log.d(TAG, "isNetAvailable Leave|iRet=" + iRet);
		
		return iRet;
	}
	
	/**
	 * 根据当前网络，返回proxy对象
	 * @param ctx
	 * @return
	 */
	public static synchronized ProxyInfo getCurrentProxyInfo(final Context ctx){
		Log.d(TAG, "getCurrentProxyInfo Enter|");
		
		ProxyInfo oRet = null;
		
		// Cases 1 and 2 are literals, so they match only when isNetAvailable's wifi and
		// plain-mobile codes equal those values.
		switch(isNetAvailable(false)){
		case 1:
			Log.d(TAG, "getCurrentProxyInfo Debug|wifi");
			// An empty ProxyInfo means a direct connection: enableProxy rejects its empty host and
			// its port of 0.
			oRet = new ProxyInfo(null, 0, null, null);
			break;
		case 2:
			Log.d(TAG, "getCurrentProxyInfo Debug|mobile");
			{
				// Proxy.getHost and getPort read the system's mobile proxy. The hosts matched
				// below get port 80 and a fixed login.
				String sHost = Proxy.getHost(ctx);
				int iPort = Proxy.getPort(ctx);
				if (sHost != null && sHost.length() > 0 && iPort > 0){
					if(sHost.equals("10.0.0.172"))
					{
						oRet = new ProxyInfo("10.0.0.172", 80, Constants.C_NET_CONNECT_CMWAP_USER, Constants.C_NET_CONNECT_CMWAP_PASSWD);
					}
					else if(sHost.equals("10.0.0.200"))
					{
						oRet = new ProxyInfo("10.0.0.200", 80, "ctwap@mycdma", "vnet.mobi");
					}
					else if(sHost.equals("10.0.0.200"))
					{
						oRet = new ProxyInfo("10.0.0.200", 80, Constants.C_NET_CONNECT_UNIWAP_USER, Constants.C_NET_CONNECT_UNIWAP_PASSWD);
					}
				}
				
				// Reached for any other host, and also when the host is missing or the port is not
				// positive. In those last cases the empty host or bad port makes enableProxy skip
				// the proxy.
				if (null == oRet){
					Log.d(TAG, "getCurrentProxyInfo Debug|direct");
					oRet = new ProxyInfo(sHost, iPort, null, null);
				}
			}
			break;
		case Constants.C_NET_CONNECT_CMNET:
			Log.d(TAG, "getCurrentProxyInfo Debug|cmnet");
			oRet = new ProxyInfo(Constants.C_NET_CONNECT_CMNET_PROXY, -1, Constants.C_NET_CONNECT_CMNET_USER, Constants.C_NET_CONNECT_CMNET_PASSWD);
			break;
		case Constants.C_NET_CONNECT_CMWAP:
			Log.d(TAG, "getCurrentProxyInfo Debug|cmwap");
			oRet = new ProxyInfo("10.0.0.172", 80, Constants.C_NET_CONNECT_CMWAP_USER, Constants.C_NET_CONNECT_CMWAP_PASSWD);
			break;
		case Constants.C_NET_CONNECT_CM:
			Log.d(TAG, "getCurrentProxyInfo Debug|check apn");
			{
				// The ApnInfo from ApnUtil.getPreferApn supplies host, port and login when its
				// proxy host is non-empty. Otherwise an empty ProxyInfo is used, which means a
				// direct connection.
				ApnUtil.ApnInfo oApnInfo = ApnUtil.getPreferApn(ctx);
				if (oApnInfo != null){
					String sHost = oApnInfo.getProxy();
					int iPort = oApnInfo.getPort();
					String sUser = oApnInfo.getUser();
					String sPasswd = oApnInfo.getPassword();
					
					if (sHost != null && sHost.length() > 0){
						oRet = new ProxyInfo(sHost, iPort, sUser, sPasswd);
					}
				}
				
				if (null == oRet){
					Log.d(TAG, "getCurrentProxyInfo Debug|direct");
					oRet = new ProxyInfo(null, 0, null, null);
				}
			}
			break;
		case Constants.C_NET_CONNECT_CTNET:
			Log.d(TAG, "getCurrentProxyInfo Debug|ctnet");
			oRet = new ProxyInfo(Constants.C_NET_CONNECT_CTNET_PROXY, -1, "ctnet@mycdma", "vnet.mobi");
			break;
		case Constants.C_NET_CONNECT_CTWAP:
			Log.d(TAG, "getCurrentProxyInfo Debug|ctwap");
			oRet = new ProxyInfo("10.0.0.200", 80, "ctwap@mycdma", "vnet.mobi");
			break;
		case Constants.C_NET_CONNECT_CT:
			Log.d(TAG, "getCurrentProxyInfo Debug|check apn");
			{
				// Same APN lookup and fallback as in the C_NET_CONNECT_CM case.
				ApnUtil.ApnInfo oApnInfo = ApnUtil.getPreferApn(ctx);
				if (oApnInfo != null){
					String sHost = oApnInfo.getProxy();
					int iPort = oApnInfo.getPort();
					String sUser = oApnInfo.getUser();
					String sPasswd = oApnInfo.getPassword();
					
					if (sHost != null && sHost.length() > 0){
						oRet = new ProxyInfo(sHost, iPort, sUser, sPasswd);
					}
				}
				if (null == oRet){
					Log.d(TAG, "getCurrentProxyInfo Debug|direct");
					oRet = new ProxyInfo(null, 0, null, null);
				}
			}
			break;
		case Constants.C_NET_CONNECT_UNINET:
			Log.d(TAG, "getCurrentProxyInfo Debug|uninet");
			oRet = new ProxyInfo(Constants.C_NET_CONNECT_UNINET_PROXY, -1, Constants.C_NET_CONNECT_UNINET_USER, Constants.C_NET_CONNECT_UNINET_PASSWD);
			break;
		case Constants.C_NET_CONNECT_UNIWAP:
			Log.d(TAG, "getCurrentProxyInfo Debug|uniwap");
			oRet = new ProxyInfo("10.0.0.200", 80, Constants.C_NET_CONNECT_UNIWAP_USER, Constants.C_NET_CONNECT_UNIWAP_PASSWD);
			break;
		case Constants.C_NET_CONNECT_UNI:
			Log.d(TAG, "getCurrentProxyInfo Debug|check apn");
			{
				// Same APN lookup and fallback as in the C_NET_CONNECT_CM case.
				ApnUtil.ApnInfo oApnInfo = ApnUtil.getPreferApn(ctx);
				if (oApnInfo != null){
					String sHost = oApnInfo.getProxy();
					int iPort = oApnInfo.getPort();
					String sUser = oApnInfo.getUser();
					String sPasswd = oApnInfo.getPassword();
					
					if (sHost != null && sHost.length() > 0){
						oRet = new ProxyInfo(sHost, iPort, sUser, sPasswd);
					}
				}
				
				if (null == oRet){
					Log.d(TAG, "getCurrentProxyInfo Debug|direct");
					oRet = new ProxyInfo(null, 0, null, null);
				}
			}
			break;
		// Disconnected or unmatched codes give null, which enableProxy and enableHTTPUrlProxy
		// treat as no proxy.
		default:
			oRet = null;
			break;
		}
		
		// The result replaces the static proxy even when it is null, so a disconnect clears the
		// proxy used by later requests.
		setCurrentProxyInfo(oRet);
		if (oRet != null){
			Log.d(TAG, "getCurrentProxyInfo Debug|ProxyHost=" + oRet.getHost());
			Log.d(TAG, "getCurrentProxyInfo Debug|ProxyPort=" + oRet.getPort());
			Log.d(TAG, "getCurrentProxyInfo Debug|ProxyType=" + oRet.getType());
			Log.d(TAG, "getCurrentProxyInfo Debug|ProxyUser=" + oRet.getUser());
			// The password is masked in the log; only whether one is set is shown.
			Log.d(TAG, "getCurrentProxyInfo Debug|ProxyPasswd=" + (oRet.getPasswd().length() > 0 ? "***" : ""));
		}
		else{
			Log.d(TAG, "getCurrentProxyInfo Debug|disconnect");
		}
		
		Log.d(TAG, "getCurrentProxyInfo Leave|");
		
		return oRet;
	}
	
	/**
	 * 初始化当前网络代理设置
	 * @param ctx
	 * @return :始终返回true
	 */
	public static boolean initalize(final Context ctx){
		Log.d(TAG, "initalize Enter|");
		
		// With a null context no manager or receiver is set, so isNetAvailable keeps reporting no
		// network and the request methods fail.
		if (null != ctx){
			setConnectivityManager( (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
			// The receiver reruns proxy resolution on every connectivity broadcast, keeping
			// mCurrentProxyInfo in step with the active network.
			BroadcastReceiver oReceiver = new BroadcastReceiver() {
				public void onReceive(Context ctx, Intent intent) {
					getCurrentProxyInfo(ctx);
				}
			};
			setProxyChangeReceiver(oReceiver);
			ctx.registerReceiver(oReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		// Resolves once now, so a proxy is in place before any broadcast arrives.
		getCurrentProxyInfo(ctx);
		
		// The result is always true, whatever happened above.
		boolean bRet = true;
		
		Log.d(TAG, "initalize Leave|bRet=" + bRet);
		
		return bRet;
	}
	
	/**
	 * 启动网络代理设置 
	 * @param oHttpClient
	 * @param oProxyInfo
	 * @return :boolean值
	 * true：成功
	 * false：失败
	 */
	private static boolean enableProxy(final DefaultHttpClient oHttpClient,final ProxyInfo oProxyInfo){
		Log.d(TAG, "enableProxy Enter|");
		
		boolean bRet = true;
		
		try{
			// bRet becomes true only when a proxy host was set on the client, and credentials are
			// added only then.
			bRet = false;
			if (oHttpClient != null && oProxyInfo != null){
				String sHost = oProxyInfo.getHost();
				int iPort = oProxyInfo.getPort();
				String sType = oProxyInfo.getType();
				// Example: the empty ProxyInfo used for a direct connection has host "" and port
				// 0, so no proxy is set and false is returned. The callers in this class ignore
				// the result.
				if( sHost.length() > 0 && iPort > 0 && sType.length() > 0 ){
					HttpHost oProxy = new HttpHost(sHost, iPort, sType);
					if( oProxy != null ){
						if (oHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, oProxy) != null){
							bRet = true;
						}
						else{
							bRet = false;
						}
						
						Log.d(TAG, "enableProxy Debug|set proxy=" + oProxy);
					}
				}
			}
			
			// 设置代理认证信息
			if( bRet ){
				String sUser = oProxyInfo.getUser();
				String sPasswd = oProxyInfo.getPasswd();
				if( sUser.length() > 0 && sPasswd.length() > 0 ){
					// The credentials apply to any host and port that asks for them, not only to
					// the proxy.
					AuthScope oAuthScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
					UsernamePasswordCredentials oUPCreds = new UsernamePasswordCredentials(sUser, sPasswd);
					CredentialsProvider oCProvider = new BasicCredentialsProvider();
					
					if( oAuthScope != null && oUPCreds != null && oCProvider != null ){
						oCProvider.setCredentials(oAuthScope, oUPCreds);
						oHttpClient.setCredentialsProvider(oCProvider);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception only makes the result false; the client may already have its proxy set
			// at that point.
			bRet = false;
			Log.e(TAG, "enableProxy Debug|ex=" + ex);
		}
		
		Log.d(TAG, "enableProxy Leave|bRet=" + bRet);

		return bRet;
	}

	/**
	 * 通过http get获取二进制文件 支持断点续传
	 * @param sURL：下载地址
	 * @param nStartPos：起始位置
	 * @return 
	 */
	public InputStream getRangeFileInputStream(String sURL, long nStartPos) 
			throws BusinessException{
		InputStream oFileInputStream = null;
		URL url = null;		
		
		try {						

			url = new URL(sURL);
			// The proxy goes into JVM-wide system properties before openConnection, so it affects
			// every later HttpURLConnection in the process, until the next call replaces or clears
			// them.
			enableHTTPUrlProxy(getCurrentProxyInfo());
			mHttpConnection = (HttpURLConnection) url.openConnection();	
			// 根据平台设置UserAgent
			if (WidgetManager.VersionReleaseIs22) {
				mHttpConnection.setRequestProperty("User-Agent", "android");
			} else {
				mHttpConnection.setRequestProperty("User-Agent", "android");
			}	

			// The range is open-ended: a start of 1024 sends "bytes=1024-", which asks for byte
			// 1024 through to the end.
			String sProperty = "bytes=" + nStartPos + "-";
			
			mHttpConnection.setRequestProperty("RANGE", sProperty);
			
			Log.d("HttpClientUtil.getRangeFileInputStream: ", "RANGE " + sProperty);

			// getResponseCode sends the request and waits for the status, so the connect() that
			// follows has no further effect. Any status other than 206, such as a 200 from a
			// server that ignores the range, returns null.
			int resCode = mHttpConnection.getResponseCode();
			
			mHttpConnection.connect();
			
			// 返回206时接收数据
			if (HttpStatus.SC_PARTIAL_CONTENT == resCode) {
				// The stream is returned open, on this instance's connection.
				oFileInputStream = mHttpConnection.getInputStream();
				
				//获取文件大小
				int i=1;
				// Header index 0 is skipped because HttpURLConnection keeps the status line there
				// with a null key, which would end the loop at once.
				while(true) {
					String cookieKey = mHttpConnection.getHeaderFieldKey(i);
					if (cookieKey == null) {
						break;
					}
					Log.d("cookieKey: ", cookieKey);
					Log.d("mHttpConnection.getHeaderField(i): ", mHttpConnection.getHeaderField(i));
					
					// Names are compared ignoring case, so "Content-Range" in any letter case
					// matches.
					if (cookieKey.equalsIgnoreCase("Content-range")) {
						String bytesnum = mHttpConnection.getHeaderField(i);
						
						if (bytesnum != null && !"".equals(bytesnum)) {
							
							// The total size follows the last slash of Content-Range, so "bytes
							// 1024-4095/4096" gives 4096: mContentLength holds the whole file
							// size, not the part still to come. With no slash the whole value is
							// parsed. A non-numeric total such as "*", or one above 2147483647,
							// throws and ends as BusinessException(REMOTE_CLIENT_ERROR_KEY).
							int length = bytesnum.length();
							int index = bytesnum.lastIndexOf("/");
							if (index > 0) {
								bytesnum = bytesnum.substring(index + 1, length);
							}			
							
							mContentLength = Integer.parseInt(bytesnum, 10);							
						}
					}
					i++;
				}
			}
		} 
		catch (Exception e) {
			Log.e("HttpClientUtil.getRangeFileInputStream: ", "got exception ", e);            
			// Any failure, including a malformed URL or a bad size, becomes BusinessException;
			// mHttpConnection keeps whatever connection was opened.
			throw new BusinessException(Constants.REMOTE_CLIENT_ERROR_KEY);
		}	
				
		return oFileInputStream;
	}

	/**
	 * Applies a ProxyInfo to HttpURLConnection through system properties. Host and port are set
	 * only together, and only when the host is non-empty and the port is positive. User and
	 * password are set only when both are non-empty. A null or empty ProxyInfo leaves every proxy
	 * property cleared.
	 */
	private static void enableHTTPUrlProxy(final ProxyInfo oProxyInfo) {
		Log.d(TAG, "enableHTTPUrlProxy Enter|");
		// the proxy of an earlier network goes first
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.proxyUser");
		System.clearProperty("http.proxyPassword");

		if (null != oProxyInfo) {
			try {
				Properties prop = System.getProperties();

				String sHost = oProxyInfo.getHost();
				int iPort = oProxyInfo.getPort();
				if (null != sHost && !"".equals(sHost) && iPort > 0) {
					prop.setProperty("http.proxyHost", oProxyInfo.getHost());
					prop.setProperty("http.proxyPort", String.valueOf(oProxyInfo
							.getPort()));
				}

				String sUser = oProxyInfo.getUser();
				String sPasswd = oProxyInfo.getPasswd();
				if (null != sUser && !"".equals(sUser) && null != sPasswd
						&& !"".equals(sPasswd)) {
					prop.setProperty("http.proxyUser", oProxyInfo.getUser());
					prop.setProperty("http.proxyPassword", oProxyInfo.getPasswd());
				}

			} catch (Exception ex) {
				Log.e(TAG, "enableHTTPUrlProxy Debug|ex=" + ex);
			}
		}
		Log.d(TAG, "enableHTTPUrlProxy Leave");
	}

	/**
	 * Unlike the list-based overload, this one skips the network check and never throws: every
	 * failure is logged and returns null. The caller's entity is sent as it is, and a null entity
	 * sends the post without a body.
	 */
	public static String processGetXml(final String strUrl,
			final Map<String, String> mpHeader, final HttpEntity oHttpEntity) {
		String sRet = null;
		HttpUriRequest oRequest = null;
		DefaultHttpClient oHttpClient = new DefaultHttpClient();
		try {
			HttpParams params = oHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					C_NET_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, C_NET_TIMEOUT);
			// 设置proxy
			enableProxy(oHttpClient, getCurrentProxyInfo());

			HttpPost oHttpPost = new HttpPost(strUrl);

			if (mpHeader != null) {
				Set<String> stKey = mpHeader.keySet();
				Iterator<String> itKey = stKey.iterator();

				while (itKey.hasNext()) {
					String strKey = itKey.next();
					oHttpPost.setHeader(strKey, mpHeader.get(strKey));
				}
			}
			
			if( oHttpEntity != null ){
				oHttpPost.setEntity(oHttpEntity);
			}
			oRequest = oHttpPost;

		} catch (Exception ex) {
			Log.e(TAG, "processGetXml Debug|HttpPost ex" + ex);
		}

		// oRequest stays null if building the post failed, and then nothing is sent.
		if (oRequest != null) {
			try {
				HttpResponse response = oHttpClient.execute(oRequest);
				if (response != null) {
					int intStatusCode = response.getStatusLine()
							.getStatusCode();
					if (HttpStatus.SC_OK == intStatusCode) {
						// 读返回数据
						HttpEntity httpEntity = response.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader data = new BufferedReader(
								new InputStreamReader(is, HTTP.UTF_8));
						String strLine;
						StringBuffer sb = null;
						while ((strLine = data.readLine()) != null) {
							if (sb == null) {
								sb = new StringBuffer();
							}

							sb.append(strLine);
						}

						// As in the other overload, line breaks are dropped and an empty 200 body
						// gives null.
						sRet = (sb == null) ? null : sb.toString();

					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "processGetXml Debug|execute ex" + ex);
			}
		}
		// The client is closed on every path, after the body has been read, and this also ends its
		// stream.
		if (oHttpClient != null) {
			oHttpClient.getConnectionManager().shutdown();
		}

		return sRet;
	}

	


}
