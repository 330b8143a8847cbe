/*
 * Opens the tutorial pager screen. It checks that a half-page swipe moves the current-page dot and
 * blends the background halfway between two page colours, that the last page hides skip and shows
 * done, and that done or skip finishes the screen. Robolectric's shadow canvas records the circles
 * the indicator draws, which gives the dot's position.
 */
package com.lorvirio.WakeUpAlarm.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.viewpagerindicator.TutorialViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialViewPagerTest {

    /** x of the indicator's current-page dot, which it draws last. */
    private static float dotX(View indicator) {
        // A fresh shadow canvas records only this draw, so the last circle in its history is the
        // current-page dot.
        Canvas c = new Canvas();
        indicator.draw(c);
        return shadowOf(c).getDrawnCircle(shadowOf(c).getCirclePaintHistoryCount() - 1).centerX;
    }

    private static int background(TutorialViewPager a) {
        // The background must be a ColorDrawable, whose colour is compared directly.
        return ((ColorDrawable) a.findViewById(R.id.background_layout).getBackground()).getColor();
    }

    @Test
    public void swipingMovesTheIndicatorAndBlendsTheBackgroundAndTheLastPageShowsDone() {
        TutorialViewPager a = Robolectric.buildActivity(TutorialViewPager.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        View indicator = a.findViewById(R.id.indicator);
        View skip = a.findViewById(R.id.tutorial_skip_button), done = a.findViewById(R.id.tutorial_done_button);
        // The pager has five pages, numbered 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());
        float first = dotX(indicator);
        // A zero width would make the half-page drag below move nothing.
        assertTrue(pager.getWidth() > 0);

        pager.beginFakeDrag();
        // Dragging left by half the width puts the pager halfway from page 0 to page 1.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int c0 = ContextCompat.getColor(a, R.color.defaultCustomColor), c1 = ContextCompat.getColor(a, R.color.tutorial_alarm_list_expanded);
        // At offset 0.5 the background is ArgbEvaluator's midpoint between the page 0 and page 1
        // colours.
        assertEquals(new ArgbEvaluator().evaluate(0.5f, c0, c1), background(a));
        // half is the dot's shift for half a page.
        float half = dotX(indicator) - first;
        assertTrue(half > 0);
        pager.endFakeDrag();

        pager.setCurrentItem(4, false);
        // Page 4 is four pages, or eight half-pages, from page 0, so the dot lies 8 × half from
        // its start, within one pixel.
        assertEquals(8 * half, dotX(indicator) - first, 1f);
        assertEquals(ContextCompat.getColor(a, R.color.tutorial_features), background(a));
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(a.isFinishing());

        // A second, fresh activity checks that skip finishes the screen from the first page.
        a = Robolectric.buildActivity(TutorialViewPager.class).setup().get();
        a.findViewById(R.id.tutorial_skip_button).performClick();
        assertTrue(a.isFinishing());
    }
}
