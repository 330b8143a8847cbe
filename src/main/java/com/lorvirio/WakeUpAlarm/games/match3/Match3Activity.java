/*
 * Alarm activity for the match-3 game, extending DefaultAlarmActivity and building its whole
 * layout in code. A Match3View fills a RelativeLayout, and a vertical overlay drawn over it holds
 * a row with the label and score, a clock, and a message line. GameState writes scoreText and
 * msgText through runOnUiThread and, once the score table is done, calls dismiss() and finish() on
 * this activity.
 */
package com.lorvirio.WakeUpAlarm.games.match3;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Match3Activity extends DefaultAlarmActivity {

    /**
     * Clock shown under the label and score row, using the 12- or 24-hour format strings set in
     * onCreate.
     */
    public TextClock textClock;

    public Match3View surfaceView;

    Calendar calendar;

    boolean is24h;

    /* Score */
    public TextView scoreText;

    /**
     * Starts empty; GameState sets it to the victory message when the target score is reached.
     */
    public TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        // Added first so every later child of the RelativeLayout draws over the game view.
        surfaceView = new Match3View(this, null);
        relativeLayout.addView(surfaceView);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(llp);

        // A RelativeLayout row so the label can sit at the start edge and the score at the end
        // edge.
        RelativeLayout relativeLayoutHorizontal = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutHorizontal.setLayoutParams(rlp);

        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_START);
        tv.setPadding(30,30,30,30);
        tv.setTextSize(25);
        tv.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        tv.setLayoutParams(rlp1);
        // label comes from DefaultAlarmActivity.
        tv.setText(this.label);
        tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        relativeLayoutHorizontal.addView(tv);

        scoreText = new TextView(this);
        scoreText.setPadding(30,30,30,30);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_END);
        scoreText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        scoreText.setTextSize(25);
        scoreText.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        scoreText.setLayoutParams(rlp2);
        scoreText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        // Shown until GameState's first update writes "score/target".
        scoreText.setText("0/0");
        relativeLayoutHorizontal.addView(scoreText);
        linearLayout.addView(relativeLayoutHorizontal);

        textClock = new TextClock(this);
        textClock.setFormat12Hour(getText(R.string.main_clock_12_hours_format));
        textClock.setFormat24Hour(getText(R.string.clock_24_hours_format));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textClock.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        TextViewCompat.setTextAppearance(textClock, R.style.biggish_thin);
        textClock.setLayoutParams(lp);
        textClock.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        textClock.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        linearLayout.addView(textClock);

        /* Calendar and the 24h format preference */
        calendar = GregorianCalendar.getInstance();

        // Read from the system's 24-hour setting when the activity is created.
        is24h = DateFormat.is24HourFormat(getApplicationContext());

        msgText = new TextView(this);
        msgText.setPadding(30,30,30,30);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgText.setLayoutParams(lp1);
        msgText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        msgText.setTextSize(25);
        msgText.setTextColor(ContextCompat.getColor(this, R.color.primary_foreground));
        msgText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        msgText.setText("");
        linearLayout.addView(msgText);

        // The overlay is added after the game view so it is drawn over it.
        relativeLayout.addView(linearLayout);
        setContentView(relativeLayout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is reported through the inherited setScreenName on every resume.
        setScreenName("BreakfastCrush");


    }
}
