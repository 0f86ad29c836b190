package com.neusoft.widgetmanager.common.util;

import android.graphics.Color;

/**
 * Constants interface: every field is implicitly public static final, even where a keyword is left
 * out. Primitive and String constants are inlined into the classes that use them when those are
 * compiled, so changing a value here takes effect only after every user is recompiled.
 */
public interface Constants {
	///////// 公网
	public static final String INTERNET_URL = "http://portal.example";
	///////// 内网
	public static final String INTRANET_URL = "http://10.10.57.221:8888";

	/**
	 * Platform intent action that opens the APN settings screen.
	 */
	public static final String SETTINGS_APN_SETTINGS = "android.settings.APN_SETTINGS";
	public final static String FILETEMPPATH = "temppath";
	public final static String TMP_PATH = "tmp";
	/**
	 * Taken as a full match, this accepts names that end in a parenthesised number. "report(2)"
	 * matches; "report(2).txt" and "report()" do not.
	 */
	public final static String FILENAME_REGEX = ".*\\(\\d+\\)";
	public final static int PEROID = 0;

	/**
	 * "Wiget" is part of the key text. Every reader and writer must use this constant, not a
	 * retyped key.
	 */
	public final static String WIDGETMANAGERFRAME_CONTENTVIEW_WIDTH = "WigetManagerFrame.ContentView.Width";
	public final static String WIDGETMANAGERFRAME_CONTENTVIEW_HEIGHT = "WigetManagerFrame.ContentView.Height";

	public final static String C_ERROR_SDCARD_NOT_EXIST = "SD卡不存在，创建本地文件失败";
	/**
	 * Platform action for incoming SMS broadcasts.
	 */
	public final static String HIPPO_SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Custom broadcast actions must match the action a receiver registers for, character for
	 * character.
	 */
	public static final String WIDGET_UPDATE_BROAD = "widget.update";


	/**
	 * file separator unix prompt
	 * 
	 */
	public static final char FILE_SEPARATOR_UNIX = '/';
	/**
	 * file separator windows prompt
	 * 
	 */
	public static final char FILE_SEPARATOR_WIN = '\\';
	/**
	 * java standard file separator prompt
	 * 
	 */
	public static final char FILE_SEPARATOR_STD = FILE_SEPARATOR_UNIX;
	/**
	 * file separator in string mode
	 */
	public static final String FILE_SEPARATOR = "/";
	/**
	 * dot of filename prompt prompt
	 */
	public static final String FILE_DOT = ".";
	/**
	 * Constant of resource type file
	 */
	public static final char C_TYPE_FILE = '0';
	/**
	 * Constant of resource type directory
	 */
	public static final char C_TYPE_DIRECTORY = '1';

	/**
	 * js codec: GF
	 */
	public static final String C_STR_CODEC_GF = "GF";
	/**
	 * js codec: GF decode String
	 */
	public static final String C_STR_CODEC_GF_DECODE = "q8SNhRZDmOXQKAIVwo7dWiBCaxFY0Hf6zslnLcy59Mtr1GjkgUEbPJT23uve4p";

	/**
	 * js codec: GF encode String
	 */
	public static final String C_STR_CODEC_GF_ENCODE = "q8SNhRZDmOXQKAIVwo7dWiBCaxFY0Hf6zslnLcy59Mtr1GjkgUEbPJT23uve4p";

	/**
	 * js codec: AES128
	 */
	public static final String C_STR_CODEC_AES128 = "AES128";

	/**
	 * js codec: GF decode byte[]
	 */
	public static byte C_CODEC_GF_DECODE[] = C_STR_CODEC_GF_DECODE.getBytes();
	/**
	 * js codec: GF encode byte[]
	 */
	public static byte C_CODEC_GF_ENCODE[] = C_STR_CODEC_GF_ENCODE.getBytes();

	/**
	 * js codec: encode file ext
	 */
	public static final String C_STR_CODEC_ENCODE_FILE_EXT = ".nems";
	/**
	 * js codec: encode file ext length
	 */
	public static final int C_CODEC_ENCODE_FILE_EXT_LEN = C_STR_CODEC_ENCODE_FILE_EXT
			.length();
	/**
	 * js codec: control file ext
	 */
	public static final String C_STR_CODEC_CONTROL_FILE_EXT = ".ctl";
	/**
	 * js codec: control file ext length
	 */
	public static final int C_CODEC_CONTROL_FILE_EXT_LEN = C_STR_CODEC_CONTROL_FILE_EXT
			.length();

	/**
	 * js network: user agent
	 */
	public static final String USER_AGENT = "android";
	/**
	 * js network: user agent
	 */
	public static final String USER_AGENT22 = "android";
	/**
	 * js network: download user agent
	 */
	public static final String C_STR_DOWNLOAD_USER_AGENT = "User-Agent";
	/**
	 * js network: upload user agent
	 */
	public static final String C_STR_UPLOAD_USER_AGENT = "User-Agent";
	/**
	 * js network: download file name
	 */
	public static final String C_STR_DOWNLOAD_DEFNAME = "download.wgt";
	/**
	 * js network: download file path
	 */
	public static final String C_STR_DOWNLOAD_DEFPATH = "/widget/download";
	/**
	 * js network: download tmp file prefix
	 */
	public static final String C_STR_DOWNLOAD_PREFIX = "download.";
	/**
	 * js network: download tmp file suffix
	 */
	public static final String C_STR_DOWNLOAD_SUFFIX = ".tmp";
	/**
	 * js network: upload file id
	 */
	public static final String C_STR_UPLOAD_MESSAGE_ID = "message-id";
	/**
	 * js network: upload file name
	 */
	public static final String C_STR_UPLOAD_FILE_NAME = "file-name";
	/**
	 * js network: upload file imei
	 */
	public static final String C_STR_UPLOAD_FILE_IMEI = "file-imei";
	/**
	 * js network: javascript
	 */
	public static final String C_STR_JAVASCRIPT_SCHEMA = "javascript:";
	/**
	 * widget scheme
	 */
	public static final String C_STR_WIDGET_SCHEMA = "widget:";
	/**
	 * system scheme
	 */
	public static final String C_STR_SYSTEM_SCHEMA = "system:";
	/**
	 * file scheme
	 */
	public static final String C_STR_FILE_SCHEMA = "file:";
	/**
	 * package scheme
	 */
	public static final String C_STR_PACKAGE_SCHEMA = "package:";
	/**
	 * sdcard scheme
	 */
	public static final String C_STR_SDCARD_SCHEMA = "sdcard:";
	/**
	 * line feed
	 */
	public static final String C_STR_LINE_FEED = "\n";
	/**
	 * config path name
	 */
	public static final String CONF_PATH = "config";
	/**
	 * widget path name
	 */
	public static final String WIDGET_PATH = "biwidgets";
	/**
	 * database name
	 */
	public static final String WIDGETMANAGER_DATABASE_NAME = "widgetManager";
	/**
	 * database version
	 */
	public static final int WIDGETMANAGER_DATABASE_VERSION = 0;

	/**
	 * install widget datagridview
	 */
	public static final int UPDATE_WIDGET_DATAGRIDVIEW = 0;
	/**
	 * install widget dockgridview
	 */
	public static final int UPDATE_WIDGET_DOCKGRIDVIEW = 1;
	public static final String UPDATE_WIDGET_FLAG = "gridviewflag";
	/**
	 * javascript object name: nems
	 */
	public static final String C_STR_JSOBJ_NEMS = "NemsNems";
	/**
	 * javascript object name: cache
	 */
	public static final String C_STR_JSOBJ_CACHE = "NemsCache";
	/**
	 * javascript object name: http file download
	 */
	public static final String C_STR_JSOBJ_HTTPFILEDOWNLOAD = "NemsHttpFileDownload";
	/**
	 * javascript object name: http file upload
	 */
	public static final String C_STR_JSOBJ_HTTPFILEUPLOAD = "NemsHttpFileUpload";
	/**
	 * javascript object name: http range file download
	 */
	public static final String C_STR_JSOBJ_RANGE_HTTPFILEDOWNLOAD = "NemsHttpRangeFileDownload";
	/**
	 * javascript object name: http range file upload
	 */
	public static final String C_STR_JSOBJ_RANGE_HTTPRANGEFILEUPLOAD = "NemsHttpRangeFileUpload";
	/**
	 * javascript object name: wap push
	 */
	public static final String C_STR_JSOBJ_WAP_PUSH = "NemsWapPush";
	/**
	 * javascript function name: java call js
	 */
	public static final String C_STR_JSFUNC_JAVA_CALL_JS = "NemsJavaJsBridge";
	/**
	 * javascript function name: js call java
	 */
	public static final String C_STR_JSFUNC_JS_CALL_JAVA = "NemsJsJavaBridge";
	/**
	 * javascript function name: parseInt
	 */
	public static final String C_STR_JSFUNC_PARSEINT = "NemsJsCvParseInt";
	/**
	 * javascript function name: split string
	 */
	public static final String C_STR_JSFUNC_SPLITSTR = "NemsJsCvSplitStr";
	/**
	 * javascript object name: array
	 */
	public static final String C_STR_JSOBJS_ARRAY = "NemsObjectManager";
	/**
	 * javascript object count name
	 */
	public static final String C_STR_JSOBJS_COUNT = "NemsObjectId";
	/**
	 * javascript max subscribe
	 */
	public static final int C_JSOBJS_ININO = 100;
	/**
	 * javascript nems function: install widget
	 */
	public static final int C_NEMS_INSTALL_WIDGET = 10002;
	/**
	 * javascript nems function: get_folder_filenames
	 */
	public static final int C_NEMS_GET_FOLDERFILENAMES = 10003;
	/**
	 * javascript nems function: quit widget
	 */
	public static final int C_NEMS_QUIT_WIDGET = 10004;
	/**
	 * javascript nems function: exec
	 */
	public static final int C_NEMS_EXEC = 10005;
	/**
	 * javascript nems function: getvalue
	 */
	public static final int C_NEMS_GETVALUE = 10006;
	/**
	 * javascript nems function: setvalue
	 */
	public static final int C_NEMS_SETVALUE = 10007;
	/**
	 * javascript nems function: client specific call
	 */
	public static final int C_NEMS_CEAIR = 10008;

	/**
	 * javascript network: connect cm
	 */
	public static final int C_NET_CONNECT_CM = 200;
	/**
	 * javascript network: connect cm net
	 */
	public static final int C_NET_CONNECT_CMNET = 201;
	/**
	 * javascript network: connect cm wap
	 */
	public static final int C_NET_CONNECT_CMWAP = 202;
	/**
	 * javascript network: connect ct
	 */
	public static final int C_NET_CONNECT_CT = 300;
	/**
	 * javascript network: connect ct net
	 */
	public static final int C_NET_CONNECT_CTNET = 301;
	/**
	 * javascript network: connect ct wap
	 */
	public static final int C_NET_CONNECT_CTWAP = 302;
	/**
	 * javascript network: connect uni
	 */
	public static final int C_NET_CONNECT_UNI = 400;
	/**
	 * javascript network: connect uni net
	 */
	public static final int C_NET_CONNECT_UNINET = 401;
	/**
	 * javascript network: connect uni wap
	 */
	public static final int C_NET_CONNECT_UNIWAP = 402;
	/**
	 * javascript network: connect wifi
	 */
	public static final int C_NET_CONNECT_WIFI = 1;
	/**
	 * javascript network: connect is mobile
	 */
	public static final int C_NET_CONNECT_MOBILE = 2;
	/**
	 * javascript network: network disconnect
	 */
	public static final int C_NET_DISCONNECT = -1;
	/**
	 * javascript network: connect timeout
	 */
	public static final int NET_CONNECT_TIMEOUT = 20 * 1000;
	/**
	 * javascript network: response timeout
	 */
	public static final int NET_TIMEOUT = 20 * 1000;
	/**
	 * javascript network: retry times
	 */
	public static final int NET_RETRY_TIMES = 10;

	/**
	 * Actions：Find
	 */
	public static final int C_ACT_FIND = 0;
	/**
	 * javascript normal function: cache
	 */
	public static final int C_CACHE_CLASS = 150001;
	/**
	 * javascript normal function: write cache
	 */
	public static final int C_CACHE_WRITE_CACHE = 150002;
	/**
	 * javascript normal function: read cache
	 */
	public static final int C_CACHE_READ_CACHE = 150003;
	/**
	 * javascript normal function: get path
	 */
	public static final int C_CACHE_GET_PATH = 150004;
	/**
	 * javascript normal function: download
	 */
	public static final int C_DOWNLOAD_CLASS = 20001;
	/**
	 * javascript normal function: download file
	 */
	public static final int C_DOWNLOAD_DOWNLOAD_FILE = 20002;
	/**
	 * javascript normal function: download file cancel
	 */
	public static final int C_DOWNLOAD_DOWNLOAD_FILE_CANCEL = 20003;
	/**
	 * javascript normal function: download callback onprogress
	 */
	public static final int C_DOWNLOAD_ON_PROGRESS = 20004;
	/**
	 * javascript normal function: download callback oncomplete
	 */
	public static final int C_DOWNLOAD_ON_COMPLETE = 20005;
	/**
	 * javascript normal function: download callback onfailed
	 */
	public static final int C_DOWNLOAD_ON_FAILED = 20006;
	/**
	 * javascript normal function: upload
	 */
	public static final int C_UPLOAD_CLASS = 30001;
	/**
	 * javascript normal function: upload file
	 */
	public static final int C_UPLOAD_UPLOAD_FILE = 30002;
	/**
	 * javascript normal function: upload file cancel
	 */
	public static final int C_UPLOAD_UPLOAD_FILE_CANCEL = 30003;
	/**
	 * javascript normal function: upload callback onprogress
	 */
	public static final int C_UPLOAD_ON_PROGRESS = 30004;
	/**
	 * javascript normal function: upload callback oncomplete
	 */
	public static final int C_UPLOAD_ON_COMPLETE = 30005;
	/**
	 * javascript normal function: upload callback onfailed
	 */
	public static final int C_UPLOAD_ON_FAILED = 30006;
	/**
	 * javascript normal function: wap push
	 */
	public static final int C_WAPPUSH_CLASS = 140001;
	/**
	 * javascript normal function: wappush start push
	 */
	public static final int C_WAPPUSH_START_WAP_PUSH = 140002;
	/**
	 * javascript normal function: wappush stop push
	 */
	public static final int C_WAPPUSH_STOP_WAP_PUSH = 140003;
	/**
	 * javascript normal function: wappush on filenotify
	 */
	public static final int C_WAPPUSH_ON_FILENOTIFY = 140004;
	/**
	 * javascript normal function: wappush regwappush push
	 */
	public static final int C_WAPPUSH_REG_WAP_PUSH = 140005;
	/**
	 * javascript range function: download file
	 */
	public static final int C_RANGE_DOWNLOAD_DOWNLOAD_FILE = 40002;
	/**
	 * javascript range function: upload file
	 */
	public static final int C_RANGE_UPLOAD_UPLOAD_FILE = 40003;
	/**
	 * javascript range function: upload file cancel
	 */
	public static final int C_RANGE_UPLOAD_UPLOAD_FILE_CANCEL = 40004;
	/**
	 * javascript range function: download file cancel
	 */
	public static final int C_RANGE_DOWNLOAD_DOWNLOAD_FILE_CANCEL = 40005;
	/**
	 * http header: content range
	 */
	public static final String C_HTTP_CONTENT_RANGE = "Content-range";
	/**
	 * http header: content type
	 */
	public static final String C_HTTP_CONTENT_TYPE = "Content-Type";
	/**
	 * http header: content length
	 */
	public static final String C_HTTP_CONTENT_LENGTH = "Content-Length";
	/**
	 * http header: accept ranges
	 */
	public static final String C_HTTP_ACCEPT_RANGES = "Accept-Ranges";
	/**
	 * http return: 200 ok
	 */
	public static final int HTTP_200_OK = 200;
	/**
	 * http return: http 500
	 */
	public static final int HTTP_500 = 500;
	/**
	 * javascript nems class
	 */
	public static final int C_NEMS_CLASS = 10001;
	/**
	 * javascript native function: getfolderfilenames separator
	 */
	public static final char C_NEMS_GET_FOLDERFILENAMES_SEPARATOR = (char) 42;
	public static final int C_DEEP_MAX = 20;

	/**
	 * android.graphics.Color packs ARGB into an int. GRAY is 0xFF888888, fully opaque.
	 */
	public static final int GRIDVIEW_TEXTCOLOR_RUNNING = Color.GRAY;
	public static final int GRIDVIEW_TEXTCOLOR_NORMAL = Color.WHITE;

	public static final int WEBLAYOUT_BACKCOLOR_NORMAL = Color.BLACK;
	/**
	 * BLACK is 0xFF000000, fully opaque.
	 */
	public static final int WEBVIEW_BACKCOLOR_NORMAL = Color.BLACK;

	/**
	 * Hard-coded Chinese text, so it does not follow the device locale.
	 */
	public static final String C_Update_Message = "更新中...";

	public static final String C_ERROR_reconnect_FILE = "重新建立连接中...";

	/**
	 * dialog message id
	 */
	public static final int REFRESH_FRAME = 45;

	public static final int Net_Count = 10;

	/**
	 * 10 * 1000 = 10000, on the same scale as NET_CONNECT_TIMEOUT (20000), so both must be read in
	 * the same unit.
	 */
	public static final int Net_Timeout_Range = 10 * 1000;

	/**
	 * Unlike its neighbours this has no factor of 1000. In the same unit it is 1/100 of
	 * Net_Timeout_Range.
	 */
	public static final int Net_Timeout_block = 100;

	/**
	 * in progress
	 */
	public static final String C_ERROR_NET_block = "连接中...";
	/**
	 * connect error
	 */
	public static final String C_ERROR_NET_CONNECT = "网络连接失败";
	/**
	 * send error
	 */
	public static final String C_ERROR_NET_SEND = "网络异常";
	/**
	 * receive error
	 */
	public static final String C_ERROR_NET_RECEIVE = "网络异常";
	/**
	 * read failure
	 */
	public static final String C_ERROR_READ_FILE = "文件读写失败";
	/**
	 * write failure
	 */
	public static final String C_ERROR_WRITE_FILE = "文件读写失败";
	/**
	 * unknown length
	 */
	public static final String C_ERROR_SIZE_UNKNOW = "下载失败";
	/**
	 * buffer size
	 */
	public static final int BUFFER_SIZE = 32 * 1024;
	/**
	 * file creating failure
	 */
	public static final String C_ERROR_CREATE_FILE = "创建本地文件失败";

	/**
	 * log switch
	 */
	public static final boolean CANLOG = true;

	/**
	 * EVENT_FLAG carries one of EVENT_INNER, EVENT_OUTER or EVENT_JAVAJS (1, 2, 3). 0 is not one
	 * of them.
	 */
	public static final String EVENT_FLAG = "eventflag";
	public static final int EVENT_INNER = 1;
	public static final int EVENT_OUTER = 2;
	public static final int EVENT_JAVAJS = 3;

	/**
	 * 程序级错误
	 */
	public static final int EVENT_GLOBE = 9999;
	/**
	 * SD卡被卸载
	 */
	public static final int EVENT_GLOBE_SDCARD_UNMOUNTED = 1;
	/**
	 * 程序退出
	 */
	public static final int EVENT_GLOBE_EXIT = 9999;

	/**
	 * 未知错误
	 */
	public static final String C_ERROR_UNKNOWN = "未知错误";

	public static final int WEBVIEW_MAX = 4;

	public static final String INSTALLED_PATH = "installed";

	public static final String RESULT = "result";

	/**
	 * javascript callback names
	 */
	public static final String percent = "percent";
	/**
	 * The string value is what goes out, not the field name. Renaming the field is harmless, but
	 * changing the text is not.
	 */
	public static final String complete = "complete";
	public static final String fail = "fail";

	public static final String SERVICE_URL_STR = "http://service.example:7001/ServicePortal/service/oaService";

	/**
	 * Declared as CharSequence but holds a String. Not marked final, yet it is final because it
	 * lives in an interface. String.equals returns false for any argument that is not a String, so
	 * convert the other side with toString() before comparing.
	 */
	public static CharSequence MANAGER_LOCK = "NEMSLOCK";
	public static CharSequence MANAGER_UNLOCK = "NEMSUNLOCK";

	/**
	 * 1 and 2; 0 is not a valid update state.
	 */
	public static final int WEBVIEW_UPDATE_NO = 1;
	public static final int WEBVIEW_UPDATE_YES = 2;

	/**
	 * Extra and preference keys. The text is the contract as spelled, including "libenRefesh" and
	 * "unstall", so correcting the spelling breaks matching with readers.
	 */
	public static final String NEMS_INSTALLATION_PATH = "nems_installation_path";
	public static final String NEMS_BACKUP_PATH = "nems_backup_path";
	public static final String INTENET = "intent";

	public static final String LIBEN_REFRESH = "libenRefesh";

	public static final String UNSTALL_FLAG = "unstallFlag";

	public static final String WIDGET_AUTOUPDATE = "widgetAutoUpdate";
	
	/**
	 * every time
	 */
	public static final int WEBVIEW_WIDGET_PERIOD_EVERY_TIME = 0;
	/**
	 * every day
	 */
	public static final int WEBVIEW_WIDGET_PERIOD_DAY = 1;
	/**
	 * every week
	 */
	public static final int WEBVIEW_WIDGET_PERIOD_WEEK = 2;
	/**
	 * every month
	 */
	public static final int WEBVIEW_WIDGET_PERIOD_MONTH = 3;
	/**
	 * uninstall adapter index
	 */
	public static final String UNSTALL_ADAPTER_INDEX = "unstalladaterindex";


	/**
	 * Install and remote-reply result codes. Values are not in name order and have gaps, so a
	 * reader must not assume a range or sequence.
	 */
	public static final int INSTALLDIR_IS_NULL = 10;
	public static final int TATGET_FILE_IS_NULL = 9;
	public static final int CONFIG_FILE_NOT_EXIST = 11;
	public static final int AREADY_INSTALLATION_THIS_WIDGET = 12;
	public static final int AREADY_INSTALLATION_THIS_WIDGET_OK = 21;
	public static final int INSTALLATION_SIZE_ENO = 20;
	public static final int ERROR_INSTALLATION = 18;
	public static final int MIN_MEMORY_SIZE_FLAG = 22;
	/**
	 * Same value as REPLY_UNSTALL_CLOSE_DIALOG (15). A receiver cannot tell the two apart by
	 * value, and Java rejects both as case labels in one switch.
	 */
	public static final int WRONG_WIDGET = 15;
	public static final int REPLY_UNSTALL_CLOSE_DIALOG = 15;
	public static final int REPLY_CLOSE_DIALOG = 8;
	public static final int SUCCESSFUL_INSTALLATION = 13;
	public static final int FAIL_INSTALLATION = 14;
	public static final int SUCCESSFUL_UNINSTALLATION = 16;
	public static final int FAIL_UNINSTALLATION = 17;
	public static final int REPLY_REMOTE_DOWNLOAD_FINISHED = 4;
	public static final int REPLY_LOCAL_EXISTS_WIDGET = 0;
	public static final int REPLY_LOCAL_NOT_EXISTS_WIDGET = 1;
	public static final int REPLY_REMOTE_EXISTS_WIDGET = 2;
	public static final int REPLY_REMOTE_NOT_EXISTS_WIDGET = 3;
	public static final int REPLY_REMOTE_DOWNLOAD_ERROR = 5;
	public static final int REPLY_REMOTE_INSTALL_SUCCESS = 6;
	public static final int REPLY_REMOTE_DOWNLOAD_FINISHED_ISINSTALL = 7;
	public static final int REPLY_REMOTE_INSTALL_ERROR = 30;
	public static final int REPLY_REMOTE_UPDATE_ERROR = 31;
	public static final int WIDGET_AUTO_UPDATE = 34;
	public static final int RUN_WIDGET_FLAG = 35;
	public static final int THERE_IS_NEW_WIDGETMANAGER = 32;
	public static final int LOCK_MANAGER_DIALOG = 33;
	public static final int WEBVIEW_ERROR_KEY_START = 44;
	public static final int WEBVIEW_ERROR_KEY = 501;
	/**
	 * 301, 302, 401 and 402 repeat values of the C_NET_CONNECT_* codes. They can share a value
	 * only while the two sets are never read by the same handler.
	 */
	public static final int REMOTE_CLIENT_ERROR_KEY = 301;
	public static final int REMOTE_PARSE_ERROR_KEY = 302;
	public static final int LOWMEMORY_MESSAGE = 401;
	public static final int SYSTEM_ERROR = 402;
	/**
	 * The product is worked out in int and then widened to long: 8 * 1024 * 1024 = 8388608 (8 MiB
	 * if counted in bytes). That fits in an int, but a product past 2147483647 (e.g. 2048 * 1024 *
	 * 1024) would overflow before widening unless one operand is written as a long, like 2048L.
	 */
	public static final long MIN_MEMORY_SIZE = 8 * 1024 * 1024;
	/**
	 * 3 * 1024 * 1024 = 3145728 (3 MiB if counted in bytes); the same int-then-long rule as
	 * MIN_MEMORY_SIZE applies.
	 */
	public static final long MIN_MOBILE_SIZE = 3 * 1024 * 1024;


	
	/**
	 * No sufficient space
	 */
	public static final int MOBILE_NO_SPACES = 205;
	public static final int LAUNCH_WIDGET_TOOMUCH = 600;
	
	/**
	 * behavior: query
	 */
	public static final byte WIDGET_QUERY = 0;
	/**
	 * behavior: delete
	 */
	public static final byte WIDGET_DELETE = 1;
	/**
	 * behavior: update
	 */
	public static final byte WIDGET_UPDATE = 2;
	/**
	 * behavior: start
	 */
	public static final byte START_WIDGET = 3;
	
	/*
	 * widget_decription
	 */
	
	public static final int    widget_decription    = 78;
	
	/*
	 * commond: query
	 */
	public static final byte COMMOND_WIDGET_QUERY = 0;
	/*
	 * commond: update
	 */
	public static final byte COMMOND_WIDGET_UPDATE = 1;
	
	/* 
	 * commond: click long and short
	 */
	public static final byte DATAGRIDVIEW_LONGCLICK_CODE = 1;
	/**
	 * Click codes 1 and 2; DATAGRIDVIEW_LONGCLICK_CODE is 1.
	 */
	public static final byte FILEMANAGER_CLICK_CODE = 2;
	
	/**
	 * constants of switch flag
	 */
	public static final String SWITCH_FLAG = "switch_flag";
	/**
	 * Switch codes 0 to 4, held as bytes; stored as an int extra, they read back as a different
	 * boxed type.
	 */
	public static final byte SWITCH_EXIT = 0;
	public static final byte SWITCH_DELTETE = 1;
	public static final byte SWITCH_SORT = 2;
	public static final byte SWITCH_UPDATE = 3;
	public static final byte SWITCH_ABOUT = 4;

	/**
	 * constants of context menu
	 */
	public static final String MENU_CONTEXT_BROADCAST = "Menu Context broadcast";
	/**
	 * Bundle keys may contain spaces and colons. Only the exact text matters, so sender and
	 * receiver must both use the constant.
	 */
	public static final String MENU_CONTEXT_ACTION = "Menu Context : action";
	public static final String MENU_CONTEXT_BUNDLE = "Menu Context : bundle";
	public static final String MENU_CONTEXT_WIDGET_ID = "Menu Context : widget's id";
	/**
	 * Context-menu actions 60001 to 60004.
	 */
	public static final int MENU_CONTEXT_SORT = 60001;
	public static final int MENU_CONTEXT_UNINSTALL = 60002;
	public static final int MENU_CONTEXT_UPDATE = 60003;
	public static final int MENU_CONTEXT_EXIT = 60004;

	/**
	 * constants of programer's behavior for framework flag
	 */
	public static final String WIDGET_UPDATE_COMMOND = "commond";
	public static final String FRAME_STAUTS_BROADCAST = "frame-status";
	public static final String FRAME_STATUS_ACTION = "frame-status : action";
	public static final String WIDGET_UPDATE_ID = "widget_update_id";
	
	/**
	 * File names matched as exact text, case included.
	 */
	public static final String XML_WIDGET_CONFIG = "config.xml";
	public static final String XML_WIDGETMANAGER_CONFIG = "WidgetManagerConfiguration.xml";
	public static final String XML_INSTALLED_WIDGET = "InstalledWidgetList.xml";

	public static final String INTALL_WIDGET_ACCORDING_TO_SMS = "installRemoteWidgetAccordToSMS";

	public static final String WIDGET_URL = "widgeturl";
	/**
	 * Frame status codes 50001 (uninstall) and 50002 (exit, FRAME_STAUTS_EXIT) share the
	 * frame-status broadcast.
	 */
	public static final int FRAME_STAUTS_UNINSTALL_WIDGET = 50001;

	public static final String WIDGET_FILEMANAGER_BROAD = "widget.filemanager";

	public static final String WIDGET_FILEMANAGER_INSTALLPATH = "filepath";

	public static final String WIDGET_FILEMANAGER_INSTALL_SIZE = "size";

	/**
	 * A constant boolean, so an if on it is decided at compile time and the other branch is
	 * dropped.
	 */
	public static final boolean WIDGET_FILEMANAGER_INSTALLFlAG = true;

	public static final String WIDGET_FILEMANAGER_INSTALL = "installFromFileManager";

	public static final String WIDGET_FILEMANAGER_CANCEL_INSTALL_AGAIN = "cancelCoverInstallWidget";

	public static final String WIDGET_FILEMANAGER_INSTALL_AGAIN = "coverInstallWidget";
	public static final String WIDGET_FILEMANAGER_INSTALL_NEW = "new";
	public static final String WIDGET_FILEMANAGER_INSTALL_OLD = "old";

	public static final String WIDGET_UPDATE_TO_DO_ACTION = "widget update to do action";

	public static final String WIDGET_UPDATE_INSTALL = "installLocalVersion";
	public static final String WIDGET_UPDATE_INSTALLPATH = "updatepath";
	public static final String WIDGET_UPDATE_URL = "widget_update_url";
	
	public static final String WIDGET_UPDATE_LOCAL = "queryLocalWidget";
	public static final String WIDGET_UPDATE_ICON = "INSTALLICON";
	
	public static final String WIDGET_UPDATE_REMOTE = "queryRemoteWidget";
	public static final String WIDGET_VERSION_ID = "widget_version_id";
	public static final String WIDGET_UPDATE_REMOTE_INSTALL = "installRemoteVersion";
	public static final String WIDGET_UPDATE_REMOTE_NOTINSTALL = "downLoadAfterSaveToDatabase";
	public static final String SELECTED_WIDGET_INDEX = "SelectedWidgetIndex";
	public static final String SELECTED_WIDGET_UUID = "SelectedWidgetUUID";
	public static final String UPDATE_WIDGET_SELECTED = "upwidgetid";
	public static final String SELECTED_WIDGETID = "selectedWidgetId";
	
	public static final String WIDGET_UNINSTALL_WIDGETAREA_FLAG = "unstallWidgetAreaFlag";
	/**
	 * Same key text as WIDGET_UNINSTALL_WIDGET ("unstallWidget"). A value stored under either name
	 * is read back under the other.
	 */
	public static final String WIDGET_UNSTALL_SELECTED_WIDGET = "unstallWidget";
	public static final String WIDGET_UNINSTALL_WIDGET = "unstallWidget";
	public static final String WIDGET_WEBVIEW_BROAD = "widget.webview";
	public static final String WIDGET_WEBWIDGETVIEW = "updateBeforeStartWebView";
	public static final String WIDGET_START_BROAD = "widget.start";
	/**
	 * String form of the two areas; PAGEWIDGET and DOCKWIDGET below give the byte form. Keep the
	 * two pairs in step.
	 */
	public static final String WIDGET_AREA_DOCK = "dock";
	public static final String WIDGET_AREA_PAGE = "page";
	/**
	 * Page is 1 and dock is 2, in the reverse order of UPDATE_WIDGET_DATAGRIDVIEW/DOCKGRIDVIEW (0
	 * and 1).
	 */
	public static final byte PAGEWIDGET = 1;
	public static final byte DOCKWIDGET = 2;
	
	public static final String WIDGET_DOWN_REMOTE = "downloadRemoteWidget";
	
	/**
	 * Status codes are Strings "1" and "2", not ints. Compare them with equals, not ==, and do not
	 * mix them with the int result codes.
	 */
	public static final String STATUS_INSTALL_SUCCESS = "1";
	public static final String STATUS_INSTALL_FAIL =  "2";

	public static final String UNINSTALL_IS_ENABLE = "uninstall_is_enable";
	/**
	 * behavior setting APN
	 */

	public static final String APN_ID = "_id";
	/**
	 * Column names of the platform telephony carriers provider. They must match that provider's
	 * schema exactly.
	 */
	public static final String APN_NAME = "name";
	public static final String APN_APN = "apn";
	public static final String APN_USER = "user";
	public static final String APN_PASSWORD = "password";
	public static final String APN_PROXY = "proxy";
	public static final String APN_PORT = "port";
	public static final String APN_TYPE = "type";
	public static final String APN_CURRENT = "current";
	/**
	 * Provider URI for the full carrier (APN) table.
	 */
	public static final String URI_APN_DEFINE = "content://telephony/carriers";
	/**
	 * Provider URI for the single preferred APN row.
	 */
	public static final String URI_APN_PREFER = "content://telephony/carriers/preferapn";

	public static final String INSTALLED_REFRESH_FRAME = "refreshManagerFrame";
	public static final String WIDGET_INSTALLFOLDER = "widgetinstallfolder";
	public static final String BROAD_FLAG = "broadflag";
	
	public static final int PROGRESSBAR_STOP = 4;
	/**
	 * 123, 124 and 125 pair with the "percent", "complete" and "fail" callback names.
	 */
	public static final int ProgressDialog_callback_percent = 123;
	public static final int ProgressDialog_callback_complete = 124;
	public static final int ProgressDialog_callback_fail = 125;

	public static final String DIALOGINTERFACE = "DialogInterface";

	public static final String FRAME_STAUTS_UNINSTALL_WIDGET_ID = "frame-status : uninstall widgt id";
	public static final int FRAME_STAUTS_EXIT = 50002;

	public static final String WIDGET_FILEMANAGER_INSTALL_FLAG = "installflag";

	/**
	 * Namespace URI of the W3C widget configuration format. Namespace URIs are compared character
	 * by character, so the text must stay exact, with no trailing slash.
	 */
	public static final String WIDGET_XMLNS = "http://www.w3.org/ns/widgets";
	/**
	 * Start page used when nothing else is named; relative to the widget's root.
	 */
	public static final String DEFAULT_WIDGET_MAIN_PAGE = "index.html";
	public static final String WITCHBUTTON = "witchbutton";
	/**
	 * Absolute path inside this package's private data directory. It stops matching
	 * Context.getFilesDir() if the package is renamed or the app runs for a secondary user.
	 */
	public static final String singalPath = "/data/data/com.neusoft.widgetmanager/files/singal/";
	/**
	 * Same fixed-path rule as singalPath: the package name is baked into the text.
	 */
	public static final String settledConfigPath = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";
	public static final String APPLICATION_PARCELABLE = "application_parcelable";
	public static final String APPLICATIONPARCELABLEENTITY_WIDGETENTITY = "widgetEntity";
	public static final String APPLICATIONPARCELABLEENTITY_ENGINEWIDGETENTITY = "engineUpdateEntity";
	public static final String APP_PARCELABLE = "app_parcelable";

	/**
	 * Not marked final, but interface fields are always final, so these cannot be reassigned at
	 * run time.
	 */
	public static int ENGINE_UPDATE_STATUS_LESSEQUAL = 0;
	public static int ENGINE_UPDATE_STATUS_SUCCESS = 202;
	public static int ENGINE_UPDATE_STATUS_FAILED = 203;
	public static int ENGINE_UPDATE_STATUS_NOT_FOUND = 204;

	/**
	 * widget install error codes
	 */
	public static final int INSTALL_EXECEPTION_WIDGET_KEY = 101;
	/**
	 * Install error codes 101 to 107; 105 is unassigned.
	 */
	public static final int INSTALL_EXECEPTION_WIDGETNAME_KEY = 102;
	public static final int INSTALL_EXECEPTION_WIDGETCONFIG_KEY = 103;
	public static final int INSTALL_EXECEPTION_INSTALL_WIDGET_NO_SPACES_KEY = 104;
	public static final int INSTALL_EXECEPTION_SYSTEM = 106;
	public static final int INSTALL_EXECEPTION_WIDGET_NO_ICON = 107;
	public static final String EXECEPTION_WIDGET_MESSAGE = "不是合法的widget,安装失败";

	/**
	 * A concatenation of constants is itself a compile-time constant, so the whole URL is inlined
	 * into callers. Editing INTERNET_URL needs those callers recompiled too. The DPI parameter is
	 * fixed text for a 320x480 screen.
	 */
	public static final String ENGINE_UPDATE_URL_320_480 = Constants.INTERNET_URL
			+ "/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&DPI=320x480";

	/**
	 * Same construction as the 320x480 URL; only the DPI text differs.
	 */
	public static final String ENGINE_UPDATE_URL_480_800 = Constants.INTERNET_URL
			+ "/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&DPI=480x800";

	/**
	 * remote server url
	 */
	public static final String REMOTEURL = "http://portal.example";

	public static final String C_NET_CONNECT_CT_NAME = "#777";
	public static final String C_NET_CONNECT_CM_NAME = "cm";
	public static final String C_NET_CONNECT_UNI_NAME = "uni";

	public static final String C_NET_CONNECT_CMNET_NAME = "cmnet";
	/**
	 * A port of -1 with a null proxy marks the direct profiles (cmnet, ctnet, uninet). The wap
	 * profiles pair port 80 with a proxy host instead.
	 */
	public static final int C_NET_CONNECT_CMNET_PORT = -1;
	public static final String C_NET_CONNECT_CMNET_PROXY = null;
	public static final String C_NET_CONNECT_CMNET_USER = null;
	public static final String C_NET_CONNECT_CMNET_PASSWD = null;

	public static final String C_NET_CONNECT_CMWAP_NAME = "cmwap";
	public static final int C_NET_CONNECT_CMWAP_PORT = 80;
	public static final String C_NET_CONNECT_CMWAP_PROXY = "10.0.0.172";
	
	public static final String C_NET_CONNECT_CMWAP_USER = null;
	public static final String C_NET_CONNECT_CMWAP_PASSWD = null;

	public static final String C_NET_CONNECT_CTNET_NAME = "ctnet";
	public static final String C_NET_CONNECT_CTNET_PROXY = null;
	public static final int C_NET_CONNECT_CTNET_PORT = -1;
	public static final String C_NET_CONNECT_CTNET_USER = "ctnet@mycdma";
	public static final String C_NET_CONNECT_CTNET_PASSWD = "vnet.mobi";
	
	public static final String C_NET_CONNECT_CTWAP_NAME = "ctwap";
	public static final int C_NET_CONNECT_CTWAP_PORT = 80;
	public static final String C_NET_CONNECT_CTWAP_PROXY = "10.0.0.200";
	public static final String C_NET_CONNECT_CTWAP_USER = "ctwap@mycdma";
	public static final String C_NET_CONNECT_CTWAP_PASSWD = "vnet.mobi";
	
	public static final String C_NET_CONNECT_UNINET_NAME = "uninet";
	public static final String C_NET_CONNECT_UNINET_PROXY = null;
	public static final int C_NET_CONNECT_UNINET_PORT = -1;
	public static final String C_NET_CONNECT_UNINET_USER = null;
	public static final String C_NET_CONNECT_UNINET_PASSWD = null;
	
	public static final String C_NET_CONNECT_UNIWAP_NAME = "uniwap";
	public static final int C_NET_CONNECT_UNIWAP_PORT = 80;
	public static final String C_NET_CONNECT_UNIWAP_PROXY = "10.0.0.200";
	public static final String C_NET_CONNECT_UNIWAP_USER = null;
	public static final String C_NET_CONNECT_UNIWAP_PASSWD = null;

	public static final String STORE_WIDGET_ID = "W3NeuCEAIR00STORE";

	/**
	 * The array reference is final, but its elements are not. Any class can overwrite an entry,
	 * and every reader shares the one array.
	 */
	public static final String[] RESERVATIONS_WIDGET_ID = {"JIL.DY9qAagnVIUPT4sd6v5NVYf0iF/iYtxRTA6tFFC1Yvo=.Store.2"}; 

}
