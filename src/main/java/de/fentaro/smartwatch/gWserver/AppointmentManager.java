/*
 * Keeps the currently loaded appointments in one static list shared by every caller, and answers
 * time questions about them relative to now in the default time zone. appointmentsFromJson parses
 * a JSON array into valid GWAppointment objects; its result is stored with setAppointments, which
 * must run before any static query, because the queries read the list without a null check.
 * Duration strings change form depending on whether start and end fall on today. The minute
 * counters round up by one and can be split into tens and units digit strings for display. The
 * starting and ending checks are instance methods and use the alarm lead time from
 * SmartWatchPreferenceActivity.
 */
package de.fentaro.smartwatch.gWserver;

import android.util.Log;

import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.helper.DateHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Globales Containerobjekt, welches jederzeit die aktuell geladenen Termine darstellen soll
 * 
 */
public class AppointmentManager {

	/**
	 * Shared by all callers and null until setAppointments is called.
	 */
	private static ArrayList<GWAppointment> appointments;
	/**
	 * Only refreshed when getCountAppointments is called.
	 */
	private int countAppointments;

	/**
	 * Returns the stored list itself, so changes a caller makes are seen by every other caller.
	 */
	public static ArrayList<GWAppointment> getAppointments() {
		Log.d("CASwatch", "ArrayList for appointments has size: "
				+ appointments.size());
		return appointments;
	}

	/**
	 * If a_list is null, size() throws before the assignment, so the stored list stays as it was.
	 */
	public static void setAppointments(ArrayList<GWAppointment> a_list) {
		Log.d("CASwatch", "ArrayList for appointments set to AppManager with size: "
				+ a_list.size());
		appointments = a_list;
	}

	/**
	 * Matches gguid ignoring case and stops at the first hit. Returns null when no appointment
	 * matches.
	 */
	public static ArrayList<GWParticipant> getParticipantsByAppointmentID(String appointment_gguid) throws Exception {
		ArrayList<GWParticipant> list = null;

		for (GWAppointment a : appointments) {
			if (a.gguid.equalsIgnoreCase(appointment_gguid)) {
				list  = a.getParticipants();
				break;
			}
		}
		return list;
	}

	/**
	 * Unlike the getter, this loop does not break, so every appointment whose gguid matches
	 * ignoring case receives the same list.
	 */
	public static void setParticipantsByAppointmentID(ArrayList<GWParticipant> list, String appointment_gguid) {
		for (GWAppointment a : appointments) {
			if (a.gguid.equalsIgnoreCase(appointment_gguid)) {
				a.setParticipants(list);
			}
		}
	}

	public int getCountAppointments() {
		countAppointments = appointments.size();
		return countAppointments;
	}

	/**
	 * The local list shadows the static field, so parsing does not replace the shared
	 * appointments; the caller must pass the result to setAppointments.
	 */
	public static ArrayList<GWAppointment> appointmentsFromJson(String json) {
		ArrayList<GWAppointment> appointments = null;
		// A null input is logged and the method returns null.
		if (json == null) {
			Log.d("CASwatch", "sorry, JSON-String was null");
		} else {
			appointments = new ArrayList<GWAppointment>();
			try {
				JSONArray apps = new JSONArray(json);

				for (int i = 0; i < apps.length(); i++) {

					GWAppointment appointment = new GWAppointment(
							apps.getJSONObject(i));
					// Invalid entries are dropped. For example, a two-element array with one
					// invalid appointment yields a list of size 1, while "[]" yields an empty
					// list.
					if (appointment.isValid())
						appointments.add(appointment);
				}
			} catch (JSONException e) {
				// Any JSONException, such as malformed text or a non-object element, discards the
				// partial list. Callers therefore get null for both null and bad input.
				return null;
			}
			Log.d("CASwatch", "ArrayList for appointments generated with size: "
					+ appointments.size());
		}
		return appointments;
	}

	/**
	 * Erzeugt einen String, welcher den Termin vom Start bis zum Ende darstellt 
	 * und von Tag zu Tag unterschiedliche Repräsentationen hat (Uhrzeiten/Datum)
	 * alternativ kann nur eine Uhrzeita als Duration dargestellt werden
	 * @param timeOnly
	 * @return string zeichenkette welche Dauer darstellt
	 */
	public static String getAppointmentDuration(GWAppointment app, boolean timeOnly) {
		// whole-day takes precedence over timeOnly. timeOnly gives "start - end" times. Otherwise
		// the form depends on whether start and end fall on today.
		String durationStr;
		if (app.wholeDay)
			durationStr = "ganztägig";
		else if (timeOnly)
			durationStr = String.format("%s - %s",
					DateHelper.timeAsString(app.getStart()),
					DateHelper.timeAsString(app.getEnd()));
		else {
			// "Today" means the current date in the device's default time zone.
			DateTime today = new DateTime(DateTimeZone.getDefault());
			boolean startsToday = isStartAtDay(app, today);
			boolean endsToday = isEndAtDay(app, today);

			// Beginnt nicht heute, endet am selben Tag => Datum  Start-Ende
			if (!startsToday
					&& DateHelper.isDateTimeOnSameDay(app.getStart(),
							app.getEnd()))
				durationStr = String.format(
						"%s  %s-%s", 
						DateHelper.dateAsString(app.getStart()), 
						DateHelper.timeAsString(app.getStart()),
						DateHelper.timeAsString(app.end));
			else {
				// Beginnt heute => von 18:30
				// Beginnt nicht nicht heute => ab dem Datum (inkl. Uhrzeit)
				String durationStart = startsToday ? String.format("%s",
						DateHelper.timeAsString(app.getStart())) : String
						.format("%s", DateHelper.dateAsString(app
								.getStart()));

				// Endet heute => bis 21:00 Uhr
				// Endet nicht heute => bis einschliesslich dem Datum
				String durationEnd = endsToday ? String.format(
						"%s",
						DateHelper.timeAsString(app
								.getEnd())) : String
						.format("%s", DateHelper.dateAsString(app
								.getEnd()));

				// Each side is a time if it falls today and a date otherwise. For example, a start
				// today with an end tomorrow gives "<start time> - <end date>", a start today with
				// an end today gives two times, and a start yesterday with an end today gives
				// "<start date> - <end time>".
				durationStr = String.format("%s - %s", durationStart,
						durationEnd);
			}
		}
		return durationStr;
	}

	public static boolean isEndAtDay(GWAppointment app, DateTime day) {
		return DateHelper.isDateTimeOnSameDay(app.getEnd(), day);
	}

	public static boolean isStartAtDay(GWAppointment app, DateTime day) {
		return DateHelper.isDateTimeOnSameDay(app.getStart(), day);
	}

	/**
	 * True only strictly inside the window from ALARM_TIME minutes before the start up to the
	 * start. With an ALARM_TIME of 10 and a start at 14:00, 13:55 is true, while exactly 13:50 or
	 * 14:00 is false.
	 */
	public boolean isAppointmentStarting(GWAppointment app) {
		Log.d("CASwatch", "isAppointmentStarting?");
		boolean starting = false;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		DateTime diffTimeStart = app.start.minusMinutes(SmartWatchPreferenceActivity.ALARM_TIME);
		
			
		if (nowTime.isAfter(diffTimeStart) && nowTime.isBefore(app.getStart())) {
			Log.d("CASwatch", "starting: true");
			starting = true;
		} else {
			Log.d("CASwatch", "starting: false");
			starting = false;
		}
		return starting;
	}

	/**
	 * Uses the same open window as isAppointmentStarting, but measured back from the end time
	 * instead of the start.
	 */
	public boolean isAppointmentEnding(GWAppointment app) {
		Log.d("CASwatch", "isAppointmentEnding?");
		boolean ending = false;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		DateTime diffTimeEnd = app.getEnd().minusMinutes(SmartWatchPreferenceActivity.ALARM_TIME);

		if (nowTime.isAfter(diffTimeEnd) && nowTime.isBefore(app.getEnd())) {
			Log.d("CASwatch", "ending: true");
			ending = true;
		} else {
			Log.d("CASwatch", "ending: false");
			ending = false;
		}
		return ending;
	}

	/**
	 * Strictly between start and end, so the exact start and end instants count as not running.
	 */
	public static boolean isAppointmentRunning(GWAppointment app) {
		Log.d("CASwatch", "isAppointmentRunning?");
		boolean running = false;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		if (nowTime.isAfter(app.start) && nowTime.isBefore(app.end)) {
			Log.d("CASwatch", "running: true");
			running = true;
		} else {
			Log.d("CASwatch", "running: false");
			running = false;
		}
		return running;
	}

	/**
	 * Prueft, ob heute noch irgendein Termin ansteht
	 */
	public static boolean isAnyAppointmentUpcomingToday() {
		boolean upcoming = false;
		DateTime nowTime = new DateTime(DateTime.now(), DateTimeZone.getDefault());
		nowTime.withTimeAtStartOfDay().plusHours(23).plusMinutes(59)
				.plusSeconds(59);
		// Returns on the first appointment whose start falls on the same calendar day as nowTime
		// and is still later than the current moment.
		for (GWAppointment app : appointments) {
			if (DateHelper.isDateTimeOnSameDay(app.start, nowTime)
					&& app.start.isAfterNow()) {
				Log.d("CASwatch", "isAnyAppointmentUpcomingToday?: true");
				return true;
			}
		}
		Log.d("CASwatch", "isAnyAppointmentUpcomingToday?: false");
		return upcoming;
	}

	/**
	 * Open interval from now to now plus 60 minutes; a start at exactly either bound does not
	 * count.
	 */
	public static boolean isAnyAppointmentUpcominginNext60Minutes() {
		boolean upcomming = false;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		DateTime nowPlus60Min = nowTime.plusMinutes(60);
		for (GWAppointment app : appointments) {
			if (app.start.isAfter(nowTime) && app.start.isBefore(nowPlus60Min)) {
				Log.d("CASwatch", "isAnyAppointmentUpcominginNext60Minutes?: true");
				return true;
			}
		}
		Log.d("CASwatch", "isAnyAppointmentUpcominginNext60Minutes?: false");
		return upcomming;
	}

	// from later to earlier
	public static GWAppointment getLastAppointmentForToday() {
		GWAppointment result = null;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		nowTime.withTimeAtStartOfDay();
		// Walks from the last index down, so the hit is the last appointment in list order that
		// both starts and ends today. Appointments crossing midnight are skipped. An empty list
		// gives null.
		int i = appointments.size();
		while (--i >= 0) {
			result = appointments.get(i);
			if (DateHelper.isDateTimeOnSameDay(result.start, nowTime)
					&& DateHelper.isDateTimeOnSameDay(result.end, nowTime)) {
				Log.d("CASwatch", "getLastAppointmentForToday: " + result.getKeyWord());
				return result;
			}
		}
		Log.d("CASwatch", "getLastAppointmentForToday: not found");
		return null;
	}

	/**
	 * True only after the end instant; at the end itself the result is false.
	 */
	public boolean isAppointmentOver(GWAppointment app) {
		Log.d("CASwatch", "isAppointmentOver?");
		boolean over = false;
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		if (nowTime.isAfter(app.getEnd())) {
			Log.d("CASwatch", "over: true");
			over = true;
		} else {
			Log.d("CASwatch", "running: false");
			over = false;
		}
		return over;
	}
 
	public static boolean isNowAnyAppointmentRunning() {
		for (GWAppointment app : appointments) {
			if (isAppointmentRunning(app)) {
				Log.d("CASwatch", "isNowAnyAppointmentRunning?: true");
				Log.d("CASwatch", app.keyword + " is Running");
				return true;
			}
		}
		Log.d("CASwatch", "isNowAnyAppointmentRunning?: false");
		return false;
	}

	/**
	 * When appointments overlap, list order decides which running one is returned.
	 */
	public static GWAppointment getRunningAppointment() {
		GWAppointment ret = null;
		Iterator<GWAppointment> iter = appointments.iterator();
		while(iter.hasNext()) {
			ret = iter.next();
			if (isAppointmentRunning(ret))
				return ret;
		}
		return null;
	}

	/**
	 * Returns the first appointment in list order whose start is still ahead. It is the soonest
	 * one only when the list is sorted by start.
	 */
	public static GWAppointment getUpcomingAppointment() {
		GWAppointment ret = null;
		Iterator<GWAppointment> iter = appointments.iterator();
		while(iter.hasNext()) {
			ret = iter.next();
			if (ret.getStart().isAfterNow())
				return ret;
		}
		return null;
	}

	/**
	 * Liefert die Minuten zwischen dem Ende des aktuellen und dem Start des naechsten Termins
	 * @param actual aktueller Termin
	 * @param next naechster Termin
	 * @return Pause in Minuten
	 */
	public static int hasAppointmentBreakUntilNext(GWAppointment actual,
			GWAppointment next) {
		// Joda counts whole minutes. The result is negative when next starts before actual ends.
		// For example, an end at 10:00 and a next start at 10:45 give 45.
		int minBreak = Minutes.minutesBetween(actual.getEnd(), next.getStart())
				.getMinutes();
		Log.d("CASwatch", "Appointment has break until next one?: " + minBreak + " min");
		return minBreak;
	}

	public static int minLeftToStart(GWAppointment app) {
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		// The +1 rounds a partial minute up. With a start at 14:00 and now at 13:57:30,
		// minutesBetween gives 2, so the result is 3. No clamp is applied here, so a past start
		// gives a negative count, such as -4 at 14:05.
		int minLeft = Minutes.minutesBetween(nowTime, app.getStart())
				.getMinutes() + 1;
		Log.d("CASwatch", "appointment is starting in " + minLeft + " min");
		return minLeft;
	}

	public static int minLeftToEnd(GWAppointment app) {
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		int minLeft = Minutes.minutesBetween(nowTime, app.getEnd())
				.getMinutes() + 1;
		Log.d("CASwatch", "appointment is ending in " + minLeft + " min");
		// Clamps past ends to 0, unlike minLeftToStart.
		if (minLeft < 0)
			minLeft = 0;
		return minLeft;
	}

	/**
	 * Returns the tens digit for display. 0 to 9 give "0", 37 gives "3", and three-digit counts
	 * such as 125 also give "0".
	 */
	public static String minLeftToStartFirstNumber(GWAppointment app) {
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		int minLeft = Minutes.minutesBetween(nowTime, app.getStart()).getMinutes() + 1;
		if (minLeft < 0)
			minLeft = 0;
		String returnString = "0";
		if (minLeft > 9) {
			if (String.valueOf(minLeft).length() == 2) {
				returnString = String
						.valueOf(minLeft).substring(0, 1);
			}
		}
		return returnString;
	}

	/**
	 * Returns the units digit, paired with minLeftToStartFirstNumber. 7 gives "7", 37 gives "7",
	 * and 125 gives "0".
	 */
	public static String minLeftToStartSecondNumber(GWAppointment app) {
		DateTime nowTime = new DateTime(DateTimeZone.getDefault());
		int minLeft = Minutes.minutesBetween(nowTime, app.getStart())
				.getMinutes() + 1;
		Log.d("CASwatch", "appointment is starting in " + minLeft + " min");
		if (minLeft < 0)
			minLeft = 0;
		String returnString = String.valueOf(minLeft);
		if (String.valueOf(minLeft).length() != 1) {
			if (String.valueOf(minLeft).length() <= 2
					&& String.valueOf(minLeft).length() > 1) {
				returnString = String
						.valueOf(minLeft).substring(1, 2);
			} else {
				returnString = "0";
			}
		}
		return returnString;
	}

	/**
	 * The result arrays of these builders are indexed in parallel with the appointment list.
	 */
	public static String[] getAllAppointmentsKeyWordToStringArray() {
		String[] stringArray = new String[appointments.size()];
		for (int i = 0; i < appointments.size(); i++) {
			stringArray[i] = appointments.get(i).keyword;
		}
		Log.d("CASwatch", "String keyWord array generated with size: " + stringArray.length);
		return stringArray;
	}

	public static String[] getAllAppointmentsTimeToStringArray() {
		String[] timeStringArray = new String[appointments.size()];
		for (int i = 0; i < appointments.size(); i++) {
			// timeOnly is true, so each entry holds start and end times, or the whole-day text.
			timeStringArray[i] = getAppointmentDuration(appointments.get(i), true);
		}
		Log.d("CASwatch", "String time array generated with size: "
				+ timeStringArray.length);
		return timeStringArray;
	}

	public static String[] getAllAppointmentsLocationToStringArray() {
		String[] locationStringArray = new String[appointments.size()];
		for (int i = 0; i < appointments.size(); i++) {
			locationStringArray[i] = appointments.get(i).location;
		}
		Log.d("CASwatch", "String time array generated with size: "
				+ locationStringArray.length);
		return locationStringArray;
	}

	public static String[] getAllAppointmentsParticipantsToStringArray() {
		String[] participantsStringArray = new String[appointments.size()];
		for (int i = 0; i < appointments.size(); i++) {
			
		}
		Log.d("CASwatch", "String time array generated with size: "
				+ participantsStringArray.length);
		return participantsStringArray;
	}
	
	/**
	 * Compares gguid exactly and case-sensitively, unlike the participant lookups, which ignore
	 * case.
	 */
	public static GWAppointment getAppointment(String appointment_gguid) {
		GWAppointment ret = null;
		Iterator<GWAppointment> iter = appointments.iterator();
	
		while(iter.hasNext()) {
			ret = iter.next();
			if (ret.gguid.equals(appointment_gguid))
				return ret; 
		}
		
		return null;
	}
}
