/*
 * Asks the watch host application to start this extension's control whenever a broadcast reaches
 * this receiver. onReceive stores the context in a field that both request methods read, so they
 * work only after onReceive has run on the same instance.
 */
package de.fentaro.smartwatch.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecoverAppReceiver extends BroadcastReceiver{

    private Context context;	

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.d(SmartWatchExtensionService.LOG_TAG, "RecoverAppReceiver: Broadcast received to reopen the app...");
		sendControlStartRequest();
	}
	
	/**
     * Start control.
     */
    public void sendControlStartRequest() {
        // The intent is limited to the host package and to receivers holding the host-app
        // permission; the extra names the package whose control the host should start.
        Intent i = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
        i.putExtra("aea_package_name", "de.fentaro.smartwatch");
        i.setPackage("com.sonymobile.smartconnect.smartwatch2");
        context.sendBroadcast(i, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
    }
    
    /**
     * Stop control.
     */
    public void sendControlStopRequest() {
        Intent i = new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST");
        i.putExtra("aea_package_name", "de.fentaro.smartwatch");
        i.setPackage("com.sonymobile.smartconnect.smartwatch2");
        context.sendBroadcast(i, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
    }

}
