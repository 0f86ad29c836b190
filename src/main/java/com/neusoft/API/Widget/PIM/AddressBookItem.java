/*
 * Holds one contact's fields as public strings and moves them between callers and the Android
 * Contacts provider. generateInstance or getDefault creates a single shared instance. Callers fill
 * its fields through setAttributeValue or the setters and set addressBookItemId to a person row
 * id. They then call update, which writes the name, organization, three phone types, work e-mail
 * and work postal address back to that person. getAddressGroupNames and setAddressGroupNames read
 * and add group memberships for the same person id, and all queries share the projection arrays
 * built in the constructor.
 */
package com.neusoft.API.Widget.PIM;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.GroupMembership;
import android.provider.Contacts.Groups;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.util.Log;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBookItem {

	
	private static String TAG = "AddressBookItem";
	
	/**
	 * Supplies the ContentResolver for every provider call; only the Context constructor sets it,
	 * so an item built with the no-argument constructor keeps it null.
	 */
	private Context _context = null;
	public String address = null;			//业务单位地址或住址
	/**
	 * Person row id as a decimal string; update appends it to People.CONTENT_URI, and the group
	 * and detail queries bind it as the person id.
	 */
	public String addressBookItemId = null;	//唯一识别号
	public String company = null;			//服务单位
	public String eMail = null;				//邮箱
	public String fullName = null;			//全名
	public String homePhone = null;			//住宅电话
	public String mobilePhone = null;		//移动电话
	public String title = null;				//职务
	public String workPhone = null;		    //业务电话
	/**
	 * Shared result list, created on first use and cleared by both getAddressGroupNames and
	 * getAvailableAttributes, so a list returned earlier changes whenever either of them runs
	 * again.
	 */
	ArrayList<String> arrayList = null;
		
	/**
	 * One instance shared by generateInstance and getDefault; whichever runs first fixes its
	 * Context, and later calls ignore their argument.
	 */
	private static AddressBookItem instance;
	
	
	/**
	 * Column lists for the ContactMethods, People, Phones, Organizations, Groups and
	 * GroupMembership queries; the Context constructor fills them once, and the no-argument
	 * constructor leaves them null.
	 */
	String[] methodProjection; 
	String[] peopleProjection;
	String[] phonesProjection;
	String[] OrganizationProjection;
	String[] groupProjection;
	String[] groupMembershipProjection;
	
	public static AddressBookItem generateInstance(Context context) {
		Log.d(TAG, "generateInstance");
		if(instance ==null)
			instance = new AddressBookItem(context);
		return instance;
	}
	
	/**
	 * When no instance exists yet, falls back to Dummy.context, so the first caller of either
	 * factory fixes the Context for all later users.
	 */
	public static AddressBookItem getDefault() {
		Log.d(TAG, "getDefault");
		if(instance == null)
			instance = new AddressBookItem(Dummy.context);
		return instance;
	}
	
	/**
	 * Wraps whatever the last list-building call left in arrayList; one of getAddressGroupNames or
	 * getAvailableAttributes must have run first, since arrayList starts null.
	 */
	public JavaArrayJSWrapper onCallRecordsFound1()
	{
		return new JavaArrayJSWrapper(arrayList.toArray());
	}
	/********************** public methods ********************/
	
	public AddressBookItem() {}
	
	public AddressBookItem(Context c)
	{
		Log.d(TAG, "AddressBookItem");
		String[] projection ={
			People._ID,
			Contacts.ContactMethods.DATA,
			Contacts.ContactMethods.TYPE,
			Contacts.ContactMethods.KIND,
			Contacts.ContactMethods.ISPRIMARY
		};
		methodProjection  = projection;
		
		String[] projection1 = {      
			People._ID, 
			People.NAME, 
			People.NOTES
	    };  
		peopleProjection = projection1;
		
		String[] projection2 = {      
	        People._ID,
	        Contacts.Phones.LABEL,
	        Contacts.Phones.TYPE,
	        Contacts.Phones.NUMBER,
	        Contacts.Phones.NUMBER_KEY
	    };  
		
		phonesProjection = projection2;
		
		String[] projection3 = {      
				People._ID,
		        Contacts.OrganizationColumns.LABEL,
		        Contacts.OrganizationColumns.TYPE,
		        Contacts.OrganizationColumns.TITLE,
		        Contacts.OrganizationColumns.COMPANY
		};
		
		OrganizationProjection = projection3;
		
		String[] projection4 = {      
				Contacts.Groups._ID,
				Contacts.Groups.NAME
		};  
		
		groupProjection = projection4;
		
		
		String[] projection5 = {      
				Contacts.GroupMembership._ID,//唯一id号
				Contacts.GroupMembership.GROUP_ID,//组id号	
				Contacts.GroupMembership.PERSON_ID
		};  
		
		groupMembershipProjection = projection5;
		
		
		_context = c;
	}
	
	/**
	 * Collects the names of non-system groups that the person belongs to. It first reads
	 * GroupMembership rows whose person id matches addressBookItemId. For each row it then looks
	 * up the group by id, restricted to SYSTEM_ID null, and adds every matching name to arrayList.
	 * The result is the cleared shared list, possibly empty.
	 */
	public ArrayList<String> getAddressGroupNames() {
		if(arrayList == null)
			arrayList = new ArrayList<String>();
		else
			arrayList.clear();
		
		Log.i(TAG,"getAddressGroupNames");
		Log.i(TAG,"getAvailableAddressGroupNames begin");
		Log.i(TAG,"getAddressGroupNames-userid = "+addressBookItemId);
		
		ContentResolver contentResolver1 = _context.getContentResolver();
		Cursor cursor_groupmembership = contentResolver1.query(GroupMembership.CONTENT_URI,              
			groupMembershipProjection,                                    
			"person._id like ?",           
			new String[] { String.valueOf(addressBookItemId) },              
			null             
			);
		// A null cursor or zero memberships skips straight to returning the empty list.
		if( cursor_groupmembership != null &&  cursor_groupmembership.getCount() != 0)
		{
			
			ContentResolver contentResolver2 = _context.getContentResolver();
			cursor_groupmembership.moveToFirst();
			do{
				int columnIndex1;
				
				columnIndex1 = cursor_groupmembership.getColumnIndex(Contacts.GroupMembership.GROUP_ID);
				String groupid = cursor_groupmembership.getString(columnIndex1);
				
				// The group id comes from the provider as digits, so the like test with no
				// wildcard characters matches only that id.
				Cursor cursor =  contentResolver2.query( 
						Contacts.Groups.CONTENT_URI,              
						groupProjection,                                    
						Contacts.Groups.SYSTEM_ID + " is null and " + Contacts.Groups._ID + " like ?",           
						new String[] { groupid },              
						null             
						);
				
				if(cursor==null || cursor.getCount() == 0)
				{
					Log.i(TAG,"getAddressGroupNames-cursorOfGroup is not found , groupid="+groupid);
					// Inside the do-while, continue jumps to the moveToNext condition, so the
					// remaining memberships are still tried.
					continue;
				}
				else
					Log.i(TAG,"getAddressGroupNames-cursorOfGroup is found , groupid="+groupid);
				
				cursor.moveToFirst();
				
				do{ 
					int columnIndex2;
					columnIndex2 = cursor.getColumnIndex(Groups.NAME);
					arrayList.add( cursor.getString(columnIndex2));
					Log.i(TAG,"getAddressGroupNames-groupname = "+ cursor.getString(columnIndex2));
				}while(cursor.moveToNext());
				
				cursor.close();

			}
			while(cursor_groupmembership.moveToNext());

			cursor_groupmembership.close();
		
		
	
			Log.i(TAG,"getAddressGroupNames-la.size()="+arrayList.size());
					
			Log.i(TAG,"getAddressGroupNames end");
					
			return arrayList;
		}
		else
		{
			Log.i(TAG,"getAddressGroupNames-cursor_groupmembership==null");
			return arrayList;
		}
	}
	
	/**
	 * Adds the person to each named user group. For every name it finds non-system groups whose
	 * NAME matches the name as a like pattern, so one name can match several groups and each gets
	 * its own membership row. Names with no match are logged and skipped, and a null or empty
	 * array returns at once. Each call inserts new rows without looking for memberships already
	 * present.
	 */
	public void setAddressGroupNames(String[] AddressGroupNames) {
		Log.i(TAG,"setAddressGroupNames");
		Log.i(TAG,"setAddressGroupNames-createAddressBookGroup begin");
		Log.i(TAG,"setAddressGroupNames-userid="+addressBookItemId);
		
		if(AddressGroupNames == null || AddressGroupNames.length == 0)
		{
			Log.i(TAG,"setAddressGroupNames-ArrayOfGroup is null");
			
			// Only logs a missing id; the return below happens either way.
			if(addressBookItemId == null || addressBookItemId.equals(""))
				Log.i(TAG,"setAddressGroupNames-addressBookItemId is null");
			return;
		}	
		
		
		ContentResolver contentResolver1 = _context.getContentResolver();
		ContentResolver contentResolver2 = _context.getContentResolver();
		
		
		for(int i=0; i < AddressGroupNames.length; i++)
		{
			Cursor cursor = contentResolver1.query( 
					Contacts.Groups.CONTENT_URI,              
					groupProjection,                                    
					Contacts.Groups.SYSTEM_ID + " is null and " + Contacts.Groups.NAME + " like ?",           
					new String[] { String.valueOf(AddressGroupNames[i]) },              
					null             
					);
			
			if(cursor==null || cursor.getCount() == 0 )
			{
				Log.i(TAG,"setAddressGroupNames-group "+AddressGroupNames[i]+" is not found");
				continue;
			}
				
			cursor.moveToFirst();
			do{
				int columnIndex1;
			
				columnIndex1 = cursor.getColumnIndex(Contacts.Groups._ID);
			    // groupiname holds the group's _ID value, which is stored as GROUP_ID in the new
			    // membership row.
			    String groupiname = cursor.getString(columnIndex1);

			    Log.i(TAG,"createAddressBookGroup-groupiname="+groupiname);
			    ContentValues values = new ContentValues();
				values.put(Contacts.GroupMembership.GROUP_ID, groupiname);
				values.put(Contacts.GroupMembership.PERSON_ID, getaddressBookItemId());
				contentResolver2.insert(Contacts.GroupMembership.CONTENT_URI, values);
		
				values.clear();
			}
			while(cursor.moveToNext());
			cursor.close();
		}
		Log.i(TAG,"setAddressGroupNames end");
	}
	
	/**
	 * Returns the non-null field values without their names, in the fixed order address, id,
	 * company, e-mail, name, home, mobile, title, work phone. A position therefore says nothing
	 * about which field a value came from. Example: with only fullName "Ann" and title "Dev" set,
	 * the result is [Ann, Dev].
	 */
	public ArrayList<String> getAvailableAttributes() {
		if(arrayList == null)
			arrayList = new ArrayList<String>();
		else
			arrayList.clear();
		
		if(address != null)
			arrayList.add(getaddress());
		if(addressBookItemId != null)
			arrayList.add(getaddressBookItemId());
		if(company != null)
			arrayList.add(getcompany());
		if(eMail != null)
			arrayList.add(geteMail());
		if(fullName != null)
			arrayList.add(getfullName());
		if(homePhone != null)
			arrayList.add(gethomePhone());
		if(mobilePhone != null)
			arrayList.add(getmobilePhone());
		if(title != null)
			arrayList.add(gettitle());
		if(workPhone != null)
			arrayList.add(getworkPhone());
		
		return arrayList;
	}
	
	/**
	 * Maps a case-insensitive attribute name to its field; an unknown, null or empty name yields
	 * null. Every if is tested, but the names are distinct, so at most one of them assigns.
	 * Example: "EMAIL" returns eMail.
	 */
	public String getAttributeValue(String attribute) {
		
		String attributevalue=new String();
		attributevalue = null;
		
		if(attribute == null || attribute.length() == 0)
		Log.i(TAG,"getAttributeValue-attribute == null");
		if(attribute != null && attribute.length() != 0)
		{
			if(attribute.equalsIgnoreCase("address")== true)
				attributevalue = getaddress();
			if(attribute.equalsIgnoreCase("addressBookItemId")== true)
				attributevalue = getaddressBookItemId();
			if(attribute.equalsIgnoreCase("company")== true)
				attributevalue = getcompany();
			if(attribute.equalsIgnoreCase("eMail")== true)
				attributevalue = geteMail();
			if(attribute.equalsIgnoreCase("fullName")== true)
				attributevalue = getfullName();
			if(attribute.equalsIgnoreCase("homePhone")== true)
				attributevalue = gethomePhone();
			if(attribute.equalsIgnoreCase("mobilePhone")== true)
				attributevalue = getmobilePhone();
			if(attribute.equalsIgnoreCase("title")== true)
				attributevalue = gettitle();
			if(attribute.equalsIgnoreCase("workPhone")== true)
				attributevalue = getworkPhone();
		}
	
		Log.i(TAG,attribute+" = "+attributevalue);

		return attributevalue;
	}

	/**
	 * Uses the same case-insensitive name mapping as getAttributeValue; unknown, null or empty
	 * names change nothing. "addressBookItemId" routes to setAddressBookItemId, which selects the
	 * person row that update and the group methods act on.
	 */
	public void setAttributeValue(String attribute, String attributevalue) {
		
		if(attribute == null || attribute.length() == 0)
		Log.i(TAG,"getAttributeValue-attribute == null");
		if(attribute == null || attribute.length() == 0)
			return;
		
		if(attribute.equalsIgnoreCase("address")== true)
			setaddress(attributevalue);
		if(attribute.equalsIgnoreCase("addressBookItemId")== true)
			setAddressBookItemId(attributevalue);
		if(attribute.equalsIgnoreCase("company")== true)
			setcompany(attributevalue);
		if(attribute.equalsIgnoreCase("eMail")== true)
			seteMail(attributevalue);
		if(attribute.equalsIgnoreCase("fullName")== true)
			setfullName(attributevalue);
		if(attribute.equalsIgnoreCase("homePhone")== true)
			sethomePhone(attributevalue);
		if(attribute.equalsIgnoreCase("mobilePhone")== true)
			setmobilePhone(attributevalue);
		if(attribute.equalsIgnoreCase("title")== true)
			settitle(attributevalue);
		if(attribute.equalsIgnoreCase("workPhone")== true)
			setworkPhone(attributevalue);
		
		return;
	}

	public String getaddress() {
		return this.address;
	}

	public String getaddressBookItemId() {
		return this.addressBookItemId;
	}

	public String getcompany() {
		return this.company;
	}

	public String geteMail() {
		return this.eMail;
	}

	public String getfullName() {
		return this.fullName;
	}

	public String gethomePhone() {
		return this.homePhone;
	}

	public String getmobilePhone() {
		return this.mobilePhone;
	}

	public String gettitle() {
		return this.title;
	}

	public String getworkPhone() {
		return this.workPhone;
	}

	public void setaddress(String value) {
		this.address = value;
	}

	public void setcompany(String value) {
		this.company = value;
	}

	public void seteMail(String value) {
		this.eMail = value;
	}

	public void setfullName(String value) {
		this.fullName = value;
	}

	public void sethomePhone(String value) {
		this.homePhone = value;
	}

	public void setmobilePhone(String value) {
		this.mobilePhone = value;
	}

	public void settitle(String value) {
		this.title = value;
	}

	public void setworkPhone(String value) {
		this.workPhone = value;
	}

	public void setAddressBookItemId(String value) {
		this.addressBookItemId = value;
	}
	
	/**
	 * True when str consists only of ASCII digits; because of the * quantifier the empty string
	 * also matches, which is why update tests for an empty id first.
	 */
	public boolean isNumberic(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if(!isNum.matches()){
		return false;
		}
		return true;
	}
	

	/**
	 * Writes the fields to the person row named by addressBookItemId; nothing is written unless
	 * that id is a non-empty digit string. A null fullName is replaced by "Unnamed" in the field
	 * itself before saving. Every write is a provider update, which changes only existing rows, so
	 * a phone or contact-method row the person lacks is not created.
	 */
	public void update() {
		Log.i(TAG,"update");
		Log.i(TAG,"update begin");
		Log.i(TAG,"address="+address);
		Log.i(TAG,"addressBookItemId="+addressBookItemId);
		Log.i(TAG,"company="+company);
		Log.i(TAG,"eMail="+eMail);
		Log.i(TAG,"fullName="+fullName);
		Log.i(TAG,"homePhone="+homePhone);
		Log.i(TAG,"mobilePhone="+mobilePhone);
		Log.i(TAG,"title="+title);
		Log.i(TAG,"workPhone="+workPhone);

		if(addressBookItemId == null || addressBookItemId.length() == 0 )
		{
			Log.i(TAG,"addressBookItemId is null");
			return;
		}
		// Non-digit ids return silently; the braced block below is a plain block that runs only
		// after this check passes.
		if(isNumberic(addressBookItemId)==false)
			return;
		{
			
			//name
			ContentValues nameValues = new ContentValues();
			ContentResolver personResolver  = _context.getContentResolver();
			
			// Example: id "12" gives People.CONTENT_URI with /12 appended; the phone and
			// contact-method directories are appended to this URI below.
			Uri personItemUri = Uri.withAppendedPath(People.CONTENT_URI, addressBookItemId);
			if(fullName == null)
				fullName = "Unnamed";
			nameValues.put(People.NAME, fullName);
			personResolver.update(personItemUri, nameValues, null, null);	
			nameValues.clear();
			
			//组织(类型，头衔，单位)
			ContentResolver organizationsResolver  = _context.getContentResolver();
			ContentValues organizationValues = new ContentValues();
			
			Cursor cursor = organizationsResolver.query(Organizations.CONTENT_URI, OrganizationProjection,    
					"person._id like ?", new String[] { addressBookItemId }, null);   
			
			Log.i(TAG,"Organizations,cursor!=null");
			cursor.moveToFirst();
			organizationValues.put(Organizations.TYPE,Organizations.TYPE_WORK);
			organizationValues.put(Organizations.PERSON_ID, addressBookItemId);
			organizationValues.put(Organizations.TITLE, title);
			organizationValues.put(Organizations.COMPANY, company);
			// Filtered only by PERSON_ID, so every organization row of this person, whatever its
			// type, becomes TYPE_WORK with the current title and company.
			organizationsResolver.update(Organizations.CONTENT_URI, organizationValues, Organizations.PERSON_ID + " = ?", new String[] { addressBookItemId }); 
			organizationValues.clear();
			
			
			//电话类型
			Uri phonesUri = Uri.withAppendedPath(personItemUri, People.Phones.CONTENT_DIRECTORY);
			// phonesUri limits each update to this person's phones, and the TYPE = ? filter
			// selects one type. Each block below therefore overwrites the number of every phone of
			// that type, and a null field stores null.
			ContentValues phoneValues = new ContentValues();
			ContentResolver telResolver  = _context.getContentResolver();
			String[] mPhoneNumberProjection= new String[] { addressBookItemId };
			
			Cursor cursorOfhomePhone = telResolver.query(Phones.CONTENT_URI, phonesProjection,   
					Phones.TYPE + " like "+Phones.TYPE_HOME+" and person._id like ?", new String[] { addressBookItemId }, null);   
			Log.i(TAG,"homePhone,cursor != null");

			cursorOfhomePhone.moveToFirst();
			phoneValues.put(Phones.TYPE,Phones.TYPE_HOME);
			phoneValues.put(Phones.NUMBER, homePhone);
			telResolver.update(phonesUri, phoneValues, Phones.TYPE + " = ?", new String[] { phoneValues.getAsString(Phones.TYPE) });	
			phoneValues.clear();
			
			Cursor cursorOfmobilePhone = telResolver.query(Phones.CONTENT_URI, phonesProjection,   
					Phones.TYPE + " like "+Phones.TYPE_MOBILE+" and person._id like ?", new String[] { addressBookItemId }, null);   
			Log.i(TAG,"cursor of mobilePhone != null");

			cursorOfmobilePhone.moveToFirst();
			phoneValues.put(Phones.TYPE, Phones.TYPE_MOBILE);
			phoneValues.put(Phones.NUMBER, mobilePhone);
			telResolver.update(phonesUri, phoneValues, Phones.TYPE + " = ?", new String[] { phoneValues.getAsString(Phones.TYPE) });		
			phoneValues.clear();
			
			Cursor cursorOfworkPhone = telResolver.query(Phones.CONTENT_URI, phonesProjection,   
					Phones.TYPE + " like "+Phones.TYPE_WORK+" and person._id like ?", new String[] { addressBookItemId }, null);   
			Log.i(TAG,"cursor of workPhone != null");

			cursorOfworkPhone.moveToFirst();
			phoneValues.put(Phones.TYPE, Phones.TYPE_WORK);
			phoneValues.put(Phones.NUMBER, workPhone);
			telResolver.update(phonesUri, phoneValues, Phones.TYPE + " = ?", new String[] { phoneValues.getAsString(Phones.TYPE) });	
			phoneValues.clear();
			
			//邮箱类型
			Uri contactMethodsUri =  Uri.withAppendedPath(personItemUri, People.ContactMethods.CONTENT_DIRECTORY);
			// Contact methods are matched on both KIND and TYPE_WORK under this person's URI, so
			// only work e-mails and work postal addresses change, and other types keep their data.
			ContentValues contactMethodValues = new ContentValues();
			ContentResolver contactMethodsResolver  = _context.getContentResolver();
			
			
			Cursor cursorOfeMail = contactMethodsResolver.query(ContactMethods.CONTENT_URI, methodProjection, ContactMethods.KIND + " like "+Contacts.KIND_EMAIL+" and " 
						+ ContactMethods.TYPE + " like "+ContactMethods.TYPE_WORK
						+ " and person._id like ?",  
					new String[] { addressBookItemId }, null);   
			Log.i(TAG,"eMail,cursor!=null");

			cursorOfeMail.moveToFirst();
			contactMethodValues.put(ContactMethods.KIND, Contacts.KIND_EMAIL);
			contactMethodValues.put(ContactMethods.TYPE, ContactMethods.TYPE_WORK);
			contactMethodValues.put(ContactMethods.DATA, eMail);
			contactMethodsResolver.update(contactMethodsUri, contactMethodValues, ContactMethods.KIND + " = ? and " + ContactMethods.TYPE + " = ?",
					new String[] { contactMethodValues.getAsString(ContactMethods.KIND), contactMethodValues.getAsString(ContactMethods.TYPE) });	
			contactMethodValues.clear();
			
			// Same steps as the e-mail block, but with KIND_POSTAL, storing address as the DATA
			// value.
			Cursor cursorOfaddress = contactMethodsResolver.query(ContactMethods.CONTENT_URI, methodProjection, ContactMethods.KIND + " like "+Contacts.KIND_POSTAL+" and " 
					+ ContactMethods.TYPE + " like "+ContactMethods.TYPE_WORK
					+ " and person._id like ?",  
				new String[] { addressBookItemId }, null); 
			Log.i(TAG,"address,cursor!=null");

			cursorOfaddress.moveToFirst();
			contactMethodValues.put(ContactMethods.KIND, Contacts.KIND_POSTAL);
			contactMethodValues.put(ContactMethods.TYPE, ContactMethods.TYPE_WORK);
			contactMethodValues.put(ContactMethods.DATA, address);
			contactMethodsResolver.update(contactMethodsUri, contactMethodValues, ContactMethods.KIND + " = ? and " + ContactMethods.TYPE + " = ?",
					new String[] { contactMethodValues.getAsString(ContactMethods.KIND), contactMethodValues.getAsString(ContactMethods.TYPE) });	
			contactMethodValues.clear();
		}
		Log.i(TAG,"update end");
			
		return ;
	}
	
}
