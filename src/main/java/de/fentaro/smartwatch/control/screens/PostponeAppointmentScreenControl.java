/*
 * Lets the watch user pick a delay of 10, 15, 20 or 30 minutes for an appointment, confirm it with
 * a swipe, and then emails a notice to the appointment's participants. The constructor reads the
 * appointment id and keyword from the launching intent, builds the message template and shows the
 * picker layout. onResume parses that layout so that object clicks reach its views; a tap stores
 * the chosen delay in waitingForSwipe and shows the confirmation layout. A swipe in direction 3
 * calls the send method matching the stored delay, which sends the mail on a background AsyncTask
 * and immediately goes back through the control manager.
 */
package de.fentaro.smartwatch.control.screens;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.ControlManager;
import de.fentaro.smartwatch.control.ManagedControlExtension;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.GWParticipant;
import de.fentaro.smartwatch.helper.MailSenderCAS;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The PostponeAppointmentScreenControl will display the postpone_appointment layout. 
 * You can delay the appointment from which you received a reminder for up to 30 minutes. 
 * Then, you will be asked if the delay is correct and after you confirmed it, 
 * the participants of the appointment will get a corresponding email.  
 */
public class PostponeAppointmentScreenControl extends ManagedControlExtension {

	/**
	 * Appointment id taken from the intent; it is used to look up the participants and is written
	 * into the log lines and the lookup error text.
	 */
	private String appointment_gguid= "";
	/**
	 * Default keyword, which the constructor always overwrites with the intent extra, even when
	 * that extra is null.
	 */
	private String appointment_keyword = "Termin";
	/**
	 * Comma-separated recipient addresses that each send task appends to while iterating the
	 * participants.
	 */
	private String recipient= "";
	/**
	 * Delay in minutes picked on the picker layout; 0 means nothing has been picked yet, so a
	 * confirming swipe does nothing.
	 */
	private int waitingForSwipe = 0;
	/**
	 * Parsed copy of the picker layout; onObjectClick routes click references through it to the
	 * listeners set in onResume.
	 */
	private ControlViewGroup mLayout = null;
	private Stack<Intent> mControlStack; 
	/**
	 * Copied from the service's static fields when the instance is created, so later changes to
	 * those statics do not reach this screen.
	 */
	private String user = SmartWatchExtensionService.USER;
	private String password = SmartWatchExtensionService.PASS;
	private String email = SmartWatchExtensionService.EMAIL;
	/**
	 * Built in the constructor from the keyword of the intent. %s takes the delay, e.g.
	 * String.format(predefined_msg, "15") yields "ca. 15 Minuten später".
	 */
	private String predefined_msg;


	/**
	 * Create a new screen. This screen is responsible for displaying a window to postpone an appointment
	 */
	public PostponeAppointmentScreenControl(Context context,
			String hostAppPackageName, ControlManager controlManager,
			Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		// getStringExtra returns null when the extra is absent; the mail tasks then look up
		// participants for a null id.
		appointment_gguid = intent.getStringExtra(MainScreenControl.APPOINTMENT_GGUID);

		appointment_keyword = intent.getStringExtra(MainScreenControl.APPOINTMENT_KEYWORD);
		// String concatenation turns a null keyword into the text "null" inside the message.
		predefined_msg = "Hallo verehrte Kollegen, \nich komme leider ca. %s Minuten später zum Termin '"+appointment_keyword+"'. \n\nViele Grüße\n"+user;
		// Shows the picker on the watch right away; click handling only exists after onResume has
		// parsed the same layout into mLayout.
		showLayout(R.layout.postpone_appointment, null);


	}

	@Override
	public void onResume() {
		Log.d("CASwatch", "onResume: Starting PA-control");
		super.onResume();
		mControlStack = new Stack<Intent>();

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The view is inflated locally only so that parseLayout can build a ControlViewGroup whose
		// ids match the layout sent to the watch.
		mLayout = parseLayout(mInflater.inflate(
				R.layout.postpone_appointment, null));

		//set onClick-listeners to the accordant postpone-view
		if (mLayout != null) {
			// Each of the four views stores its own delay and then switches the watch to the
			// confirmation layout; no mail is sent until the swipe.
			ControlView controlview10 = mLayout.findViewById(R.id.txt10);
			controlview10.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Log.d("CASwatch","postpone appointment with gguid="+appointment_gguid+" for 10 minutes");
					// Remembering 10 here is what lets onSwipe pick sendMailFor10MinDelay later.
					waitingForSwipe = 10;
					showLayout(R.layout.confirm_message, null);
				}
			});

			ControlView controlview15 = mLayout.findViewById(R.id.txt15);
			controlview15.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Log.d("CASwatch","postpone appointment with gguid="+appointment_gguid+" for 15 minutes");
					waitingForSwipe = 15;
					showLayout(R.layout.confirm_message, null);
				}
			});

			ControlView controlview20 = mLayout.findViewById(R.id.txt20);
			controlview20.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Log.d("CASwatch","postpone appointment with gguid="+appointment_gguid+" for 20 minutes");
					waitingForSwipe = 20;
					showLayout(R.layout.confirm_message, null);
				}
			});

			ControlView controlview30 = mLayout.findViewById(R.id.txt30);
			controlview30.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Log.d("CASwatch","postpone appointment with gguid="+appointment_gguid+" for 30 minutes");
					waitingForSwipe = 30;
					showLayout(R.layout.confirm_message, null);
				}
			});

		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTouch(final ControlTouchEvent touch) {
		switch (touch.getAction()) {
		// Action value 2 gives touch feedback as a single 50 ms vibration pulse with no pause
		// between repeats.
		case 2:
			startVibrator(50, 0, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		try {
			super.onKey(action, keyCode, timeStamp);
			// Key code 7 only clears the global power-save flag when it is set; outside power-save
			// mode no key has any effect here.
			if (SmartWatchExtensionService.POWER_SAVE_MODE && keyCode == 7){
				SmartWatchExtensionService.POWER_SAVE_MODE = false;
			}else if(!SmartWatchExtensionService.POWER_SAVE_MODE){
				
			}
		} catch (Exception e) {
			// Any exception from the base handler is caught and logged, so a key press never ends
			// this control.
			Log.d("CASwatch", "error in onKey: "+e.getStackTrace());
		}
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		Log.d("CASwatch", "onObjectClick");
		// A reference of -1 carries no layout object and is ignored; any other value is passed to
		// mLayout, which calls the listener of the matching view.
		if (event.getLayoutReference() != -1) {
			mLayout.onClick(event.getLayoutReference());
		}
	}

	@Override
	public void onSwipe(int direction) {
		// Only direction 3 acts; with waitingForSwipe at 0 or any value other than 10, 15, 20 or
		// 30, the swipe is ignored.
		switch (direction) {
		case 3:
			// this swipe confirms the selected delay
			if(waitingForSwipe == 10) sendMailFor10MinDelay();
			else if(waitingForSwipe == 15) sendMailFor15MinDelay();
			else if(waitingForSwipe == 20) sendMailFor20MinDelay();
			else if(waitingForSwipe == 30) sendMailFor30MinDelay();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActiveLowPowerModeChange (boolean lowPowerModeOn){
		super.onActiveLowPowerModeChange(lowPowerModeOn);
	}

	/**
	 * The control size must exactly equal the SmartWatch 2 dimension resource; any other width is
	 * rejected.
	 */
	public static boolean isWidthSupported(Context context, int width) {
		return width == context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_width);
	}

	public static boolean isHeightSupported(Context context, int height) {
		return height == context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_height);
	}

	/**
	 * Sends an email to all relevant participants of the appointment informing them of a delay of 30 minutes
	 */
	public void sendMailFor30MinDelay(){
		// Repeats the check made in onSwipe, so a direct call with another delay selected does
		// nothing.
		if(waitingForSwipe == 30){
			// The watch shows the main screen before the mail task starts, so the user is not left
			// waiting on this screen.
			showLayout(R.layout.mainscreen, null);

			// Network work runs off the UI thread in doInBackground; onPostExecute then runs back
			// on the UI thread and may show the toast.
			new AsyncTask<Void, Void, String>() {

				/**
				 * tries to send one email to all participants of the appointment  
				 */
				@Override
				protected String doInBackground(Void... params) {
					try {
						ArrayList<GWParticipant> p_list = AppointmentManager.getParticipantsByAppointmentID(appointment_gguid);
						// A null participant list is turned into an exception so that it ends up
						// on the same "Email Not Sent" path as any send failure.
						if(p_list == null){
							throw new Exception("No Appointment was found for gguid="+appointment_gguid);
						}
						// Each display name has its spaces replaced by dots and the domain suffix
						// appended; a comma follows every entry except the one whose index is the
						// last. For three participants "A B", "C D" and "E F" this gives
						// "A.B@…,C.D@…,E.F@…".
						for(GWParticipant p: p_list){
							if(p_list.indexOf(p) == p_list.size()-1){
								recipient += p.displayName.replace(" ", ".") + "@company.example";
							}else{
								recipient += p.displayName.replace(" ", ".") + "@company.example,";
							}
						}
						
						// Logs in with the stored user and password; the sender address is the
						// stored email, and the body is the template with "30" filled in.
						MailSenderCAS sender = new MailSenderCAS(user, password);
						sender.sendMail("Verspätung 30 Min: "+appointment_keyword,
								String.format(predefined_msg, "30"),
								email,
								recipient);
						Log.d("CASwatch", "MailSender is sending email...");

						return "Email Sent";
					} catch (Exception e) {
						Log.d("CASwatch", e.getMessage(),e);
						return "Email Not Sent";
					}
				}

				@Override
				protected void onPostExecute(String result) {
					// Only a failure is reported to the user, with a toast asking them to check
					// their credentials; a successful send gives no message.
					if ("Email Not Sent".equals(result)) {
						Toast.makeText(mContext, "Die Email konnte nicht gesendet werden."
								+ " Bitte überprüfen Sie ihre Benutzerdaten.", Toast.LENGTH_LONG).show();
					}
				}


			}.execute();

			// Runs right after execute returns, so the screen closes before the mail result is
			// known; the toast can still appear afterwards through mContext.
			mControlManager.onBack();
		}
	}

	/**
	 * Sends an email to all relevant participants of the appointment informing them of a delay of 20 minutes
	 */
	public void sendMailFor20MinDelay(){
		// Same flow as sendMailFor30MinDelay, but with 20 in the subject and message, and the user
		// name is also logged on failure.
		if(waitingForSwipe == 20){
			showLayout(R.layout.mainscreen, null);

			new AsyncTask<Void, Void, String>() {

				/**
				 * tries to send one email to all participants of the appointment  
				 */
				@Override
				protected String doInBackground(Void... params) {
					try {
						ArrayList<GWParticipant> p_list = AppointmentManager.getParticipantsByAppointmentID(appointment_gguid);
						if(p_list == null){
							throw new Exception("No Appointment was found for gguid="+appointment_gguid);
						}
						for(GWParticipant p: p_list){
							if(p_list.indexOf(p) == p_list.size()-1){
								recipient += p.displayName.replace(" ", ".") + "@company.example";
							}else{
								recipient += p.displayName.replace(" ", ".") + "@company.example,";
							}
						}
						
						MailSenderCAS sender = new MailSenderCAS(user, password);
						sender.sendMail("Verspätung 20 Min: "+appointment_keyword,
								String.format(predefined_msg, "20"),
								email,
								recipient);
						Log.d("CASwatch", "MailSender is sending email...");

						return "Email Sent";
					} catch (Exception e) {
						Log.d("CASwatch", e.getMessage(),e);
						Log.d("CASwatch", user);
						return "Email Not Sent";
					}
				}

				@Override
				protected void onPostExecute(String result) {
					if ("Email Not Sent".equals(result)) {
						Toast.makeText(mContext, "Die Email konnte nicht gesendet werden."
								+ " Bitte überprüfen Sie ihre Benutzerdaten.", Toast.LENGTH_LONG).show();
					}
				}


			}.execute();

			mControlManager.onBack();
		}
	}
	
	/**
	 * Sends an email to all relevant participants of the appointment informing them of a delay of 15 minutes
	 */
	public void sendMailFor15MinDelay(){
		// Same flow as the other send methods, with 15 minutes in the subject and message.
		if(waitingForSwipe == 15){

			showLayout(R.layout.mainscreen, null);

			new AsyncTask<Void, Void, String>() {

				/**
				 * tries to send one email to all participants of the appointment  
				 */
				@Override
				protected String doInBackground(Void... params) {
					try {
						ArrayList<GWParticipant> p_list = AppointmentManager.getParticipantsByAppointmentID(appointment_gguid);
						if(p_list == null){
							throw new Exception("No Appointment was found for gguid="+appointment_gguid);
						}
						for(GWParticipant p: p_list){
							if(p_list.indexOf(p) == p_list.size()-1){
								recipient += p.displayName.replace(" ", ".") + "@company.example";
							}else{
								recipient += p.displayName.replace(" ", ".") + "@company.example,";
							}
						}
						
						MailSenderCAS sender = new MailSenderCAS(user, password);
						sender.sendMail("Verspätung 15 Min: "+appointment_keyword,
								String.format(predefined_msg, "15"),
								email,
								recipient);
						Log.d("CASwatch", "MailSender is sending email...");

						return "Email Sent";
					} catch (Exception e) {
						Log.d("CASwatch", e.getMessage(),e);
						Log.d("CASwatch", user);
						return "Email Not Sent";
					}
				}

				@Override
				protected void onPostExecute(String result) {
					if ("Email Not Sent".equals(result)) {
						Toast.makeText(mContext, "Die Email konnte nicht gesendet werden."
								+ " Bitte überprüfen Sie ihre Benutzerdaten.", Toast.LENGTH_LONG).show();
					}
				}


			}.execute();

			mControlManager.onBack();
		}
	}
	
	/**
	 * Sends an email to all relevant participants of the appointment informing them of a delay of 10 minutes
	 */
	public void sendMailFor10MinDelay(){
		// Same flow as the other send methods, with 10 minutes in the subject and message.
		if(waitingForSwipe == 10){

			showLayout(R.layout.mainscreen, null);

			new AsyncTask<Void, Void, String>() {

				/**
				 * tries to send one email to all participants of the appointment  
				 */
				@Override
				protected String doInBackground(Void... params) {
					try {
						ArrayList<GWParticipant> p_list = AppointmentManager.getParticipantsByAppointmentID(appointment_gguid);
						if(p_list == null){
							throw new Exception("No Appointment was found for gguid="+appointment_gguid);
						}
						for(GWParticipant p: p_list){
							if(p_list.indexOf(p) == p_list.size()-1){
								recipient += p.displayName.replace(" ", ".") + "@company.example";
							}else{
								recipient += p.displayName.replace(" ", ".") + "@company.example,";
							}
						}
						
						MailSenderCAS sender = new MailSenderCAS(user, password);
						sender.sendMail("Verspätung 10 Min: "+appointment_keyword,
								String.format(predefined_msg, "10"),
								email,
								recipient);
						Log.d("CASwatch", "MailSender is sending email...");

						return "Email Sent";
					} catch (Exception e) {
						Log.d("CASwatch", e.getMessage(),e);
						Log.d("CASwatch", user);
						return "Email Not Sent";
					}
				}

				@Override
				protected void onPostExecute(String result) {
					if ("Email Not Sent".equals(result)) {
						Toast.makeText(mContext, "Die Email konnte nicht gesendet werden."
								+ " Bitte überprüfen Sie ihre Benutzerdaten.", Toast.LENGTH_LONG).show();
					}
				}


			}.execute();

			mControlManager.onBack();
		}
	}

}
