package com.lorvirio.WakeUpAlarm.timer;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A countdown timer. Times are taken from SystemClock.elapsedRealtime, so a running timer keeps
 * counting while the app is closed. Each timer is kept in SharedPreferences under "timer_obj_" + id.
 */
public class TimerObj implements Parcelable {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;

    private static final String PREF_PREFIX = "timer_obj_";
    private static final String PREF_NEXT_ID = "timer_next_id";

    public int mTimerId;
    public String mLabel;
    /** Length the timer was set to, in ms. */
    public long mSetupLength;
    /** Time left when the timer was last started, paused or reset, in ms. */
    public long mTimeLeft;
    /** elapsedRealtime of the last start. */
    public long mStartTime;
    public int mState;

    /** A new stopped timer of the given length, with the next free id. */
    public TimerObj(SharedPreferences prefs, long length) {
        mTimerId = prefs.getInt(PREF_NEXT_ID, 0);
        prefs.edit().putInt(PREF_NEXT_ID, mTimerId + 1).apply();
        mLabel = "";
        mSetupLength = mTimeLeft = length;
        mState = STATE_STOPPED;
    }

    private TimerObj() {
    }

    /** Time left now, in ms; never below 0. */
    public long updateTimeLeft() {
        long left = mState == STATE_RUNNING ? mTimeLeft - (SystemClock.elapsedRealtime() - mStartTime) : mTimeLeft;
        return Math.max(0, left);
    }

    public void start() {
        if (mTimeLeft <= 0) mTimeLeft = mSetupLength;
        mStartTime = SystemClock.elapsedRealtime();
        mState = STATE_RUNNING;
    }

    public void pause() {
        mTimeLeft = updateTimeLeft();
        mState = STATE_PAUSED;
    }

    public void reset() {
        mTimeLeft = mSetupLength;
        mState = STATE_STOPPED;
    }

    public void setDone() {
        mTimeLeft = 0;
        mState = STATE_DONE;
    }

    public void writeToSharedPref(SharedPreferences prefs) {
        prefs.edit().putString(PREF_PREFIX + mTimerId,
                mState + ";" + mSetupLength + ";" + mTimeLeft + ";" + mStartTime + ";" + mLabel).apply();
    }

    /** The stored timer with this id, or null. */
    public static TimerObj getTimer(SharedPreferences prefs, int id) {
        return parse(id, prefs.getString(PREF_PREFIX + id, null));
    }

    /** Every stored timer, in order of id. */
    public static List<TimerObj> loadTimersFromSharedPrefs(SharedPreferences prefs) {
        List<TimerObj> timers = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            if (key.startsWith(PREF_PREFIX) && e.getValue() instanceof String) {
                TimerObj t = parse(Integer.parseInt(key.substring(PREF_PREFIX.length())), (String) e.getValue());
                int i = 0;
                while (i < timers.size() && timers.get(i).mTimerId < t.mTimerId) i++;
                timers.add(i, t);
            }
        }
        return timers;
    }

    private static TimerObj parse(int id, String value) {
        if (value == null) return null;
        String[] v = value.split(";", 5);
        TimerObj t = new TimerObj();
        t.mTimerId = id;
        t.mState = Integer.parseInt(v[0]);
        t.mSetupLength = Long.parseLong(v[1]);
        t.mTimeLeft = Long.parseLong(v[2]);
        t.mStartTime = Long.parseLong(v[3]);
        t.mLabel = v[4];
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTimerId);
        dest.writeString(mLabel);
        dest.writeLong(mSetupLength);
        dest.writeLong(mTimeLeft);
        dest.writeLong(mStartTime);
        dest.writeInt(mState);
    }

    public static final Parcelable.Creator<TimerObj> CREATOR = new Parcelable.Creator<TimerObj>() {
        @Override
        public TimerObj createFromParcel(Parcel p) {
            TimerObj t = new TimerObj();
            t.mTimerId = p.readInt();
            t.mLabel = p.readString();
            t.mSetupLength = p.readLong();
            t.mTimeLeft = p.readLong();
            t.mStartTime = p.readLong();
            t.mState = p.readInt();
            return t;
        }

        @Override
        public TimerObj[] newArray(int size) {
            return new TimerObj[size];
        }
    };
}
