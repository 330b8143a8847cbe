/*
 * Serves two SQLite tables, alarms and instances, through the content provider interface. Each
 * call matches its Uri against four patterns and maps the match to a table name. For a Uri ending
 * in a number, it narrows the caller's selection to that row by prepending an _id condition whose
 * value is bound as the first argument. Writes go through the helper's writable database and then
 * notify observers of the Uri. query registers its Uri on the returned cursor for change
 * notifications.
 */
package com.lorvirio.WakeUpAlarm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores alarms ("alarms" table) and their instances ("instances" table) in SQLite.
 * Uris: content://AUTHORITY/alarms[/#] and content://AUTHORITY/instances[/#].
 */
public class AlarmProvider extends ContentProvider {
    /**
     * Authority under which all four Uri patterns are registered; a Uri with any other authority
     * matches none of them.
     */
    public static final String AUTHORITY = "com.lorvirio.WakeUpAlarm";

    /**
     * Match codes returned by sMatcher; the two _ID codes mark Uris ending in a row id, which
     * makes where and args narrow the operation to that one row.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int INSTANCES = 3;
    private static final int INSTANCES_ID = 4;

    /**
     * An unregistered Uri yields NO_MATCH, which table then rejects with IllegalArgumentException.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "alarms", ALARMS);
        // The # wildcard matches only a numeric segment, so alarms/abc matches no pattern.
        sMatcher.addURI(AUTHORITY, "alarms/#", ALARMS_ID);
        sMatcher.addURI(AUTHORITY, "instances", INSTANCES);
        sMatcher.addURI(AUTHORITY, "instances/#", INSTANCES_ID);
    }

    /**
     * Opens alarms.db at schema version 1 and creates both tables when the file is first made.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Flags and settings are INTEGER NOT NULL, so an insert lacking any of enabled, hour,
            // minutes, days, vibrate, game or difficulty fails; label and ringtone may be null.
            db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, enabled INTEGER NOT NULL, hour INTEGER NOT NULL, "
                    + "minutes INTEGER NOT NULL, days INTEGER NOT NULL, vibrate INTEGER NOT NULL, label TEXT, "
                    + "ringtone TEXT, game INTEGER NOT NULL, difficulty INTEGER NOT NULL)");
            // Instance rows hold alarm_id plus copies of the alarm's label, vibrate, ringtone,
            // game and difficulty, with their own time, snooze_counter and state; alarm_id is a
            // plain integer with no foreign key constraint.
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, alarm_id INTEGER NOT NULL, time INTEGER NOT NULL, "
                    + "label TEXT, vibrate INTEGER NOT NULL, ringtone TEXT, game INTEGER NOT NULL, "
                    + "difficulty INTEGER NOT NULL, snooze_counter INTEGER NOT NULL, state INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DbHelper mHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; the file is opened, and created if
        // absent, on the first getReadableDatabase or getWritableDatabase call.
        mHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * The list and single-row codes of a kind share one table; NO_MATCH throws, and query,
     * getType, delete and update pass that exception on to their caller.
     */
    private static String table(int match) {
        switch (match) {
            case ALARMS:
            case ALARMS_ID:
                return "alarms";
            case INSTANCES:
            case INSTANCES_ID:
                return "instances";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    /** Adds "_id = ?" for a Uri with an id; the id goes in as a parameter. */
    private static String where(int match, String selection) {
        // For a list Uri the caller's selection passes through unchanged, and a null selection
        // selects every row. For alarms/7 with "enabled = ?" the result is "_id = ? AND (enabled =
        // ?)"; the parentheses keep an OR in the caller's text from escaping the id test.
        if (match != ALARMS_ID && match != INSTANCES_ID) return selection;
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /**
     * Lines the arguments up with where's placeholders: the Uri's id fills the leading _id slot,
     * followed by the caller's args in order. For alarms/7 with {"1"} the result is {"7", "1"},
     * and with null it is {"7"}.
     */
    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        if (match != ALARMS_ID && match != INSTANCES_ID) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] result = new String[n + 1];
        result[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) System.arraycopy(selectionArgs, 0, result, 1, n);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sMatcher.match(uri);
        Cursor c = mHelper.getReadableDatabase().query(table(match), projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder);
        // Registering the request Uri lets a later notifyChange from insert, update or delete
        // reach this cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int match = sMatcher.match(uri);
        // For instances/3 this yields vnd.android.cursor.item/instances, and for alarms it yields
        // vnd.android.cursor.dir/alarms.
        return (match == ALARMS_ID || match == INSTANCES_ID ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + table(match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sMatcher.match(uri);
        // Only list Uris accept inserts; SQLite assigns the new row's _id.
        if (match != ALARMS && match != INSTANCES) throw new IllegalArgumentException("Cannot insert into " + uri);
        long id = mHelper.getWritableDatabase().insert(table(match), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a missing NOT NULL column, and the
        // caller then gets null instead of a Uri.
        if (id < 0) return null;
        // The row Uri is the list Uri plus the new id, so inserting into alarms with id 12 yields
        // and notifies alarms/12.
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        // A list Uri with a null selection deletes every row of the table.
        int count = mHelper.getWritableDatabase().delete(table(match), where(match, selection),
                args(match, uri, selectionArgs));
        // Observers are notified whatever the count, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        int count = mHelper.getWritableDatabase().update(table(match), values, where(match, selection),
                args(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
