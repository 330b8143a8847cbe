package com.lorvirio.WakeUpAlarm;

/**
 * The app's log, under one tag so that its messages can be filtered together.
 */
public class Log {
    public static final String LOGTAG = "WakeUpAlarm";

    public static void d(String message) {
        android.util.Log.d(LOGTAG, message);
    }

    public static void v(String message) {
        android.util.Log.v(LOGTAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(LOGTAG, message);
    }
}
