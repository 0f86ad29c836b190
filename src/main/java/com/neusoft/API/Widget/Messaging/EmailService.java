/*
 * Gives widget code a single shared entry point for email accounts. Accounts are written, read and
 * deleted through the static dataOper store. The id of the current account is kept in the "data"
 * shared preferences under "currentemailaccount". getInstance must run before any account method,
 * because it is the only place dataOper is assigned. Account reads walk the store's cursor columns
 * _id, _name and _password to build EmailAccount objects.
 */
package com.neusoft.API.Widget.Messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.util.ArrayList;

public class EmailService 
{
	private static final String TAG = "EmailServiceJS";
	private static EmailService mInstance;
	
	private Context mContext;
	public static ToDoDB dataOper;
	
	public static final String NEW_EMAIL_COUNT  = "oms.mail.intent.extra.NEWMAIL_COUNT";

	public static final String SEND_MAIL_RESULT = "oms.mail.extra.SEND_MAIL_SUCCESS";
	    
	/**
	 * A common projection array for the emails.
	 */
	public static final String[] EmailProjection = 
		{
			"_id",
			"_msgbox",
			"_to",
			"_from",
			"_cc",
			"_bcc",
			"_date",
			"_subject",
			"_flags",
			"_totalsize",
			"_replyto",
			"_account"
	};
	 
	/**
	 * A common projection array for Email parts.
	 */
	public static final String[] EmailPartProjection ={
		"_id",
		"_account",
		"_message",
		"_mimetype",
		"_charset",
		"_size",
		"_filename",
		"_flags",
		"_data"
		};
	
	public final static String[] EmailAccountProjection =
	{
			"_id",
			"_username",
			"_flags"
	};
	
	/**
	 * Each comparison ignores case and the names are distinct, so at most one branch matches. For
	 * example, "Draft" maps to 4 and any unrecognised name stays 0.
	 */
	private int getIntType(String type)
	{
		int dataOperType=0;
		if (type.equalsIgnoreCase("inbox"))
		{
			dataOperType = 1;
		}
		if(type.equalsIgnoreCase("outbox"))
		{
			dataOperType = 2;
		}
		if(type.equalsIgnoreCase("sentbox"))
		{
			dataOperType = 3;
		}
		if(type.equalsIgnoreCase("draft"))
		{
			dataOperType = 4;
		}
		if(type.equalsIgnoreCase("all"))
		{
			dataOperType = 5;
		}
		return dataOperType;
	
	}
	public static EmailService  getInstance(Context context)
	{
		if(mInstance == null)
		{
			mInstance = new EmailService(context);
		}
		dataOper = new ToDoDB(context);
		return mInstance;
	}
	private EmailService(Context context)
	{
		mContext = context;
	}

	/**
	 * Hands the id, name and password straight to the store. No check is made here for a duplicate
	 * id.
	 */
	public void addEmailAccount(String id, String name, String password)
	{
		dataOper.insert(id,name,password);
	}

	public void copyToFolder(String folderName, javax.mail.Message message) 
	{
	}

	public void createFolder(String folderName) 
	{
	}

	public void deleteAllMessage(String folderName) 
	{
	}

	public void deleteFolder(String folderName) 
	{
	}

	public void deleteMessage(String folderName, String messageId) 
	{
	}

	public Message getMessage(String folderName, int messageId) 
	{
		return null;
	}

	public ArrayList<String> getFolderNames() 
	{
		return null;
	}

	public ArrayList<Integer> getMessageCount(String folderName) 
	{
		return null;
	}

	public void moveToFolder(String folderName, Message message) 
	{
	}

	/**
	 * Writes to preferences obtained from Dummy.context rather than from mContext. commit writes
	 * synchronously, and its boolean result is not checked.
	 */
	public void setCurrentEmailAccount(String value)
	{
		SharedPreferences sharedata = Dummy.context.getSharedPreferences("data", 0);   
		SharedPreferences.Editor sharedataedit = sharedata.edit();        
		sharedataedit.putString("currentemailaccount", value);
		sharedataedit.commit(); 
	}

	/**
	 * Returns null when no current id is stored or the stored id is empty. Otherwise it builds the
	 * account from the first row that selectById returns.
	 */
	public EmailAccount getCurrentEmailAccount()
	{
		EmailAccount eaccount = null;
		
		SharedPreferences sharedata = Dummy.context.getSharedPreferences("data", 0); 
		String accountId = sharedata.getString("currentemailaccount", null);
		// The empty-string test comes first, but "".equals(null) is false, so a null id still
		// fails the second test and skips the query.
		if(!"".equals(accountId)&&accountId!=null)
		{
		Cursor queryCursor = dataOper.selectById(accountId);
		queryCursor.moveToFirst();
		int id = queryCursor.getColumnIndex("_id");
		
		String maccountId = queryCursor.getString(id);
		int name = queryCursor.getColumnIndex("_name");
		String maccountName = queryCursor.getString(name);
		int password = queryCursor.getColumnIndex("_password");
		String maccountPassword = queryCursor.getString(password);
		eaccount = new EmailAccount(maccountId,maccountName,maccountPassword);		
		}
		return eaccount;
	}

	/**
	 * After deleting, the current-account key is cleared only if it named this id. On Android,
	 * putString with null removes the key, so getCurrentEmailAccount then returns null. id must be
	 * non-null.
	 */
	public void deleteEmailAccount(String id)
	{
		dataOper.delete(id);
		SharedPreferences sharedata = Dummy.context.getSharedPreferences("data", 0); 
		String accountId = sharedata.getString("currentemailaccount", null);
		if(id.equals(accountId))
		{
			SharedPreferences sharedataedit = Dummy.context.getSharedPreferences("data", 0); 
			SharedPreferences.Editor sharedatacommit = sharedataedit.edit();        
			sharedatacommit.putString("currentemailaccount", null);
			sharedatacommit.commit();
			
		}
		
	}

	/**
	 * Returns null when the store has no rows. Otherwise it returns an array with one EmailAccount
	 * per row, wrapped for JavaScript.
	 */
	public JavaArrayJSWrapper getEmailAccounts() 
	{
		JavaArrayJSWrapper eac = null;
		Cursor Cursor1 = dataOper.select();
		if(Cursor1.getCount()!=0)
		{
			Cursor queryCursor  = Cursor1;
			EmailAccount[] emailaccount = new EmailAccount[Cursor1.getCount()];
			queryCursor.moveToFirst();
			int i=0;
			// moveToFirst followed by a do/while visits each row exactly once. With 3 rows, the
			// accounts fill indices 0, 1 and 2, matching the array size taken from getCount.
			do{
				EmailAccount ea = new  EmailAccount();
				int id = queryCursor.getColumnIndex("_id");
				String maccountId = queryCursor.getString(id);
				ea.maccountId = maccountId;
				int name = queryCursor.getColumnIndex("_name");
				String maccountName = queryCursor.getString(name);
				ea.maccountName = maccountName;
				int password = queryCursor.getColumnIndex("_password");
				String maccountPassword = queryCursor.getString(password);
				ea.maccountPassword  = maccountPassword;
				emailaccount[i]= ea;
				i++;
			}while (queryCursor.moveToNext());
			queryCursor.close();
			eac = new JavaArrayJSWrapper(emailaccount);
			
		}
		return eac;
	}

	
	
	public ArrayList getUserCreatedFolders(long folderId) 
	{
		return null;
	}

	public void sendMessage(Message message) 
	{
	}

}
