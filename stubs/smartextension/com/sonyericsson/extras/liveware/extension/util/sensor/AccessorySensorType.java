/*
 * Stand-in for the smartwatch extension library's AccessorySensorType.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensorType {
	private final String mName;

	public AccessorySensorType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
