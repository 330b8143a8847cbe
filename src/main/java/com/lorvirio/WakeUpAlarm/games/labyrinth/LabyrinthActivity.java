/*
 * Builds the screen in code, not from a layout file. A RelativeLayout takes the maze view first,
 * then the label and the clock, so each later child is drawn on top of the earlier ones. In
 * preview mode, a showcase overlay blocks every touch on the maze until its button is pressed, and
 * onClick then hides it.
 */
package com.lorvirio.WakeUpAlarm.games.labyrinth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.widget.TextClock;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Alarm task screen: the maze surface with the alarm label and a large clock drawn over it. label,
 * preview and the difficulty read by GameState come from DefaultAlarmActivity.
 */
public class LabyrinthActivity extends DefaultAlarmActivity implements View.OnClickListener {

    LabyrinthView surfaceView;
    public TextClock textClock;
    Calendar calendar;
    boolean is24h;
    private ShowcaseView showcaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // This view is added first, so every later child of the RelativeLayout is drawn over the
        // maze.
        surfaceView = new LabyrinthView(this, null);

        //Adds surface view
        relativeLayout.addView(surfaceView);

        //Adds the alarm label
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_TOP);
        // setPadding takes pixels while setTextSize takes scaled pixels, so the spacing and the
        // text scale differently across screen densities.
        tv.setPadding(30,30,30,30);
        tv.setTextSize(25);
        tv.setTextColor(getResources().getColor(R.color.primary_foreground));
        tv.setLayoutParams(lp);
        tv.setText(label);
        tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        relativeLayout.addView(tv);

        //Adds the clock to the screen
        textClock = new TextClock(this);
        textClock.setFormat12Hour(getText(R.string.main_clock_12_hours_format));
        textClock.setFormat24Hour(getText(R.string.clock_24_hours_format));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With a MATCH_PARENT width, this gravity centres the time across the whole screen,
        // whatever the length of its text.
        textClock.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // setMargins takes pixels, so this offset does not scale with screen density.
        lp1.setMargins(0, 120, 0, 0);
        textClock.setTextSize(100);
        textClock.setLayoutParams(lp1);
        textClock.setTextColor(getResources().getColor(R.color.primary_foreground));
        textClock.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        relativeLayout.addView(textClock);

        calendar = GregorianCalendar.getInstance();
        // The setting is read only once, here, so a change to the device's 24-hour setting while
        // the screen is open does not reach is24h.
        is24h = DateFormat.is24HourFormat(getApplicationContext());

        setContentView(relativeLayout);

        //In preview mode instructions are provided
        if (preview) {
            // The builder registers this activity as the click listener, so a press on the
            // showcase button arrives in onClick below.
            showcaseView = new ShowcaseView.Builder(this)
                    .setContentTitle(getString(R.string.instructions_labyrinth_task_title))
                    .setContentText(getText(R.string.instructions_labyrinth_task_desc))
                    .withNewStyleShowcase()
                    .setOnClickListener(this)
                    .blockAllTouches()
                    .build();
            showcaseView.setButtonText(getString(R.string.done));
        }
    }

    @Override
    public void onClick(View v) {
        // showcaseView is built only in preview mode, so outside it the field stays null.
        if (showcaseView != null){
            showcaseView.hide();
        }
    }

}
