/*
 * Exposes native Android objects to the JavaScript of a widget page shown in a WebView, then
 * injects a JavaScript namespace that wraps them. addApiJsInterface creates the device,
 * multimedia, messaging, PIM, telephony and position objects and registers each with the WebView
 * under a fixed name. It also registers an SMS broadcast receiver and hands some of the objects
 * out through static fields. loadJavaScript then runs three javascript: URLs: one builds a global
 * Widget object whose functions forward to window.<name> of those registered objects, and the
 * others add global callbacks through which native code reaches handlers stored on Widget.
 */
package com.neusoft.API.JSBridge;

import android.content.Context;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.neusoft.API.Widget.Device.ApplicationTypes;
import com.neusoft.API.Widget.Device.DataNetworkInfo;
import com.neusoft.API.Widget.Device.DeviceInfo;
import com.neusoft.API.Widget.Device.DeviceJS;
import com.neusoft.API.Widget.Device.NeusoftWidget;
import com.neusoft.API.Widget.Device.PositionInfo;
import com.neusoft.API.Widget.Device.RadioInfoJS;
import com.neusoft.API.Widget.Device.ceair;
import com.neusoft.API.Widget.Messaging.Attachment;
import com.neusoft.API.Widget.Messaging.EmailAccount;
import com.neusoft.API.Widget.Messaging.Message;
import com.neusoft.API.Widget.Messaging.MessageFolderTypes;
import com.neusoft.API.Widget.Messaging.MessageQuantities;
import com.neusoft.API.Widget.Messaging.MessageTypes;
import com.neusoft.API.Widget.Messaging.Messaging;
import com.neusoft.API.Widget.Messaging.SMSreceiver;
import com.neusoft.API.Widget.Multimedia.AudioPlayerJS;
import com.neusoft.API.Widget.Multimedia.CameraJS;
import com.neusoft.API.Widget.Multimedia.MultimediaJS;
import com.neusoft.API.Widget.Multimedia.VideoPlayerJS;
import com.neusoft.API.Widget.PIM.AddressBookItem;
import com.neusoft.API.Widget.PIM.CalendarItem;
import com.neusoft.API.Widget.PIM.PimJS;
import com.neusoft.API.Widget.Telephony.CallRecord;
import com.neusoft.API.Widget.Telephony.CallRecordTypes;
import com.neusoft.API.Widget.Telephony.TelephonyJS;
import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.entity.WidgetEntity;

/**
 * One instance serves one widget page. It holds that page's WebView, context and widget entity,
 * and it is itself registered as a JavaScript interface, so page script can reach it by name as
 * well.
 */
public class ApiJsBridge
{
	public static TelephonyJS varTelephonyJS = null;
	/**
	 * Static, so every bridge instance shares it. Each run of addApiJsInterface reassigns
	 * varPimJS, so the bridge set up last wins.
	 */
	public static PimJS varPimJS = null;
	static int precallstate=0;
	/**
	 * Set only by the constructor. addApiJsInterface dereferences both webview and _context, so
	 * passing null for either makes that method throw a NullPointerException.
	 */
	WebView webview = null;
	Context _context = null;
	/**
	 * Keeps the receiver registered in addApiJsInterface referenced by this bridge after that
	 * method returns.
	 */
	private SMSreceiver smsreceive;
	/**
	 * Read only when building the widget-specific object registered in addApiJsInterface.
	 */
	private WidgetEntity widgetEntity = null;
	/**
	 * These three come from generateInstance(webview) rather than a constructor. Only
	 * addApiJsInterface assigns them, so they stay null until it has run.
	 */
	private NeusoftWidget neusoftWidget;
	private DeviceInfo deviceInfo;
	ApplicationTypes  applicationTypes;
	
	/**
	 * Only stores its arguments. Nothing is registered with the WebView until addApiJsInterface is
	 * called.
	 */
	public ApiJsBridge(WebView oWebview, Context oContext, WidgetEntity oWidgetEntity)
	{
		this.widgetEntity = oWidgetEntity;
		webview = oWebview;
		_context = oContext;

	}

	/**
	 * Must run before page script calls any Widget function, because every wrapper dereferences
	 * window.<name>. Android shows newly added interfaces to JavaScript only after the next page
	 * load, so call this before loading the widget page. A second call registers fresh objects
	 * under the same names, replacing the earlier ones, and registers another SMS receiver.
	 */
	public void addApiJsInterface()
	{
		neusoftWidget = NeusoftWidget.generateInstance(webview);
		deviceInfo = DeviceInfo.generateInstance(webview);
		applicationTypes = ApplicationTypes.generateInstance(webview);
		
		DeviceJS devicejs = new DeviceJS();
		// The second argument is the global name page script uses, as in window.<name>. The
		// wrapper strings in loadJavaScript spell these names by hand, so renaming one here
		// without changing the script leaves the matching Widget function calling an undefined
		// object.
		webview.addJavascriptInterface(devicejs, "NeusoftDevice");
		
		webview.addJavascriptInterface(deviceInfo,"NeusoftDeviceInfo");
		
		// Built with the widget entity and the WebView, and exposed for the ceair sub-object of
		// Widget, including AddContact, which passes the native return value straight to the
		// page's callback.
		ceair neuCeair = new ceair(widgetEntity,webview);
		webview.addJavascriptInterface(applicationTypes,"NeusoftApplicationTypes");
		webview.addJavascriptInterface(neuCeair, "Neusoftceair");
		webview.addJavascriptInterface(neusoftWidget,"NeusoftWidget");
		
		// The video player and camera receive the WebView. All four objects are also stored in
		// Dummy at the end, so native code and page script share the same instances.
		VideoPlayerJS vp = new VideoPlayerJS(webview);
		AudioPlayerJS ap = new AudioPlayerJS();
		CameraJS cjs = new CameraJS(webview);
		MultimediaJS  m = new MultimediaJS();
		webview.addJavascriptInterface(ap, "NeusoftAudioPlayer");
		webview.addJavascriptInterface(m, "NeusoftMultimedia");
		// Registers this bridge under its own name, next to the multimedia objects.
		webview.addJavascriptInterface(this, "NeusoftWebWidgetView");
		webview.addJavascriptInterface(vp, "NeusoftVideoPlayer");
		webview.addJavascriptInterface(cjs, "NeusoftCamera");
		
		// Objects built from here on get the application context, not the context passed to the
		// constructor.
		DataNetworkInfo datainfo = new DataNetworkInfo(_context.getApplicationContext());
		webview.addJavascriptInterface(datainfo, "DataNetworkInfo");

		//PIM
		AddressBookItem addressbook=new AddressBookItem(_context.getApplicationContext());
		webview.addJavascriptInterface(addressbook, "NeusoftAddressBookItem");
		//MESSAGING
		Messaging neuMessaging = new Messaging(_context.getApplicationContext());
		webview.addJavascriptInterface(neuMessaging,"Messaging");
		// Messaging data objects need no context. The prototype methods that loadJavaScript adds
		// to Widget.Messaging.Message all forward to this one window.Message instance, so every
		// JavaScript Message object shares its state.
		Message msg = new Message();
		webview.addJavascriptInterface( msg, "Message");
		Attachment attach = new Attachment();
		webview.addJavascriptInterface(attach, "Attachment");
		EmailAccount account = new EmailAccount();
		webview.addJavascriptInterface(account, "EmailAccount");
		MessageFolderTypes folderTypes = new MessageFolderTypes();
		webview.addJavascriptInterface(folderTypes, "MessageFolderTypes");
		MessageQuantities quantities = new MessageQuantities();
		webview.addJavascriptInterface(quantities, "MessageQuantities");
		MessageTypes messageTypes = new MessageTypes();
		webview.addJavascriptInterface(messageTypes, "MessageTypes");
		smsreceive = new SMSreceiver();
		// Registered on the application context for the SMS-received broadcast action, with no
		// permission or handler arguments.
		_context.getApplicationContext().registerReceiver(smsreceive, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		// A new EmailAccount instance now takes the EmailAccount name, replacing the one
		// registered a few lines above.
		account = new EmailAccount();
		webview.addJavascriptInterface(account, "EmailAccount");

		RadioInfoJS radioinfo = new RadioInfoJS(_context.getApplicationContext());
		webview.addJavascriptInterface(radioinfo, "RadioInfo");

		// Unlike the other PIM and telephony objects, this one gets the constructor's context as
		// given, together with the WebView. It is obtained through getInstance and published in
		// the static varPimJS.
		varPimJS =  PimJS.getInstance(_context, webview);
		webview.addJavascriptInterface(varPimJS, "NeusoftPIM");

		//TELEPHOny
		CallRecord call = new CallRecord(_context.getApplicationContext());
		webview.addJavascriptInterface(call,"NeusoftCallRecord");

		CallRecordTypes crtypes = new CallRecordTypes(_context.getApplicationContext());
		webview.addJavascriptInterface(crtypes,"NeusoftCallRecordTypes");
		
		CalendarItem calendaritem = new CalendarItem(_context.getApplicationContext());
		webview.addJavascriptInterface(calendaritem,"CalendarItem");
		
		PositionInfo positioninfo = new PositionInfo(_context.getApplicationContext());
		webview.addJavascriptInterface(positioninfo,"PositionInfo");
		
		// Publishes the WebView and the player and camera instances through Dummy's static fields,
		// so code outside this class can reach them. Each call overwrites what an earlier bridge
		// stored.
		Dummy.webview = webview;
		Dummy.videoPlayer = vp;
		Dummy.audioPlayer = ap;
		Dummy.multimedia = m;
		Dummy.Camera = cjs;
		
	}//addApiJsInterface;

	/**
	 * Builds three scripts and runs them in the page that is loaded now. The Widget object lives
	 * only in that page, so a reload or navigation discards it, and this must be called again
	 * afterwards.
	 */
	public void loadJavaScript()
	{
		// The javascript: prefix makes loadUrl run the text as script instead of navigating.
		// Declaring Widget with var at top level makes it a global, which the callbacks in sRet1
		// and sRet2 look up by name.
		String sRet = "javascript:";
		sRet += "var Widget = ";
		// getPlatform returns the constant "android" without calling native code. handWriteDone
		// starts as an empty string; the page must replace it with a function before
		// handWriteDoneCallBack in sRet2 runs.
		sRet += "{ " + 
			"setPreferenceForKey:function(key,preference){window.NeusoftWidget.setPreferenceForKey(key,preference);},"+
			"preferenceForKey:function(key){var v = window.NeusoftWidget.preferenceForKey(key);return v;},"+
			"getPlatform:function(){var v = \"android\";return v;},"+
			"getScreen:function(){var v = window.NeusoftWidget.getScreen();return v;},"+
			"handWriteDone: \"\""+
			",ceair :{" + 
			"setUnsettledNum:function(num){window.Neusoftceair.setUnsettledNum(num);},"+
			"OpenFile:function(url){window.Neusoftceair.openLocalFile(url);},"+
			"setPushParam:function(url, data, interval, num, notify){window.Neusoftceair.setPushParam(url, data, interval, num, notify);},"+
			"startPush:function(){window.Neusoftceair.startPush();},"+
			"stopPush:function(){window.Neusoftceair.stopPush();},"+
			"AddContact:function(id,name,dept,mobilePhone,officePhone,fax,mail,callbackfunc){var ret = window.Neusoftceair.addContact(id,name,dept,mobilePhone,officePhone,fax,mail); callbackfunc(ret);}"+
			"},";
		// Each PIM wrapper returns the native result unchanged. The AddressBookItem constructor
		// copies nine values from the single native address book item at construction time. So new
		// Widget.PIM.AddressBookItem() takes a snapshot of whatever that shared native object
		// holds at that moment. onAddressBookItemsFound starts as an empty string, for the page to
		// replace with a handler.
		sRet += "CEairUploadClient :{updateClient:function(unid,type,curpidname,uploadtype){var v =window.NeusoftCEairUploadClient.updateClient(unid,type,curpidname,uploadtype);return v;}},"+
		"PIM : { "+
		"onAddressBookItemsFound:\"\","+
		"createAddressBookItem: function() {var v=window.NeusoftPIM.createAddressBookItem();return v;},"+
		"addAddressBookItem : function(contact) {window.NeusoftPIM.addAddressBookItem(contact);},"+
		"deleteAddressBookItem: function(id) {window.NeusoftPIM.deleteAddressBookItem(id);},"+
		"createAddressBookGroup: function(groupName) {window.NeusoftPIM.createAddressBookGroup(groupName);},"+
		"deleteAddressBookGroup: function(groupName) {window.NeusoftPIM.deleteAddressBookGroup(groupName);},"+
		"findAddressBookItems: function(comparisonContact,startInx, endInx) {var v=window.NeusoftPIM.findAddressBookItems(comparisonContact,startInx, endInx);return v;},"+
		"getAddressBookItem: function(id) {var v=window.NeusoftPIM.getAddressBookItem(id);return v;},"+
		"getAddressBookItemsCount: function() {var v=window.NeusoftPIM.getAddressBookItemsCount();return v;},"+
		"getAvailableAddressGroupNames: function() {var v=window.NeusoftPIM.getAvailableAddressGroupNames();return v;},"+
		"AddressBookItem:function(){"+
		"this.address=window.NeusoftAddressBookItem.getaddress();"+
		"this.addressBookItemId=window.NeusoftAddressBookItem.getaddressBookItemId();"+
		"this.company=window.NeusoftAddressBookItem.getcompany();"+
		"this.eMail=window.NeusoftAddressBookItem.geteMail();"+
		"this.fullName=window.NeusoftAddressBookItem.getfullName();"+
		"this.homePhone=window.NeusoftAddressBookItem.gethomePhone();"+
		"this.mobilePhone=window.NeusoftAddressBookItem.getmobilePhone();"+
		"this.title=window.NeusoftAddressBookItem.gettitle();"+
		"this.workPhone=window.NeusoftAddressBookItem.getworkPhone();"+
		"},"+
		"EventRecurrenceTypes : { }," + 
		"TaskItem:function(){},"+
		"CalendarItem:function(){}"+
		"},";
		// These constructors are empty here; sRet1 attaches their methods through prototype. sRet
		// must therefore run before sRet1, or Widget.Messaging is undefined there.
		sRet += "Messaging : {Message:function(){},Account:function(){},Attachment:function(){}},";
		// File, application and device wrappers pass arguments through unchanged and return native
		// values as they come. The DeviceInfo screen defaults are strings, not numbers. The
		// ApplicationTypes constants and the callback placeholders are defined only in script and
		// never sent to native code.
		sRet += "Device : {"+
		"  closeFile :  function(fileHandle) {window.NeusoftDevice.closeFile(fileHandle);},"+
		"openFile:function(path,openMode,format) {var v=window.NeusoftDevice.openFile(path,openMode,format);return v;},"+
		"readFile:function(fileHandle,maxNum) {var v=window.NeusoftDevice.readFile(fileHandle,maxNum);return v;},"+
		"seekFile:function(fileHandle,offset,whence) {var v=window.NeusoftDevice.seekFile(fileHandle,offset,whence);return v;},"+
		"writeFile:function(fileHandle,data,maxNum) {var v=window.NeusoftDevice.writeFile(fileHandle,data,maxNum);return v;},"+
		"atEndOfFile : function(fileHandle) {var flag=window.NeusoftDevice.atEndOfFile(fileHandle);return flag;},"+
		"getLastFileError : function() {var v=window.NeusoftDevice.getLastFileError();return v;},"+
		"copyFile :  function(originalFile,destinationFullName) {var flag=window.NeusoftDevice.copyFile(originalFile,destinationFullName);return flag;},"+
		"deleteFile : function(destinationFullName) {var flag=window.NeusoftDevice.deleteFile(destinationFullName);return flag;},"+
		"findFiles : function(matchFile,startInx,endInx) {var v=window.NeusoftDevice.findFiles(matchFile,startInx,endInx);return v;},"+
		"getAvailableApplications : function() {var v=window.NeusoftDevice.getAvailableApplications();return v;},"+
		"getDirectoryFileNames : function(sourceDirectory) {var v=window.NeusoftDevice.getDirectoryFileNames(sourceDirectory);return v;},"+
		"getFile : function(fullName) {var v=window.NeusoftDevice.getFile(fullName);return v;},"+
		"getFileSystemRoots : function() {var v=window.NeusoftDevice.getFileSystemRoots();return v;},"+
		"getFileSystemSize : function(fileSystemRoot) {var v=window.NeusoftDevice.getFileSystemSize(fileSystemRoot);return v;},"+
		"GetStorageSpareSize:function(path) {var v=window.NeusoftDevice.GetStorageSpareSize(path);return v;},"+
		"launchApplication:function(application,startParameter) {var v=window.NeusoftDevice.launchApplication(application,startParameter);return v;},"+
		"moveFile:function(originalFile,destinationFullName) {var v=window.NeusoftDevice.moveFile(originalFile,destinationFullName);return v;},"+

		"DeviceInfo : { " +
		"phoneScreenHeightDefault: \"640\"," +
		"phoneScreenWidthDefault: \"480\"," +
		"getIMEI : function() {var v=window.NeusoftDeviceInfo.getIMEI();return v;},"+
		"getSIM1 : function() {var v=window.NeusoftDeviceInfo.getSIM1();return v;},"+
		"getSIM2 : function() {var v=window.NeusoftDeviceInfo.getSIM2();return v;}"+
		"},"+
		"DeviceStateInfo : {"+
		"requestPositionInfo : function(method) {var v=window.NeusoftDeviceStateInfo.requestPositionInfo(method);return v;}"+
		"},"+
		"PowerInfo : {onChargeLevelChange: \"\"},"+
	
		//ApplicationTypes
		"ApplicationTypes : {"+
		"callback123: \"\","+
		"MAIL : 'email',"+
		"MESSAGING : 'sendsms',"+
		"PHONECALL : 'Dialer',"+
		"CONTACTS : 'EditOrInsertContacts',"+
		"}"+//ApplicationTypes
		"},";//Device
		// CallRecord snapshots six values from the one native call record, the same way as
		// AddressBookItem. Later in this string, the VideoPlayer setWindow reads clientWidth,
		// clientHeight, offsetLeft and offsetTop from the element. It passes them in x, y, width,
		// height order: a div at left 10, top 20, sized 300 by 200 becomes
		// setWindow(10,20,300,200). The audio and video getVolume and stopAll both go to the
		// shared multimedia object.
		sRet += "Telephony : { " +
		"onCallEvent:\"\"," + 
		"onCallRecordsFound:\"\"," +
		"onCallStateChange:\"\"," +
		" deleteAllCallRecords:function(CallRecordType){window.NeusoftTelephony.deleteAllCallRecords(CallRecordType);}," +
		"deleteCallRecord:function(CallRecordType,id){window.NeusoftTelephony.deleteCallRecord(CallRecordType,id);}," +
		"findCallRecords:function(comparisonRecord,startInx,endInx){var v=window.NeusoftTelephony.findCallRecords(comparisonRecord,startInx,endInx);return v;}," +
		"getCallRecord:function(CallRecordType,id){var v=window.NeusoftTelephony.getCallRecord(CallRecordType,id);return v;}," +
		"getCallRecordCnt:function(CallRecordType){var v=window.NeusoftTelephony.getCallRecordCnt(CallRecordType);return v;}," +
		"initiateVoiceCall:function(phoneNumber){window.NeusoftTelephony.initiateVoiceCall(phoneNumber);}," +
		"CallRecord:function(){" +
		"this.callRecordAddress=window.NeusoftCallRecord.getCallRecordAddress();" +
		"this.callRecordId=window.NeusoftCallRecord.getCallRecordId();" +
		"this.callRecordName=window.NeusoftCallRecord.getCallRecordName();" +
		"this.callRecordType=window.NeusoftCallRecord.getCallRecordType();" +
		"this.durationSeconds=window.NeusoftCallRecord.getDurationSeconds();" +
		"this.startTime=window.NeusoftCallRecord.getStartTime();" +
		"},"+
		"CallRecordTypes : { }" + 
		"}," + // Telephony end
		"Multimedia :{"+ //Multimedia start
			" AudioPlayer : { " +
			"onStateChange:   \"\"," +
			"getVolume : function() {var volume=window.NeusoftMultimedia.getVolume();return volume;}," +
			"stopAll :  function() {window.NeusoftMultimedia.stopAll();}," +
		  "open:     function(path) {window.NeusoftAudioPlayer.open(path);}," +
		  "pause:    function() {window.NeusoftAudioPlayer.Pause();}," +
		  "play:     function(times) {window.NeusoftAudioPlayer.play(times);}," +
		  "resume:   function() {window.NeusoftAudioPlayer.resume();}," +
		  "stop:     function() {window.NeusoftAudioPlayer.stop();}"+
		  "}," + // AudioPlayer end
		  "VideoPlayer : { " +
		  "onStateChange:   \"\"," +
		  "setWindow :function(div)"+
		  "{ var width = div.clientWidth;"+
		  "var heigth = div.clientHeight;"+
			"var pX  = div.offsetLeft;"+
			"var pY = div.offsetTop;"+
			"window.NeusoftVideoPlayer.setWindow(pX,pY,width,heigth);},"+
		  "getVolume : function() {var volume=window.NeusoftMultimedia.getVolume();return volume;}," +
		  "stopAll :  function() {window.NeusoftMultimedia.stopAll();}," +
		  "open:     function(path) {window.NeusoftVideoPlayer.open(path);}," +
		  "pause:    function() {window.NeusoftVideoPlayer.Pause();}," +
		  "play:     function(repeatTimes) {window.NeusoftVideoPlayer.play(repeatTimes);}," +
		  "resume:   function() {window.NeusoftVideoPlayer.resume();}," +
		  "stop:     function() {window.NeusoftVideoPlayer.stop();},"+
		  " setFullScreen:function() {window.NeusoftVideoPlayer.setFullScreen();}"+
		  "},"+
		  "Camera :{"+
		  "captureImage : function(fileName,lowRes) { var ret;var mlowRes = true;fileName.replace(/\\\\/g,\"/\");if(lowRes == true)mlowRes = true;else mlowRes = false;ret =window.NeusoftCamera.captureImage(fileName,mlowRes);return ret;},"+
		  "setMediaFormat :function(cameramode, format) {window.NeusoftCamera.setMediaFormat(cameramode, format);},"+
		  "setResolution : function(cameramode, width, hight) {window.NeusoftCamera.setResolution(cameramode, width, hight);},"+
		  "setWindow : function(domObj) {window.NeusoftCamera.setWindow(domObj.offsetLeft,domObj.offsetTop,domObj.clientWidth,domObj.clientHeight);},"+
		  "startVideoCapture : function(fileName, lowRes, maxDurationSeconds, showDefaultControls) {   var ret = 0;"+
			  "var mlowRes = true;"+
			   "var mshow = true;"+
			   "if(isNaN(maxDurationSeconds))return ret;"+
			   "fileName.replace(/\\\\/g,\"/\");"+
			   "if(lowRes == true)mlowRes = true;else "+
			   "mlowRes = false;if(showDefaultControls == true)mshow = true;else "+
			  "mshow = false;window.NeusoftCamera.startVideoCapture(fileName, mlowRes, maxDurationSeconds, mshow);this.video_Start = 1;return fileName;},"+
		  "stopVideoCapture:function() {window.NeusoftCamera.stopVideoCapture();}"+
		  "}"+// Camera end
		  "}"+// Multimedia end
		"};";//sRet end
		
		// JavatoArray_AddressBookItem turns the native list (length() and get(i)) into an array of
		// plain objects. It returns early at the first null element. With three items where index
		// 1 is null, the result has length 3 and only a[0] filled. findAddressBookItemcallback
		// fetches the found list from native code, converts it and passes it to
		// Widget.PIM.onAddressBookItemsFound.
		String sRet1 = "" +
		"javascript:"+
		"function JavatoArray_AddressBookItem(arraylist){"+
		"var arraylength=arraylist.length();" +
		"var a = new Array(arraylength);"+
		"for(i=0;i<arraylength;i++){"+
		"var javaAddressBookItem = arraylist.get(i);"+
		"var obj = {fullName:\"\",mobilePhone:\"\",homePhone:\"\",workPhone:\"\",eMail:\"\",company:\"\",title:\"\",address:\"\",firstName:\"\",lastName:\"\"};"+
		"if(javaAddressBookItem == null){return a;}"+
		"obj.addressBookItemId = javaAddressBookItem.getaddressBookItemId();"+
		"obj.fullName = javaAddressBookItem.getfullName();"+
		"obj.mobilePhone = javaAddressBookItem.getmobilePhone();"+
		"obj.homePhone = javaAddressBookItem.gethomePhone();"+
		"obj.workPhone = javaAddressBookItem.getworkPhone();"+
		"obj.eMail = javaAddressBookItem.geteMail();"+
		"obj.company = javaAddressBookItem.getcompany();"+
		"obj.title = javaAddressBookItem.gettitle();"+
		"obj.address = javaAddressBookItem.getaddress();"+
		"obj.firstName = javaAddressBookItem.firstName;"+
		"obj.lastName = javaAddressBookItem.lastName;"+
		"a[i]=obj;"+
		"}"+
		"return a;"+
		"}"+
				"Widget.Messaging.Message.prototype ={" +
				"addAddress:function(type,address){window.Message.addAddress(type,address);},"+
				"addAttachment:function(fileFullName){window.Message.addAttachment(fileFullName);},"+
				"deleteAddress:function(type,address){window.Message.deleteAddress(type,address);},"+
				"deleteAttachment:function(attachment){window.Message.deleteAttachment(attachment);},"+
				"saveAttachment:function( fileFullName,attachment){window.Message.saveAttachment(fileFullName,attachment);}};"+
				"Widget.Messaging.Account.prototype ={};" +
				"Widget.Messaging.Attachment.prototype ={};" +
				"Widget.PIM.AddressBookItem.prototype ={" +
				"getAddressGroupNames:function(){var v=window.NeusoftAddressBookItem.getAddressGroupNames();return v;}," +
				"getAttributeValue:function(attribute){var v=window.NeusoftAddressBookItem.getAttributeValue(attribute);return v;}," +
				"getAvailableAttributes:function(){var v=window.NeusoftAddressBookItem.getAvailableAttributes();return v;}," +
				"setAddressGroupNames:function(groups){window.NeusoftAddressBookItem.setAddressGroupNames(groups);}," +
				"setAttributeValue:function(attribute,value){window.NeusoftAddressBookItem.setAttributeValue(attribute,value);}," +
				"update:function(){window.NeusoftAddressBookItem.update();}" +
		"};" +
		"function JavatoArray_AddressBookItem(arraylist){"+
		"var arraylength=arraylist.length();" +
		"var a = new Array(arraylength);"+
		"for(i=0;i<arraylength;i++){"+
		"var javaAddressBookItem = arraylist.get(i);"+
		"var obj = {fullName:\"\",mobilePhone:\"\",homePhone:\"\",workPhone:\"\",eMail:\"\",company:\"\",title:\"\",address:\"\",firstName:\"\",lastName:\"\"};"+
		"if(javaAddressBookItem == null){return a;}"+
		"obj.addressBookItemId = javaAddressBookItem.getaddressBookItemId();"+
		"obj.fullName = javaAddressBookItem.getfullName();"+
		"obj.mobilePhone = javaAddressBookItem.getmobilePhone();"+
		"obj.homePhone = javaAddressBookItem.gethomePhone();"+
		"obj.workPhone = javaAddressBookItem.getworkPhone();"+
		"obj.eMail = javaAddressBookItem.geteMail();"+
		"obj.company = javaAddressBookItem.getcompany();"+
		"obj.title = javaAddressBookItem.gettitle();"+
		"obj.address = javaAddressBookItem.getaddress();"+
		"obj.firstName = javaAddressBookItem.firstName;"+
		"obj.lastName = javaAddressBookItem.lastName;"+
		"a[i]=obj;"+
		"}"+
		"return a;"+
		"};"+
		"function findAddressBookItemcallback(){"+
		"var arraylistValue = window.NeusoftPIM.onAddressBookItemsFound1();"+
		"var arrayValue = JavatoArray_AddressBookItem(arraylistValue);"+
		"var a = Widget.PIM.onAddressBookItemsFound;"+
		"a(arrayValue);}"+
		"function audioplayercallback(state){"+
		"var a = Widget.Multimedia.AudioPlayer.onStateChange;"+
		"a(state);}"+
		"function videoplayercallback(state){"+
		"var a = Widget.Multimedia.VideoPlayer.onStateChange;"+
		"a(state);}"+
		"function videoplayerProgressChanged(percent){"+
		"var a = Widget.Multimedia.VideoPlayer.onProgressChanged;"+
		"a(percent);}"+
		"function myCallBack(state){"+
		"var a = Widget.Device.PowerInfo.onChargeLevelChange;"+
		"if(a==\"\"||a==null){"+
		"return;}else"+
		" a(state);}"+
		"function widgetFocusCallback(){"+
		"var a = Widget.onFocus;"+
		"a();}"+
		"function widgetRestoreCallback(){"+
		"var a = Widget.onRestore;"+
		"a();}"+
		"function widgetMaximizeCallback(){"+
		"var a = Widget.onMaximize; a();}"+
		"function DSInfoTouchEvent(pointerState,xPos,yPos){ "+
		"var a = Widget.Device.DeviceStateInfo.onTouchEvent; a(pointerState,xPos,yPos);}"+
		"function DSInfoScreenChangeDimensions(width,height){"+
		"var a = Widget.Device.DeviceStateInfo.onScreenChangeDimensions;"+
		"a(width,height);"+
		"}"+
		"function DSScreenOrientationChange(orientation){"+
		"var a = Widget.Device.DeviceStateInfo.onScreenOrientationChange;"+
		"a(orientation);"+
		"}"+
		"function DSInfoPosInfoEvent(accuracy,altitude,altitudeAccuracy,cellID,latitude,longitude,timeStamp,method){"+
		"var a = Widget.Device.DeviceStateInfo.onPositionRetrieved;"+
		"a(accuracy,altitude,altitudeAccuracy,cellID,latitude,longitude,timeStamp,method);}"+
		"function findfilescallback(fileList){"+
		"var a = Widget.Device.onFilesFound;"+
		"a(fileList);}"+
		"function cameracallback(fileName){"+
		"var a = Widget.Multimedia.Camera.onCameraCaptured;"+
		"a(fileName);}"+
		"function Messaging_onMessageArrived(){"+
		"var a = Widget.Messaging.onMessageArrived;"+
		"a();}"+
		"function Messaging_onMessageSendingFailure(errorReason){"+
		"var a = Widget.Messaging.onMessageSendingFailure;"+
		"a(errorReason);}";
		
		//handWirte CallBack
		String sRet2 = "javascript:function handWriteDoneCallBack(path){"+
		"var ab1 = Widget.handWriteDone;"+
		"ab1(path);}";
		// Runs Widget first, since everything after depends on it. In the Camera wrappers, lowRes
		// and showDefaultControls become true only when they compare equal to true; undefined or
		// "yes" gives false. startVideoCapture returns 0 without calling native code when
		// maxDurationSeconds is not a number, such as "abc". Otherwise it starts capture, sets
		// video_Start to 1 on Widget.Multimedia.Camera and returns the file name.
		webview.loadUrl(sRet);
		// Adds the prototypes and the global callbacks that native code invokes by name. Most
		// callbacks call the stored Widget handler directly, so the page must assign those
		// handlers before the matching event arrives. Only myCallBack checks for an empty or null
		// charge-level handler and returns quietly.
		webview.loadUrl(sRet1);
		// Defines handWriteDoneCallBack, which passes the path it receives to whatever function
		// the page stored in Widget.handWriteDone.
		webview.loadUrl(sRet2);

	}//loadJavaScript ;
		
}//class
