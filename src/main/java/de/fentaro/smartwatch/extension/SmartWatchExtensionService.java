/*
 * Background service that pulls the coming 24 hours of appointments from a REST server on a
 * repeating timer, turns push intents into notification events for the watch, and tracks the
 * watch's power-save state in a static flag. onCreate posts handlerRunner, and retrieveData posts
 * the next run after INTERVAL_DATAUPDATE_MINUTES, which forms a self-repeating loop on dataHandler
 * that onDestroy ends by removing the pending callback. Credentials, login state, server host and
 * interval live in static fields shared with SmartWatchPreferenceActivity, so values changed there
 * are used on the next cycle.
 */
package de.fentaro.smartwatch.extension;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.notification.NotificationUtil;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.ControlManager;
import de.fentaro.smartwatch.gWserver.RestServiceConnector;

import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Android Background service for unified stuff generic for all extensions.
 */
public class SmartWatchExtensionService extends ExtensionService{

	/**
	 * Passed to the library base class in the constructor to identify this extension.
	 */
	public static final String EXTENSION_KEY = "com.sonymobile.smartconnect.extension.notificationsample.key";

	/**
	 * Looked up through NotificationUtil to get the sourceId that every inserted notification
	 * event must carry.
	 */
	public static final String EXTENSION_SPECIFIC_ID = "EXTENSION_SPECIFIC_ID_SAMPLE_NOTIFICATION";

	/**
	 * Flipped by the host's power-save broadcast in onStartCommand and shared through this static
	 * field.
	 */
	public static boolean POWER_SAVE_MODE = false;
	public static String USER = "Jane Doe";
	public static String EMAIL = "";
	public static String PASS = "YOUR_PASSWORD";
	public static String USER_GGUID;
	public static String USER_ID;
	public static final String LOG_TAG = "CASwatch";

	public static final String INTENT_PUSH_NOTIFICATION = "de.fentaro.smartwatch.push.notification";
	public static final String INTENT_UPDATE_APPOINTMENTS = "de.fentaro.smartwatch.action.appointmentdata.update";
	public static final String INTENT_UPDATE_CLOCK = "de.fentaro.smartwatch.action.clockalarm";

	/**
	 * Created on the thread that builds the service, so handlerRunner and every retrieveData run
	 * it triggers execute on that thread's looper.
	 */
	private final Handler dataHandler = new Handler();

	//our control manager holding all the run behavior
	public static ControlManager mControlManager;
	
	/**
	 * Create sample extension.
	 */
	public SmartWatchExtensionService() {
		super(EXTENSION_KEY);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");

		//set the handler to run the regular data update cycle
		dataHandler.post(handlerRunner);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If intent is null, getAction throws, and the catch below logs it and returns 0 in place
		// of the super result.
		try{
			int retVal = super.onStartCommand(intent, flags, startId);
			final String action = intent.getAction();
			if (INTENT_PUSH_NOTIFICATION.equals(action)) {
				Log.d(LOG_TAG, "Service: starting to push notification...");
				// get extra from intent
				String title = null;
				// A missing extra leaves title or message null, and it is passed on to the event
				// as null.
				if(intent.getStringExtra("title") != null){
					title = intent.getStringExtra("title");
				}
				String message = null;
				if(intent.getStringExtra("msg") != null){
					message = intent.getStringExtra("msg");
				}	
				pushNotificationToWatch(title, message);
			}

			// Runs one fetch right away; retrieveData also posts its own delayed follow-up run.
			if (INTENT_UPDATE_APPOINTMENTS.equals(action)) {
				retrieveData();	
				createControlExtension("de.fentaro.smartwatch");
				Log.d(LOG_TAG, "Service: appointments update performed.");
			}

			// Both branches end up inverting the flag: false becomes true and true becomes false,
			// so starting from false, the first broadcast yields true and the second yields false
			// again.
			if ("com.sonyericsson.extras.aef.control.ACTIVE_POWER_SAVE_MODE_STATUS_CHANGED".equals(action)) {
				if(POWER_SAVE_MODE == false){
					POWER_SAVE_MODE = true;
				}else{
					POWER_SAVE_MODE = !POWER_SAVE_MODE; //invert and update
				}
				Log.d(LOG_TAG, "Service: Display is dimmed: " + POWER_SAVE_MODE);
			}			
			return retVal;
		}catch(Exception e){
			Log.d(LOG_TAG, "null intent catched", e);
		}
		return 0;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "service: onDestroy");
		// Removes the pending delayed run so the update loop stops with the service.
		dataHandler.removeCallbacks(handlerRunner);
	}

	@Override
	public void onRegisterResult(boolean result) {

		super.onRegisterResult(result);
		// Only a stored true changes isCheckedNotification; a stored false leaves the static value
		// as it was.
		if (result) {
			//read in the extensions settings
			Log.d(LOG_TAG, "onRegisterResult: get the extension settings...");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isNotif = prefs.getBoolean("setNotif", true);
			if (isNotif) {
				SmartWatchPreferenceActivity.isCheckedNotification = true;
			}
		}
	}

	@Override
	protected void onNotificationAction(int action, int eventId) {
		// Only action index 1 has a handler; notification actions with other indices are ignored.
		if (action == 1) {
			doAction1(eventId);
		}
	}

	@Override
	protected RegistrationInformation getRegistrationInformation() {
		return new SmartWatchRegistrationInformation(this);
	}

	@Override
	public ControlExtension createControlExtension(final String hostAppPackageName) {
		return new ControlManager(this, hostAppPackageName);
	}

	@Override
	protected boolean keepRunningWhenConnected() {
		// Returning true keeps the service alive while the watch is connected, which lets the
		// handler loop keep running.
		return true;
	}

	//runs the periodic data update
	private final Runnable handlerRunner = new Runnable() {
		@Override
		public void run() {
			retrieveData();
		}
	};


	/**
	 * Retrieves the appointments of the next day from the server and schedules the next update.
	 */
	public void retrieveData() {
		try{
			// The window runs from now to the same time tomorrow in the default zone; at 14:30:00
			// it spans today's 14:30:00 to tomorrow's 14:30:00.
			DateTime startRange = new DateTime(DateTime.now().withZone(DateTimeZone.getDefault()));
			DateTime endRange = new DateTime(DateTime.now().plusDays(1), DateTimeZone.getDefault());

			// The pattern has no zone or offset, so the server receives plain local times.
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

			// Without a confirmed login the server call is skipped, but the next run is still
			// scheduled; with the default 30 minutes the delay is 30*60*1000 = 1,800,000 ms, the
			// long suffix keeping the product in long arithmetic.
			if(SmartWatchPreferenceActivity.isLoginCorrect){
				RestServiceConnector.getAllAppointmentsAndParticipants(USER, PASS, SmartWatchPreferenceActivity.server_host, USER_ID, fmt.print(startRange), fmt.print(endRange));
			}
			//schedule the next update after the configured interval in minutes
			dataHandler.postDelayed(handlerRunner, SmartWatchPreferenceActivity.INTERVAL_DATAUPDATE_MINUTES*60*1000L);

			// An exception thrown before this point also skips the postDelayed call, so the loop
			// stops until something calls retrieveData again.
			Log.d(LOG_TAG, "Handler: update routine done\n" +
					"next data sync in " + SmartWatchPreferenceActivity.INTERVAL_DATAUPDATE_MINUTES + " min");
		}catch(Exception e){
			Log.d(LOG_TAG, e.getMessage(), e);
		}
	}


	public void doAction1(int event) {
		Log.d(LOG_TAG, "doAction1 event id: " + event);
		Cursor cursor = null;
		try {
			String message = "";
			String displayName = "";
			// Looks up the single event row whose _id equals the id from the notification action.
			cursor = getContentResolver().query(Notification.Event.URI, null,
					"_id = " + event, null, null);
			// When no row matches, displayName and message stay empty and the toast still appears
			// with empty fields.
			if (cursor != null && cursor.moveToFirst()) {
				int displayNameIndex = cursor.getColumnIndex("display_name");
				int messageToOrgIndex = cursor.getColumnIndex("message");
				displayName = cursor.getString(displayNameIndex);
				message = cursor.getString(messageToOrgIndex);
			}
			String msg = getText(R.string.action_event_1) + ", Event: " + event + ", Name: "
					+ displayName + ", Message: " + message;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Failed to query event", e);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "Failed to query event", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "Failed to query event", e);
		} finally {
			// Closing happens in finally so the cursor is released even when one of the caught
			// exceptions is thrown.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds a sample notification event.
	 */
	private void addData() {
		// Create random data
		Random rnd = new Random();
		int nextInt = rnd.nextInt(5);
		String displayName = "Msg Name";
		String message = "message txt";
		long publishedTime = System.currentTimeMillis();

		// Create event sourceId
		long sourceId = NotificationUtil.getSourceId(this,
				EXTENSION_SPECIFIC_ID);
		// A result of -1 means no source is registered for EXTENSION_SPECIFIC_ID, so nothing is
		// inserted.
		if (sourceId == -1) {
			Log.e(LOG_TAG, "Failed to insert data");
			return;
		} else {

			// Turns the drawable resource into a URI string that the notification provider can
			// load as the sender image.
			String profileImage = ExtensionUtils.getUriString(this, R.drawable.default_userpic_bg);

			// Create extension data map
			ContentValues eventValues = new ContentValues();
			eventValues.put("readStatus", false);
			eventValues.put("display_name", displayName);
			eventValues.put("message", message);
			eventValues.put("personal", 1);
			eventValues.put("profile_image_uri", profileImage);
			eventValues.put("publishedTime", publishedTime);
			eventValues.put("sourceId", sourceId);

			try {
				getContentResolver().insert(Notification.Event.URI, eventValues);
			} catch (IllegalArgumentException e) {
				Log.e(LOG_TAG, "Failed to insert event", e);
			} catch (SecurityException e) {
				Log.e(LOG_TAG, "Failed to insert event, is Live Ware Manager installed?", e);
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Failed to insert event", e);
			}
		}
	}

	/**
	 * Push a notification to the connected Smart Watch.
	 * 
	 */
	private void pushNotificationToWatch(String title, String message){
		// Create extension data map
		ContentValues eventValues = new ContentValues();
		// Fields match those used by addData apart from the profile image; readStatus false marks
		// the event as unread.
		eventValues.put("readStatus", false);
		eventValues.put("display_name", title);
		eventValues.put("message", message);
		eventValues.put("personal", 1);
		eventValues.put("publishedTime", System.currentTimeMillis());

		// Create event sourceId
		long sourceId = NotificationUtil.getSourceId(this,
				EXTENSION_SPECIFIC_ID);
		// Same rule as addData: with no registered source, the event is dropped after logging.
		if (sourceId == -1) {
			Log.e(LOG_TAG, "Failed to insert data");
			return;
		} else {
			// sourceId is added only once the lookup has succeeded, so no row is ever inserted
			// without it.
			eventValues.put("sourceId", sourceId);

			try {
				// Inserting the row into the notification provider is what makes the event appear
				// on the watch.
				getContentResolver().insert(Notification.Event.URI, eventValues);
				Log.d(LOG_TAG, "notification done");
			} catch (IllegalArgumentException e) {
				Log.e(LOG_TAG, "Failed to insert event", e);
			} catch (SecurityException e) {
				Log.e(LOG_TAG, "Failed to insert event, is Live Ware Manager installed?", e);
			} catch (SQLException e) {
				Log.e(LOG_TAG, "Failed to insert event", e);
			}
		}
	}
}
