/*
 * Runs an arithmetic challenge that must be solved to stop the alarm. onCreate picks number ranges
 * from the inherited difficulty and shows the first task. Each digit button feeds
 * math_number_onClick, which builds the typed answer in result and checks it against
 * result_correct. A correct answer turns the result green and, after correct_time, either loads
 * the next task or, once step has reached max_step, dismisses the alarm and finishes. Colour
 * blinks are undone by the shared run_change_back runnable; while the text is green, digit taps
 * leave the entry unchanged and deletion is skipped.
 */
package com.lorvirio.WakeUpAlarm.games.math;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.util.Random;

public class MathActivity extends DefaultAlarmActivity { 
	/**
	 * Digits typed so far; "0" stands for an empty entry, so the next digit replaces it instead of
	 * being appended.
	 */
	String result = "0";
	TextView text_view_result;
	TextView text_view_task;
	TextView text_view_step;
	Context myContext; 
	/**
	 * Answer to the current task, (a + b) × m, set by set_new_task.
	 */
	int result_correct;
	/**
	 * Inclusive ranges for the two addends and the multiplier; onCreate overwrites these defaults
	 * from difficulty.
	 */
	int min = 0;
	int max = 10;
	int mult_min = 1;
	int mult_max = 2;
	/**
	 * set_new_task increments this, so it is 1 during the first task; solving a task while it
	 * equals max_step ends the challenge, giving three tasks in all.
	 */
	int step = 0;
	int max_step = 3;

	//Set time
	int correct_time = 750;
	int incorrect_time = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = getApplicationContext();
		setContentView(R.layout.activity_math);
		
        int color = ColorPickerPreference.getPrimaryBackground(getApplicationContext());
        color = ColorPickerPreference.changeColorByFactor(color, 0.95f);
        findViewById(R.id.math_linear_layout).setBackgroundColor(color);
		
		Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));
		
		// Easy gives answers up to (9 + 9) × 2 = 36, medium up to (19 + 19) × 3 = 114, and hard up
		// to (39 + 39) × 5 = 390; any other value falls back to easy.
		switch (difficulty) {
		case 0:
			min = 1;
			max = 9;
			mult_min = 2;
			mult_max = 2;
			break;
		case 1:
			min = 11;
			max = 19;
			mult_min = 2;
			mult_max = 3;
			break;
		case 2:
			min = 21;
			max = 39;
			mult_min = 3;
			mult_max = 5;
			break;
		default:
			min = 1;
			max = 9;
			mult_min = 2;
			mult_max = 2;
			break;
		}
		
		TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(label);

		//Result
		text_view_result = (TextView) findViewById(R.id.math_text_result);
		//Task
		text_view_task = (TextView) findViewById(R.id.math_text_task);
		//Step
		text_view_step = (TextView) findViewById(R.id.math_text_step);
		
		set_new_task(min,max,mult_min,mult_max);
	}

   @Override
    public void onResume() {
        super.onResume();

        setScreenName("Math");
    }

	public void math_number_onClick(View view) {
		// The answer's digit count bounds how long the entry may grow; for 36 it is 2.
		int res_length = String.valueOf(result_correct).length();
		Button b = (Button) view;
		String old_result = result;
		// A value of 0 means nothing is typed yet, so the digit replaces it and no leading zero
		// appears.
		if (Integer.parseInt(result) > 0) {
			result = result + b.getText().toString();
		} else {
			result = b.getText().toString();
		}
		if (Integer.parseInt(result) == result_correct) {
			text_view_result.setText(result);
			change_result_color(R.color.correct_green, correct_time);
			// The next task or the dismissal waits the same correct_time as the green blink, so
			// the correct answer stays visible until then.
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					if (step == max_step) {
					dismiss();
					finish();
					} else {
						set_new_task(min,max,mult_min,mult_max);
					}
				}
			};
			handler.postDelayed(r, correct_time);
		} else if (result.length() > res_length) {
			result = old_result;
			change_result_color(R.color.red, incorrect_time);
		} else if (result.length() == res_length) {
			change_result_color(R.color.red, incorrect_time);
			text_view_result.setText(result);
		} else {
			text_view_result.setText(result);
		}
	}

	public void math_deleteOne(View view) {
		Context context = getApplicationContext();
		// Deletion is ignored while the text is green, during the pause after a correct answer;
		// removing the only remaining digit resets the entry to "0".
		if (text_view_result.getCurrentTextColor() != ContextCompat.getColor(context,
				R.color.correct_green)) {
			if (result.length() == 1) {
				result = "0";
			} else {
				result = result.substring(0, result.length() - 1);
			}
			text_view_result.setText(result);
		}
	}

	public void math_snooze(View view) {
		onBackPressed();
	}

	public void set_new_task(int minn, int maxx, int mult_min, int mult_max) {
		// Example: a = 4, b = 7 and m = 2 show "(4 + 7) × 2" and expect 22.
		int task_a = randInt(minn,maxx);
		int task_b = randInt(minn,maxx);
		int task_m = randInt(mult_min,mult_max);
		result_correct = (task_a + task_b) * task_m;
		
		text_view_task.setText("(" + task_a + " + " + task_b + ") " + "\u00D7 " + task_m);
		
		// The entry is reset and the counter advanced here, so every task, including the first,
		// moves the step/max_step display.
		result = "0";
		text_view_result.setText(result);
		step++;
		text_view_step.setText(step + "/" + max_step );
	}

	public static int randInt(int min,int max) {
	    Random rand = new Random();
	    // Both bounds are inclusive: for 1..9 this is nextInt(9) + 1, giving 1 to 9.
	    return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * A single shared instance, so that a pending colour reset can be removed from the view's
	 * queue.
	 */
	Runnable run_change_back = new Runnable() {
		public void run() {
			text_view_result.setTextColor(ContextCompat.getColor(myContext,
					R.color.primary_foreground));
		}
	};

	public void change_result_color(int color_blink, int time) {
		Context context = getApplicationContext();
		// A correct answer cancels a pending reset left by an earlier red blink, which would
		// otherwise cut the green short.
		if (color_blink == R.color.correct_green) {
			text_view_result.removeCallbacks(run_change_back);

		}
		// While green is showing, no other colour is applied, so a red blink can't override a
		// correct answer.
		if (text_view_result.getCurrentTextColor() != ContextCompat.getColor(context,
				R.color.correct_green)) {
			text_view_result.setTextColor(ContextCompat.getColor(context,
					color_blink));
			text_view_result.postDelayed(run_change_back, time);
		}
	}

}
