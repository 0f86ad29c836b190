package com.neusoft.API.Widget.PIM;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

public class CalendarItem {
	public static final String[] EVENT_PROJECTION = new String[] { 
	    "_id",                                   // 0
	    "title",                                 // 1
	    "description",                           // 2
	    "eventLocation",                         // 3
	    "allDay",                                // 4
	    "hasAlarm",                              // 5
	    "calendar_id",                           // 6
	    "dtstart",                               // 7
	    "duration",                              // 8
	    "eventTimezone",                         // 9
	    "rrule",                                 // 10
	    "_sync_id",                              // 11
	    "transparency",                          // 12
	    "visibility",                            // 13
	    "dtend"                                  // 14
	};
	
	public static final String[] REMINDERS_PROJECTION = new String[] {    
	    "_id",                                   // 0
	    "minutes"                                // 1
	}; 
	
	private static CalendarItem instance;
	private static String TAG = "CalendarItemJS";
	private Context _context = null;
	Date alarmDate = null;
	/**
	 * Boxed flag that getAlarmed and update unbox; when it is false, update deletes every reminder
	 * of the event.
	 */
	Boolean alarmed = false;
	String calendarItemId = null;
	Date eventEndTime = null;
	String eventName = null;
	String eventNotes = null;
	String eventRecurrence = null;
	Date eventStartTime = null;
	
	public CalendarItem() {}
	public CalendarItem(Context context)
	{
		_context = context;
	}
	
	public static CalendarItem generateInstance(Context context) {
		if(instance == null)
			instance = new CalendarItem(context);
		return instance;
	}
	
	/**
	 * Returns null until generateInstance has run.
	 */
	public static CalendarItem getDefault() {
		return instance;
	}
	
	public void update(double firstNumber, boolean flag, String firstText,
			double secondNumber, String secondText, String thirdText, String fourthText, double thirdNumber) {
		
	}

	/**
	 * Parses with the Date(String) constructor, which follows Date.parse rules and throws
	 * IllegalArgumentException for text it cannot read.
	 */
	public void setAlarmDate(String value) {
		Date dAlarmDate = new Date(value);
        alarmDate = dAlarmDate;
	}
	
	/**
	 * Milliseconds since the epoch; a value of 0 makes update insert no reminder.
	 */
	public void setAlarmDate(long value) {
		Date dAlarmDate = new Date(value);
        alarmDate = dAlarmDate;
	}

	public void setAlarmed(boolean value) {
		alarmed = value;
	}

	public void setCalendarItemId(String value) {
		calendarItemId = value;
	}

	public void setEventEndTime(String value) {
		Date dEventEndTime = new Date(value);
		eventEndTime = dEventEndTime;	
	}
	
	public void setEventEndTime(long value) {
		Date dEventEndTime = new Date(value);
		eventEndTime = dEventEndTime;	
	}
	
	public void setEventName(String value) {
		eventName = value;
	}

	public void setEventNotes(String value) {
		eventNotes = value;
	}

	public void setEventRecurrence(String value) {
		eventRecurrence = value;
	}

	public void setEventStartTime(String value) {
		Date dEventStartTime = new Date(value);
		eventStartTime = dEventStartTime;
	}
	
	public void setEventStartTime(long value) {
		Date dEventStartTime = new Date(value);
		eventStartTime = dEventStartTime;
	}

	public java.util.Date getAlarmDate() {
		return alarmDate;
	}

	public boolean getAlarmed() {
		return alarmed.booleanValue();
	}

	public String getCalendarItemId() {
		return calendarItemId;
	}

	public java.util.Date getEventEndTime() {
		return eventEndTime;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventNotes() {
		return eventNotes;
	}

	public String getEventRecurrence() {
		return eventRecurrence;
	}

	public java.util.Date getEventStartTime() {
		return eventStartTime;
	}

	/**
	 * Maps only start, end, name and notes; "startTime" and "eventStartTime" are aliases, as are
	 * "endTime" and "eventEndTime". Each value is cast to String, so it must be a date string, and
	 * unknown names are ignored.
	 */
	public void setAttribute(String attribute, Object value) {
		if(attribute!=null)
		{
			if(attribute.equalsIgnoreCase("startTime")==true)
				setEventStartTime((String)value);
			else if(attribute.equalsIgnoreCase("endTime")==true)
				setEventEndTime((String)value);
			else if(attribute.equalsIgnoreCase("eventName")==true)
				setEventName((String)value);
			else if(attribute.equalsIgnoreCase("eventNotes")==true)
				setEventNotes((String)value);
			else if(attribute.equalsIgnoreCase("eventStartTime")==true)
				setEventStartTime((String)value);
			else if(attribute.equalsIgnoreCase("eventEndTime")==true)
				setEventEndTime((String)value);
		}
	}
	
	
	/**
	 * eventStartTime, eventEndTime and calendarItemId must be set first, because update reads them
	 * without checks. The first update writes start, end, title, notes and rrule, and an item that
	 * is not alarmed then loses all its reminders. A second update writes hasAlarm.
	 */
	public void update() {
		Uri evtuUri = Uri.parse( "content://calendar/events" );
		Uri remUri = Uri.parse("content://calendar/reminders");
		ContentResolver calendarRescontentResolver = _context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put( "dtstart", eventStartTime.getTime());
		values.put( "dtend", eventEndTime.getTime());
		values.put( "title", eventName);
		values.put( "description", eventNotes);
		values.put( "rrule", eventRecurrence);
				
		Uri uri = evtuUri.withAppendedPath(evtuUri, getCalendarItemId());
		calendarRescontentResolver.update(uri, values, null, null);
		Log.i(TAG,"dalarmDate == 0, delete reminder");
		if(!this.alarmed) {
			String[] ev = new String[] {getCalendarItemId()};
			calendarRescontentResolver.delete(remUri, "event_id=?", ev);
			}
		values.clear();
		if(uri != null)
		{	
			uri = evtuUri.withAppendedPath(evtuUri,getCalendarItemId());
			String extraValue = "event_id=?"+getCalendarItemId();
			values.put("hasAlarm", this.alarmed);
			calendarRescontentResolver.update(uri, values, null, null);		
			// An alarmed item keeps one reminder; an alarm time of 0, as set by setAlarmDate(0),
			// inserts none.
			if (this.alarmed && alarmDate.getTime()!=0) {			
				calendarRescontentResolver.delete(remUri, "event_id=?", new String[] {getCalendarItemId()});
				values.clear();
				// Lead time in whole minutes, truncated by integer division: a 10:30:00 start with
				// a 10:15:30 alarm gives 870000 ms / 60000 = 14.
				values.put("minutes", (eventStartTime.getTime() - alarmDate.getTime()) / 60000);
				values.put("method", 1);
				// event_id is stored as a number, so calendarItemId must parse as a long, or
				// Long.valueOf throws NumberFormatException.
				values.put("event_id", Long.valueOf(getCalendarItemId()));
				calendarRescontentResolver.insert(remUri, values); 				
			}
		}
	}

}
