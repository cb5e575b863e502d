package de.fentaro.smartwatch.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the host's intents and the app's own broadcasts to the extension service.
 */
public class ExtensionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(SmartWatchExtensionService.LOG_TAG, "ExtensionReceiver: " + intent.getAction());
		context.startService(new Intent(intent).setClass(context, SmartWatchExtensionService.class));
	}
}
