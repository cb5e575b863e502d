/*
 * Settings screen that loads the preference_control layout, copies stored values into public
 * static fields read elsewhere (notably by SmartWatchExtensionService), and keeps those fields
 * current through a shared-preference change listener. Its buttons broadcast start and stop
 * requests to the watch host, send the appointment-update broadcast, show a read-me dialog, or
 * open a login dialog. The login dialog writes user, password and host into static fields, asks
 * RestServiceConnector to check them, and on that callback reopens itself and triggers an update.
 */
package de.fentaro.smartwatch.extension;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.gWserver.RestServiceConnector;

/**
 * User created preferences for extension.
 * just to show more settings
 */

public class SmartWatchPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Dialog id handed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_READ_ME = 1;

	/**
	 * Minutes before an appointment, parsed from the setNotifTime string preference.
	 */
	public static int ALARM_TIME = 5; //5 min to the appointment 
	public static int VIBRATION_PATTERN = 3;
	public static int AUTOSTART_INTERVAL = 0; //standard 0 minutes
	/**
	 * Loaded only in onSharedPreferenceChanged when syncData changes, so it stays at 30 until that
	 * key changes while this activity is listening.
	 */
	public static int INTERVAL_DATAUPDATE_MINUTES = 30;
	/**
	 * Held only in memory: the login dialog saves user and password to preferences but not the
	 * host.
	 */
	public static String server_host = "https://server.example";
	public static boolean isCheckedNotification = true; //default
	public static boolean isCheckedAppAutorun = true;
	/**
	 * Gates the server calls in SmartWatchExtensionService.retrieveData; reset to false on each
	 * sign-in attempt and read to color the login fields.
	 */
	public static boolean isLoginCorrect = false;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Application context used to send the update broadcasts from click handlers and the login
	 * callback.
	 */
	private Context context;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();

		addPreferencesFromResource(R.xml.preference_control);

		// The editor is committed with no pending edits.
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// With readAgain true, defaults from the XML are written for keys that have no stored
		// value yet; existing values are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preference_control, true);
		editor.commit();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		//initialize notification preferences
		CheckBoxPreference preference = (CheckBoxPreference) findPreference("setNotif");
		// The checkbox is set from the stored value, falling back to true.
		preference.setChecked(prefs.getBoolean("setNotif", true));
		isCheckedNotification = prefs.getBoolean("setNotif", true); 
		// List preferences are stored as strings and parsed here, so "10" becomes 10; a
		// non-numeric stored value throws NumberFormatException and aborts onCreate.
		ALARM_TIME = Integer.valueOf(prefs.getString("setNotifTime", "5"));
		isCheckedAppAutorun = prefs.getBoolean("setAutostart", true);
		AUTOSTART_INTERVAL = Integer.valueOf(prefs.getString("setAutostartIntervall", "0"));
		VIBRATION_PATTERN = Integer.valueOf(prefs.getString("setVibPattern", "3"));

		// Exit behaves like the back key, closing this screen.
		Preference button = getPreferenceManager().findPreference("exit");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				onBackPressed();
				return true;
			}
		});

		// Sends the same start request as RecoverAppReceiver, limited to the host package and to
		// the host-app permission.
		Preference start_btn = getPreferenceManager().findPreference("startControl");
		start_btn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent i = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
				i.putExtra("aea_package_name", "de.fentaro.smartwatch");
				i.setPackage("com.sonymobile.smartconnect.smartwatch2");
				sendBroadcast(i, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
				Toast.makeText(SmartWatchPreferenceActivity.this, "App wird jetzt auf der Smarwatch angezeigt.", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		Preference stop_btn = getPreferenceManager().findPreference("stopControl");
		stop_btn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent i = new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST");
				i.putExtra("aea_package_name", "de.fentaro.smartwatch");
				i.setPackage("com.sonymobile.smartconnect.smartwatch2");
				sendBroadcast(i, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
				Toast.makeText(SmartWatchPreferenceActivity.this, "App wurde geschlossen.", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		// A plain broadcast with no package or permission, so any receiver registered for this
		// action gets it.
		Preference update_btn = getPreferenceManager().findPreference("updateData");
		update_btn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent i = new Intent(SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS);
				context.sendBroadcast(i);
				Toast.makeText(SmartWatchPreferenceActivity.this, "Kalenderdaten werden aktualisiert und an die Uhr gesendet...", Toast.LENGTH_LONG).show();

				return true;
			}
		});


		//for the read me text
		Preference readme_btn = getPreferenceManager().findPreference("readme");
		// showDialog builds the dialog once through onCreateDialog and reuses it on later taps.
		readme_btn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				showDialog(DIALOG_READ_ME);
				return true;
			}
		});		

		//login stuff
		Preference login_btn = getPreferenceManager().findPreference("setLogin");
		login_btn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				//show the user name dialog for all settings which is needed for the service
				showLoginDialog();

				return true;
			}
		});


	}

	/**
	 * Invoked when the activity is resuming
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Creates dialogs
	 *
	 * @param id The ID of the dialog box to create
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id logs a warning and returns null, so no dialog is shown.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_READ_ME:
			dialog = createReadMeDialog();
			break;
		default:
			Log.w(SmartWatchExtensionService.LOG_TAG, "Not a valid dialog id: " + id);
		}
		return dialog;
	}

	/**
	 * Creates the read me dialog
	 *
	 * @return Dialog to show.
	 */
	private Dialog createReadMeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.preference_option_read_me_txt)
		.setTitle(R.string.preference_option_read_me)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		return builder.create();
	}

	//customized login dialog
	private void showLoginDialog(){
		// Any exception while building or showing the dialog ends in a failure toast and log
		// instead of crashing.
		try{
			//create the dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.user_login);
			dialog.setTitle("Login");

			//access the text views and set the text
			final EditText usr = (EditText) dialog.findViewById(R.id.username);
			final EditText server = (EditText) dialog.findViewById(R.id.server_host);
			final EditText pwd = (EditText) dialog.findViewById(R.id.password);

			//user and password from settings
			SmartWatchExtensionService.USER = prefs.getString("login_usr", "");
			SmartWatchExtensionService.PASS = prefs.getString("login_pwd", "");
			usr.setText(SmartWatchExtensionService.USER);
			pwd.setText(SmartWatchExtensionService.PASS);
			server.setText(server_host);
			// Field colors show the outcome of the last check, since this method runs again after
			// each server reply.
			if(isLoginCorrect){
				usr.setBackgroundColor(Color.parseColor("#5FB404")); //green
				pwd.setBackgroundColor(Color.parseColor("#5FB404"));
			}else{
				usr.setBackgroundColor(Color.parseColor("#F5A9A9")); //red
				pwd.setBackgroundColor(Color.parseColor("#F5A9A9"));
			}

			//listener for the sign-in button
			Button dialogButton_ok = (Button) dialog.findViewById(R.id.bt_signin);
			dialogButton_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						// Cleared before the request so that a failed or still-pending check reads
						// as not logged in.
						isLoginCorrect = false;


						SmartWatchExtensionService.USER = usr.getText().toString();
						SmartWatchExtensionService.PASS = pwd.getText().toString();
						server_host = server.getText().toString();
						//ask the server; its answer re-opens the dialog and starts the update
						RestServiceConnector.getUserSelf(SmartWatchExtensionService.USER, SmartWatchExtensionService.PASS, server_host, new Runnable() {
							@Override
							public void run() {
								//close the current dialog
								dialog.dismiss();
								//re-open the dialog for correction or closing
								showLoginDialog();
								//start the update data service
								Intent i = new Intent(SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS);
								context.sendBroadcast(i);
							}
						});
						//save the settings
						editor = prefs.edit();
						editor.putString("login_usr", SmartWatchExtensionService.USER);
						editor.putString("login_pwd", SmartWatchExtensionService.PASS);
						editor.commit();
					}catch(Exception e){
						// Any exception during sign-in is logged and reported by toast, and the
						// dialog stays open.
						Log.d(SmartWatchExtensionService.LOG_TAG, e.getMessage());
						Toast.makeText(SmartWatchPreferenceActivity.this, "Login fehlgeschlagen. Bitt überprüfen Sie die Benutzeraten.", Toast.LENGTH_SHORT)
						.show();
					}
				}
			});
			//listener for the cancel button
			Button dialogButton_cancel = (Button) dialog.findViewById(R.id.bt_cancelsignin);
			dialogButton_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancel closes the dialog without changing any stored or static value.
					dialog.dismiss();
				}
			});	   


			//show the dialog to the user
			dialog.show();

		}catch(Exception e){
			Toast.makeText(this, "Login fehlgeschlagen.", Toast.LENGTH_LONG).show();
			Log.d(SmartWatchExtensionService.LOG_TAG, e.getMessage());

		}
	}

	//listener for preference value changes
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key updates only its own static field; for example, changing syncData to "15" sets
		// INTERVAL_DATAUPDATE_MINUTES to 15, and the service's next scheduling uses 15*60*1000 =
		// 900,000 ms.
		if ("setNotifTime".equals(key)) {
			ALARM_TIME = Integer.valueOf(prefs.getString("setNotifTime", "5"));
			Log.d(SmartWatchExtensionService.LOG_TAG, "alarmTime set to: " + ALARM_TIME);
		} else if("setNotif".equals(key)){
			isCheckedNotification = prefs.getBoolean("setNotif", true);
			Log.d(SmartWatchExtensionService.LOG_TAG, "notification alarm is on?: " + isCheckedNotification);
		} else if("setVibPattern".equals(key)){
			VIBRATION_PATTERN = Integer.valueOf(prefs.getString("setVibPattern", "3"));
			Log.d(SmartWatchExtensionService.LOG_TAG, "vibration_pattern set to: " + VIBRATION_PATTERN);
		} else if("setAutostart".equals(key)){
			isCheckedAppAutorun = prefs.getBoolean("setAutostart", true);
			Log.d(SmartWatchExtensionService.LOG_TAG, "app autostart is on?: " + isCheckedAppAutorun);
		} else if("setAutostartIntervall".equals(key)){
			AUTOSTART_INTERVAL = Integer.valueOf(prefs.getString("setAutostartIntervall", "0"));
			Log.d(SmartWatchExtensionService.LOG_TAG, "app autostart intervall: " + AUTOSTART_INTERVAL);
		} else if("syncData".equals(key)){
			INTERVAL_DATAUPDATE_MINUTES = Integer.valueOf(prefs.getString("syncData", "30"));
			Log.d(SmartWatchExtensionService.LOG_TAG, "data sync intervall: " + INTERVAL_DATAUPDATE_MINUTES);
		}
		// The field is replaced only after the values above have been read from the previous
		// instance.
		this.prefs = sharedPreferences;
	}

}
