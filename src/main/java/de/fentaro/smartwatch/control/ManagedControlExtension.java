package de.fentaro.smartwatch.control;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * A screen that the ControlManager starts from an intent, and can start again from it when going
 * back.
 */
public class ManagedControlExtension extends ControlExtension {

	protected final ControlManager mControlManager;
	private final Intent mIntent;

	public ManagedControlExtension(Context context, String hostAppPackageName,
			ControlManager controlManager, Intent intent) {
		super(context, hostAppPackageName);
		mControlManager = controlManager;
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
