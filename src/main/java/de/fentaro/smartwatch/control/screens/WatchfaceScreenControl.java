/*
 * Drives a watchface screen on the watch. It shows the current time, scrolls a gallery to the next
 * appointment, vibrates when an appointment starts, and draws a six-segment vertical bar for the
 * minutes left before an appointment. Each tick calls updateClockData (clock text, then the
 * start-notification check) and then updateGraphicsData (fetch appointments, pick the next
 * position, redraw the bar and limiter). Ticks come from a repeating AlarmManager broadcast:
 * onResume registers the receiver and schedules the alarm, and onPause and onDestroy cancel and
 * unregister them. The methods share appointmentList, mLastKnownPosition and limiter_pos, so the
 * order of calls inside each update decides which values they see.
 */
package de.fentaro.smartwatch.control.screens;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;

import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.ControlManager;
import de.fentaro.smartwatch.control.ManagedControlExtension;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.GWAppointment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WatchfaceScreenControl extends ManagedControlExtension{
	
	private int mWidth = 220;
	private int mHeight = 176;

	private Bitmap bitmap;
	
	private ControlViewGroup mLayout;
	private Context mcontext;
	
	/**
	 * Pattern passed to DateFormat.format in updateClock for the two-digit hour and minute text.
	 */
	private String time_format = "kk:mm";
	private Date myclock;
	private int minutesLeftToAppStart;
	private int minutesLeftToAppEnd;
	
	/**
	 * Gallery index of the appointment the bar counts down to. getAppointmentPosition and
	 * checkForNotifications set it, updateProgressBarAndLimiter reads it, and it is reset to 0
	 * when the list is empty.
	 */
	protected int mLastKnownPosition = 0;
	protected int startPosition = 0;
	/**
	 * Number of segments, 0 to 6, drawn by the last updateProgressBarAndLimiter call.
	 * progressBarClear resets it to 0, and setLimiter reads it to choose a branch.
	 */
	private int limiter_pos = 0;
	private static final long CLOCK_INTERVAL_MILLIS = 60000;
	
	/**
	 * Matches the same action that setAlarm broadcasts, so alarmReceiver reacts only to clock
	 * ticks.
	 */
	private IntentFilter filter = new IntentFilter(
			SmartWatchExtensionService.INTENT_UPDATE_CLOCK);
	
	/**
	 * Starts empty, so the checkForNotifications call in the constructor loops over nothing until
	 * updateGraphicsData has fetched a list.
	 */
	private ArrayList<GWAppointment> appointmentList = new ArrayList<GWAppointment>();
	
	/**
	 * Runs the same two update steps as the constructor on each alarm broadcast, inside the wake
	 * lock.
	 */
	public BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SmartWatchExtensionService.INTENT_UPDATE_CLOCK.equals(intent
					.getAction())) {
				Log.d("CASwatch", "alarmReceiver: tick");
				PowerManager pm = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
			    // keep the CPU awake while the watchface is being updated
			    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			    wl.acquire();
				updateClockData();
				updateGraphicsData();
				wl.release();
			}
		}
	};

	public WatchfaceScreenControl(Context context, String hostAppPackageName,
			ControlManager controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		this.mcontext = context;
		
		// showLayout sends the layout to the watch. parseLayout inflates the same layout locally
		// so that onObjectClick can route clicks through mLayout.
		showLayout(R.layout.watchface_bw, null);
		mLayout = parseLayout(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.watchface_bw, null));
		
		updateClockData();
		updateGraphicsData();
		checkForNotifications();
	}
	
	@Override
	public void onResume() {
		Log.d("CASwatch", "onResume: Starting control");
		super.onResume();
		// The receiver is registered before the alarm is set because the first broadcast fires at
		// once and would otherwise be missed.
		mcontext.registerReceiver(alarmReceiver, filter);	
		setAlarm(CLOCK_INTERVAL_MILLIS);	
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. When onDestroy follows onPause, the second unregister throws, and this catch
		// absorbs it.
		try{
			cancelAlarm();
			mcontext.unregisterReceiver(alarmReceiver);
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			cancelAlarm();
			mcontext.unregisterReceiver(alarmReceiver);
		} catch (Exception e) {}
	}


	public void setAlarm(long interval) {
		AlarmManager am = (AlarmManager) mcontext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(SmartWatchExtensionService.INTENT_UPDATE_CLOCK);
		// Request code 1234 and the action must match cancelAlarm's PendingIntent so that cancel
		// finds this alarm. FLAG_CANCEL_CURRENT replaces an earlier matching PendingIntent, so
		// calling onResume again does not add a second alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mcontext, 1234,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// setRepeating takes milliseconds, so 60000 means a tick every minute. The first tick
		// fires at once.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				interval, pi);
		Log.d("CASwatch", "alarmReceiver: Repeating AlarmTimer set with interval="+ interval);
	}

	public void cancelAlarm() {
		Intent intent = new Intent(SmartWatchExtensionService.INTENT_UPDATE_CLOCK);
		// With flags 0 this gets a PendingIntent equal to the one in setAlarm, and
		// AlarmManager.cancel removes any alarm holding an equal intent.
		PendingIntent sender = PendingIntent.getBroadcast(mcontext, 1234,
				intent, 0);
		AlarmManager am = (AlarmManager) mcontext
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Log.d("CASwatch", "alarmReceiver: Repeating AlarmTimer canceled");

	}
		
	/**
	 * The notification check uses the appointment list from the previous updateGraphicsData call,
	 * because this method runs first on each tick.
	 */
	public void updateClockData(){
		updateClock();
		checkForNotifications();
	}

	/**
	 * The order is required: the list is fetched, then mLastKnownPosition is chosen from it, then
	 * the bar is drawn for that position.
	 */
	public void updateGraphicsData(){
		getAppointmentContents();
		getAppointmentPosition();
		updateProgressBar();
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
	}

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		Log.d("CASwatch", "onObjectClick");
		// A reference of -1 means the click hit no layout object, so only other references are
		// passed to mLayout.
		if (event.getLayoutReference() != -1) {
			mLayout.onClick(event.getLayoutReference());
		}
	}
	
	@Override
	public void onActiveLowPowerModeChange(boolean enabled) {
		Log.d("CASwatch", "lpm: " + enabled);
		// Leaving active low power mode (enabled is false) sends the control back through the
		// manager.
		if(!enabled){
			mControlManager.onBack();
		}
	}

	private void getAppointmentContents(){
		try {
			// Only a NullPointerException is caught. In that case appointmentList keeps its
			// previous contents.
			appointmentList = AppointmentManager.getAppointments();
		} catch (NullPointerException e) {
			Log.d("CASwatch", "error in getAppointmentContent; appointmenList empty :" + e.toString());
		}
	}

	private void updateClock(){
		try {
			myclock = Calendar.getInstance().getTime();
			// The empty-string concatenation turns the CharSequence from DateFormat into a String
			// for sendText.
			sendText(R.id.txt_lock_bw, ""+DateFormat.format(time_format, myclock));
		} catch (Exception e) {
			Log.d("CASwatch", "error in updateClock(): " + e.getStackTrace());
		}
	}

	/**
	 * Returns true only for the first timed appointment that is starting and whose start
	 * notification has not been pushed yet. It sets that flag so each appointment notifies once,
	 * and it scrolls the gallery to it. Returns false when the preference is off, when nothing
	 * matches, or when an exception occurs.
	 */
	public boolean checkForNotifications(){
		try {
			if(SmartWatchPreferenceActivity.isCheckedNotification){
				for(GWAppointment app : appointmentList){
					if (!app.isWholeDay()) {
							if( app.isAppointmentStarting() && !app.alreadyPushedStartNotification()){
								Log.d("CASwatch", "watchface: starting: " + app.getKeyWord());
								mLastKnownPosition = appointmentList.indexOf(app);
								sendListPosition(R.id.t_gallery, mLastKnownPosition);
								app.setAlreadyPushedStartNotification(true);
								pushNotificationStarting();
								return true;
							}
					}
				}
				return false;
			}else{
				return false;
			}
		} catch (Exception e) {
			Log.d("CASwatch", "Error in checkForNotifications() " + e.toString());
			return false;
		}
	}
	
	private void pushNotificationStarting(){
		// The vibration runs between the two setScreenState calls. A VIBRATION_PATTERN outside 1
		// to 6 skips the vibration but still sets both states. The arguments are on time in
		// milliseconds, off time in milliseconds and repeat count, so case 1 gives 165 ms on and
		// 400 ms off, twice.
		setScreenState(2);
		switch (SmartWatchPreferenceActivity.VIBRATION_PATTERN) {
		case 1:
			startVibrator(165, 400, 2); //short vibration, twice
			break;
		case 2:
			startVibrator(165, 400, 3); //triple short vibration
			break;
		case 3:
			startVibrator(160, 350, 4); //four times short vibration
			break;
		case 4:
			startVibrator(300, 300, 2); //two times long
			break;
		case 5:
			startVibrator(300, 300, 3); //three times long
			break;
		case 6:
			startVibrator(290, 300, 4); //four times long 
			break;
		}
		setScreenState(3);
	}
	
	public static boolean isWidthSupported(Context context, int width) {
		// Only an exact match with the pixel size of the dimension resource returns true; any
		// other width returns false.
		if (width == context
				.getResources().getDimensionPixelSize(
						R.dimen.smart_watch_2_control_width)) {
			return true;
		} 
		return false;
	}

	public static boolean isHeightSupported(Context context, int height) {
		if (height == context.getResources().getDimensionPixelSize(
								R.dimen.smart_watch_2_control_height)) {
			return true;
		}
		 return false;
	}

	private void progressBarClear(){
		// Sets all seven bar images to transparent and resets limiter_pos to 0, so that
		// setLimiter's limiter_pos branches cannot fire from a stale count.
		sendImage(R.id.vbar6, R.drawable.bar_transp_v);
		sendImage(R.id.vbar5, R.drawable.bar_transp_v);
		sendImage(R.id.vbar4, R.drawable.bar_transp_v);
		sendImage(R.id.vbar3, R.drawable.bar_transp_v);
		sendImage(R.id.vbar2, R.drawable.bar_transp_v);
		sendImage(R.id.vbar1, R.drawable.bar_transp_v);
		sendImage(R.id.bar_fullv, R.drawable.bar_transp_v);
		limiter_pos = 0;
		Log.d("CASwatch", "progress bar is now cleared.");
	}
	
	private void getAppointmentPosition(){
		try {
			// Picks the first index that is either a timed appointment today that is neither
			// running nor over, or any appointment starting tomorrow. For example, in [whole-day
			// today, 9:00 already over, 14:00 ahead] it skips index 0 and index 1 and returns 2.
			// With no match the position stays 0.
			startPosition = 0;
			for(int i=0; i<appointmentList.size(); i++){
				if(appointmentList.get(i).isStartToday()){
					if ((!appointmentList.get(i).isWholeDay()) && (!appointmentList.get(i).isAppointmentRunning()) && (!appointmentList.get(i).isAppointmentOver())){
						startPosition = i;
						break;
					}
				}else if(appointmentList.get(i).isStartTomorrow()){
					startPosition = i;
					break;
				}
			}
			mLastKnownPosition = startPosition;
		} catch (Exception e) {
			startPosition = 0;
			mLastKnownPosition = startPosition;
			Log.d("CASwatch", "Error in setGalleryStartPosition: "+ e.toString());
		}
	}
	
	private void updateProgressBar(){
		// The bar is drawn first so that limiter_pos is current when setLimiter reads it below.
		updateProgressBarAndLimiter();
		try {
			if(AppointmentManager.isNowAnyAppointmentRunning()){
				GWAppointment actual = AppointmentManager.getRunningAppointment();
				// If the running appointment is last in the list, get throws and the catch below
				// clears the whole bar.
				GWAppointment next = appointmentList.get(appointmentList.indexOf(actual)+1);
				int diff = AppointmentManager.hasAppointmentBreakUntilNext(actual, next);
				// Only a break between 6 and 64 minutes, with segments already on the bar, draws
				// limiter marks.
				if((diff > 5) && (diff < 65) && (limiter_pos != 0)){
					setLimiter(diff);
				}
			}else if((!AppointmentManager.isNowAnyAppointmentRunning()) && (AppointmentManager.isAnyAppointmentUpcominginNext60Minutes())){
				GWAppointment next = AppointmentManager.getUpcomingAppointment();
				setLimiter(AppointmentManager.minLeftToStart(next));
			}else{
				// A diff of 0 matches no minute range, so in setLimiter only a nonzero limiter_pos
				// picks a branch. For example, limiter_pos 3 draws three limit segments.
				setLimiter(0);
			}
		} catch (Exception e) {
			Log.d("CASwatch", "error in updateProgressBar: " + e.toString());
			progressBarClear();
		}
	}
	
	private void setLimiter(int diff){
		Log.d("CASwatch", "updating limiter");
	// Branches are tested in order, and the first whose minute range or limiter_pos matches wins.
	// With diff 40 and limiter_pos 4, the fourth branch draws four segments. With diff 40 and
	// limiter_pos 2, the second branch wins through limiter_pos. This method only draws; segments
	// above the chosen branch keep their earlier images.
	if((diff > 5) && (diff < 15) || (limiter_pos == 1)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limit);
		Log.d("CASwatch", "setLimiter: 6-14");
	}else if((diff > 14) && (diff < 25) || (limiter_pos == 2)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limit);
		sendImage(R.id.vbar2, R.drawable.bar_v_limit);
		Log.d("CASwatch", "setLimiter: 15-24");
	}else if((diff > 24) && (diff < 35) || (limiter_pos == 3)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limiter);
		sendImage(R.id.vbar2, R.drawable.bar_v_limit);
		sendImage(R.id.vbar3, R.drawable.bar_v_limit);
		Log.d("CASwatch", "setLimiter: 25-34");
	}else if((diff > 34) && (diff < 45) || (limiter_pos == 4)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limiter);
		sendImage(R.id.vbar2, R.drawable.bar_v_limit);
		sendImage(R.id.vbar3, R.drawable.bar_v_limit);
		sendImage(R.id.vbar4, R.drawable.bar_v_limit);
		Log.d("CASwatch", "setLimiter: 35-44");
	}else if((diff > 44) && (diff < 55) || (limiter_pos == 5)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limiter);
		sendImage(R.id.vbar2, R.drawable.bar_v_limit);
		sendImage(R.id.vbar3, R.drawable.bar_v_limit);
		sendImage(R.id.vbar4, R.drawable.bar_v_limit);
		sendImage(R.id.vbar5, R.drawable.bar5_v_limit);
		Log.d("CASwatch", "setLimiter: 45-54");
	}else if((diff > 54) && (diff < 65) || (limiter_pos == 6)){
		sendImage(R.id.bar_fullv, R.drawable.bar_full);
		sendImage(R.id.vbar1, R.drawable.bar1v_limiter);
		sendImage(R.id.vbar2, R.drawable.bar_v_limit);
		sendImage(R.id.vbar3, R.drawable.bar_v_limit);
		sendImage(R.id.vbar4, R.drawable.bar_v_limit);
		sendImage(R.id.vbar5, R.drawable.bar5_v_limit);
		sendImage(R.id.vbar6, R.drawable.bar6v_limit);
		Log.d("CASwatch", "setLimiter: 55-65");
	}
	
	
}
	/**
	 * Draws one to six segments for minutes until the appointment at mLastKnownPosition starts and
	 * records the count in limiter_pos. Example: 40 minutes gives four segments and limiter_pos 4.
	 * Clearing the bar sets limiter_pos to 0.
	 */
	private void updateProgressBarAndLimiter(){
		try{
			// An empty list clears the bar and resets the position.
			if(appointmentList.size() < 1){
				progressBarClear();
				mLastKnownPosition = 0;
				Log.d("CASwatch", "appointmentList size was zero");
			}else{
				GWAppointment app;
				try{
					app = appointmentList.get(mLastKnownPosition);
				} catch (IndexOutOfBoundsException e) {
					Log.d("CASwatch", "IndexOutOfBoundsException for appList.get(mLastKnownPos)");
					// A position beyond the end of the list falls back to the first appointment.
					app = appointmentList.get(0);
				}
				
				// With at most one appointment, one whose start has already passed (negative
				// minutes) clears the bar.
				if(appointmentList.size() <= 1 && AppointmentManager.minLeftToStart(app) < 0){
					progressBarClear();
					mLastKnownPosition = 0;
					Log.d("CASwatch", "minLeftToEnd: "+AppointmentManager.minLeftToEnd(app));
					Log.d("CASwatch", "minLeftToStart: "+AppointmentManager.minLeftToStart(app));
				}else{
					// Whole-day or null appointments clear the bar.
					if((app != null) && !app.isWholeDay()){
						minutesLeftToAppStart = AppointmentManager.minLeftToStart(app);
						// The ranges are 55–60 minutes for six segments, 45–54 for five, 35–44 for
						// four, 25–34 for three, 15–24 for two and 0–14 for one. More than 60
						// minutes or a negative count falls to progressBarClear.
						if(minutesLeftToAppStart < 61 && minutesLeftToAppStart > 54){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar2v);
							sendImage(R.id.vbar3, R.drawable.bar3v);
							sendImage(R.id.vbar4, R.drawable.bar4v);
							sendImage(R.id.vbar5, R.drawable.bar5v);
							sendImage(R.id.vbar6, R.drawable.bar6v);
							limiter_pos = 6;
						}else if(minutesLeftToAppStart < 55 && minutesLeftToAppStart > 44){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar2v);
							sendImage(R.id.vbar3, R.drawable.bar3v);
							sendImage(R.id.vbar4, R.drawable.bar4v);
							sendImage(R.id.vbar5, R.drawable.bar5v);
							sendImage(R.id.vbar6, R.drawable.bar_transp_v);
							limiter_pos = 5;
						}else if(minutesLeftToAppStart < 45 && minutesLeftToAppStart > 34){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar2v);
							sendImage(R.id.vbar3, R.drawable.bar3v);
							sendImage(R.id.vbar4, R.drawable.bar4v);
							sendImage(R.id.vbar5, R.drawable.bar_transp_v);
							sendImage(R.id.vbar6, R.drawable.bar_transp_v);
							limiter_pos = 4;
						}else if(minutesLeftToAppStart < 35 && minutesLeftToAppStart > 24){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar2v);
							sendImage(R.id.vbar3, R.drawable.bar3v);
							sendImage(R.id.vbar4, R.drawable.bar_transp_v);
							sendImage(R.id.vbar5, R.drawable.bar_transp_v);
							sendImage(R.id.vbar6, R.drawable.bar_transp_v);
							limiter_pos = 3;
						}else if(minutesLeftToAppStart < 25 && minutesLeftToAppStart > 14){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar2v);
							sendImage(R.id.vbar3, R.drawable.bar_transp_v);
							sendImage(R.id.vbar4, R.drawable.bar_transp_v);
							sendImage(R.id.vbar5, R.drawable.bar_transp_v);
							sendImage(R.id.vbar6, R.drawable.bar_transp_v);
							limiter_pos = 2;
						}else if(minutesLeftToAppStart < 15 && minutesLeftToAppStart >= 0){
							sendImage(R.id.bar_fullv, R.drawable.bar_full);
							sendImage(R.id.vbar1, R.drawable.bar1v);
							sendImage(R.id.vbar2, R.drawable.bar_transp_v);
							sendImage(R.id.vbar3, R.drawable.bar_transp_v);
							sendImage(R.id.vbar4, R.drawable.bar_transp_v);
							sendImage(R.id.vbar5, R.drawable.bar_transp_v);
							sendImage(R.id.vbar6, R.drawable.bar_transp_v);
							limiter_pos = 1;
						}else{
							progressBarClear();
						}
					}else{
						progressBarClear();
					}
				}
			}
		} catch (IndexOutOfBoundsException e1) {
			// Failures are only logged, so the bar keeps whatever images it already had.
			Log.d("CASwatch", "error in updateTimeCounter: appointmentList is empty. ", e1);
		} catch (Exception e1) {
			Log.d("CASwatch", "error in updateTimeCounter: ", e1);
		}
	}
	
}
