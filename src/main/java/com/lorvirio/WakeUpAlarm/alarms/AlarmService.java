/*
 * Runs as a foreground service that rings one alarm instance at a time. startAlarm sends the
 * instance as a content Uri, with the screen intent as an extra. onStartCommand reloads the
 * instance, stops any earlier ringing, posts the notification through startForeground and then
 * starts sound and vibration. stopAlarm is static and reaches the live service through sService.
 * It stops the player only when the ids match, but always cancels the vibration and the
 * notification and sends ALARM_DONE.
 */
package com.lorvirio.WakeUpAlarm.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

/**
 * Rings a fired alarm instance: its ringtone in a loop on the alarm stream, vibration if set, and a notification
 * whose Snooze and Dismiss actions reach the open alarm screen. When the ringing stops it broadcasts ALARM_DONE.
 */
public class AlarmService extends Service {
    public static final String ALARM_DONE_ACTION = "com.lorvirio.WakeUpAlarm.ALARM_DONE";
    public static final String CHANNEL_ID = "alarm";
    /**
     * With repeat index 0 in onStartCommand the pattern loops until cancelled: 500 ms off, 500 ms
     * on.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};

    // the running service, so that a stop from the alarm screen reaches its player
    private static AlarmService sService;

    /**
     * The instance now ringing, or null; stopAlarm compares its id, and onStartCommand keeps the
     * service alive while it is set.
     */
    private AlarmInstance mInstance;
    private MediaPlayer mPlayer;

    /** Starts ringing the fired instance; its notification opens the given game screen. */
    public static void startAlarm(Context context, AlarmInstance instance, Intent screen) {
        // Only the instance id travels, in the data Uri, so onStartCommand reloads its current
        // state from the provider.
        ContextCompat.startForegroundService(context, new Intent(context, AlarmService.class)
                .setData(AlarmInstance.getUri(instance.mId)).putExtra(Intent.EXTRA_INTENT, screen));
    }

    /** Stops the ringing, the vibration and the notification of the instance, and broadcasts ALARM_DONE. */
    public static void stopAlarm(Context context, AlarmInstance instance) {
        // A stop for instance 5 while instance 6 rings leaves the player running; the steps below
        // still run.
        if (sService != null && sService.mInstance != null && sService.mInstance.mId == instance.mId) {
            sService.stopRinging();
            context.stopService(new Intent(context, AlarmService.class));
        }
        stopVibration(context, instance);
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId(instance));
        context.sendBroadcast(new Intent(ALARM_DONE_ACTION).setPackage(context.getPackageName()));
    }

    /** Stops the vibration only; the ringtone goes on. */
    public static void stopVibration(Context context, AlarmInstance instance) {
        ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).cancel();
    }

    private static int getNotificationId(AlarmInstance instance) {
        // Instance 7 gets 0x4a000 + 7; startForeground and the cancel in stopAlarm must use this
        // same id to address one notification.
        return 0x4a000 + (int) instance.mId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an id with no stored instance, leaves instance null.
        AlarmInstance instance = intent == null ? null
                : AlarmInstance.getInstance(getContentResolver(), AlarmInstance.getId(intent.getData()));
        if (instance == null) {
            Log.v("AlarmService: no instance for " + intent);
            // Stops only when nothing is ringing, so an empty start cannot end another instance's
            // alarm.
            if (mInstance == null) stopSelf();
            return START_NOT_STICKY;
        }
        // A second fire replaces the first: its player is released before the new one is made.
        stopRinging();
        mInstance = instance;
        startForeground(getNotificationId(instance),
                buildNotification(instance, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)));
        play(instance.mRingtone);
        if (instance.mVibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, 0);
        }
        return START_NOT_STICKY;
    }

    private void play(Uri ringtone) {
        // The chosen ringtone, or a playlist's first track, is tried first and the default alarm
        // sound second; null entries are skipped.
        Uri[] sources = {firstTrack(ringtone), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)};
        for (Uri source : sources) {
            if (source == null) continue;
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(this, source);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                player.setLooping(true);
                player.prepare();
                player.start();
                // mPlayer is set only once start has succeeded; if both sources fail, nothing
                // plays and it stays null.
                mPlayer = player;
                return;
            } catch (Exception e) {
                Log.d("Cannot play " + source + ": " + e);
                // A failed player is released before the next source is tried.
                player.release();
            }
        }
    }

    /** A playlist plays its first track; any other Uri plays as it is. */
    private Uri firstTrack(Uri ringtone) {
        // Null, and any Uri not under the playlists Uri, come back unchanged.
        if (ringtone == null || !ringtone.toString().startsWith(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.toString()))
            return ringtone;
        // Reads the member audio ids of the playlist whose id ends the Uri, in play order.
        Cursor c = getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(ringtone)),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (c == null) return null;
        try {
            // An empty playlist gives null, as does a null cursor above, so play falls back to the
            // default sound.
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    private Notification buildNotification(AlarmInstance instance, Intent screenIntent) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Using the instance id as request code keeps the PendingIntents of different instances
        // apart.
        int code = (int) instance.mId;
        // FLAG_UPDATE_CURRENT puts the newest screen intent's extras into an existing
        // PendingIntent with the same code.
        PendingIntent screen = PendingIntent.getActivity(this, code, screenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable);
        // Snooze and dismiss share the request code but differ in action, so they stay separate
        // PendingIntents.
        PendingIntent snooze = PendingIntent.getBroadcast(this, code,
                new Intent(DefaultAlarmActivity.ALARM_SNOOZE_ACTION).setPackage(getPackageName()), immutable);
        PendingIntent dismiss = PendingIntent.getBroadcast(this, code,
                new Intent(DefaultAlarmActivity.ALARM_DISMISS_ACTION).setPackage(getPackageName()), immutable);
        String title = TextUtils.isEmpty(instance.mLabel) ? getString(R.string.default_alarm_label) : instance.mLabel;
        // The time is formatted by the device's 12/24-hour setting, and the full-screen intent
        // shows the game screen over the lock screen.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_nav_alarm)
                .setContentTitle(title)
                .setContentText(android.text.format.DateFormat.getTimeFormat(this).format(instance.mTime))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .addAction(0, getString(R.string.alarm_snooze), snooze)
                .addAction(0, getString(R.string.alarm_dismiss), dismiss)
                .build();
    }

    /**
     * Leaves the player alone when none is set; clearing mInstance means a later stopAlarm no
     * longer matches this instance.
     */
    private void stopRinging() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mInstance = null;
    }

    @Override
    public void onDestroy() {
        stopRinging();
        // Clears the static only if it still points to this service.
        if (sService == this) sService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
