/*
 * Runs the watch's screens end to end against the host from AppTest, at the fixed starting clock.
 * Each test acts through the host (showWatch, login, waitSeconds, click, swipe, key, menu) and
 * asserts on the lines the host prints to host.out. It takes mark() before a step and since(mark)
 * after it to look only at that step's output. waitSeconds also moves the clock on, so minute
 * refreshes, reminders and countdowns show up as printed lines.
 */
package de.fentaro.smartwatch.control;


import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import de.fentaro.smartwatch.AppTest;
import de.fentaro.smartwatch.control.screens.MainScreenControl;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.RestServiceConnector;
import de.fentaro.smartwatch.helper.MailSenderCAS;

import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The watch's screens at 10:00, while "Daily Stand-up" runs and "Projektbesprechung" starts at 10:03. */
public class WatchTest extends AppTest {

	/**
	 * The id of "Projektbesprechung"; it appears in the bookmark and in the delete paths below.
	 */
	private static final String PROJECT = "A0000000000000000000000000000003";

	@Test
	public void mainScreenShowsTodaysAppointmentsAndTheNextOnesCountdown() {
		showWatch();
		// Before login, the gallery's first item carries only the login hint and an empty time.
		assertTrue(host.out.contains("watch: item t_gallery #0 txt_time= txt_name=    Bitte einloggen"));
		login();
		int mark = mark();
		// refreshed every minute
		host.waitSeconds(60);
		List<String> lines = since(mark);
		// Right after the wait, the clock's hour and minutes are the first two lines; the minutes
		// text carries its own leading colon.
		assertTrue(lines.get(0).matches("watch: text todayClock_hour = \\d\\d"));
		assertTrue(lines.get(1).matches("watch: text todayClock_minutes = :\\d\\d"));
		assertTrue(lines.contains("watch: list t_gallery count 5"));
		assertTrue(lines.contains("watch: item t_gallery #0 txt_time=ganztägig txt_name=Messe Hannover"));
		// Long names are shortened on the gallery item, while the details screen shows the full
		// name.
		assertTrue(lines.contains("watch: item t_gallery #2 txt_time=10:03 - 10:33 txt_name=Projektbesprechung Kundenp."));
		// The gallery moves to item 2, the next appointment to start.
		assertTrue(lines.contains("watch: position t_gallery 2"));
		assertTrue(lines.contains("watch: text notification_bar_txt =  anstehend"));
		assertTrue(lines.contains("watch: image bar1 = bar1"));
		assertTrue(lines.contains("watch: image bar2 = bar_transparent"));
		assertTrue(lines.contains("watch: text timeLeft2_white = 3"));

		mark = mark();
		host.click("todayClock_hour");
		// Clicking the hour prints new text for timeLeft1_black, which the test expects to read 6.
		assertTrue(since(mark).contains("watch: text timeLeft1_black = 6"));
	}

	@Test
	public void statusFollowsTheSelectedAppointment() {
		login();
		showWatch();
		int mark = mark();
		// "Telefonat" at 10:57: the full countdown
		host.listSelect("t_gallery", 3);
		List<String> lines = since(mark);
		// With the selection on "Telefonat", the last bar shows its own image and the black
		// countdown reads 5.
		assertTrue(lines.contains("watch: image bar6 = bar6"));
		assertTrue(lines.contains("watch: text timeLeft1_black = 5"));
		host.listSelect("t_gallery", 1);
		// The status text is the last line each selection prints, so last() reads it.
		assertEquals("watch: text notification_bar_txt = läuft gerade", last());
		host.listSelect("t_gallery", 4);
		assertEquals("watch: text notification_bar_txt = morgen", last());
		host.listSelect("t_gallery", 0);
		assertEquals("watch: text notification_bar_txt = heute", last());
		// The test expects item 1's end to fall within these 150 seconds, so the same item now
		// reads "vorbei".
		host.waitSeconds(150);
		host.listSelect("t_gallery", 1);
		assertEquals("watch: text notification_bar_txt = vorbei", last());
	}

	private String last() {
		// The newest printed line; this throws if nothing has been printed yet.
		return host.out.get(host.out.size() - 1);
	}

	@Test
	public void withoutAppointmentsTheRefreshImageUpdatesAndClosesTheApp() {
		login();
		for (int i = 2; i <= 6; i++) {
			// Ids 2 to 6 give five deletions, one for each of the five appointments the login
			// loaded, so the full GET below reports (0).
			RestServiceConnector.makeDelRequest("jane", "secret", host.server.url(), "type/appointment/A000000000000000000000000000000" + i);
		}
		// Reloads from the server at once instead of waiting for the sync interval.
		host.update();
		showWatch();
		assertTrue(host.out.contains("watch: image notification_bar_img = refresh"));
		int mark = mark();
		host.click("notification_bar_img");
		List<String> lines = since(mark);
		assertTrue(lines.contains("server: GET type/appointment/full 200 (0)"));
		assertTrue(lines.contains("host: stop requested"));
	}

	@Test
	public void anAppointmentAboutToStartIsRemindedOnce() {
		login();
		showWatch();
		List<String> lines = since(0);
		// The reminder's vibration comes between screen 2 and screen 3, after the gallery has
		// moved to item 2. If the line were missing, indexOf would give -1 and the get calls would
		// throw.
		int vibration = lines.indexOf("watch: vibrate 160 350 4");
		assertEquals("watch: screen 2", lines.get(vibration - 1));
		assertEquals("watch: position t_gallery 2", lines.get(vibration - 2));
		assertEquals("watch: screen 3", lines.get(vibration + 1));
		int mark = mark();
		host.waitSeconds(60);
		// The reminder is not repeated at the next minute refresh.
		assertEquals(0, count(since(mark), "watch: vibrate"));
	}

	@Test
	public void lockScreenSwitchesFlipTheirSettings() {
		showWatch();
		int mark = mark();
		host.swipe(1);
		List<String> lines = since(mark);
		assertEquals("watch: layout lockscreen_cl", lines.get(0));
		// Both switches start on because AppTest sets isCheckedAppAutorun and switch_powersave to
		// true.
		assertEquals("watch: image img_switch1 = on_bt", lines.get(1));
		assertEquals("watch: image img_switch2 = on_bt", lines.get(2));
		assertTrue(lines.get(3).matches("watch: text txt_clock_cl = \\d\\d:\\d\\d"));
		host.click("img_switch1");
		assertEquals("watch: image img_switch1 = off_bt", last());
		// The first switch flips the autorun setting and the second flips switch_powersave.
		assertFalse(SmartWatchPreferenceActivity.isCheckedAppAutorun);
		host.click("img_switch2");
		assertEquals("watch: image img_switch2 = off_bt", last());
		assertFalse(MainScreenControl.switch_powersave);
		mark = mark();
		host.swipe(0);
		assertEquals("watch: layout mainscreen", since(mark).get(0));
	}

	@Test
	public void theMenuNeedsALoginAndAppointments() {
		showWatch();
		host.key(1, 8);
		// Before login, releasing key 8 opens no menu at all.
		assertEquals(0, count(host.out, "watch: menu"));
		login();
		host.waitSeconds(60);
		host.key(1, 8);
		// The wait lets the minute refresh load the appointments, after which the same key opens
		// the three-icon menu.
		assertEquals("watch: menu ic1 icon_cas_gw ic3", last());
	}

	@Test
	public void openOnPhoneHandsTheBookmarkToTheViewer() {
		login();
		showWatch();
		host.menu(1);
		// a private file, which the viewer reads through the app's provider
		assertTrue(last(), last().matches("phone: view content://de.fentaro.smartwatch.files/gw_selected_appointment.gbt"
				+ " text/\\*.gbt: \\[LogIn\\] \\| UserName=jane"
				+ " \\| PassWord= \\| ServerName=" + host.server.url() + " \\| .*GUID/n0x" + PROJECT + "/n.*"));
	}

	@Test
	public void detailsListTheAppointmentAndGoBack() {
		login();
		showWatch();
		host.listSelect("t_gallery", 2);
		// Clicking part 1 of the selected gallery item opens the details list for that
		// appointment.
		host.listClick("t_gallery", 2, 1);
		assertTrue(host.out.contains("watch: layout details_appointment"));
		assertTrue(host.out.contains("watch: item listViewDetails #0 thumbnail=default_userpic_bg txt_title1=Bezeichnung"
				+ " txt_title3_value=Projektbesprechung Kundenportal Relaunch"));
		assertTrue(host.out.contains("watch: item listViewDetails #1 txt_title1=Uhrzeit txt_title2=Ort"
				+ " txt_title1_value=10:03 - 10:33 txt_title2_value=Raum Elbe"));
		assertTrue(host.out.contains("watch: item listViewDetails #2 txt_title1=Teilnehmer txt_title3_value=Jane Doe, John Roe, Raum Elbe."));
		assertTrue(host.out.contains("watch: item listViewDetails #3 txt_title1=Notizen txt_title3_value=Agenda: Stand, Risiken, nächste Schritte"));
		host.key(1, 8);
		assertEquals("watch: menu ic1 icon_cas_gw ic3", last());
		int mark = mark();
		// the host sends the press, then the release
		host.key(0, 7);
		// The press alone prints nothing; only the release goes back.
		assertTrue(since(mark).isEmpty());
		host.key(1, 7);
		assertEquals("watch: layout mainscreen", since(mark).get(0));

		host.listSelect("t_gallery", 3);
		host.listClick("t_gallery", 3, 1);
		// An appointment without notes shows the fallback text, line break included.
		assertEquals("watch: item listViewDetails #3 txt_title1=Notizen txt_title3_value=keine Notizen \n hinterlegt", last());
	}

	@Test
	public void postponingMailsTheParticipants() throws Exception {
		login();
		showWatch();
		host.menu(0);
		assertEquals("watch: layout postpone_appointment", last());
		// no delay chosen yet: nothing is sent
		host.swipe(3);
		// Choosing 15 minutes moves the screen on to the confirmation.
		host.click("txt15");
		assertEquals("watch: layout confirm_message", last());
		host.swipe(3);
		assertTrue(host.out.contains("watch: layout mainscreen"));
		MimeMessage mail = host.mail.getReceivedMessages()[0];
		// Only one "mail: " line is printed, so confirming sends exactly one mail.
		assertEquals(1, count(host.out, "mail: "));
		assertEquals("Verspätung 15 Min: Projektbesprechung Kundenportal Relaunch", mail.getSubject());
		assertEquals("jane.doe@company.example", mail.getFrom()[0].toString());
		// The header's addresses are joined with commas, and any runs of whitespace, such as
		// folded header lines, are collapsed to single spaces before comparing.
		assertEquals("Jane.Doe@company.example, John.Roe@company.example, Raum.Elbe@company.example",
				mail.getHeader("To", ",").replaceAll("\\s+", " "));
		String body = String.valueOf(mail.getContent());
		assertTrue(body, body.contains("ca. 15 Minuten später zum Termin 'Projektbesprechung Kundenportal Relaunch'"));
		// One recipient per participant of the appointment.
		assertEquals(3, mail.getRecipients(Message.RecipientType.TO).length);
	}

	@Test
	public void aPostponeMailThatFailsToasts() {
		login();
		showWatch();
		// Pointing the send at port 1 makes the connection fail, so the failure toast appears.
		MailSenderCAS.smtp_port = 1;
		host.menu(0);
		host.click("txt10");
		host.swipe(3);
		assertEquals("Die Email konnte nicht gesendet werden. Bitte überprüfen Sie ihre Benutzerdaten.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelRemovesTheUserOrTheAppointmentOnTheServer() {
		login();
		showWatch();
		host.menu(2);
		assertEquals("watch: layout cancel_appointment", last());
		// This choice removes only the user from the appointment.
		host.click("txtDelTN");
		assertEquals("watch: layout confirm_partdelete", last());
		host.swipe(3);
		// The participant id in the path is the user's GGUID that the login stored.
		assertTrue(host.out.contains("server: DELETE type/appointment/" + PROJECT + "/participant/4F1A2B3C4D5E6F708192A3B4C5D6E7F8 200"));
		// Once the user has left, the appointment is gone from the local list too.
		assertNull(AppointmentManager.getAppointment(PROJECT));

		// The minute refresh moves the selection on, so the second cancel acts on appointment 4.
		host.waitSeconds(60);
		host.menu(2);
		host.click("txtDelApp");
		assertEquals("watch: layout confirm_cancel", last());
		int mark = mark();
		host.swipe(3);
		List<String> lines = since(mark);
		assertTrue(lines.contains("server: DELETE type/appointment/A0000000000000000000000000000004 200"));
		assertTrue(lines.contains("watch: layout mainscreen"));
		assertNull(AppointmentManager.getAppointment("A0000000000000000000000000000004"));
	}

	@Test
	public void watchfaceInLowPowerShowsTheBarsBreaksAndReminders() {
		login();
		// a whole-day appointment counts as running all day, and hides the breaks
		RestServiceConnector.makeDelRequest("jane", "secret", host.server.url(),
				"type/appointment/A0000000000000000000000000000006");
		host.update();
		showWatch();
		host.lowPower(true);
		// Index 0 of the list is the layout line itself, so index 1 is the first text on it.
		List<String> lines = since(host.out.indexOf("watch: layout watchface_bw"));
		assertTrue(lines.get(1).matches("watch: text txt_lock_bw = \\d\\d:\\d\\d"));
		assertTrue(lines.contains("watch: image vbar1 = bar1v"));
		assertTrue(lines.contains("watch: image vbar2 = bar_transp_v"));

		// 10:10: "Projektbesprechung" runs until 10:33, "Telefonat" starts at 10:57
		int mark = mark();
		host.waitSeconds(600);
		lines = since(mark);
		// the clock every minute
		assertEquals(10, count(lines, "watch: text txt_lock_bw"));
		assertTrue(lines.contains("watch: image vbar5 = bar5v"));
		assertTrue(lines.contains("watch: image vbar2 = bar_v_limit"));
		assertEquals(0, count(lines, "watch: vibrate"));
		// 600 plus 2520 seconds is 52 minutes, so the clock reaches 10:52, which is five minutes,
		// the ALARM_TIME set in AppTest, before "Telefonat" at 10:57. Exactly one reminder falls
		// in that span.
		host.waitSeconds(2520);
		assertEquals(1, count(since(mark), "watch: vibrate 160 350 4"));
		// 11:32: "Telefonat" is over and nothing is near: the bar stays empty
		host.waitSeconds(2400);
		mark = mark();
		host.waitSeconds(60);
		lines = since(mark);
		assertTrue(lines.contains("watch: image vbar1 = bar_transp_v"));
		assertFalse(lines.contains("watch: image vbar1 = bar1v_limit"));

		mark = mark();
		host.lowPower(false);
		// Leaving low power brings back the main screen first.
		assertEquals("watch: layout mainscreen", since(mark).get(0));
	}

	@Test
	public void pausingWithAutostartBringsTheAppBack() {
		host.settings();
		// The interval is given in milliseconds, so 60000 means 60 seconds.
		host.set("setAutostartIntervall", "60000");
		showWatch();
		int mark = mark();
		host.control(ExtensionService.CONTROL_PAUSE);
		host.waitSeconds(50);
		assertFalse(since(mark).contains("host: start requested"));
		host.waitSeconds(10);
		// The restart request comes at the 60-second mark, not before.
		assertTrue(since(mark).contains("host: start requested"));

		host.control(ExtensionService.CONTROL_PAUSE);
		// A start that follows the pause keeps any restart request from coming within the next
		// minute.
		host.control(ExtensionService.CONTROL_START);
		mark = mark();
		host.waitSeconds(60);
		assertFalse(since(mark).contains("host: start requested"));
	}

}
