/*
 * Models one sms, mms or email as a mutable bean: address lists, attachments and scalar metadata.
 * Address operations take a type name ("bcc", "cc", "destination", "from", "callback" or
 * "source"), map it to an int constant, then switch on it. The list getters also store their
 * result in arrayList, so onCallRecordsFound1 must be called after one of them to wrap that list
 * for JavaScript. Attachments are added by full path, kept once per path, and given a file name
 * and MIME type taken from the path.
 */
package com.neusoft.API.Widget.Messaging;

import android.util.Log;

import com.neusoft.API.common.JavaArrayJSWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The message object, like Email,sms,MMS object.
 * 
 */
public class Message implements Serializable
{
    private static final long serialVersionUID = 1L;

	private static String TAG = "Message";
    
    /**
     * Holds a numeric date set through setDate. It is separate from the time field, which getTime
     * formats.
     */
    private Long mDate = null ;
    
    /**
     * The message's attachments.
     */
	public ArrayList<Attachment> attachments = null ;
    
    /**
     * bcc addresses.
     */
	public ArrayList<String> bccAddress =null;
    
    /**
     *  The body of this message.
     */
	public String body = null;
    
    /**
     * The callbackAddress of this message.
     */
	public String callbackAddress =null;
    
    /**
     * cc of the message.
     */
	public ArrayList<String> ccAddress = null;
    
    /**
     * destination address;
     */
	public ArrayList<String> destinationAddress = null;
    
    /**
     * message is or not read;
     */
	public Boolean isRead = true;
    
    /**
     * The id of this message.
     */
	public String messageId = null;
   
    /**
     * false means low priority;
     * true means high priority
     */
	public Boolean messagePriority = false;
    
    /**
     * value is email,sms or mms.
     */
	public String messageType = null;

    /**
     * source address;
     */
	public String sourceAddress = null;


	/**
	 * Stays null until setSubject is called. It is never derived from other fields.
	 */
	public String subject = null;
    
    /**
     * The validity period of this message in hours.
     */
	public Integer validityPeriodHours = null;
    
	/**
	 * Only getTime reads this field, formatting it to text. It is null until setTime is called.
	 */
	public Date time = null;
	
	/**
	 * The list last returned by an address or attachment getter.
	 */
	ArrayList arrayList = null;
    /**
     * The constructor method.
     */
    public Message()
    {
        // The three address lists and the attachment list start empty but non-null, so the add
        // methods and addAttachment can append straight away.
        this.attachments = new ArrayList<Attachment>();
        this.bccAddress = new ArrayList<String>();
        this.ccAddress = new ArrayList<String>();
        this.callbackAddress = null;
        this.sourceAddress = null;
        this.destinationAddress = new ArrayList<String>();
		this.subject = null;
		this.body =null;
		// This overrides the field's declared default of true, so a newly built message reads as
		// unread.
		this.isRead = false;
		this.messageId = null;
		this.messagePriority = false;
		this.messageType = null;
		this.validityPeriodHours = null;
        this.time = null;
    }
    
    /**
     * Wraps the list last returned by a getter for JavaScript.
     * 
     * @return the wrapped list
     */
    public JavaArrayJSWrapper onCallRecordsFound1()
    {
    	// arrayList must be non-null here, otherwise toArray throws a NullPointerException. Call a
    	// list getter that returned a list first; getAddress returns null for empty or unknown
    	// types.
    	return new JavaArrayJSWrapper(arrayList.toArray());
    }
    
    
    /**
     * add address operation;
     * 
     * @param type address type;
     * @param value address
     */
    public void addAddress(String type,String value)
    {
    	// Each name is compared without case, and unmatched names leave 0. No constant is 0, so 0
    	// falls to the default case and the value is only logged. The sender is added under
    	// "from", but getAddress reads it back under "source".
    	int addressType = 0;
		if(type.equalsIgnoreCase("bcc"))
		{
			addressType = BCC;
    	}
		if(type.equalsIgnoreCase("cc"))
		{
			addressType = CC;
    	}
		if(type.equalsIgnoreCase("destination"))
		{
			addressType = TO;
    	}
		if(type.equalsIgnoreCase("from"))
		{
			addressType = FROM;
    	}
		if(type.equalsIgnoreCase("callback"))
		{
			addressType = CALLBACK;
    	}
    	switch (addressType)
        {
        case TO:
            // A list can be null here because deleteAddress sets destinationAddress to null when
            // it empties it. This recreates the list before appending.
            if (this.destinationAddress == null)
            {
            	ArrayList<String> destinationAddressList =new ArrayList<String>(); 
                this.destinationAddress = destinationAddressList;
            }
            this.destinationAddress.add(value);
            break;
        case CC:
            if (this.ccAddress == null)
            {
            	ArrayList<String> ccAddressList =new ArrayList<String>(); 
                this.ccAddress = ccAddressList;
            }
            this.ccAddress.add(value);
            break;
        case BCC:
        	if (this.bccAddress == null)
            {
            	ArrayList<String> bccAddressList =new ArrayList<String>(); 
            	this.bccAddress = bccAddressList;
            }
            	bccAddress.add(value);
            break;
        case FROM:
        	// The sender and the callback hold a single value, so a second add replaces the first
        	// instead of appending.
        	this.sourceAddress = value;
            break;
        case CALLBACK:
        {
        	this.callbackAddress = value;
        }
            break;
        default:
            Log.w(TAG, "unknow Address type");
        } 
    }
    
    /**
     * delete address operation;
     * 
     * @param type address type
     * @param value address
     */
    public void deleteAddress(String type,String value)
    {
    	// Only bcc, cc and destination are accepted. "from" and "callback" fall to the default
    	// case and nothing changes.
    	int addressType = 0;
		if(type.equalsIgnoreCase("bcc"))
		{
			addressType = BCC;
    	}
		if(type.equalsIgnoreCase("cc"))
		{
			addressType = CC;
    	}
		if(type.equalsIgnoreCase("destination"))
		{
			addressType = TO;
    	}
    	switch (addressType)
        {
        case TO:
        	ArrayList<String> destinationAddressList_Old = new ArrayList<String>();
        	// Removal edits the message's existing list in place. The field ends up pointing at
        	// that same list.
        	destinationAddressList_Old = this.destinationAddress; 
        	ArrayList<String> destinationAddressList_New = new ArrayList<String>();
        	if(destinationAddressList_Old!= null)
        	{
        		for(int i=0; i<destinationAddressList_Old.size(); i++)
            	{
	        		String tempDestinationAddress = (String)destinationAddressList_Old.get(i);
	        		// value must be non-null whenever the list exists, because equals is called on
	        		// it.
	        		if(value.equals(tempDestinationAddress))
	        		{
	        			destinationAddressList_Old.remove(i);
	        		}
            	}
        		// An emptied destination list becomes null, while cc and bcc stay as empty lists.
        		// getAddress treats null and empty alike, and addAddress recreates the list.
        		if(destinationAddressList_Old.size() == 0)
        		{
        			this.destinationAddress = null;
        		}
        		else
        		{
		        	destinationAddressList_New = destinationAddressList_Old;
		            this.destinationAddress = destinationAddressList_New;
        		}
        	}
            break;
        case CC:
        	ArrayList<String> ccAddressList_Old = new ArrayList<String>();
        	ccAddressList_Old = this.ccAddress; 
        	ArrayList<String> ccAddressList_New = new ArrayList<String>();
        	if(ccAddressList_Old != null)
        	{
        		for(int i=0; i<ccAddressList_Old.size(); i++)
            	{
	        		String tmpCcAddress = (String)ccAddressList_Old.get(i);
	        		if(value.equals(tmpCcAddress))
	        		{
	        			ccAddressList_Old.remove(i);
	        		}
            	}
        		ccAddressList_New = ccAddressList_Old;
        		this.ccAddress = ccAddressList_New;
        	}
            break;
        case BCC:
        	ArrayList<String> bccAddressList_Old = new ArrayList<String>();
        	bccAddressList_Old = this.bccAddress; 
        	ArrayList<String> bccAddressList_New = new ArrayList<String>();
        	if(bccAddressList_Old!=null)
        	{
        		for(int i=0; i<bccAddressList_Old.size(); i++)
            	{
	        		String tempBccAddress = (String)bccAddressList_Old.get(i);
	        		if(value.equals(tempBccAddress))
	        		{
	        			bccAddressList_Old.remove(i);
	        		}
            	}
        		bccAddressList_New = bccAddressList_Old;
            	this.bccAddress = bccAddressList_New;
        	}
            break;
        default:
            Log.w(TAG, "unknow Address type");
        } 
    }
    
    
    /**
     * add Attachment to List;
     * 
     * @param fileFullName
     * 
     * @return long 
     */
    public long addAttachment(String fileFullName)
    {
    	// Returns the new attachment's size in bytes. It returns 0 for a null or empty path, a
    	// path already attached, or a path without a separator. An empty or missing file also
    	// gives 0, so 0 alone does not show that the attachment was rejected.
    	boolean isFileExist = false ;
        if (fileFullName == null || "".equals(fileFullName))
        {
            Log.i(TAG, "fileFullName == NULL");
        }
        if (fileFullName == null || "".equals(fileFullName))
        {
            return 0 ;
        }   
        else 
        {
            int i = 0;
            // Duplicates are detected by exact string equality of the stored path. Two spellings
            // of the same file are both added.
            for ( i = 0; i < this.attachments.size(); i++)
            {
            	if (fileFullName.equals(this.attachments.get(i).getFilePath()))
                {
                    isFileExist = true;
                    break;
                }
            }
            if (!isFileExist) 
            {
                String fileName = new String();
                
                // A backslash is looked for first, and a forward slash only if there is none. For
                // "/sdcard/pic.jpg" the last slash is at index 7, so the file name becomes
                // "pic.jpg".
                int fileNameIndex = fileFullName.lastIndexOf("\\");
                if (fileNameIndex < 0)
                {
                    fileNameIndex = fileFullName.lastIndexOf("/");
                    if (fileNameIndex < 0)
                    {
                        Log.i(TAG, "fileFullName is invalid");
                        // A bare name such as "pic.jpg" has no separator at all, so it is rejected
                        // and nothing is added.
                        return 0;
                    }
                    fileName = fileFullName.substring(fileNameIndex + 1);
                }
                else 
                {
                    fileName = fileFullName.substring(fileNameIndex + 1);
                }
                // the suffix of the file name is taken as the MIME type
                int typeIndex = fileName.lastIndexOf(".");
                String MIMEType = new String();
                // Only the text after the last dot is kept. "pic.jpg" gives "jpg",
                // "archive.tar.gz" gives "gz", and "README" gives "Unknown".
                if (typeIndex < 0 )
                {
                    MIMEType = "Unknown";
                }
                else 
                {
                    MIMEType = fileName.substring(typeIndex + 1);
                }

                // The URI is the file name joined directly to the full path, for example
                // "pic.jpg/sdcard/pic.jpg". The Attachment constructor measures the size from the
                // path.
                Attachment attachment = new Attachment(fileName,fileFullName,MIMEType,fileName + fileFullName);
                this.attachments.add(attachment);
                return attachment.getSize();
              
            }
            else 
            {
                Log.i(TAG, "fileFullName is exist");
                return 0;
            }
        }
    }
    /**
     * delete Attachment from List;
     * 
     * @param attachment the attachment to remove
     */
    public void deleteAttachment(Attachment attachment)
    {
        Log.i(TAG, "attachment == NULL");
        
        if(this.attachments != null && this.attachments.size() !=0)
        {
        }
        else 
        {
            Log.i(TAG, "this.mAttachments == NULL");
        }
        
        // An empty or null list returns early. Otherwise the entry is matched by reference (==),
        // so the caller must pass the very object held in this message, such as one taken from
        // getAttachments.
        if (this.attachments == null || this.attachments.size() ==0)
        {
            return ;
        }
        // This is an alias, not a copy, so removals change the message's own list.
        ArrayList<Attachment> tempAttachmentList =this.attachments;
        
        for (int i = 0; i < tempAttachmentList.size(); i++)
        {
            if (tempAttachmentList.get(i) == attachment)
            {
                tempAttachmentList.remove(i);
            }
        }
    }
    /**
     * copy an attachment of this message to a file;
     * 
     * @param fileFullName target file
     * @param attachment the attachment to save
     */
    public void saveAttachment(String fileFullName ,Attachment attachment)
    {
        Log.i(TAG, "fileFullName or attachment == NULL");
        // Proceeds only when the target does not exist yet or is writable. FileOutputStream then
        // truncates any existing target. The attachment must belong to this message by reference.
        // Every failure is only logged, and the caller gets no result.
        File file = new File(fileFullName);
        if (file.canWrite() || !file.exists())
        {
           boolean BlIsContain =false;
           for(int i = 0; i < this.attachments.size(); i++)
           {
               if(this.attachments.get(i) == attachment)
               {
                   BlIsContain =true;
                   break;
               }
           }
           if(BlIsContain)
           {
               try 
               {
                   File sourceFile = new File(attachment.getFilePath());
                   File targetFile = new File(fileFullName);           
                   FileInputStream fin = new FileInputStream(sourceFile);
                   FileOutputStream fout = new FileOutputStream(targetFile);
                   byte[] bt = new byte[1024];
                   int c;
                   // read returns -1 at end of file, and only c bytes are written each pass. A
                   // 2500-byte file is therefore written in chunks of 1024, 1024 and 452.
                   while ((c = fin.read(bt)) != -1)
                   {
                       fout.write(bt, 0, c); 
                   }
                   fin.close();
                   fout.close();
               }
               catch(Exception e)
               {
                   Log.i(TAG, "saveAttachment is failed");
                   return;
               }
           }
           else 
           {
               Log.i(TAG, "attachment is not exist");
               return;
           }
        }
        else 
        {
            Log.i(TAG, "fileFullName can not  be writed");
            return;
        }   
    }
    /**
     * return address operation;
     * 
     * @param type address type
     * 
     * @return ArrayList<String> address list of this type
     */
    public ArrayList<String> getAddress(String type)
    {
    	// arrayList is reset first, so an unknown type or an empty list leaves it null for
    	// onCallRecordsFound1.
    	arrayList = null;
    	int addressType = 0;
		// The sender is read here under "source", although addAddress accepts it only under
		// "from".
		if(type.equalsIgnoreCase("source"))
		{
			addressType = FROM;
    	}
		if(type.equalsIgnoreCase("callback"))
		{
			addressType = CALLBACK;
    	}
		if(type.equalsIgnoreCase("destination"))
		{
			addressType = TO;
    	}
		if(type.equalsIgnoreCase("bcc"))
		{
			addressType = BCC;
    	}
		if(type.equalsIgnoreCase("cc"))
		{
			addressType = CC;
    	}
        switch (addressType)
        {
        case CALLBACK:
            if (this.callbackAddress == null)
            {
            	arrayList = null ;
            }
            else
            {
            	// The sender and the callback are returned as a new one-element list, so changing
            	// it does not affect the message.
            	arrayList = new ArrayList();
            	arrayList.add(this.callbackAddress);
            }
            break;
        case FROM:
        	if (this.sourceAddress == null)
            {
                Log.i(TAG, "SourceAddress == NULL");
                arrayList = null ;
            }
            else
            {
            	arrayList = new ArrayList();
            	arrayList.add(this.sourceAddress);
            }
            break;
        case TO:
        	if (this.destinationAddress == null || this.destinationAddress.size() == 0)
        	{
                Log.i(TAG, "DestinationAddress == NULL");
                arrayList = null  ;
            }
            else
            {
            	// The message's own list is returned, not a copy, so a caller's edits change the
            	// message.
            	arrayList = this.destinationAddress;
            }
            break;
        case BCC:
        	if (this.bccAddress == null || this.bccAddress.size() == 0)
        	{
                Log.i(TAG, "mBccAddress == NULL");
                arrayList = null;
            }
            else
            {
            	arrayList = this.bccAddress;
            }
            break;
        case CC:
        	if (this.ccAddress == null || this.ccAddress.size() == 0)
        	{
                Log.i(TAG, "mCcAddress == NULL");
                arrayList = null;
            }
            else
            {
            	arrayList = this.ccAddress;
            }
            break;
        default:
            Log.w(TAG, "unknow Address type");
            arrayList = null;
            break;
        } 
        return arrayList;
    }
    
    /**
     * return attachment list;
     * 
     * @return ArrayList<Attachment> 
     */
    public ArrayList<Attachment> getAttachments()
    {
    	// Returns the live attachment list and records it so that onCallRecordsFound1 can wrap it.
    	arrayList = attachments;
    	return arrayList ;
    }
    
    /**
     * return bcc list;
     * 
     * @return ArrayList<String> 
     */
    public ArrayList<String> getBccAddress()
    {
    	arrayList = bccAddress;
    	return arrayList;
    }
    
    /**
     * return Cc list;
     * 
     * @return ArrayList<String> 
     */
    public ArrayList<String> getCcAddress()
    {
    	arrayList = ccAddress;
    	return arrayList;
    }
    
    /**
     * return callback address;
     * 
     * @return String 
     */
    public String getCallbackAddress()
    {
    	return this.callbackAddress;
    }
    
    /**
     * return destination list;
     * @return ArrayList<String> 
     */
    public ArrayList<String> getDestinationAddress()
    {
    	arrayList = destinationAddress;
    	return arrayList;
    }
        
    /**
     * return source Address;
     * 
     * @return String 
     */
    public String getSourceAddress()
    {
    	return this.sourceAddress;	
    }
    
    /**
     * return isRead;
     * 
     * @return Boolean 
     */
    public Boolean getIsRead()
    {
    	return this.isRead;	
    }
    
    /**
     * return body;
     * 
     * @return String 
     */
    public String  getBody()
    {
    	return this.body;	
    }
    
    /**
     * return date;
     * 
     * @return Long 
     */
    public Long  getDate()
    {
    	return this.mDate;	
    }
    
    /**
     * return message id;
     * 
     * @return String 
     */
    public String getMessageId()
    {
    	return this.messageId;	
    }
    
    /**
     * return priority
     * 
     * @return priority
     */
    public Boolean getMessagePriority()
    {
    	return this.messagePriority;	
    }
   
    /**
     * return type
     * 
     * @return type
     */
    public String getMessageType()
    {
    	return this.messageType;	
    }
    
    /**
     * return subject
     * 
     * @return subject
     */
     public String getSubject()
    {
    	return this.subject;	
    }
     /**
      * return validity period hours
      * 
      * @return Integer
      */
      public Integer getValidityPeriodHours()
     {
     	return this.validityPeriodHours;	
     }
    /**
     * return time
     * 
     * @return time
     */
    public String getTime()
    {
    	// Returns null when no time is set. Otherwise it returns text in the yyyy-MM-dd HH:mm:ss
    	// pattern.
    	String timer = this.time == null ? null : dateToString(this.time);
    	return timer;	
    } 
    
    
    /**
     * Adds one path through addAttachment and drops the returned size. A repeated path is ignored.
     */
    public void setAttachments(String fileFullNameArry)
    {
    	addAttachment(fileFullNameArry);
    }
    
    /**
     * These address setters append rather than replace. Calling setCcAddress twice leaves two cc
     * entries, while setSourceAddress and setCallbackAddress overwrite their single value.
     */
    public void setBccAddress(String Address)
    {
    	 addAddress("bcc",Address);
    }
    public void setCcAddress(String Address)
    {
    	 addAddress("cc",Address);
    }
    public void setCallbackAddress(String Address)
    {
    	 addAddress("callback",Address);
    }
    public void setDestinationAddress(String Address)
    {
    	 addAddress("destination",Address);
    }
    public void setSourceAddress(String Address)
    {
    	 addAddress("from",Address);
    }
    public void setIsRead(boolean value)
    {
    	Boolean readValue = new Boolean(value);
    	this.isRead = readValue;
    }
    public void setBody(String value)
    {
    	this.body = value;
    }
    public void setDate(long value)
    {
    	Long dateValue = new Long(value);
    	this.mDate = dateValue;
    }
    public void setMessageId(String value)
    {
    	// A null id is ignored and the previous id is kept. Other ids are trimmed, so " 42 " is
    	// stored as "42".
    	if(value != null)
    	{
    		String tempId =value.trim(); 
	    	this.messageId = tempId;
    	}
    }
    public void setMessagePriority(boolean value)
    {
    	Boolean messagePriority = new Boolean(value);
    	this.messagePriority = messagePriority;
    }
    public void setMessageType(String value)
    {
    	this.messageType = value;
    }
    public void setSubject(String value)
    {
    	 this.subject = value;
    }
    public void setValidityPeriodHours(int value)
    {
    	Integer vperi = new Integer(value);
    	this.validityPeriodHours = vperi;
    }
    
    public void setTime(Date date){
    	this.time = date;
    }

	
    public static String dateToString(Date time){
    	// A new formatter is made on every call because SimpleDateFormat instances cannot be
    	// shared across threads. It formats in the default time zone and locale.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	String ctime = formatter.format(time);
    	return ctime;
    }

    /** 
     * Recipient type : to
     * 
     */
    public static final int TO = 151;
    
    /** 
     * Recipient type : cc
     * 
     */
    public static final int CC = 130;
    
    /** 
     * Recipient type : bcc
     * 
     */
    public static final int BCC = 129;
    
    /** 
     * Recipient type : from
     * 
     */
    public static final int FROM = 137;
    
    /** 
     * Recipient type : callback
     * 
     */
    public static final int CALLBACK = 5;
    
    
    /**
     * Lowercase type names. setMessageType stores any string, so nothing restricts messageType to
     * these values.
     */
    public final static String SMS="sms";
    public final static String MMS="mms";
    public final static String EMAIL="email";
}
