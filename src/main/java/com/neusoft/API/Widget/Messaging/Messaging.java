package com.neusoft.API.Widget.Messaging;

import android.content.Context;
import android.util.Log;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.util.ArrayList;

/**
 * 封装了 messaging 相关的API
 * 
 */

public class Messaging {
	SmsService mSmsService;
	MmsService mMmsService;
	EmailService mEmailService;
	private Context mContext;
	private Message mMessage;
	private static Messaging mInstance;
	private static final String TAG = "Messaging";
	
	/**
	 * Each service is obtained through its own getInstance with the same context, so this object
	 * shares those service instances with any other caller of the services.
	 */
	public Messaging(Context context) {
		 super();
		 this.mContext = context;
		 mSmsService = SmsService.getInstance(context);//初始化smsService
		 mMmsService = MmsService.getInstance(context);//初始化mmsService
		 mEmailService = EmailService.getInstance(context);//初始化EmailService
		
	}	
	/**
	 * 获得一个Messaging 实例
	 * 
	 * @return 返回一个Messaging对象实例
	 */
	public static Messaging getInstance() {
		// The first call fixes the context taken from Dummy.context; every later call returns that
		// same instance, whatever that field holds by then.
		if(mInstance==null){
			Context context = Dummy.context;
			mInstance = new Messaging(context);
		}
		return mInstance;
	}	
	
	
	
	
/******************************************************************************
|||||||||||||||||||||||||||||||||||功能函数|||||||||||||||||||||||||||||||||||
******************************************************************************/
	ArrayList arrayList = null;
	/**
	 * Holds the result of the most recent sms or mms findMessages call. It is kept between calls
	 * and is what findMessages returns.
	 */
	JavaArrayJSWrapper javajs = null;
	/**
	 * Wraps whatever list the most recent getFolderNames call left in arrayList.
	 */
	public JavaArrayJSWrapper onCallRecordsFound1(){
		return new JavaArrayJSWrapper(arrayList.toArray());
	}
	
	/**
	 * Copies a message to a specified folder. Copying email messages is not
	 * supported.
	 * 
	 * @param msg
	 *            is a Message that can not be null.
	 * @param destinationFolder
	 *            the destination folder.
	 */
	public void copyMessageToFolder(Message msg, String destinationFolder) {
		String messageType = msg.getMessageType();
		// Type checks ignore case, so "SMS" and "sms" both dispatch to the SMS service. The MMS
		// service takes the folder before the message.
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.copyToFolder(msg, destinationFolder);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.copyToFolder(destinationFolder, msg);
		}
		if ("email".equalsIgnoreCase(messageType)) {
		}

	}

	/**
	 * Creates a new folder.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            is used to create new folder name
	 */
	public void createFolder(String messageType, String folderName) {
		// A null type only logs. No branch below matches null, so nothing is created.
		if (messageType == null)
			Log.w(TAG, "Message Type is null");
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.createFolder(folderName);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.createFolder(folderName);
		}
		if ("email".equalsIgnoreCase(messageType)) {
			this.mEmailService.createFolder(folderName);
		}
	}

	/**
	 * Creates a new message of the given type. The message is not sent.
	 * 
	 * @param messageType
	 *            The message type, compared against the values of
	 *            <code>MessageTypes</code>.
	 * @return Returns a new Message based on the specified messageType, or
	 *         null if messageType is null or empty.
	 */
	public Message createMessage(String messageType) {
		Message msg;
		if (messageType == null || "".equals(messageType)) {
			Log.w(TAG, "Message Type is null");
			msg = null;
		} else {
			msg = new Message();
			MessageTypes type = new MessageTypes();
			// The stored types are "sms", "mms" and "eMail". Callers compare them with
			// equalsIgnoreCase, so "eMail" still reaches the email branches. If no MessageTypes
			// value matches, the message is returned with no type set.
			if (messageType.equalsIgnoreCase(type.getSMSMessage())) {
				msg.setMessageType("sms");
			}
			if (messageType.equalsIgnoreCase(type.getMMSMessage())) {
				msg.setMessageType("mms");
			}
			if (messageType.equalsIgnoreCase(type.getEmailMessage())) {
				msg.setMessageType("eMail");
			}
		}
		return msg;
	}

	/**
	 * Deletes all messages from a specified folder.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            the narrowed down folder
	 */
	public void deleteAllMessages(String messageType, String folderName) {
		if (messageType == null)
			Log.w(TAG, "Message Type is null");
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.deleteAllMessage(folderName);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.deleteAllMessage(folderName);
		}
		if ("email".equalsIgnoreCase(messageType)) {
			this.mEmailService.deleteAllMessage(folderName);
		}
	}

	/**
	 * Deletes an email account.
	 * 
	 * @param accountId
	 *            the id of the account to delete
	 */
	public void deleteEmailAccount(String accountId) {
		this.mEmailService.deleteEmailAccount(accountId);
	}

	/**
	 * Deletes a folder from the message store.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            The target folder that should be deleted
	 */
	public void deleteFolder(String messageType, String folderName) {
		if (messageType == null || folderName == null)
			Log.w(TAG, "MessageType or folderName is null");
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.deleteFolder(folderName);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.deleteFolder(folderName);
		}
		if ("email".equalsIgnoreCase(messageType)) {
			this.mEmailService.deleteFolder(folderName);
		}
	}

	/**
	 * Deletes a message from a specified folder.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            the target folder
	 * @param associatedMessageID
	 *            the id of the message to delete
	 */
	public void deleteMessage(String messageType, String folderName,
			String associatedMessageID) {
		if (messageType == null || folderName == null)
			Log.w(TAG, "MessageType or folderName is null");
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.deleteMessage(folderName, associatedMessageID);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.deleteMessage(folderName, associatedMessageID);
		}
		if ("email".equalsIgnoreCase(messageType)) {
			this.mEmailService.deleteMessage(folderName, associatedMessageID);
		}
	}

	/**
	 * Finds the messages matching the given message fields. Searching email
	 * messages is not supported.
	 * 
	 * @param message
	 *            comma-separated message fields: bcc address, (unused),
	 *            callback address, cc address, destination address, read
	 *            flag, (unused), (unused), message type, source address,
	 *            subject
	 * @param folderName
	 *            Narrows the search down to the folder specified
	 * @param startIndex
	 *            the first message to return
	 * @param endIndex
	 *            the end message to return
	 * @param body
	 *            the message body to match
	 * @return the matching messages
	 */
	public JavaArrayJSWrapper findMessages(String message, String folderName,
			int startIndex, int endIndex, String body) {

		if (message == null || folderName == null || folderName.length() == 0) {
			Log.i(TAG, "message or folderName is null");
			return null;
		}

		// The string must split into at least 11 fields (indices 0 to 10). String.split drops
		// trailing empty fields, so an empty subject must still be written, for example as "null".
		String msgStrs[] = message.split(",");

		Message bean = new Message();
		// In every field, an empty string or the literal text "null" means "not given" and leaves
		// the bean's value untouched.
		if (!("".equals(msgStrs[0])) && !("null".equals(msgStrs[0]))) {
			bean.setBccAddress(msgStrs[0]);
		}

		if (!("".equals(body)) && !("null".equals(body))) {
			bean.setBody(body);
		}

		if (!("".equals(msgStrs[2])) && !("null".equals(msgStrs[2]))) {
			bean.setCallbackAddress(msgStrs[2]);
		}

		if (!("".equals(msgStrs[3])) && !("null".equals(msgStrs[3]))) {
			bean.setCcAddress(msgStrs[3]);
		}

		if (!("".equals(msgStrs[4])) && !("null".equals(msgStrs[4]))) {
			bean.setDestinationAddress(msgStrs[4]);
		}
		// Only the exact text "false" marks the search as unread. Anything else, including "null"
		// or an empty field, sets read to true.
		if ("false".equals(msgStrs[5])) {
			bean.setIsRead(false);
		} else {
			bean.setIsRead(true);
		}
		if (!("".equals(msgStrs[8])) && !("null".equals(msgStrs[8]))) {
			bean.setMessageType(msgStrs[8]);
		}
		if (!("".equals(msgStrs[9])) && !("null".equals(msgStrs[9]))) {
			bean.setSourceAddress(msgStrs[9]);
		}
		if (!("".equals(msgStrs[10])) && !("null".equals(msgStrs[10]))) {
			bean.setSubject(msgStrs[10]);
		}

		// The type comes only from field 8, so that field decides which service performs the
		// search.
		String messageType = bean.getMessageType();
		if (messageType.equalsIgnoreCase("sms")) {
			this.javajs = this.mSmsService.findMessages(bean, folderName,
					startIndex, endIndex);
		}
		if (messageType.equalsIgnoreCase("mms")) {
			this.javajs = this.mMmsService.findMessages(bean, folderName,
					startIndex, endIndex);
		}
		if (messageType.equalsIgnoreCase("email")) {
		}
		return javajs;
	}

	/**
	 * Returns the current email account.
	 * 
	 * @return the current email account
	 */
	public EmailAccount getCurrentEmailAccount() {
		return this.mEmailService.getCurrentEmailAccount();
	}

	/**
	 * Returns a list of available email accounts.
	 * 
	 * @return the available email accounts.
	 */
	public JavaArrayJSWrapper getEmailAccounts() {
		return this.mEmailService.getEmailAccounts();
	}

	/**
	 * Adds an email account with the given credentials.
	 * 
	 * @param id
	 *            is the id of the account
	 * @param accountName
	 *            is the name of the user account
	 * @param password
	 *            is the password of the user
	 */
	public void addEmailAccount(String id, String accountName,
			String password) {
		this.mEmailService.addEmailAccount(id, accountName,
				password);
	}

	/**
	 * Gets the folder names for a message type.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @return the folder names for the given message type
	 */
	public ArrayList<String> getFolderNames(String messageType) {
		// If the type matches nothing, the caller gets this emptied list. Otherwise arrayList is
		// replaced by the service's own list.
		if (arrayList == null) {
			arrayList = new ArrayList<String>();
		} else {
			arrayList.clear();
		}
		if (messageType == null)
			Log.w(TAG, "MessageType  is null");
		if ("sms".equalsIgnoreCase(messageType)) {
			arrayList = this.mSmsService.getFolderNames();
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			arrayList = this.mMmsService.getFolderNames();
		}
		if ("email".equalsIgnoreCase(messageType)) {
			arrayList = this.mEmailService.getFolderNames();
		}
		return arrayList;
	}

	/**
	 * Returns a detailed message.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            is the user define name of the folder that the messages will
	 *            be retrieved from
	 * @param index
	 *            is the index
	 * @return a message specified
	 */
	public Message getMessage(String messageType, String folderName, int index) {
		// If the type matches no service, an empty Message is returned rather than null.
		Message message = new Message();
		if ("sms".equalsIgnoreCase(messageType))
			message = this.mSmsService.getMessage(folderName, index);
		if ("mms".equalsIgnoreCase(messageType))
			message = this.mMmsService.getMessage(folderName, index);
		if ("email".equalsIgnoreCase(messageType))
			message = this.mEmailService.getMessage(folderName, index);
		return message;
	}

	/**
	 * Gets the number of messages stored in a specified folder. Not supported
	 * for email messages.
	 * 
	 * @param messageType
	 *            The message type: "sms", "mms" or "email".
	 * @param folderName
	 *            the narrowed down folder,
	 * @return the MessageQuantities of a specified folder.
	 */
	public MessageQuantities getMessageQuantities(String messageType,
			String folderName) {
		MessageQuantities mq = new MessageQuantities();
		// Unlike the other dispatchers, this one calls equalsIgnoreCase on messageType itself, so
		// the type must not be null. For email, the fresh empty MessageQuantities is returned.
		if (messageType.equalsIgnoreCase("sms")) {
			mq = this.mSmsService.getMessageQuantities(folderName);
		}
		if (messageType.equalsIgnoreCase("mms")) {
			mq = this.mMmsService.getMessageQuantities(folderName);
		}
		if (messageType.equalsIgnoreCase("email")) {
		}
		return mq;
	}

	/**
	 * Moves a message to a specified folder.
	 * 
	 * @param msg
	 *            is a Message that can not be null.
	 * @param destinationFolder
	 *            the destination folder.
	 */
	public void moveMessageToFolder(Message msg, String destinationFolder) {
		String messageType = msg.getMessageType();
		if ("sms".equalsIgnoreCase(messageType)) {
			this.mSmsService.moveToFolder(destinationFolder, msg);
		}
		if ("mms".equalsIgnoreCase(messageType)) {
			this.mMmsService.moveToFolder(destinationFolder, msg);
		}
		if ("email".equalsIgnoreCase(messageType)) {
			this.mEmailService.moveToFolder(destinationFolder, msg);
		}
	}

	
	
	/**
	 * Sets the current email account.
	 * 
	 * @param accountId
	 *            the id of the account to use
	 */
	public void setCurrentEmailAccount(String accountId) {
		this.mEmailService.setCurrentEmailAccount(accountId);
	}
	
	
	
	
	/**
	 * Builds a message from comma-separated message fields and sends it on a
	 * SendMessageThread.
	 * 
	 * @param fields
	 *            comma-separated message fields: attachments, bcc addresses,
	 *            body flag, callback address, cc addresses, destination
	 *            addresses, read flag, (unused), priority flag, message type,
	 *            source address, subject, validity period in hours; list
	 *            fields are separated by ':'
	 * @param body
	 *            The message body.
	 */
	public void sendMessage(String fields, String body) {
		if (fields != null) {
			// The string must split into at least 13 fields (indices 0 to 12), with the same
			// trailing-empty rule as in findMessages. For example,
			// "a:b,null,1,null,null,123:456,false,x,true,sms,null,Hi,24" gives two attachments,
			// two destinations, a body, unread state, high priority, type sms and 24 hours.
			String msgStrs[] = fields.split(",");
			
			Message bean = new Message();
			
			String attachmentStrs[] = null;
			if (!("".equals(msgStrs[0])) && !("null".equals(msgStrs[0]))) {
				attachmentStrs = msgStrs[0].split(":");
				// Each colon-separated item goes to the setter in order, one call per item.
				for (int j = 0; j < attachmentStrs.length; j++) {
					bean.setAttachments(attachmentStrs[j]);
				}
			}
			String tmpStrs[] = null;
			if (!("".equals(msgStrs[1])) && !("null".equals(msgStrs[1]))) {
				tmpStrs = msgStrs[1].split(":");
				for (int k = 0; k < tmpStrs.length; k++) {
					bean.setBccAddress(tmpStrs[k]);
				}
			}
			// Field 2 is only a switch. When it is present, the separate body argument is used and
			// the field's own text is ignored.
			if (!("".equals(msgStrs[2])) && !("null".equals(msgStrs[2]))) {
				bean.setBody(body);
			}

			if (!("".equals(msgStrs[3])) && !("null".equals(msgStrs[3]))) {
				bean.setCallbackAddress(msgStrs[3]);
			}

			tmpStrs = null;
			if (!("".equals(msgStrs[4])) && !("null".equals(msgStrs[4]))) {
				tmpStrs = msgStrs[4].split(":");
				for (int i = 0; i < tmpStrs.length; i++)
					bean.setCcAddress(tmpStrs[i]);
			}
			tmpStrs = null;
			if (!("".equals(msgStrs[5])) && !("null".equals(msgStrs[5]))) {
				tmpStrs = msgStrs[5].split(":");
				for (int i = 0; i < tmpStrs.length; i++)
					bean.setDestinationAddress(tmpStrs[i]);
			}

			// Only the exact texts "true" and "false" change the read state. Any other value
			// leaves the Message default.
			if ("true".equals(msgStrs[6])) {
				bean.setIsRead(true);
			}
			if ("false".equals(msgStrs[6])) {
				bean.setIsRead(false);
			}

			// Priority is only ever set to true here. Any other value leaves the default.
			if ("true".equals(msgStrs[8])) {
				bean.setMessagePriority(true);
			}

			if (!("".equals(msgStrs[9])) && !("null".equals(msgStrs[9]))) {
				bean.setMessageType(msgStrs[9]);
			}

			if (!("".equals(msgStrs[10])) && !("null".equals(msgStrs[10]))) {
				bean.setSourceAddress(msgStrs[10]);
			}
			if (!("".equals(msgStrs[11])) && !("null".equals(msgStrs[11]))) {
				bean.setSubject(msgStrs[11]);
			}
			if (!("".equals(msgStrs[12])) && !("null".equals(msgStrs[12]))) {
				// The value is trimmed before parsing. Non-numeric text makes parseInt throw
				// NumberFormatException.
				bean.setValidityPeriodHours(Integer
						.parseInt(msgStrs[12].trim()));
			}

			new SendMessageThread(bean).start();
		}
	}
	
	/**
	 * This is an inner class, so it sends through the enclosing instance's services. Unlike the
	 * other dispatchers, its branches are exclusive, and an unknown type is only logged.
	 */
	public class SendMessageThread extends Thread {
		Message msg = null;

		public SendMessageThread(Message msg){
			this.msg = msg;
		}
		public void run() {
			String messageType = msg.getMessageType();
			if ("sms".equalsIgnoreCase(messageType)) {
				SmsService smsServiceJS = mSmsService;
				ArrayList<String> arrayList = new ArrayList();
				// An SMS goes to the "Destination" addresses only, with the body and subject. The
				// fourth argument is the fixed value 24, not the message's own validity period.
				arrayList = msg.getAddress("Destination");
				String body = msg.getBody();
				String subject = msg.getSubject();
				smsServiceJS.send(arrayList, body, subject, 24);
			} else if ("mms".equalsIgnoreCase(messageType)) {
				Log.w(TAG, "Send MMS Was not supported on tiger");
				MmsService mmsServiceJS = mMmsService;
				mmsServiceJS.sendMessage(msg);
			} else if ("email".equalsIgnoreCase(messageType)) {
				Log.w(TAG, "Ready to Send Email with default account");
				EmailService emailServiceJS = mEmailService;
				emailServiceJS.sendMessage(msg);
			} else {
				Log.w(TAG, "unknown Message Type");
			}
		}
	}

	
	
	
	public void onMessageArrived() {
	}
	
	public void onMessageSendingFailure(Message m, String errorReason) {
	}
	
	
	public void onMessagesFound(ArrayList<Message> messagesFound,
			String folderName) {
	}
	


   

}
