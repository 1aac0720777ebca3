/*
 * Turns accelerometer readings into shake callbacks. start registers this listener for the default
 * accelerometer at game rate, and stop unregisters it. onSensorChanged compares each reading with
 * the last kept one and drops readings closer than 70 ms to it. A change fast enough for the time
 * elapsed fires onShake once, and the next reading becomes the new baseline.
 */
package org.cocos2dx.gex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//摇晃检测：两次加速度读数之间的变化速度超过阈值即为摇晃
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;	//速度阈值
	private static final int UPDATE_INTERVAL_TIME = 70;	//两次检测的最短间隔(毫秒)

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * Event time of the kept reading in milliseconds; 0 means no baseline yet, and both start and
	 * each shake set it so.
	 */
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	//开始检测
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer, start registers nothing and no shake is ever reported.
		if(sensor != null) {
			// Clears any baseline from before a stop, so the first new reading is only kept, never
			// compared.
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	//停止检测
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are in nanoseconds; this gives milliseconds, so 1,100,000,000 ns
		// becomes 1100.
		long currentUpdateTime = event.timestamp / 1000000;
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if(lastUpdateTime != 0 && timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if(lastUpdateTime != 0) {
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			// The early return leaves timeInterval at least 70 here, so there is no division by
			// zero. Example: {0,0,9.8} then {25,-20,-9.8} 100 ms later gives a length of
			// sqrt(625+400+384.16) ≈ 37.5, and 37.5/100*10000 ≈ 3754 ≥ 3000, so it is a shake;
			// {0,0,9.8} then {0.5,0.3,9.6} gives about 62, so it is not.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
			if(speed >= SPEED_THRESHOLD) {
				lastUpdateTime = 0;	//一次摇晃只回调一次，下一个读数重新作为起点
				if(onShakeListener != null) {
					onShakeListener.onShake();
				}
				return;
			}
		}
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
