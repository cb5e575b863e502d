/*
 * Stand-in for the smartwatch extension library's HostApplicationInfo: the host's API versions,
 * display and sensors, as its registration request gives them.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Each value is read from the extras of the registration intent; a missing number gives 0, and a
 * missing sensor list gives an empty list.
 */
public class HostApplicationInfo {
	private final Intent mRequest;

	public HostApplicationInfo(Intent registrationRequest) {
		mRequest = registrationRequest;
	}

	public int getControlApiVersion() {
		return mRequest.getIntExtra("control_api_version", 0);
	}

	public int getSensorApiVersion() {
		return mRequest.getIntExtra("sensor_api_version", 0);
	}

	public int getNotificationApiVersion() {
		return mRequest.getIntExtra("notification_api_version", 0);
	}

	public int getWidgetApiVersion() {
		return mRequest.getIntExtra("widget_api_version", 0);
	}

	public int getDisplayWidth() {
		return mRequest.getIntExtra("display_width", 0);
	}

	public int getDisplayHeight() {
		return mRequest.getIntExtra("display_height", 0);
	}

	public List<AccessorySensor> getSensors() {
		List<AccessorySensor> sensors = new ArrayList<AccessorySensor>();
		String[] names = mRequest.getStringArrayExtra("sensors");
		if (names != null) {
			for (String name : names) {
				sensors.add(new AccessorySensor(name));
			}
		}
		return sensors;
	}
}
