package com.lorvirio.WakeUpAlarm.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AsteroidAlarmActivity;
import com.lorvirio.WakeUpAlarm.games.barcode.BarcodeActivity;
import com.lorvirio.WakeUpAlarm.games.labyrinth.LabyrinthActivity;
import com.lorvirio.WakeUpAlarm.games.match3.Match3Activity;
import com.lorvirio.WakeUpAlarm.games.math.MathActivity;
import com.lorvirio.WakeUpAlarm.games.maze.MazeActivity;
import com.lorvirio.WakeUpAlarm.games.memory.MemoryActivity;
import com.lorvirio.WakeUpAlarm.games.shake.ShakeActivity;
import com.lorvirio.WakeUpAlarm.games.word.WordActivity;

import java.util.Random;

/**
 * One ringing of an alarm at a given time: scheduled, fired, snoozed or dismissed.
 * Stored by {@link AlarmProvider} in the "instances" table; AlarmStateManager creates and changes them.
 */
public final class AlarmInstance {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/instances");

    public static final int SCHEDULED_STATE = 0;
    public static final int FIRED_STATE = 1;
    public static final int SNOOZE_STATE = 2;
    public static final int DISMISSED_STATE = 3;

    static final String[] COLUMNS = {"_id", "alarm_id", "time", "label", "vibrate", "ringtone", "game", "difficulty",
            "snooze_counter", "state"};

    public long mId = -1;
    public long mAlarmId;
    /** Time it rings, in milliseconds (System.currentTimeMillis base). */
    public long mTime;
    public String mLabel = "";
    public boolean mVibrate;
    /** Ringtone; null = default alarm sound. */
    public Uri mRingtone;
    public int mGame;
    public int mGameDifficulty;
    public int mSnoozeCounter;
    public int mAlarmState = SCHEDULED_STATE;

    public AlarmInstance() {
    }

    /** A new instance of the alarm at the given time, copying its label, vibrate, ringtone, game and difficulty. */
    public AlarmInstance(Alarm alarm, long time) {
        mAlarmId = alarm.id;
        mTime = time;
        mLabel = alarm.label;
        mVibrate = alarm.vibrate;
        mRingtone = alarm.alert;
        mGame = alarm.game;
        mGameDifficulty = alarm.difficulty;
    }

    public static Uri getUri(long instanceId) {
        return ContentUris.withAppendedId(CONTENT_URI, instanceId);
    }

    /** The instance id in a Uri made by getUri; -1 for null or a Uri without id. */
    public static long getId(Uri contentUri) {
        if (contentUri == null) return -1;
        try {
            return ContentUris.parseId(contentUri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The instance with this id, or null. */
    public static AlarmInstance getInstance(ContentResolver cr, long instanceId) {
        if (instanceId < 0) return null;
        Cursor c = cr.query(getUri(instanceId), COLUMNS, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? new AlarmInstance(c) : null;
        } finally {
            c.close();
        }
    }

    /** The alarm's instance that is not yet dismissed, or null. */
    public static AlarmInstance getActiveInstance(ContentResolver cr, long alarmId) {
        Cursor c = cr.query(CONTENT_URI, COLUMNS, "alarm_id = ? AND state != ?",
                new String[]{String.valueOf(alarmId), String.valueOf(DISMISSED_STATE)}, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? new AlarmInstance(c) : null;
        } finally {
            c.close();
        }
    }

    public static AlarmInstance addInstance(ContentResolver cr, AlarmInstance instance) {
        instance.mId = ContentUris.parseId(cr.insert(CONTENT_URI, instance.toValues()));
        return instance;
    }

    public static boolean updateInstance(ContentResolver cr, AlarmInstance instance) {
        return cr.update(getUri(instance.mId), instance.toValues(), null, null) == 1;
    }

    public static boolean deleteInstance(ContentResolver cr, long instanceId) {
        return cr.delete(getUri(instanceId), null, null) == 1;
    }

    /** Index of the game value in select_game_values, or -1. */
    public static int getGameIdx(int gameValue, Context context) {
        int[] values = context.getResources().getIntArray(R.array.select_game_values);
        for (int i = 0; i < values.length; i++) if (values[i] == gameValue) return i;
        return -1;
    }

    /** Intent for the game screen of a game value from select_game_values; 9 = random picks a concrete game. */
    public static Intent getGameIntent(int gameValue, Context context) {
        if (gameValue == 9) {
            int[] values = context.getResources().getIntArray(R.array.select_game_values);
            // skip the first (no puzzle) and the last (random) entries
            gameValue = values[new Random().nextInt(values.length - 2) + 1];
        }
        Class<?> screen;
        switch (gameValue) {
            case 1: screen = MathActivity.class; break;
            case 2: screen = WordActivity.class; break;
            case 3: screen = ShakeActivity.class; break;
            case 4: screen = MemoryActivity.class; break;
            case 5: screen = LabyrinthActivity.class; break;
            case 6: screen = MazeActivity.class; break;
            case 7: screen = Match3Activity.class; break;
            case 10: screen = BarcodeActivity.class; break;
            default: screen = AsteroidAlarmActivity.class; break;
        }
        return new Intent(context, screen);
    }

    /** Intent that opens this fired instance's game screen, with the instance Uri as data. */
    public Intent createGameIntent(Context context) {
        Intent i = getGameIntent(mGame, context);
        i.setData(getUri(mId));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        return i;
    }

    AlarmInstance(Cursor c) {
        mId = c.getLong(0);
        mAlarmId = c.getLong(1);
        mTime = c.getLong(2);
        mLabel = c.getString(3);
        mVibrate = c.getInt(4) == 1;
        mRingtone = c.isNull(5) ? null : Uri.parse(c.getString(5));
        mGame = c.getInt(6);
        mGameDifficulty = c.getInt(7);
        mSnoozeCounter = c.getInt(8);
        mAlarmState = c.getInt(9);
    }

    ContentValues toValues() {
        ContentValues v = new ContentValues();
        if (mId != -1) v.put("_id", mId);
        v.put("alarm_id", mAlarmId);
        v.put("time", mTime);
        v.put("label", mLabel == null ? "" : mLabel);
        v.put("vibrate", mVibrate ? 1 : 0);
        if (mRingtone == null) v.putNull("ringtone");
        else v.put("ringtone", mRingtone.toString());
        v.put("game", mGame);
        v.put("difficulty", mGameDifficulty);
        v.put("snooze_counter", mSnoozeCounter);
        v.put("state", mAlarmState);
        return v;
    }

    @Override
    public String toString() {
        return "AlarmInstance{id=" + mId + ", alarmId=" + mAlarmId + ", time=" + mTime + ", state=" + mAlarmState
                + ", snoozes=" + mSnoozeCounter + "}";
    }
}
