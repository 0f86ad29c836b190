package com.neusoft.API.Widget.PIM;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.API.common.JavaArrayJSWrapper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class PimJS {
	/**
	 * Single shared instance. Whichever of generateInstance or getInstance runs first creates it,
	 * and the Context from that first call is kept for the life of the process.
	 */
	private static PimJS instance;
	private static String TAG = "PimJS";
	/**
	 * Static, and overwritten by every getInstance call. findAddressBookItems calls loadUrl on it,
	 * so getInstance must have been given a non-null WebView before any search runs, or that call
	 * throws a NullPointerException.
	 */
	public static WebView webview = null;
	private Context _context = null;
	/**
	 * Shared output buffer that is created lazily. findAddressBookItems, findCalendarItems,
	 * getAvailableAddressGroupNames and getCalendarItems each clear it and refill it, so each call
	 * wipes the results of the one before it.
	 */
	ArrayList resultList = null;

	public Object onAddressBookItemsFound = null;

	String[] peopleProjection;
	String[] groupProjection;
	String[] groupMembershipProjection;
	String[] phonesProjection;
	String[] OrganizationssProjection;
	String[] methodProjection;

	public static final String[] ALERT_PROJECTION = new String[] { "_id", // 0
		"event_id", // 1
	};
	/**
	 * Calendar row that every event inserted by addCalendarItem is attached to. Nothing in this
	 * class changes it.
	 */
	private static int _calendarId = 1;

	/**
	 * Columns requested by getCalendarItem(String) and getCalendarItems. getCalendarItem(Cursor,
	 * ...) reads _id, dtstart, dtend, title, description, rrule and hasAlarm by name, so any
	 * projection passed to it must include those columns.
	 */
	public static final String[] EVENT_PROJECTION = new String[] { "_id", // 0
		"title", // 1
		"description", // 2
		"eventLocation", // 3
		"allDay", // 4
		"hasAlarm", // 5
		"calendar_id", // 6
		"dtstart", // 7
		"duration", // 8
		"eventTimezone", // 9
		"rrule", // 10
		"_sync_id", // 11
		"transparency", // 12
		"visibility", // 13
		"dtend", // 14
	};

	public static final String[] REMINDERS_PROJECTION = new String[] { "_id", // 0
		"minutes", // 1
	};

	// alarm offsets in minutes; 1440 is one day, 2880 two days, 10080 seven days
	public static final int[] ALARM_MINUTE = new int[] { 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 720, 1440, 2880, 10080 };

	/**
	 * Private so that instances come only from the factory methods below, which cache the one they
	 * build.
	 */
	private PimJS(Context context) {
		peopleProjection = new String[] { "_id", "name", "notes" };
		groupProjection = new String[] { "_id", "title" };
		groupMembershipProjection = new String[] { "_id", "group_id", "person" };
		phonesProjection = new String[] { "_id", "label", "type", "number", "number_key" };
		OrganizationssProjection = new String[] { "_id", "label", "type", "title", "company" };
		methodProjection = new String[] { "_id", "data", "type", "kind", "isprimary" };
		_context = context;
	};

	/**
	 * Returns null until generateInstance or getInstance has run once.
	 */
	public static PimJS getDefault() {
		return instance;
	}

	/**
	 * Lazily creates the singleton without touching webview. A later call with a different Context
	 * still returns the first instance.
	 */
	public static PimJS generateInstance(Context context) {
		if (instance == null)
			instance = new PimJS(context);
		return instance;
	}

	/**
	 * Synchronized, unlike generateInstance. The WebView is stored even when the instance already
	 * exists, so the latest caller's view receives the search callback.
	 */
	public static synchronized PimJS getInstance(Context context, WebView webv) {
		PimJS.webview = webv;
		if (instance == null)
			instance = new PimJS(context);
		return instance;
	}

	public AddressBookItem createAddressBookItem() {
		Log.i(TAG, "createAddressBookItem begin");
		AddressBookItem value = new AddressBookItem(_context);
		Log.i(TAG, "createAddressBookItem end");
		return value;
	}

	public CalendarItem createCalendarItem() {
		Log.i(TAG, "createAddressBookItem begin");
		CalendarItem value = new CalendarItem(_context);
		Log.i(TAG, "createAddressBookItem end");
		return value;
	}

	public AddressBookItem AddressBookItem() {
		AddressBookItem value = new AddressBookItem(_context);
		return value;
	}

	/**
	 * Unpacks the item's fields and delegates to the string overload. A null field means that part
	 * of the contact is not written.
	 */
	public void addAddressBookItem(AddressBookItem value) {
		String address = value.getaddress();
		String company = value.getcompany();
		String eMail = value.geteMail();
		String fullName = value.getfullName();
		String homePhone = value.gethomePhone();
		String mobilePhone = value.getmobilePhone();
		String title = value.gettitle();
		String workPhone = value.getworkPhone();
		addAddressBookItem(address, company, eMail, fullName, homePhone, mobilePhone, title, workPhone);
	}

	/**
	 * Inserts the person row first, then writes organization, phone and contact-method rows under
	 * the new person's URI. This order matters because every child URI is built from newPersonUri.
	 */
	public void addAddressBookItem(String address, String company, String eMail, String fullName, String homePhone, String mobilePhone, String title,
			String workPhone) {
		Log.i(TAG, "addAddressBookItem begin");
		ContentResolver resolver = _context.getContentResolver();
		ContentValues personInsert = new ContentValues();
		String name = fullName;
		// A null name becomes "Unnamed". An empty string is stored as it is.
		if (fullName == null) {
			name = "Unnamed"; // must insert a name
		}
		personInsert.put(Contacts.People.NAME, name);
		Uri newPersonUri = resolver.insert(Contacts.People.CONTENT_URI, personInsert);
		// Adds an organization row only when there is a company or a title. It is always typed as
		// work, which is the only organization type the search and read methods match.
		if (company != null || title != null) {
			Uri newUri = Uri.withAppendedPath(newPersonUri, Contacts.Organizations.CONTENT_DIRECTORY);
			ContentValues orgInsert = new ContentValues();
			orgInsert.put(Contacts.OrganizationColumns.TYPE, Contacts.OrganizationColumns.TYPE_WORK);
			if (company != null) {
				orgInsert.put(Contacts.OrganizationColumns.COMPANY, company);
			}
			if (title != null) {
				orgInsert.put(Contacts.OrganizationColumns.TITLE, title);
			}
			resolver.insert(newUri, orgInsert);
		}

		Uri numberUri = Uri.withAppendedPath(newPersonUri, People.Phones.CONTENT_DIRECTORY);
		ContentValues numberInsert = new ContentValues();

		// numberInsert is reused for each phone. Every insert overwrites both TYPE and NUMBER, so
		// no value from an earlier number carries over. With all three numbers set, three phone
		// rows are written in the order mobile, home, work.
		if (mobilePhone != null) {
			numberInsert.put(Contacts.PhonesColumns.TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
			numberInsert.put(Contacts.PhonesColumns.NUMBER, mobilePhone);
			resolver.insert(numberUri, numberInsert);
		}
		if (homePhone != null) {
			numberInsert.put(Contacts.PhonesColumns.TYPE, Contacts.PhonesColumns.TYPE_HOME);
			numberInsert.put(Contacts.PhonesColumns.NUMBER, homePhone);
			resolver.insert(numberUri, numberInsert);
		}
		if (workPhone != null) {
			numberInsert.put(Contacts.PhonesColumns.TYPE, Contacts.PhonesColumns.TYPE_WORK);
			numberInsert.put(Contacts.PhonesColumns.NUMBER, workPhone);
			resolver.insert(numberUri, numberInsert);
		}

		// The e-mail and the address are stored in the Contact Methods table
		Uri methodsUri = Uri.withAppendedPath(newPersonUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		// Reused the same way as numberInsert. KIND, TYPE and DATA are all overwritten before each
		// insert, so the e-mail row and the postal row stay separate. Both are typed as work,
		// which is what findAddressBookItems and getAddressBookItem filter on.
		ContentValues methodInsert = new ContentValues();
		if (eMail != null) {
			methodInsert.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_EMAIL);
			methodInsert.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			methodInsert.put(Contacts.ContactMethodsColumns.DATA, eMail);
			resolver.insert(methodsUri, methodInsert);
		}
		if (address != null) {
			methodInsert.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_POSTAL);
			methodInsert.put(Contacts.ContactMethodsColumns.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
			methodInsert.put(Contacts.ContactMethodsColumns.DATA, address);
			resolver.insert(methodsUri, methodInsert);
		}
		Log.i(TAG, "addAddressBookItem end");
	}

	/**
	 * Every Date on the item must be non-null, because getTime is called on each one. The alarmed
	 * flag becomes 1 or 0 to fit the numeric overload.
	 */
	public void addCalendarItem(CalendarItem value) {
		Date alarmDate = value.getAlarmDate();
		boolean alarmed = value.getAlarmed();
		value.getCalendarItemId();
		Date eventEndTime = value.getEventEndTime();
		String eventName = value.getEventName();
		String eventNotes = value.getEventNotes();
		String eventRecurranceType = value.getEventRecurrence();
		Date eventStartTime = value.getEventStartTime();

		// Converts to epoch milliseconds as doubles. The values are stored as they come, so
		// dtstart and dtend hold millisecond timestamps.
		double dalarmDate = (double) alarmDate.getTime();
		double deventStartTime = (double) eventStartTime.getTime();
		double deventEndTime = (double) eventEndTime.getTime();
		double dalarmed = 0;
		if (alarmed)
			dalarmed = 1;

		addCalendarItem(dalarmDate, deventStartTime, deventEndTime, eventName, eventNotes, eventRecurranceType, dalarmed);
	}

	/**
	 * Inserts the event row first and then, using the id from the returned URI, sets hasAlarm and
	 * optionally adds a reminder. No reminder can be linked until the event id is known.
	 */
	public void addCalendarItem(double dalarmDate, double deventStartTime, double deventEndTime, String eventName, String eventNotes, String eventRecurranceType,
			double dalarmed) {
		Log.i(TAG, "addCalendarItem begin");
		Uri Calendar_Events_CONTENT_URI = Uri.parse("content://calendar/events");
		Uri Calendar_Reminders_CONTENT_URI = Uri.parse("content://calendar/reminders");
		ContentResolver resolver = _context.getContentResolver();
		ContentValues values = new ContentValues();
		int calendarId = _calendarId;
		values.put("calendar_id", Integer.valueOf(calendarId)); // 插入事件
		if (eventName != null) {
			values.put("title", eventName); // 事件的名称
		}
		if (eventNotes != null) {
			values.put("description", eventNotes); // 提醒内容
		}
		if (eventRecurranceType != null) {
			Time time = new Time();
			time.setToNow(); // 取系统当前时间
			values.put("rrule", eventRecurranceType);
		}
		// Every inserted event gets this fixed location text. No parameter sets the location.
		values.put("eventLocation", "Event Location"); // 事件地址

		// The start and end times are written only when a name is given. A nameless event is
		// stored without dtstart and dtend, which findCalendarItems matches only with its
		// zero-time "is null" conditions.
		if (eventName != null) {
			values.put("dtstart", deventStartTime);
			values.put("dtend", deventEndTime);
		}
		Uri uri = resolver.insert(Calendar_Events_CONTENT_URI, values);

		// Clears values so that the update below changes only hasAlarm and does not write the
		// insert columns again.
		values.clear();
		// A null URI means the insert failed. In that case there is no update, no reminder and no
		// end log line.
		if (uri != null) {
			long eventId = ContentUris.parseId(uri);
			values.put("hasAlarm", dalarmed);
			resolver.update(uri, values, null, null);
			// A zero alarm value adds no reminder row. Any other value is stored as the minutes
			// from the alarm to the start, which getCalendarItem subtracts from the start again.
			if (dalarmDate != 0) {
				values.clear();
				// Example: a start of 36,000,000 ms and an alarm of 35,100,000 ms give 900,000 /
				// 60,000 = 15 minutes. An alarm after the start gives a negative value.
				values.put("minutes", (deventStartTime - dalarmDate) / 60000);
				values.put("method", Integer.valueOf(1));
				values.put("event_id", Long.valueOf(eventId));
				resolver.insert(Calendar_Reminders_CONTENT_URI, values);
			}
			Log.i(TAG, "addCalendarItem end");
		}
	}

	/**
	 * Creates a group only if no group with that exact name already exists. Null or empty names
	 * are ignored.
	 */
	public void createAddressBookGroup(String groupName) {
		Log.i(TAG, "createAddressBookGroup begin");
		Log.i(TAG, "groupName=" + groupName);
		if (groupName == null)
			return;
		if (groupName.equals(""))
			return;
		ContentResolver resolver = _context.getContentResolver();
		Uri groupsUri = android.provider.Contacts.Groups.CONTENT_URI;
		String[] args = { groupName };
		String where = "name = ?";
		Cursor cursor = resolver.query(groupsUri, null, where, args, null);

		// One or more matching rows means the name is already used, so nothing is inserted.
		// Calling this twice with the same name therefore makes only one group.
		if (!(cursor.getCount() == 0)) {
			Log.i(TAG, "createAddressBookGroup,group already exist, return");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", groupName);
		groupsUri = android.provider.Contacts.Groups.CONTENT_URI;
		resolver.insert(groupsUri, values);
		Log.i(TAG, "createAddressBookGroup end");

	}

	/**
	 * Deletes every group row whose name equals groupName, then notifies observers of the
	 * ContactsContract groups URI. Null or empty names do nothing.
	 */
	public void deleteAddressBookGroup(String groupName) {
		ContentResolver resolver = _context.getContentResolver();
		Log.i(TAG, "deleteAddressBookGroup begin");
		Log.i(TAG, "groupname=" + groupName);
		if (groupName != null && !groupName.equals("")) {
			String[] args = { groupName };
			Uri groupUri = android.provider.Contacts.Groups.CONTENT_URI;
			String whereClause = "name = ?";
			resolver.delete(groupUri, whereClause, args);
			resolver.notifyChange(ContactsContract.Groups.CONTENT_URI, null);
		}
		Log.i(TAG, "deleteAddressBookGroup end");
	}

	/**
	 * Deletes the RawContacts row whose _ID equals userId. Null or empty ids do nothing.
	 */
	public void deleteAddressBookItem(String userId) {
		Log.i(TAG, "deleteCalendarItem begin");
		Log.i(TAG, "userid=" + userId);
		if (userId != null && !userId.equals("")) {
			String[] args = { userId };
			ContentResolver resolver = _context.getContentResolver();

			String where = android.provider.ContactsContract.RawContacts._ID + " = ?";
			resolver.delete(ContactsContract.RawContacts.CONTENT_URI, where, args);
		}
		Log.i(TAG, "deleteCalendarItem end");
	}

	/**
	 * The id must be made only of digits before it is appended to the events URI. The delete then
	 * removes that single event row.
	 */
	public void deleteCalendarItem(String eventId) {
		Log.i(TAG, "deleteCalendarItem begin");
		Log.i(TAG, "eventId=" + eventId);
		if (eventId == null)
			return;
		if (eventId.equals(""))
			return;
		// isNumberic accepts only the digits 0 to 9. "12a" and "-5" are rejected here, and the
		// empty string has already returned above.
		if (!isNumberic(eventId))
			return;

		Uri calendarsUri = Uri.parse("content://calendar/events");
		Uri deleteUri = null;
		// An all-digit id above Long.MAX_VALUE, such as one with 20 digits, still passes the check
		// but makes parseLong throw NumberFormatException.
		long id = Long.parseLong(eventId);
		deleteUri = ContentUris.withAppendedId(calendarsUri, id);
		_context.getContentResolver().delete(deleteUri, null, null);

		Log.i(TAG, "deleteCalendarItem end");
	}

	public void exportAsVCard(String filename, String[] itemIdCollection) {
	}

	/**
	 * Wraps the current resultList as an array for the script side. resultList must have been
	 * created by an earlier search or list call, or this throws a NullPointerException.
	 */
	public JavaArrayJSWrapper onAddressBookItemsFound1() {
		JavaArrayJSWrapper value = null;
		value = new JavaArrayJSWrapper(resultList.toArray());
		return value;
	}

	/**
	 * Runs a separate query for each group of criteria: people (id, name), phones (home, mobile,
	 * work), organizations (company and title together) and contact methods (e-mail, address).
	 * Each query yields a list of person ids, and the lists are intersected. The matching people
	 * are then loaded field by field into new AddressBookItem objects in resultList, and the
	 * WebView's findAddressBookItemcallback is run. startInx and endInx are not read.
	 */
	public ArrayList<AddressBookItem> findAddressBookItems(AddressBookItem ItemToMatch, long startInx, long endInx) {

		String address = ItemToMatch.getaddress();
		String addressBookItemId = ItemToMatch.getaddressBookItemId();
		String company = ItemToMatch.getcompany();
		String eMail = ItemToMatch.geteMail();
		String fullname = ItemToMatch.getfullName();
		String homePhone = ItemToMatch.gethomePhone();
		String mobilePhone = ItemToMatch.getmobilePhone();
		String title = ItemToMatch.gettitle();
		String workPhone = ItemToMatch.getworkPhone();
		// a criterion that matches nobody, or groups that share nobody, leave the result empty
		boolean noMatch = false;

		// Empties the shared buffer at the start, so a search with no match leaves it empty rather
		// than holding the previous results.
		if (resultList == null) {
			resultList = new ArrayList();
		} else {
			resultList.clear();
		}
		boolean havePeopleCriteria = false;
		boolean havePhoneCriteria = false;
		boolean haveOrganizationCriteria = false;
		boolean haveContactMethodCriteria = false;
		ArrayList<String> peopleIds = new ArrayList<String>();
		ArrayList<String> phoneIds = new ArrayList<String>();
		ArrayList<String> mobilePhoneIds = new ArrayList<String>();
		ArrayList<String> workPhoneIds = new ArrayList<String>();
		ArrayList<String> organizationIds = new ArrayList<String>();
		ArrayList<String> contactMethodIds = new ArrayList<String>();
		ArrayList<String> addressIds = new ArrayList<String>();
		ContentResolver resolver = _context.getContentResolver();
		Uri personUri = null;
		Cursor cur = null;
		Cursor phonesCur = null;
		Cursor methodCur = null;
		Cursor orgCur = null;
		// "1 = 1" lets every condition be appended as " and ...", however many conditions are
		// present.
		String criteria = "1 = 1";
		// values bound to the '?' placeholders of criteria
		ArrayList<String> criteriaArgs = new ArrayList<String>();
		// the search conditions on people
		if (addressBookItemId != null) {
			if (addressBookItemId.trim().length() > 0) {
				criteria += " and _id like ?";
				// The id is matched as a substring. "1" matches the _id values 1, 10 and 21, so
				// the candidate list can hold more than the one person asked for.
				criteriaArgs.add("%" + addressBookItemId + "%");
				havePeopleCriteria = true;
			}
		}
		if (fullname != null) {
			if (fullname.trim().length() > 0) {
				criteria += " and name like ?";
				criteriaArgs.add("%" + fullname + "%");
				havePeopleCriteria = true;
			}
		}

		// Blank or whitespace-only fields add no condition. A group with no conditions runs no
		// query and leaves its id list empty, which the merge below treats as "not constrained".
		if (havePeopleCriteria) {
			personUri = People.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			// A group that was queried but found nothing sets noMatch. This forces an empty result
			// even when other groups did match.
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(People._ID));
					peopleIds.add(personId);
				} while (cur.moveToNext());
				// removeDuplicate collapses ids that are repeated when a person has several
				// matching rows. It also reorders them in HashSet iteration order.
				cur.close();
				// remove the duplicate id number
				removeDuplicate(peopleIds);
			}
		}

		// the search conditions on phones
		criteria = "1 = 1";
		// Each phone type is queried on its own with its type code written into the SQL. The three
		// id lists are then intersected, so a person must have every phone number that was given.
		criteriaArgs.clear();
		boolean haveHomeAndMobilePhones = false;
		if (homePhone != null) {
			if (homePhone.trim().length() > 0) {
				// search the items which its type is home phone
				criteria += " and type like " + People.Phones.TYPE_HOME + " and number like ?";
				criteriaArgs.add("%" + homePhone + "%");
				havePhoneCriteria = true;
			}
		}
		if (havePhoneCriteria) {
			personUri = Phones.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				// Records that phoneIds holds the home-phone matches, so the mobile step
				// intersects with them instead of replacing them.
				haveHomeAndMobilePhones = true;
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(Phones.PERSON_ID));
					phoneIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate value
				removeDuplicate(phoneIds);
			}
			// reset criteria and havePhoneCriteria
			criteria = "1 = 1";
			criteriaArgs.clear();
			havePhoneCriteria = false;
		}

		if (mobilePhone != null) {
			if (mobilePhone.trim().length() > 0) {
				// search the items which its type is mobile phone
				criteria += " and type like " + People.Phones.TYPE_MOBILE + " and number like ?";
				criteriaArgs.add("%" + mobilePhone + "%");
				havePhoneCriteria = true;
			}
		}
		if (havePhoneCriteria) {
			personUri = Phones.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(Phones.PERSON_ID));
					mobilePhoneIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate value
				removeDuplicate(mobilePhoneIds);

				// Example: home-phone ids [4, 9] and mobile-phone ids [9, 12] leave phoneIds as
				// [9]. An empty intersection sets noMatch.
				if (haveHomeAndMobilePhones) {
					haveHomeAndMobilePhones = false;
					// Intersection home telephone and mobile phone
					ArrayList tmpPersonsId = new ArrayList<String>();
					for (int i = 0; i < phoneIds.size(); i++)
						if (mobilePhoneIds.contains(phoneIds.get(i))) {
							haveHomeAndMobilePhones = true;
							tmpPersonsId.add(phoneIds.get(i));
						}
					phoneIds = tmpPersonsId;
					noMatch |= tmpPersonsId.isEmpty();
				} else {
					// personsId that meet with the phone criteria are the mobile
					// telephone data
					haveHomeAndMobilePhones = true;
					phoneIds = mobilePhoneIds;
				}
			}
			// reset criteria and havePhoneCriteria
			criteria = "1 = 1";
			criteriaArgs.clear();
			havePhoneCriteria = false;
		}

		if (workPhone != null) {
			if (workPhone.trim().length() > 0) {
				// search the items which its type is work phone
				criteria += " and type like " + People.Phones.TYPE_WORK + " and number like ?";
				criteriaArgs.add("%" + workPhone + "%");
				havePhoneCriteria = true;
			}
		}
		if (havePhoneCriteria) {
			personUri = Phones.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(Phones.PERSON_ID));
					workPhoneIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate value
				removeDuplicate(workPhoneIds);

				// When neither home nor mobile produced ids, the work-phone ids become phoneIds
				// directly.
				if (haveHomeAndMobilePhones) {
					// previous persons id are the home telephone or mobile
					// telephone
					// do intersection for the work telephone personId.

					ArrayList tmpPersonsId = new ArrayList<String>();
					for (int i = 0; i < phoneIds.size(); i++)
						if (workPhoneIds.contains(phoneIds.get(i))) {
							tmpPersonsId.add(phoneIds.get(i));
						}
					phoneIds = tmpPersonsId;
					noMatch |= tmpPersonsId.isEmpty();
				} else {
					// personsId that meet the criteria is the work telephone
					phoneIds = workPhoneIds;
				}
			}
			// reset criteria and havePhoneCriteria
			criteria = "1 = 1";
			criteriaArgs.clear();
			havePhoneCriteria = false;
		}

		// the search conditions on organizations
		criteria = "1 = 1";
		criteriaArgs.clear();
		// Company and title go into one query. Both must match the same work-type organization
		// row, not two different rows of the same person.
		if (company != null) {
			if (company.trim().length() > 0) {
				criteria += " and type like " + Organizations.TYPE_WORK + " and company like ?";
				criteriaArgs.add("%" + company + "%");
				haveOrganizationCriteria = true;
			}
		}

		if (title != null) {
			if (title.trim().length() > 0) {
				criteria += " and type like " + Organizations.TYPE_WORK + " and title like ?";
				criteriaArgs.add("%" + title + "%");
				haveOrganizationCriteria = true;
			}
		}

		if (haveOrganizationCriteria) {
			personUri = Organizations.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(Organizations.PERSON_ID));
					organizationIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate id number
				removeDuplicate(organizationIds);
			}
		}

		// the search conditions on ContactMethods
		criteria = "1 = 1";
		criteriaArgs.clear();
		boolean haveEmailAndAddress = false;
		// The e-mail and address conditions each also require a work type and the matching kind,
		// so rows of other types are not found even when their data matches.
		if (eMail != null) {
			if (eMail.trim().length() > 0) {
				criteria += " and type like " + ContactMethods.TYPE_WORK + " and kind like " + Contacts.KIND_EMAIL + " and data like ?";
				criteriaArgs.add("%" + eMail + "%");
				haveContactMethodCriteria = true;
			}
		}
		if (haveContactMethodCriteria) {
			personUri = ContactMethods.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				// Marks contactMethodIds as holding e-mail matches, so the address step intersects
				// with them.
				haveEmailAndAddress = true;
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(ContactMethods.PERSON_ID));
					contactMethodIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate id number
				removeDuplicate(contactMethodIds);
			}
			// reset citeria and haveContactMethodCriteria
			haveContactMethodCriteria = false;
			criteria = "1 = 1";
			criteriaArgs.clear();
		}

		if (address != null) {
			if (address.trim().length() > 0) {
				criteria += " and type like " + ContactMethods.TYPE_WORK + " and kind like " + Contacts.KIND_POSTAL + " and data like ?";
				criteriaArgs.add("%" + address + "%");
				haveContactMethodCriteria = true;
			}
		}
		if (haveContactMethodCriteria) {
			personUri = ContactMethods.CONTENT_URI;
			cur = resolver.query(personUri, null, criteria, criteriaArgs.toArray(new String[0]), null);
			if (cur.getCount() == 0) {
				noMatch = true;
			} else {
				cur.moveToFirst();
				String personId = "";
				do {
					// save the personId
					personId = cur.getString(cur.getColumnIndex(ContactMethods.PERSON_ID));
					addressIds.add(personId);
				} while (cur.moveToNext());
				cur.close();
				// remove the duplicate id number
				removeDuplicate(addressIds);

				// Example: e-mail ids [2, 5] and address ids [5] leave contactMethodIds as [5].
				if (haveEmailAndAddress) {
					// previous persons id are the email account
					// do intersection for the list of the personId

					haveEmailAndAddress = false;
					// Intersection email and address
					ArrayList tmpPersonsId = new ArrayList<String>();
					for (int i = 0; i < contactMethodIds.size(); i++)
						if (addressIds.contains(contactMethodIds.get(i))) {
							haveEmailAndAddress = true;
							tmpPersonsId.add(contactMethodIds.get(i));
						}
					contactMethodIds = tmpPersonsId;
					noMatch |= tmpPersonsId.isEmpty();
				} else {
					// personsId that meet the criteria is the address
					contactMethodIds = addressIds;
				}
			}
			// reset citeria and haveContactMethodCriteria
			haveContactMethodCriteria = false;
			criteria = "1 = 1";
			criteriaArgs.clear();
		}

		// 整理最终检索的相对应的联系人
		ArrayList<String> userIdList = new ArrayList<String>();
		// Only groups with criteria hold ids. A group is taken whole while userIdList is still
		// empty; after that, each group keeps only the ids already in userIdList. The order is
		// people, phones, organizations, contact methods.
		if (peopleIds.size() != 0)
			userIdList = peopleIds;

		// Example: people [3, 7] and phones [7, 8] leave phoneIds and userIdList as [7]. An
		// organization list of [8] would then shrink to [] and set noMatch.
		if (phoneIds.size() != 0) {
			if (userIdList.size() != 0) {
				ArrayList<String> tmpPersonsId = new ArrayList<String>();
				for (int i = 0; i < phoneIds.size(); i++)
					if (userIdList.contains(phoneIds.get(i))) {
						tmpPersonsId.add(phoneIds.get(i));
					}
				phoneIds = tmpPersonsId;
				noMatch |= tmpPersonsId.isEmpty();
			}
			userIdList = phoneIds;
		}

		if (organizationIds.size() != 0) {
			if (userIdList.size() != 0) {
				ArrayList<String> tmpPersonsId = new ArrayList<String>();
				for (int i = 0; i < organizationIds.size(); i++)
					if (userIdList.contains(organizationIds.get(i))) {
						tmpPersonsId.add(organizationIds.get(i));
					}
				organizationIds = tmpPersonsId;
				noMatch |= tmpPersonsId.isEmpty();
			}
			userIdList = organizationIds;
		}

		if (contactMethodIds.size() != 0) {
			if (userIdList.size() != 0) {
				ArrayList<String> tmpPersonsId = new ArrayList<String>();
				for (int i = 0; i < contactMethodIds.size(); i++)
					if (userIdList.contains(contactMethodIds.get(i))) {
						tmpPersonsId.add(contactMethodIds.get(i));
					}
				contactMethodIds = tmpPersonsId;
				noMatch |= tmpPersonsId.isEmpty();
			}
			userIdList = contactMethodIds;
		}
		// noMatch wins over any ids still left, so a single failed criterion empties the whole
		// result.
		if (noMatch) {
			userIdList = new ArrayList<String>();
		}
		// With no criteria at all, every list stays empty, so the search returns nothing instead
		// of returning every contact.
		if (userIdList.size() == 0) {
			Log.i(TAG, "there is not addressbookItem that meet the conditions");
		} else {
			// 依据确定的记录号，查询出对应的所有信息
			// 生成返回对象的实例并对其赋值
			AddressBookItem valueArry[] = new AddressBookItem[userIdList.size()];
			for (int i = 0; i < userIdList.size(); i++) {
				valueArry[i] = new AddressBookItem();
				valueArry[i].addressBookItemId = userIdList.get(i);

				// query the basic information(name) from People ContentProvider
				personUri = People.CONTENT_URI;
				// Loads the name for the id. The condition has no wildcard, so it matches the id
				// exactly.
				cur = resolver.query(personUri, null, "_id like '" + valueArry[i].addressBookItemId + "'", null, null);
				cur.moveToFirst();
				valueArry[i].fullName = cur.getString(cur.getColumnIndex(People.NAME));
				cur.close();

				// query the phone number from Phones contentprovider
				phonesCur = resolver.query(Phones.CONTENT_URI, null, "person like '" + valueArry[i].addressBookItemId + "'", null, null);

				// Maps each phone row by its type string to the home, mobile or work field. When a
				// person has several rows of one type, the last row read wins. Rows of other types
				// are ignored.
				if (!(phonesCur.getCount() == 0)) {
					phonesCur.moveToFirst();
					do {
						int phoneTypeIndex = phonesCur.getColumnIndex(People.Phones.TYPE);
						String type = phonesCur.getString(phoneTypeIndex);
						if (type.equals("1")) {
							valueArry[i].homePhone = phonesCur.getString(phonesCur.getColumnIndex(People.Phones.NUMBER));
						}
						if (type.equals("2")) {
							valueArry[i].mobilePhone = phonesCur.getString(phonesCur.getColumnIndex(People.Phones.NUMBER));
						}
						if (type.equals("3")) {
							valueArry[i].workPhone = phonesCur.getString(phonesCur.getColumnIndex(People.Phones.NUMBER));
						}
					} while (phonesCur.moveToNext());
					phonesCur.close();
				}

				// query the COMPANY / TITLE from Organizations contentprovider
				String personIds = " type like " + Organizations.TYPE_WORK + " and person like '" + valueArry[i].addressBookItemId + "'";
				// Only work-type organizations are read, and only the first such row supplies
				// company and title.
				orgCur = resolver.query(Organizations.CONTENT_URI, null, personIds, null, null);
				if (!(orgCur.getCount() == 0)) {
					orgCur.moveToFirst();
					valueArry[i].company = orgCur.getString(orgCur.getColumnIndex(Organizations.COMPANY));
					valueArry[i].title = orgCur.getString(orgCur.getColumnIndex(Organizations.TITLE));
					orgCur.close();
				}

				// query the email / street from methods contentprovider

				methodCur = resolver.query(ContactMethods.CONTENT_URI, null, "type like " + ContactMethods.TYPE_WORK + " and person like '"
						+ valueArry[i].addressBookItemId + "'", null, null);
				// Reads work-type contact methods. Kind "1" fills eMail and kind "2" fills
				// address, with later rows overwriting earlier ones of the same kind.
				if (!(methodCur.getCount() == 0)) {
					methodCur.moveToFirst();
					do {
						int addressTypeIndex = methodCur.getColumnIndex(ContactMethods.KIND);
						String addresstype = methodCur.getString(addressTypeIndex);
						if (addresstype.equals("1")) {
							valueArry[i].eMail = methodCur.getString(methodCur.getColumnIndex(ContactMethods.DATA));
						}
						if (addresstype.equals("2")) {
							valueArry[i].address = methodCur.getString(methodCur.getColumnIndex(ContactMethods.DATA));
						}
					} while (methodCur.moveToNext());
					methodCur.close();
				}
				resultList.add(valueArry[i]);

			}
		}
		// The callback runs even when nothing matched, so the script side is always told that the
		// search finished. It can then read the list through onAddressBookItemsFound1.
		webview.loadUrl("javascript:findAddressBookItemcallback()");
		return resultList;
	}

	/**
	 * Fills resultList with events matching the time window and the optional id, name and notes
	 * substrings, and returns nothing. The item's start and end dates must be non-null. The alarm
	 * and recurrence values are read but do not filter anything. startInx and endInx are not used.
	 */
	public void findCalendarItems(CalendarItem itemToMatch, int startInx, int endInx) {
		Uri Calendar_Events_CONTENT_URI = Uri.parse("content://calendar/events");

		itemToMatch.getAlarmDate();
		itemToMatch.getAlarmed();
		String calendarItemId = itemToMatch.getCalendarItemId();
		Date eventEndTime = itemToMatch.getEventEndTime();
		String eventName = itemToMatch.getEventName();
		String eventNotes = itemToMatch.getEventNotes();
		itemToMatch.getEventRecurrence();
		Date eventStartTime = itemToMatch.getEventStartTime();

		if (resultList == null) {
			resultList = new ArrayList();
		} else {
			resultList.clear();
		}
		ContentResolver resolver = _context.getContentResolver();
		String jx = "1=1";
		// values bound to the '?' placeholders of jx
		ArrayList<String> jxArgs = new ArrayList<String>();
		{
			StringBuilder timeCriteria = null;
			// A time of 0 ms is treated as "no time given". It matches only rows whose column is
			// null.
			long startMillis = eventStartTime.getTime();

			long endMillis = eventEndTime.getTime();
			// Example: a start of 1000 ms and an end of 5000 ms give " and dtstart>=1000 and
			// (dtend<=5000 or dtend is null)". Events with no end time are included as long as
			// they start in the window.
			if (startMillis != 0) {
				timeCriteria = new StringBuilder().append(" and ").append("dtstart").append(">=");
				timeCriteria.append(Long.toString(startMillis));
			} else {
				timeCriteria = new StringBuilder().append(" and ").append("dtstart").append(" is null");
			}
			if (endMillis == 0) {
				timeCriteria.append(" and ").append("dtend").append(" is null");
			} else {
				// 事件结束时间<=检索条件结束时间
				timeCriteria.append(" and (").append("dtend").append("<=");
				timeCriteria.append(Long.toString(endMillis)).append(" or ").append("dtend").append(" is null)");
			}
			if (!(timeCriteria == null)) {
				jx += timeCriteria.toString();
			}
		}
		// The id is compared as a substring against the calendar_id column, not against the event
		// _id.
		if (calendarItemId != null) {
			jx += " and calendar_id like ?";
			jxArgs.add("%" + calendarItemId + "%");
		}
		if (eventName != null) {
			jx += " and title like ?";
			jxArgs.add("%" + eventName + "%");
		}
		if (eventNotes != null) {
			jx += " and description like ?";
			jxArgs.add("%" + eventNotes + "%");
		}

		// The projection is null, so every column comes back, including those
		// getCalendarItem(Cursor, ...) reads by name.
		Cursor cursor = resolver.query(Calendar_Events_CONTENT_URI, null, jx, jxArgs.toArray(new String[0]), null);
		if (cursor == null || cursor.getCount() <= 0) {

		} else {
			// Defaults to "1" when the system setting is absent. The value is passed on to
			// getCalendarItem.
			String hasAlarm = Settings.System.getString(resolver, "calendar_alert_type");
			if (hasAlarm == null) {
				hasAlarm = "1";
			}
			if (cursor.moveToFirst()) {
				do {
					int calendarIDIndex = 0;
					calendarIDIndex = cursor.getColumnIndex("_id");
					String eventId = cursor.getString(calendarIDIndex);

					CalendarItem calValue = getCalendarItem(cursor, eventId, hasAlarm);

					resultList.add(calValue);
				} while (cursor.moveToNext());

			}

		}
	}

	public void getAddressBookGroupMembers(String groupName, String memberType) {
	}

	private List getAddressBookGroupMembers(String groupName) {
		return null;
	}

	/**
	 * Returns null for a null or empty id, or when no person has that exact _id. Otherwise it
	 * returns an item filled from the People, Phones, Organizations and ContactMethods rows of
	 * that person.
	 */
	public AddressBookItem getAddressBookItem(String addressBookItemId) {
		Log.i(TAG, "getAddressBookItem begin");
		AddressBookItem retValue = null;
		if (addressBookItemId == null)
			return retValue;
		if (addressBookItemId.equals(""))
			return retValue;
		ContentResolver resolver = _context.getContentResolver();
		String[] idArgs = { addressBookItemId };
		// Uses exact equality, unlike the substring matching in findAddressBookItems, so "1" finds
		// only person 1.
		String criteria = "people._id = ?";
		Cursor cur = resolver.query(People.CONTENT_URI, null, criteria, idArgs, null);
		if (cur != null && cur.getCount() >= 1) {
			retValue = new AddressBookItem(_context);
			cur.moveToFirst();
			String username = null;
			// query the id from cur and query the basic informations of the
			// user(name)
			retValue.setAddressBookItemId(cur.getString(cur.getColumnIndex(People._ID)));
			username = cur.getString(cur.getColumnIndex(People.NAME));
			retValue.setfullName(username);
			cur.close();

			// query Phones contentprovider for the user's phone number
			Uri personUri = Phones.CONTENT_URI;
			String condition = Phones.PERSON_ID + " = ?";
			Cursor phoneCur = resolver.query(personUri, null, condition, idArgs, null);
			if (phoneCur != null && phoneCur.getCount() > 0) {

				if (phoneCur.moveToFirst()) {
					do {
						int phoneTypeIndex = -1;
						int phoneNumberIndex = -1;

						phoneTypeIndex = phoneCur.getColumnIndex(People.Phones.TYPE);
						phoneNumberIndex = phoneCur.getColumnIndex(People.Phones.NUMBER);

						// The type is read as an int and compared with the library's phone type
						// constants. Any type other than home or mobile, for example a fax number,
						// is stored as workPhone.
						int phoneType = phoneCur.getInt(phoneTypeIndex);
						String phoneNumber = phoneCur.getString(phoneNumberIndex);

						// set the correspendent phone number to arryItem
						if (phoneType == People.Phones.TYPE_HOME) {
							retValue.sethomePhone(phoneNumber);
						} else if (phoneType == People.Phones.TYPE_MOBILE) {
							retValue.setmobilePhone(phoneNumber);
						} else {
							retValue.setworkPhone(phoneNumber);
						}
					} while (phoneCur.moveToNext());
				}
				phoneCur.close();
			}

			// query the COMPANY and TITLE infomations from Organizations
			// contentprovider
			criteria = Organizations.PERSON_ID + " = ?";
			phoneCur = resolver.query(Organizations.CONTENT_URI, null, criteria, idArgs, null);
			if (phoneCur != null && phoneCur.getCount() > 0) {

				// query the company and title information from Organizations
				// contentprovider
				phoneCur.moveToFirst();
				do {
					int InfoTypeIndex = -1;
					int InfoCompanyIndex = -1;
					int InfoTitleIndex = -1;
					InfoTypeIndex = phoneCur.getColumnIndex(Organizations.TYPE);
					int InfoType = phoneCur.getInt(InfoTypeIndex);
					// Only work-type organizations fill company and title. If there are several,
					// the last one read wins.
					if (InfoType == Organizations.TYPE_WORK) {
						InfoCompanyIndex = phoneCur.getColumnIndex(Organizations.COMPANY);
						String InfoCompanyValue = phoneCur.getString(InfoCompanyIndex);
						retValue.setcompany(InfoCompanyValue);

						InfoTitleIndex = phoneCur.getColumnIndex(Organizations.TITLE);
						String InfoTitleValue = phoneCur.getString(InfoTitleIndex);
						retValue.settitle(InfoTitleValue);
					}
				} while (phoneCur.moveToNext());

				phoneCur.close();
			}

			// query the EMAIL & ADDRESS information from ContactMethods
			// contentprovider
			criteria = ContactMethods.PERSON_ID + " = ?";
			phoneCur = resolver.query(ContactMethods.CONTENT_URI, null, criteria, idArgs, null);
			if (phoneCur != null && phoneCur.getCount() > 0) {

				// query the email account information from ContactsMethods
				// contentprovider
				phoneCur.moveToFirst();
				do {
					int InfoKindIndex = -1;
					int InfoTypeIndex = -1;
					int InfoDataIndex = -1;
					InfoTypeIndex = phoneCur.getColumnIndex(ContactMethods.TYPE);
					int InfoType = phoneCur.getInt(InfoTypeIndex);
					// Only work-type methods are used. An e-mail kind sets eMail and a postal kind
					// sets address, and other kinds are skipped.
					if (InfoType == ContactMethods.TYPE_WORK) {
						InfoKindIndex = phoneCur.getColumnIndex(ContactMethods.KIND);
						int InfoKind = phoneCur.getInt(InfoKindIndex);
						if (InfoKind == Contacts.KIND_EMAIL) {
							InfoDataIndex = phoneCur.getColumnIndex(ContactMethods.DATA);
							String InfoDataValue = phoneCur.getString(InfoDataIndex);
							retValue.seteMail(InfoDataValue);
						} else if (InfoKind == Contacts.KIND_POSTAL) {
							InfoDataIndex = phoneCur.getColumnIndex(ContactMethods.DATA);
							String InfoDataValue = phoneCur.getString(InfoDataIndex);
							retValue.setaddress(InfoDataValue);
						}
					}

				} while (phoneCur.moveToNext());

				phoneCur.close();
			}

		}

		return retValue;
	}

	/**
	 * Counts rows of the ContactsContract Contacts table, which is a different table from the
	 * legacy People rows that the other methods add and search. A null cursor gives 0.
	 */
	public int getAddressBookItemsCount() {
		Log.i(TAG, "getAddressBookItemsCount begin");
		Uri personUri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cur;
		String[] selectionArgs = null;
		String sortOrder = null;
		cur = _context.getContentResolver().query(personUri, null, null, selectionArgs, sortOrder);
		int retValue = 0;
		if (cur != null) {
			retValue = cur.getCount();
			if (retValue != 0) {
				Log.i(TAG, "getAddressBookItemsCount end");
			}
		}
		if (cur != null)
			cur.close();

		return retValue;
	}

	/**
	 * Replaces resultList with every group name, in cursor order, and returns it wrapped. Returns
	 * null when the query gives no cursor.
	 */
	public JavaArrayJSWrapper getAvailableAddressGroupNames() {
		int count = 0;
		Log.i(TAG, "getAvailableAddressGroupNames begin");
		JavaArrayJSWrapper value = null;
		Uri groupsUri = android.provider.Contacts.Groups.CONTENT_URI;
		Cursor cursor = _context.getContentResolver().query(groupsUri, null, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			if (resultList != null) {
				resultList.clear();
			} else {
				resultList = new ArrayList();
			}
			String[] str = new String[count];
			// The loop runs count times. moveToNext starts before the first row, so pass i reads
			// row i.
			for (int i = 0; i < count; ++i) {
				if (cursor.moveToNext()) {
					int nameColumn = cursor.getColumnIndex("name");
					String name = cursor.getString(nameColumn);
					Log.i(TAG, "getAvailableAddressGroupNames," + "name=" + name);
					resultList.add(name);
					str[i] = name;
				}
			}
			Log.i(TAG, "getAvailableAddressGroupNames end");
			value = new JavaArrayJSWrapper(resultList.toArray());
			return value;
		}
		return null;
	}

	/**
	 * Looks up one event by appending calendarItemId to the events URI. Returns null when nothing
	 * matches. Unlike the list methods, this one applies no default when the alert setting is
	 * missing.
	 */
	public CalendarItem getCalendarItem(String calendarItemId) {
		Uri Calendar_Events_CONTENT_URI = Uri.parse("content://calendar/events");
		ContentResolver resolver = _context.getContentResolver();
		int cnt = 0;
		String hasAlarm = Settings.System.getString(resolver, "calendar_alert_type");
		CalendarItem calValue = null;

		Uri eventUri = Uri.withAppendedPath(Calendar_Events_CONTENT_URI, calendarItemId);
		Cursor cursor = resolver.query(eventUri, EVENT_PROJECTION, null, null, null);
		if (cursor != null) {
			cnt = cursor.getCount();
		}
		if (cnt > 0) {
			if (cursor.moveToFirst()) {
				int calendarIDIndex = 0;
				calendarIDIndex = cursor.getColumnIndex("_id");
				String eventId = String.valueOf(cursor.getLong(calendarIDIndex));
				calValue = getCalendarItem(cursor, eventId, hasAlarm);
			}

		}
		return calValue;
	}

	/**
	 * getMillis gives the same epoch milliseconds as Date.getTime, so this is a convenience
	 * overload. Both dates must be non-null.
	 */
	public JavaArrayJSWrapper getCalendarItems(Date startDate, Date endDate) {
		long startMillis = getMillis(startDate);
		long endMillis = getMillis(endDate);
		return getCalendarItems(startMillis, endMillis);
	}

	/**
	 * Builds a selection from the window, loads every matching event into resultList, and returns
	 * it wrapped. Returns null when the cursor is null or empty, and in that case resultList is
	 * left untouched.
	 */
	public JavaArrayJSWrapper getCalendarItems(long startMillis, long endMillis) {
		Log.i(TAG, "getCalendarItems begin");
		JavaArrayJSWrapper value = null;
		Uri Calendar_Events_CONTENT_URI = Uri.parse("content://calendar/events");
		ContentResolver resolver = _context.getContentResolver();
		int cnt = 0;

		StringBuilder testSql = null;
		String jx = "";
		// Example: a start of 1000 ms and an end of 5000 ms give the selection "dtstart>=1000 and
		// (dtend<=5000 or dtend is null)".
		if (startMillis != 0) {
			testSql = new StringBuilder().append("dtstart").append(">=");
			testSql.append(Long.toString(startMillis));
			jx = testSql.toString();
		} else {
			testSql = new StringBuilder().append("dtstart").append(" is null");
		}
		if (endMillis == 0) {
			testSql.append(" or ").append("dtend").append(" is null");
		} else {
			// 事件结束时间<=检索条件结束时间
			testSql.append(" and (").append("dtend").append("<=");
			testSql.append(Long.toString(endMillis)).append(" or ").append("dtend").append(" is null)");
			jx = testSql.toString();
		}

		String hasAlarm = Settings.System.getString(resolver, "calendar_alert_type");
		if (hasAlarm == null) {
			hasAlarm = "1";
		}

		// EVENT_PROJECTION supplies every column that getCalendarItem(Cursor, ...) reads.
		Cursor cursor = resolver.query(Calendar_Events_CONTENT_URI, EVENT_PROJECTION, jx, null, null);
		if (cursor != null) {
			cnt = cursor.getCount();
		}
		if (cnt > 0) {
			if (cursor.moveToFirst()) {
				if (resultList == null) {
					resultList = new ArrayList();
				} else {
					resultList.clear();
				}
				do {
					int calendarIDIndex = 0;
					calendarIDIndex = cursor.getColumnIndex("_id");
					String eventId = cursor.getString(calendarIDIndex);

					CalendarItem calValue = getCalendarItem(cursor, eventId, hasAlarm);

					resultList.add(calValue);
				} while (cursor.moveToNext());

				value = new JavaArrayJSWrapper(resultList.toArray());
				return value;
			}

		}
		return null;
	}

	/**
	 * Builds a CalendarItem from the cursor's current row. It does not move the cursor, so callers
	 * can step through rows with moveToNext. It then runs a second query on reminders to work out
	 * the alarm time.
	 */
	public CalendarItem getCalendarItem(Cursor cursor, String eventId, String hasAlarm) {
		Uri Calendar_Reminders_CONTENT_URI = Uri.parse("content://calendar/reminders");
		ContentResolver resolver = _context.getContentResolver();
		CalendarItem calValue = new CalendarItem(_context);
		int eventIDIndex;
		eventIDIndex = cursor.getColumnIndex("_id");
		calValue.setCalendarItemId(String.valueOf(cursor.getLong(eventIDIndex)));

		int indexDTSTART = 0;
		indexDTSTART = cursor.getColumnIndex("dtstart");
		// dtstart and dtend are read with getLong, so a null column arrives as 0.
		calValue.setEventStartTime(cursor.getLong(indexDTSTART));

		int indexDTEND = 0;
		indexDTEND = cursor.getColumnIndex("dtend");
		calValue.setEventEndTime(cursor.getLong(indexDTEND));

		int indexTitle = 0;
		indexTitle = cursor.getColumnIndex("title");
		calValue.setEventName(cursor.getString(indexTitle));

		int indexDESCRIPTION = 0;
		indexDESCRIPTION = cursor.getColumnIndex("description");
		calValue.setEventNotes(cursor.getString(indexDESCRIPTION));

		int indexEventRecurranceType;
		indexEventRecurranceType = cursor.getColumnIndex("rrule");
		String eventRecurrenceValue = cursor.getString(indexEventRecurranceType);
		{
			// Turns the stored recurrence rule into one of the recurrence names that the String
			// overload returns.
			String temp = parseEventRecurrenceToEventRecurrenceType(eventRecurrenceValue);
			calValue.setEventRecurrence(temp);

		}

		int indexHasAlarm;
		indexHasAlarm = cursor.getColumnIndex("hasAlarm");
		// Only a stored value of exactly 1 counts as alarmed. addCalendarItem writes 1 or 0 here.
		int eventHasAlarm = cursor.getInt(indexHasAlarm);
		boolean bAlarmd = false;
		if (eventHasAlarm == 1)
			bAlarmd = true;
		calValue.setAlarmed(bAlarmd);

		// The event id must fit in an int, because parseInt throws NumberFormatException for
		// larger ids.
		Integer eventIDInt = Integer.parseInt((eventId));
		String remindWhere = String.format("event_id=%d AND (method=1 OR method=0)", eventIDInt);

		Cursor Reminderscursor = resolver.query(Calendar_Reminders_CONTENT_URI, null, remindWhere, null, null);
		int minute = 0;

		// If several reminders match, the last row read sets minute. With no reminder, minute
		// stays 0 and the alarm date equals the start.
		while (Reminderscursor.moveToNext()) {
			int Remin_ID = Reminderscursor.getColumnIndex("minutes");
			minute = Reminderscursor.getInt(Remin_ID);
		}

		// Subtracts the reminder minutes from the start, and Date rolls the hour over. Example: a
		// start of 10:05 with 30 minutes gives setMinutes(-25), which becomes 9:35.
		Date AlarmStartTime = new Date(cursor.getLong(indexDTSTART));
		AlarmStartTime.setMinutes(AlarmStartTime.getMinutes() - minute);
		calValue.setAlarmDate(AlarmStartTime.getTime());
		return calValue;
	}

	// 计算时间毫秒数
	public static long getMillis(Date date) {
		// Going through Calendar gives the same millisecond value as date.getTime(). A null date
		// throws.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.getTimeInMillis();
	}

	/**
	 * Uses matches, so the whole string must be digits. The pattern also accepts the empty string,
	 * and callers rule that out beforehand.
	 */
	public boolean isNumberic(String str) {

		Pattern pattern = Pattern.compile("[0-9]*");

		return pattern.matcher(str).matches();

	}

	// 方法用int型的常量
	public String parseEventRecurrenceToEventRecurrenceType(int mFreq) {
		// Maps a frequency code to a name: 4 gives DAILY, 5 WEEKLY_ON_DAY, 6 MONTHLY_ON_DAY, and
		// any other value NOT_REPEAT. The weekday and day-count checks only add log lines and
		// never change the result.
		String default_Value = "NOT_REPEAT";
		EventRecurrence recurrence = new EventRecurrence();
		recurrence.freq = mFreq;

		String result;
		switch (recurrence.freq) {
		case 4: {
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, DAILY");
			result = "DAILY";
			break;
		}
		case 5: {
			if (recurrence.repeatsOnEveryWeekDay()) {
				Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, EVERY_WEEKDAY");
			}
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, WEEKLY_ON_DAY");
			result = "WEEKLY_ON_DAY";
			break;
		}
		case 6: {
			if (recurrence.repeatsMonthlyOnDayCount()) {
				Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY_COUNT");
			}
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY");
			result = "MONTHLY_ON_DAY";
			break;
		}
		default: {
			result = default_Value;
			break;
		}
		}
		Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, YEARLY");
		return result;
	}

	// 方法用Reacurrence定时规划类型字串
	private String parseEventRecurrenceToEventRecurrenceType(String recurrence) {
		String default_Value = "NOT_REPEAT";
		Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, eventRecurrence=" + recurrence);

		EventRecurrence mRecurrence = new EventRecurrence();
		// Parses the stored recurrence rule, then maps its freq with the same 4/5/6 table as the
		// int overload. Any other freq gives NOT_REPEAT.
		mRecurrence.parse(recurrence);
		String result;
		switch (mRecurrence.freq) {
		case 4: {
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, DAILY");
			result = "DAILY";
			break;
		}
		case 5: {
			if (mRecurrence.repeatsOnEveryWeekDay()) {
				Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, EVERY_WEEKDAY");
			}
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, WEEKLY_ON_DAY");
			result = "WEEKLY_ON_DAY";
			break;
		}
		case 6: {
			if (mRecurrence.repeatsMonthlyOnDayCount()) {
				Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY_COUNT");
			}
			Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY");
			result = "MONTHLY_ON_DAY";
			break;
		}
		default: {
			result = default_Value;
			break;
		}
		}
		Log.i(TAG, "parseEventRecurrenceToEventRecurrenceType, YEARLY");
		return result;
	}

	String addTaskItem(TaskItem taskItem) {
		return null;
	}

	Boolean deleteTaskItem(String taskItemId) {
		return true;
	}

	Array getTaskList() {
		return null;
	}

	Boolean updateTaskItem(TaskItem taskItem) {
		return true;
	}

	class findCalendarItemsThread extends Thread {
		private String uuid;
		private double dalarmDate;
		private double alarmed;
		private String calendarItemId;
		private double deventEndTime;
		private String eventName;
		private String eventNotes;
		private String eventRecurranceType;
		private double deventStartTime;
		private double dstartInx;
		private double dendInx;

		findCalendarItemsThread() {
		}

		findCalendarItemsThread(String _uuid, double _dalarmDate, double _alarmed, String _calendarItemId, double _deventEndTime, String _eventName, String _eventNotes,
				String _eventRecurranceType, double _deventStartTime, double _dstartInx, double _dendInx) {
			uuid = _uuid;
			dalarmDate = _dalarmDate;
			alarmed = _alarmed;
			calendarItemId = _calendarItemId;
			deventEndTime = _deventEndTime;
			eventName = _eventName;
			eventNotes = _eventNotes;
			eventRecurranceType = _eventRecurranceType;
			deventStartTime = _deventStartTime;
			dstartInx = _dstartInx;
			dendInx = _dendInx;
		}
	}

	// removeDuplicate is used for object "ArrayList" of different personsId
	public static void removeDuplicate(ArrayList arlList) {
		// Deduplicates in place through a HashSet. The list object stays the same, but its order
		// becomes the set's iteration order, which then sets the order of the search results.
		HashSet h = new HashSet(arlList);
		arlList.clear();
		arlList.addAll(h);
	}

	/**
	 * Writes the message at warning level under the tag "PIM". A null message is dropped.
	 */
	public void writelog(String message) {
		if (message != null)
			Log.w("PIM", message);
	}
}
