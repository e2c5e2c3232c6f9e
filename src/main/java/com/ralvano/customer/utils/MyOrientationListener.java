/*
 * Reports the phone's heading in degrees from the orientation sensor. start registers this object
 * with the SensorManager at UI rate, and stop unregisters it. onSensorChanged forwards the first
 * sensor value to the callback set through setOnOrientationListener.
 */
package com.ralvano.customer.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听，回调手机朝向（度）
 */
public class MyOrientationListener implements SensorEventListener {
    private final SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    /**
     * Last heading that was reported. It starts at 0, so the first reading is forwarded only if it
     * differs from 0 by more than one degree.
     */
    private float lastX;

    public MyOrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // 变化超过1度才回调
        if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
            lastX = x;
            onOrientationListener.onOrientationChanged(x);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
