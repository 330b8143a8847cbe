/*
 * Shake-to-dismiss alarm game: each shake reported by ShakeDetector adds deltaProgress to a
 * counter shown on a circular bar and as text, and reaching maxValue dismisses the alarm and
 * finishes the activity. Difficulty sets the detector threshold shake_gs and the step size. A
 * rocking image animation runs alongside, and onDestroy releases the detector.
 */
package com.lorvirio.WakeUpAlarm.games.shake;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.widget.CircularSeekBar;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

public class ShakeActivity extends DefaultAlarmActivity {
	
	private CircularSeekBar mProgressView;
	private TextView mProgressText;
	
	private int currentProgress;
	private int maxValue;
	private int deltaProgress;
	private ImageView mShakeImg;
	private RotateAnimation anim;
	
	private float shake_gs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_shake);
		
		int backgroundColor = ColorPickerPreference.getPrimaryBackground(getApplicationContext());
		findViewById(R.id.shake_linear_layout).setBackgroundColor(backgroundColor);
		Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));

        maxValue=100;
        deltaProgress=2;
        currentProgress=0;

        // Example: difficulty 0 uses threshold 1 and steps of 5, so 20 shakes reach 100;
        // difficulties 1 and 2 keep steps of 2 and need 50 shakes, with thresholds 2 and 8. Any
        // other value leaves shake_gs at 0.
        switch(difficulty){
		  case (0):
			  shake_gs = 1;
	        	deltaProgress=5;
			  break;
		  case (1):
			  shake_gs = 2;
			  break;
		  case (2):
			  shake_gs = 8;
			  break;
		  default:
			  break;
	  };

	 	TextView tv = (TextView) findViewById(R.id.alertTitle);
	 	tv.setText(label);

        mProgressView = (CircularSeekBar) findViewById(R.id.shake_progress);
        mProgressView.setMax(maxValue);
        mProgressView.setIsTouchEnabled(false);
        
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressText.setText("0");

		mShakeImg = (ImageView) findViewById(R.id.shake_img);
		
			// Rocks the image between -8 and 8 degrees around its centre, easing out over 400 ms
			// per swing and reversing without end.
			anim = new RotateAnimation(-8, 8, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(400);
			mShakeImg.startAnimation(anim);

        ShakeDetector.create(this, new ShakeDetector.OnShakeListener() {
			@Override
			public void OnShake() {
				// The guard stops counting once the goal is met; 100 is a multiple of both 5 and
				// 2, so the equality check is hit exactly rather than skipped over.
				if (currentProgress<maxValue){
					currentProgress+=deltaProgress;
					if (currentProgress==maxValue){
						dismiss();
						finish();
					}
					mProgressView.setProgress(currentProgress);
					mProgressText.setText(String.format("%d",currentProgress));
				}
			}
        });

    	ShakeDetector.updateConfiguration(shake_gs, 1);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The detector and the animation run between onResume and onStop, and onDestroy releases
	    // the detector.
	    ShakeDetector.start();
	    mShakeImg.startAnimation(anim);
	    setScreenName("Shake");
	}
	
	/**
	 * Routes to onBackPressed, which only runs the default back handling.
	 */
	public void shake_snooze(View v) {
		onBackPressed();
	}


	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}	

	@Override
	protected void onStop() {
		// Stops the detector first so no shake updates the views after they leave the screen;
		// onResume starts the detector and the animation again.
		ShakeDetector.stop();
		mShakeImg.clearAnimation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShakeDetector.destroy();
		mShakeImg.clearAnimation();
	}
}
