/*
 * Robolectric tests of the main screen. On start it shows the alarms fragment and a navigation
 * drawer with five entries. The menu key opens that drawer, and back closes it without ending the
 * activity.
 */
package com.lorvirio.WakeUpAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.fragments.AlarmsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheAlarmsScreenAndTheFiveDrawerEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof AlarmsFragment);

        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.nav_menu_items);
        // RecyclerView only creates its rows when it is measured and laid out. Before this,
        // getChildAt returns null. A 600 by 2000 pixel box gives the rows room to exist as
        // children.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        assertEquals(5, menu.getAdapter().getItemCount());
        String[] expected = {"Alarms", "Timer", "Stopwatch", "Settings", "Store"};
        // Rows are compared in adapter order, so child i must show entry i.
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], ((TextView) menu.getChildAt(i)).getText().toString());
    }

    /** Presses and releases a key, and lets the drawer's slide run to its end (drawing would step it). */
    private static void press(MainActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The one-second idle runs what the key presses posted. computeScroll then advances the
        // drawer's settling slide, and the last idle runs whatever that step posted in turn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.mDrawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMenuKeyOpensTheDrawerAndBackClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        // The open drawer consumed the back key, so the activity must not finish.
        assertFalse(activity.isFinishing());
    }
}
