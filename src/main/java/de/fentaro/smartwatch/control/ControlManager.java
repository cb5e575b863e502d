/*
 * Routes the watch host's events to one active screen control at a time and keeps a back stack of
 * the intents that created earlier screens. startControl(Intent) pushes the current control's
 * intent unless that intent sets the EXTENSION_NO_HISTORY extra. It then builds the next control
 * by reflection and carries the manager's lifecycle state over to it. onBack pops an intent and
 * rebuilds that screen without pushing anything. The lifecycle methods record mControlState and
 * forward to mCurrentControl, which every event handler shares. Pausing arms a one-shot alarm to
 * RecoverAppReceiver when autorun is enabled, and onStart cancels it.
 */
package de.fentaro.smartwatch.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.screens.DetailsScreenControl;
import de.fentaro.smartwatch.control.screens.MainScreenControl;
import de.fentaro.smartwatch.control.screens.WatchfaceScreenControl;
import de.fentaro.smartwatch.extension.RecoverAppReceiver;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

public class ControlManager extends ControlManagerBase {
	/** Control in the stopped state. */
	private static final int STATE_IDLE = 0;
	/** Control in the started state. */
	protected static final int STATE_STARTED = 1;
	/** Control in the started and foreground state. */
	protected static final int STATE_FOREGROUND = 2;

	/** The Control instance which controls the data flow to Live Ware Manager. */
	protected ControlExtension mCurrentControl = null;

	/** Holds the Control state. Either IDLE, STARTED or FOREGROUND. */
	protected int mControlState = STATE_IDLE;

	/**
	 * Back history is kept as intents, not control objects; the newest entry is on top because add
	 * appends and pop removes the last element.
	 */
	private Stack<Intent> mControlStack = new Stack<Intent>();

	/**
	 * Subclass field initializers run after super(...) returns, so mContext is read only once the
	 * base constructor has finished.
	 */
	private final AlarmManager alarmmanager = (AlarmManager) mContext
			.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Reads the dimension resource as pixels for the current display density; both size methods
	 * use the smart_watch_2 dimens for any caller.
	 */
	static public int getSupportedControlWidth(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_width);
	}

	static public int getSupportedControlHeight(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_height);
	}

	/**
	 * The first screen is always MainScreenControl. Because mCurrentControl is still null, nothing
	 * is pushed, and the state goes from IDLE to STARTED without onResume.
	 */
	public ControlManager(Context context, String hostAppPackageName) {
		super(context, hostAppPackageName);

		Intent intent = new Intent(mContext, MainScreenControl.class);
		startControl(intent);

		Log.d("CASwatch", "started new WatchfaceControl: currentcontrol: "
				+ mCurrentControl.getClass());

	}

	@Override
	public void onRequestListItem(final int layoutReference,
			final int listItemPosition) {
		Log.v("CASwatch", "onRequestListItem");
		if (mCurrentControl != null) {
			mCurrentControl.onRequestListItem(layoutReference, listItemPosition);
		}
	}

	@Override
	public void onListItemClick(final ControlListItem listItem,
			final int clickType, final int itemLayoutReference) {
		Log.v("CASwatch", "onListItemClick");
		if (mCurrentControl != null) {
			mCurrentControl.onListItemClick(listItem, clickType,
					itemLayoutReference);
		}
	}

	@Override
	public void onListItemSelected(final ControlListItem listItem) {
		Log.v("CASwatch", "onListItemSelected");
		if (mCurrentControl != null) {
			mCurrentControl.onListItemSelected(listItem);
		}
	}

	@Override
	public void onListRefreshRequest(final int layoutReference) {
		Log.v("CASwatch", "onListRefreshRequest");
		if (mCurrentControl != null) {
			mCurrentControl.onListRefreshRequest(layoutReference);
		}
	}

	@Override
	public void onObjectClick(final ControlObjectClickEvent event) {
		Log.v("CASwatch", "onObjectClick");
		if (mCurrentControl != null) {
			mCurrentControl.onObjectClick(event);
		}
	}

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		if (mCurrentControl != null) {
			// Only these three screen classes receive keys directly. For any other control the
			// manager handles the key itself and ignores everything except the back release.
			if (mCurrentControl.getClass() == MainScreenControl.class) {
				mCurrentControl.onKey(action, keyCode, timeStamp);
			} else if (mCurrentControl.getClass() == WatchfaceScreenControl.class) {
				mCurrentControl.onKey(action, keyCode, timeStamp);
			} else if (mCurrentControl.getClass() == DetailsScreenControl.class) {
				mCurrentControl.onKey(action, keyCode, timeStamp);
			} else if (action == 1 && keyCode == 7) {
				// release of the back key
				Log.d("CASwatch", "onKey() - back button intercepted.");
				onBack();
			}
		}
	}

	@Override
	public void onMenuItemSelected(int menuItem) {
		Log.v("CASwatch", "onMenuItemSelected");
		if (mCurrentControl != null) {
			mCurrentControl.onMenuItemSelected(menuItem);
		}
	}

	/**
	 * Go back in navigation history. If at top level when button was pressed
	 * the stop request will be called.
	 */
	public void onBack() {
		Log.v("CASwatch", "onBack");
		if (!mControlStack.isEmpty()) {
			// Uses the protected overload, which does not push the current control, so going back
			// shrinks the stack. If the popped intent fails to build, createControl returns null
			// and the current control stays.
			Intent backControl = mControlStack.pop();
			ControlExtension newControl = createControl(backControl);
			startControl(newControl);
		} else {
			Log.d("CASwatch", "stopRequest()");
			// With an empty stack, the back press asks the host to end the extension instead of
			// switching screens.
			stopRequest();

		}
	}

	@Override
	public void onActiveLowPowerModeChange(boolean openedLowPower) {
		Log.v("CASwatch", "onPowerSaveMode");
		if (mCurrentControl != null) {
			mCurrentControl.onActiveLowPowerModeChange(openedLowPower);
		}
	}

	/**
	 * The current intent must be pushed before the control is replaced, because
	 * startControl(ControlExtension) destroys the outgoing control.
	 */
	public void startControl(final Intent intent) {
		addCurrentToControlStack();

		ControlExtension newControl = createControl(intent);
		startControl(newControl);
	}

	public void addCurrentToControlStack() {
		if (mCurrentControl != null
				&& mCurrentControl instanceof ManagedControlExtension) {
			ManagedControlExtension managedControl = (ManagedControlExtension) mCurrentControl;
			Intent intent = managedControl.getIntent();
			// The extra defaults to false, so every managed screen is recorded unless its intent
			// explicitly opts out.
			boolean noHistory = intent.getBooleanExtra(
					"EXTENSION_NO_HISTORY", false);
			if (noHistory) {
				Log.d("CASwatch", "Not adding control to history stack");
			} else {
				Log.d("CASwatch", "Adding control to history stack");
				mControlStack.add(intent);
			}
		} else {
			Log.w("CASwatch",
					"ControlManager only supports ManagedControlExtensions");
		}
	}

	/**
	 * The intent's component class must have a public constructor taking (Context, String,
	 * ControlManager, Intent), and it receives this manager and its own intent. A reflection
	 * failure, or a result that is not a ManagedControlExtension, is logged and yields null.
	 */
	private ControlExtension createControl(final Intent intent) {
		ComponentName componentName = intent.getComponent();
		try {
			String className = componentName.getClassName();

			Log.d("CASwatch", "Class name:" + className);

			Class<?> clazz = Class.forName(className);
			Constructor<?> ctor = clazz.getConstructor(new Class[] {
					Context.class, String.class,
					ControlManager.class, Intent.class });
			if (ctor == null) {
				return null;
			}

			Object createdObject = ctor.newInstance(new Object[] { mContext,
					mHostAppPackageName, this, intent });
			if (createdObject instanceof ManagedControlExtension) {
				return (ManagedControlExtension) createdObject;
			}
			Log.d("CASwatch",
					"Created object not a ManagedControlExtension");
		} catch (SecurityException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (NoSuchMethodException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (IllegalArgumentException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (InstantiationException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (IllegalAccessException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (InvocationTargetException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		} catch (ClassNotFoundException e) {
			Log.d("CASwatch", "ControlManager: Failed in creating control", e);
		}
		return null;
	}

	@Override
	protected void startControl(final ControlExtension newControl) {
		Log.d("CASwatch", "ControlManager startControl");
		if (newControl != null) {
			// The state is captured before closing, because closeCurrentControl drives
			// mControlState down to IDLE through onPause and onStop.
			int savedState = mControlState;
			// The close runs while mCurrentControl still points at the old control, so the
			// forwarded pause, stop and destroy reach it; after the assignment, the same callbacks
			// reach the new control. For example, from FOREGROUND the old control gets onPause,
			// onStop and onDestroy, and the new one gets onStart then onResume. From IDLE the new
			// control is still started.
			closeCurrentControl();
			mCurrentControl = newControl;
			if (mCurrentControl != null) {
				onStart();

				if (savedState == STATE_FOREGROUND) {
					onResume();
				}
			}

		}
	}

	@Override
	protected void closeCurrentControl() {
		if (mCurrentControl != null) {
			// The two checks are sequential, not else-if: onPause sets STARTED, so a foreground
			// control also passes the second check and is stopped.
			if (mControlState == STATE_FOREGROUND) {
				onPause();
			}
			if (mControlState == STATE_STARTED) {
				onStop();
			}
			// The old control object is discarded here, but its pushed intent can recreate it
			// later.
			mCurrentControl.onDestroy();
		}
	}

	@Override
	public void onDestroy() {
		// Only the live control is destroyed; mControlStack holds intents, so it needs no
		// teardown.
		Log.v("CASwatch", "ControlManager onDestroy");
		if (mCurrentControl != null) {
			mCurrentControl.onDestroy();
		}
	}

	@Override
	public void onStart() {
		Log.v("CASwatch", "ControlManager onStart");
		mControlState = STATE_STARTED;

		// Cancels any recovery alarm armed by an earlier onPause, including the one armed when
		// startControl pauses an outgoing control.
		stopRecoverTimer();

		if (mCurrentControl != null) {
			mCurrentControl.onStart();
		}
	}

	@Override
	public void onStop() {
		Log.v("CASwatch", "ControlManager onStop");
		mControlState = STATE_IDLE;
		if (mCurrentControl != null) {
			mCurrentControl.onStop();
		}
	}

	@Override
	public void onPause() {
		Log.v("CASwatch", "ControlManager onPause");
		// Pausing falls back to STARTED, not IDLE; only onStop returns the state to IDLE.
		mControlState = STATE_STARTED;
		if (mCurrentControl != null) {
			mCurrentControl.onPause();
			// onStop does not cancel this alarm, so it can still fire after a stop until the next
			// onStart.
			startRecoverTimer();
		}
	}

	@Override
	public void onResume() {
		Log.v("CASwatch", "ControlManager onResume");
		mControlState = STATE_FOREGROUND;
		if (mCurrentControl != null) {
			mCurrentControl.onResume();
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		Log.v("CASwatch", "ControlManager onTouch");
		if (mCurrentControl != null) {
			mCurrentControl.onTouch(event);
		}
	}

	@Override
	public void onSwipe(int direction) {
		Log.v("CASwatch", "ControlManager onSwipe");
		if (mCurrentControl != null) {
			mCurrentControl.onSwipe(direction);
		}
	}

	@Override
	public void onDoAction(int actionId, Bundle bundle) {
		Log.v("CASwatch", "ControlManager onDoAction");
		if (mCurrentControl != null) {
			mCurrentControl.onDoAction(actionId, bundle);
		}
	}

	@Override
	public void onError(int errorType) {
		Log.d("CASwatch", "ControlManager onError");
		if (mCurrentControl != null) {
			mCurrentControl.onError(errorType);
		}
	}

	private void stopRecoverTimer() {
		try {

			// The intent must match the one built in startRecoverTimer (same receiver class,
			// request code 0) for AlarmManager.cancel to find the alarm; intent flags are not part
			// of that match. Exceptions are logged and ignored.
			Intent intent = new Intent(mContext, RecoverAppReceiver.class);
			PendingIntent pendingintent = PendingIntent.getBroadcast(mContext,
					0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmmanager.cancel(pendingintent);
			pendingintent.cancel();

			Log.d("CASwatch", "RecoverTimer stopped");
		} catch (Exception e) {
			Log.d("CASwatch", "error in stopRecoverTimer(): " + e);
		}
	}

	private void startRecoverTimer() {
		// only when autostart is enabled in the preferences
		if(SmartWatchPreferenceActivity.isCheckedAppAutorun){
		Intent intent = new Intent(mContext, RecoverAppReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Reusing request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent.
		// set() with a matching intent replaces the scheduled alarm, so repeated pauses push the
		// deadline forward instead of stacking alarms.
		PendingIntent pendingintent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long t1 = System.currentTimeMillis();
		// Schedules a one-shot wall-clock alarm that wakes the device. The interval is added to
		// milliseconds, so an interval of 60000 fires the receiver one minute after the pause.
		alarmmanager.set(AlarmManager.RTC_WAKEUP, t1
				+ SmartWatchPreferenceActivity.AUTOSTART_INTERVAL, pendingintent);
			Log.d("CASwatch", "RecoverTimer started");
		}

	}

}
