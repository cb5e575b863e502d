/*
 * Stand-in for the smartwatch extension library's AccessorySensorEvent: one reading of a sensor.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensorEvent {
}
