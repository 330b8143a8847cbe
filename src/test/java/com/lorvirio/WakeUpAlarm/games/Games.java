/*
 * Shared steps for the game screen tests, which reach them through a static import. fire adds an
 * alarm and an instance to the provider, keeps the instance in the static field, has
 * AlarmStateManager fire it and builds the activity from the intent that starts. preview builds a
 * screen directly without an alarm. state, idle and text read results back. answer, type,
 * solveMath and solveWord read screen text and press buttons. addAccelerometer and shake feed
 * sensor readings. The static fields carry state across calls, so fire must come before refire or
 * state.
 */
package com.lorvirio.WakeUpAlarm.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AlarmStateManager;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the game screen tests. */
final class Games {
    /**
     * The instance fired last. refire and state use its id, and a test may replace it with a
     * reloaded copy.
     */
    static AlarmInstance instance;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fires a new one-time alarm instance of the game through the engine and opens the screen it starts. */
    static <T extends Activity> T fire(Class<T> screen, int game) {
        Alarm alarm = new Alarm(7, 0);
        // The game number decides which screen the engine starts. refire checks that screen
        // against the expected class.
        alarm.game = game;
        Alarm.addAlarm(app().getContentResolver(), alarm);
        instance = AlarmInstance.addInstance(app().getContentResolver(), new AlarmInstance(alarm, System.currentTimeMillis()));
        return refire(screen);
    }

    /** Fires the current instance (again) and opens its screen. */
    static <T extends Activity> T refire(Class<T> screen) {
        AlarmStateManager.setFiredState(app(), instance);
        // getNextStartedActivity takes the intent the firing started, and fails the test if no
        // activity was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the engine's own intent so its extras reach the screen. setup
        // runs create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T preview(Class<T> screen) {
        // The alarm engine is bypassed here, and the screen gets the extras preview=true and
        // difficulty 0.
        Intent intent = new Intent(app(), screen).putExtra("preview", true).putExtra("difficulty", 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static int state() {
        // The row is read again by id, so the result shows what the screen wrote and not the
        // cached instance.
        return AlarmInstance.getInstance(app().getContentResolver(), instance.mId).mAlarmState;
    }

    static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The answer of the shown sum: "(a + b) × m" or "a + b = ". */
    static int answer(Activity a) {
        // For "(3 + 4) × 5" the numbers are {3, 4, 5} and k is 3, giving 35. For "12 + 9 = " k is
        // 2 and the result is 21. The array holds at most three numbers.
        Matcher m = Pattern.compile("\\d+").matcher(text(a, R.id.math_text_task));
        int[] n = new int[3];
        int k = 0;
        while (m.find()) n[k++] = Integer.parseInt(m.group());
        return (n[0] + n[1]) * (k == 3 ? n[2] : 1);
    }

    static void type(Activity a, String digits) {
        for (char c : digits.toCharArray())
            a.findViewById(a.getResources().getIdentifier("math_" + c, "id", a.getPackageName())).performClick();
    }

    /** Solves the three math tasks with the digit buttons. */
    static void solveMath(Activity a) {
        for (int step = 0; step < 3; step++) {
            // Each step types the right answer, then idles 800 ms so the screen shows the next
            // task before the next answer is read.
            type(a, String.valueOf(answer(a)));
            idle(800);
        }
    }

    /**
     * The 18 letter buttons are searched in this order for each letter of the word.
     */
    static final int[] LETTERS = {R.id.wb1, R.id.wb2, R.id.wb3, R.id.wb4, R.id.wb5, R.id.wb6, R.id.wb7, R.id.wb8,
            R.id.wb9, R.id.wb10, R.id.wb11, R.id.wb12, R.id.wb13, R.id.wb14, R.id.wb15, R.id.wb16, R.id.wb17, R.id.wb18};

    /** Types the three shown words with the letter buttons. */
    static void solveWord(Activity a) {
        for (int step = 0; step < 3; step++) {
            // The greedy ".*: " removes everything up to the last ": ", so "Word: CAT" leaves
            // "CAT".
            String word = text(a, R.id.word_text_question).replaceAll(".*: ", "");
            for (char c : word.toCharArray()) {
                for (int id : LETTERS) {
                    // The first button whose text equals the letter is clicked. A repeated letter
                    // clicks the same button again.
                    if (text(a, id).equals(String.valueOf(c))) {
                        a.findViewById(id).performClick();
                        break;
                    }
                }
            }
            idle(800);
        }
    }

    /**
     * Flips on every reading and keeps its value between shake calls, so the z values alternate
     * across calls.
     */
    private static boolean up;

    static void addAccelerometer() {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Registering a shadow sensor lets getDefaultSensor find an accelerometer.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Sends readings that swing by 2.5 g: each reading after the screen's first is one shake. */
    static void shake(int readings) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < readings; i++) {
            // Starting from up false, z runs 25, 0, 25, 0 and so on. Each swing of 25 m/s² is
            // about 2.5 g.
            float z = (up = !up) ? 25f : 0f;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{0f, 0f, z}).build());
        }
    }
}
