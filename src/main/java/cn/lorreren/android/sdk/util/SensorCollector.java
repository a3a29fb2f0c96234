/*
 * Lists the numeric types of all sensors on the device as strings; the listener callbacks do
 * nothing.
 */
package cn.lorreren.android.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SensorCollector implements SensorEventListener {
	private SensorManager sensorManager;
	
	public SensorCollector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	/**
	 * The loop adds in its update clause: each pass assigns the next sensor in the body, then the
	 * update adds its type. Sensor types 1 and 4, for example, give ["1","4"], and a device with
	 * no sensors gives an empty list.
	 */
	public final List getSensorTypes() {
		List sensorTypes = new ArrayList();

		Sensor sensor;
		for (Iterator iterator = this.sensorManager
				.getSensorList(Sensor.TYPE_ALL).iterator(); iterator
				.hasNext(); sensorTypes.add(String.valueOf(sensor.getType())))
			sensor = (Sensor) iterator.next();

		return sensorTypes;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent sensorEvent) {
	}

}
