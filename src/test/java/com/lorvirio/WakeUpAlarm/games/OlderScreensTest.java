/*
 * Uses Games.preview, so no alarm instance exists. These screens are judged only by finishing,
 * never by state(). Each tutorial is stepped through or skipped before the shared solvers run, and
 * the tutorial's hiding is given 1000 ms of looper time.
 */
package com.lorvirio.WakeUpAlarm.games;

import static com.lorvirio.WakeUpAlarm.games.Games.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.math.MathActivity;
import com.lorvirio.WakeUpAlarm.shake.ShakeActivity;
import com.lorvirio.WakeUpAlarm.word.WordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older math, shake and word screens in preview: their tutorial steps through and hides, and solving closes them. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * The tutorial is taken as the last child of the content frame, where it lies on top of the
     * screen.
     */
    private static ShowcaseView tutorial(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        return (ShowcaseView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Clicks the tutorial's button steps times: it stays up until the last click. */
    private static void stepThrough(View.OnClickListener a, ShowcaseView tutorial, int steps) {
        assertTrue(tutorial.isShowing());
        for (int i = 1; i < steps; i++) {
            // The activity is the tutorial's click listener, so onClick with a null view stands
            // for one button press.
            a.onClick(null);
            assertTrue(tutorial.isShowing());
        }
        a.onClick(null);
        // The final click hides the tutorial only after looper time passes.
        idle(1000);
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void mathTutorialStepsThroughAndSolvingCloses() {
        MathActivity a = preview(MathActivity.class);
        // The math tutorial has three steps.
        stepThrough(a, tutorial(a), 3);
        solveMath(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wordTutorialSkipHidesAndSolvingCloses() {
        WordActivity a = preview(WordActivity.class);
        ShowcaseView tutorial = tutorial(a);
        // The skip button is the tutorial's last child, and its text is checked against
        // R.string.skip.
        View skip = tutorial.getChildAt(tutorial.getChildCount() - 1);
        assertEquals(a.getString(R.string.skip), ((android.widget.Button) skip).getText().toString());
        skip.performClick();
        idle(1000);
        assertFalse(tutorial.isShowing());
        solveWord(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shakeTutorialStepsThroughAndShakingCloses() {
        addAccelerometer();
        ShakeActivity a = preview(ShakeActivity.class);
        // The shake tutorial has two steps.
        stepThrough(a, tutorial(a), 2);
        // 21 readings give 20 shakes, since the first reading does not count.
        shake(21);
        assertTrue(a.isFinishing());
    }
}
