/*
 * Drives the preference screen through the host: opening it, setting preference values, logging in
 * and clicking the option preferences. It then asserts on the static settings fields, the stored
 * shared preferences, the dialogs and the printed host lines. Values are handed to host.set as
 * strings, and the tests expect each change to show up at once in the matching static field.
 */
package de.fentaro.smartwatch.extension;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import de.fentaro.smartwatch.AppTest;
import de.fentaro.smartwatch.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen is built on the deprecated android.preference classes, such as CheckBoxPreference.
 */
@SuppressWarnings("deprecation")
public class SettingsTest extends AppTest {

	@Test
	public void settingsOpenWithEveryPreference() {
		host.settings();
		// The twelve keys the preference screen is expected to define.
		for (String key : new String[] { "setLogin", "setNotif", "setNotifTime", "setVibPattern", "setAutostart",
				"setAutostartIntervall", "syncData", "startControl", "stopControl", "updateData", "readme", "exit" }) {
			assertNotNull(key, host.settings.findPreference(key));
		}
	}

	@Test
	public void changedPreferencesBecomeTheAppsSettings() {
		host.settings();
		host.set("setNotif", "false");
		host.set("setNotifTime", "15");
		host.set("setVibPattern", "6");
		host.set("setAutostart", "false");
		// The autostart interval is in milliseconds: 300000 is five minutes.
		host.set("setAutostartIntervall", "300000");
		host.set("syncData", "60");
		assertFalse(SmartWatchPreferenceActivity.isCheckedNotification);
		assertEquals(15, SmartWatchPreferenceActivity.ALARM_TIME);
		assertEquals(6, SmartWatchPreferenceActivity.VIBRATION_PATTERN);
		assertFalse(SmartWatchPreferenceActivity.isCheckedAppAutorun);
		assertEquals(300000, SmartWatchPreferenceActivity.AUTOSTART_INTERVAL);
		assertEquals(60, SmartWatchPreferenceActivity.INTERVAL_DATAUPDATE_MINUTES);

		// opened again, the settings and the login stay as saved
		host.login("jane", "secret", host.server.url());
		// On reopening, the statics and the checkbox both reflect the saved values and not
		// AppTest's defaults.
		host.settings();
		assertFalse(SmartWatchPreferenceActivity.isCheckedNotification);
		assertFalse(((CheckBoxPreference) host.settings.findPreference("setNotif")).isChecked());
		assertEquals(15, SmartWatchPreferenceActivity.ALARM_TIME);
		// A successful login stores the user name in the default shared preferences.
		assertEquals("jane", PreferenceManager.getDefaultSharedPreferences(host.settings).getString("login_usr", null));
	}

	@Test
	public void loginAsksTheServerAndReopensGreenOrRed() {
		host.settings();
		host.login("jane", "falsch", host.server.url());
		assertFalse(SmartWatchPreferenceActivity.isLoginCorrect);
		// A wrong password leaves the login unconfirmed and colors the user field with the failure
		// color.
		assertEquals(0xFFF5A9A9, userFieldColor());
		// An empty user name fails as well.
		host.login("", "secret", host.server.url());
		assertFalse(SmartWatchPreferenceActivity.isLoginCorrect);

		int mark = mark();
		// typeLogin fills the dialog's fields without submitting; the click below submits.
		Dialog typed = host.typeLogin("jane", "secret", host.server.url());
		typed.findViewById(R.id.bt_signin).performClick();
		// the click does not wait for the server; the dialog reopens when it has answered
		assertSame(typed, ShadowDialog.getLatestDialog());
		// Lets the server's answer arrive and be handled.
		host.settle();
		assertTrue(SmartWatchPreferenceActivity.isLoginCorrect);
		// The id, the GGUID and the mail address all come from the server's user/self answer.
		assertEquals("1001", SmartWatchExtensionService.USER_ID);
		assertEquals("4F1A2B3C4D5E6F708192A3B4C5D6E7F8", SmartWatchExtensionService.USER_GGUID);
		assertEquals("jane.doe@company.example", SmartWatchExtensionService.EMAIL);
		assertEquals("jane", PreferenceManager.getDefaultSharedPreferences(host.settings).getString("login_usr", null));
		assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(host.settings).getString("login_pwd", null));
		// After the reopen, the user field has the success color.
		assertEquals(0xFF5FB404, userFieldColor());
		List<String> lines = since(mark);
		assertTrue(lines.contains("server: GET user/self 200"));
		// then the appointments update
		assertTrue(lines.contains("server: GET type/appointment/full 200 (5)"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_cancelsignin).performClick();
		// Cancel closes the reopened dialog.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Reads the background of the latest dialog's user field; this throws if the background is not
	 * a ColorDrawable.
	 */
	private int userFieldColor() {
		EditText user = ShadowDialog.getLatestDialog().findViewById(R.id.username);
		return ((ColorDrawable) user.getBackground()).getColor();
	}

	@Test
	public void startAndStopControlAskTheHost() {
		host.settings();
		host.pref("startControl");
		// The start request is the second to last printed line.
		assertEquals("host: start requested", host.out.get(host.out.size() - 2));
		host.pref("stopControl");
		assertEquals("host: stop requested", host.out.get(host.out.size() - 2));
		// Stopping prints the request and then a toast saying the app was closed.
		assertEquals("phone: toast App wurde geschlossen.", host.out.get(host.out.size() - 1));
	}

	@Test
	public void updateDataLoadsTheAppointments() {
		login();
		int mark = mark();
		host.pref("updateData");
		List<String> lines = since(mark);
		assertTrue(lines.contains("server: GET type/appointment/full 200 (5)"));
		// The update both loads from the server and shows a toast on the phone.
		assertTrue(lines.contains("phone: toast Kalenderdaten werden aktualisiert und an die Uhr gesendet..."));
	}

	@Test
	public void readmeShowsTheReadMeDialog() {
		host.settings();
		host.pref("readme");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's title and message are the two read-me string resources.
		assertEquals(host.settings.getString(R.string.preference_option_read_me), shadowOf(dialog).getTitle());
		assertEquals(host.settings.getString(R.string.preference_option_read_me_txt), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog finish closing after the button click.
		host.settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitClosesTheSettings() {
		host.settings();
		host.pref("exit");
		// Exit finishes the settings activity.
		assertTrue(host.settings.isFinishing());
	}
}
