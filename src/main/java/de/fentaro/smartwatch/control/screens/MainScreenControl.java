/*
 * Drives the watch's main control screen: a clock, a gallery list of appointments taken from
 * AppointmentManager, and a six-segment countdown bar for the selected appointment. onResume posts
 * updateRunner, which reloads the appointment data, redraws the clock, gallery and bar, pushes a
 * start notification if one is due, and then queues itself again for the next minute boundary
 * until onPause or onDestroy removes it. mLastKnownPosition is the shared selection index: list
 * selection, the start-position search and notifications write it, while menu actions, list clicks
 * and the bar read it. Swipes and key code 7 switch between the main layout (mode "black") and a
 * lockscreen layout with two toggle switches (mode "color").
 */
package de.fentaro.smartwatch.control.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorEvent;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.ControlManager;
import de.fentaro.smartwatch.control.ManagedControlExtension;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.gWserver.AppointmentManager;
import de.fentaro.smartwatch.gWserver.GWAppointment;
import de.fentaro.smartwatch.helper.PrivateFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MainScreenControl extends ManagedControlExtension {

	/**
	 * Menu ids double as indices into mMenuItemsIcons, which has length 3, so they must stay
	 * within 0..2; onMenuItemSelected compares the selected id against these same values.
	 */
	private static final int MENU_ITEM_3 = 2;

	private static final int MENU_ITEM_2 = 1;

	private static final int MENU_ITEM_1 = 0;

	/**
	 * Intent extra key: Reference to the start position that should be used
	 */
	public static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";

	/**
	 * Extra keys under which the selected appointment's gguid and keyword are handed to the
	 * details, postpone and cancel controls.
	 */
	public static final String APPOINTMENT_GGUID = "APPOINTMENT_GGUID";
	public static final String APPOINTMENT_KEYWORD = "APPOINTMENT_KEYWORD";
	
	/**
	 * Config of the bitmap to use.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * Static, so every instance shares it; it mirrors
	 * SmartWatchPreferenceActivity.isCheckedAppAutorun, and both initSwitches and the lockscreen
	 * switch listener keep the two in step.
	 */
	public static boolean switch_autorun = true;
	/**
	 * Static and read by onActiveLowPowerModeChange: while true, entering low power mode starts
	 * WatchfaceScreenControl. Only the lockscreen switch changes it, so its value lasts as long as
	 * the process does.
	 */
	public static boolean switch_powersave = true;

	/**
	 * True when no countdown is drawn. setProgresBarNotification blanks the bar images and
	 * countdown texts only while this is false, and each caller sets it after that call, so the
	 * blanking acts on the state left by the previous refresh.
	 */
	public static boolean isProgressBarClear = true;
	/**
	 * Width of the image.
	 */
	private int mWidth = 220;

	/**
	 * Height of the image.
	 */
	private int mHeight = 176;

	/**
	 * Start postion of focuses list item
	 */
	private int startPosition = 0;
	private boolean last_app = false;
	/**
	 * Tells which layout is showing: "black" for R.layout.mainscreen, "color" for
	 * R.layout.lockscreen_cl. onKey and onSwipe test it before swapping, because showLayout
	 * replaces the whole screen and the clock, gallery and bar must then be resent.
	 */
	private String mode = "black";

	/**
	 * Control stack used by the internal back implementation. Contains intents
	 * used to start controls.
	 */
	private Stack<Intent> mControlStack;

	/**
	 * Index-aligned with mGalleryContentName: entry i becomes the header of gallery item i and the
	 * name entry its body. The name array alone sets the list count, so if this array is shorter,
	 * createControlListItem catches the index error and returns null, and that item is not sent.
	 */
	private String[] mGalleryContentTime = { "" };
	private String noLoginGalleryList = "    Bitte einloggen";
	private String lastGalleryList1 = "Feierabend";
	private String emptyGalleryList = " keine Termine heute";
	/**
	 * Starts as one placeholder item, so a gallery exists before the first data load.
	 */
	private String[] mGalleryContentName = { noLoginGalleryList };
	/**
	 * Index into appointmentList of the highlighted gallery item. No bounds check guards it when
	 * it is written; readers catch IndexOutOfBoundsException or fall back to item 0.
	 */
	protected int mLastKnownPosition = 0;
	/**
	 * Patterns for android.text.format.DateFormat.format; updateClockArea and onSwipe combine them
	 * to render the hour and the minutes.
	 */
	private String time_hours = "kk";
	private String time_minutes = "mm";
	private String date = "dd MMMMM yyyy";
	private String running = "läuft gerade";
	private String upcoming = " anstehend";
	private String over = "vorbei";
	private String free = "Feierabend ";
	private String tomorrow = "morgen";
	private String today = "heute";

	/**
	 * Filled by initMenus with one bundle per menu id (the "menuItemId" and "menuItemIcon" keys)
	 * and handed to showMenu; the array stays null-filled until initMenus succeeds.
	 */
	Bundle[] mMenuItemsIcons = new Bundle[3];
	/**
	 * Written by updateProgressBarArea through AppointmentManager.minLeftToStart and read by
	 * drawProgressBar to pick how many bar segments to show.
	 */
	private int minutesLeftToAppStart;
	private int minutesLeftToAppEnd;

	/**
	 * Replaced as a whole on every tick by getAppointmentsData, so any index kept from an earlier
	 * tick may point at a different appointment or past the end.
	 */
	private ArrayList<GWAppointment> appointmentList = new ArrayList<GWAppointment>();
	/**
	 * Created with the thread that builds this control, so updateRunner always runs on that
	 * thread's looper and never overlaps with itself.
	 */
	private final Handler updateHandler = new Handler();
	/**
	 * Data is loaded first so that the clock, gallery and bar steps all read the new list. The
	 * step that queues the next run sits inside the try after all refresh steps, so when a step
	 * throws, no further run is queued until onResume posts the runnable again.
	 */
	private final Runnable updateRunner = new Runnable() {
		public void run() {
			try {
				getAppointmentsData();

				updateClockArea();
				setupGalleryView();
				updateProgressBarArea();
			
				checkForNotifications();

				// schedule the next run at the start of the next minute
				updateHandler.postDelayed(updateRunner,
						60000 - System.currentTimeMillis() % 60000);

			} catch (Exception e) {
				Log.d("CASwatch", "error in run(): " + e.toString());
			}
		}
	};

	/**
	 * Shows the main layout, then parses both layouts to attach click listeners. Any exception is
	 * only logged, so a failure can leave mControlStack null.
	 */
	public MainScreenControl(Context context, String hostAppPackageName,
			ControlManager controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		// Kept apart from mContext because the click listeners use it to send broadcasts.
		this.context = context;
		try {
			showLayout(R.layout.mainscreen, null);
			// appointmentList is still the empty list here, so this call returns false and builds
			// no menu; onKey calls initMenus again once data has loaded.
			initMenus();
			initLayoutItems();
			mControlStack = new Stack<Intent>();

		} catch (Exception e) {
			Log.d("CASwatch", "error in onCreate: " + e.toString());
		}

	}

	@Override
	public void onResume() {

		Log.d("CASwatch", "onResume: Starting mainscreen control");

		try {
			// post rather than postDelayed, so the first refresh happens at once and the runnable
			// then keeps itself aligned to minute boundaries.
			updateHandler.post(updateRunner);

		} catch (Exception e) {
			Log.d("CASwatch", "error in MainScreenControl: " + e.toString());
		}

	}

	@Override
	public void onPause() {

		try {
			// Removing the pending callback breaks the self-rescheduling chain; without it,
			// updates would keep running while the control is paused.
			updateHandler.removeCallbacks(updateRunner);
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {

		try {
			updateHandler.removeCallbacks(updateRunner);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		// Called when touch events occur
		try {
			switch (event.getAction()) {
			// For action value 1, gives one 50 ms vibration with no pause and a repeat count of 1.
			case 1:
	
					Log.d("CASwatch", "looooong click");
					startVibrator(50, 0, 1);
					break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.d("CASwatch", "error in onTouch: " + e.getStackTrace());
		}
	}

	@Override
	public void onKey(final int action, final int keyCode, final long timeStamp) {
		try {
			// Key 7 in lockscreen mode restores the main layout and resends the clock, gallery and
			// bar, because showLayout leaves the new layout empty. In main mode the same key only
			// moves the gallery back to the next upcoming appointment.
			if (keyCode == 7
					&& mode.equalsIgnoreCase("color")) {
				showLayout(R.layout.mainscreen, null);

				mode = "black";
				updateClockArea();
				setupGalleryView();
				updateProgressBarArea();

			} else {
				if (keyCode == 7
						&& mode.equalsIgnoreCase("black")) {
				
					setGalleryStartPosition();
					updateProgressBarArea();
				}
				// Returns false when login is not confirmed or no appointments are loaded; in that
				// case the menu bundles are not built and showMenu must not be reached.
				if (!initMenus()) {
					// If we have no menu items showMenu(...) will not get triggered
					// later, so we exit now.
					return;
				}

				// Whe show the menu
				if (action == 1
						&& keyCode == 8) {
					// Calls onMenuItemSelected(int) if a item is selected.
					showMenu(mMenuItemsIcons);
				}
			}
		} catch (Exception e) {
			Log.d("CASwatch", "error in onKey: " + e.getStackTrace());

		}
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		Log.d("CASwatch", "onObjectClick in here");
		// A reference of -1 means the event carries no layout reference. The event goes to both
		// parsed groups because either layout may be on screen.
		if (event.getLayoutReference() != -1) {

			mLayout.onClick(event.getLayoutReference());
			clLayout.onClick(event.getLayoutReference());
		}

	}

	

	@Override
	public void onSwipe(int direction) {

		// Direction 0 returns to the main layout only from lockscreen mode. Unlike the key 7 path,
		// it resends the clock and gallery but not the bar. Direction 1 always shows the
		// lockscreen layout.
		switch (direction) {
		case 0:

			 if (mode.equals("color")) {
			 showLayout(R.layout.mainscreen, null);
			
			 mode = "black";
			 updateClockArea();
			 setupGalleryView();
			 }

			break;
		case 1:
			showLayout(R.layout.lockscreen_cl, null);
			initSwitches();
			// Formats myclock, the time stored by the last updateClockArea, so the lockscreen
			// clock shows the time of the latest refresh rather than the current moment.
			sendText(R.id.txt_clock_cl, (DateFormat.format(time_hours + ":"
					+ time_minutes, myclock)).toString());
			mode = "color";
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onMenuItemSelected(int menuItem) {

		// Starts the postpone control with the gguid and keyword of the highlighted appointment.
		// If the lookup throws, the control is still started, but without those extras.
		if (menuItem == MENU_ITEM_1) {
			Log.d("CASwatch", "Menu Item 1");
			Intent sendIntent = new Intent(mContext,
					PostponeAppointmentScreenControl.class);

			try {
				sendIntent.putExtra(APPOINTMENT_GGUID,
						appointmentList.get(mLastKnownPosition).gguid);
				sendIntent
						.putExtra(
								APPOINTMENT_KEYWORD,
								appointmentList.get(mLastKnownPosition).keyword);
			} catch (Exception e) {

				Log.d("CASwatch", "could not find appointment");

			}

			mControlManager.startControl(sendIntent);
		} else if (menuItem == MENU_ITEM_2) {
			Log.d("CASwatch", "Menu Item 2");
			mContext.getPackageManager();
			FileOutputStream fos = null;
		
			try {
				GWAppointment sel_app = appointmentList.get(mLastKnownPosition);
				Log.d("CASwatch", "1: "+sel_app.gguid);

				// MODE_PRIVATE writes the file into the app's own files directory and overwrites
				// the previous selection each time.
				fos = mContext.openFileOutput("gw_selected_appointment.gbt", Context.MODE_PRIVATE);
				
				// INI-style text with a [LogIn] and a [Service] section. PassWord is left empty
				// and the GUID is written with a "0x" prefix. The "/n" pairs inside InitString are
				// the literal characters slash and n, not line breaks; only the "\n" escapes end
				// lines.
				String output = "[LogIn]\nUserName="+SmartWatchExtensionService.USER+"\nPassWord=\nServerName="+SmartWatchPreferenceActivity.server_host+"\n" +
						"[Service]\nServiceName=pTWCAxCalendarForms.TWCAxAppointmentForm\nInitString=|F|=Command/nUpdateByGUID/n|F|=GUID/n0x"+sel_app.gguid+
						"/n|F|=TableName/nAPPOINTMENT";
				fos.write(output.getBytes());
				fos.flush();
				// The stream is closed here and again in finally; a second close of a
				// FileOutputStream has no effect.
				fos.close();
				
				String path = mContext.getFilesDir().getAbsolutePath();
				
				// Rebuilds the path of the file just written, because openFileOutput stores it
				// under getFilesDir.
				File f = new File(path+File.separator+"gw_selected_appointment.gbt");
				
				if(f.exists()){
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					// NEW_TASK is required because mContext is not an Activity, and startActivity
					// from a non-activity context needs it. The read-grant flag lets the receiving
					// app open the content URI from PrivateFileProvider.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri internal = PrivateFileProvider.uriFor(f);
				
					i.setDataAndType(internal, "text/*.gbt");
					
					mContext.startActivity(i);
				}else{
					Log.d("CASwatch", "gbt file not found");
				}
			} catch (FileNotFoundException e) {
				Log.d("CASwatch", e.getMessage(), e);
			} 
			catch (Exception e) {
				Log.d("CASwatch", e.getMessage(), e);
			} finally {
				try { if (fos != null) fos.close(); } catch (Exception e) {}
			}
		} else if (menuItem == MENU_ITEM_3) {
			Log.d("CASwatch", "Menu Item 3");
			// Starts the cancel control with only the gguid. On a failed lookup it starts with no
			// extras.
			Intent sendIntent = new Intent(mContext,
					CancelAppointmentScreenControl.class);
			try {
				sendIntent.putExtra(APPOINTMENT_GGUID,
						appointmentList.get(mLastKnownPosition).gguid);
			} catch (Exception e) {

			}
			mControlManager.startControl(sendIntent);
		}

	}

	@Override
	public void onActiveLowPowerModeChange(boolean lowPowerModeOn) {
		Log.d("CASwatch", "lpm: " + lowPowerModeOn);
		// Switching to the watchface happens only on entering low power mode with the power-save
		// switch on; leaving low power mode does nothing here.
		if (lowPowerModeOn && switch_powersave) {
			Intent sendIntent = new Intent(mContext,
					WatchfaceScreenControl.class);
			mControlManager.startControl(sendIntent);
		}
		
	}

	/** List item click event callback */
	@Override
	public void onListItemClick(ControlListItem listItem, int clickType,
			int itemLayoutReference) {
		// Acts only for click type 1 and a non-empty list. The gguid comes from
		// mLastKnownPosition, while EXTRA_INITIAL_POSITION carries the position of the clicked
		// item.
		if (clickType == 1
				&& appointmentList != null && appointmentList.size() > 0) {
			Intent sendIntent = new Intent(mContext,
					DetailsScreenControl.class);
			try {
				sendIntent.putExtra(APPOINTMENT_GGUID,
						appointmentList.get(mLastKnownPosition).gguid);
				sendIntent.putExtra(EXTRA_INITIAL_POSITION,
						listItem.listItemPosition);
			} catch (Exception e) {

				Log.d("CASwatch", "could not find appointment");

			}
			mControlManager.startControl(sendIntent);
		}

	}

	@Override
	public void onListItemSelected(ControlListItem listItem) {
		super.onListItemSelected(listItem);
		// Keeps the shared index in step with the highlighted item, so the menu actions and the
		// bar refer to what the user sees.
		mLastKnownPosition = listItem.listItemPosition;
		Log.d("CASwatch", "Item selected lastknownpos: " + mLastKnownPosition);
		updateProgressBarArea();

	}

	@Override
	public void onRequestListItem(int layoutReference, int listItemPosition) {
		Log.d("CASwatch", "onRequestListItem() - position " + listItemPosition);
		// -1 for either value means the request has no target; only requests for the gallery view
		// are answered.
		if (layoutReference != -1 && listItemPosition != -1) {
			if (layoutReference == R.id.t_gallery) {

				try {
					ControlListItem listItem;

					listItem = createControlListItem(listItemPosition);

					if (listItem != null) {
						sendListItem(listItem);
					}
				} catch (Exception e) {
					Log.d("CASwatch",
							"error in onReqListitem: " + e.toString());
				}
			}
		}
	}

	public void getAppointmentsData() {

		try {

			// The list and both string arrays come from AppointmentManager and are taken as
			// index-aligned. An empty list or a NullPointerException gives the one-item
			// placeholder gallery, so setupGalleryView always has at least one item to send.
			appointmentList = AppointmentManager.getAppointments();
			mGalleryContentName = AppointmentManager
					.getAllAppointmentsKeyWordToStringArray();
			mGalleryContentTime = AppointmentManager
					.getAllAppointmentsTimeToStringArray();
			if (appointmentList.size() < 1) {
				mGalleryContentName = new String[] { noLoginGalleryList };
				mGalleryContentTime = new String[] { "" };
			}

		} catch (NullPointerException e) {
			Log.d("CASwatch",
					"error in getAppointmentContent; appointmenList empty :"
							+ e.toString());
			mGalleryContentName = new String[] { noLoginGalleryList };
			mGalleryContentTime = new String[] { "" };

		}
		Log.d("CASwatch", "mGalleryContentName.length = "
				+ mGalleryContentName.length);

	}

	public void setupGalleryView() {

		// Sends the count and then pushes every item at once through onRequestListItem, rather
		// than waiting for the host to request them, and finally moves to the start position. For
		// example, 3 names give a count of 3 and calls for positions 0, 1 and 2.
		if (mGalleryContentName.length > 0) {

			// We tell how many items the list your are presenting have.
			sendListCount(R.id.t_gallery, mGalleryContentName.length);
			// Each list item is created and sent by onRequestListItem(...).
			for (int i = 0; i < mGalleryContentName.length; i++) {
				onRequestListItem(R.id.t_gallery, i);
			}

			setGalleryStartPosition();
		}
	}

	/**
	 * Create a ControlListItem for the gallery, showing the time of the
	 * appointment at the given position as header and its (shortened) name
	 * as body.
	 * 
	 * @param position
	 *            The position in the list for the requested list item
	 * @return The list item given the requested position, or null on error.
	 */

	protected ControlListItem createControlListItem(int position) {
		ControlListItem listItem = null;
		try {
			listItem = new ControlListItem();

			// These three members are important to set on the ControlListItem
			listItem.layoutReference = R.id.t_gallery;
			listItem.dataXmlLayout = R.layout.item_gallery_watchface;
			listItem.listItemId = position;
			// The index of the list item. This is very important! So the system
			// knows
			// where to place it in the list view.
			listItem.listItemPosition = position;

			// Add the actual data to be shown on the list item in the Bundle
			// array
			Bundle headerBundle = new Bundle();
			// We tell which resource id to send the data to.
			headerBundle.putInt("layout_reference",
					R.id.txt_time);

			// Lastly we set the data to be showed on the list item.
			headerBundle.putString("text_from extension",
					mGalleryContentTime[position]);

			// We setup the body view
			Bundle bodyBundle = new Bundle();

			bodyBundle.putInt("layout_reference",
					R.id.txt_name);
			String name = mGalleryContentName[position];
			// Names longer than 26 characters are cut to 26 and end with "." so that they fit the
			// row. For example, a 30-character name becomes 27 characters; a name of exactly 26
			// stays unchanged.
			if(name.length() > 26){
				name = name.substring(0, 26) + ".";
			}
			
			bodyBundle.putString("text_from extension",
					name);

			// At last we set the data for the list item.
			listItem.layoutData = new Bundle[2];
			listItem.layoutData[0] = headerBundle;
			listItem.layoutData[1] = bodyBundle;

		} catch (Exception e) {
			Log.d("CASwatch", "error in createControlListItem:" + e.toString());
			listItem = null;
		}
		return listItem;

	}

	/**
	 * Pushes a start notification for the first appointment that is starting
	 * and has not been notified yet.
	 */
	private boolean checkForNotifications() throws Exception {

		// Skips whole-day appointments, appointments that are ending and still await their end
		// notification, appointments that are not starting, and appointments already notified.
		// Only the first match per tick is handled, and its flag is set before the vibration so
		// that the next tick skips it.
		if (SmartWatchPreferenceActivity.isCheckedNotification) {
			for (GWAppointment app : appointmentList) {
				if (app.isWholeDay()
						|| (app.isAppointmentEnding() && !app.alreadyPushedEndNotification())
						|| !app.isAppointmentStarting()
						|| app.alreadyPushedStartNotification()) {
					continue;
				}
				Log.d("CASwatch", "notification for starting: "+app.getKeyWord());
				// indexOf returns the first element equal to app, so with equal duplicates the
				// gallery moves to the earlier one.
				mLastKnownPosition = appointmentList.indexOf(app);
				sendListPosition(R.id.t_gallery, mLastKnownPosition);
				app.setAlreadyPushedStartNotification(true);
				pushNotificationStarting();
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns the screen on and vibrates using the configured vibration pattern
	 */
	private void pushNotificationStarting() {
		setScreenState(2);

		// Preference values 1 to 6 pick the pulse length, pause and repeat count; any other value
		// gives no vibration. For example, pattern 1 gives 2 pulses of 165 ms separated by 400 ms
		// pauses.
		switch (SmartWatchPreferenceActivity.VIBRATION_PATTERN) {
		case 1:

			startVibrator(165, 400, 2);

			break;
		case 2:
			startVibrator(165, 400, 3);
			break;

		case 3:
			startVibrator(160, 350, 4);
			break;
		case 4:
			startVibrator(300, 300, 2);

			break;
		case 5:

			startVibrator(300, 300, 3);
			break;

		case 6:
			startVibrator(290, 300, 4);
			break;

		default:
			break;
		}
		setScreenState(3);

	}

	private void pushNotificationEnding() {
		
		
		setScreenState(2);
		// Fixed pattern, independent of the preference: 3 pulses of 140 ms with 440 ms pauses.
		startVibrator(140, 440, 3);
		setScreenState(3);
		
		
	}

	/**
	 * Loads assets/fonts/<font> into a view of the offscreen layout; createBMP must have run
	 * first, because layout is null until then.
	 */
	private void setFontForView(String font, int textView) {
		TextView tv = (TextView) layout.findViewById(textView);

		Typeface type_font = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/" + font);
		tv.setTypeface(type_font);
	}

	private Bitmap bitmap;
	private RelativeLayout root;
	private RelativeLayout layout;
	private LayoutInflater inflater;
	private boolean update_button;
	private Context context;



	/**
	 * Builds an mWidth by mHeight ARGB bitmap and inflates the main layout into a new
	 * RelativeLayout root. It sets the bitmap, root and layout fields that updateDateArea and
	 * setFontForView need.
	 */
	private RelativeLayout createBMP() throws Exception {

		// create a new bitmap to draw on
		bitmap = Bitmap.createBitmap(mWidth, mHeight, BITMAP_CONFIG);
		bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

		// create a new RelativeLayout as parent root view
		root = new RelativeLayout(mContext);
		root.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		root.setGravity(Gravity.CENTER);

		// create a new inflater
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// inflate our xml layout as our views root view
		// and give it the RelativeLayout as parent
		layout = (RelativeLayout) inflater.inflate(R.layout.mainscreen, root,
				true);

		return layout;

	}

	/**
	 * Check Width
	 * 
	 * @param context
	 *            The context.
	 * @param width
	 *            the width to check
	 * @return True if width matches specified size, else false.
	 */
	public static boolean isWidthSupported(Context context, int width) {
		// Compares the width against the SmartWatch 2 dimension resource in pixels; only exact
		// equality counts.
		return width == context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_width);
	}

	/**
	 * Check Height
	 * 
	 * @param context
	 *            The context.
	 * @param height
	 *            the height to check
	 * @return True if height matches specified size, else false.
	 */
	public static boolean isHeightSupported(Context context, int height) {
		return height == context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_height);
	}

	/**
	 * Determine screen sized based on the software version running on the
	 * hosting device.
	 * 
	 * @param context
	 *            The context.
	 * @param hostAppPackageName
	 *            The host package name.
	 */
	private void determineSize(final Context context,
			final String hostAppPackageName) {
		Log.d("CASwatch", "Now determine screen size.");

		// The helper decides from the host package which pair of dimension resources applies: the
		// SmartWatch 2 size when detected, the older control size otherwise.
		boolean smartWatch2Supported = DeviceInfoHelper
				.isSmartWatch2ApiAndScreenDetected(context, hostAppPackageName);

		if (smartWatch2Supported) {
			mWidth = context.getResources().getDimensionPixelSize(
					R.dimen.smart_watch_2_control_width);
			mHeight = context.getResources().getDimensionPixelSize(
					R.dimen.smart_watch_2_control_height);
		} else {
			mWidth = context.getResources().getDimensionPixelSize(
					R.dimen.smart_watch_control_width);
			mHeight = context.getResources().getDimensionPixelSize(
					R.dimen.smart_watch_control_height);
		}
	}

	private boolean initMenus() {
		// We check for availability of date, if not we know that
		// the menu cannot be shown.
		if (!SmartWatchPreferenceActivity.isLoginCorrect
				|| appointmentList.isEmpty()) {
			return false;
		}

		// Each bundle's "menuItemId" must equal its array index, because onMenuItemSelected
		// receives that id and compares it with the MENU_ITEM constants.
		mMenuItemsIcons[MENU_ITEM_1] = new Bundle();
		mMenuItemsIcons[MENU_ITEM_1].putInt("menuItemId",
				MENU_ITEM_1);
		mMenuItemsIcons[MENU_ITEM_1].putString(
				"menuItemIcon",
				ExtensionUtils.getUriString(mContext, R.drawable.ic1));

		mMenuItemsIcons[MENU_ITEM_2] = new Bundle();
		mMenuItemsIcons[MENU_ITEM_2].putInt("menuItemId",
				MENU_ITEM_2);
		mMenuItemsIcons[MENU_ITEM_2].putString(
				"menuItemIcon",
				ExtensionUtils.getUriString(mContext, R.drawable.icon_cas_gw));
		mMenuItemsIcons[MENU_ITEM_3] = new Bundle();
		mMenuItemsIcons[MENU_ITEM_3].putInt("menuItemId",
				MENU_ITEM_3);
		mMenuItemsIcons[MENU_ITEM_3].putString(
				"menuItemIcon",
				ExtensionUtils.getUriString(mContext, R.drawable.ic3));

		return true;
	}

	private void initSwitches() {
		// The autorun switch is read from the preference and copied into switch_autorun, while the
		// power-save switch is drawn from its own static field; this must run after the lockscreen
		// layout is shown, since it sends images into it.
		if (!SmartWatchPreferenceActivity.isCheckedAppAutorun) {
			sendImage(R.id.img_switch1, R.drawable.off_bt);
			switch_autorun = false;
		} else {
			sendImage(R.id.img_switch1, R.drawable.on_bt);
			switch_autorun = true;
		}
		if (!switch_powersave) {
			sendImage(R.id.img_switch2, R.drawable.off_bt);
			switch_powersave = false;
		} else {
			sendImage(R.id.img_switch2, R.drawable.on_bt);
			switch_powersave = true;
		}
	}

	// Members
	private ControlViewGroup mLayout;
	private ControlViewGroup clLayout;

	private void initLayoutItems() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// parseLayout mirrors the inflated XML as a ControlViewGroup so that onObjectClick can
		// route clicks by view id to these listeners; the screen itself is still drawn through
		// showLayout.
		mLayout = parseLayout(inflater.inflate(R.layout.mainscreen, null));
		if (mLayout != null) {
			ControlView btn = mLayout.findViewById(R.id.todayClock_hour);
			btn.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// A click on the hour text steps through the demonstration countdown in
					// testTouch.
					testTouch();
				}
			});

			ControlView upd = mLayout.findViewById(R.id.notification_bar_img);
			upd.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// update_button is true only while the refresh icon is shown, which
					// updateProgressBarArea sets when no appointments are loaded. A click then
					// asks the service for new appointments and sends a stop request for this
					// extension to the host app, which only receivers holding the host permission
					// get.
					if (update_button) {

						Intent i = new Intent(
								SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS);
						context.sendBroadcast(i);

						Intent stopIntent = new Intent(
								"com.sonyericsson.extras.aef.control.STOP_REQUEST");
						stopIntent.putExtra("aea_package_name",
								"de.fentaro.smartwatch");
						stopIntent.setPackage("com.sonymobile.smartconnect.smartwatch2");
						context.sendBroadcast(stopIntent,
								"com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
					}
				}
			});
		}

		// this is das lockscreen layout (transparent_clock)

		LayoutInflater inflater2 = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clLayout = parseLayout(inflater2.inflate(R.layout.lockscreen_cl, null));
		if (clLayout != null) {
			ControlView sw1 = clLayout.findViewById(R.id.img_switch1);
			sw1.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// Flips the preference and its static mirror together, so initSwitches redraws
					// the same state next time.
					if (SmartWatchPreferenceActivity.isCheckedAppAutorun) {
						sendImage(R.id.img_switch1, R.drawable.off_bt);
						SmartWatchPreferenceActivity.isCheckedAppAutorun = false;
						switch_autorun =false;

					} else {
						sendImage(R.id.img_switch1, R.drawable.on_bt);
						SmartWatchPreferenceActivity.isCheckedAppAutorun = true;
						switch_autorun =true;
					}
				}
			});
			ControlView sw2 = clLayout.findViewById(R.id.img_switch2);
			sw2.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// Flips the value that onActiveLowPowerModeChange checks before it starts the
					// watchface.
					if (switch_powersave) {
						sendImage(R.id.img_switch2, R.drawable.off_bt);
						switch_powersave = false;

					} else {
						sendImage(R.id.img_switch2, R.drawable.on_bt);
						switch_powersave = true;

					}
				}
			});
		}
	}

	/**
	 * Selects the next appointment to be expected for the day on the main screen
	 */

	public void setGalleryStartPosition() {
		try {
			
			// Picks the first appointment that starts today, is not whole-day, and is neither
			// running nor over; otherwise index 0. For example, the list [over, running, later
			// today] gives index 2.
			startPosition = 0;
			for (int i = 0; i < appointmentList.size(); i++) {
				if(appointmentList.get(i).isStartToday() && !appointmentList.get(i).isWholeDay() 
						&& !appointmentList.get(i).isAppointmentRunning() 
						&& !appointmentList.get(i).isAppointmentOver()){
					startPosition = i;
					break;
				}
			}

			// The index is stored as the shared selection as well, so the bar and the menu follow
			// the item the gallery jumps to.
			mLastKnownPosition = startPosition;
			sendListPosition(R.id.t_gallery, startPosition);
			Log.d("CASwatch", "gallery position set to: " + startPosition);
			return;

		} catch (Exception e) {
			// Any failure, such as a null list, falls back to the top item so that the selection
			// stays in step with the gallery.
			startPosition = 0;
			mLastKnownPosition = startPosition;
			sendListPosition(R.id.t_gallery, startPosition);
			Log.d("CASwatch", "Error in setGalleryStartPosition: " + e.toString());
		}
		

	}

	private Date myclock;

	private void updateClockArea() {
		// Stores the time in myclock, which onSwipe reuses for the lockscreen clock.
		myclock = Calendar.getInstance().getTime();
		sendText(R.id.todayClock_hour, (DateFormat.format(time_hours, myclock))
				.toString());
		sendText(R.id.todayClock_minutes,
				":" + (DateFormat.format(time_minutes, myclock)).toString());
	}

	/**
	 * Writes the date to the main screen.
	 */
	public void updateDateArea() {
		// Requires createBMP to have run, since layout, root and bitmap are null before it.
		// Formats the day and date with "EEEE, dd.MMM" and always drops the last character of the
		// result.
		TextView tv = (TextView) layout.findViewById(R.id.todayDate1);

		myclock = Calendar.getInstance().getTime();
		String t = DateFormat.format("EEEE, dd.MMM", myclock).toString();
		t = t.substring(0, t.length() - 1);
		tv.setText(t);

		// force layout to update and redraw
		root.measure(mWidth, mHeight);
		root.layout(0, 0, mWidth, mHeight);

		// draw out current view on canvas, converts all visible views to an
		// updated Bitmap
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
	}

	private void updateProgressBarArea() {
		try {
			// Without a confirmed login, the bar is cleared and slot 0 of the gallery arrays is
			// overwritten. The gallery only shows this after the next setupGalleryView, which in
			// updateRunner runs before this method, so it appears one tick later.
			if (!SmartWatchPreferenceActivity.isLoginCorrect) {
				setProgresBarNotification("");
				isProgressBarClear = true;
				mGalleryContentName[0] = "";
				mGalleryContentTime[0] = noLoginGalleryList;
				mLastKnownPosition = 0;

			} else if (appointmentList != null && !appointmentList.isEmpty()) {
				// Restores the plain bar image once appointments exist again after the refresh
				// icon was shown.
				if (update_button) {
					sendImage(R.id.notification_bar_img, R.drawable.bar_transp_v);
					update_button = false;
				}
				GWAppointment app;
				try {
					// An index past the end falls back to the first appointment. If
					// AppointmentManager reports nothing left today, the bar shows the free text
					// instead and the method returns.
					app = appointmentList.get(mLastKnownPosition);
				} catch (IndexOutOfBoundsException e) {
					Log.d("CASwatch",
							"IndexOutOfBoundsException for appList.get(mLastKnownPos)");
					app = appointmentList.get(0);
					if(checkIfLast()){
						setProgresBarNotification(free);
						isProgressBarClear = false;
						return;
					}
					
				}
				minutesLeftToAppStart = AppointmentManager
						.minLeftToStart(app);
				// WENN DER TERMIN HEUTE KOMMT
				if (AppointmentManager.isStartAtDay(
						app,
						new DateTime(DateTime.now(), DateTimeZone
								.getDefault()))) {

					// Only the upcoming case draws a countdown and marks the bar as not clear;
					// whole-day, running and over appointments show a label only.
					if (app.isWholeDay()) {
						setProgresBarNotification(today);
						isProgressBarClear = true; 
					} else if (!app.isAppointmentRunning()
							&& !app.isAppointmentOver()) {
						Log.d("CASwatch", "Fall 1");

						setProgresBarNotification(upcoming);
						drawProgressBar(app);
						isProgressBarClear = false;

					} else if (app.isAppointmentRunning()
							&& !app.isAppointmentOver()) {
						Log.d("CASwatch", "Fall 2");
						setProgresBarNotification(running);
						isProgressBarClear = true; 
					} else if (app.isAppointmentOver()) {
						Log.d("CASwatch", "Fall 3");
						setProgresBarNotification(over);
						isProgressBarClear = true; 
					}

				// WENN ER MORGEN AM TAG IST
				} else if (AppointmentManager.isStartAtDay(app,
						new DateTime(DateTime.now(), DateTimeZone
								.getDefault()).plusDays(1))) {

					setProgresBarNotification(tomorrow);
					isProgressBarClear = true; 
				} else {
					setProgresBarNotification("");
					isProgressBarClear = true;
				}
					
			} else {
				// hier ist kein Termin heute mehr
				setProgresBarNotification("");
				isProgressBarClear = true;
				// With no appointments, the notification bar shows the refresh icon and
				// update_button is set, so a click on that icon triggers the update broadcast.
				mGalleryContentName[0] = "";
				mGalleryContentTime[0] = emptyGalleryList;
				mLastKnownPosition = 0;
				sendImage(R.id.notification_bar_img, R.drawable.refresh);
				update_button = true;
				Log.d("CASwatch", "appointmentList size was zero && it is not evening");
			}

		} catch (IndexOutOfBoundsException ioob) {
			Log.d("CASwatch",
					"error in updateTimeCounter: appointmentList is empty. ",
					ioob);
		} catch (Exception ex) {
			Log.d("CASwatch", "error in updateTimeCounter: ", ex);
		}
	}
	
	
	/**
	 * Returns true when AppointmentManager reports no appointment still upcoming today; only the
	 * fallback path in updateProgressBarArea calls it.
	 */
	private boolean checkIfLast() {
		if (!AppointmentManager
				.isAnyAppointmentUpcomingToday()) {
			Log.d("CASwatch",
					"letzter Termin für heute...");
			mLastKnownPosition = 1;
			return true;
			}
		return false;
	}

	private void setProgresBarNotification(String txt) {
		// Blanks all six segments and every countdown text only when the previous refresh drew a
		// countdown. For example, an upcoming appointment leaves the flag false; when it turns
		// running, this call blanks the bar, and the caller then sets the flag to true.
		if(!isProgressBarClear){
			sendImage(R.id.bar1, R.drawable.bar_transparent);
			sendImage(R.id.bar2, R.drawable.bar_transparent);
			sendImage(R.id.bar3, R.drawable.bar_transparent);
			sendImage(R.id.bar4, R.drawable.bar_transparent);
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.timeLeft1_white, "");
			sendText(R.id.timeLeft2_white, "");
			sendText(R.id.timeLeft1_black, "");
			sendText(R.id.timeLeft2_black, "");
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "");
			sendText(R.id.txtMIN_black, "");
			sendText(R.id.txtMIN_white, "");
		}
		sendText(R.id.notification_bar_txt, txt);
		Log.d("CASwatch", "progresBarNotification set to: " + txt);
	}
	
	private void drawProgressBar(GWAppointment app) {
		// Segment count follows the minutes left: 55 to 60 shows 6, 45 to 54 shows 5, 35 to 44
		// shows 4, 25 to 34 shows 3, 15 to 24 shows 2, and 0 to 14 shows 1. Outside 0 to 60
		// nothing is drawn. Each band moves one more text from the black to the white view: the IN
		// label from 44 minutes, the first number from 34, the second from 24, and MIN below 15.
		if (minutesLeftToAppStart < 61 && minutesLeftToAppStart > 54) {
			sendText(R.id.notification_bar_txt, "");
		sendImage(R.id.bar1, R.drawable.bar1);
		sendImage(R.id.bar2, R.drawable.bar2);
		sendImage(R.id.bar3, R.drawable.bar3);
		sendImage(R.id.bar4, R.drawable.bar4);
		sendImage(R.id.bar5, R.drawable.bar5);
		sendImage(R.id.bar6, R.drawable.bar6);
		sendText(R.id.terminState_black, "IN");
		sendText(R.id.terminState_white, "");
		sendText(R.id.timeLeft1_black, AppointmentManager.minLeftToStartFirstNumber(app)+"");
		sendText(R.id.timeLeft1_white, "");
		sendText(R.id.timeLeft2_black, AppointmentManager.minLeftToStartSecondNumber(app)+"");
		sendText(R.id.timeLeft2_white, "");
		sendText(R.id.txtMIN_black, "MIN");
		sendText(R.id.txtMIN_white, "");

		} else if (minutesLeftToAppStart < 55 && minutesLeftToAppStart > 44) {
			sendText(R.id.notification_bar_txt, "");
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar2);
			sendImage(R.id.bar3, R.drawable.bar3);
			sendImage(R.id.bar4, R.drawable.bar4);
			sendImage(R.id.bar5, R.drawable.bar5);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "IN");
			sendText(R.id.terminState_white, "");
			sendText(R.id.timeLeft1_black, AppointmentManager.minLeftToStartFirstNumber(app)+"");
			sendText(R.id.timeLeft1_white, "");
			sendText(R.id.timeLeft2_black, AppointmentManager.minLeftToStartSecondNumber(app)+"");
			sendText(R.id.timeLeft2_white, "");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");
		} else if (minutesLeftToAppStart < 45 && minutesLeftToAppStart > 34) {
			sendText(R.id.notification_bar_txt, "");
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar2);
			sendImage(R.id.bar3, R.drawable.bar3);
			sendImage(R.id.bar4, R.drawable.bar4);
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "IN");
			sendText(R.id.timeLeft1_black, AppointmentManager.minLeftToStartFirstNumber(app)+"");
			sendText(R.id.timeLeft1_white, "");
			sendText(R.id.timeLeft2_black, AppointmentManager.minLeftToStartSecondNumber(app)+"");
			sendText(R.id.timeLeft2_white, "");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");

		} else if (minutesLeftToAppStart < 35 && minutesLeftToAppStart > 24) {
			sendText(R.id.notification_bar_txt, "");
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar2);
			sendImage(R.id.bar3, R.drawable.bar3);
			sendImage(R.id.bar4, R.drawable.bar_transparent);
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "IN");
			sendText(R.id.timeLeft1_black, "");
			sendText(R.id.timeLeft1_white,AppointmentManager.minLeftToStartFirstNumber(app)+"");
			sendText(R.id.timeLeft2_black,AppointmentManager.minLeftToStartSecondNumber(app)+ "");
			sendText(R.id.timeLeft2_white,"");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");

		} else if (minutesLeftToAppStart < 25 && minutesLeftToAppStart > 14) {
			sendText(R.id.notification_bar_txt, "");
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar2);
			sendImage(R.id.bar3, R.drawable.bar_transparent);
			sendImage(R.id.bar4, R.drawable.bar_transparent);
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "IN");
			sendText(R.id.timeLeft1_black, "");
			sendText(R.id.timeLeft1_white,AppointmentManager.minLeftToStartFirstNumber(app)+ "");
			sendText(R.id.timeLeft2_black,"");
			sendText(R.id.timeLeft2_white,AppointmentManager.minLeftToStartSecondNumber(app)+"");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");

		} else if (minutesLeftToAppStart < 15 && minutesLeftToAppStart >= 0) {
			sendText(R.id.notification_bar_txt, "");
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar_transparent);
			sendImage(R.id.bar3, R.drawable.bar_transparent);
			sendImage(R.id.bar4, R.drawable.bar_transparent);
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "IN");
			sendText(R.id.timeLeft1_black, "");
			sendText(R.id.timeLeft1_white,AppointmentManager.minLeftToStartFirstNumber(app)+ "");
			sendText(R.id.timeLeft2_black,"");
			sendText(R.id.timeLeft2_white,AppointmentManager.minLeftToStartSecondNumber(app) + "");
			sendText(R.id.txtMIN_black, "");
			sendText(R.id.txtMIN_white, "MIN");

		} 

	}

	/**
	 * Step counter for testTouch: values 0 to 7 walk through the demo, and any later value resets
	 * it to the full bar and sets the counter to 1.
	 */
	int count = 0;

	/**
	 * Each click plays one step of a scripted 60-to-0 countdown, removing one segment and moving
	 * texts from the black to the white views as in drawProgressBar. Step 7 clears the texts only
	 * while isProgressBarClear is false, because it goes through setProgresBarNotification.
	 */
	public void testTouch() {
		Log.d("CASwatch", "btn clicked");
		if (count == 0) {
			sendText(R.id.terminState_black, "IN");
			sendText(R.id.terminState_white, "");
			sendText(R.id.timeLeft1_black, "6");
			sendText(R.id.timeLeft1_white, "");
			sendText(R.id.timeLeft2_black, "0");
			sendText(R.id.timeLeft2_white, "");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");
			count += 1;
		} else if (count == 1) {
			sendText(R.id.timeLeft1_black, "5");
			sendImage(R.id.bar6, R.drawable.bar_transparent);
			count += 1;
		} else if (count == 2) {
			sendText(R.id.timeLeft1_black, "4");
			sendImage(R.id.bar5, R.drawable.bar_transparent);
			sendText(R.id.terminState_black, "");
			sendText(R.id.terminState_white, "IN");
			count += 1;
		} else if (count == 3) {
			sendImage(R.id.bar4, R.drawable.bar_transparent);
			sendText(R.id.timeLeft1_white, "3");
			sendText(R.id.timeLeft1_black, "");
			count += 1;
		} else if (count == 4) {
			sendText(R.id.timeLeft1_white, "2");
			sendText(R.id.timeLeft2_white, "0");
			sendText(R.id.timeLeft2_black, "");
			sendImage(R.id.bar3, R.drawable.bar_transparent);
			count += 1;
		} else if (count == 5) {
			sendText(R.id.timeLeft1_white, "1");
			sendImage(R.id.bar2, R.drawable.bar_transparent);
			sendText(R.id.txtMIN_black, "");
			sendText(R.id.txtMIN_white, "MIN");
			count += 1;
		} else if (count == 6) {
			sendText(R.id.timeLeft1_white, "0");
			sendImage(R.id.bar1, R.drawable.bar_transparent);
			count += 1;
		} else if (count == 7) {
			setProgresBarNotification("");
			count += 1;
		} else {
			// Redraws the full six-segment bar with the 60 MIN texts, the same screen steps 0 to 1
			// build, and continues the cycle from step 1 so that the next click removes segment 6.
			sendImage(R.id.bar1, R.drawable.bar1);
			sendImage(R.id.bar2, R.drawable.bar2);
			sendImage(R.id.bar3, R.drawable.bar3);
			sendImage(R.id.bar4, R.drawable.bar4);
			sendImage(R.id.bar5, R.drawable.bar5);
			sendImage(R.id.bar6, R.drawable.bar6);
			sendText(R.id.terminState_black, "IN");
			sendText(R.id.terminState_white, "");
			sendText(R.id.timeLeft1_black, "6");
			sendText(R.id.timeLeft1_white, "");
			sendText(R.id.timeLeft2_black, "0");
			sendText(R.id.timeLeft2_white, "");
			sendText(R.id.txtMIN_black, "MIN");
			sendText(R.id.txtMIN_white, "");
			count = 1;
		}

	}

	private void register() {
		Log.d("CASwatch", "Register listener");
	}

	private void unregister() {
		AccessorySensor sensor = null;
		if (sensor != null) {
			sensor.unregisterListener();
		}
	}

	private void unregisterAndDestroy() {
		unregister();
	}

	private void updateLight(AccessorySensorEvent sensorEvent) {
		AccessorySensor sensor = null;
		if (!sensor.getType().getName().equals("Accelerometer")) {
			sensor.getType().getName().equals("MagneticField");
		}
	}

}
