/*
 * Stand-in for the SmartWatch 2 host app, the watch and the phone, run under Robolectric (the
 * Android host here). It sends the host's intents to the extension as broadcasts, holds the
 * host's provider, and prints a line for each thing that the extension shows on the watch or
 * asks of the host or the phone. Where Robolectric does not act as the Android system, it does:
 * it hands started-service intents to the extension's service, delivers due alarms, runs the
 * main looper's due work and waits for background tasks. It starts the server (RestServer) and
 * SMTP (GreenMail) stand-ins on ports of this machine.
 */
package standin;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.helper.MailSenderCAS;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.MimeMessage;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class WatchHost implements AutoCloseable {

	public static final String HOST = DeviceInfoHelper.SMART_WATCH_2_HOST_PACKAGE;

	/** Every line printed so far. */
	public final List<String> out = Collections.synchronizedList(new ArrayList<String>());
	public final RestServer server;
	public final GreenMail mail;
	public SmartWatchPreferenceActivity settings;
	private ServiceController<SmartWatchExtensionService> service;
	private final HostProvider provider;

	private final Application app = RuntimeEnvironment.getApplication();
	/** AsyncTask.execute runs one task at a time, in the background. */
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	private final AtomicInteger backgroundTasks = new AtomicInteger();
	private final Map<Integer, Set<Integer>> missingItems = new TreeMap<Integer, Set<Integer>>();
	private final Set<String> mailsSeen = new HashSet<String>();
	private int startId, broadcastsSeen, toastsSeen, dialogsSeen;
	private long lastEvent;

	/**
	 * The system clock starts at Joda's time (which a test may have fixed), moves with the main
	 * looper and its due alarms, and Joda's clock follows it.
	 */
	public WatchHost(String seedFile) throws Exception {
		SystemClock.setCurrentTimeMillis(DateTimeUtils.currentTimeMillis());
		// Joda now reads Robolectric's shadow clock. Unlike on a device, where time runs by
		// itself, the app's time moves only when the main looper is idled forward, as waitSeconds
		// does.
		DateTimeUtils.setCurrentMillisProvider(ShadowSystem::currentTimeMillis);
		ShadowAlarmManager.setAutoSchedule(true);
		provider = Robolectric.setupContentProvider(HostProvider.class, Notification.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			backgroundTasks.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					backgroundTasks.decrementAndGet();
				}
			});
		});
		server = new RestServer(seedFile, this::say);
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		for (JSONObject user : server.users) {
			String address = user.getString("EMAILADDRESS");
			mail.setUser(address.substring(address.indexOf('<') + 1, address.indexOf('>')),
					user.getString("login"), user.getString("password"));
		}
		MailSenderCAS.smtp_host = "127.0.0.1";
		MailSenderCAS.smtp_port = port;
	}

	@Override
	public void close() {
		DateTimeUtils.setCurrentMillisSystem();
		server.stop();
		mail.stop();
		pool.shutdownNow();
		provider.shutdown();
	}

	public void say(String line) {
		System.out.println(line);
		out.add(line);
	}

	// ---- the phone: the settings activity

	public void settings() {
		settings = Robolectric.buildActivity(SmartWatchPreferenceActivity.class).setup().get();
		say("phone: settings open");
	}

	@SuppressWarnings("deprecation")
	public void pref(String key) {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		settle();
		if (settings.isFinishing()) {
			say("phone: settings closed");
		}
	}

	@SuppressWarnings("deprecation")
	public void set(String key, String value) {
		Preference preference = settings.findPreference(key);
		if (preference instanceof CheckBoxPreference) {
			((CheckBoxPreference) preference).setChecked(Boolean.parseBoolean(value));
		} else {
			((ListPreference) preference).setValue(value);
		}
		say("phone: set " + key + " = " + value);
		settle();
	}

	/** Opens the login dialog, types the three fields and presses sign-in. */
	public void login(String user, String password, String serverUrl) {
		typeLogin(user, password, serverUrl).findViewById(R.id.bt_signin).performClick();
		settle();
	}

	/** Opens the login dialog and types the three fields. */
	public Dialog typeLogin(String user, String password, String serverUrl) {
		pref("setLogin");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(user);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		((EditText) dialog.findViewById(R.id.server_host)).setText(serverUrl);
		return dialog;
	}

	// ---- the host's intents to the extension

	/** The SmartWatch 2 host asks the extension to register. */
	public void register() {
		register(220, 176);
	}

	public void register(int displayWidth, int displayHeight) {
		Intent intent = hostIntent(ExtensionService.REGISTRATION_REQUEST);
		intent.putExtra("display_width", displayWidth).putExtra("display_height", displayHeight);
		intent.putExtra("sensors", new String[] { "Accelerometer", "LightSensor" });
		intent.putExtra("control_api_version", 2).putExtra("sensor_api_version", 1);
		intent.putExtra("notification_api_version", 1).putExtra("widget_api_version", 1);
		send(intent);
		try (Cursor c = app.getContentResolver().query(Notification.Source.URI, null, "packageName = ?",
				new String[] { app.getPackageName() }, null)) {
			while (c.moveToNext()) {
				say("host: source " + c.getString(c.getColumnIndex("name")) + " (" + c.getString(c.getColumnIndex("action_1"))
						+ ", " + c.getString(c.getColumnIndex("action_2")) + ", " + c.getString(c.getColumnIndex("action_3")) + ")");
			}
		}
	}

	public void control(String action) {
		send(hostIntent(action));
	}

	public void key(int action, int code) {
		send(hostIntent(ExtensionService.CONTROL_KEY).putExtra("action", action).putExtra("key_code", code)
				.putExtra("timestamp", System.currentTimeMillis()));
	}

	public void touch(int action) {
		send(hostIntent(ExtensionService.CONTROL_TOUCH).putExtra("action", action));
	}

	public void swipe(int direction) {
		send(hostIntent(ExtensionService.CONTROL_SWIPE).putExtra("direction", direction));
	}

	public void click(String viewIdName) {
		send(hostIntent(ExtensionService.CONTROL_OBJECT_CLICK).putExtra("layout_reference", id(viewIdName)));
	}

	public void listClick(String list, int position, int clickType) {
		send(hostIntent(ExtensionService.CONTROL_LIST_ITEM_CLICK).putExtra("layout_reference", id(list))
				.putExtra("position", position).putExtra("click_type", clickType));
	}

	public void listSelect(String list, int position) {
		send(hostIntent(ExtensionService.CONTROL_LIST_ITEM_SELECTED).putExtra("layout_reference", id(list))
				.putExtra("position", position));
	}

	public void menu(int item) {
		send(hostIntent(ExtensionService.CONTROL_MENU_ITEM_SELECTED).putExtra("menu_item", item));
	}

	public void lowPower(boolean on) {
		send(hostIntent(ExtensionService.CONTROL_POWER_SAVE_MODE).putExtra("power_save_mode_on", on));
	}

	public void action1(int eventId) {
		send(hostIntent(ExtensionService.NOTIFICATION_ACTION).putExtra("action", 1).putExtra("event_id", eventId));
	}

	public void notify(String title, String message) {
		send(new Intent(SmartWatchExtensionService.INTENT_PUSH_NOTIFICATION).putExtra("title", title).putExtra("msg", message));
	}

	public void update() {
		send(new Intent(SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS));
	}

	/** Lets that much time pass for the app, ten seconds at a time. */
	public void waitSeconds(long seconds) {
		for (long ms = seconds * 1000; ms > 0; ms -= 10000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 10000)));
			settle();
		}
	}

	private Intent hostIntent(String action) {
		return new Intent(action).putExtra(ExtensionService.EXTRA_HOST_PACKAGE_NAME, HOST);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		settle();
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private String name(int resourceId) {
		try {
			return app.getResources().getResourceEntryName(resourceId);
		} catch (RuntimeException e) {
			return String.valueOf(resourceId);
		}
	}

	/** The resource name of an android.resource URI of the extension. */
	private String uriName(String uri) {
		return name(Integer.parseInt(Uri.parse(uri).getLastPathSegment()));
	}

	// ---- what the extension does, as the system, the watch and the phone see it

	/** Runs what is due until nothing more happens. */
	public void settle() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			while (backgroundTasks.get() > 0) {
				sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
			busy = deliverStartedServices() | readBroadcasts();
			showPhoneAndMail();
		}
	}

	private boolean deliverStartedServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(SmartWatchExtensionService.class).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
			any = true;
		}
		return any;
	}

	private boolean readBroadcasts() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		boolean any = broadcastsSeen < broadcasts.size();
		while (broadcastsSeen < broadcasts.size()) {
			Intent intent = broadcasts.get(broadcastsSeen++);
			if (HOST.equals(intent.getPackage())) {
				onHostIntent(intent);
			}
		}
		// the host asks for each item of a list that has not come by the end of this round
		for (Map.Entry<Integer, Set<Integer>> list : missingItems.entrySet()) {
			for (int position : list.getValue()) {
				app.sendBroadcast(hostIntent(ExtensionService.CONTROL_LIST_REQUEST_ITEM)
						.putExtra("layout_reference", list.getKey()).putExtra("position", position));
			}
		}
		missingItems.clear();
		return any;
	}

	private void onHostIntent(Intent intent) {
		String action = intent.getAction().substring(ControlExtension.ACTION_PREFIX.length());
		int reference = intent.getIntExtra("layout_reference", -1);
		switch (action) {
		case "SHOW_LAYOUT":
			say("watch: layout " + name(intent.getIntExtra("layout", 0)));
			break;
		case "SEND_TEXT":
			say("watch: text " + name(reference) + " = " + intent.getStringExtra("text"));
			break;
		case "SEND_IMAGE":
			say("watch: image " + name(reference) + " = " + name(intent.getIntExtra("resource_id", 0)));
			break;
		case "LIST_COUNT":
			Set<Integer> missing = new TreeSet<Integer>();
			for (int i = 0; i < intent.getIntExtra("count", 0); i++) {
				missing.add(i);
			}
			missingItems.put(reference, missing);
			say("watch: list " + name(reference) + " count " + missing.size());
			break;
		case "LIST_ITEM":
			int position = intent.getIntExtra("position", -1);
			if (missingItems.containsKey(reference)) {
				missingItems.get(reference).remove(position);
			}
			StringBuilder item = new StringBuilder("watch: item " + name(reference) + " #" + position);
			Parcelable[] data = intent.getParcelableArrayExtra("layout_data");
			for (Parcelable p : data == null ? new Parcelable[0] : data) {
				Bundle b = (Bundle) p;
				item.append(' ').append(name(b.getInt("layout_reference"))).append('=').append(b.containsKey("data_uri")
						? uriName(b.getString("data_uri"))
						: b.getString("text_from extension"));
			}
			say(item.toString());
			break;
		case "LIST_POSITION":
			say("watch: position " + name(reference) + " " + intent.getIntExtra("position", -1));
			break;
		case "SHOW_MENU":
			StringBuilder menu = new StringBuilder("watch: menu");
			for (Parcelable p : intent.getParcelableArrayExtra("menu_items")) {
				menu.append(' ').append(uriName(((Bundle) p).getString("menuItemIcon")));
			}
			say(menu.toString());
			break;
		case "VIBRATE":
			say("watch: vibrate " + intent.getIntExtra("on_duration", 0) + " " + intent.getIntExtra("off_duration", 0) + " "
					+ intent.getIntExtra("repeats", 0));
			break;
		case "SCREEN_STATE":
			say("watch: screen " + intent.getIntExtra("screen_state", -1));
			break;
		case "START_REQUEST":
			say("host: start requested");
			break;
		case "STOP_REQUEST":
			say("host: stop requested");
			break;
		default:
			say("host: " + action);
		}
	}

	private void showPhoneAndMail() {
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			say("phone: toast " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		while (dialogsSeen < dialogs.size()) {
			Dialog dialog = dialogs.get(dialogsSeen++);
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				say("phone: dialog " + alert.getTitle() + ": " + alert.getMessage());
			} else {
				EditText user = dialog.findViewById(R.id.username);
				int color = ((ColorDrawable) user.getBackground()).getColor();
				say("phone: dialog " + shadowOf(dialog).getTitle() + " user=" + user.getText() + " server="
						+ ((EditText) dialog.findViewById(R.id.server_host)).getText() + " "
						+ (color == 0xFF5FB404 ? "green" : color == 0xFFF5A9A9 ? "red" : Integer.toHexString(color)));
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			String content = "";
			try {
				try (InputStream in = app.getContentResolver().openInputStream(started.getData())) {
					content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				content = String.valueOf(e);
			}
			say("phone: view " + started.getData() + " " + started.getType() + ": " + content.replace("\n", " | "));
		}
		try (Cursor c = app.getContentResolver().query(Notification.Event.URI, null, "_id > ?",
				new String[] { String.valueOf(lastEvent) }, "_id")) {
			while (c.moveToNext()) {
				lastEvent = c.getLong(c.getColumnIndex("_id"));
				say("watch: notification #" + lastEvent + " " + c.getString(c.getColumnIndex("display_name")) + ": "
						+ c.getString(c.getColumnIndex("message")));
			}
		}
		try {
			for (MimeMessage message : mail.getReceivedMessages()) {
				if (mailsSeen.add(message.getMessageID())) {
					say("mail: from " + message.getHeader("From", ",") + " to " + message.getHeader("To", ",").replaceAll("\\s+", " ") + ": "
							+ message.getSubject() + " | " + String.valueOf(message.getContent()).trim().replace("\n", " | "));
				}
			}
		} catch (Exception e) {
			say("mail: " + e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
