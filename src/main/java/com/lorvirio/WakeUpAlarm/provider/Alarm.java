package com.lorvirio.WakeUpAlarm.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm as the user sets it: time, repeat days, vibrate, label, ringtone, game and difficulty.
 * Stored by {@link AlarmProvider} in the "alarms" table. After a change, call
 * AlarmStateManager.scheduleAlarm(context, alarm) so that its next instance is (re)scheduled.
 */
public final class Alarm implements Parcelable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarms");

    static final String[] COLUMNS = {"_id", "enabled", "hour", "minutes", "days", "vibrate", "label", "ringtone",
            "game", "difficulty"};

    public long id = -1;
    public boolean enabled = true;
    public int hour;
    public int minutes;
    /** Repeat days, index 0 = Monday ... 6 = Sunday (as DaysDialogFragment hands them over). None set = one-time alarm. */
    public boolean[] repeatDays = new boolean[7];
    public boolean vibrate = true;
    public String label = "";
    /** Ringtone to play; null = the default alarm sound. */
    public Uri alert;
    /** Game value from select_game_values (9 = random). */
    public int game;
    public int difficulty;

    public Alarm(int hour, int minutes) {
        this.hour = hour;
        this.minutes = minutes;
    }

    /** True when at least one repeat day is set. */
    public boolean isRepeating() {
        for (boolean d : repeatDays) if (d) return true;
        return false;
    }

    /** Uri of one alarm row. */
    public static Uri getUri(long alarmId) {
        return ContentUris.withAppendedId(CONTENT_URI, alarmId);
    }

    /** Inserts the alarm, sets its id and returns it. */
    public static Alarm addAlarm(ContentResolver cr, Alarm alarm) {
        Uri uri = cr.insert(CONTENT_URI, alarm.toValues());
        alarm.id = ContentUris.parseId(uri);
        return alarm;
    }

    /** Writes the alarm's fields to its row; true if a row was changed. */
    public static boolean updateAlarm(ContentResolver cr, Alarm alarm) {
        return cr.update(getUri(alarm.id), alarm.toValues(), null, null) == 1;
    }

    /** The alarm with this id, or null. */
    public static Alarm getAlarm(ContentResolver cr, long alarmId) {
        Cursor c = cr.query(getUri(alarmId), COLUMNS, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? new Alarm(c) : null;
        } finally {
            c.close();
        }
    }

    /** All alarms, ordered by time. */
    public static List<Alarm> getAlarms(ContentResolver cr) {
        List<Alarm> result = new ArrayList<>();
        Cursor c = cr.query(CONTENT_URI, COLUMNS, null, null, "hour, minutes");
        if (c == null) return result;
        try {
            while (c.moveToNext()) result.add(new Alarm(c));
        } finally {
            c.close();
        }
        return result;
    }

    Alarm(Cursor c) {
        id = c.getLong(0);
        enabled = c.getInt(1) == 1;
        hour = c.getInt(2);
        minutes = c.getInt(3);
        int days = c.getInt(4);
        for (int i = 0; i < 7; i++) repeatDays[i] = (days & (1 << i)) != 0;
        vibrate = c.getInt(5) == 1;
        label = c.getString(6);
        alert = c.isNull(7) ? null : Uri.parse(c.getString(7));
        game = c.getInt(8);
        difficulty = c.getInt(9);
    }

    ContentValues toValues() {
        ContentValues v = new ContentValues();
        if (id != -1) v.put("_id", id);
        v.put("enabled", enabled ? 1 : 0);
        v.put("hour", hour);
        v.put("minutes", minutes);
        int days = 0;
        for (int i = 0; i < 7; i++) if (repeatDays[i]) days |= 1 << i;
        v.put("days", days);
        v.put("vibrate", vibrate ? 1 : 0);
        v.put("label", label == null ? "" : label);
        if (alert == null) v.putNull("ringtone");
        else v.put("ringtone", alert.toString());
        v.put("game", game);
        v.put("difficulty", difficulty);
        return v;
    }

    protected Alarm(Parcel p) {
        id = p.readLong();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        p.readBooleanArray(repeatDays);
        vibrate = p.readInt() == 1;
        label = p.readString();
        alert = p.readParcelable(Uri.class.getClassLoader());
        game = p.readInt();
        difficulty = p.readInt();
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeBooleanArray(repeatDays);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeParcelable(alert, flags);
        p.writeInt(game);
        p.writeInt(difficulty);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
