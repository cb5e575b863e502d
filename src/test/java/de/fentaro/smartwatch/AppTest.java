package de.fentaro.smartwatch;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import de.fentaro.smartwatch.control.screens.MainScreenControl;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.GWAppointment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WatchHost;

/**
 * The app as its users start it: the phone, the watch's host, the server and the mail server
 * (stand-ins in stubs/), at a fixed time of a fixed day, with the app's settings as installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** 10:00 local time, on a day without a clock change; the seed's times are relative to it. */
	protected static final DateTime NOW = new DateTime(2026, 6, 10, 10, 0, DateTimeZone.getDefault());

	protected WatchHost host;

	@Before
	public void startApp() throws Exception {
		SmartWatchPreferenceActivity.ALARM_TIME = 5;
		SmartWatchPreferenceActivity.VIBRATION_PATTERN = 3;
		SmartWatchPreferenceActivity.AUTOSTART_INTERVAL = 0;
		SmartWatchPreferenceActivity.INTERVAL_DATAUPDATE_MINUTES = 30;
		SmartWatchPreferenceActivity.server_host = "https://server.example";
		SmartWatchPreferenceActivity.isCheckedNotification = true;
		SmartWatchPreferenceActivity.isCheckedAppAutorun = true;
		SmartWatchPreferenceActivity.isLoginCorrect = false;
		SmartWatchExtensionService.POWER_SAVE_MODE = false;
		SmartWatchExtensionService.EMAIL = "";
		SmartWatchExtensionService.USER_ID = null;
		SmartWatchExtensionService.USER_GGUID = null;
		MainScreenControl.switch_powersave = true;
		AppointmentManager.setAppointments(new ArrayList<GWAppointment>());
		DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
		host = new WatchHost("stubs/seed.json");
	}

	@After
	public void stopApp() {
		host.close();
	}

	protected void login() {
		host.settings();
		host.login("jane", "secret", host.server.url());
	}

	/** The host starts the extension's control and brings it to the foreground. */
	protected void showWatch() {
		host.control(ExtensionService.CONTROL_START);
		host.control(ExtensionService.CONTROL_RESUME);
	}

	protected int mark() {
		return host.out.size();
	}

	/** The lines printed since the mark. */
	protected List<String> since(int mark) {
		return new ArrayList<String>(host.out.subList(mark, host.out.size()));
	}

	protected int count(List<String> lines, String prefix) {
		int n = 0;
		for (String line : lines) {
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
