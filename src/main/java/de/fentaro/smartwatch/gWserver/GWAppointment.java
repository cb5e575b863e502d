/*
 * Turns the server's appointment JSON into objects and answers time questions about them for
 * notifications. appointmentsFromJson passes each array element to the constructor, which runs the
 * base class check and then validate below to fill the fields, and keeps only objects that stay
 * valid. Every time check compares against the current time in the device's default zone, rebuilt
 * on each call into the shared nowTime field. Two push flags record whether start and end
 * notifications went out; callers read and set them, and nothing here resets them.
 */
package de.fentaro.smartwatch.gWserver;

import android.util.Log;

import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.helper.DateHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GWAppointment extends GWObject {

	
	// START members
	public String gguid; // id of this appointment
	public String keyword; // title of the appointment
	public String location; // location where it takes place
	public String notes; // any notice of the user
	public String insertuser; // user who inserted the appointment
	public DateTime start; // start time and date
	public DateTime end; // end time and date
	public boolean wholeDay; // if it is of type whole day or not
	/**
	 * Stays null unless the JSON has a top-level "participants" array or setParticipants is
	 * called. The name and e-mail builders below give "" while it is null.
	 */
	private ArrayList<GWParticipant> participants; // participants of the appointment
	
	/**
	 * Starts false for every new object and changes only through its setter, so appointments
	 * parsed anew carry no memory of earlier pushes.
	 */
	private boolean alreadyPushedStartNotification = false;
	
	
	private boolean alreadyPushedEndNotification = false;
	
	
	public boolean alreadyPushedEndNotification()
	{
		return alreadyPushedEndNotification;
	}
	
	public void setAlreadyPushedEndNotification(boolean pushed)
	{
		alreadyPushedEndNotification = pushed;
	}
	
	
	public boolean alreadyPushedStartNotification()
	{
		Log.d(LOG_TAG, "already pushed: " + alreadyPushedStartNotification);
		return alreadyPushedStartNotification;
	}
	
	public void setAlreadyPushedStartNotification(boolean pushed)
	{
		alreadyPushedStartNotification = pushed;
		Log.d(LOG_TAG, "already pushed set to: " + alreadyPushedStartNotification);
	}
	
	// A temporary DateTime object for time comparison
	private DateTime nowTime;
	
	// Needed constructors
	public GWAppointment(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public String getKeyWord()
	{
		return keyword;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public DateTime getStart()
	{
		return start;
	}
	
	public DateTime getEnd()
	{
		return end;
	}
	
	public boolean isWholeDay()
	{
		return wholeDay;
	}
	
	// Methods providing an interface for comparison
	
	public boolean isEndToday()
	{
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());

		return DateHelper.isDateTimeOnSameDay(end, nowTime);
	}
	
	public boolean isStartToday()
	{
		
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());
		
		return DateHelper.isDateTimeOnSameDay(start, nowTime);
	}
	
	public boolean isStartTomorrow()
	{
		// "Tomorrow" is now plus one calendar day, also on a 23- or 25-hour clock-change day.
		nowTime = new DateTime(DateTime.now().plusDays(1),DateTimeZone.getDefault());
		
		return DateHelper.isDateTimeOnSameDay(start, nowTime);
	}
	
	/**
	 * True only strictly inside the window from ALARM_TIME minutes before start up to start, with
	 * both ends excluded: with an alarm time of 15 and a start at 10:00, 9:50 gives true while
	 * exactly 9:45 and exactly 10:00 give false.
	 */
	public boolean isAppointmentStarting()
	{
		Log.d(LOG_TAG, "isAppointmentStarting?");
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());
		DateTime diffTimeStart = start.minusMinutes(SmartWatchPreferenceActivity.ALARM_TIME);
		if ((nowTime.isAfter(diffTimeStart)) && (nowTime.isBefore(start)))
		{
			Log.d(LOG_TAG, "starting: true");
			return true;
		}else
		{
			Log.d(LOG_TAG, "starting: false");
			return false;
		}
	}
	
	public boolean isAppointmentEnding()
	{
		Log.d(LOG_TAG, "isAppointmentEnding?");
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());
		DateTime diffTimeEnd = end.minusMinutes(SmartWatchPreferenceActivity.ALARM_TIME);
		if ((nowTime.isAfter(diffTimeEnd)) && (nowTime.isBefore(end)))
		{
			Log.d(LOG_TAG, "ending: true");
			return true;
		}else
		{
			Log.d(LOG_TAG, "ending: false");
			return false;
		}
	}
	
	/**
	 * Strict on both ends, so at exactly start or exactly end the result is false.
	 */
	public boolean isAppointmentRunning()
	{
		Log.d(LOG_TAG, "isAppointmentRunning?");
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());
		if ((nowTime.isAfter(start)) && (nowTime.isBefore(end)))
		{
			Log.d(LOG_TAG, "running: true");
			return true;
		}else
		{
			Log.d(LOG_TAG, "running: false");
			return false;
		}
	}
	
	public boolean isAppointmentOver()
	{
		Log.d(LOG_TAG, "isAppointmentOver?");
		nowTime = new DateTime(DateTime.now(),DateTimeZone.getDefault());
		if ((nowTime.isAfter(end)))
		{
			Log.d(LOG_TAG, "over: true");
			return true;
		}else
		{
			Log.d(LOG_TAG, "over: false");
			return false;
		}
	}
	
	// Participants methods
	
	public ArrayList<GWParticipant> getParticipants()
	{
		return participants;
	}
	
	public void setParticipants(ArrayList<GWParticipant> parts)
	{
		participants=parts;
	}
	
	/**
	 * Joins display names with comma and space and closes with a full stop, e.g. Ann and Bob give
	 * "Ann, Bob."; the last element is found through indexOf, and an empty or null list gives "".
	 */
	public String getAllParticipantsNames()
	{
		StringBuilder sb = new StringBuilder();
		if (participants == null)
		{
			return "";
		}
		
		for (GWParticipant p : participants) {
			if ( participants.indexOf(p) != (participants.size()-1))
			{
				sb.append(p.displayName + ", ");
			}
			else
			{
				sb.append(p.displayName + ".");
			}
		}
		
		return sb.toString() != null ? sb.toString() : "";
	}
	
	/**
	 * Same joining as the names builder but with no closing full stop, and spaces in a display
	 * name become dots.
	 */
	public String getAllParticipantsEMails()
	{
		StringBuilder sb = new StringBuilder();
		if (participants == null)
		{
			return "";
		}
		
		// Addresses are built from the display name as the postpone mail builds them, e.g.
		// "Jane.Doe@company.example, John.Roe@company.example".
		for (GWParticipant p : participants)
		{
			if ( participants.indexOf(p) != (participants.size()-1))
			{
				sb.append(p.displayName.replace(" ", ".") + "@company.example, ");
			}
			else
			{
				sb.append(p.displayName.replace(" ", ".") + "@company.example");
			}
		}
		
		return sb.toString() != null ? sb.toString() : "";
	}
	
	/**
	 * Returns null when the string is null or not a JSON array of objects, otherwise a list,
	 * possibly empty, holding only the elements that passed validation.
	 */
	public static ArrayList<GWAppointment> appointmentsFromJson (String jsonStr)
	{
		ArrayList<GWAppointment> a_list = null;
		if (jsonStr == null)
		{
			Log.d(LOG_TAG, "sorry, but JSON-String was null");
		}
		else
		{
			
			a_list = new ArrayList<GWAppointment>();
			
			try {
				
				JSONArray json_array = new JSONArray(jsonStr);
				
				for (int i = 0; i < json_array.length(); i++) {
					// A JSONException inside the constructor is caught there and leaves the object
					// invalid, so only array-level errors, such as an element that is not an
					// object, reach the catch below.
					GWAppointment appointment = new GWAppointment(json_array.getJSONObject(i));
					if (appointment.isValid())
					{
						a_list.add(appointment);
					}
				}
				
			} catch (JSONException e) {
				
				// One bad element drops the whole list, including appointments already collected.
				return null;
			}
			
			if (a_list == null)
			{
				Log.d(LOG_TAG, "sorry, appointment list was null after parsing.");
			}
			else
			{
				
				Log.d(LOG_TAG, "ArrayList for appointments generated with size: "+a_list.size());
			}
		}
		return a_list;	
	}
	
	/**
	 * Called from the base class after it copied id, objectType and fields and set isValid to
	 * true; returning early with isValid false is how a record is rejected.
	 */
	@Override
	public void validate() {
		
		// create only valid objects, if they are of type appointment
		if ((!isObjectOfType(GW_OBJECT_TYPE_APPOINTMENT)) || (!hasField(GW_KEY_INSERTUSER)) || (!hasField(GW_KEY_START_DATE)) || (!hasField(GW_KEY_END_DATE)))
		{
			isValid = false;
			return;
		}
		
		// mandatory fields
		
		// start date
		start = new DateTime(DateTime.parse(getField(GW_KEY_START_DATE))).withZone(DateTimeZone.getDefault());
		// end date
		end = new DateTime(DateTime.parse(getField(GW_KEY_END_DATE))).withZone(DateTimeZone.getDefault());
		
		// The dates above are shifted to the device's default zone so the same-day checks compare
		// local calendar days; a malformed date makes DateTime.parse throw
		// IllegalArgumentException, which the constructors do not catch.
		insertuser = getField(GW_KEY_INSERTUSER);
		
		// GGUID is not required by the check above; when it is absent, getField logs and gguid
		// stays null.
		gguid = getField(GW_KEY_GGUID);
		
		// optional fields
		keyword = "";
		if (hasField(GW_KEY_KEY_WORD))
		{
			keyword = getField(GW_KEY_KEY_WORD);
			Log.d(LOG_TAG, keyword);
		}
		
		location = "";
		if (hasField(GW_KEY_LOCATION))
		{
			location = getField(GW_KEY_LOCATION);
		}
		
		notes = "";
		if (hasField(GW_KEY_NOTES2))
		{
			notes = getField(GW_KEY_NOTES2);
		}
		
		wholeDay = false;
		if (hasField(GW_KEY_WHOLE_DAY))
		{
			// parseBoolean gives true only for "true" in any letter case, so a value such as "1"
			// gives false.
			wholeDay = Boolean.parseBoolean(getField(GW_KEY_WHOLE_DAY));
		}
		
		// Participants sit at the top level of the appointment JSON, not inside fields; invalid
		// entries are dropped, and on a JSONException the list stays as it was, null for a new
		// object.
		if (jsonObject.has(GW_KEY_PARTICIPANTS))
		{
			try {
				
				ArrayList<GWParticipant> parts = new ArrayList<GWParticipant>();
				
				JSONArray participants_json = jsonObject.getJSONArray(GW_KEY_PARTICIPANTS);
				
				for (int i=0; i< participants_json.length(); i++)
				{
					GWParticipant p = new GWParticipant(participants_json.getJSONObject(i));
					
					if (p.isValid)
					{
						parts.add(p);
					}
				}
				
				participants = parts;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
}
