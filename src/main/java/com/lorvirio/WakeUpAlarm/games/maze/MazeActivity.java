/*
 * Shows the maze game as an alarm screen. onCreate builds the whole layout in code: a
 * RelativeLayout holding the MazeView, and over it a vertical column with a label row showing the
 * inherited label, then a clock. The MazeView constructor casts its context to this activity and
 * at once creates a MazeThread, which measures the screen and builds the game state.
 */
package com.lorvirio.WakeUpAlarm.games.maze;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MazeActivity extends DefaultAlarmActivity
{
    public TextClock textClock;
    boolean is24h;
    Calendar calendar;
    public MazeView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout row0 = new RelativeLayout(this);
        //Initialize all objects
        surfaceView = new MazeView(this, null);
        // Added before the options column, so the RelativeLayout draws the column on top of the
        // game surface.
        row0.addView(surfaceView);
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams optionsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        options.setLayoutParams(optionsLp);
        //Label row above the clock
        RelativeLayout row1 = new RelativeLayout(this);
        RelativeLayout.LayoutParams lprow1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row1.setLayoutParams(lprow1);
        TextView desc = new TextView(this);
        RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLabel.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Padding is in pixels while setTextSize(25) is in scaled pixels, so the label's spacing
        // does not follow the font scale.
        desc.setPadding(30, 30, 30, 30);
        desc.setTextSize(25);
        desc.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        desc.setLayoutParams(lpLabel);
        desc.setText(label);
        desc.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        row1.addView(desc);
        options.addView(row1);
        textClock = new TextClock(this);
        textClock.setFormat12Hour(getText(R.string.main_clock_12_hours_format));
        textClock.setFormat24Hour(getText(R.string.clock_24_hours_format));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textClock.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        TextViewCompat.setTextAppearance(textClock, R.style.biggish_thin);
        textClock.setLayoutParams(lp);
        textClock.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        textClock.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        options.addView(textClock);
        calendar = GregorianCalendar.getInstance();
        is24h = DateFormat.is24HourFormat(getApplicationContext());
        row0.addView(options);
        // The layout is attached only here, after the MazeView and its MazeThread already exist.
        setContentView(row0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only after the first creation.
        this.setScreenName("Crossroads");
    }
}
