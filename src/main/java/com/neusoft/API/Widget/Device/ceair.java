/*
 * Exposes device helpers to a web widget. They keep a per-widget unsettled value in a shared text
 * file, open local files with a viewer chosen by extension, add or update a phone contact keyed by
 * an id, and start or stop PushService with parameters kept in shared preferences. Most methods
 * need _context, which the no-argument and WebView-only constructors leave null. setUnsettledNum
 * also needs widgetEntity, which only the (WidgetEntity, WebView) constructor sets. The config
 * file holds one line per widget in the form UUID{value; setUnsettledNum writes it, and
 * getUnsettledNum and getWidgetNum read it.
 */
package com.neusoft.API.Widget.Device;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.neusoft.API.Service.PushService;
import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ceair {

	private WidgetEntity widgetEntity = null;

	private Context _context = null;

	/**
	 * DeviceJS helper that openLocalFile uses to re-encode plain text files before opening them.
	 */
	private DeviceJS device = new DeviceJS();
	/**
	 * Set only by the (WidgetEntity, WebView) constructor.
	 */
	NeusoftWidget neusoftWidget = null;

	/**
	 * Keeps nothing from the view, so _context, widgetEntity and neusoftWidget all stay null.
	 */
	public ceair(WebView appView) {

	}

	public ceair() {
	}

	/**
	 * Sets only the context. That is enough for the file, contact and push methods, but not for
	 * setUnsettledNum, which also reads widgetEntity.
	 */
	public ceair(Context context) {

		_context = context;
	}

	/**
	 * The only constructor that sets widgetEntity and neusoftWidget. mWebView is static, so
	 * assigning it here also changes the view shared with generateInstance.
	 */
	public ceair(WidgetEntity widgetentity, WebView webView) {

		_context = webView.getContext();
		mWebView = webView;
		neusoftWidget = NeusoftWidget.generateInstance(mWebView);
		widgetEntity = widgetentity;
	}

	private static ceair instance = null;
	private static WebView mWebView;

	/**
	 * Builds the shared instance on the first call from the given view's context. Later calls
	 * return it unchanged and ignore their argument. The instance it builds has a null
	 * widgetEntity.
	 */
	public static ceair generateInstance(WebView webView) {

		if (instance == null) {

			Context context = Dummy.context;
			mWebView = webView;
			instance = new ceair(mWebView.getContext());
		}
		return instance;
	}

	/**
	 * setUnsettledNum
	 * 
	 * @param unsettledNum
	 * 
	 */
	public void setUnsettledNum(String unsettledNum) throws IOException { //获取该插件的UUID
		// 把插件UUID和未结账单拼装成：UUID{420
		String AssetUuid = widgetEntity.getStrUuid();
		//定义未结账单号的文件路径
		String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";
		// Rewrites the whole file. It first keeps every stored line whose UUID differs from this
		// widget's, then deletes the file and writes those lines followed by this widget's line.
		// Example: with A{3 and B{5 stored, a call from widget B with 7 leaves A{3 then B{7.
		java.io.File file = new java.io.File(path);
		// 其他插件的未结账单号保留，本插件的替换
		String[][] stored = file.exists() ? getUnsettledNum() : null;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; stored != null && i < stored.length; i++) {
			if (!stored[i][0].equals(AssetUuid)) {
				stringBuilder.append(stored[i][0]).append("{").append(stored[i][1]).append("\n");
			}
		}
		// 如果文件已存在，则将老文件删除
		if(file.exists()){
			// Deleting first matters because RandomAccessFile in rw mode does not truncate.
			// Writing shorter text over the old file would otherwise leave old trailing bytes
			// behind.
			file.delete();
		}
		RandomAccessFile RAFile = new RandomAccessFile(file, "rw");
		//写入
		stringBuilder.append(AssetUuid)
						.append("{")
						.append(unsettledNum).append("\n");
		// getBytes uses the platform default charset, the same one FileReader uses when
		// getUnsettledNum reads the file back.
		RAFile.write(stringBuilder.toString().getBytes());
		RAFile.close();
	}

	/**
	 * getUnsettledNum
	 * 
	 * @return UUID and number pairs, or null if a line has no '{'
	 * 
	 */
	public String[][] getUnsettledNum() throws IOException {
		//定义未结账单号的文件路径
		String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";	
		//定义文件中行数
		int rowNum=0;
		// A missing file throws FileNotFoundException from the reader opened below, and it
		// propagates as IOException. An empty file yields a zero-length array.
		int loc=0;
		//打开文件
		BufferedReader  bufferedReader = new BufferedReader (new FileReader(path));
		String lineStr ="";
        // This first pass only counts lines so the array can be sized. The file is then reopened
        // for a second pass that fills the array.
        while((lineStr = bufferedReader.readLine())!= null){
        	//遍历文件，得到文件的行数
        	rowNum++;
        }
        // One row per line, holding the text before the first '{' and the text after it. For
        // example, "abc{42" gives {"abc", "42"}.
        String[][] UuidAndNum = new String[rowNum][2];
        //关闭文件
        bufferedReader.close();
    	//打开文件
		BufferedReader  bufferedReader1 = new BufferedReader (new FileReader(path));
		int num = 0;
		String lineStr1 ="";
		while((lineStr1 = bufferedReader1.readLine())!= null){
			// Splits at the first '{' only, so a value that itself contains '{' stays intact in
			// the second column.
			loc=lineStr1.indexOf('{'); 
			if(loc!=-1){
				String getUuid = lineStr1.substring(0, loc);
				String getNum = lineStr1.substring(loc+1);	
				UuidAndNum[num][0] = getUuid;
				UuidAndNum[num][1] = getNum;
				num++;
			}else{
				// A single line without '{', including a blank line, discards all rows read so far
				// and makes the whole result null.
				UuidAndNum = null;
				break;
			}
		}
        return UuidAndNum;
	}

	
	/**
	 * getWidgetNum
	 * 
	 * @return number of lines in the config file
	 * 
	 */
	public int getWidgetNum(){
		//定义未结账单号的文件路径
		String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";	
		//定义文件中行数
		int rowNum=0;
		//打开文件
		BufferedReader  bufferedReader = null;
		try {
			// A missing file is caught here and leaves the reader null, so the method returns 0
			// instead of throwing.
			bufferedReader = new BufferedReader (new FileReader(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (bufferedReader == null) {
			return rowNum;
		}
		String lineStr ="";
		try {
			// Counts every line, including blank or malformed ones that would make getUnsettledNum
			// return null.
			while((lineStr = bufferedReader.readLine())!= null){
				//遍历文件，得到文件的行数
				rowNum++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rowNum;
	}
	
	

	/**
	 * Chooses a charset name from the first two bytes, defaulting to "GBK" when the array is
	 * shorter than two or nothing matches. Java bytes are signed, which is why the markers listed
	 * below appear as negative literals. Only the first two bytes of the UTF-8 marker are checked.
	 */
	public String getEncoding(byte[] head) {
		String code = "GBK";
		// | 239| 187| 191|UTF8
		// | 255| 254|Unicode
		// | 254| 255|UTF-16BE
		// | xx| xx|GBK
		if (head.length >= 2) {
			if (head[0] == -17 && head[1] == -69)// = 0xEF 0xBB)
			{
				code = "UTF8";
			} else if (head[0] == -1 && head[1] == -2) {
				code = "UNICODE";
			} else if (head[0] == -2 && head[1] == -1) {
				code = "UTF-16BE";
			}
		}
		return code;
	}

	/**
	 * Detects the file's charset from its first two bytes.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public String setFileCharset(java.io.File file) throws IOException {
		// Opens the file in rw mode only to read from it. That mode creates the file when the path
		// does not exist, leaving it empty. Any file shorter than two bytes keeps the "GBK"
		// default.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		byte[] head = new byte[2];
		String charset = "GBK";
		int len = 0;
		len = raf.read(head, 0, 2);
		if (len == 2) {
			charset = getEncoding(head);
		}
		raf.close();
		return charset;
	}

	public String readFileData(String fileName) {
		// Stays "" when opening or reading throws, because the catch only prints the stack trace.
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);

			// For a FileInputStream, available() gives the bytes left in the file, so the buffer
			// is sized for the whole file and filled by one read call.
			int lenght = fin.available();

			byte[] buffer = new byte[lenght];
			fin.read(buffer);

			// Always decodes as GB2312, whatever setFileCharset would report for the file.
			res = EncodingUtils.getString(buffer, "GB2312");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Opens a local file with a matching viewer application.
	 * 
	 * @param url
	 * @throws Exception
	 */
	public void openLocalFile(String url) throws Exception {
		Log.e("ceair", "url:" + url);
		// A null url or a path that does not exist does nothing and shows no message.
		if (url != null) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);

			java.io.File f = new java.io.File(url);
			if (f.exists()) {
				
				String type = getMIMEType(f);

				// text files are rewritten as UTF-8 before opening
				if (type.equals("text/plain")) {
					// For plain text, the file is read through DeviceJS with "unicode" using its
					// byte length, and that read handle is closed and deleted. The same path is
					// then opened with "UTF-8" and the content written back, so the file on disk
					// is changed before the viewer sees it.
					java.io.File updateFile = new java.io.File(url);
					long fileLength = updateFile.length();
					java.io.File fileReadUCS = device.openFile(url, 0, "unicode");

					String strContentUCS = device.readFile(fileReadUCS,	(int) fileLength);
					device.closeFile(fileReadUCS);
					fileReadUCS.delete();			

					java.io.File fileWriteUTF8 = device.openFile(url, 0, "UTF-8");
					device.writeFile(fileWriteUTF8, strContentUCS);
					device.closeFile(fileWriteUTF8);
				}

				intent.setDataAndType(Uri.fromFile(f), type);
				try {
					_context.startActivity(intent);
				} catch (Exception e) {
					// Any failure to start an activity, such as no app for the type, shows a short
					// toast instead of propagating.
					Toast.makeText(_context, R.string.open_file_error_key, 0).show();
				}
			}
		}

	}

	private String getMIMEType(java.io.File f) {

		String type = "";

		String fName = f.getName();
		// Takes the text after the last dot, lowercased, so "Report.PDF" gives "pdf". A name
		// without a dot makes lastIndexOf return -1, so the substring starts at 0 and the whole
		// name is used.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (WebWidgetView.isQuickofficeInstall == 1) { // QuickOffice已安装
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav")) {
				type = "audio";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video";
			} else if (end.equals("jpg") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")
					|| end.equals("gif")) {
				type = "image";
			} else if (end.equals("doc") || end.equals("dot")) {
				return "application/msword";
			} else if (end.equals("ppt") || end.equals("pot")
					|| end.equals("pps")) {
				return "application/vnd.ms-powerpoint";

			} else if (end.equals("xls")) {
				return "application/vnd.ms-excel";
			} else if (end.equals("docx")) {
				return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			} else if (end.equals("dotx")) {
				return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";

			} else if (end.equals("xlsx")) {
				return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			} else if (end.equals("pptx")) {
				return "application/vnd.openxmlformats-officedocument.presentationml.presentation";

			} else if (end.equals("txt")) {
				return "text/plain";
			} else if (end.equals("pdf")) {
				return "application/pdf";
			} else {
				type = "*";
			}
		} else { // QuickOffice未安装
			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav")) {
				type = "audio";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video";
			} else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp")) {
				type = "image";
			} else if (end.equals("txt")) {
				return "text/plain";
			} else {
				type = "*";
			}
		}
		// Reached only by branches that set a major type; the explicit returns above skip this
		// suffix.
		type += "/*";
		return type;

	}

	/**
	 * addContact
	 * 
	 * @return 1 if the manager has not returned, otherwise 0
	 */
	public int addContact(String id, String name, String dept,
			String mobilePhone, String officePhone, String fax, String mail) {

		// Manager 没有返回时，不允许进行添加联系人操作，如直接点击“通讯录”
		if (WebWidgetView.isManagerBack == false) {
			// Returns 1 without touching contacts while WebWidgetView.isManagerBack is false.
			// Every other path returns 0.
			return 1;
		}
		//Manager已返回
		else{
			ContentValues values = new ContentValues();
			
			Cursor cn = null;

			// Existing contacts are found by an Organization data row whose COMPANY equals id. The
			// insert branch below writes id into that same column.
			String selection = ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'" + " AND "
					+ ContactsContract.CommonDataKinds.Organization.COMPANY + "=?";
			String[] selectionArgs = {id};
			cn = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
								null, selection, selectionArgs, null);

			int nCount = cn.getCount();
			// An empty id always takes the insert branch, even when rows match, so every call with
			// "" creates another contact.
			if(!id.equals("") && nCount != 0){//已经有了相同编号的联系人

				// For each matching Organization row, the raw contact it belongs to is updated
				// field by field: given name, title, work email, and mobile, work and work-fax
				// numbers.
				while (cn.moveToNext()) {
					String equlID = cn.getString(cn.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));

					// sleMIME filters Data rows by _id. Photo._ID and the other _ID constants used
					// here all name that column, and each update below passes the _id of the row
					// being changed.
					String sleMIME = ContactsContract.CommonDataKinds.Organization._ID + "=?";
					String[] selParam = new String[] { equlID };

					// RAW_CONTACT_ID links this organisation row to the name, email and phone rows
					// queried below.
					String equlRawID = cn.getString(cn.getColumnIndex(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID));
					String[] selectionArgsRaw = {equlRawID};

					//更新姓名
					String selectionName = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'" + " AND "
							+ ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=?";
					Cursor cnName = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionName, selectionArgsRaw, null);

					// A field is changed only where a row of that kind already exists; on update,
					// a missing row, such as having no work email, is not created.
					if (cnName.getCount() > 0) {
						while (cnName.moveToNext()) {
							// 获得refid
							String equlIDName = cnName.getString( cnName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID));
							// 更新
							String[] selParamName = new String[] { equlIDName };

							// Each update runs as its own one-operation batch, so a failure is
							// printed and the remaining updates still run.
							ArrayList<ContentProviderOperation> opsName = new ArrayList<ContentProviderOperation>();
							opsName.add(
									ContentProviderOperation
											.newUpdate(ContactsContract.Data.CONTENT_URI)
											.withSelection(sleMIME, selParamName)
											.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name)
										.build());
							try {
								this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opsName);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}

						}
						cnName.close();
					}
					
					//更新职位
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					// The title update targets the matched organisation row itself and also resets
					// its type to TYPE_WORK.
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
									.withSelection(sleMIME, selParam)
									.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, dept)
									.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
								.build());
					try {
						this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					
					//更新邮件地址				
					String selectionEmail = ContactsContract.CommonDataKinds.Email.MIMETYPE + "='"
														+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + " AND "
														+ ContactsContract.CommonDataKinds.Email.TYPE
														+ " like " + ContactsContract.CommonDataKinds.Email.TYPE_WORK	+ " AND "
														+ ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + "=?";
					// TYPE is compared with like against the numeric TYPE_WORK constant, so only
					// this raw contact's work emails are rewritten and other emails keep their
					// values.
					Cursor cnEmail = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionEmail, selectionArgsRaw, null);

					if (cnEmail.getCount() > 0) {
						while (cnEmail.moveToNext()) {
							// id
							String equlIDEmail = cnEmail.getString(cnEmail.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));
							// 更新
							String[] selParamEmail = new String[] { equlIDEmail };

							ArrayList<ContentProviderOperation> opsEmail = new ArrayList<ContentProviderOperation>();
							opsEmail.add(
									ContentProviderOperation .newUpdate(ContactsContract.Data.CONTENT_URI)
												.withSelection(sleMIME, selParamEmail)
												.withValue(ContactsContract.CommonDataKinds.Email.DATA, mail)
										.build());
							try {
								this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opsEmail);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}

						}
						cnEmail.close();
					}
					
					//更新电话
					String selectionMobile = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
															+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + " AND "
															+ ContactsContract.CommonDataKinds.Phone.TYPE
															+ " like " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + " AND "
															+ ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";
					String selectionOffice = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
															+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + " AND "
															+ ContactsContract.CommonDataKinds.Phone.TYPE
															+ " like " + ContactsContract.CommonDataKinds.Phone.TYPE_WORK + " AND "
															+ ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";
					String selectionFax = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
															+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + " AND "
															+ ContactsContract.CommonDataKinds.Phone.TYPE
															+ " like " + ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK + " AND "
															+ ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";
					
					// The mobile, work and work-fax queries differ only in the Phone TYPE they
					// match, and each writes its own argument as the new number.
					Cursor cnMobilePhone = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionMobile, selectionArgsRaw, null);
					if (cnMobilePhone.getCount() > 0) {
						while (cnMobilePhone.moveToNext()) {
							String equlIDMobile = cnMobilePhone.getString(cnMobilePhone.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));
							String[] selParamMobile = new String[] { equlIDMobile };
							
							ArrayList<ContentProviderOperation> opsMobile = new ArrayList<ContentProviderOperation>();
							opsMobile.add(ContentProviderOperation
									.newUpdate(ContactsContract.Data.CONTENT_URI)
										.withSelection(sleMIME, selParamMobile)
										.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobilePhone)
									.build());
							try {
								this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,opsMobile);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}

						}
						cnMobilePhone.close();
					}
					
					Cursor cnOffice = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionOffice, selectionArgsRaw, null);
					if (cnOffice.getCount() > 0) {
						while (cnOffice.moveToNext()) {

							String equlIDOffice = cnOffice.getString(cnOffice.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));

							String[] selParamOffice = new String[] { equlIDOffice };
							ArrayList<ContentProviderOperation> opsOffice = new ArrayList<ContentProviderOperation>();
							opsOffice.add(ContentProviderOperation
									.newUpdate(ContactsContract.Data.CONTENT_URI)
										.withSelection(sleMIME, selParamOffice)
										.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, officePhone)
									.build());

							try {
								this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,opsOffice);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}

						}
						cnOffice.close();
					}
					
					Cursor cnFax = this._context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionFax, selectionArgsRaw, null);
					if (cnFax.getCount() > 0) {
						while (cnFax.moveToNext()) {

							String equlIDFax = cnFax.getString(cnFax.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID));

							String[] selParamFax = new String[] { equlIDFax };
							ArrayList<ContentProviderOperation> opsFax = new ArrayList<ContentProviderOperation>();
							opsFax.add(ContentProviderOperation
									.newUpdate(ContactsContract.Data.CONTENT_URI)
									.withSelection(sleMIME, selParamFax)
									.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax)
									.build());

							try {
								this._context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,opsFax);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}

						}
						cnFax.close();
					}
				}
				// cn is closed only after every match is processed. This branch returns 0 even
				// when individual batches fail.
				cn.close();
				return 0;
			}
			
			else{// 没有相同编号 直接增加联系人
				// Aggregation is disabled so the new raw contact is not merged with an existing
				// contact that has similar data.
				values.put(ContactsContract.RawContacts.AGGREGATION_MODE,
						ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
				Uri rawContactUri = this._context.getContentResolver().insert(
						ContactsContract.RawContacts.CONTENT_URI, values);
				// parseId reads the new row id from the returned URI, and every data row inserted
				// below points to it through RAW_CONTACT_ID.
				long rawContactId = ContentUris.parseId(rawContactUri);
				// values is cleared between inserts so that no column from one data row carries
				// into the next.
				values.clear();

				// 2-1 raw_contact_id 向数据表插入name
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,name); 
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();

				// 2-2 raw_contact_id 向数据表插入phone：method_mobile
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,mobilePhone); // 号码
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE); // 类型
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();
				
				// 2-3 raw_contact_id 向数据表插入phone：method_work
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,officePhone); // 号码
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_WORK); // 类型
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();

				// 2-4 raw_contact_id 向数据表插入phone：method_work_fax
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,fax); // 号码
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK); // 类型
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();

				// 2-5 raw_contact_id 向数据表插入机构
				values.put(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				// id goes into COMPANY, the column the lookup above searches. A later call with
				// the same non-empty id therefore updates this contact instead of adding another.
				values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, id); // 编号
				values.put(ContactsContract.CommonDataKinds.Organization.TITLE,dept); // 部门
				values.put(ContactsContract.CommonDataKinds.Organization.TYPE,ContactsContract.CommonDataKinds.Organization.TYPE_WORK); // ContactsContract.Data.DATA2
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();

				// 2-6 raw_contact_id 向数据表插入邮件：method_work
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA,mail); // 邮件
				values.put(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_WORK); 
				this._context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				return 0;
			}
		}
	}	
	//增量提醒插件 开始

		public static final String PRENAME = "pushServicePreference";

		/**
		 * 
		 * setPushParam 制定 增量提醒 书写参数
		 */
		public void setPushParam(String url, String data, String interval,
				String num, String notify) 
		{
			// Stores each parameter as a string under its own key. An empty string ends up
			// removing the key, as setPreferenceForKey shows.
			setPreferenceForKey("url", url);
			setPreferenceForKey("data", data);
			setPreferenceForKey("interval", interval);
			setPreferenceForKey("num", num);
			setPreferenceForKey("notify", notify);
			
		}

		/**
		 * 
		 * startPush 启动 增量提醒 服务
		 */
		public void startPush() {
			Intent service = new Intent(this._context, PushService.class);
			// The stop flag is cleared before starting, so the preference reads "0" while the
			// service runs.
			setPreferenceForKey("stopflag", "0");
			// A running service is stopped first, so startService begins a new instance rather
			// than delivering the intent to the one already running.
			if (isrunserviceWorked()) {
				this._context
						.stopService(new Intent(this._context, PushService.class));
			}
			this._context.startService(service);

		}

		/**
		 * 
		 * stopPush 停止 增量提醒 服务
		 */
		public void stopPush() {
			setPreferenceForKey("stopflag", "1");// 点击停止后设置停止标志
			Intent service = new Intent(this._context, PushService.class);
			// The service is stopped only if it is listed as running, but the stop flag above is
			// written either way.
			if (isrunserviceWorked()) {
				this._context
						.stopService(new Intent(this._context, PushService.class));
			}

		}

		/**
		 * 
		 * preferenceForKey 取出某键对应的值
		 * 
		 */
		public String preferenceForKey(String key) {
			SharedPreferences settings = _context.getApplicationContext()
					.getSharedPreferences(PRENAME, Context.MODE_PRIVATE);
			// A missing key and an empty value both come back as "undefined", so callers cannot
			// tell the two apart.
			String value = settings.getString(key, "");
			if (value.equals("")) {
				value = "undefined";
			}
			return value;
		}

		/**
		 * setPreferenceForKey 存入某健的值
		 */
		public void setPreferenceForKey(String key, String paval) {
			SharedPreferences settings = _context.getApplicationContext()
					.getSharedPreferences(PRENAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, paval);
			editor.commit();
			// commit writes synchronously. An empty value is then removed, so storing "" acts like
			// deleting the key and makes preferenceForKey return "undefined".
			if (settings.getString(key, "").equals("")) {
				editor.remove(key);
				editor.commit();
			}

		}

		/** 查看服务是否正在运行 */
		protected boolean isrunserviceWorked() {
			ActivityManager myManager = (ActivityManager) _context
					.getApplicationContext().getSystemService(
							Context.ACTIVITY_SERVICE);
			// Looks at no more than 30 running services. PushService counts as running only if it
			// is among them, matched by its full class name.
			List<ActivityManager.RunningServiceInfo> runningService = myManager
					.getRunningServices(30);
			for (int i = 0; i < runningService.size(); i++) {
				String servicename = runningService.get(i).service
						.getClassName().toString();
				if (servicename.equals(PushService.class.getName())) {
					return true;
				}
			}
			return false;
		}
		
		//增量提醒插件结束
		
	}
