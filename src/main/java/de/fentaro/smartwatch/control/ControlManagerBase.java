package de.fentaro.smartwatch.control;

import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * A control that hands the host's events on to the screen it currently shows.
 */
public abstract class ControlManagerBase extends ControlExtension {

	public ControlManagerBase(Context context, String hostAppPackageName) {
		super(context, hostAppPackageName);
	}

	/** Closes the current screen and shows newControl instead. */
	protected abstract void startControl(ControlExtension newControl);

	/** Takes the current screen through its lifecycle to its end. */
	protected abstract void closeCurrentControl();
}
