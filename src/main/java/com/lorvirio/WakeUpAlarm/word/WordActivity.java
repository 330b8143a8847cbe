/*
 * Runs an alarm-dismissal puzzle: an 18-button grid gets random letters, a target word is built
 * from some of those buttons, and the user must tap it out max_step times before the alarm is
 * dismissed. onCreate picks the word length from difficulty and starts the first task.
 * word_letter_onClick and word_deleteOne edit the shared result string. change_result_color and
 * run_changeback flash the result text and then restore its color. In preview mode, onClick steps
 * a ShowcaseView tutorial through three stages.
 */
package com.lorvirio.WakeUpAlarm.word;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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

public class WordActivity extends DefaultAlarmActivity implements
		View.OnClickListener {

	TextView text_view_result;
	TextView text_view_task;
	TextView text_view_step;

	/**
	 * BUTTON_IDS is static, so it is initialised before this instance field, which makes this 18.
	 */
	int button_num = BUTTON_IDS.length;
	String result = "";
	String result_correct;
	/**
	 * set_new_task increments this, so it is already 1 after onCreate, and the alarm ends once the
	 * word for step max_step is matched.
	 */
	int step = 0;
	int max_step = 3;
	/**
	 * Both values are milliseconds; correct_time also delays the move to the next task.
	 */
	int correct_time = 750;
	int incorrect_time = 500;
	Context mycontext;
	int num_letter = 3;
	private ShowcaseView showcaseView;
	private int showcaseViewCounter = 0;
	private static final int[] BUTTON_IDS = { R.id.wb1, R.id.wb2, R.id.wb3,
			R.id.wb4, R.id.wb5, R.id.wb6, R.id.wb7, R.id.wb8, R.id.wb9,
			R.id.wb10, R.id.wb11, R.id.wb12, R.id.wb13, R.id.wb14, R.id.wb15,
			R.id.wb16, R.id.wb17, R.id.wb18 };

	// Listener used to change back to regular color
	Runnable run_changeback = new Runnable() {
		@Override
		public void run() {
			text_view_result.setTextColor(mycontext.getResources().getColor(
					R.color.primary_foreground));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// now set layout
		mycontext = getApplicationContext();
		setContentView(R.layout.word_activity);
		Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock),
                (int) getResources().getDimension(R.dimen.bottom_text_size));
		TextView tv = (TextView) findViewById(R.id.alertTitle);
		tv.setText(label);
		// Difficulty 0, 1 and 2 give 3, 5 and 7 letters, and any other value gives 3. The count
		// must not exceed the 18 buttons, because set_new_task picks that many distinct buttons.
		switch (difficulty) {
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
			break;
		}

		text_view_result = (TextView) findViewById(R.id.word_text_result);
		text_view_task = (TextView) findViewById(R.id.word_text_question);
		text_view_step = (TextView) findViewById(R.id.word_text_step);
		// Must follow the findViewById calls above, since set_new_task writes to all three
		// TextViews.
		set_new_task(num_letter);

		if (preview) {
			showcaseView = new ShowcaseView.Builder(this)
					.setContentTitle(
							getString(R.string.instructions_word_task_title))
					.setContentText(
							getText(R.string.instructions_word_task_desc))
					.setTarget(new ViewTarget(text_view_task))
					.withNewStyleShowcase().setOnClickListener(this)
					.blockAllTouches().build();
			showcaseView.setButtonText(getString(R.string.next));

			// Pins the skip button to the bottom-start corner of the showcase; tapping it hides
			// the tutorial at any stage.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_START);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			int margin = (int) getResources().getDimension(
					R.dimen.button_margin);
			params.setMargins(margin, margin, margin, margin);

			Button skipButton = (Button) LayoutInflater.from(this).inflate(
					R.layout.showcase_button, null);
			skipButton.setLayoutParams(params);
			skipButton.setText(getText(R.string.skip));
			skipButton.setBackgroundColor(getResources().getColor(
					R.color.primary_background_even_darker));
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showcaseView.hide();
				}
			});

			showcaseView.addView(skipButton);
		}
	}

	@Override
	public void onClick(View v) {
		if (showcaseView != null) {
			// Counter 0 moves the highlight to the letter grid, 1 moves it to the snooze button
			// and relabels the button, and any later tap hides the showcase.
			switch (showcaseViewCounter) {
			case 0:
				showcaseView.setShowcase(
						new ViewTarget(findViewById(R.id.words_area)), true);
				showcaseView.setContentTitle(getString(R.string.instructions_word_table_title));
				showcaseView.setContentText(getText(R.string.instructions_word_table_desc));
				break;
			case 1:
				showcaseView.setShowcase(
						new ViewTarget(findViewById(R.id.word_snooze)), true);
				showcaseView.setContentTitle(getString(R.string.instructions_word_snooze_title));
				showcaseView.setContentText(getText(R.string.instructions_word_snooze_desc));
				showcaseView.setButtonText(getString(R.string.done));
				break;
			default:
				showcaseView.hide();
				break;
			}
			showcaseViewCounter++;
		}
	}

	/**
	 * Matching compares strings, not buttons, so a repeated letter on any button counts. Example:
	 * target "QWE" and result "QW"; tapping E gives "QWE", which flashes green and schedules the
	 * next task after 750 ms.
	 */
	public void word_letter_onClick(View v) {
		Button b = (Button) v;
		String old_result = result;
		result += b.getText().toString();
		if (result.equals(result_correct)) {
			text_view_result.setText(result);
			change_result_color(R.color.correct_green, correct_time);
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// After the final task the alarm is dismissed and the activity closed;
					// otherwise a new word is dealt.
					if (step == max_step) {
						dismiss();
						finish();
					} else {
						set_new_task(num_letter);
					}
				}
			};
			handler.postDelayed(r, correct_time);

		} else if (result.length() > num_letter) {
			result = old_result;
			change_result_color(R.color.red, incorrect_time);

		} else if (result.length() == num_letter) {
			change_result_color(R.color.red, incorrect_time);
			text_view_result.setText(result);
		} else {
			text_view_result.setText(result);
		}
	}

	public void word_deleteOne(View v) {
		Context context = getApplicationContext();
		// Deleting is ignored while the text is green, so a matched word can't be changed during
		// the delay before the next task.
		if (text_view_result.getCurrentTextColor() != context.getResources()
				.getColor(R.color.correct_green)) {
			if ((result.length() == 1) || (result.length() == 0)) {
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
		result = "";
		text_view_result.setText(result);
		// Each button gets an independently chosen letter, so duplicates across the grid are
		// possible.
		String alphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
        for (int id:BUTTON_IDS) {
            Button button = (Button) findViewById(id);
            button.setText(Character.toString(alphabet.charAt(randInt(0, alphabet.length() - 1))));
        }
		result_correct = "";
		// The permutation picks num_letters distinct buttons, and their letters in permutation
		// order form the target. Example: perm starting 4, 0, 9 gives the letters of wb5, wb1 and
		// wb10.
		int[] randomperm = getRandomPermutation(button_num);
		for (int i = 0; i < num_letters; i++) {
            Button button = (Button) findViewById(BUTTON_IDS[randomperm[i]]);
			result_correct += button.getText().toString();
		}
		text_view_task.setText(getResources().getString(R.string.rewrite)
				+ ": " + result_correct);
		step++;
		text_view_step.setText(getResources().getString(R.string.step) + " "
				+ step + "/" + max_step);
		text_view_step.setText(step + "/" + max_step);
	}

	public static int randInt(int min, int max) {
		Random rand = new Random();
		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Shuffles 0..length-1 by swapping each index i with a random index in [i, length). Example:
	 * for length 3, i=0 swaps with 0, 1 or 2.
	 */
	public static int[] getRandomPermutation(int length) {
		int[] array = new int[length];
		int i;
		for (i = 0; i < array.length; i++) {
			array[i] = i;
		}
		for (i = 0; i < length; i++) {
			Random r = new Random();
			int ran = i + r.nextInt(length - i);
			int temp = array[i];
			array[i] = array[ran];
			array[ran] = temp;
		}
		return array;
	}

	public void change_result_color(int color_blink, int time) {
		Context context = getApplicationContext();
		// A green flash cancels any pending restore from an earlier red flash, so the red-timed
		// restore can't shorten the green.
		if (color_blink == R.color.correct_green) {
			text_view_result.removeCallbacks(run_changeback);
		}
		// While the text is green, no new flash is applied or scheduled.
		if (text_view_result.getCurrentTextColor() != context.getResources()
				.getColor(R.color.correct_green)) {
			text_view_result.setTextColor(context.getResources().getColor(
					color_blink));
			text_view_result.postDelayed(run_changeback, time);
		}
	}
}
