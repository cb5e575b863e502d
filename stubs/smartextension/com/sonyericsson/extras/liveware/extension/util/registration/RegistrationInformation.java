/*
 * Stand-in for the smartwatch extension library's RegistrationInformation: what an extension
 * tells the host when it registers, and which hosts it accepts.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

public abstract class RegistrationInformation {

	public abstract int getRequiredControlApiVersion();

	public abstract int getRequiredNotificationApiVersion();

	public abstract int getRequiredWidgetApiVersion();

	public abstract int getRequiredSensorApiVersion();

	public abstract ContentValues getExtensionRegistrationConfiguration();

	public int getTargetControlApiVersion() {
		return getRequiredControlApiVersion();
	}

	public ContentValues[] getSourceRegistrationConfigurations() {
		return new ContentValues[0];
	}

	public boolean supportsLowPowerMode() {
		return false;
	}

	public boolean controlInterceptsBackButton() {
		return false;
	}

	public boolean isDisplaySizeSupported(int width, int height) {
		return false;
	}

	public boolean isSensorSupported(AccessorySensor sensor) {
		return false;
	}

	/** True where the host has the sensor API and a sensor that isSensorSupported accepts. */
	public boolean isSupportedSensorAvailable(Context context, HostApplicationInfo hostApplication) {
		if (hostApplication.getSensorApiVersion() < getRequiredSensorApiVersion()) {
			return false;
		}
		for (AccessorySensor sensor : hostApplication.getSensors()) {
			if (isSensorSupported(sensor)) {
				return true;
			}
		}
		return false;
	}

	/** True where the host has the control API and a display that isDisplaySizeSupported accepts. */
	public boolean isSupportedControlAvailable(Context context, HostApplicationInfo hostApplication) {
		return hostApplication.getControlApiVersion() >= getRequiredControlApiVersion()
				&& isDisplaySizeSupported(hostApplication.getDisplayWidth(), hostApplication.getDisplayHeight());
	}
}
