package com.neusoft.API.Widget.Messaging;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

public class MmsService {
    public static final String MMS_RECEIVED_ACTION = "android.intent.action.MMS_RECEIVED_ACTION";
    public static final String MMS_RECEIVED_MIMETYPE = "vnd.android/mms";
    private static final String TAG = "MmsServiceJS";
    /**
     * Created on the first getInstance call; the Context passed at that time is the one every
     * later call uses.
     */
    private static MmsService mInstance = null;
    private Context mContext;
    public static ArrayList mSendingIdList = null;

    private MmsService(Context context)
    {
        this.mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static MmsService getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MmsService(context);
        }
        return mInstance;
    }

    /**
     * Holds the Messages found by the last findMessages call. It stays null until findMessages
     * gets past its argument check, so onCallRecordsFound1 depends on that call having run first.
     */
    ArrayList list = null;

    /**
     * Wraps the most recent search results for the script side; if list is still null, the toArray
     * call throws NullPointerException.
     */
    public JavaArrayJSWrapper onCallRecordsFound1()
    {
        return new JavaArrayJSWrapper(list.toArray());
    }

    /**
     * Deduplicates in place through a HashSet, so one copy of each element remains but the
     * original order is lost. For example, ids [7, 3, 7] become the two ids 7 and 3 in hash order.
     */
    public static void removeDuplicate(ArrayList items)
    {
        HashSet unique = new HashSet(items);
        items.clear();
        items.addAll(unique);
    }

    /**
     * Column names of the MMS message table. The queries in this class pass a null projection and
     * read columns by name, so these arrays only serve callers that build their own projections.
     */
    public static String[] MmsProjection = new String[] {
        "_id",
        "date",
        "rev_date",
        "msg_box",
        "m_id",
        "read",
		"ct_t",
		"ct_l",
		"security",
		"m_cls",
		"sub",
		"sub_cs",
		"pri",
		"m_size",
		"m_type",
        "folder_id"
		};
    /**
     * Column names of the MMS part table, where each row is one part of a message and mid links it
     * to the message's _id.
     */
    public static String[] MmsPartProjection = new String[] {
        "_id",
        "mid",
        "seq",
        "ct",
        "cid",
        "chset",
        "cl",
        "_data"
        };
    /**
     * Column names of a message's addr sub-table; type tells which role the address has, as mapped
     * in getMessageData.
     */
    public static String[] MmsAddrProjection = new String[] { 
        "address", 
        "contact_id", 
        "msg_id", 
        "charset", 
        "type", 
        };
    
    public void copyToFolder(String folder, Message msg) {
    }

    public boolean createFolder(String folder) {
        return false;
    }

    /**
     * Deletes every message in the named box. It first collects each row's thread_id and _id, then
     * issues one delete for every pair of a distinct thread id and a row id. For example, rows (4,
     * thread 9), (5, thread 9) and (6, thread 2) give threads {9, 2}, which means 2 × 3 = 6 delete
     * calls, of which only the three pairs that match a real row remove anything.
     */
    public void deleteAllMessage(String folder) {
        // A null or empty name is only logged here; the check below then skips all the work, so
        // nothing is deleted.
        if (null == folder || "".equals(folder)) {
            // failed
            Log.w("MmsServiceJS", "folderName is null");
        }

        if (null != folder && folder.length() != 0) 
        {
            // The case numbers are the codes returned by getIntType; any other name ends in the
            // default branch and returns without deleting.
            int folderType = getIntType(folder);
            Uri uri = null;
            switch (folderType) {
            case 2:
                // outbox
                uri = Uri.parse("content://mms/outbox");
                break;
            case 1:
                // inbox
                uri = Uri.parse("content://mms/inbox");
                break;
            case 3:
                // sentbox
                uri = Uri.parse("content://mms/sent/");
                break;
            case 4:
                // draft
                uri = Uri.parse("content://mms/drafts");
                break;
            case 5:
                //all
                uri = Uri.parse("content://mms");
                break;
            default:
                // unknown
                Log.i("MmsServiceJS", "folder type not found");
                return;
            }
            // Queries the whole box with all columns; the loop below needs its thread_id and _id
            // columns.
            Cursor cur = this.mContext.getContentResolver().query(uri, null, null, null, null);
            String threadId = new String();
            String rowId = new String();
            ArrayList<String> threadIds = new ArrayList<String>();
            ArrayList<String> rowIds = new ArrayList<String>();
            // In an empty box both id lists stay empty, so the delete loop below does no work.
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                do {
                    threadId = cur.getString(cur.getColumnIndex("thread_id"));
                    threadIds.add(threadId);
                    rowId = cur.getString(cur.getColumnIndex("_id"));
                    rowIds.add(rowId);
                } while (cur.moveToNext());
                // 将带重复的ThreadId去重
                removeDuplicate(threadIds);
                cur.close();
            }
            for (int i = 0; i < threadIds.size(); i++) {
                // Deletes go against the root MMS URI rather than the box URI; the _id and
                // thread_id arguments alone choose the row. Without % or _ in them, like compares
                // the whole value.
                uri = Uri.parse("content://mms/");
                for (int j = 0; j < rowIds.size(); j++) {
                    mContext.getContentResolver().delete(
                            uri,
                            "_id like ? and thread_id like ?",
                            new String[] { rowIds.get(j), threadIds.get(i) });
                    mContext.getContentResolver().query(uri, null, null, null, null).close();
                }
            }
        }
    }

    public void deleteFolder(String folder) {
    }


    public void deleteMessage(String folderName, String messageId) {
        if (folderName == null || folderName.length() == 0 || messageId == null
                || messageId.length() == 0) {
            // failed
            Log.i("MmsServiceJS", "folderName or id is null");
            return;
        } else {
            int folderType = getIntType(folderName);
            Uri uri = null;
            switch (folderType) {
            case 2:
                // outbox
                uri = Uri.parse("content://mms/outbox");
                break;
            case 1:
                // inbox
                uri = Uri.parse("content://mms/inbox");
                break;
            case 3:
                // sentbox
                uri = Uri.parse("content://mms/sent");
                break;
            case 4:
                // draft
                uri = Uri.parse("content://mms/drafts");
                break;
            case 5:
                //all
                uri = Uri.parse("content://mms");
                break;
            default:
                // unknow
                Log.i("MmsServiceJS", "FolderType not found, aborting delete message");
                return;
            }
            // The id is the entire LIKE pattern with no added wildcards, so a plain numeric id
            // matches only the row with that exact _id.
            Cursor cur = this.mContext.getContentResolver().query(uri, null, "_id like ?",
                    new String[] { messageId }, null);
            String threadid = new String();
            if (cur.getCount() == 0) {
               Log.i("MmsServiceJS", "id is not found");
            } else {
                // Only the first matching row is used.
                cur.moveToFirst();
                threadid = cur.getString(cur.getColumnIndex("thread_id"));
                String rowId = cur.getString(cur.getColumnIndex("_id"));
                // Encoding the id keeps it a single path segment when it is appended to the URI.
                uri = Uri.withAppendedPath(Uri.parse("content://mms"), Uri.encode(rowId));
                mContext.getContentResolver().delete(uri, "thread_id like ?",
                        new String[] { threadid });
            }
        }
    }

    public ArrayList<String> getFolderNames() {
        return null;
    }

    /**
     * Sets the given milliseconds on a new Date and returns it; the formatted text is only printed
     * to standard output and has no effect on the result.
     */
    public static Date LongTODate(long longTime) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-DD hh:mm:ss");
        Date date = new Date();
        date.setTime(longTime);
        System.out.println(sd.format(date));
        return date;
    }

    /**
     * 判断字符串是否为数字
     * 
     * @param str
     *            要判断的string字符
     * @return 如果输入的字符串是数字返回true
     */
    public boolean isNumberic(String str) {
        // With matches(), the whole string has to be digits: "8613" gives true and "+86" gives
        // false. The empty string also gives true, since the pattern allows zero digits, and a
        // null argument throws.
        boolean isNum = Pattern.compile("[0-9]*").matcher(str).matches();
        return isNum;
    }

    /**
     * Builds a Message from the row the cursor is on; the caller has to position the cursor first
     * and closes it afterwards. If a column is missing, getColumnIndexOrThrow throws
     * IllegalArgumentException, which is caught and logged, so the caller gets a partly filled
     * Message holding only the fields set before that column.
     */
    public Message getMessageData(Cursor cur) {
        Message msg = new Message();
        msg.setMessageType("mms");
        try {
            int columentIndex = cur.getColumnIndexOrThrow("_id");
            String id = cur.getString(columentIndex);
            msg.setMessageId(id);

            columentIndex = cur.getColumnIndexOrThrow("sub");
            String subject = cur.getString(columentIndex);
            msg.setSubject(subject);

            columentIndex = cur.getColumnIndexOrThrow("date");
            long datalong = cur.getLong(columentIndex);
            // The Date goes into the time field, while setDate keeps the raw long from the column.
            Date date = LongTODate(datalong);
            msg.setTime(date);
            msg.setDate(datalong);

            Uri adr = Uri.parse("content://mms/" + Uri.encode(id) + "/addr");
            Cursor curadr = this.mContext.getContentResolver().query(adr, null, null, null, null);
            // moveToFirst returns false when there are no address rows, which skips the loop
            // entirely.
            if (curadr.moveToFirst()) do {
                columentIndex = curadr.getColumnIndexOrThrow("address");
                String address = curadr.getString(columentIndex);
                // Phone numbers, with or without a leading '+', and e-mail addresses are kept. An
                // empty address passes, since the pattern allows zero digits.
                if (isNumberic(address.replaceFirst("^\\+", "")) || address.contains("@")) {
                    columentIndex = curadr.getColumnIndexOrThrow("type");
                    int MmsAddr = curadr.getInt(columentIndex);
                    // Maps the address type to a role: 137 to from, 151 to destination, 129 to
                    // bcc, 130 to cc and 5 to callback. An address with any other type is dropped.
                    if (MmsAddr == 137) {
                        msg.addAddress("from", address);
                    }
                    if (MmsAddr == 151) {
                        msg.addAddress("destination", address);
                    }
                    if (MmsAddr == 129) {
                        msg.addAddress("bcc", address);
                    }
                    if (MmsAddr == 130) {
                        msg.addAddress("cc", address);
                    }
                    if (MmsAddr == 5) {
                        msg.addAddress("callback", address);
                    }
                }
            } while (curadr.moveToNext());
            curadr.close();

            columentIndex = cur.getColumnIndexOrThrow("read");
            int isRead = cur.getInt(columentIndex);
            // Only a stored 1 counts as read; 0 or any other value gives false.
            if (isRead == 1) {
               msg.setIsRead(true);
            } else {
               msg.setIsRead(false);
            }

            columentIndex = cur.getColumnIndexOrThrow("exp");
            Integer exp = cur.getInt(columentIndex);
            msg.setValidityPeriodHours(exp);

            Uri attachment = Uri.parse("content://mms/part");
            // The message's parts are matched by mid equal to its _id, and each part row adds its
            // _data value as an attachment.
            Cursor curatt = this.mContext.getContentResolver().query(attachment, null,
                    "mid like ?", new String[] { id }, null);
            if (curatt.moveToFirst()) do {
                columentIndex = curatt.getColumnIndexOrThrow("_data");
                String file = curatt.getString(columentIndex);
                msg.addAttachment(file);
            } while (curatt.moveToNext());
            curatt.close();
        } catch (IllegalArgumentException e) {
            Log.w("MmsServiceJS", e.toString() + "Column does not exist!");
        }
        return msg;
    }

    /**
     * Returns the message at zero-based position messageNo, in the order the provider returns the
     * box. An unknown folder name gives null. An empty name, an empty box, or a position outside 0
     * to count-1 gives a blank Message.
     */
    public Message getMessage(String folderName, int messageNo) {
        Message msg = new Message();
        if (folderName == null || folderName.length() == 0) {
            // failed
            Log.w("MmsServiceJS", "folderName is null");
        }
        if (null != folderName && folderName.length() != 0) {
            int folderType = getIntType(folderName);
            Cursor cur = null;
            switch (folderType) {
            case 2:
                // outbox
                Uri adruri3 = Uri.parse("content://mms/outbox");
                cur = this.mContext.getContentResolver()
                        .query(adruri3, null, null, null, null);
                break;
            case 1:
                // inbox
                Uri adruri1 = Uri.parse("content://mms/inbox");
                cur = this.mContext.getContentResolver()
                        .query(adruri1, null, null, null, null);
                break;
            case 3:
                // sentbox
                Uri adruri2 = Uri.parse("content://mms/sent");
                cur = this.mContext.getContentResolver()
                        .query(adruri2, null, null, null, null);
                break;
            case 4:
                // draft
                Uri adruri4 = Uri.parse("content://mms/drafts");
                cur = this.mContext.getContentResolver()
                        .query(adruri4, null, null, null, null);
                break;
            case 5:
                //all
                Uri adruri5 = Uri.parse("content://mms");
                cur = this.mContext.getContentResolver()
                        .query(adruri5, null, null, null, null);
                break;
            default:
                Log.i("MmsServiceJS", "folder type not found");
                return null;
            }

            if (cur.getCount() == 0) {
                Log.i("MmsServiceJS", "the folder is null");
            } else {
                // For example, in a box of 3 rows, messageNo 3 makes moveToPosition return false,
                // and a blank Message is returned.
                boolean boo = cur.moveToPosition(messageNo);
                if (boo) {
                    msg = getMessageData(cur);
                } else {
                    Log.i("MmsServiceJS", "Do not find the message");
                }
                // The cursor is closed only after getMessageData has finished reading from it.
                cur.close();
            }
        }
        return msg;
    }

    /**
     * Counts all, read and unread messages in the box by reading each row's read column as a
     * string. For example, read values 1, 0, 0 give a total of 3, with 1 read and 2 unread; a
     * value other than "0" or "1" adds to the total only. A null or empty name returns null, while
     * an unknown name returns the new object without setting any counts.
     */
    public MessageQuantities getMessageQuantities(String folderName) {
        MessageQuantities msgq = new MessageQuantities();

        String id = new String();
        int isRead = 0;
        int isUnRead = 0;
        if (null == folderName || "".equals(folderName)) {
            // failed
            Log.w("MmsServiceJS", "Unknown folderName");
            msgq = null;
        } else if (null != folderName && folderName.length() != 0) {
            int folderType = getIntType(folderName);
            Cursor cur = null;
            switch (folderType) {
            case 2:
                // outbox
                Uri adruri3 = Uri.parse("content://mms/outbox");
                cur = this.mContext.getContentResolver()
                        .query(adruri3, null, null, null, null);
                break;
            case 1:
                // inbox
                Uri adruri1 = Uri.parse("content://mms/inbox");
                cur = this.mContext.getContentResolver()
                        .query(adruri1, null, null, null, null);
                break;
            case 3:
                // sentbox
                Uri adruri2 = Uri.parse("content://mms/sent");
                cur = this.mContext.getContentResolver()
                        .query(adruri2, null, null, null, null);
                break;
            case 4:
                // draft
                Uri adruri4 = Uri.parse("content://mms/drafts");
                cur = this.mContext.getContentResolver()
                        .query(adruri4, null, null, null, null);
                break;
             case 5:
                //all
                Uri adruri5 = Uri.parse("content://mms");
                cur = this.mContext.getContentResolver()
                        .query(adruri5, null, null, null, null);
                 break;
            default:
                Log.i("MmsServiceJS", "folder type not found");
                return msgq;
            }
            
            // An empty box sets none of the three counts.
            if (cur.getCount() == 0) {
                Log.i("MmsServiceJS", "the folder is null");
            } else {
                // The total comes from the cursor's row count, not from the two counters, so it
                // can exceed read plus unread.
                msgq.setTotalMessageCnt(cur.getCount());
                cur.moveToFirst();
                do {
                    id = cur.getString(cur.getColumnIndex("read"));
                    if (id.equals("0")) {
                        isUnRead++;
                    }
                    if (id.equals("1")) {
                        isRead++;
                    }
                } while (cur.moveToNext());
                msgq.setTotalMessageReadCnt(isRead);
                msgq.setTotalMessageUnreadCnt(isUnRead);
                cur.close();
            }
        }
        return msgq;
    }

    public void moveToFolder(String folder, Message msg) {
    }

    /**
     * Finds messages in the box that match the non-empty fields of comparisonMsg, in three groups:
     * attachment parts, addresses and message columns. Each group yields a list of _id strings;
     * the groups that were given are intersected, and each surviving id is loaded through
     * getMessageData. The result replaces list and is returned wrapped. A null or empty folder, or
     * startIndex greater than count, is logged and returns null, leaving list untouched.
     */
    public JavaArrayJSWrapper findMessages(Message comparisonMsg, String folder, int startIndex,
            int count) {
        JavaArrayJSWrapper JArrayMessage = null;
        if (null == folder || "".equals(folder) || startIndex > count) {
            // failed
            Log.i("MmsServiceJS", "folderName or index is not right");
        } else {
            // list is emptied before the search, so a name with no URI below returns an empty
            // array rather than the previous results.
            if (list == null) {
                list = new ArrayList<Message>();
            } else {
                list.clear();
            }
            ArrayList<Message> msgList = new ArrayList<Message>();

            ArrayList<Attachment> attachmentList = comparisonMsg
                    .getAttachments();

            String fromStr = comparisonMsg.getSourceAddress();

            ArrayList<String> destinationStr = comparisonMsg
                    .getDestinationAddress();

            String callbackStr = comparisonMsg.getCallbackAddress();

            String subjectStr = comparisonMsg.getSubject();

            comparisonMsg.getBody();

            comparisonMsg.getMessagePriority().booleanValue();

            // isReadStr always ends up as "1" or "0", so the read condition in step three is
            // always added and that step always runs.
            boolean isRead = comparisonMsg.getIsRead();
            String isReadStr = new String();
            if (isRead) {
                isReadStr = "1";
            } else {
                isReadStr = "0";
            }

            String messageIdStr = comparisonMsg.getMessageId();

            comparisonMsg.getMessageType();

            Integer validityPeriodHoursInt = comparisonMsg.getValidityPeriodHours();

            long date = 0;
            if (comparisonMsg.getTime() == null) {
                date = 0;
            } else {
                date = 0;
            }

            ArrayList<String> mixList = new ArrayList<String>();
            // tag1 records that at least one attachment condition was queried, and isFrom records
            // that at least one address filter took part.
            boolean tag1 = false;
            Uri uri1 = null;
            int folderType = getIntType(folder);
            // There is no case for code 4 here, so "draft" falls into the default branch the same
            // way an unknown name does, and no search takes place.
            switch (folderType) {
            case 1:
                // inbox
                uri1= Uri.parse("content://mms/inbox");
                break;
            case 2:
                // outbox
                uri1 =  Uri.parse("content://mms/outbox");
                break;
            case 3:
                // sentbox
                uri1 =  Uri.parse("content://mms/sent");
                break;
            case 5:
                // all
                uri1 =  Uri.parse("content://mms");
                break;
            default:
                uri1 =  null;
                // unknow
                Log.i("MmsServiceJS", "folder type not found");
            }
            if(uri1!=null) {

            // 依据条件返回相应的_id
            // 第一步匹配MmsAttachement
            String part = new String("1 = 1");
            ArrayList<String> partArgs = new ArrayList<String>();
            ArrayList<String> al4 = new ArrayList<String>();
            String mid = new String();
            boolean isExist = false;
            // part, partArgs and isExist are not reset for each attachment, so the query for a
            // later attachment also carries every earlier condition. For example, attachment A
            // with name "a.jpg" and then B with type "image" give a first query of fn like
            // %a.jpg%, then a second of fn like %a.jpg% and ct like %image%. The mids from both
            // queries go into al4.
            if (attachmentList != null) {
                if (attachmentList.size() != 0) {
                    for (int i = 0; i < attachmentList.size(); i++) {
                        if (attachmentList.get(i).getFileName() != null) {
                            if (attachmentList.get(i).getFileName().trim()
                                    .length() > 0) {
                                part += " and fn like ?";
                                partArgs.add("%" + attachmentList.get(i).getFileName() + "%");
                                isExist = true;
                            }
                        }
                        if (attachmentList.get(i).getFilePath() != null) {
                            if (attachmentList.get(i).getFilePath().trim()
                                    .length() > 0) {
                                part += " and cl like ?";
                                partArgs.add("%" + attachmentList.get(i).getFilePath() + "%");
                                isExist = true;
                            }
                        }
                        if (attachmentList.get(i).getMIMEType() != null) {
                            if (attachmentList.get(i).getMIMEType().trim()
                                    .length() > 0) {
                                part += " and ct like ?";
                                partArgs.add("%" + attachmentList.get(i).getMIMEType() + "%");
                                isExist = true;
                            }
                        }
                        if (isExist) {
                            tag1 = true;
                            Uri uriAtt = Uri.parse("content://mms/part");
                            Cursor curAtt = this.mContext
                                    .getContentResolver().query(uriAtt, null,
                                            part, partArgs.toArray(new String[0]), null);
                            // Each matching part row contributes its message id through mid, and a
                            // message with several matching parts is listed more than once until
                            // the removeDuplicate call below.
                            if (curAtt.getCount() != 0) {
                                curAtt.moveToFirst();
                                do {
                                    mid = curAtt.getString(curAtt
                                            .getColumnIndex("mid"));
                                    al4.add(mid);
                                } while (curAtt.moveToNext());
                                curAtt.close();
                            }
                        }
                    }
                    // 将带重复的id去重
                    removeDuplicate(al4);
                }
            }

            // 第二步匹配各种地址
            // 1.from
            String Addr = new String("1 = 1");
            String thread_id = new String();
            boolean isFrom = false;
            ArrayList<String> al1 = new ArrayList<String>();
            ArrayList<String> al2 = new ArrayList<String>();
            ArrayList<String> al3 = new ArrayList<String>();
            ArrayList<String> al5 = new ArrayList<String>();
            ArrayList<String> al6 = new ArrayList<String>();
            // The _id read from this cursor is the message id stored in thread_id below, and it
            // selects that message's addr table.
            Cursor cur = this.mContext.getContentResolver().query(uri1, null, null, null, null);
            // In an empty box no address filter runs, so al1, al5 and al6 stay empty and isFrom
            // stays false.
            if (cur.getCount() != 0) {
                if (fromStr != null) {
                    if (fromStr.trim().length() > 0) {
                        isFrom = true;
                        // The sender must be an addr row of type 137 whose address contains
                        // fromStr anywhere; for example, "138" matches "+8613800000000".
                        Addr += " and type like " + 137
                               + " and address like ?";
                        String[] fromArgs = new String[] { "%" + fromStr + "%" };
                        cur.moveToFirst();
                        do {
                            thread_id = cur.getString(cur.getColumnIndex("_id"));
                            Uri adruri = Uri.parse("content://mms/"
                                    + thread_id + "/addr");
                            Cursor curadr = this.mContext
                                    .getContentResolver().query(adruri,
                                            null, Addr, fromArgs, null);
                            if (curadr.getCount() != 0) {
                                al1.add(thread_id);
                            }
                            curadr.close();
                        } while (cur.moveToNext());
                        // 将带重复的id去重
                        removeDuplicate(al1);
                    }
                }

                //2.callback
                String Addr1 = new String("1 = 1");
                if (callbackStr != null) {
                    if (callbackStr.trim().length() > 0) {
                        Addr1 += " and type like " + 5
                               + " and address like ?";
                        String[] callbackArgs = new String[] { "%" + callbackStr + "%" };
                        cur.moveToFirst();
                        do {
                            thread_id = cur.getString(cur.getColumnIndex("_id"));
                            Uri adruri = Uri.parse("content://mms/"
                                    + thread_id + "/addr");
                            Cursor curadr = this.mContext
                                    .getContentResolver().query(adruri,
                                            null, Addr1, callbackArgs, null);
                            if (curadr.getCount() != 0) {
                                al3.add(thread_id);
                            }
                            curadr.close();
                        } while (cur.moveToNext());
                        // 将带重复的id去重
                        removeDuplicate(al3);
                        // When a sender filter was also given, al5 keeps only the callback ids
                        // that are also in al1; otherwise the callback ids stand alone as al5.
                        if (isFrom) {
                            if(al1 != null && al1.size() != 0
                                    && al3 != null && al3.size() != 0){
                                for (int i = 0; i < al3.size(); i++) {
                                    if (al1.contains(al3.get(i))) {
                                        al5.add(al3.get(i));
                                    }
                                }
                            }
                        } else {
                            isFrom = true;
                            al5 = al3;
                        }
                    }
                }

                //3.destination
                String Addr2 = new String("1 = 1");
                ArrayList<String> destinationArgs = new ArrayList<String>();
                if (destinationStr != null) {
                    if (destinationStr.size() != 0) {
                        // Addr2 and destinationArgs grow on each pass, and every condition applies
                        // to the same addr row, so pass i only matches a row whose address
                        // contains all of the first i+1 strings. Each later pass therefore adds
                        // ids that the first pass already found, and al2 holds the messages having
                        // a destination that contains the first string.
                        for (int i = 0; i < destinationStr.size(); i++) {
                            Addr2 += " and type like " + 151
                                    + " and address like ?";
                            destinationArgs.add("%" + destinationStr.get(i) + "%");
                            cur.moveToFirst();
                            do {
                                thread_id = cur.getString(cur.getColumnIndex("_id"));
                                Uri adruri = Uri.parse("content://mms/"
                                        + thread_id + "/addr");
                                Cursor curadr = this.mContext
                                        .getContentResolver().query(
                                                adruri, null, Addr2,
                                                destinationArgs.toArray(new String[0]), null);
                                if (curadr.getCount() != 0) {
                                    al2.add(thread_id);
                                }
                                curadr.close();
                            } while (cur.moveToNext());
                        }
                        // 将带重复的id去重
                        removeDuplicate(al2);
                        // The destination ids are intersected with the result of the sender and
                        // callback filters, or stand alone if neither filter was given.
                        if (isFrom) {
                            if(al5 != null && al5.size() != 0
                                    && al2 != null && al2.size() != 0){
                                for (int i = 0; i < al2.size(); i++) {
                                    if (al5.contains(al2.get(i))) {
                                        al6.add(al2.get(i));
                                    }
                                }
                            }
                        } else {
                            isFrom = true;
                            al6 = al2;
                        }
                    }
                }
                // a sender or callback filter alone passes its ids on
                if (callbackStr == null || callbackStr.trim().length() == 0) {
                    al5 = al1;
                }
                // When only a destination filter was given, al6 was already set from al2 above and
                // is kept.
                if (destinationStr == null || destinationStr.size() == 0) {
                    al6 = al5;
                }
                cur.close();
            }
            
            // A filter group that wasn't given takes no part in the intersections.
            if (tag1 || isFrom) {
                // For example, attachment ids [4, 9] and address ids [9, 12] give [9]; with only
                // an attachment filter the result is [4, 9].
                mixList = tag1 && isFrom ? mixArraryList(al6, al4) : (tag1 ? al4 : al6);
            }

            // 第三步匹配其他条件
            String combine = new String("1 = 1");
            ArrayList<String> combineArgs = new ArrayList<String>();
            boolean isCombine = false;
            String combined = new String();
            ArrayList<String> al7 = new ArrayList<String>();
            if (messageIdStr != null) {
                if (messageIdStr.trim().length() > 0) {
                    combine += " and _id like ?";
                    combineArgs.add("%" + messageIdStr + "%");
                    isCombine = true;
                }
            }
            if (subjectStr != null) {
                if (subjectStr.trim().length() > 0) {
                    combine += " and sub like ?";
                    combineArgs.add("%" + subjectStr + "%");
                    isCombine = true;
                }
            }
            if (isReadStr != null) {
                if (isReadStr.trim().length() > 0) {
                    combine += " and read like " + "'%" + isReadStr
                            + "%'";
                    isCombine = true;
                }
            }
            if (validityPeriodHoursInt != null) {
                combine += " and exp like " + "'%" + validityPeriodHoursInt
                        + "%'";
                isCombine = true;
            }
            if (date != 0) {
                combine += " and date like " + "'%" + date + "%'";
                isCombine = true;
            }
            if (isCombine) {
                // The box URI limits the matches to the chosen box, and each matching _id is
                // collected in al7.
                cur = this.mContext.getContentResolver().query(uri1, null, combine,
                        combineArgs.toArray(new String[0]), null);
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    do {
                        combined = cur.getString(cur.getColumnIndex("_id"));
                        al7.add(combined);
                    } while (cur.moveToNext());
                    cur.close();
                }
            }

            // 第四步与第三步匹配出来的消息取交集
            ArrayList<String> al8 = new ArrayList<String>();
            // When filters from the first two steps were given, the ids found by step three are
            // intersected with them. For example, mixList [9] and al7 [2, 9] give [9]; if step
            // three matched nothing, the result is empty.
            al8 = (tag1 || isFrom) && isCombine ? mixArraryList(mixList, al7) : (isCombine ? al7 : mixList);

            // 第五步取出所有的消息
            if (al8.size() == 0 || al8 == null) {
                // no message for this condition
            } else {
                for (int i = 0; i < al8.size(); i++) {
                    // Each id is looked up again on its own, and the cursor is moved to that
                    // single row before getMessageData reads it.
                    Cursor cursmp = this.mContext.getContentResolver().query(uri1,
                            null, "_id like ?",
                            new String[] { al8.get(i) }, null);
                    cursmp.moveToFirst();
                    Message msg = new Message();
                    msg = getMessageData(cursmp);
                    cursmp.close();
                    msgList.add(msg);
                }
            }
            // The new result list replaces the list that was emptied at the start of the search.
            list = msgList;
            }
            JArrayMessage = new JavaArrayJSWrapper(list.toArray());
        }
        return JArrayMessage;
    }

    /**
     * Returns the elements of al1 that are also in al2, keeping al1's order and its duplicates.
     * For example, [3, 5, 3] and [3] give [3, 3]. A null or empty list on either side gives an
     * empty result, and neither input is changed.
     */
    public static ArrayList<String> mixArraryList(ArrayList<String> al1, ArrayList<String> al2) {
        ArrayList<String> al4 = new ArrayList<String>();
        if (al1 == null || al1.size() == 0 || al2 == null
                || al2.size() == 0) {
            return al4;
        } else {
            for (int i = 0; i < al1.size(); i++) {
                if (al2.contains(al1.get(i))) {
                    al4.add(al1.get(i));
                }
            }
            return al4;
        }
    }
    
    
    
    /**
     * Maps a folder name to a code, ignoring case: "INBOX" gives 1, "outbox" 2, "sentbox" 3,
     * "draft" 4 and "all" 5, and any other name gives 0. A null name throws, so every caller
     * checks for null before calling.
     */
    private int getIntType(String param) {
        int i = 0;
        if (param.equalsIgnoreCase("inbox")) {
            i = 1;
        }
        if (param.equalsIgnoreCase("outbox")) {
            i = 2;
        }
        if (param.equalsIgnoreCase("sentbox")) {
            i = 3;
        }
        if (param.equalsIgnoreCase("draft")) {// draft
            i = 4;
        }
        if (param.equalsIgnoreCase("all")) {
            i = 5;
        }
        return i;
    }



    
    public void sendMessage(Message msg) {
        Intent it = new Intent(Intent.ACTION_SEND); 
        it.putExtra("sms_body", "some text"); 
        it.putExtra(Intent.EXTRA_STREAM,   
                "file:///sdcard/test.jpeg");   
        it.setType("image/png");
        // The activity is started from Dummy.context, not from the mContext this instance holds.
        Dummy.context.startActivity(it); 
    }
    
}
