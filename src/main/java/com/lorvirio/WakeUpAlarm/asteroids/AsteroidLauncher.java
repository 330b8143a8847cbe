/*
 * Hosts the libGDX asteroid game as the screen shown while an alarm rings. onCreate reads the
 * label, difficulty and preview flag from the intent extras. For a real alarm it also loads the
 * AlarmInstance (whose values replace the extras), lets the window show over the lock screen,
 * registers a receiver for the snooze, dismiss and done broadcasts, and starts in-app billing,
 * whose inventory query decides whether an interstitial ad is loaded and shown after dismissal.
 * Between onResume and onPause, smoothed accelerometer readings can lower the alarm volume. The
 * volume captured in onCreate is restored one second after onPause and after onDestroy. Back
 * snoozes, and finishing dismisses unless the alarm was snoozed; preview mode skips every alarm,
 * billing and volume change.
 */
package com.lorvirio.WakeUpAlarm.asteroids;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.dialogs.ProductListActivity;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AlarmService;
import com.lorvirio.WakeUpAlarm.alarms.AlarmStateManager;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.inappbilling.IabHelper;
import com.lorvirio.WakeUpAlarm.inappbilling.IabResult;
import com.lorvirio.WakeUpAlarm.inappbilling.Inventory;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AsteroidLauncher extends AndroidApplication implements SensorEventListener {

    /**
     * Taken from the extras; when true, no alarm state, receiver, billing or volume change is
     * touched.
     */
    protected boolean preview = false;
    protected int difficulty = 0;
    protected String label = "";
    protected AlarmInstance mInstance;

    // Constants that indicate the reason for the alarm
    public static final String ALARM_SNOOZE_ACTION = "com.lorvirio.WakeUpAlarm.ALARM_SNOOZE";
    public static final String ALARM_DISMISS_ACTION = "com.lorvirio.WakeUpAlarm.ALARM_DISMISS";

    public static final boolean showNative = false;

    // sensor manager
    private SensorManager sensorMan;

    // accelerometer sensor
    private Sensor accelerometer;

    private AudioManager mAudioManager;
    /**
     * The alarm stream volume read in onCreate, which the scheduled tasks write back.
     */
    private int mOriginalVolume;
    /**
     * Low-pass filtered Z acceleration; mLastZGravity holds the previous filtered value for the
     * next reading.
     */
    private float mZGravity;
    private float mLastZGravity;
    private int mIteration;

    /**
     * Static, so it is shared by every instance; its single thread runs the volume-restore tasks
     * one after another.
     */
    private final static ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Set only when a snooze was actually applied; finish reads it so a snoozed alarm is not
     * dismissed as well.
     */
    boolean isSnoozed = false;

    // whether mReceiver has been registered and needs unregistering
    private boolean mReceiverRegistered = false;


    // ALARM NOTIFICATION RECEIVER

    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.v("AlarmActivity - Broadcast Receiver - " + action);

            if (action.equals(ALARM_SNOOZE_ACTION)) {
                snooze();
            }else if (action.equals(ALARM_DISMISS_ACTION)) {
                dismiss();
            } else if (action.equals(AlarmService.ALARM_DONE_ACTION)) {
                // This calls the overridden finish, which dismisses the alarm unless it was
                // snoozed.
                finish();
            } else {
                Log.i("Unknown broadcast in AlarmActivity: " + action);
            }
        }
    };


    /**
     * Snoozes only when the "enable_snooze" preference allows it (true by default); otherwise a
     * toast is shown and isSnoozed stays false, so a later finish still dismisses.
     */
    protected void snooze() {

        if (!preview) {

            final boolean snoozeEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_snooze", true);

            if(snoozeEnabled) {
                isSnoozed = true;
                AlarmStateManager.setSnoozeState(this, mInstance);
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_snooze_disabled, Toast.LENGTH_LONG).show();
            }
        }

    }

    protected void dismiss() {
        if (!preview) {
            AlarmStateManager.setDismissState(this, mInstance);
            // showAd only turns true once the inventory query finishes with neither ad-free nor
            // premium purchase, so no ad follows if billing never completed.
            if(showAd) {
                showInterstitial();
            }

        }
    }

    /**
     * Null when no store package is installed, when setup failed, or after onDestroy; the listener
     * returns early in that case.
     */
    IabHelper mHelper;
    boolean showAd = false;
    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Setup failed or the activity was destroyed before the query answered.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("In-app Query Failure: " + result);
                return;
            }

            Log.d("In-app Query Success: " + result);

            // Either purchase is enough to turn ads off.
            showAd = !(inventory.hasPurchase(ProductListActivity.SKU_AD_FREE) || inventory.hasPurchase(ProductListActivity.SKU_PREMIUM));

            Log.d("User is " + (showAd ? "NOT Ad Free" : "Ad Free"));
            if(showAd) {
                // Create the interstitial.
                mInterstitialAd = new InterstitialAd(AsteroidLauncher.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_dismiss_game));
                // Loading starts right away so the ad may be ready by the time the alarm is
                // dismissed.
                requestNewInterstitial();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sensorMan = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mZGravity = 0;
        mLastZGravity = 0;
        mIteration = 0;

        // understand the data from the callee
        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("label")) {
                label = getIntent().getExtras().getString("label");
            }
            if(getIntent().getExtras().containsKey("difficulty")) {
                // The default is never used here, because the key was checked just above.
                difficulty = getIntent().getExtras().getInt("difficulty", 0);
            }
            if(getIntent().getExtras().containsKey("preview")) {
                preview = getIntent().getExtras().getBoolean("preview", false);
            }
        }

        if(!preview) {

            // Billing is set up only when one of the two store packages is installed; otherwise
            // mHelper stays null and no ad is shown.
            if(isPackageInstalled("com.google.market") || isPackageInstalled("com.android.vending")) {

                // Create the helper, passing it our context and the public key to verify signatures with
                String base64EncodedPublicKey = ProductListActivity.computePublicKey(ProductListActivity.PublicKey);
                mHelper = new IabHelper(this, base64EncodedPublicKey);

                // Start setup. This is asynchronous and the specified listener
                // will be called once setup completes.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {

                        if (result.isSuccess()) {
                            Log.d("Success setting up In-app Billing: " + result);
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } else {
                            Log.d("Problem setting up In-app Billing: " + result);
                            // Clearing it makes the inventory listener and onDestroy skip the
                            // helper.
                            mHelper = null;
                        }
                    }
                });
            } else {
                Log.d("Problem setting up In-app Billing. Noo Google Play store installed");
            }


            // The instance id comes from the intent's data URI.
            long instanceId = AlarmInstance.getId(getIntent().getData());
            mInstance = AlarmInstance.getInstance(getContentResolver(), instanceId);
            if (mInstance == null) {
                Log.v("Error displaying alarm for intent: " + getIntent());
                // The return skips the window flags, the receiver and the game view for an alarm
                // that cannot be loaded.
                finish();
                return;
            } else {
                // get game related settings
                difficulty = mInstance.mGameDifficulty;
                label = mInstance.mLabel;
            }

            Log.v("Displaying alarm for instance: " + mInstance);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Register to get the alarm killed/snooze/dismiss intent.
            IntentFilter filter = new IntentFilter(AlarmService.ALARM_DONE_ACTION);
            filter.addAction(ALARM_SNOOZE_ACTION);
            filter.addAction(ALARM_DISMISS_ACTION);
            registerReceiver(mReceiver, filter);
            // Records the registration so onDestroy unregisters only what was registered.
            mReceiverRegistered = true;
        }

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        RelativeLayout layout = new RelativeLayout(this);

        // initializeForView returns the view that runs the Game at the chosen difficulty, placed
        // inside a plain layout.
        layout.addView(initializeForView(new Game(this, difficulty), cfg));

        setContentView(layout);


    }

    InterstitialAd mInterstitialAd;

    /**
     * The request marks the emulator and two devices named in string resources as test devices.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        // Huawei G620S
                .addTestDevice(getResources().getString(R.string.md5_hash_id_huawei_G620S))
                        // One+ One
                .addTestDevice(getResources().getString(R.string.md5_hash_id_one_plus_one))
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Invoke showInterstitial() when you are ready to display an interstitial.
    public void showInterstitial() {
        // Callers such as the broadcast receiver or the game thread may not be on the UI thread,
        // and showing the ad is posted to it in that case.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            AsteroidLauncher.this.runOnUiThread(new Runnable() {
                public void run(){
                    doShowInterstitial();
                }
            });
        } else {
            doShowInterstitial();
        }
    }

    private void doShowInterstitial() {
        // Nothing is shown if the ad was never created (ads off or billing not finished) or has
        // not loaded yet.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("Interstitial ad is not loaded yet");
        }
    }

    // receive sensor events
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mIteration++;
                // Each reading weighs half against the previous filtered value: from 9.8, a
                // reading of 0 gives 4.9, and a second 0 gives 2.45, which is below the threshold
                // of 4.
                mZGravity = (0.5f * event.values[2]) + (0.5f * mLastZGravity);
                mLastZGravity = mZGravity;
                // With an original volume of 0 there is nothing to lower.
                if(Math.abs(mZGravity) < 4 && mOriginalVolume != 0) {

                    // don't reduce the volume until a few readings have come in
                    if(mIteration > 5) {

                        final String reduceVolumeSetting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("reduce_alarm_volume", DefaultAlarmActivity.DEFAULT_REDUCE_VOLUME);

                        int reduceVolumeSettingValue = Integer.parseInt(reduceVolumeSetting);

                        if (!preview) { // don't do anything in preview mode
                            // The preference is read on every qualifying reading; values other
                            // than 0 and 1 leave the volume unchanged.
                            switch(reduceVolumeSettingValue) {
                                case 0:
                                    // no sound
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
                                    break;
                                case 1:
                                    // a bit of sound
                                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Readings arrive only while the activity is in the foreground; onPause removes the
        // listener.
        sensorMan.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorMan.unregisterListener(this);
        if(!preview) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mOriginalVolume , 0);
                }
            };
            // The original volume is written back one second after pausing, on the shared worker
            // thread.
            worker.schedule(task, 1, TimeUnit.SECONDS);
        }

    }

    @Override
    protected void onStop() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Stopping while the screen is still on finishes the activity, which dismisses the alarm
        // unless snoozed; stopping because the screen went off keeps it.
        boolean isScreenOn = pm.isScreenOn();
        if (isScreenOn) {
            super.finish();
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back snoozes a real alarm instead of leaving; only in preview does it behave normally.
        if (!preview) {
            snooze();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every non-preview finish, including those from the done broadcast and onStop, dismisses
        // unless a snooze was applied.
        if (!preview && !isSnoozed) {
            dismiss(); // dismiss the alarm.
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorMan.unregisterListener(this);

        if(!preview) {
            // Destroy In-App billing stuff
            if (mHelper != null) mHelper.dispose();
            mHelper = null;

            if (mReceiver != null && mReceiverRegistered) {
                unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mOriginalVolume , 0);
                }
            };
            // A second restore task may be queued after the one from onPause; both write the same
            // original volume.
            worker.schedule(task, 1, TimeUnit.SECONDS);

        }
    }

    public final boolean isPackageInstalled(String packagename) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // mapped to false.
            getApplication().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
