package com.lorvirio.WakeUpAlarm.games.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and calls OnShake each time the acceleration has changed by more
 * than the threshold (in g) between two readings, shakeCount times. One detector serves the
 * screen that created it last.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void OnShake();
    }

    private static ShakeDetector sInstance;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final OnShakeListener mListener;
    private float mThresholdGs = 1f;
    private int mShakeCount = 1;
    private int mShakes;
    private float[] mLast;

    private ShakeDetector(Context context, OnShakeListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mListener = listener;
    }

    /** Returns false when the device has no accelerometer. */
    public static boolean create(Context context, OnShakeListener listener) {
        destroy();
        sInstance = new ShakeDetector(context, listener);
        return sInstance.mAccelerometer != null;
    }

    /** gs: change in acceleration, in g, that counts as a shake; shakeCount: shakes per OnShake. */
    public static void updateConfiguration(float gs, int shakeCount) {
        if (sInstance == null) return;
        sInstance.mThresholdGs = gs;
        sInstance.mShakeCount = shakeCount;
        sInstance.mShakes = 0;
    }

    public static void start() {
        if (sInstance != null && sInstance.mAccelerometer != null) {
            sInstance.mLast = null;
            sInstance.mSensorManager.registerListener(sInstance, sInstance.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void stop() {
        if (sInstance != null && sInstance.mSensorManager != null) sInstance.mSensorManager.unregisterListener(sInstance);
    }

    public static void destroy() {
        stop();
        sInstance = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (mLast != null) {
            float dx = v[0] - mLast[0], dy = v[1] - mLast[1], dz = v[2] - mLast[2];
            double change = Math.sqrt(dx * dx + dy * dy + dz * dz) / SensorManager.GRAVITY_EARTH;
            if (change > mThresholdGs && ++mShakes >= mShakeCount) {
                mShakes = 0;
                mListener.OnShake();
            }
        }
        mLast = new float[]{v[0], v[1], v[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
