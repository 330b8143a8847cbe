/*
 * Runs a letter-copying challenge that has to be solved before the alarm is dismissed. onCreate
 * picks the word length from the difficulty. set_new_task then gives the eighteen letter buttons
 * random letters and builds the target word from distinct, randomly chosen buttons. Each button
 * click goes through word_letter_onClick, which appends to the shared result string and compares
 * it with result_correct, and word_deleteOne removes the last letter. A full match turns the
 * result green via change_result_color and, after a delay, either starts the next task or
 * dismisses and finishes once step reaches max_step.
 */
package com.lorvirio.WakeUpAlarm.games.word;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

import java.util.Random;

public class WordActivity extends DefaultAlarmActivity {
    //Initiate variables
    Context mycontext;
    TextView text_view_result,text_view_task,text_view_step;
    /**
     * Evaluated per instance after the static BUTTON_IDS array exists, so it holds the button
     * count, 18.
     */
    int button_num = BUTTON_IDS.length;
    /**
     * Letters typed so far for the current task; set_new_task resets it to empty.
     */
    String result = "";
    /**
     * step counts tasks started and is incremented in set_new_task, so the first task is step 1
     * and max_step is the number of words to solve.
     */
    int step = 0,max_step = 3;
    /**
     * Milliseconds a green or red result color lasts before run_changeback restores it;
     * correct_time also delays the next task or the dismissal.
     */
    int correct_time = 750,incorrect_time = 500;

    int num_letter = 3;

    /**
     * Resource ids of the letter buttons; set_new_task relabels every one of them and draws the
     * target letters from them.
     */
    private static final int[] BUTTON_IDS = new int[]{ R.id.wb1, R.id.wb2, R.id.wb3,  R.id.wb4,
            R.id.wb5, R.id.wb6, R.id.wb7,  R.id.wb8,  R.id.wb9, R.id.wb10, R.id.wb11,
            R.id.wb12, R.id.wb13, R.id.wb14, R.id.wb15, R.id.wb16, R.id.wb17, R.id.wb18};

    /**
     * Target word for the current task, concatenated from the labels of num_letter distinct
     * buttons.
     */
    String result_correct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mycontext = getApplicationContext();

        setContentView(R.layout.activity_word);

        //CHANGE THEME COLOR
        findViewById(R.id.word_linear_layout).setBackgroundColor(ColorPickerPreference.getPrimaryBackground(getApplicationContext()));
        Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock),(int) getResources().getDimension(R.dimen.bottom_text_size));

        TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(label);

        // Difficulty 0, 1 and 2 give words of 3, 5 and 7 letters; any other value falls back to 3.
        switch(difficulty) {
            case 0:
                num_letter = 3;
                break;
            case 1:
                num_letter = 5;
                break;
            case 2:
                num_letter = 7;
                break;
            default:
                num_letter = 3;
        }

        text_view_result = (TextView)findViewById(R.id.word_text_result);
        text_view_task = (TextView)findViewById(R.id.word_text_question);
        text_view_step = (TextView)findViewById(R.id.word_text_step);

        // Must come after the three TextViews are looked up, because set_new_task writes into
        // them.
        set_new_task(num_letter);

    }

    @Override
    public void onResume() {
        super.onResume();
        setScreenName("Word");
    }

    //When letter is clicked - add to result, when full result either correct or reset
    public void word_letter_onClick(View v) {
        Button b = (Button)v;
        String old_result = result;
        result = result + b.getText().toString();
        // The match is tested before the length checks, so a correct word is never handled as a
        // full wrong one.
        if (result.equals(result_correct)) {
            text_view_result.setText(result);
            change_result_color(R.color.correct_green,correct_time);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // step was already incremented when this task was set up, so with max_step 3
                    // the third correct word dismisses the alarm.
                    if(step == max_step)
                    {dismiss();
                        finish();
                    }
                    else
                        set_new_task(num_letter);
                }
            };

            handler.postDelayed(r, correct_time);
        }
        else if (result.length() > num_letter)
        {
            // The input was already full length, so the extra letter is discarded and only a red
            // flash is shown. This also catches clicks made during the wait after a correct word,
            // since result_correct plus one letter is too long.
            result = old_result;
            change_result_color(R.color.red,incorrect_time);
        }
        else if (result.length() == num_letter)
        {
            // A full-length wrong word stays on screen and must be shortened with word_deleteOne
            // before another attempt.
            change_result_color(R.color.red,incorrect_time);
            text_view_result.setText(result);
        }
        else
            text_view_result.setText(result);
    }

    public void word_deleteOne(View v)
    {
        Context con = getApplicationContext();
        // Deleting is ignored while the text is green, so a solved word can't be edited during the
        // delay before the next task.
        if(!(text_view_result.getCurrentTextColor() == con.getResources().getColor(R.color.correct_green))) {
            if (result.length() == 1 || result.length() == 0) {
                result = "";
                text_view_result.setText(" ");
            } else {
                result = result.substring(0, result.length() - 1);
                text_view_result.setText(result);
            }
        }
    }

    public void word_snooze(View v) {
        onBackPressed();

    }

    public void set_new_task(int num_letters) {
        //Reset result and text
        result="";
        text_view_result.setText(result);
        String alphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
        // change text of all buttons to random letter
        for(int i : BUTTON_IDS) {
            Button current_button = (Button)findViewById(i);
            // Each letter is drawn independently, so buttons can share a letter and the target
            // word may contain repeats.
            current_button.setText(Character.toString(alphabet.charAt(randInt(0, alphabet.length() - 1))));
        }

        result_correct = "";
        // correct is current buttons permuted and first x elements
        int[] randomperm = getRandomPermutation(button_num);
        for (int i = 0; i < num_letters; i++)
        {
            Button current_button = (Button)findViewById(BUTTON_IDS[randomperm[i]]);
            result_correct += current_button.getText().toString();
        }

        text_view_task.setText(getResources().getString(R.string.rewrite)+": "+result_correct);

        step++;
        text_view_step.setText(getResources().getString(R.string.step)+ " "+step + "/" + max_step);
        text_view_step.setText(step + "/" + max_step);

    }

    public static int randInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns a random permutation of the indices 0 to length - 1.
     *
     * @param length
     *            Number of elements to permute
     */
    public static int[] getRandomPermutation(int length) {

        int[] array = new int[length];
        for (int i=0; i < array.length; i++)
            array[i] = i;

        // Fisher–Yates shuffle: slot i swaps with a random index from i to length - 1. For length
        // 3, i = 0 picks from 0..2, i = 1 from 1..2, and i = 2 can only swap with itself.
        for (int i = 0; i < length; i++) {
            Random r = new Random();
            int ran = i + r.nextInt (length - i);
            int temp = array[i];
            array[i] = array[ran];
            array[ran] = temp;
        }
        return array;
    }

    //Runnable that will change color back to primary color. Will be cancelled by successful entry
    Runnable run_changeback = new Runnable() {
        public void run() {
            // Reads mycontext, which onCreate assigns, so this must only run after onCreate.
            text_view_result.setTextColor(mycontext.getResources().getColor(R.color.primary_foreground));
        }
    };

    //change color of result text
    public void change_result_color(int color_blink,int time) {
        Context con = getApplicationContext();
        // Cancels a restore still pending from an earlier red flash, so the green set below lasts
        // the full correct_time.
        if (color_blink == R.color.correct_green) //If color is success, cancel run_changeback
            text_view_result.removeCallbacks(run_changeback);
        // While the text is green nothing changes, so a red flash from an extra click can't hide a
        // solved word.
        if(text_view_result.getCurrentTextColor() != con.getResources().getColor(R.color.correct_green)) {
            text_view_result.setTextColor(con.getResources().getColor(color_blink));
            text_view_result.postDelayed(run_changeback, time);
        }
    }
}
