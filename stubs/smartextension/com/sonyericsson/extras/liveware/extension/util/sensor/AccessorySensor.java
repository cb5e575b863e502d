/*
 * Stand-in for the smartwatch extension library's AccessorySensor: a sensor of the watch, by its
 * type name.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensor {
	private final AccessorySensorType mType;

	public AccessorySensor(String typeName) {
		mType = new AccessorySensorType(typeName);
	}

	public AccessorySensorType getType() {
		return mType;
	}

	/** No listener is registered through this stand-in, so there is nothing to remove. */
	public void unregisterListener() {
	}
}
