/*
 * Tests the extension service through what the host's tables and the app's shared static settings
 * show. The tests register with the host, load appointments from the server, push notifications
 * and toggle power save. Table rows are read through the app's ContentResolver, using the
 * notification API's URIs.
 */
package de.fentaro.smartwatch.extension;

import android.content.ContentResolver;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.aef.notification.Notification;

import de.fentaro.smartwatch.AppTest;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.RestServiceConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceTest extends AppTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Sorts by _id and moves to the first row, so the column reads below see the oldest row.
	 */
	private Cursor rows(android.net.Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, "_id");
		// On an empty table this returns false and the cursor has no current row, so callers check
		// only getCount in that case.
		cursor.moveToFirst();
		return cursor;
	}

	@Test
	public void registersItselfAndItsSourceWithTheHost() {
		// Starting from false lets the last assertion show that registration sets the setting
		// again.
		SmartWatchPreferenceActivity.isCheckedNotification = false;
		host.register();
		try (Cursor extension = rows(Notification.Extension.URI); Cursor source = rows(Notification.Source.URI)) {
			assertEquals(1, extension.getCount());
			assertEquals(SmartWatchPreferenceActivity.class.getName(),
					extension.getString(extension.getColumnIndex("configurationActivity")));
			assertEquals(1, source.getCount());
			assertEquals(SmartWatchExtensionService.EXTENSION_SPECIFIC_ID,
					source.getString(source.getColumnIndex("extension_specific_id")));
			assertEquals("Anrufen", source.getString(source.getColumnIndex("action_1")));
			assertEquals("Auf dem Telefon ansehen", source.getString(source.getColumnIndex("action_3")));
		}
		// onRegisterResult(true) reads setNotif, true by default
		assertTrue(SmartWatchPreferenceActivity.isCheckedNotification);
	}

	@Test
	public void aHostWithAnotherDisplayIsRefused() {
		SmartWatchPreferenceActivity.isCheckedNotification = false;
		// A 128 by 128 display gets no extension row, and the notification setting keeps the false
		// set above.
		host.register(128, 128);
		try (Cursor extension = rows(Notification.Extension.URI)) {
			assertEquals(0, extension.getCount());
		}
		assertFalse(SmartWatchPreferenceActivity.isCheckedNotification);
	}

	@Test
	public void loadsTheAppointmentsOfTheNextDayAndRepeatsAtTheInterval() {
		host.settings();
		// The interval is in minutes: four minutes pass with no full GET, and the fifth brings
		// one.
		host.set("syncData", "5");
		host.login("jane", "secret", host.server.url());
		assertEquals(5, AppointmentManager.getAppointments().size());
		// The first appointment is whole-day, so its time text is "ganztägig".
		assertEquals("ganztägig", AppointmentManager.getAllAppointmentsTimeToStringArray()[0]);
		assertEquals(3, AppointmentManager.getAppointment("A0000000000000000000000000000003").getParticipants().size());

		int mark = mark();
		host.waitSeconds(4 * 60);
		assertEquals(0, count(since(mark), "server: GET type/appointment/full"));
		host.waitSeconds(60);
		assertTrue(count(since(mark), "server: GET type/appointment/full") > 0);
	}

	@Test
	public void theUpdateIntentLoadsAtOnce() {
		login();
		RestServiceConnector.makeDelRequest("jane", "secret", host.server.url(),
				"type/appointment/A0000000000000000000000000000004");
		// After the server-side delete, the update leaves four appointments and drops appointment
		// 4.
		host.update();
		assertEquals(4, AppointmentManager.getAppointments().size());
		assertEquals(null, AppointmentManager.getAppointment("A0000000000000000000000000000004"));
	}

	@Test
	public void aPushedNotificationBecomesAnEventOfItsSource() {
		host.register();
		host.notify("Erinnerung", "Gleich geht es los");
		try (Cursor source = rows(Notification.Source.URI); Cursor event = rows(Notification.Event.URI)) {
			assertEquals(1, event.getCount());
			assertEquals("Erinnerung", event.getString(event.getColumnIndex("display_name")));
			assertEquals("Gleich geht es los", event.getString(event.getColumnIndex("message")));
			// The event is linked to the registered source through the source row's _id.
			assertEquals(source.getLong(source.getColumnIndex("_id")), event.getLong(event.getColumnIndex("sourceId")));
		}
	}

	@Test
	public void theHostsActionOneOnAnEventToastsIt() {
		host.register();
		host.notify("Erinnerung", "Gleich geht es los");
		host.action1(1);
		// The toast joins the action's label, the event id and the event's fields.
		assertEquals("Anrufen, Event: 1, Name: Erinnerung, Message: Gleich geht es los", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerSaveTogglesTheModeAndReachesTheScreen() {
		showWatch();
		host.lowPower(true);
		// A static flag, so the screens and the tests all read the same mode.
		assertTrue(SmartWatchExtensionService.POWER_SAVE_MODE);
		assertTrue(host.out.contains("watch: layout watchface_bw"));
		int mark = mark();
		host.lowPower(false);
		assertFalse(SmartWatchExtensionService.POWER_SAVE_MODE);
		assertTrue(since(mark).contains("watch: layout mainscreen"));
	}
}
