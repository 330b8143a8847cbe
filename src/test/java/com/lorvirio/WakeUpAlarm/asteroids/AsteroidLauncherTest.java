/*
 * Robolectric tests of the asteroid alarm screen. The screen opens either in preview or for a
 * fired alarm instance. The libGDX game is played by calling its lifecycle and update methods
 * directly, then the tests check dismissing, snoozing, and lowering the alarm volume when the
 * phone is held upright. The activity is built through Robolectric, then start makes the create
 * and resize calls the GL thread would make. step and tapAll then move asteroids and tap them
 * through the input processor the game registered. Instance state is always reloaded from the
 * content resolver, so assertions see what the activity stored.
 */
package com.lorvirio.WakeUpAlarm.asteroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The asteroid alarm screen with its libGDX game; the GL thread never runs here, so the test starts the game itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AsteroidLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // AndroidApplication's static initializer loads libgdx64.so, which this JVM has not
        GdxNativesLoader.disableNativesLoading = true;
    }

    /**
     * Stores a fired instance with only a difficulty set. The returned instance carries the id
     * that launch and state use.
     */
    private AlarmInstance addFiredInstance(int difficulty) {
        AlarmInstance instance = new AlarmInstance();
        instance.mGameDifficulty = difficulty;
        instance.mAlarmState = AlarmInstance.FIRED_STATE;
        return AlarmInstance.addInstance(app.getContentResolver(), instance);
    }

    private int state(AlarmInstance instance) {
        return AlarmInstance.getInstance(app.getContentResolver(), instance.mId).mAlarmState;
    }

    /**
     * The alarm screen finds its instance through the intent's data URI.
     */
    private AsteroidLauncher launch(AlarmInstance instance) {
        Intent intent = new Intent(app, AsteroidLauncher.class).setData(AlarmInstance.getUri(instance.mId));
        return Robolectric.buildActivity(AsteroidLauncher.class, intent).setup().get();
    }

    /** Does what the GL thread does first: create, then the surface size. */
    private static Game start(AsteroidLauncher launcher) {
        Game game = (Game) launcher.getApplicationListener();
        game.create();
        // A 480 by 800 surface. The wrap-around bounds check in the preview test uses these sizes.
        game.resize(480, 800);
        return game;
    }

    /** Moves the first asteroid for 0.1 s and returns how far it went. */
    private static double step(Game game) {
        // Measures the straight-line distance the first asteroid moves in 0.1 s. At difficulty 0
        // that is 4.8 units, or 48 per second. At difficulty 2 it is 14.4, or 144 per second.
        Game.Asteroid a = game.asteroids.get(0);
        float x = a.x, y = a.y;
        game.update(0.1f);
        return Math.hypot(a.x - x, a.y - y);
    }

    /** Taps each asteroid through the input processor the game registered. */
    private static void tapAll(Game game) {
        // Each hit is expected to remove the asteroid at index 0, so the loop ends when the list
        // is empty. A tap reported as a miss fails the assertion.
        while (!game.asteroids.isEmpty()) {
            Game.Asteroid a = game.asteroids.get(0);
            // Coordinates are rounded to whole pixels. The last two arguments are pointer 0 and
            // button 0.
            assertTrue(Gdx.input.getInputProcessor().touchDown(Math.round(a.x), Math.round(a.y), 0, 0));
        }
    }

    @Test
    public void previewOpensAndTappingEveryAsteroidClosesIt() {
        // Preview carries the difficulty in the intent and has no alarm instance behind it.
        Intent intent = new Intent(app, AsteroidLauncher.class).putExtra("preview", true).putExtra("difficulty", 0);
        AsteroidLauncher launcher = Robolectric.buildActivity(AsteroidLauncher.class, intent).setup().get();
        assertFalse(launcher.isFinishing());
        Game game = start(launcher);
        assertEquals(3, game.asteroids.size());
        assertEquals(4.8, step(game), 0.01);
        // asteroids drifting off one edge come back at the other, so they stay reachable
        game.update(100);
        for (Game.Asteroid a : game.asteroids) {
            assertTrue(a.x >= -game.radius && a.x <= 480 + game.radius && a.y >= -game.radius && a.y <= 800 + game.radius);
        }
        // A tap away from every asteroid reports no hit and removes nothing.
        assertFalse(game.touchDown(-200, -200, 0, 0));
        assertEquals(3, game.asteroids.size());
        tapAll(game);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void tappingEveryAsteroidDismissesTheAlarm() {
        AlarmInstance instance = addFiredInstance(2);
        AsteroidLauncher launcher = launch(instance);
        Game game = start(launcher);
        // the difficulty comes from the instance, not from the intent
        assertEquals(8, game.asteroids.size());
        assertEquals(14.4, step(game), 0.01);
        tapAll(game);
        assertTrue(launcher.isFinishing());
        assertEquals(AlarmInstance.DISMISSED_STATE, state(instance));

        // an instance that is gone: the screen closes without a game
        Intent gone = new Intent(app, AsteroidLauncher.class).setData(AlarmInstance.getUri(instance.mId + 100));
        // Only onCreate runs. A missing instance makes the screen finish there, and no game
        // listener is created.
        launcher = Robolectric.buildActivity(AsteroidLauncher.class, gone).create().get();
        assertTrue(launcher.isFinishing());
        assertNull(launcher.getApplicationListener());
    }

    @Test
    public void backSnoozesOnlyWhenSnoozeIsEnabled() {
        AlarmInstance instance = addFiredInstance(0);
        // With snooze off, back leaves the alarm fired and the screen open, and shows a toast
        // instead.
        prefs.edit().putBoolean("enable_snooze", false).commit();
        AsteroidLauncher launcher = launch(instance);
        launcher.onBackPressed();
        assertEquals(AlarmInstance.FIRED_STATE, state(instance));
        assertFalse(launcher.isFinishing());
        assertEquals(app.getString(R.string.toast_snooze_disabled), ShadowToast.getTextOfLatestToast());

        prefs.edit().putBoolean("enable_snooze", true).commit();
        launcher.onBackPressed();
        // The instance is already snoozed before the looper runs the follow-up work.
        assertEquals(AlarmInstance.SNOOZE_STATE, state(instance));
        // the stopped ringing closes the snoozed screen without dismissing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertEquals(AlarmInstance.SNOOZE_STATE, state(instance));
    }

    @Test
    public void liftingThePhoneLowersTheVolumeAsReduceAlarmVolumeSays() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // "0" asks for the alarm volume to drop to 0 on pick-up.
        prefs.edit().putString("reduce_alarm_volume", "0").commit();
        // The sensor manager is taken from the launched activity, so readings reach the listener
        // it registered.
        ShadowSensorManager sensors = shadowOf(launch(addFiredInstance(0)).getSystemService(SensorManager.class));
        SensorEvent upright = SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build();

        // the first five readings change nothing
        for (int i = 0; i < 5; i++) sensors.sendSensorEventToListeners(upright);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The sixth upright reading applies the setting.
        sensors.sendSensorEventToListeners(upright);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        prefs.edit().putString("reduce_alarm_volume", "1").commit();
        // The setting is read again on each reading, so changing it to "1" takes effect on the
        // next event.
        sensors.sendSensorEventToListeners(upright);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // lying flat (gravity along z) keeps the volume, and so does any other setting
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Gravity along z means the phone is lying flat.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        prefs.edit().putString("reduce_alarm_volume", "2").commit();
        // Setting "2" leaves the volume unchanged even for an upright reading.
        sensors.sendSensorEventToListeners(upright);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
