/*
 * Shows a two-choice screen for the appointment whose gguid arrives in the start intent, letting
 * the user either leave the appointment or cancel it. Tapping one of the two texts records the
 * choice in state and swaps in a matching confirmation layout. A later swipe in direction 3 runs
 * the REST call for that choice, broadcasts an appointments update and returns to the previous
 * control through the control manager. Host click events reach the listeners registered in
 * onResume through onObjectClick, which forwards them to the inflated layout.
 */
package de.fentaro.smartwatch.control.screens;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;

import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import de.fentaro.smartwatch.R;
import de.fentaro.smartwatch.control.ControlManager;
import de.fentaro.smartwatch.control.ManagedControlExtension;
import de.fentaro.smartwatch.extension.SmartWatchExtensionService;
import de.fentaro.smartwatch.extension.SmartWatchPreferenceActivity;
import de.fentaro.smartwatch.gWserver.RestServiceConnector;

import java.util.Stack;

/**
 * CancelAppointmentScreenControl - lets the user remove himself from an
 * appointment or cancel the whole appointment.
 */
public class CancelAppointmentScreenControl extends ManagedControlExtension
{

    /**
     * Control layout(s)
     */
    private ControlViewGroup mLayout = null;
    private String appointment_gguid = "";
    private String participant_id = "";
    private Stack<Intent> mControlStack;
    // 1 = confirm participant removal, 2 = confirm appointment cancellation
    private int state;



    /**
     * Create the control extension.
     * 
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     */
    public CancelAppointmentScreenControl(Context context, String hostAppPackageName,ControlManager controlManager,Intent data) {
        super(context, hostAppPackageName, controlManager, data);
        // Read once at construction; if the extra is absent getStringExtra yields null, and both
        // click handlers then do nothing.
        appointment_gguid=data.getStringExtra(MainScreenControl.APPOINTMENT_GGUID);

        // Puts the layout on the watch; the separately inflated copy that dispatches clicks is
        // only built in onResume.
        showLayout(R.layout.cancel_appointment, null);
    }

    @Override
    public void onResume() {
    	Log.d("CASwatch","onResume: Starting control");

        super.onResume();
    	mControlStack = new Stack<Intent>();
        // Parse the layout.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // parseLayout turns the inflated views into a ControlViewGroup whose findViewById and
        // onClick map host layout references to listeners; if it returns null no listener is wired
        // and taps have no effect.
        mLayout = parseLayout(inflater.inflate(R.layout.cancel_appointment, null));
        if (mLayout != null) {
            ControlView controlviewDelTN = mLayout.findViewById(R.id.txtDelTN);
            controlviewDelTN.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                	if(appointment_gguid!=null) {
		                // The choice is stored before the confirmation is shown so the later swipe
		                // knows which deletion to run; it stays set until the other text is
		                // tapped.
		                state=1;
		                showLayout(R.layout.confirm_partdelete, null);
                	}

                }
            });

            ControlView controlviewDelApp = mLayout.findViewById(R.id.txtDelApp);
            controlviewDelApp.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                	if(appointment_gguid!=null) {
		                state=2;
		                showLayout(R.layout.confirm_cancel, null);
                	}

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
    public void onTouch(final ControlTouchEvent event) {
        try {
            switch (event.getAction()) {
            case 2:
                // Only touch action 2 triggers feedback: a single 50 ms vibration with no pause,
                // repeated once.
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
    public void onObjectClick(ControlObjectClickEvent event) {
        Log.d("CASwatch","onObjectClick");

        // A reference of -1 means no layout object was hit; any other value is handed to mLayout,
        // which calls the listener registered for that id.
        if(event.getLayoutReference()!=-1) {
            mLayout.onClick(event.getLayoutReference());
        }
    }

    @Override
    public void onSwipe(int direction) {
        switch (direction) {
        case 3:
            // confirms the action selected before
            if(state==1) {
    	        try {
    	        	Log.d("CASwatch","Delete participant with id="+participant_id+"from appointment with gguid="+appointment_gguid);
    	        	// Removes the logged-in user, identified by
    	        	// SmartWatchExtensionService.USER_GGUID, from the appointment, using the
    	        	// stored credentials and the configured server host.
    	        	RestServiceConnector.deleteParticipantFromAppointment(SmartWatchExtensionService.USER,SmartWatchExtensionService.PASS, SmartWatchPreferenceActivity.server_host,appointment_gguid,SmartWatchExtensionService.USER_GGUID);
    	        	Intent i = new Intent(SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS);
    	        	// The update broadcast is sent only when the REST call returned without
    	        	// throwing, so listeners refresh appointments only after a successful removal.
    	        	mContext.sendBroadcast(i);
    	        } catch(Exception e) {
    	            Log.d("CASwatch",e.getMessage(),e);
    	        }
    	        // Runs even when the call failed, so a confirmed swipe always closes this screen.
    	        mControlManager.onBack();

            } else if(state==2) {
            	 try {
         	        	Log.d("CASwatch","Delete Appointment with gguid="+appointment_gguid);
         	        	RestServiceConnector.deleteAppointment(SmartWatchExtensionService.USER,SmartWatchExtensionService.PASS, SmartWatchPreferenceActivity.server_host,appointment_gguid);
         	        	Intent i = new Intent(SmartWatchExtensionService.INTENT_UPDATE_APPOINTMENTS);
         	        	mContext.sendBroadcast(i);
         	        } catch(Exception e) {
         	            Log.d("CASwatch",e.getMessage(),e);
         	        }
         	        mControlManager.onBack();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActiveLowPowerModeChange(boolean inLowPowerMode) {
        super.onActiveLowPowerModeChange(inLowPowerMode);
    }

    /**
     * Use this method to check that the control is being used in a supported width in the Host Application.
     */
    public static boolean isWidthSupported(Context context, int controlWidth) {
        // Only an exact pixel match with the dimension resource is accepted; every other width is
        // rejected.
        return controlWidth == context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * Use this method to check that the control is being used in a supported height in the Host Application.
     */
    public static boolean isHeightSupported(Context context, int controlHeight) {
        return controlHeight == context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }

}
