/*
 * Runs the arithmetic challenge that dismisses an alarm: the user must solve max_step addition
 * tasks in a row by tapping digit buttons, with the operand range picked from the inherited
 * difficulty. onCreate sets up the views and poses the first task. After that, math_number_onClick
 * builds the typed answer in result on each tap and checks it against result_correct. A correct
 * answer turns the result green and, after correct_time ms, either poses the next task through
 * set_new_task or dismisses and finishes. The result view's text color is shared state:
 * change_result_color and run_changeback set it, and math_deleteOne and change_result_color read
 * it to tell whether a correct answer is pending.
 */
package com.lorvirio.WakeUpAlarm.math;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.widget.TextClock;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Random;

public class MathActivity extends DefaultAlarmActivity implements View.OnClickListener{

    Context mycontext;
    TextView text_view_result;
    TextView text_view_task;
	TextView text_view_step;
    /**
     * Typed answer as decimal digits; "0" is the empty placeholder, so the first digit replaces it
     * instead of being appended.
     */
    String result = "0";
    /**
     * Inclusive operand bounds; the difficulty switch in onCreate always overwrites these initial
     * values.
     */
    int min = 0;
    int max = 10;
    int step = 0; // step 3 is max_step ( exit after )
    int max_step = 3;
    int result_correct; // answer
    int correct_time = 750; // time for color change in ms
    int incorrect_time = 500; // time for color change in ms


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mycontext = getApplicationContext();
        setContentView(R.layout.math_activity);
        // clock
        Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));

        // Operand ranges per difficulty, giving sums in 0..38, 40..98, 100..198, or 0..198 for any
        // other value.
        switch(difficulty) {
        case 0:
            min = 0;
            max = 19;
            break;
        case 1:
            min = 20;
            max = 49;
            break;
        case 2:
            min = 50;
            max = 99;
            break;
        default:
            min = 0;
            max = 99;
        }


        TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(this.label);

        // math activity
    

		text_view_result = (TextView) this.findViewById(R.id.math_text_result);
        text_view_task = (TextView) this.findViewById(R.id.math_text_task);

		text_view_step = (TextView) this.findViewById(R.id.math_text_step);

        
        // Poses the first task, which also raises step from 0 to 1.
        set_new_task(min,max);

        if(preview) {
            showcaseView = new ShowcaseView.Builder(this)
                    .setContentTitle(getString(R.string.instructions_math_task_title))
                    .setContentText(getText(R.string.instructions_math_task_desc))
                    .setTarget(new ViewTarget(text_view_task))
                    .withNewStyleShowcase()
                    .setOnClickListener(this)
                    .blockAllTouches()
                    .build();
            showcaseView.setButtonText(getString(R.string.next));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int margin = (int) getResources().getDimension(R.dimen.button_margin);
            params.setMargins(margin, margin, margin, margin);

            Button skipButton = (Button) LayoutInflater.from(this).inflate(R.layout.showcase_button, null);
            skipButton.setLayoutParams(params);
            skipButton.setText(getText(R.string.skip));
            skipButton.setBackgroundColor(getResources().getColor(R.color.primary_background_even_darker));

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showcaseView.hide();
                }
            });
            showcaseView.addView(skipButton);
        }
    }

    private ShowcaseView showcaseView;
    private int showcaseViewCounter = 0;
    @Override
    public void onClick(View v) {
        // Each press of the showcase button advances one stage: counter 0 highlights the number
        // table, 1 highlights snooze and relabels the button to done, and any later press hides
        // the tutorial.
        if(showcaseView != null) {
            switch(showcaseViewCounter) {
                case 0:
                    showcaseView.setShowcase(new ViewTarget(findViewById(R.id.numbers_table)), true);
                    showcaseView.setContentTitle(getString(R.string.instructions_math_table_title));
                    showcaseView.setContentText(getText(R.string.instructions_math_table_desc));
                    break;
                case 1:
                    showcaseView.setShowcase(new ViewTarget(findViewById(R.id.math_snooze)), true);
                    showcaseView.setContentTitle(getString(R.string.instructions_math_snooze_title));
                    showcaseView.setContentText(getText(R.string.instructions_math_snooze_desc));
                    showcaseView.setButtonText(getString(R.string.done));
                    break;
                default:
                    showcaseView.hide();
            }
            showcaseViewCounter++;
        }
    }



    /**
     * Appends the button's digit, then picks the outcome by comparing the length of result with
     * the digit count of the correct answer. For 7 + 8, tapping 1 shows "1". Tapping 6 then gives
     * "16", which has two digits but is wrong, so it blinks red and stays shown. Tapping 5 next
     * would give "165", longer than 15, so result reverts to "16" with another red blink.
     */
    public void math_number_onClick(View v) { // number on click
        int res_length = String.valueOf(result_correct).length();

        Button b = (Button) v;
        String old_result = result;
        // A zero value means nothing is typed yet, so the digit replaces the placeholder, which
        // also prevents leading zeros.
        if(Integer.parseInt(result) > 0)
            result=result+b.getText().toString(); // string concatenate..
        else
            result=b.getText().toString();

        if(Integer.parseInt(result)==result_correct) { // if = correct, change color to green and set new task
            text_view_result.setText(result);
			change_result_color(R.color.correct_green, correct_time);
            // The next step waits correct_time ms, as long as the green blink; step equals
            // max_step only after the last task is posed, so three correct answers are needed.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
              public void run() {
                  if(step == max_step)
                  {
                      MathActivity.super.dismiss();
                      finish();
                  } else
                    set_new_task(min,max); // new task after given time
              }
            };
            handler.postDelayed(r, correct_time);
        } else if(result.length() > res_length) {
            result = old_result;
			change_result_color(R.color.red, incorrect_time); // do nothing, just change color for "incorrect_time"
        }
        else if(result.length() == res_length) {
			change_result_color(R.color.red, incorrect_time);
            text_view_result.setText(result); // it comes here when incorrect, but display it and go on as before...
        }
        else {
            text_view_result.setText(result);
        }
    }

    /**
     * Ignored while the result is green, so a correct answer can't be edited during the pause;
     * removing the only digit restores the "0" placeholder.
     */
    public void math_deleteOne(View v) { // delete one number in result
        Context context = getApplicationContext();
        if(text_view_result.getCurrentTextColor() != context.getResources().getColor(R.color.correct_green)) {
            if(result.length() == 1)
                result="0";
            else
                result = result.substring(0, result.length()-1); // string cutting to cut down one char
            text_view_result.setText(result);
        }
    }

    public void math_snooze(View v) {
        onBackPressed();
    }

    /**
     * Draws both operands from [minn, maxx], stores their sum as the expected answer, clears the
     * typed answer and advances the step shown as step/max_step.
     */
    public void set_new_task(int minn, int maxx) { // set new numbers for task and result

        int task_a = randInt(minn, maxx);
        int task_b = randInt(minn, maxx);
        result_correct = task_a + task_b;

        text_view_task.setText(task_a+" + "+task_b+" = ");
        result="0";
        text_view_result.setText(result);
		
		step++;
		text_view_step.setText((step)+"/"+max_step);
    }

    /**
     * For min 20 and max 49, nextInt(30) yields 0..29, which is shifted to 20..49.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt will return a pseudo random int in the range [min, max]
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Restores the normal color; mycontext is read only when this runs, after onCreate has set it.
     */
    Runnable run_changeback = new Runnable() {
            public void run() {
                text_view_result.setTextColor(mycontext.getResources().getColor(R.color.primary_foreground));
            }
        };

    /**
     * Sets color_blink and schedules run_changeback after time ms, unless the text is already
     * green, so red blinks never cover a correct answer. Green first drops pending resets from
     * earlier red blinks so they can't cut the green pause short.
     */
    public void change_result_color(int color_blink, int time) {
        Context context = getApplicationContext();

        if(color_blink==R.color.correct_green)
        {
            text_view_result.removeCallbacks(run_changeback);
        }

        if(text_view_result.getCurrentTextColor() != context.getResources().getColor(R.color.correct_green)) {
            text_view_result.setTextColor(context.getResources().getColor(color_blink));
            text_view_result.postDelayed(run_changeback, time); // change back to the foreground color after time ( in ms)
        }

    }

}
