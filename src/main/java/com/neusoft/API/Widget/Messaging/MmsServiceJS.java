package com.neusoft.API.Widget.Messaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.LiveFolders;
import android.util.Log;

import java.util.ArrayList;

public class MmsServiceJS
{
	public static final String MMS_RECEIVED_ACTION = "android.intent.action.MMS_RECEIVED_ACTION";
	public static final String MMS_RECEIVED_MIMETYPE = "vnd.android/mms";
	
	private Context mContext;
	private static MmsServiceJS mInstance = null; 
	public static ArrayList mSendingIdList = null;
	private static final String TAG = "MmsServiceJS";
	
	// projection for query Mms
	public static String[] MmsProjection = 	//MSG BOX相关
	{
	    "_id",		//本条message的ID
	    "date", 		//发出时间
	    "rev_date",  //接收时间
	    "msg_box",//本条message的类型
	    "m_id",	//本条message的MESSAGE_ID
	    "read",		//本条记录是否已经读过
	    "ct_t",	
	    "ct_l",	
	    "security",	
	    "m_cls",
	    "sub",	//MMS标题
	    "sub_cs",
	    "pri",	
	    "m_size",	
	    "m_type",	
	    "folder_id",			//邮件所在的文件夹ID

	};
	
	// projection for query Mms-Parts
	public static String[] MmsPartProjection = {
		"_id",	
		"mid",
		"seq",
		"ct",
		"cid",
		"chset",
		"cl",
		"_data",
	};
	
	// projection for query Mms-Addr
	public static String[] MmsAddrProjection =
	{
		"address",
		"contact_id",
		"msg_id", 	
		"charset",	
		"type",
	};
	
    
    /**
     * Private constructor, use getInstance
     * @Description 私有构造函数
     * @param context
     */
    private MmsServiceJS(Context context)
    {
        mContext = context;
    }
    
    /**
     * Method for get instance
     * @Description 获取当前类的实例
     * @param context
     * @return
     */
    public static MmsServiceJS getInstance(Context context)
    {
    	// Only the first call creates the instance, so its context is the one kept; later calls
    	// return that instance and ignore their argument.
    	if (mInstance == null)
    	{
    		mInstance = new MmsServiceJS(context);
    	}
    	return mInstance;
    }
	
	/**
	 * Method for create folder
	 * @Description 创建文件夹
	 * @param subject
	 * @return
	 */
	public boolean createFolder(String subject)
	{
	    boolean result = true;

		Uri uri = Uri.parse("content://mms/liveFolder");
		
		// The null or empty check runs first, so contains() below never sees null.
		if (subject == null || subject.length() == 0)
		{
			//subject名字不能为空
	        Log.w(TAG, "folder name not specified, aborting creating folder");
	        result = false;
		} else if (subject.contains("\"") || subject.contains("\\")) {
			//subject中不能包含“和\
			Log.w(TAG, "folder name can not contains '\"' or '\\'");
			result = false;
		} else {
	        Intent intent = new Intent();
	        intent.setData(uri);
	        
	        //插入名字
	        intent.putExtra(LiveFolders.NAME, subject);
	       
	        // 2 is the value of LiveFolders.DISPLAY_MODE_LIST.
	        intent.putExtra("android.intent.extra.livefolder.DISPLAY_MODE", 2);
	        if (intent != null) {
	            Log.w(TAG, "Create Folder: " + subject + " succeeded");
	        } else {
	            Log.w(TAG, "Create folder failed");
	            result = false;
	        }
		}
		
		// True only when the name is non-empty and has no double quote or backslash; "a\"b" and ""
		// both give false.
		return result;
	}
	
	
	/**
	 * Method for delete folder, currently does nothing
	 * @param subject
	 */
	public void deleteFolder(String subject)
	{	
	}
	
	
	/**
	 * Method for get folder names, currently returns null
	 * @return
	 */
	public ArrayList<String> getFolderNames()
	{
		return null;
	}
	
	
	/**
	 * Method for delete a message in certain folder, currently does nothing
	 * @param subject
	 * @param id
	 */
	public void deleteMessage(String subject, String id)
	{
	}
	
	
	/**
	 * Gives 0 for any folder and read flag.
	 */
	public int getMessageCount(String folder,boolean bread)
	{
		return 0;
	}
	
	/**
	 * Gives null for any folder and type, so callers must handle null.
	 */
	public Message getMessage(String folder,int type)
	{
		return null;
	}
	
	/**
	 * Leaves the folder unchanged.
	 */
	public void deleteAllMessage(String folder)
	{
		
	}
	
	
	/**
	 * Method for send message, currently does nothing
	 * @param message
	 */
	public void sendMessage(Message message)
	{
	    
	}
	
	
	/**
	 * Method for move message to certain folder, currently does nothing
	 * @param folder
	 * @param message
	 */
	public void moveToFolder(String folder, Message message)
	{

	}
	
	
	/**
	 * Leaves both the folder and the message unchanged.
	 */
	public void copyToFolder(String folder, Message message)
	{
		
		
	}

	/**
	 * Method for copy data, currently does nothing
	 * @param source
	 * @param destination
	 */
	private void copyAttachmentData(Uri source, Uri destination)
	{
	}
}
