/*
 * Displays one appointment, looked up by the gguid in the start intent, as a four-row list and
 * offers a three-entry menu. The host requests each row through onRequestListItem, which builds it
 * in createControlListItem from sel_appointment, so rows depend on onResume having loaded the
 * appointment first. Menu entry 0 starts the postpone control and entry 2 starts the cancel
 * control, both receiving the gguid. Entry 1 writes a bookmark file to private storage and opens
 * it with an ACTION_VIEW intent through a file provider URI. Releasing a key either opens the menu
 * or goes back.
 */
package de.fentaro.smartwatch.control.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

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

/**
 * DetailsScreenControl - shows the details of the selected appointment
 * and offers a menu to postpone, open or cancel it.
 */
public class DetailsScreenControl extends ManagedControlExtension
{

	/**
	 * The menu ids double as indexes into mMenuItemsIcons and as the value reported back to
	 * onMenuItemSelected.
	 */
	private final static int MENU_ITEM_1 = 0;

	private final static int MENU_ITEM_2 = 1;

	private final static int MENU_ITEM_3 = 2;

    private String appointment_gguid;
	private GWAppointment sel_appointment;

    /**
     * Filled by initMenus in the constructor; its size of 3 matches the menu ids 0 to 2.
     */
    Bundle[] mMenuItemsIcons =
            new Bundle[3];

	private Context context;

    /**
     * Create the control extension.
     *
     * @param context
     *            The context.
     * @param hostAppPackageName
     *            Package name of host application.
     */
    public DetailsScreenControl(Context context, String hostAppPackageName,ControlManager controlManager,Intent data) {
        super(context, hostAppPackageName, controlManager,data);

        this.context = context;

        showLayout(R.layout.details_appointment, null);

        initMenus();

    }

    @Override
    public void onResume() {
    	Log.d("CASwatch","onResume");

    	// The count of 4 matches positions 0 to 3 handled by createControlListItem; a higher count
    	// would make the extra positions return null, so nothing would be sent for them.
    	sendListCount(R.id.listViewDetails,4);
    	sendListPosition(R.id.listViewDetails,0);

        appointment_gguid=getIntent().getStringExtra(MainScreenControl.APPOINTMENT_GGUID);
        // Reloaded on every resume so rows show the manager's current data; if the lookup yields
        // null, the field accesses in createControlListItem throw, the exception is caught and no
        // row is sent.
        sel_appointment =AppointmentManager.getAppointment(appointment_gguid);


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        Log.d("CASwatch", "onRequestListItem() DLC - position " +listItemPosition);
        // A value of -1 for either argument means the host has no valid target, so the request is
        // ignored.
        if (layoutReference == -1 || listItemPosition==-1) {
            // Unknown view reference
            return;
        }

        switch (layoutReference) {
            case R.id.listViewDetails:
                try {
                	// A null result, from a position outside 0 to 3 or a caught exception, is
                	// skipped instead of being sent.
                	ControlListItem li = createControlListItem(listItemPosition);
                	if(li != null)
                		sendListItem(li);
                } catch(Exception e) {
                	Log.d("CASwatch","error in DLC onRequest: " + e);
                }
                break;
            default:
                // Unknown view reference
                return;
        }
    }


    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {

    }

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {

		// releasing key 8 opens the menu, releasing key 7 goes back
		if (action == 1 && keyCode == 8) {
			// The selected entry comes back as its menuItemId through onMenuItemSelected.
			showMenu(mMenuItemsIcons);
		} else if (action == 1 && keyCode == 7) {


		    mControlManager.onBack();

		}

	}
	@Override
    public void onMenuItemSelected(int menuItem) {
        if(menuItem == DetailsScreenControl.MENU_ITEM_1) {
            Log.d("CASwatch","Menu Item 1");

            Intent intent = new Intent(mContext, PostponeAppointmentScreenControl.class);
            try {
            	intent.putExtra(MainScreenControl.APPOINTMENT_GGUID, appointment_gguid);
            	// If sel_appointment is null this throws after the gguid was already added, so the
            	// postpone control still starts, but with the gguid only.
            	intent.putExtra(MainScreenControl.APPOINTMENT_KEYWORD, sel_appointment.keyword);
            } catch (Exception e) {
            	Log.d("CASwatch","could not find appointment");
            }
            mControlManager.startControl(intent);
            return;
        } else if (menuItem == DetailsScreenControl.MENU_ITEM_2) {
        Log.d("CASwatch","Menu Item 2");

        mContext.getPackageManager();
        FileOutputStream fos = null;

        try{
	        //create the bookmark file that opens the appointment
	        fos = mContext.openFileOutput("gw_selected_appointment.gbt",Context.MODE_PRIVATE);
	        // Builds a sectioned bookmark holding the user name, the server host from the
	        // preferences and an init string that targets the appointment by its gguid with a 0x
	        // prefix.
	        String bookmark_content = "[LogIn]\n" +
	        		"UserName="+SmartWatchExtensionService.USER+"\n"+
	        		"PassWord=\n" +
	        		"ServerName="+SmartWatchPreferenceActivity.server_host+"\n"+
	        		"[Service]\n" +
	        		"ServiceName=pTWCAxCalendarForms.TWCAxAppointmentForm\n" +
	        		"InitString=|F|=Command/nUpdateByGUID/n|F|=GUID/n0x"+sel_appointment.gguid+"/n|F|=TableName/nAPPOINTMENT";

	        fos.write(bookmark_content.getBytes());
	        fos.flush();
	        // Closing here puts the content on disk before the viewer reads it; the second close
	        // in finally is for paths where write or flush throws first.
	        fos.close();
	        String path= mContext.getFilesDir().getAbsolutePath();
	        // This is the directory openFileOutput writes to, so the exists check finds the file
	        // just written.
	        File f = new File(path + File.separator + "gw_selected_appointment.gbt");
	        if(f.exists()){
	        Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity, and the read grant lets the receiving app open the provider URI.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri internal = PrivateFileProvider.uriFor(f);
            i.setDataAndType(internal, "text/*.gbt");
            mContext.startActivity(i);
	        } else {
	        	Log.d("CASwatch","gbt file not found");
	        }
        } catch (FileNotFoundException e){
        	Log.d("CASwatch",e.getMessage(),e);
	    } catch(Exception e) {
	            Log.d("CASwatch",e.getMessage(),e);
	    } finally {
	        // Closing again after the earlier close is harmless, because any exception from it is
	        // swallowed.
	        try { if (fos != null) fos.close(); } catch (Exception e) {}
	    }
        return;
    } else if(menuItem == DetailsScreenControl.MENU_ITEM_3) {
        Log.d("CASwatch","Menu Item 3");

        Intent intent = new Intent(mContext, CancelAppointmentScreenControl.class);
        try {
        	intent.putExtra(MainScreenControl.APPOINTMENT_GGUID, appointment_gguid);
        } catch (Exception e) {

        }
        mControlManager.startControl(intent);

    }
        return;
    }



    /**
     * Builds one row for positions 0 to 3, with the same value used for position and id. Each
     * bundle in layoutData pairs a view id under layout_reference with its text, and the German
     * labels are constants. For example, position 2 yields two bundles: the label Teilnehmer and
     * the names of all participants.
     */
    protected ControlListItem createControlListItem(int position) {
    	try{
    		ControlListItem listItem = new ControlListItem();
    		listItem.layoutReference = R.id.listViewDetails;
    		listItem.dataXmlLayout = R.layout.item_list_details;
            listItem.listItemPosition = position;
            listItem.listItemId = position;


            // Only the first row carries a thumbnail icon, followed by a label and the appointment
            // keyword.
            if(position ==0){

            	int icon = R.drawable.default_userpic_bg;

                Bundle bgIcon = new Bundle();
                bgIcon.putInt("layout_reference", R.id.thumbnail);
                bgIcon.putString("data_uri",
                ExtensionUtils.getUriString(mContext, icon ));

                Bundle bundleTitle1 = new Bundle();

                	bundleTitle1.putInt("layout_reference", R.id.txt_title1);
                	bundleTitle1.putString("text_from extension", "Bezeichnung");


                Bundle bundleTitle2 = new Bundle();


                	bundleTitle2.putInt("layout_reference", R.id.txt_title3_value);
        		    bundleTitle2.putString("text_from extension", sel_appointment.getKeyWord());


                listItem.layoutData = new Bundle[3];
                listItem.layoutData[0] = bgIcon;
                listItem.layoutData[1] = bundleTitle1;
                listItem.layoutData[2] = bundleTitle2;
                return listItem;

            } else if (position ==1){


            	Bundle bundleTitle1 = new Bundle();


            	bundleTitle1.putInt("layout_reference", R.id.txt_title1);
    		    bundleTitle1.putString("text_from extension", "Uhrzeit");

    		    Bundle bundleTitle4 = new Bundle();


    		    bundleTitle4.putInt("layout_reference", R.id.txt_title1_value);
    	        // The time text is formatted by AppointmentManager from the whole appointment, not
    	        // from a single field.
    	        bundleTitle4.putString("text_from extension",AppointmentManager.getAppointmentDuration(sel_appointment,true));


    		    Bundle bundleTitle2 = new Bundle();

    		    bundleTitle2.putInt("layout_reference", R.id.txt_title2);
    	        bundleTitle2.putString("text_from extension", "Ort");

            	Bundle bundleTitle3 = new Bundle();


            	bundleTitle3.putInt("layout_reference", R.id.txt_title2_value);
        		bundleTitle3.putString("text_from extension", sel_appointment.getLocation());

			    // Each bundle names its own target view via layout_reference, so the labels and
			    // values land in their views by id.
			    listItem.layoutData = new Bundle[4];

			    listItem.layoutData[0] = bundleTitle1;
			    listItem.layoutData[1] = bundleTitle2;
			    listItem.layoutData[2] = bundleTitle4;
			    listItem.layoutData[3] = bundleTitle3;

                return listItem;

            } else if (position ==2){


            	Bundle bundleTitle1 = new Bundle();


            	bundleTitle1.putInt("layout_reference", R.id.txt_title1);
        	    bundleTitle1.putString("text_from extension", "Teilnehmer");

    	        Bundle bundleTitle2 = new Bundle();


    	        bundleTitle2.putInt("layout_reference", R.id.txt_title3_value);
    	        bundleTitle2.putString("text_from extension", sel_appointment.getAllParticipantsNames());

                listItem.layoutData = new Bundle[2];

                listItem.layoutData[0] = bundleTitle1;
                listItem.layoutData[1] = bundleTitle2;

                return listItem;
            } else if (position ==3){


            	Bundle bundleTitle1 = new Bundle();


            	bundleTitle1.putInt("layout_reference", R.id.txt_title1);
        	    bundleTitle1.putString("text_from extension", "Notizen");

    	        Bundle bundleTitle2 = new Bundle();


    	        bundleTitle2.putInt("layout_reference", R.id.txt_title3_value);
    	        // Empty notes are replaced by a placeholder text; null notes would throw and be
    	        // caught, and the row would then come back null.
    	        if(sel_appointment.notes.equalsIgnoreCase("")) {
    	        	bundleTitle2.putString("text_from extension", "keine Notizen \n hinterlegt");
    	        } else {
    	        	bundleTitle2.putString("text_from extension", sel_appointment.notes);
    	        }


                listItem.layoutData = new Bundle[2];

                listItem.layoutData[0] = bundleTitle1;
                listItem.layoutData[1] = bundleTitle2;
                return listItem;
            }

    	} catch(Exception e){
    		Log.d("CASwatch","error in DetailControlList create: "+e);
    	}

        // Reached for any position outside 0 to 3 and after a caught exception.
        return null;

    }


    /**
     * Runs from the constructor so the menu bundles exist before onKey can call showMenu. Each
     * bundle carries the menu id and an icon URI built from a drawable resource.
     */
    private void initMenus() {

        mMenuItemsIcons[MENU_ITEM_1] = new Bundle();
        mMenuItemsIcons[MENU_ITEM_1].putInt("menuItemId", MENU_ITEM_1);

        mMenuItemsIcons[MENU_ITEM_1].putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext,R.drawable.ic1));

        mMenuItemsIcons[MENU_ITEM_2] = new Bundle();
        mMenuItemsIcons[MENU_ITEM_2].putInt("menuItemId", MENU_ITEM_2);
        mMenuItemsIcons[MENU_ITEM_2].putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext,R.drawable.icon_cas_gw));

        mMenuItemsIcons[MENU_ITEM_3] = new Bundle();
        mMenuItemsIcons[MENU_ITEM_3].putInt("menuItemId", MENU_ITEM_3);
        mMenuItemsIcons[MENU_ITEM_3].putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext,R.drawable.ic3));

    }
}
