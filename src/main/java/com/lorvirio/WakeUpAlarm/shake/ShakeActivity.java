/*
 * Runs the shake challenge that dismisses an alarm: each shake reported by ShakeDetector adds
 * deltaProgress to currentProgress, shown on a non-touchable circular bar and as text. Reaching
 * maxValue dismisses and finishes the activity. Difficulty sets both the threshold passed to
 * updateConfiguration and the step size. Detection and a looping rotation of the phone image start
 * in onResume and stop in onStop; back press also stops detection, and onDestroy releases the
 * detector.
 */
package com.lorvirio.WakeUpAlarm.shake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.alarms.DefaultAlarmActivity;
import com.lorvirio.WakeUpAlarm.games.shake.ShakeDetector;
import com.lorvirio.WakeUpAlarm.widget.CircularSeekBar;
import com.lorvirio.WakeUpAlarm.widget.TextClock;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShakeActivity extends DefaultAlarmActivity implements View.OnClickListener {
    /** A CircularSeekBar which serves as a progress bar. */
    private CircularSeekBar mProgressView;

    /** TextView to display the current progress. */
    private TextView mProgressText;

    /** ImageView with a phone shaking animation. */
    private ImageView mShakeImg;
    private RotateAnimation anim;

    /** The needed change in acceleration to increase the progress. */
    private float shake_gs;
    /**
     * Progress added per shake; with maxValue 100 this takes 20 shakes at difficulty 0 and 50
     * otherwise.
     */
    private int deltaProgress;

    /** The current progress value. */
    private int currentProgress;

    /** The maximum progress that must be passed to dismiss the dialog. */
    private int maxValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);

        // clock
        Utils.setTimeFormat((TextClock) findViewById(R.id.digitalClock), (int) getResources().getDimension(R.dimen.bottom_text_size));
        // end clock

        maxValue = 100;
        deltaProgress = 2;
        currentProgress = 0;

        // With no default case, other difficulty values leave shake_gs at its zero field default
        // and deltaProgress at 2.
        switch(difficulty) {
            case 0:
                shake_gs = 1.0f;
                deltaProgress = 5;
                break;
            case 1:
                shake_gs = 2.0f;
                break;
            case 2:
                shake_gs = 8.0f;
                break;
        }

        TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(this.label);

        mProgressView = (CircularSeekBar) findViewById(R.id.shake_progress);
        mProgressView.setMax(maxValue);
        mProgressView.setIsTouchEnabled(false);

        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressText.setText("0");

        mShakeImg = (ImageView) findViewById(R.id.shake_img);
        // Rocks the image between -8 and 8 degrees about its centre, reversing every 400 ms
        // without end.
        anim = new RotateAnimation(-8, 8,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(400);
        mShakeImg.startAnimation(anim);

        // The guard makes shakes after completion do nothing. Because 100 is a multiple of both 5
        // and 2, progress lands exactly on maxValue and the equality check fires.
        ShakeDetector.create(this, new ShakeDetector.OnShakeListener() {
            @Override
            public void OnShake() {
                if (currentProgress < maxValue) {
                    currentProgress += deltaProgress;

                    if (currentProgress == maxValue) {
                        ShakeActivity.super.dismiss();
                        finish();
                    }

                    mProgressView.setProgress(currentProgress);
                    mProgressText.setText(String.format("%d", currentProgress));
                }
            }
        });

        ShakeDetector.updateConfiguration(shake_gs, 1);
        // The first tutorial stage has no target, and the skip button hides the tutorial directly.
        if(preview) {
            showcaseView = new ShowcaseView.Builder(this)
                    .setContentTitle(getString(R.string.instructions_shake_task_title))
                    .setContentText(getText(R.string.instructions_shake_task_desc))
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
        // Counter 0 highlights the snooze button and relabels the button to done; any later press
        // hides the tutorial.
        if(showcaseView != null) {
            switch(showcaseViewCounter) {
                case 0:
                    showcaseView.setShowcase(new ViewTarget(findViewById(R.id.shake_snooze)), true);
                    showcaseView.setContentTitle(getString(R.string.instructions_shake_snooze_title));
                    showcaseView.setContentText(getText(R.string.instructions_shake_snooze_desc));
                    showcaseView.setButtonText(getString(R.string.done));
                    break;
                default:
                    showcaseView.hide();
            }
            showcaseViewCounter++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Detection and the animation start on every resume and stop in onStop, so shakes are not
        // counted while the screen is hidden.
        ShakeDetector.start();
        mShakeImg.startAnimation(anim);
    }

    /**
     * Snooze goes through onBackPressed, so the detector is stopped before the base class handles
     * it.
     */
    public void shake_snooze(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ShakeDetector.stop();

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // The animation is cleared here because onResume restarts it, keeping start and stop
        // paired.
        ShakeDetector.stop();
        mShakeImg.clearAnimation();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the detector set up in onCreate; onStop has normally stopped it already.
        super.onDestroy();

        ShakeDetector.destroy();
        mShakeImg.clearAnimation();
    }
}
