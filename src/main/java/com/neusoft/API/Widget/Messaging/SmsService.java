package com.neusoft.API.Widget.Messaging;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * This class, acts as a wrapper for android SMS stack, provides APIs for Send, Delete, Search
 * operation on sms
 */
public class SmsService {

    /**
     * Column names of a provider SMS row, the same names getMessageData reads; the queries in this
     * class pass a null projection and so receive every column.
     */
    public static final String[] smsProjection = new String[] {
            "_id", "address", "subject", "body", "date", "type", "read"
    };
    public static final String SMS_URI_MIME_TYPE = "com.neusoft.API.smsservicejs/smssent";
    public static final String SMS_SENT_ACTION = "com.neusoft.API.SmsServiceJS.SMS_SENT";

    public static final String SMS_SENT_FAILED = "com.neusoft.API.SmsServiceJS.SMS_SENT_FAILED";
    private static final String TAG = "SmsService";
    /**
     * Built lazily by getInstance and kept for the process, together with the Context it was first
     * given.
     */
    private static SmsService sInstance;
    private Context mContext;
    /**
     * Set once in the constructor; the other methods call mContext.getContentResolver() again
     * instead of reading this field.
     */
    private ContentResolver mContenResolver;
    /**
     * Action of the "sent" intent built in send; the constructor's receiver filter uses this same
     * string, so the two must stay equal for the receiver to get send results.
     */
    private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    /**
     * Action of the delivery-report intent built in send; the constructor's filter lists only
     * SMS_SEND_ACTIOIN, not this action.
     */
    private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

    /**
     * Raw list shared by findMessages, which fills it with Message results, and getMappingAddress,
     * which replaces it with an address list. Both clear or reset it on entry, so it reflects only
     * the latest call. It starts null, so onCallRecordsFound1 needs one of those methods to have
     * run first.
     */
    ArrayList list = null;

    public class FindSMSThread extends Thread {

        /**
         * Holds the same inputs findMessages takes: an identifier, a folder name, a comparison
         * message and an index range.
         */
        private String uuid;
        private Message mComparisonMsg;
        private int startInx, endInx;
        private String mFolderName;

        /**
         * @param uuid
         * @param folderName
         * @param comparisonMsg
         * @param startInx
         * @param endInx
         */
        public FindSMSThread(String uuid, String folderName, Message comparisonMsg, int startInx,
                int endInx) {
            // Stores the arguments as given; unlike findMessages, no check that startInx is not
            // above endInx is made here.
            this.uuid = uuid;
            this.mComparisonMsg = comparisonMsg;
            this.startInx = startInx;
            this.endInx = endInx;
            this.mFolderName = folderName;
        }

    }

    /**
     * @param mContext
     */
    public SmsService(Context mContext) {
        // Each construction registers a new receiver for SMS_SEND_ACTIOIN with this context;
        // getInstance normally ensures only one instance, and so one registration, exists.
        this.mContext = mContext;
        this.mContenResolver = this.mContext.getContentResolver();
        this.mContext.registerReceiver(new mServiceReceiver(), new IntentFilter(SMS_SEND_ACTIOIN));
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static SmsService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsService(context);

        }
        return sInstance;
    }

    public JavaArrayJSWrapper onCallRecordsFound1() {
        // toArray copies the list's current elements, so the wrapper keeps this snapshot even
        // after a later findMessages clears the list.
        return new JavaArrayJSWrapper(list.toArray());
    }

    /**
     * Rebuilds the list from a HashSet, so entries that are equal by equals collapse to one, and
     * the remaining order follows the set's iteration rather than the input order. For example,
     * ["7","3","7"] becomes two entries, "7" and "3", in an order the set decides.
     */
    public static void removeDuplicate(ArrayList arlList) {

        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
    }

    /**
     * Turns epoch milliseconds, as stored in the provider's date column, into a Date; an input of
     * 0 gives the epoch instant itself.
     */
    public static Date LongTODate(long lTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-DD hh:mm:ss");
        Date date = new Date();
        date.setTime(lTime);
        return date;
    }

    /**
     * Consider conditions with which one sort out the messages and then copy the message to the
     * specified folder
     * 
     * @param msg
     * @param destinationFolder
     */
    public void copyToFolder(Message msg, String destinationFolder) {

    }

    /**
     * Create the specified folder with given name.
     * 
     * @param folderName
     * @return
     */
    public boolean createFolder(String folderName) {
        // Returns false for every name; no folder is created.
        return false;

    }

    // 1 = inbox, 2 = outbox, 3 = sentbox, 4 = draft, 5 = all, 0 = unknown
    private int getIntType(String folderType) {
        // 0 marks an unknown name; comparisons ignore case, so "SentBox" gives 3 while "sent"
        // gives 0 and is rejected by the callers' default branches. folderType must not be null;
        // every public caller checks for null or empty first.
        int type = 0;
        if (folderType.equalsIgnoreCase("inbox")) {
            type = 1;
        }

        if (folderType.equalsIgnoreCase("outbox")) {
            type = 2;
        }

        if (folderType.equalsIgnoreCase("sentbox")) {
            type = 3;
        }
        if (folderType.equalsIgnoreCase("draft")) {
            type = 4;
        }

        if (folderType.equalsIgnoreCase("all")) {
            type = 5;
        }
        return type;

    } // end getIntType

    /**
     * Delete every message of the given box through its conversation uri
     * 
     * @param uri
     */
    private void deleteMessageInOrder(Uri uri) {
        Log.d("delete1", "content://sms/all");
        // Reads every row of the given box, with all columns, to gather each row's thread_id and
        // _id.
        Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
        Log.d("delete2", "content://sms/all");
        String str = new String();
        Log.d("delete3", "content://sms/all");
        ArrayList<String> threadId = new ArrayList<String>();
        Log.d("delete4", "content://sms/all");
        ArrayList<String> id = new ArrayList<String>();
        Log.d("delete5", "content://sms/all");
        cur.getCount();
        Log.d("delete6", "content://sms/all");
        if (cur.getCount() != 0) {
            Log.d("delete7", "content://sms/all");
            cur.moveToFirst();
            do {
                // Each row adds one entry to both lists, so threadId repeats a conversation once
                // per message until removeDuplicate collapses it.
                str = cur.getString(cur.getColumnIndex("thread_id"));
                threadId.add(str);
                str = cur.getString(cur.getColumnIndex("_id"));
                id.add(str);
            } while (cur.moveToNext());
            // After this, each conversation URI is visited once, in the set's order rather than
            // the provider's.
            removeDuplicate(threadId);
            cur.close();
        }
        Log.d("delete8", "content://sms/all");
        for (int j = 0; j < threadId.size(); j++) {
            Log.d("delete8", "content://sms/all");
            // Every collected _id is tried against every conversation URI, so the number of delete
            // calls is threads times ids; for example, 2 conversations and 5 messages give 10
            // delete calls.
            uri = Uri.parse("content://sms/conversations/" + threadId.get(j));
            for (int k = 0; k < id.size(); k++) {
                // The id text is joined into a like clause with no wildcards, so it compares
                // against the whole _id value; the ids come from the provider's own _id column
                // read above.
                int count1 = this.mContext.getContentResolver().delete(uri,
                        "_id like '" + id.get(k) + "'", null);

                Cursor cur1 = this.mContext.getContentResolver().query(uri, null, null, null, null);
                cur1.close();

            }
        }

    }

    /**
     * Delete all messages in the specified folder of SMS store
     * 
     * @param folderName:inbox，outbox，sentbox，draft，all
     */
    public void deleteAllMessage(String folderName) {

        // The first check only logs; the second one decides whether anything is deleted, and an
        // empty or null name returns without a delete.
        if (folderName == null || folderName.length() == 0) {
            Log.w(TAG, "folderName is null");
        }
        if (folderName == null || folderName.length() == 0) {
        } else {

            // Unknown names hit the default branch and return before any delete.
            int i = getIntType(folderName);
            Uri uri = null;
            switch (i) {
                case 1:
                    uri = Uri.parse("content://sms/inbox");
                    break;
                case 2:
                    uri = Uri.parse("content://sms/outbox");
                    break;
                case 3:
                    uri = Uri.parse("content://sms/sent/");
                    break;
                case 4:
                    uri = Uri.parse("content://sms/draft");
                    break;
                case 5:
                    uri = Uri.parse("content://sms/all");
                    break;

                default:
                    Log.i(TAG, "folder type not found");
                    return;
            }
            // For "all", i goes 5, 4, 3, 2 and the loop ends once the decrement leaves 1, so four
            // boxes each get one deleteMessageInOrder call. The codes inside this loop are local
            // to it: here 4 picks outbox and 2 picks draft, the reverse of getIntType's meaning.
            if (5 == i) {
                // walk the boxes one by one: inbox, outbox, sent, draft
                do {
                    switch (i) {
                        case 2:
                            uri = Uri.parse("content://sms/draft");
                            break;
                        case 3:
                            uri = Uri.parse("content://sms/sent/");
                            break;
                        case 4:
                            uri = Uri.parse("content://sms/outbox");
                            break;
                        case 5:
                            uri = Uri.parse("content://sms/inbox");
                            break;
                        default:
                            Log.i(TAG, "folder type not found");
                            return;
                    }
                    deleteMessageInOrder(uri);
                    i--;
                } while (i > 1);

            } else {
                // A single named box is cleared with one deleteMessageInOrder call on the URI
                // chosen above.
                deleteMessageInOrder(uri);

            }
        }
    }

    /**
     * Delete the specified folder from SMS store.
     * 
     * @param folderName
     * @return
     */
    public boolean deleteFolder(String folderName) {
        return false;

    }

    /**
     * Delete the message of specified folder from SMS store based on message Id.
     * 
     * @param folderName:inbox，outbox，sentbox，draft
     * @param id
     */
    public void deleteMessage(String folderName, String id) {

        // A missing folder name or id only logs; nothing is queried or deleted.
        if (folderName == null || folderName.length() == 0 || id == null || id.length() == 0) {
            Log.i(TAG, "folderName or id is null");
        } else {
            Uri uri = null;
            // "all" maps to 5, which has no case here, so like unknown names it returns without
            // deleting.
            int i = getIntType(folderName);
            switch (i) {
                case 1:
                    uri = Uri.parse("content://sms/inbox");
                    break;
                case 2:
                    uri = Uri.parse("content://sms/outbox");
                    break;
                case 3:
                    uri = Uri.parse("content://sms/sent");
                    break;
                case 4:
                    uri = Uri.parse("content://sms/draft");
                    break;
                default:
                    Log.i(TAG, "FolderType not found, aborting delete message");
                    return;
            }
            // The id is bound as a parameter; a like pattern without wildcards matches the whole
            // value, so "12" does not match a row with _id "123".
            Cursor cur = this.mContext.getContentResolver().query(uri, null,
                    "_id like ?", new String[] {
                        id
                    }, null);

            if (cur.getCount() == 0) {
                Log.i(TAG, "id is not found");
            } else {
                cur.moveToFirst();
                // Only the first matching row is used; its thread_id builds the conversation URI,
                // and the delete goes there with the same id. The row must therefore exist in the
                // chosen box even though the delete itself targets its conversation.
                String str = cur.getString(cur.getColumnIndex("thread_id"));

                uri = Uri.parse("content://sms/conversations/" + str);
                int delete = this.mContext.getContentResolver().delete(uri,
                        "_id like ?", new String[] {
                            id
                        });
            }
        }
    }

    /**
     * @param comparisonMsg search conditions
     * @param folderName:inbox，outbox，sentbox，all
     * @param startInx
     * @param endInx
     * @return
     */
    public JavaArrayJSWrapper findMessages(Message comparisonMsg, String folderName, int startInx,
            int endInx) {
        Uri uri = null;
        Cursor cursor = null;
        boolean flag = false;

        JavaArrayJSWrapper wrapper = null;
        // condition is null
        if (folderName == null || folderName.length() == 0 || startInx > endInx
                || comparisonMsg == null) {
            Log.i(TAG, "folderName or index is not right");
        } else // condition(s) is given!
        {
            // The shared list is emptied before filling, so earlier results held in the field are
            // dropped.
            if (list == null) {
                list = new ArrayList();
            } else {
                list.clear();
            }
            String callbackAddress = comparisonMsg.getCallbackAddress();
            String sourceAddress = comparisonMsg.getSourceAddress();
            ArrayList<String> destinationAddress = comparisonMsg.getDestinationAddress();
            String subject = comparisonMsg.getSubject();
            String body = comparisonMsg.getBody();
            boolean isRead = comparisonMsg.getIsRead();
            // read ends up as either "1" or "0" from isRead, so the read clause below is always
            // appended and flag is always set by it. For isRead false, args gains "%0%".
            String read = new String();
            if (isRead) {
                read = "1";
            } else {
                read = "0";
            }
            String messageId = comparisonMsg.getMessageId();
            String messageType = comparisonMsg.getMessageType();
            Integer validityPeriodHours = comparisonMsg.getValidityPeriodHours();
            long d = 0;
            ArrayList<String> addressArray = new ArrayList<String>();
            // Starting with the always-true "1 = 1" lets every condition be appended as " and ..."
            // without tracking which one comes first. args must keep the same order as the ?
            // placeholders in sql.
            String sql = new String("1 = 1");
            ArrayList<String> args = new ArrayList<String>();
            if ((messageId != null) && (messageId.trim().length() > 0)) {
                sql = sql + " and _id = ?";
                args.add(messageId);
                flag = true;
            }
            // The body is wrapped in % wildcards for a substring match; a body of "hi" becomes
            // "%hi%" and also matches "Ohio".
            if ((body != null) && (body.trim().length() > 0)) {
                sql = sql + " and body like ?";
                args.add("%" + body + "%");
                flag = true;
            }
            if ((read != null) && (read.trim().length() > 0)) {
                sql = sql + " and read like ?";
                args.add("%" + read + "%");
                flag = true;
            }
            if (d != 0) {
                sql = sql + " and date like '%" + d + "%'";
                flag = true;
            }
            // addressArray refers to the same list as destinationAddress, not a copy. For outbox,
            // sent and all, destinationAddress must not be null, since its size() is called.
            addressArray = destinationAddress;
            Message msg = null;
            // Inbox matches on the sender, outbox and sent on destinations, and "all" on both. A
            // draft folder (4) falls to default and returns null.
            switch (getIntType(folderName)) {
                case 1:
                    uri = Uri.parse("content://sms/inbox");
                    // The source address is used only for the inbox case.
                    if (sourceAddress != null && sourceAddress.trim().length() > 0) {
                        sql = sql + " and address like ?";
                        args.add("%" + sourceAddress + "%");
                        flag = true;
                    }
                    if (flag == true) {
                        cursor = this.mContext.getContentResolver()
                                .query(uri, null, sql, args.toArray(new String[args.size()]), null);
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            do {
                                msg = new Message();
                                msg = getMessageData(cursor);
                                list.add(msg);
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    } else {
                        Log.i(TAG, "there is no search conditions, aborting find message");
                    }
                    break;
                case 2:
                    uri = Uri.parse("content://sms/outbox");

                    // One query is run per destination address, each with a fresh copy of the base
                    // args plus one address pattern, so the shared args list is never grown. A row
                    // matching two addresses is added twice; destinations ["555", "5551"] both
                    // match a row with address 5551234.
                    if (destinationAddress.size() != 0) {
                        String addrConditions = new String();
                        for (int j = 0; j < addressArray.size(); j++) {
                            addrConditions = " and address like ?";
                            ArrayList<String> addrArgs = new ArrayList<String>(args);
                            addrArgs.add("%" + addressArray.get(j) + "%");
                            cursor = this.mContext.getContentResolver().query(uri, null,
                                    sql + addrConditions,
                                    addrArgs.toArray(new String[addrArgs.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    } else {
                        // With no destination addresses, the outbox is searched with the base
                        // conditions alone.
                        if (flag == true) {
                            cursor = this.mContext.getContentResolver().query(uri, null, sql,
                                    args.toArray(new String[args.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            Log.i(TAG, "11111111" + list.size());
                        } else {
                            Log.i(TAG, "there is no search conditions, aborting find message");
                        }
                    }
                    break;

                case 3:
                    uri = Uri.parse("content://sms/sent");
                    // The sent box uses the same per-address query scheme as the outbox above.
                    if (destinationAddress.size() != 0) {
                        String addrConditions = new String();
                        for (int j = 0; j < addressArray.size(); j++) {
                            addrConditions = " and address like ?";
                            ArrayList<String> addrArgs = new ArrayList<String>(args);
                            addrArgs.add("%" + addressArray.get(j) + "%");
                            cursor = this.mContext.getContentResolver().query(uri, null,
                                    sql + addrConditions,
                                    addrArgs.toArray(new String[addrArgs.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    } else {
                        if (flag == true) {
                            cursor = this.mContext.getContentResolver().query(uri, null, sql,
                                    args.toArray(new String[args.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        } else {
                            Log.i(TAG, "there is no search conditions, aborting find message");
                        }
                    }
                    break;

                case 5:
                    uri = Uri.parse("content://sms/all");
                    if (sourceAddress != null && sourceAddress.trim().length() > 0) {
                        // type 1 is the type getMessageData treats as received, with a "from"
                        // address, so the source address is matched only against those rows.
                        String srcSql = sql + " and type like 1" + " and address like ?";
                        ArrayList<String> srcArgs = new ArrayList<String>(args);
                        srcArgs.add("%" + sourceAddress + "%");
                        flag = true;
                        if (flag == true) {

                            cursor = this.mContext.getContentResolver()
                                    .query(uri, null, srcSql, srcArgs.toArray(new String[srcArgs.size()]),
                                            null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    }
                    // This branch searches the rows whose type is not 1. It runs in addition to
                    // the source search, so both sets of matches are appended to the same list.
                    if (destinationAddress.size() != 0) {

                        String addrConditions = new String();
                        for (int j = 0; j < addressArray.size(); j++) {
                            addrConditions = " and type <> 1" + " and address like ?";
                            ArrayList<String> addrArgs = new ArrayList<String>(args);
                            addrArgs.add("%" + addressArray.get(j) + "%");
                            cursor = this.mContext.getContentResolver().query(uri, null,
                                    sql + addrConditions,
                                    addrArgs.toArray(new String[addrArgs.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                    }
                    // This runs only when sourceAddress is null, not merely empty. An empty
                    // sourceAddress with no destinations runs no query at all and yields an empty
                    // wrapper.
                    if (sourceAddress == null && destinationAddress.size() == 0) {
                        if (flag == true) {
                            cursor = this.mContext.getContentResolver().query(uri, null, sql,
                                    args.toArray(new String[args.size()]), null);
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                do {
                                    msg = new Message();
                                    msg = getMessageData(cursor);
                                    list.add(msg);
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        } else {
                            Log.i(TAG, "there is no search conditions, aborting find message");
                        }
                    }
                    break;

                default:
                    Log.i(TAG, "FolderType not found, aborting find message");
                    return null;
            }
            // An unknown folder returned null earlier; a valid search with no matches still
            // produces a wrapper around an empty array.
            wrapper = new JavaArrayJSWrapper(list.toArray());

        }
        return wrapper;

    }

    /**
     * Returns all the folder names in user-defined folder
     * 
     * @return
     */

    @SuppressWarnings("rawtypes")
    public ArrayList getFolderNames() {
        return null;

    }

    /**
     * Builds a Message from the cursor's current row, which the caller must already have
     * positioned; the cursor is neither moved nor closed here.
     */
    public static Message getMessageData(Cursor cursor) {
        String AddressStr;
        String subject;
        String _id;
        String body;
        long lDate;
        Date date;
        int read;
        int type;
        Message message = new Message();

        message.setMessageType("sms");
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. All
            // reads happen before any setter, so in that case the returned Message carries only
            // the "sms" type.
            int nIndex_Address = cursor.getColumnIndexOrThrow("address");
            AddressStr = cursor.getString(nIndex_Address);
            int nIndex_Subject = cursor.getColumnIndexOrThrow("subject");
            subject = cursor.getString(nIndex_Subject);
            int nIndex_Id = cursor.getColumnIndexOrThrow("_id");
            _id = cursor.getString(nIndex_Id);
            int nIndex_Body = cursor.getColumnIndexOrThrow("body");
            body = cursor.getString(nIndex_Body);
            int nIndex_Date = cursor.getColumnIndexOrThrow("date");
            lDate = cursor.getLong(nIndex_Date);
            date = LongTODate(lDate);
            int nIndex_Read = cursor.getColumnIndexOrThrow("read");
            read = cursor.getInt(nIndex_Read);
            int nIndex_Type = cursor.getColumnIndexOrThrow("type");
            type = cursor.getInt(nIndex_Type);
            message.setMessageId(_id);
            message.setSubject(subject);
            message.setBody(body);
            // The same timestamp is stored twice: as raw milliseconds and as a Date.
            message.setDate(lDate);
            message.setTime(date);
            // Any nonzero read value counts as read.
            if (read == 0) {
                message.setIsRead(false);
            } else {
                message.setIsRead(true);
            }
            // Type 1 rows get a "from" address and types 2 and 4 a "destination" address; rows of
            // any other type, such as 3, get no address at all.
            if (type == 1) {
                message.addAddress("from", AddressStr);
            }
            if (type == 2
                    || type == 4) {
                message.addAddress("destination", AddressStr);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.toString() + "Column does not exist!");
        }
        return message;
    }

    public Message getMessage(String folderName, int index) {
        Cursor cursor = null;
        // An empty Message is returned when the name is empty or the index has no row; null is
        // returned only for an unknown folder.
        Message msg = new Message();

        if (folderName == null || folderName.length() == 0) {
            Log.w(TAG, "folderName is null");
        }
        if (folderName == null || folderName.length() == 0) {

        } else {
            int i = getIntType(folderName);
            switch (i) {
                case 1:
                    Uri uriInbox = Uri.parse("content://sms/inbox");
                    cursor = this.mContext.getContentResolver().query(uriInbox, null, null, null,
                            null);
                    break;
                case 2:
                    Uri uriOutbox = Uri.parse("content://sms/outbox");
                    cursor = this.mContext.getContentResolver().query(uriOutbox, null, null, null,
                            null);
                    break;
                case 3:
                    Uri uriSent = Uri.parse("content://sms/sent");
                    cursor = this.mContext.getContentResolver()
                            .query(uriSent, null, null, null, null);
                    break;
                case 4:
                    Uri uridraft = Uri.parse("content://sms/draft");
                    cursor = this.mContext.getContentResolver()
                            .query(uridraft, null, null, null, null);
                    break;
                case 5:
                    Uri uriAll = Uri.parse("content://sms/all");
                    cursor = this.mContext.getContentResolver()
                            .query(uriAll, null, null, null, null);
                    break;
                default:
                    Log.i(TAG, "folder type not found");
                    return null;
            }

            // index is a zero-based position in the provider's default row order. moveToPosition
            // returns false when it is out of range, such as 10 in a three-row folder or any
            // negative value.
            if (cursor.getCount() != 0) {
                boolean isExisted = cursor.moveToPosition(index);
                if (isExisted) {
                    msg = getMessageData(cursor);
                } else {
                    Log.i(TAG, "Do not find the message");
                }
                cursor.close();
            } else {
                Log.i(TAG, "the folder is null");
            }
        }
        return msg;
    }

    public MessageQuantities getMessageQuantities(String folderName) {
        Cursor cursor = null;
        MessageQuantities mq = new MessageQuantities();
        String str = new String();
        int unread = 0;
        int read = 0;
        // An empty or null name makes the result null. An unknown name instead returns the new,
        // unfilled MessageQuantities from the default branch.
        if (folderName == null || folderName.length() == 0) {
            Log.w(TAG, "Unknown folderName");
            mq = null;
        }
        if (folderName == null || folderName.length() == 0) {

        } else {
            int i = getIntType(folderName);
            switch (i) {
                case 1:
                    Uri uriInbox = Uri.parse("content://sms/inbox");
                    cursor = this.mContext.getContentResolver().query(uriInbox, null, null, null,
                            null);
                    break;
                case 2:
                    Uri uriOutbox = Uri.parse("content://sms/outbox");
                    cursor = this.mContext.getContentResolver().query(uriOutbox, null, null, null,
                            null);
                    break;
                case 3:
                    Uri uriSent = Uri.parse("content://sms/sent");
                    cursor = this.mContext.getContentResolver()
                            .query(uriSent, null, null, null, null);
                    break;
                case 4:
                    Uri uridraft = Uri.parse("content://sms/draft");
                    cursor = this.mContext.getContentResolver()
                            .query(uridraft, null, null, null, null);
                    break;
                case 5:
                    Uri uriAll = Uri.parse("content://sms/all");
                    cursor = this.mContext.getContentResolver()
                            .query(uriAll, null, null, null, null);
                    break;
                default:
                    Log.i(TAG, "folder type not found");
                    return mq;
            }
            if (cursor.getCount() != 0) {
                // The total is the full row count, while read and unread count only rows whose
                // read column is exactly "0" or "1". For example, 5 rows with three 1s and two 0s
                // give total 5, read 3 and unread 2. For an empty folder no count is set.
                mq.setTotalMessageCnt(cursor.getCount());
                cursor.moveToFirst();
                do {
                    str = cursor.getString(cursor.getColumnIndex("read"));
                    if (str.equals("0")) {
                        unread++;
                    }
                    if (str.equals("1")) {
                        read++;
                    }
                } while (cursor.moveToNext());

                mq.setTotalMessageReadCnt(read);
                mq.setTotalMessageUnreadCnt(unread);
                cursor.close();
            } else {
                Log.i(TAG, "the folder is null");
            }
        }
        return mq;
    } // end get Quantities

    public void moveToFolder(String folderName, Message message) {

    }

    /** send runs on the sending thread, which has no Looper: the toast is shown from the main thread. */
    private void showEmptyToast() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The same text is shown for a missing address and a missing body.
                Toast.makeText(mContext, "message Address or text can not empty", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * this function send out the message come from JS
     * 
     * @param destAddress
     * @param messageBody
     * @param subject
     * @param validityHours
     */
    public void send(ArrayList<String> destAddress, String messageBody, String subject,
            int validityHours) {

        // A null or empty recipient list or body shows the toast and returns before any intent or
        // SmsManager work.
        if (destAddress == null || destAddress.size() == 0) {
            Log.i(TAG, "destination address is null");
            showEmptyToast();
            return;
        }
        if (messageBody == null || messageBody.length() == 0) {
            Log.i(TAG, "messageBody is null");
            showEmptyToast();
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        Intent itSend = new Intent(SMS_SEND_ACTIOIN);
        Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
        // Both PendingIntents use request code 0 and flags 0, so every part and every recipient
        // reports through this same pair of intents.
        PendingIntent endingIntent = PendingIntent.getBroadcast(this.mContext, 0, itSend, 0);
        PendingIntent mDeliverPI = PendingIntent.getBroadcast(this.mContext, 0, itDeliver, 0);
        ArrayList<String> msgs = null;
        // Bodies over 70 characters are split by divideMessage, and each part goes out as its own
        // sendTextMessage call. The outer loop walks parts and the inner one recipients, so
        // recipients A and B get part 1 before either gets part 2.
        if (messageBody.length() > 70) {
            msgs = new ArrayList<String>();
            msgs = smsManager.divideMessage(messageBody);

            for (int i = 0; i < msgs.size(); i++) {
                for (int j = 0; j < destAddress.size(); j++) {
                    // Each break leaves only the recipient loop. If part 1 fails for B among [A,
                    // B, C], C never gets part 1, but all three are still tried for part 2.
                    try {

                        smsManager.sendTextMessage(destAddress.get(j),
                                null, msgs.get(i),
                                endingIntent, mDeliverPI);
                        // Reached only when sendTextMessage did not throw, so one record is saved
                        // per part per recipient.
                        Dummy.saveMsg(destAddress.get(j), msgs.get(i), "sent");

                    } catch (IllegalArgumentException e) {
                        showEmptyToast();
                        Log.w("SmsServiceJS", "message Address or text is empty");
                        break;
                    } catch (StringIndexOutOfBoundsException e) {
                        Log.w("SmsServiceJS", "address format is not correct");
                        break;
                    } // end catch
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    } // end catch
                }
            }
        } else {
            // The short path makes one call per recipient; a failure stops the remaining
            // recipients.
            for (int j = 0; j < destAddress.size(); j++) {
                try {

                    smsManager.sendTextMessage(destAddress.get(j), null, messageBody, endingIntent,
                            mDeliverPI);
                    Dummy.saveMsg(destAddress.get(j), messageBody, "sent");
                } catch (IllegalArgumentException e) {
                    showEmptyToast();
                    Log.w("SmsServiceJS", "message Address or text is empty");
                    break;
                } catch (StringIndexOutOfBoundsException e) {
                    Log.w("SmsServiceJS", "address format is not correct");
                    break;
                } // end catch
                catch (Exception e) {
                    e.printStackTrace();
                    break;
                } // end catch
            }
        }
        // Logged whether or not any send failed.
        Log.w("SmsServiceJS", "Sms has been send out ");

    }

    /**
     * Save a message to the specified folder
     * 
     * @param folderName
     * @param message:
     * @return
     */
    public boolean saveMessageToFolder(String folderName, Message message) {

        // Returns false for every folder and message.
        return false;

    }

    private ArrayList<String> getMappingAddress(String folderType, Message message) {

        // Resets the shared list that findMessages fills, so an earlier search's results held in
        // the field are lost.
        if (list == null) {
            list = new ArrayList();
        } else {
            list.clear();
        }
        int type = getIntType(folderType);
        ArrayList<String> address = new ArrayList<String>();

        // Folder 1 reads the "source" address and folders 2 to 4 the "destination" address. Other
        // codes keep the empty list and so return null.
        if (type == 1) {
            address = message.getAddress("source");
        }
        if (type == 3 || type == 4
                || type == 2) {
            address = message.getAddress("destination");
        }
        if (address.size() != 0) {
            list = address;
        } else {
            return null;
        }
        return list;
    }

    private boolean insertMessageIntoBox(String address, String subject, String body,
            String folderName, long date, int type) {

        // Returns false for every input.
        return false;
    }

}
