package com.neusoft.API.Widget.Device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.Log;

import com.neusoft.API.Widget.PIM.AddressBookItem;
import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;
import com.neusoft.widgetmanager.WidgetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class DeviceJS extends Activity {

	static Hashtable<java.io.File, Integer> my_Hashtable = new Hashtable<java.io.File, Integer>(); // java.io.File文件的指针的hash
	static Hashtable<java.io.File, String> charset_table = new Hashtable<java.io.File, String>();
	
	AccountInfo AccountInfo;
	DeviceInfo DeviceInfo;
	RadioInfoJS RadioInfo;
	DataNetworkInfo DataNetworkInfo;
	PowerInfo PowerInfo;
	DeviceStateInfo DeviceStateInfo;
	File File;
	ApplicationTypes ApplicationTypes;
	
	ArrayList<String> fileNames;
	
	private Context _context = Dummy.context;
	private HashMap mAppEnToPack = null;
	private HashMap mAppEnToPackCp = null;
	private Handler mHandler = new Handler();
	
	public int lastError;

    public DeviceJS() {
    	my_Hashtable.clear();
    	charset_table.clear();
    	lastError = 0;
    }
    
    /**
     * The account info.
     */
    public AccountInfo getAccountInfo() {
    	if (AccountInfo == null) AccountInfo = com.neusoft.API.Widget.Device.AccountInfo.getDefault();
    	return AccountInfo;
    }
    public void setAccountInfo( AccountInfo a ) {
    	AccountInfo = a;
    }
    
    /**
     * read file charset.
     * 
     * @param file
     */
     public void setFileCharset(java.io.File file) throws IOException{
    	 RandomAccessFile raf = new RandomAccessFile(file, "rw");
    	 
    	 byte header[] = new byte[2];
    	 String charset = "GBK";
    	 int len = raf.read(header,0,2);
    	 if ( len == 2 )
    	 {
    		 charset = getEncoding(header);
    	 }
    	 charset_table.put(file,charset);
    	 raf.close();
     }
     
     public String getEncoding(byte[] head) {
    	 String charset = "GBK";
         if(head.length >= 2)
         {
	        if(head[0] == (byte) 0xEF && head[1] == (byte) 0xBB)
	        {
	        	charset = "UTF8";
	        } else 
	        if(head[0] == (byte) 0xFF && head[1] == (byte) 0xFE)
	        {
	        	charset = "UNICODE";
	        } else 
	        if(head[0] == (byte) 0xFE && head[1] == (byte) 0xFF)
	        {
	        	charset = "UTF-16BE";
	        }
	     }
    	 return charset;
     }

     /**
      * 计算这次读文件的长度
      * @param file 文件读写对象
      * @param len 这次读出来的长度
      * @return 下边应该继续读的位置。
      */
     public int calPos(java.io.File file, int len) {
    	 int pos = len;
    	 if ( my_Hashtable.get(file) == 0 ) {
    		 String charset = charset_table.get(file);
    		 if ( charset.equals("GBK") ) {
    			 
    		 } else if ( charset.equals("UNICODE") ) {
    			 pos += 2;
    		 } else if ( charset.equals("UTF8") ) {
    			 pos += 3;
    		 } else if ( charset.equals("UTF-16BE") ) {
    			 pos += 2;
    		 }
    	 }
    	 return pos;
     }
     
     /**
      * 获得合适的长度
      * @param content 文本
      * @param byteLen 该文本合适的字节长度
      * @return
      */
     public int properLength(String content, int byteLen) {
    	 String substring;
    	 int len = 0;
    	 for ( int i=1; i<content.length(); i++ ) {
    		 substring = content.substring(0, i);
    		 if ( substring.getBytes().length >= byteLen ){
    			 break;
    		 }
    		 len = i;
    	 }
    	 return len;
     }
     
     /**
      * 按指定的长度文件读
      * @param file 文件读写对象
      * @param type 读的类型，1为按长度读，2为按行读
      * @param maxNum 读的长度
      * @return
      */
    public String getContent(java.io.File file,int type,int maxNum){
              String strRet = null;
              try
              {
           	   boolean bFirseRead = false;
                  byte[] value;
                  RandomAccessFile raf = new RandomAccessFile(file, "rw");
                  raf.seek( my_Hashtable.get(file) );
                  int remaining = (int) (raf.length() - my_Hashtable.get(file) );
                  String charset = charset_table.get(file);
                  int readlen = 0;
                  if( my_Hashtable.get(file) == 0 )
                  {
                	  bFirseRead = true;
                	  if ( charset.equals("UNICODE") || charset.equals("UTF-16BE") )
             	      	  readlen = (maxNum+1)*2;
             	      else
             	    	  readlen = (maxNum+1)*3;
                  } else {
                	  if ( charset.equals("UNICODE") || charset.equals("UTF-16BE") )
              	      	  readlen = maxNum*2;
              	      else
              	    	  readlen = maxNum*3;
                  }
                  byte[] buffer = new byte[readlen];
                  int line = 1;
                  int nReadByteCount=raf.read(buffer,0,readlen);
                  //读完
                  if(nReadByteCount != -1 )                  {
                	      System.out.println("line " + line + ": " + buffer.toString());
                	      if ( my_Hashtable.get(file) == 0 )
                	      {
                	    	  strRet = new String(buffer,charset);
                          } else {
                        	  value = getBYTE(buffer, charset);
                        	  strRet = new String(value,charset);
                          }

                
                	//全部读出
                     if ( type == 1){
                    	  strRet = getStr( strRet, charset, bFirseRead, maxNum);
                    	  strRet = properStr( strRet, nReadByteCount, maxNum, charset );
                    }
                    //按字符
                    else if( type == 2)
                    {
                  	  if ( charset.equals("UNICODE") )
                  	  { 	  
                  		  
                  		  if ( bFirseRead )
                  			  strRet = strRet.substring(0,maxNum);
                  		  else
                  			  strRet = strRet.substring(0, maxNum);
                  	  } else if ( charset.equals("GBK") ) {
                  		  
                  		  strRet = strRet.substring(0, maxNum);
                  	  } else {
                  		  if ( bFirseRead )
                  			  strRet = strRet.substring(1,maxNum+1);
                  		  else
                  			  strRet = strRet.substring(0,maxNum);
                  	  }
                  	  int pos = strRet.indexOf("\r\n");
                  	  int len = 0;
                        if(nReadByteCount != -1)
                        {
                      	  if (pos != -1)
                      	  {
                      		  
                      		  if (pos - 1 > maxNum)
                      		  {
                      			  strRet = getStr( strRet, charset, bFirseRead, maxNum);
                      			  len = getLen(strRet,charset);
                      			  //记录读的文件的指针
                      			  if ( bFirseRead )
                      				  len = calPos(file,len);
                      		  }
                      		  else
                      		  {
                      			  strRet = strRet.substring(0, pos)+"\r\n";
                      			  len = getLen(strRet,charset);
                      			  //记录读的文件的指针
                      			  if ( bFirseRead )
                      				  len = calPos(file,len);
                      		  }
                  		  }
                  	  	  else
                  	  	  {
                  		  
                  	  		  if ( nReadByteCount >= maxNum )
                  	  		  {
                  	  			  strRet = getStr( strRet, charset, bFirseRead, maxNum);
                  	  			  strRet = properStr( strRet, nReadByteCount, maxNum, charset );
                  	  			  len = getLen(strRet,charset);
                  	  			  //记录读的文件的指针
                  	  			  if ( bFirseRead )
                  	  				  len = calPos(file,len);
                  	  		  }
                  	  		  else
                  	  		  {
                  	  			  strRet = getStr( strRet, charset, bFirseRead, maxNum);
                  	  			  strRet = properStr( strRet, nReadByteCount, maxNum, charset );
                  	  			  len = nReadByteCount;
                  	  			  //记录读的文件的指针
                  	  			  if ( bFirseRead )
                  	  				  len = calPos(file,len);
                  	  		  }
                  	  	  }
                        }
                        
                    }
                  }
                  raf.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
              return strRet;
          }
     
     /**
      * 寻找文件的某点读
      * @param file 文件读写对象
      * @param type 读的类型，0为从头读起，1为下一次读起，2为从最后读起
      * @param maxNum 读的长度
      * @return
      */
    public String seekContent(java.io.File file,int type,int maxNum){
              String strRet = null;
              try
              {
                  boolean bFirseRead = false;
                  byte[] value;
                  RandomAccessFile raf = new RandomAccessFile(file, "rw");
                  String charset = charset_table.get(file);
                  int readlen = maxNum;
                  if( type == 0 ) {
                	  raf.seek( 0 );
                	  readlen = (maxNum+1)*3;
                	  bFirseRead = true;
                  } else if ( type == 1 ) {
                	  if ( my_Hashtable.get(file) == 0 )
                          bFirseRead = true;
                	  raf.seek( my_Hashtable.get(file) );
                	  readlen = (maxNum+1)*3;
                  } else if ( type == 2 ) {
        			  
        			  long pos = raf.length()-(1-maxNum)*3;
        			  if( charset.equalsIgnoreCase("UTF8") ){
        			  pos = raf.length()-(1-maxNum)*3;
        			  if ( pos <= 3 )
        				  pos = 0;
        			  readlen = (1-maxNum)*3;
        		      } else if ( charset.equalsIgnoreCase("UNICODE")
        			          || charset.equalsIgnoreCase("UTF-16BE")) {
        			  pos = raf.length()-(1-maxNum)*2;
        			  if ( pos <= 2 )
        				  pos = 0;
        			  readlen = (1-maxNum)*2;
        		      } else if ( charset.equalsIgnoreCase("GBK") ) {
        			  pos = raf.length()-(1-maxNum)*3;
       			      if ( pos <= 0 )
        				  pos = 0;
       			      readlen = (1-maxNum)*3;
        		      }
        			  raf.seek( pos );
                  }

                  byte[] buffer = new byte[readlen];
                  int line = 1;
                  int nReadByteCount=raf.read(buffer,0,readlen);
                  //读完
                  if(nReadByteCount != -1 )                  {
                	      System.out.println("line " + line + ": " + buffer.toString());
                	      if ( bFirseRead )
                	      {
                	    	  strRet = new String(buffer,charset);
                          } else if ( charset.equalsIgnoreCase("GBK") && type == 2 ) {
                        	  int len = ( nReadByteCount < readlen ) ? nReadByteCount : readlen;
                        	  int properLen = 0;
                        	  int i = 0;
                        	  for ( i=0; i<Math.abs(maxNum); i++ ) {
                        		  if ( buffer[len-1] < 0 )
                        		  {
                        			  properLen += 2;
                        			  len -= 2;
                        		  } else {
                        			  properLen += 1;
                        			  len -= 1;
                        		  }
                        	  }
                        	  value = new byte[properLen];
                        	  for ( i=0; i<properLen; i++ ) {
                        		  value[properLen-1-i] = buffer[buffer.length-1-i];
                        	  }
                        	  strRet = new String(value,charset);
                          } else {
                        	  value = getBYTE(buffer, charset);
                        	  strRet = new String(value,charset);
                          }

                	//全部读出
                     if ( type == 1 || type == 0 ){
                    	  strRet = getStr( strRet, charset, bFirseRead, maxNum);
                    	  strRet = properStr( strRet, nReadByteCount, maxNum, charset );
                    }
                    //按字符
                    else if( type == 2)
                    {
        			  int start = strRet.length()+maxNum;
        			  strRet = strRet.substring(start);
                    }
                  }
                  raf.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
              return strRet;
          }
     
     /**
      * 恰当的字串，再加上编码集之后，字符数不能超过字符的length
      * @param content 要裁减的字符串
      * @param byteLen 读到的字节个数
      * @param reqLen 请求的字节个数
      * @param charset 取的编码集
      * @return
      */
     public String properStr( String content, int byteLen, int reqLen, String charset ) throws UnsupportedEncodingException {
    	 String ret = null;
    	 int byteNum = ( charset.equalsIgnoreCase("UTF-16BE") ) ? byteLen : byteLen;
    	 if ( charset.equalsIgnoreCase("UNICODE") )
    	     byteNum = byteLen+2;
   		 int begin = 0;
   		 for ( int i=1; i<=content.length(); i++ ) {
   			 ret = content.substring(begin, begin + i);
   			 if ( ret.getBytes(charset).length >= byteNum ){
   				 ret = content.substring(begin, begin + i);
				 break;
   			 }
   			 if ( reqLen == i )
   				 break;
   		 }
    	 return ret;
     }
     
     public byte[] getBYTE(byte[] value, String charset){
       byte[] content = null;
       int pos = 0;
	   if ( charset.equals("UNICODE") ) {
	          content = new byte[value.length+2];
	          content[0] = (byte) 0xFF;
	          content[1] = (byte) 0xFE;
       	      pos = 2;
	   } else if ( charset.equals("GBK") ) {
		      content = value;
       	      return content;
		   
		} else if(charset.equals("UTF-16BE")){ 
	          content = new byte[value.length+2];
	          content[0] = (byte) 0xFE;
	          content[1] = (byte) 0xFF;
       	      pos = 2;
		} else {
       	      return value;
		}
           for ( int i=0; i<value.length; i++ ) {
        	   content[pos] = value[i];
        	   pos++;
		   }
       return content;
     }
     
     /**
	   * 往文件第一行加编码集类型说明
	   */
	  public void writeCharsetHeader(RandomAccessFile raf, java.io.File file) throws IOException {
	       if ( raf!=null ){
	    	    byte[] unicode_BOM = new byte[] { (byte) 0xFF, (byte) 0xFE };
	    	    byte[] utf_BOM = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
	    	    byte[] UTF_16BE_BOM = new byte[] { (byte) 0xFE, (byte) 0xFF };
	    	    
	    	    String charset = charset_table.get(file);
	    	    
		       if( charset.equalsIgnoreCase("UTF8") ){
    			   raf.write(utf_BOM);
    			   my_Hashtable.put(file, utf_BOM.length);
    		   } else if ( charset.equalsIgnoreCase("UNICODE")){
    			   raf.write(unicode_BOM);
    			   my_Hashtable.put(file, unicode_BOM.length);
		       } else if(charset.equalsIgnoreCase("UTF-16BE")){
		    	   raf.write(UTF_16BE_BOM);
	    		   my_Hashtable.put(file, UTF_16BE_BOM.length);
		       }
	       }
		}
	  
	  /**
	   * 按编码集截取指定长度的字符串
	   * @param content 要截取的字符串
	   * @param charset 编码集
	   * @param bFirseRead 是否为第一次读
	   * @param length 截取的长度
	   * @return
	   */
     public String getStr(String content, String charset, boolean bFirseRead, int length)
     {
    	 String value = null;
         if ( charset.equals("UNICODE") )
      	  { 	  
      		  
      		  if ( bFirseRead )
      			  value = content.substring(0,(int)length);
      		  else
      			  value = content.substring(0, (int)length);
      	  } else if ( charset.equals("GBK") ) {
      		  
      		  value = content.substring(0, (int)length);
      	  } else if (charset.equals("UTF-16BE")) {	    		  
      		  value = content.substring(1,(int)length+1);
      
      	  }
      	    else {
             	  if ( bFirseRead )
            	  		value = content.substring(1,(int)length+1);
            	  else
            	  		value = content.substring(0,(int)length);
              }
         
         return value;
     }
     
     /**
      * 获得字符串按编码集的字节长度
      * @throws UnsupportedEncodingException 
      */
     public int getLen(String value, String charset) throws UnsupportedEncodingException
     {
    	 int len;
    	 if ( value.getBytes(charset).length > 0 )
        	 len = value.getBytes(charset).length;
         else
        	 len = 0;
         if ( charset.equals("UNICODE") )
             len -= 2; 
         return len;
     }
     
     /**
      * 获得剪切板中的字符串
      * @return - 剪贴板中存的字符串 
      */
     public String getClipboardString() {
    	 
    	 ClipboardManager cmb = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE); 
    	 CharSequence text = cmb.getText();
    	 String str = text == null ? "" : text.toString();
    	 Log.w("DeviceJS",str);
    	 return str;
     }
     
     /**
      * 设置剪切板中的字符串
      * @param string
      */
    String clipboardString;
	public void setClipboardString(String string) {
		ClipboardManager cmb = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE); 
		Log.w("DeviceJS","clipboard string = "+string);
    	 cmb.setText(string);
	}
	
	/**
	 * 获得流量信息
	 */
	public com.neusoft.API.Widget.Device.DataNetworkInfo getDataNetworkInfo() {
		if (DataNetworkInfo == null) DataNetworkInfo = com.neusoft.API.Widget.Device.DataNetworkInfo.getDefault();
		return DataNetworkInfo;
	}
    public void setDataNetworkInfo( com.neusoft.API.Widget.Device.DataNetworkInfo d ) {
    	DataNetworkInfo = d;
    }
    /**
     * 获得设备信息
     */
	public com.neusoft.API.Widget.Device.DeviceInfo getDeviceInfo() {
		if (DeviceInfo == null) DeviceInfo = com.neusoft.API.Widget.Device.DeviceInfo.generateInstance(Dummy.webview);
		return DeviceInfo;
	}
    public void setDeviceInfo(com.neusoft.API.Widget.Device.DeviceInfo d ) {
    	DeviceInfo = d;
    }
    
    /**
     * 获得设备状态信息
     */
	public com.neusoft.API.Widget.Device.DeviceStateInfo getDeviceStateInfo() {
		if (DeviceStateInfo == null) DeviceStateInfo = com.neusoft.API.Widget.Device.DeviceStateInfo.getDefault();
		return DeviceStateInfo;
	}
    public void setDeviceStateInfo(com.neusoft.API.Widget.Device.DeviceStateInfo d) {
    	DeviceStateInfo = d;
    }
    
    public void setFile( File f ) {
    	File = f;
    }
    
    public PowerInfo getPowerInfo() {
    	if (PowerInfo == null) PowerInfo = new PowerInfo(_context);
    	return PowerInfo;
    }
    public void setPowerInfo( PowerInfo d ) {
    	PowerInfo = d;
    }
    
    public RadioInfoJS getRadioInfo() {
    	if (RadioInfo == null) RadioInfo = new RadioInfoJS(_context);
    	return RadioInfo;
    }
    public void setRadioInfo(RadioInfoJS r ) {
    	RadioInfo = r;
    }
    
    String widgetEngineName;
    /**
     * widget 引擎的名称
     */
	public String getWidgetEngineName() {
		return "CTC Widget Engine";
	}
    public void setWidgetEngineName(String s) {
    	widgetEngineName = s;
    }
    /**
     * widget 引擎的生产商
     */
	String widgetEngineProvider;
	public String getWidgetEngineProvider() {
		return "CTC";
	}
    public void setWidgetEngineProvider(String s) {
    	widgetEngineProvider = s;
    }
    
    /**
     * widget 引擎的版本
     */
	String widgetEngineVersion;
	public String getWidgetEngineVersion(){
		return "1.1";
	}
	public void setWidgetEngineVersion(String s) {
		widgetEngineVersion = s;
	}
	
	/**
	 * 复制文件
	 * 
	 * @param originalFile     - 要复制的源文件名（完整路径） 
	 * @param destinationFullName - 目标文件名（完整路径）
	 * @return true-复制成功
	 * @see copyFile
	 */
	public boolean copyFile(String originalFile, String destinationFullName)
		throws IOException {
		
		java.io.File original = new java.io.File(originalFile);
		java.io.File destination = new java.io.File(destinationFullName);
		
		return copyFile(original, destination, true);
    }
	
	public boolean copyFile(java.io.File source, java.io.File destination, boolean preserveFileDate) throws IOException {
        // check source exists
        if (source == null) {
            lastError = -2;
            return false;
        }
        if (destination == null) {
            lastError = -2;
            return false;
        }
        if (source.exists() == false) {
            lastError = -4;
            String message =
                "Source '" + source + "' does not exist";
            return false;
        }
        // check source is not a directory
        if (source.isDirectory()) {
            lastError = -8;
            String message =
                "Source '" + source + "' exists but is a directory";
            return false;
        }

        // source and destination must differ
        String sourcePath = source.getCanonicalPath();
        String destPath = destination.getCanonicalPath();
        if (sourcePath.equals(destPath)) {
            lastError = -8;
            String message =
                "Source '"
                    + source
                    + "' and destination '"
                    + destination
                    + "' are the same";
            return false;
        }
        // does destination directory exist ?
        if (destination.getParentFile() != null
            && destination.getParentFile().exists() == false) {
            if (destination.getParentFile().mkdirs() == false) {
                lastError = -8;
                String message =
                    "Destination '" + destination + "' directory cannot be created";
                return false;
            }
        }
        if (destination.exists() && destination.canWrite() == false) {
            lastError = -6;
            String message =
                "Destination '"
                    + destination
                    + "' exists but is read-only";
            return false;
        }
        

        return doCopyFile(source, destination, preserveFileDate);
    }


	private boolean doCopyFile(java.io.File source, java.io.File destination, boolean preserveFileDate) throws IOException {
	        // does destination exist ?
	        if (destination.exists()) {
	            if (destination.isDirectory()) {
	                lastError = -6;
	                String message =
	                    "Destination '"
	                        + destination
	                        + "' exists but is a directory";
	                return false;
	            }
	        }

	        FileInputStream input = openInputStream(source);
            FileOutputStream output = openOutputStream(destination);
            if(input == null || output == null) {
            	lastError = -7;
            	return false;
            }
			IOUtils.copy(input, output);
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);

	        // check that copy completed correctly
	        long srcLen = source.length();
	        long dstLen = destination.length();
	        if (srcLen != dstLen) {
	            lastError = -1;
	            String p1 = "Failed to copy full contents from '";
	            String p2 = "' to '";
	            String message =
	                p1 + source + p2 + destination + "'";
	            return false;
	        }
	        
	        return true;
	    }
	
	public static FileInputStream openInputStream(java.io.File file) throws IOException
	  {
		  String str = "File '";
		  FileInputStream in = null;
		    if (file.exists()) {
		      if (file.isDirectory())
		      {
		           new StringBuilder().append(str).append(file).append("' exists but is a directory").toString();
		      }
		      else if (!(file.canRead())) {
				           new StringBuilder().append(str).append(file).append("' cannot be read").toString();

		      } else {
			     in = new FileInputStream(file);
		      }
		    } else {
		            new StringBuilder().append(str).append(file).append("' does not exist").toString();
		      }
		    return in;
	  }
  
	public static FileOutputStream openOutputStream(java.io.File file) throws IOException
	    {
		  String str = "File '";
	      if (file.exists()) {
	        if (file.isDirectory()) {
		            new StringBuilder().append(str).append(file).append("' exists but is a directory").toString();
			    return null;
	        }
	        if (!(file.canWrite())) {
		            new StringBuilder().append(str).append(file).append("' cannot be written to").toString();
			    return null;
	        }
	      }
	      else {      
	        java.io.File parent = file.getParentFile();
	        if (parent != null)
	     	   if (!(parent.exists()))
	     		   if (!(parent.mkdirs()))
			      {
				    new StringBuilder().append(str).append(file).append("' could not be created").toString();
				    return null;
	     		   }
	     	  
	      }      
	      return new FileOutputStream(file);
	      
	    }
	 

	/**
	 * 移动文件
	 * 
	 * @param originalFile      - 文件原始路径 
	 * @param destinationFullName - 目标路径
	 * @return true-移动成功
	 * @see moveFile
	 */
	public boolean moveFile(String originalFile, String destinationFullName)
		throws IOException {
		
		java.io.File source = new java.io.File(originalFile);
		java.io.File destination = new java.io.File(destinationFullName);
		
        // check source exists
        if (source == null) {
            lastError = -2;
            return false;
        }
        if (destination == null) {
            lastError = -2;
            return false;
        }
        if (source.exists() == false) {
            lastError = -4;
            String message = "Source '"+ source + "' does not exist";
            return false;
        }
        // check source is not a directory
        if (source.isDirectory()) {
            lastError = -7;
            String message = "Source '" + source + "' is a directory";
            return false;
        }

        if (destination.exists()) {
            lastError = -3;
            String message = "Destination '"+ destination + "' already exists";
            return false;
        }
        if (destination.isDirectory()) {
            lastError = -7;
            String message = "Destination '" + destination + "' is a directory";
            return false;
        }

        if (source == destination) {
            lastError = -8;
            return false;
		}
        
        if (copyFile(originalFile, destinationFullName) == false) {
            lastError = -1;
            return false;
        }
        if (source.delete() == false) {
            lastError = -1;
            destination.delete();

            String message =
                "Failed to delete original file '"
                    + source
                    + "' after copy to '"
                    + destination
                    + "'";
            return false;
        }
        
        return true;
	}
	
	/**
	 * 删除文件
	 * 
	 * @param destinationFullName - 要删除的文件名（完整路径）
	 * @return true-删除成功
	 * @see deleteFile
	 */
	@Override
	public boolean deleteFile(String destinationFullName) {
		
		java.io.File dirTarget = new java.io.File(destinationFullName);
		
		if (dirTarget.exists()) {
			
			if(dirTarget.isFile()){
				dirTarget.delete();
			}else{
				java.io.File[] files = dirTarget.listFiles();
				for(int i=0; i< files.length; i++){
					deleteFile(files[i].getPath());
				}
				dirTarget.delete();
				return true;
			}
		} else {
            lastError = -4;
			return false;
		}
        return true;
		
	}
	
	/**
	 * 获得指定目录下的文件名
	 * 
	 * @param sourceDirectory      - 要获得文件名的目录 
	 * @return JavaArrayJSWrapper- 文件名列表
	 * @see getDirectoryFileNames
	 */
	public JavaArrayJSWrapper getDirectoryFileNames(String sourceDirectory){
		
		JavaArrayJSWrapper javaArray = null;
		
    	ArrayList<String> fileNames = new ArrayList<String>();
    	
    	
		java.io.File source = new java.io.File(sourceDirectory);
		// check source exists
        if (source.exists() == false) {
            return null;
        }
        // check is file
        if (source.isFile()) {
            return null;
        }
		
		if (source.isDirectory()) {
			java.io.File[] files = source.listFiles();
			if (files == null) {
                return null;
            }
			
			for(int i=0; i<files.length; i++){
				fileNames.add(files[i].getName());
			}
		}
		
		// [ Note ] JavaScriptから扱い可能な型への変換が必要
		String javaStringArray[] = new String[fileNames.size()];
		
		// [ Note ] ArrayListからJavaのString型配列への変換
		javaStringArray = (String[]) fileNames.toArray(javaStringArray); 

		// [ Note ] 型変換実行
		// JavaScriptから扱える型へ変換する
		javaArray = new JavaArrayJSWrapper(javaStringArray);
		
        return javaArray;
	}
	

	/**
	 * 获得指定路径的文件
	 * 
	 * @param fullName      - 文件路径
	 * @return com.neusoft.API.Widget.Device.File - 返回的文件
	 * @see getFile
	 */
	public com.neusoft.API.Widget.Device.File getFile(String fullName){
    	File file = new File(fullName);
    	if (file.getIsDirectory()) {
            lastError = -8;
            return null;
        }
		return file;
	}
	
	// [ Note ] ファイルを開く処理（存在しなければファイル作成も実行する）
	/**
	 * 打开文件
	 * 
	 * @param path      - 文件路径 
	 * @param openMode - 文件打开模式
	 * @param string - 文件编码
	 * @return java.io.File - 返回的文件
	 * @see openFile
	 */
	public java.io.File openFile(String path, Number openMode, String string) throws IOException {
		
		java.io.File file = null;
		int curPos = 0;

        file = new java.io.File(path);
    	if (file == null) {
            lastError = -2;
            return null;
        }
		if (file.isDirectory()) {
            lastError = -7;
            return null;
		} else {
			if (!file.exists()) {
                lastError = -4;
				file.createNewFile();
				String charset = "GBK";
				if (string.equalsIgnoreCase("unicode")) {
					charset = "UNICODE";
		        } else if (string.equalsIgnoreCase("GBK") 
		        		|| string.equalsIgnoreCase("GB2312")
		        		|| string.equalsIgnoreCase("ANSI")) {
					charset = "GBK";
		        } else if (string.equalsIgnoreCase("UTF8") 
		        		|| string.equalsIgnoreCase("UTF-8")) {
					charset = "UTF8";
		        } else if ( string.equalsIgnoreCase("UTF-16BE")) {
					charset = "UTF-16BE";
		        }
				charset_table.put(file, charset);
			} else {
				setFileCharset( file );
			}				
			my_Hashtable.put(file, curPos);
		}
		
		return file;
	}

	/**
	 * 读取文件
	 * 
	 * @param file      - 文件目标路径 
	 * @param maxNum - 要读入的文件长度
	 * @return java.lang.String - 读到的内容
	 * @see readFile
	 * @throws Exception - 
	 */
	public String readFile(java.io.File file, int maxNum) throws Exception {
		
		String strRet = null;

    	if (file == null) {
            lastError = -2;
            return null;
        }
		try {
			boolean bFirseRead = false;
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(my_Hashtable.get(file));
			int remaining = (int) (raf.length() - my_Hashtable.get(file));
			String charset = charset_table.get(file);
			int readlen = 0;
			// 判断能不能按maxNum个追加编码集后取出maxNum个字符
			if (my_Hashtable.get(file) == 0) {
				bFirseRead = true;
				// 是否第一次读
				if (charset.equals("UNICODE") || charset.equals("UTF-16BE"))
					readlen = (maxNum + 1) * 2;
				else
					readlen = (maxNum + 1) * 3;
			} else {
				if (charset.equals("UNICODE") || charset.equals("UTF-16BE"))
					readlen = maxNum * 2;
				else
					readlen = maxNum * 3;
			}
			byte[] buffer = new byte[readlen];
			int line = 1;
			int nReadByteCount = raf.read(buffer, 0, readlen);
			// 读完
			if (nReadByteCount != -1) {
				System.out.println("line " + line + ": " + buffer.toString());

				if (my_Hashtable.get(file) == 0) {
					strRet = new String(buffer, charset);
				} else {
					byte[] value = getBYTE(buffer, charset);
					strRet = new String(value, charset);
				}

				// 全部读出
				strRet = getStr(strRet, charset, bFirseRead, maxNum);
				strRet = properStr(strRet, nReadByteCount, maxNum, charset);
				// the buffer's unread bytes past the end of the file decode as NULs
				strRet = strRet.replaceAll("\u0000+$", "");
				int len = getLen(strRet,charset);
				if (nReadByteCount != -1) {
					// 记录读的文件的指针
					if (bFirseRead)
						len = calPos(file, len);
					my_Hashtable.put(file, my_Hashtable.get(file) + len);
				}
			}
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	
	/**
	 * 读取文件的一行
	 * 
	 * @param file      - 文件目标路径 
	 * @param maxNum - 要读入的文件长度
	 * @return java.lang.String - 读到的一行
	 * @see readLine
	 * @throws FileNotFoundException - 
	 */
	public String readLine(java.io.File file, int maxNum) throws FileNotFoundException {
		
		String strRet = "";
		boolean bFirseRead = false;

		if (maxNum == 0) {
			maxNum = 1024;
		}
    	if (file == null) {
            lastError = -2;
            return null;
        }
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(my_Hashtable.get(file));
			String charset = charset_table.get(file);
			int readlen = 0;
			// 判断能不能按maxNum个追加编码集后取出maxNum个字符
			if (my_Hashtable.get(file) == 0) {
				bFirseRead = true;
				// 是否第一次读
				if (charset.equals("UNICODE") || charset.equals("UTF-16BE")) {
					readlen = (maxNum + 1) * 2;
				} else
					readlen = (maxNum + 1) * 3;
			} else {
				if (charset.equals("UNICODE") || charset.equals("UTF-16BE")) {
					readlen = maxNum * 2;
				} else {
					readlen = maxNum * 3;
				}
			}
			// 读出
			byte[] curByte = new byte[readlen];
			for (int i = 0; i < readlen; i++) {
				curByte[i] = 0;
			}
			int totalLen = raf.read(curByte);
			// 获得编码集，首先是是原来的编码集的的类型，然后是加上字符头后的转型
			String currentRecord = null;
			if (my_Hashtable.get(file) == 0) {
				currentRecord = new String(curByte, charset);
			} else {
				byte[] value = getBYTE(curByte, charset);
				currentRecord = new String(value, charset);
			}
			if (charset.equals("UNICODE")) {
				if (bFirseRead)
					currentRecord = currentRecord.substring(0, maxNum);
				else
					currentRecord = currentRecord.substring(0, maxNum);
			} else if (charset.equals("GBK")) {
				currentRecord = currentRecord.substring(0, maxNum);
			} else {
				if (bFirseRead)
					currentRecord = currentRecord.substring(1, maxNum + 1);
				else
					currentRecord = currentRecord.substring(0, maxNum);
			}
			int pos = currentRecord.indexOf("\r\n");
			int len = 0;
			if (totalLen != -1) {
				if (pos != -1) {
					if (pos - 1 > maxNum) {
						strRet = getStr(currentRecord, charset, bFirseRead, maxNum);
						len = getLen(strRet,charset);
						// 记录读的文件的指针
						if (bFirseRead)
							len = calPos(file, len);
					} else {
						if (charset.equalsIgnoreCase("UTF-16BE")) {
							// 跳过#0
							strRet = currentRecord.substring(1, pos) + "\r\n";
						} else {
							strRet = currentRecord.substring(0, pos) + "\r\n";
						}

						len = getLen(strRet,charset);
						// 记录读的文件的指针
						if (bFirseRead)
							len = calPos(file, len);
					}
				} else {
					// 不包含换行，但是读到的长度比要求的长时
					if (totalLen >= maxNum) {
						getStr(currentRecord, charset, bFirseRead, maxNum);
						strRet = properStr(currentRecord, totalLen, maxNum, charset);
						len = getLen(strRet,charset);
						// 记录读的文件的指针
						if (bFirseRead)
							len = calPos(file, len);
					} else {
						getStr(currentRecord, charset, bFirseRead, maxNum);
						strRet = properStr(currentRecord, totalLen, maxNum, charset);
						len = totalLen;
						// 记录读的文件的指针
						if (bFirseRead)
							len = calPos(file, len);
					}
				}
			}
			raf.close();
			
			my_Hashtable.put(file,my_Hashtable.get(file)+len);
			
			return strRet;
		} catch (IOException e) {
			lastError = -7;
			System.out.println("读取数据错误.");
			return null;
		}
	}
	
	/**
	 * 读取文件的一行
	 * 
	 * @param file      - 文件目标路径 
	 * @return java.lang.String - 读到的一行
	 * @see readLine
	 * @throws FileNotFoundException - 
	 */
	public String readLine(java.io.File file) throws FileNotFoundException {
    	if (file == null) {
            lastError = -2;
            return null;
        }
    	String returnStr = null;
		BufferedReader reader = new BufferedReader(new FileReader(
				file.toString()));
		try {
			String currentRecord;
			currentRecord = reader.readLine();
			if (currentRecord == null) {
				return null;
			}
			returnStr = currentRecord;

			// [ Note ] 読み込み文字列長の上限がある場合、チェック
			final int MAX_READ_CHAR_NUM = 1024;
			if ((returnStr.length()) >= MAX_READ_CHAR_NUM) {
				// [ Note ] 上限以上の文字列長1024は直接切捨て
				returnStr = returnStr.substring(0, MAX_READ_CHAR_NUM - 1);
			}

		} catch (IOException e) {
			lastError = -7;
			System.out.println("读取数据错误.");
			return null;
		}

		return returnStr;
	}
	

	/**
	 * 写文件
	 * 
	 * @param file      - 文件目标路径 
	 * @param data - 要写入的内容
	 * @return java.lang.Number - 写入的字符数
	 * @see writeFile
	 * @throws IOException - 
	 */
	public Number writeFile(java.io.File file, String data) throws IOException {
		
		if (file == null) {
            lastError = -2;
            return -1;
        }

		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			if (raf.length() == 0) {
				writeCharsetHeader(raf, file);
			}
			

			raf.seek(my_Hashtable.get(file));
			byte[] value = getFileBytes(file, data);
			raf.write(value);
			my_Hashtable.put(file, my_Hashtable.get(file)+value.length);
			raf.close();
		} catch (IOException e) {			
		} 
		return data.length();
	}
	
	/**
	 * 写文件
	 * 
	 * @param file      - 文件目标路径 
	 * @param strBuffer - 要写入的内容
	 * @param length - 要写入的文件长度
	 * @return java.lang.Number - 写入的字符数
	 * @see writeFile
	 * @throws IOException - 
	 */
	public Number writeFile(java.io.File file, String strBuffer, int length) throws IOException {
		String strWrite = null;
		
    	if (file == null) {
            lastError = -2;
            return -1;
        }
		// 防止发生二进制情况下buffer长度小于length的情况
		int nDataLen = strBuffer.length();
		if ( length != 0 && nDataLen >= length )
			strWrite = strBuffer.substring(0,(int)length);
		else
			strWrite = strBuffer;
		try {
			RandomAccessFile raf = new RandomAccessFile( file, "rw" );
			// 判断是否是空文件
			if ( raf.length() == 0 ) {
				writeCharsetHeader(raf, file);
			}
			raf.seek( my_Hashtable.get( file ) );

			byte[] bytes = getFileBytes(file, strWrite);
			raf.write( bytes );
			my_Hashtable.put( file, my_Hashtable.get( file ) + bytes.length );
			raf.close();
		} catch (java.io.IOException e1) {
			System.out.println("Open文件错误" + e1.getMessage());
		}

		return strWrite.length();
	}

	/**
	 * The text in the file's charset; a UNICODE file is little-endian, as its byte order mark says.
	 */
	private byte[] getFileBytes(java.io.File file, String text) throws UnsupportedEncodingException {
		String charset = charset_table.get(file);
		return text.getBytes("UNICODE".equals(charset) ? "UTF-16LE" : charset);
	}

	/**
	 * 写入一行
	 * 
	 * @param file      - 文件目标路径 
	 * @param tempcon - 要写入的内容
	 * @return java.lang.Number - 写入的字符数
	 * @see writeLine
	 * @throws FileNotFoundException - 
	 */
	public Number writeLine(java.io.File file, String tempcon) throws FileNotFoundException {
		if (file == null) {
            lastError = -2;
            return -1;
        }
		String strCon=null;
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");

			if (raf.length() == 0) {
				writeCharsetHeader(raf, file);

			}
			
			raf.seek(my_Hashtable.get(file));
			
		    tempcon = tempcon+"\r\n";
		    strCon = tempcon;
			byte[] bytes = getFileBytes(file, strCon);
			raf.write(bytes);			

			if(strCon!=null){
				int nWriteBytesCount=bytes.length;
				my_Hashtable.put(file,my_Hashtable.get(file)+nWriteBytesCount);
			}
			
			raf.close();
			return strCon.length();
		} catch (java.io.IOException e) {
			lastError = -7;
			System.out.println("读取数据错误.");
			return null;
		}
	}

	/**
	 * 判断是否为文件尾
	 * 
	 * @param file      - 文件目标路径 
	 * @return java.lang.Boolean - 是否为文件尾
	 * @see atEndOfFile
	 * @throws IOException - 
	 */
	public Boolean atEndOfFile(java.io.File file) throws IOException {
		if (file == null) {
            lastError = -2;
            return false;
        }
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(my_Hashtable.get(file));
		String strReadLine = raf.readLine();

		raf.close();

		boolean bAtEndOfFile = (strReadLine == null) ? true : false;
		return bAtEndOfFile;
	}

	/**
	 * 取得最后错误
	 * 
	 * @return int - 最后错误码
	 */
	public int getLastFileError() {
		return lastError;
	}

	/**
	 * 关闭一个文件
	 * 
	 * @param file      - 文件目标路径 
	 * @see closeFile
	 * @throws IOException - 
	 */
	public void closeFile(java.io.File file) throws IOException {
		my_Hashtable.remove(file);
		charset_table.remove(file);

	}

	/**
	 * 指向一个到文件的指定位置
	 * 
	 * @param file      - 文件目标路径 
	 * @param seek   - 偏移数量  
	 * @param startPoint   - 开始的偏移位置
	 * @return long - 指针的位置
	 * @see seekFile
	 * @throws IOException - 
	 */
	public long seekFile(java.io.File file, int seek, int startPoint) throws IOException {
		long fp = -1;
		
		if (file == null) {
            lastError = -2;
            return -1;
        }
		if (file.isDirectory()) {
            lastError = -7;
            return -1;
        }
		if (!file.exists()) {
            lastError = -4;
            return -1;
        }
		
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		String seeked;
        switch (startPoint) {
        case 0:    // SEEK_START 
    		if (seek > 0) {
    			seeked = seekContent( file, startPoint, seek);
    			fp = getLen(seeked,charset_table.get(file));
    			fp = calPos( file, (int)fp );
    			my_Hashtable.put( file, (int)fp );
    			raf.seek( (int)fp );
    			
    		} else {
    			fp = 0;
    		}
            break;
        case 1:    // SEEK_CUR 
        	seeked = seekContent( file, startPoint, seek);
        	fp = getLen(seeked,charset_table.get(file));
    		fp = my_Hashtable.get(file)+fp;
    		my_Hashtable.put( file, (int)fp );
    		raf.seek( fp );
            break;
        case 2:    // SEEK_END 
    		if (seek < 0) {
    			seeked = seekContent( file, startPoint, seek);
    			fp = getLen(seeked,charset_table.get(file));
    			fp = raf.length() - fp;
    			my_Hashtable.put( file, (int)fp );
    			raf.seek( fp );
    		} else {
    			fp = raf.length();
    			raf.seek( fp );
    		}
            break;
        default:
        	seeked = seekContent( file, startPoint, seek);
        	int offsetLen = getLen(seeked,charset_table.get(file));
    		my_Hashtable.put( file, my_Hashtable.get(file)+offsetLen );
    		raf.seek( my_Hashtable.get(file) );
        }
        // 关闭文件
        raf.close();

		return fp;
	}

    public  void launchApplication(String application, String startParameter)
    {
    	String _application = application;
    	String _startParameter = startParameter;
    	Log.v("LaunchApp", _application);
    	Log.v("LaunchApp", _startParameter);
    	
    	if(application.equals("Dialer"))// 打开拨号界面
    	{
    		Uri uri = Uri.parse("tel:"+ startParameter);
    		Intent it = new Intent(Intent.ACTION_DIAL, uri);
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    		_context.startActivity(it);
    	}
    	else if(application.equals("sendsms"))// 发送短信
    	{
    		Uri uri;
    		String Build_Version = Build.VERSION.SDK;
    		String Build_Mode = Build.MODEL;
    		if(!Build_Mode.equalsIgnoreCase("xt800") && (startParameter.contains(",")))
    		{
    		   //TO create a pattern
    			Pattern p1 = Pattern.compile(",");
    		    //case 1: To create a matcher with input string
    			Matcher matcher = p1.matcher(startParameter);
    			//To replace the content 
    			startParameter = matcher.replaceAll(";");
    			uri = Uri.parse("smsto:"+startParameter);
    		}
    		else
    		{
    			uri = Uri.parse("smsto:"+ startParameter);
    		}
    		
    		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				
    		_context.startActivity(it);
    	}
    	else if(application.equals("EditOrInsertContacts"))
    	{
    		String mobile = "手机";
    		String email = "邮箱";
    		String work = "单位传真";
    		String home = "座机";
    		
    		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);  	
    		intent.setType("vnd.android.cursor.item/contact");  	  
    		String[] temp = _startParameter.split(",");
  
    		if(null != temp)
    		{
    			switch(temp.length)
    			{
    				case 1:
    				{
    					intent.putExtra("name", temp[0]);
    				}
    				break;
    				case 2:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    				}
    				break;
    				case 3:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    					intent.putExtra("company", temp[2]);
    				}	
    				break;	
    				case 4:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    					intent.putExtra("company", temp[2]);
    					intent.putExtra("phone", temp[3]);
    					intent.putExtra("phone_type", home);    
    				}
    				break;
    				case 5:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    					intent.putExtra("company", temp[2]);
    					intent.putExtra("phone", temp[3]);
    					intent.putExtra("phone_type", home);  
    					intent.putExtra("secondary_phone", temp[4]);
    					intent.putExtra("secondary_phone_type", mobile);  
    				}
    				break;
    				case 6:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    					intent.putExtra("company", temp[2]);
    					intent.putExtra("phone", temp[3]);
    					intent.putExtra("phone_type", home);  
    					intent.putExtra("secondary_phone", temp[4]);
    					intent.putExtra("secondary_phone_type", mobile);  
    					intent.putExtra("tertiary_phone_type", work);
    					intent.putExtra("tertiary_phone", temp[5]);
    				}
    				break;
    				case 7:
    				{
    					intent.putExtra("name", temp[0]);
    					intent.putExtra("job_title", temp[1]);
    					intent.putExtra("company", temp[2]);
    					intent.putExtra("phone", temp[3]);
    					intent.putExtra("phone_type", home);  
    					intent.putExtra("secondary_phone", temp[4]);
    					intent.putExtra("secondary_phone_type", mobile);  
    					intent.putExtra("tertiary_phone_type", work);
    					intent.putExtra("tertiary_phone", temp[5]);
    					intent.putExtra("email_type", email);
    					intent.putExtra("email", temp[6]);
    				}
    				break;						
    			}
    		}

    		_context.startActivity(intent);
    	}
		else if(application.equals("email"))
		{
			String[] mailto = _startParameter.split(";");  
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND);  
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);  
			if (WidgetManager.VersionReleaseIs22) {
	            emailIntent.setType("text/plain");
	        } else {
	        	emailIntent.setType("plain/text");    	        	
	        }  
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  

			_context.startActivity(emailIntent);
		}
		else if(application.equals("Browser"))
		{
			Log.w("DeviceJS",":):):):) Browser:1");
			Intent it = new Intent(Intent.ACTION_VIEW);
			
			if (_startParameter.startsWith("http://")
			        || _startParameter.startsWith("https://")
			        || _startParameter.startsWith("rtsp://")
			        || _startParameter.startsWith("file://")
			        || _startParameter.startsWith("data:")
			        || _startParameter.startsWith("about:")
			        || _startParameter.startsWith("content:")
			        || _startParameter.startsWith("javascript:")){
				Uri uri = Uri.parse(_startParameter);
				it.setData(uri);
				_context.startActivity(it);
			}
		}
     }
    
	public void vibrate(long vibrationDuration) {
		
		long vibrationDurationInMilliseconds = vibrationDuration * 1000;
		VibratorThread vibetask = new VibratorThread(vibrationDurationInMilliseconds);
		vibetask.start();
	}
	
	
     class VibratorThread extends Thread {
    	 long mVibrationDuration = 0L;
    	 public VibratorThread(long vd) {
    		 this.mVibrationDuration = vd; 
    	 }

    	 @Override
    	 public void run() {
     		long vibrationDuration = this.mVibrationDuration;
     		
     		Vibrator myVibrator = (Vibrator) Dummy.context.getSystemService(Context.VIBRATOR_SERVICE);
     		myVibrator.vibrate(vibrationDuration);
    	 }
     };     
	
	private String getDefaultMediaMimeType() {
		return getMIMEType("file://default.mp3");
	}

	private String getDefaultPicutreMimeType() {
		return getMIMEType("file://default.png");
	}
	
	private String getMIMEType(String file) {
		String type = "*";
		java.io.File f = new java.io.File(file);
		String fileName = f.getName();
		String end = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length()).toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mav")
				|| end.equals("amr") || end.equals("awb") || end.equals("wma")
				|| end.equals("ogg") || end.equals("oga")) {
			type = "audio";
		} else if (end.equals("mid") || end.equals("midi") || end.equals("xmf")
				|| end.equals("rtttl") || end.equals("smf") || end.equals("imy")
				|| end.equals("rtx") || end.equals("ota")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4") || end.equals("m4v")
				|| end.equals("3gpp") || end.equals("3g2") || end.equals("3gpp2")
				|| end.equals("wmv")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp") || end.equals("wbmp")) {
			type = "image";
		} else if (end.equals("m3u") || end.equals("pls") || end.equals("wpl")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}
	
	private void updateAppMap() {
		Log.w("DeviceJS","before update: ");
		logAllMap();
		CharSequence label = null;
		int nAvailableApps = 0;
		
		ApplicationInfo availableApplicationInfo = null;
		String intentDetail = null;
		String mappedIntentDetail = null;
		if(mAppEnToPackCp == null)
		{
			mAppEnToPackCp = new HashMap();
			String availableApps = Intent.ACTION_MAIN;
			Intent mainIntent = new Intent(availableApps, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager pm = _context.getPackageManager();
			
			List<ResolveInfo> availableActivities = pm.queryIntentActivities(mainIntent, 0);
			nAvailableApps = 0;
			ActivityInfo activityInfo = availableActivities.get(nAvailableApps).activityInfo;
			availableApplicationInfo = activityInfo.applicationInfo;
			StringBuilder intentDetailSB = new StringBuilder();
			intentDetailSB.append(availableApplicationInfo.packageName).append(":");
			intentDetail = activityInfo.name;
			int labelRes = activityInfo.labelRes;
			if(labelRes == 0) {
				labelRes = availableApplicationInfo.labelRes;
			}
			label = pm.getText(availableApplicationInfo.packageName, labelRes, availableApplicationInfo);
		
			String labelDetail_lable = new StringBuilder().append(activityInfo.nonLocalizedLabel).append("lable: ").append(labelRes).toString();
			Log.w("DeviceJS",labelDetail_lable);
		
			new StringBuilder().append("dataDir ").append(availableApplicationInfo.dataDir).append("").append(availableApplicationInfo.descriptionRes).append("").append(availableApplicationInfo.publicSourceDir).append("");
			Log.w("DeviceJS",availableApplicationInfo.sourceDir);
		
			mappedIntentDetail = intentDetailInAppMap(intentDetail);

			mAppEnToPackCp.put(label.toString(), intentDetail);
		}
		while(true)
		{
			String labelIntent = new StringBuilder().append(label.toString()).append("intentDetail: ").append(intentDetail).toString();
			Log.w("DeviceJS",labelIntent);
			nAvailableApps++;
			mAppEnToPackCp.clear();
			mAppEnToPackCp.put(mappedIntentDetail, intentDetail);
		}
	}
	
	private void logAllMap() {
		StringBuilder verifyAppCp;
		StringBuilder verifyApp;
		verifyApp = new StringBuilder();
		verifyApp.append("mAppEnToPack Map: ");
		HashMap logVerifyApp = mAppEnToPack;
		
		verifyAppCp = new StringBuilder();
		verifyAppCp.append("mAppEnToPackcp Map: ");
		HashMap logVerifyAppCp = mAppEnToPackCp;
		
	
	}
	
	private String intentDetailInAppMap(String intentDetail) {
		Set keyset = mAppEnToPack.keySet();
		Object[] objs = keyset.toArray();
		int nKeys = objs.length;
		return null;
	}
	
	String[] foundFiles;
	
	public void findFiles( String fn, int startIndex, int endIndex ) {
	
		fileNames = new ArrayList<String>();
		ArrayList<String> files = this.find("/", fn, startIndex, endIndex);
		
		if (files == null || files.isEmpty()) {
			return ;
		}
		
		files.toString();
		String[] javaStringArray = new String[files.size()];
		foundFiles = new String[endIndex-startIndex+1];
		javaStringArray = (String[]) files.toArray(javaStringArray);
		for ( int i=0; i<foundFiles.length && startIndex+i<javaStringArray.length; i++ ) {
			foundFiles[i] = javaStringArray[startIndex+i];
		}
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				Dummy.webview.loadUrl("javascript:findfilescallback(" + "\'" +new JavaArrayJSWrapper(foundFiles)+"\')");
			}
		});
	}
	public void onFilesFound( Array arr ) {
	}
	private ArrayList<String> find(String root, String name, int startInx, int endInx) {

		java.io.File roo = new java.io.File(root);
		java.io.File[] roots = roo.listFiles();

		if (roots != null) {
			for (java.io.File f : roots) {
				if (fileNames.size()>endInx) {
					return fileNames;
				}
				if (f.getName().indexOf(name, 0) >= 0) {
					fileNames.add(f.getAbsoluteFile().toString());
					if (f.isDirectory()) {
						find(f.getPath(), name, startInx, endInx);
					}
				} else {
					if (f.isDirectory()) {
						find(f.getPath(), name, startInx, endInx);
					}
				}
			}
			if (fileNames.size() == 0)
				return null;
			else
				return fileNames;
		}
		return null;
	}
	
	/**
	 * The getAvailableApplications() method gets an array of all installed Android applications.
	 * @return the wrapperd array list
	 * 
	 */
	public JavaArrayJSWrapper getAvailableApplications() {
	
		JavaArrayJSWrapper javaArray = null;
		javaArray=this.getDirectoryFileNames("/system/app/");
					
		return javaArray;
	}

	
	/**
	 * 文件系统的列表
	 * 
	 * @return 返回可用的文件系统
	 * @see getFileSystemRoots
	 */
	public JavaArrayJSWrapper getFileSystemRoots(){
		
		JavaArrayJSWrapper javaArray = null;
		
    	ArrayList<String> fileNames = new ArrayList<String>();
    	
    	
		java.io.File source = new java.io.File( "/" );
		// check source exists
        if ( source.exists() == false ) {
            return null;
        }
        // check is file
        if ( source.isFile() ) {
            return null;
        }
		
		if ( source.isDirectory() ) {
			java.io.File[] files = source.listFiles();
			if ( files == null ) {
                return null;
            }
			
			for ( int i=0; i<files.length; i++ ) {
				fileNames.add( files[i].getName() );
			}
		}
		
		// [ Note ] JavaScriptから扱い可能な型への変換が必要
		String javaStringArray[] = new String[ fileNames.size() ];
		
		// [ Note ] ArrayListからJavaのString型配列への変換
		javaStringArray = (String[]) fileNames.toArray( javaStringArray ); 

		// [ Note ] 型変換実行
		// JavaScriptから扱える型へ変換する
		javaArray = new JavaArrayJSWrapper(javaStringArray);
		
        return javaArray;
	}
	
	
    /**
	 * 取得空间大小
	 * 
	 * @param filesystemRoot      - 目标路径
	 * @return java.lang.Number - 文件系统的块数
	 * @see getFileSystemSize
	 */
	public Number getFileSystemSize(String filesystemRoot) {
		
		if (filesystemRoot == null) {
            return -1;
        }
		
        java.io.File filePath = new java.io.File(filesystemRoot);
        if ( filePath.exists() == false ) {
            return -1;
        }
        // check is file
        if ( filePath.isFile() ) {
            return -1;
        }
        
        android.os.StatFs statFs = new android.os.StatFs(filePath.getPath());
        long fileSystemSize = statFs.getBlockCount();
        return fileSystemSize;
        
	}

    /**
	 * 取得剩余空间大小
	 * 
	 * @param filesystemRoot      - 目标路径 
	 * @return java.lang.Number - 文件系统的剩余块数
	 * @see GetStorageSpareSize
	 */
	public Number GetStorageSpareSize(String filesystemRoot) {
		
		if (filesystemRoot == null) {
            return -1;
        }
		
        java.io.File filePath = new java.io.File(filesystemRoot);
        if ( filePath.exists() == false ) {
            return -1;
        }
        // check is file
        if ( filePath.isFile() ) {
            return -1;
        }
        
        StatFs statFs = new StatFs(filePath.getPath());
        long fileSystemSize = statFs.getFreeBlocks();
        return fileSystemSize;
	}
	
    private String[] fileSize(long size_int) {
        long kb = 1024;

        String size_type = "";
        long size_text = size_int;

        if (size_text >= kb) {
            size_type = "KB";
            size_text /= kb;
            if (size_text >= kb) {
                size_type = "MB";
                size_text /= kb;
            }
        }

        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);
        String[] result = {format.format(size_text), size_type};
        return result;
    } 
    
   public void setRingtone( String titleParam, AddressBookItem contactParam )
   {
   }

}
