/*
 * Checks the time windows of appointments and the values AppointmentManager derives from its
 * shared static list: upcoming and running entries, minutes left, breaks and display texts. Each
 * check reads Joda's current time. That time is fixed at NOW before every test and moved by at(),
 * so the clock must be set before each call. Tests that use the list first replace it with
 * setAppointments, so entries left by another test do not count.
 */
package de.fentaro.smartwatch.gWserver;

import de.fentaro.smartwatch.AppTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** At 10:00, with ALARM_TIME 5. */
public class AppointmentManagerTest extends AppTest {

	/**
	 * Put back before each test, because tests move the fixed clock with at() and would otherwise
	 * start at the time another test left.
	 */
	@Before
	public void atTen() {
		DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
	}

	/**
	 * Builds the JSON that GWAppointment reads, with id, GGUID and KEYWORD all set to the given
	 * value. Both times are ISO strings from DateTime.toString, and WHOLEDAY is the text true or
	 * false.
	 */
	static GWAppointment appointment(String gguid, DateTime start, DateTime end, boolean wholeDay) throws Exception {
		return new GWAppointment(new JSONObject().put("id", gguid).put("objectType", "APPOINTMENT")
				.put("fields", new JSONObject().put("GGUID", gguid).put("INSERTUSER", "jane").put("KEYWORD", gguid)
						.put("START_DT", start.toString()).put("END_DT", end.toString()).put("WHOLEDAY", String.valueOf(wholeDay))));
	}

	private static void at(DateTime time) {
		DateTimeUtils.setCurrentMillisFixed(time.getMillis());
	}

	@Test
	public void windowsAroundStartAndEndAreOpen() throws Exception {
		GWAppointment a = appointment("a", NOW.plusMinutes(10), NOW.plusMinutes(40), false);
		// Start is NOW+10 and the windows are open at both ends: five minutes before start it is
		// not yet starting, four minutes before it is, and at the exact start it is neither
		// starting nor running.
		at(NOW.plusMinutes(5));
		assertFalse(a.isAppointmentStarting());
		at(NOW.plusMinutes(6));
		assertTrue(a.isAppointmentStarting());
		assertFalse(a.isAppointmentRunning());
		at(NOW.plusMinutes(10));
		assertFalse(a.isAppointmentStarting());
		assertFalse(a.isAppointmentRunning());
		at(NOW.plusMinutes(11));
		assertTrue(a.isAppointmentRunning());
		assertTrue(AppointmentManager.isAppointmentRunning(a));
		assertFalse(a.isAppointmentEnding());
		at(NOW.plusMinutes(36));
		assertTrue(a.isAppointmentEnding());
		// End is NOW+40: at the exact end the appointment is neither running nor over, and over
		// holds only from a minute later.
		at(NOW.plusMinutes(40));
		assertFalse(a.isAppointmentRunning());
		assertFalse(a.isAppointmentOver());
		at(NOW.plusMinutes(41));
		assertTrue(a.isAppointmentOver());
	}

	@Test
	public void upcomingTodayAndWithinTheHour() throws Exception {
		AppointmentManager.setAppointments(new ArrayList<GWAppointment>(Arrays.asList(
				appointment("later", NOW.plusMinutes(61), NOW.plusMinutes(90), false))));
		assertTrue(AppointmentManager.isAnyAppointmentUpcomingToday());
		assertFalse(AppointmentManager.isAnyAppointmentUpcominginNext60Minutes());
		// For this added entry to count, the list from getAppointments must be the stored one.
		// NOW+59 falls inside the 60 minutes that NOW+61 missed.
		AppointmentManager.getAppointments().add(appointment("soon", NOW.plusMinutes(59), NOW.plusMinutes(70), false));
		assertTrue(AppointmentManager.isAnyAppointmentUpcominginNext60Minutes());
		assertEquals("later", AppointmentManager.getUpcomingAppointment().gguid);
		AppointmentManager.setAppointments(new ArrayList<GWAppointment>(Arrays.asList(
				appointment("tomorrow", NOW.plusDays(1), NOW.plusDays(1).plusHours(1), false))));
		assertFalse(AppointmentManager.isAnyAppointmentUpcomingToday());
	}

	@Test
	public void minutesLeftAndTheirTwoDigits() throws Exception {
		// A start 4 min 30 s ahead counts as 5, shown as digits 0 and 5. Exactly 46 minutes ahead
		// shows as 4 and 7, one more than the whole minutes. 119 minutes ahead gives 0 and 0.
		GWAppointment a = appointment("a", NOW.plusMinutes(4).plusSeconds(30), NOW.plusMinutes(30), false);
		assertEquals(5, AppointmentManager.minLeftToStart(a));
		assertEquals("0", AppointmentManager.minLeftToStartFirstNumber(a));
		assertEquals("5", AppointmentManager.minLeftToStartSecondNumber(a));
		GWAppointment b = appointment("b", NOW.plusMinutes(46), NOW.plusMinutes(60), false);
		assertEquals("4", AppointmentManager.minLeftToStartFirstNumber(b));
		assertEquals("7", AppointmentManager.minLeftToStartSecondNumber(b));
		GWAppointment c = appointment("c", NOW.plusMinutes(119), NOW.plusMinutes(130), false);
		assertEquals("0", AppointmentManager.minLeftToStartFirstNumber(c));
		assertEquals("0", AppointmentManager.minLeftToStartSecondNumber(c));
		// An appointment that started 30 minutes ago gives -29 by the same one-more count, and its
		// minutes to end stop at 0.
		GWAppointment past = appointment("p", NOW.minusMinutes(30), NOW.minusMinutes(10), false);
		assertEquals(-29, AppointmentManager.minLeftToStart(past));
		assertEquals(0, AppointmentManager.minLeftToEnd(past));
		assertEquals("0", AppointmentManager.minLeftToStartSecondNumber(past));
	}

	@Test
	public void breaksAndDurationTexts() throws Exception {
		GWAppointment a = appointment("a", NOW, NOW.plusHours(1), false);
		GWAppointment next = appointment("b", NOW.plusMinutes(75), NOW.plusMinutes(90), false);
		// The break is the next start minus this end: 11:15 minus 11:00 gives 15. With the
		// arguments swapped, 10:00 minus 11:30 gives -90.
		assertEquals(15, AppointmentManager.hasAppointmentBreakUntilNext(a, next));
		assertEquals(-90, AppointmentManager.hasAppointmentBreakUntilNext(next, a));
		assertEquals("ganztägig", AppointmentManager.getAppointmentDuration(appointment("w", NOW, NOW.plusDays(1), true), true));
		assertEquals("10:00 - 11:00", AppointmentManager.getAppointmentDuration(a, true));
		GWAppointment tomorrow = appointment("t", NOW.plusDays(1), NOW.plusDays(1).plusHours(1), false);
		assertEquals(String.format("%s  10:00-11:00", de.fentaro.smartwatch.helper.DateHelper.dateAsString(NOW.plusDays(1))),
				AppointmentManager.getAppointmentDuration(tomorrow, false));
		GWAppointment overnight = appointment("o", NOW, NOW.plusDays(1), false);
		assertEquals("10:00 - " + de.fentaro.smartwatch.helper.DateHelper.dateAsString(NOW.plusDays(1)),
				AppointmentManager.getAppointmentDuration(overnight, false));
	}

	@Test
	public void lookupsByGguid() throws Exception {
		// Participants are expected to be found by appointment id in any letter case, while
		// getAppointment must match the GGUID exactly.
		GWAppointment running = appointment("AB", NOW.minusMinutes(5), NOW.plusMinutes(5), false);
		AppointmentManager.setAppointments(new ArrayList<GWAppointment>(Arrays.asList(running)));
		ArrayList<GWParticipant> parts = new ArrayList<GWParticipant>();
		AppointmentManager.setParticipantsByAppointmentID(parts, "ab");
		assertSame(parts, AppointmentManager.getParticipantsByAppointmentID("aB"));
		assertNull(AppointmentManager.getParticipantsByAppointmentID("other"));
		assertNull(AppointmentManager.getAppointment("ab"));
		assertSame(running, AppointmentManager.getAppointment("AB"));
		assertSame(running, AppointmentManager.getRunningAppointment());
		assertTrue(AppointmentManager.isNowAnyAppointmentRunning());
	}
}
