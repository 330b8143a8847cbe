/*
 * Robolectric tests that fire an alarm instance for each game, drive the screen the alarm engine
 * opens and check the stored instance afterwards. Games.fire records the fired instance in the
 * shared static Games.instance, and state() reads that row back from the content resolver, so
 * every check follows a fire or refire. Delayed steps such as explosions, tile reveals and dialog
 * callbacks run only when a test advances the main looper with idle. Each fire asserts that the
 * started activity is the class the test expects for that game number.
 */
package com.lorvirio.WakeUpAlarm.games;

import static com.lorvirio.WakeUpAlarm.games.Games.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.AsteroidAlarmActivity;
import com.lorvirio.WakeUpAlarm.games.barcode.BarcodeActivity;
import com.lorvirio.WakeUpAlarm.games.math.MathActivity;
import com.lorvirio.WakeUpAlarm.games.memory.MemoryActivity;
import com.lorvirio.WakeUpAlarm.games.memory.MemoryImageAdapter;
import com.lorvirio.WakeUpAlarm.games.shake.ShakeActivity;
import com.lorvirio.WakeUpAlarm.games.word.WordActivity;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The game screens of the game list, each opened by a fired alarm instance. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /**
     * Checks the three effects of a dismissal: the screen is finishing, the stored instance is in
     * DISMISSED_STATE, and the alarm it belongs to, found through mAlarmId, is no longer enabled.
     */
    private static void assertDismissed(android.app.Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(AlarmInstance.DISMISSED_STATE, state());
        assertFalse(Alarm.getAlarm(app().getContentResolver(), instance.mAlarmId).enabled);
    }

    @Test
    public void asteroidDroppedOnTheDismissAreaDismissesAfterTheExplosion() {
        // Game number 0 must start AsteroidAlarmActivity, since fire asserts the started class.
        AsteroidAlarmActivity a = fire(AsteroidAlarmActivity.class, 0);
        View asteroid = a.findViewById(R.id.asteroid_drag);
        // The drag start is dispatched through the root layout before the drop reaches the dismiss
        // area, as in a real drag.
        a.findViewById(R.id.asteroid_alarm_linear_layout).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, asteroid));
        a.findViewById(R.id.dismiss_area).dispatchDragEvent(drag(DragEvent.ACTION_DROP, asteroid));
        // The drop takes the asteroid out of its parent at once, but the screen finishes only
        // after 1000 ms of looper time.
        assertEquals(null, asteroid.getParent());
        assertFalse(a.isFinishing());
        idle(1000);
        assertDismissed(a);
    }

    /**
     * The event sits at (1, 1) and carries the dragged asteroid view as its local state.
     */
    private static DragEvent drag(int action, View asteroid) {
        return DragEventBuilder.newBuilder().setAction(action).setX(1).setY(1).setLocalState(asteroid).build();
    }

    @Test
    public void asteroidSnoozeAreaSnoozesWhileTheLimitAllows() {
        // The limit is stored as the string "1". The first snooze is allowed, and the second,
        // after refiring, leaves the instance in FIRED_STATE.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("snooze_counter", "1").commit();
        AsteroidAlarmActivity a = fire(AsteroidAlarmActivity.class, 0);
        touch(a.findViewById(R.id.snooze_img));
        assertEquals(AlarmInstance.SNOOZE_STATE, state());

        // The instance is reloaded so that refire fires the snoozed row as stored, not the copy
        // held from before the snooze.
        instance = AlarmInstance.getInstance(app().getContentResolver(), instance.mId);
        a = refire(AsteroidAlarmActivity.class);
        touch(a.findViewById(R.id.snooze_img));
        assertEquals(AlarmInstance.FIRED_STATE, state());
    }

    private static void touch(View v) {
        // The arguments are down time 0, event time 0, ACTION_DOWN, x 1, y 1 and meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void asteroidTapStartsOneExplosionForItsDownMoveAndUpEvents() {
        // Each image gets a freshly fired alarm, so the two taps do not share a screen.
        for (int id : new int[]{R.id.snooze_img, R.id.dismiss_img}) {
            ImageView image = (ImageView) fire(AsteroidAlarmActivity.class, 0).findViewById(id);
            touch(image);
            // The drawable set by the down event is kept. The move and up events must leave that
            // same object in place.
            Drawable explosion = image.getDrawable();
            moveAndLift(image);
            assertSame(explosion, image.getDrawable());
        }
    }

    private static void moveAndLift(View v) {
        // The move and up events follow the down event at 10 ms and 20 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void mathSolvedWithTheDigitButtonsDismisses() {
        // Game number 1 is the math screen.
        MathActivity a = fire(MathActivity.class, 1);
        TextView result = (TextView) a.findViewById(R.id.math_text_result);
        String right = String.valueOf(answer(a));
        // Only the last digit of the right answer is changed, raised by one mod 10: "47" becomes
        // "48" and "9" becomes "0".
        String wrong = right.substring(0, right.length() - 1) + (char) ('0' + (right.charAt(right.length() - 1) - '0' + 1) % 10);
        type(a, wrong);
        // A complete wrong answer turns the result text red.
        assertEquals(ContextCompat.getColor(a, R.color.red), result.getCurrentTextColor());
        // Each delete drops the last typed digit. For "48" the first delete leaves "4" and the
        // second leaves "0". A one-digit answer goes to "0" after one delete.
        a.math_deleteOne(null);
        assertEquals(right.length() == 1 ? "0" : right.substring(0, right.length() - 1), result.getText().toString());
        a.math_deleteOne(null);
        assertEquals("0", result.getText().toString());
        // The step counter still reads "1/3", so the wrong answer did not count as a step.
        assertEquals("1/3", text(a, R.id.math_text_step));
        solveMath(a);
        assertDismissed(a);

        // A second fire creates a new alarm and instance, so the snooze check starts from
        // FIRED_STATE.
        a = fire(MathActivity.class, 1);
        a.findViewById(R.id.math_snooze).performClick();
        assertEquals(AlarmInstance.SNOOZE_STATE, state());
    }

    @Test
    public void wordTypedWithTheLetterButtonsDismisses() {
        // Game number 2 is the word screen, solved by reading the shown word and pressing its
        // letter buttons.
        WordActivity a = fire(WordActivity.class, 2);
        solveWord(a);
        assertDismissed(a);
    }

    @Test
    public void shakesFillTheRingAndDismiss() {
        // The sensor is added before fire so the screen finds an accelerometer when it is set up.
        addAccelerometer();
        ShakeActivity a = fire(ShakeActivity.class, 3);
        // Of 11 readings the first is not a shake, so 10 shakes show "50". Ten more readings reach
        // 20 shakes and "100", which dismisses. Games.up carries the alternation across the two
        // calls.
        shake(11);
        assertEquals("50", text(a, R.id.progress_text));
        assertFalse(a.isFinishing());
        shake(10);
        assertEquals("100", text(a, R.id.progress_text));
        assertDismissed(a);
    }

    @Test
    public void memoryPatternTappedDismissesAndAMissShowsItAgain() {
        // Game number 4 is the memory screen, and its grid adapter holds the per-tile states that
        // are read here.
        MemoryActivity a = fire(MemoryActivity.class, 4);
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        MemoryImageAdapter tiles = (MemoryImageAdapter) grid.getAdapter();
        // Touching the start area hides the "touch to start" text and uncovers five tiles, which
        // are covered again after 1000 ms.
        touch(a.findViewById(R.id.memory_layout_start));
        assertEquals(View.GONE, a.findViewById(R.id.touchToStart).getVisibility());
        List<Integer> pattern = uncovered(tiles);
        assertEquals(5, pattern.size());
        idle(1000);
        assertEquals(0, uncovered(tiles).size());

        // The miss is the lowest tile index outside the pattern. For a pattern of {0, 1, 3, 6, 8}
        // it is 2.
        int miss = 0;
        while (pattern.contains(miss)) miss++;
        // The arguments are a null view, the tile position and id 0.
        grid.performItemClick(null, miss, 0);
        assertEquals(MemoryActivity.TILE_MISTAKE, tiles.buttonState[miss]);
        // After a miss and 1600 ms the pattern is shown again. It is read again rather than
        // reused, and the test then waits 1000 ms for it to be covered before tapping.
        idle(1600);
        pattern = uncovered(tiles);
        assertEquals(5, pattern.size());
        idle(1000);

        for (int p : pattern) grid.performItemClick(null, p, 0);
        assertDismissed(a);
    }

    /**
     * Collects the indices of tiles in TILE_UNCOVERED state. With nothing uncovered the list is
     * empty.
     */
    private static List<Integer> uncovered(MemoryImageAdapter tiles) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < tiles.buttonState.length; i++) if (tiles.buttonState[i] == MemoryActivity.TILE_UNCOVERED) l.add(i);
        return l;
    }

    @Test
    public void barcodeFlashTogglesAndAnyScannedCodeDismisses() {
        // Game number 10 is the barcode screen.
        BarcodeActivity a = fire(BarcodeActivity.class, 10);
        ImageView flash = (ImageView) a.findViewById(R.id.barcodeFlash);
        flash.performClick();
        // getCreatedFromResId names the resource behind the flash icon. The first click shows
        // ic_flash_off and the second brings back ic_flash_on.
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // The result text "any", with null bytes, points and format, dismisses, so the code's
        // content is not checked.
        a.handleResult(new Result("any", null, null, null));
        assertDismissed(a);
    }

    @Test
    public void barcodeDeniedCameraShowsTheDialogWhoseOkDismisses() {
        BarcodeActivity a = fire(BarcodeActivity.class, 10);
        // Setup of the screen has already requested the CAMERA permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is reported for request code 0.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work the OK button posted without moving the looper clock.
        idle(0);
        assertDismissed(a);
    }
}
