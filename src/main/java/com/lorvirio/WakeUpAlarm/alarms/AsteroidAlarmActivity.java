/*
 * Runs an alarm screen where a slowly spinning asteroid image is dragged onto a dismiss or snooze
 * target, or either target is tapped, to end the alarm. onCreate builds the layout, works out once
 * whether snoozing is allowed, and attaches touch listeners to the asteroid and both targets, plus
 * one drag listener for each drop area. A hit on a target swaps its icon for an explosion frame
 * animation, and checkIfAnimationDone polls it on the main thread until its last frame shows, then
 * dismisses or calls onBackPressed. The listeners share the dropped flag, snoozeEnabled, the
 * rotation and the background colour through the activity's fields.
 */
package com.lorvirio.WakeUpAlarm.alarms;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.Utils;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.widget.TextClock;

public class AsteroidAlarmActivity extends DefaultAlarmActivity {

    private final static String IMAGE_VIEW_TAG = "Asteroid";
    private ImageView dismissIm, snoozeIm;
    /**
     * dropped is set once the asteroid lands on a target and is never reset, so later drag-ended
     * events keep the explosion instead of restoring the plain icon.
     */
    private boolean dropped, snoozeEnabled;
    private RotateAnimation anim ;
    private int primaryBackground;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.asteroid_alarm);

        // Kept in a field because the drag listener repaints every drop area with this same colour
        // on each enter, exit and end event.
        primaryBackground = ColorPickerPreference.getPrimaryBackground(getApplicationContext());

        //Set layout background color
        findViewById(R.id.asteroid_alarm_linear_layout).setBackgroundColor(primaryBackground);

        TextClock digitalClock = (TextClock) findViewById(R.id.digitalClock);
        // getDimension returns a float pixel size, which the cast truncates before it is passed
        // on.
        Utils.setTimeFormat(digitalClock, (int) getResources().getDimension(R.dimen.bottom_text_size));

        TextView tv = (TextView) findViewById(R.id.alertTitle);
        tv.setText(label);

        dropped = false;

        dismissIm = (ImageView) findViewById(R.id.dismiss_img);
        snoozeIm = (ImageView) findViewById(R.id.snooze_img);


        // In preview, snoozing is always allowed and the snooze counter is not read.
        if(preview){
            snoozeEnabled = true; //Set snooze to true
        }else {
            //Snooze is allowed while there is no limit or the limit isn't reached yet
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String snoozeLimitString = prefs.getString("snooze_counter", "-1");
            int snoozeLimit = Integer.parseInt(snoozeLimitString);
            // With the default "-1" there is no limit. With a limit of 3, a counter of 2 gives 3 -
            // 2 = 1 > 0, so snooze is enabled, while a counter of 3 gives 0 and disables it. A
            // stored value that is not an integer makes parseInt throw here.
            snoozeEnabled = (snoozeLimit == -1 || snoozeLimit - mInstance.mSnoozeCounter > 0);
        }

        ImageView asteroid = (ImageView) findViewById(R.id.asteroid_drag);
        // The tag becomes the drag's clip label and text in MyTouchListener, so it must be set
        // before the first touch, since toString is called on it there.
        asteroid.setTag(IMAGE_VIEW_TAG);
        asteroid.setOnTouchListener(new MyTouchListener());


        dismissIm.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap acts on its down event alone, so its move and up events start nothing more.
                if (event.getAction() != MotionEvent.ACTION_DOWN) return true;

                dismissIm.setImageResource(R.drawable.explosion_anim);
                final AnimationDrawable frameAnimation =
                        (AnimationDrawable) dismissIm.getDrawable();
                frameAnimation.setCallback(dismissIm);
                frameAnimation.setVisible(true, false);
                frameAnimation.start();

                checkIfAnimationDone(frameAnimation, false);

                return true;
            }
        });

        snoozeIm.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) return true;

                // When the limit is used up, a tap skips the explosion and calls onBackPressed at
                // once.
                if(snoozeEnabled) {
                    snoozeIm.setImageResource(R.drawable.explosion_anim);
                    final AnimationDrawable frameAnimation =
                            (AnimationDrawable) snoozeIm.getDrawable();
                    frameAnimation.setCallback(snoozeIm);
                    frameAnimation.setVisible(true, false);
                    frameAnimation.start();

                    checkIfAnimationDone(frameAnimation, true);
                }else{
                    onBackPressed();
                }

                return true;
            }
        });


        // One turn every 10 seconds about the view's centre, with constant speed and no end.
        // 0.5f is half the view's own size.
        anim = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(10000);
        // The same animation object is restarted on the asteroid whenever a drop puts it back into
        // view.
        asteroid.startAnimation(anim);

        // Each area gets its own listener, but they all act on the activity's fields. Returning
        // true for ACTION_DRAG_STARTED keeps each area receiving the later events of that drag.
        findViewById(R.id.topLinear).setOnDragListener(new MyDragListener());
        findViewById(R.id.bottomLinear).setOnDragListener(new MyDragListener());
        findViewById(R.id.snooze_area).setOnDragListener(new MyDragListener());
        findViewById(R.id.dismiss_area).setOnDragListener(new MyDragListener());
        findViewById(R.id.asteroid_area).setOnDragListener(new MyDragListener());

    }

    public void onResume(){
        super.onResume();
        setScreenName("NoProblem");
    }

    /**
     * The snoozeIt flag picks the ending: true leads to onBackPressed, false to dismiss() followed
     * by finish().
     */
    private void checkIfAnimationDone(final AnimationDrawable frameAnimation, final boolean snoozeIt){
        //Until the animationDrawable reaches its last frame, check again after 1/10 second.
        //Then snooze or dismiss the alarm.
        if(!preview && snoozeIt){
            // Outside preview, snoozing does not wait for the explosion, so the animation started
            // by the caller is cut short.
            onBackPressed();
        }else {
            int timeBetweenChecks = 100;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The current frame is compared by identity with the last frame. For example,
                    // with 8 frames the polling stops once getCurrent() returns getFrame(7), about
                    // every 100 ms until then.
                    if (frameAnimation.getCurrent()
                            != frameAnimation.getFrame(frameAnimation.getNumberOfFrames() - 1)) {
                        checkIfAnimationDone(frameAnimation, snoozeIt);
                    } else {
                        if(snoozeIt){
                            onBackPressed();
                        }else {
                            dismiss();
                            finish();
                        }
                    }
                }
            }, timeBetweenChecks);
        }
    }

    private final class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch event, not only a down, starts a new drag, and the cast assumes the tag is
            // a CharSequence.
            ClipData.Item item = new ClipData.Item((CharSequence)view.getTag());

            String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
            ClipData dragData = new ClipData(view.getTag().toString(),
                    mimeTypes,
                    item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

            // The asteroid itself is passed as the local state, so ACTION_DROP can get it back
            // through getLocalState. Flags of 0 keep the drag inside this window.
            view.startDrag(dragData,
                    myShadow,
                    view,
                    0
            );

            // The asteroid is hidden while dragged, so only the shadow moves. Each drop branch
            // either removes it or makes it visible and restarts the rotation.
            view.clearAnimation();

            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Areas are told apart by comparing v by identity against fresh findViewById
                    // results, so the listener class needs no field of its own.
                    if(v == (findViewById(R.id.snooze_area))){
                        snoozeIm.setImageResource(R.drawable.ic_asteroid_snooze_broken);
                    }
                    if(v == (findViewById(R.id.dismiss_area))){
                        dismissIm.setImageResource(R.drawable.ic_asteroid_wakeup_broken);
                    }

                    v.setBackgroundColor(primaryBackground);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if(v == (findViewById(R.id.snooze_area))){
                        snoozeIm.setImageResource(R.drawable.ic_asteroid_snooze);
                    }
                    if(v == (findViewById(R.id.dismiss_area))){
                        dismissIm.setImageResource(R.drawable.ic_asteroid_wakeup);
                    }
                    v.setBackgroundColor(primaryBackground);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    // ACTION_DRAG_ENDED reaches every area, so without the dropped check the
                    // exploding target would be swapped back to its plain icon.
                    if(v == (findViewById(R.id.dismiss_area)) && !dropped){

                        dismissIm.setImageResource(R.drawable.ic_asteroid_wakeup);

                    }

                    if(v == (findViewById(R.id.snooze_area)) && !dropped){
                        snoozeIm.setImageResource(R.drawable.ic_asteroid_snooze);
                    }

                    v.setBackgroundColor(primaryBackground);

                    break;
                case DragEvent.ACTION_DROP:

                    if(v == (findViewById(R.id.dismiss_area))){
                        // Gets the dragged view
                        View view = (View) event.getLocalState();

                        // Removes the view from its current location
                        ViewGroup viewgroup = (ViewGroup) view.getParent();
                        // The asteroid is removed from its parent, so it cannot be dragged a
                        // second time while the explosion plays.
                        viewgroup.removeView(view);

                        dropped = true;
                        dismissIm.setImageResource(R.drawable.explosion_anim);
                        final AnimationDrawable frameAnimation =
                                (AnimationDrawable) dismissIm.getDrawable();
                        frameAnimation.setCallback(dismissIm);
                        frameAnimation.setVisible(true, false);
                        frameAnimation.start();
                        checkIfAnimationDone(frameAnimation, false);
                    }
                    else if(v == (findViewById(R.id.snooze_area))){
                        if(snoozeEnabled){
                            // Gets the dragged view
                            View view = (View) event.getLocalState();

                            // Removes the view from its current location
                            ViewGroup viewgroup = (ViewGroup) view.getParent();
                            viewgroup.removeView(view);

                            dropped = true;
                            snoozeIm.setImageResource(R.drawable.explosion_anim);
                            final AnimationDrawable frameAnimation =
                                    (AnimationDrawable) snoozeIm.getDrawable();
                            frameAnimation.setCallback(snoozeIm);
                            frameAnimation.setVisible(true, false);
                            frameAnimation.start();
                            checkIfAnimationDone(frameAnimation, true);
                        }else{
                            // With snoozing used up, the asteroid is restored and spinning again
                            // before onBackPressed is called.
                            View view = (View) event.getLocalState();
                            view.setVisibility(View.VISIBLE);
                            view.startAnimation(anim);
                            onBackPressed();
                        }
                    }
                    else{
                        // A drop on any other area just returns the asteroid to its place and
                        // restarts its rotation.
                        View view = (View) event.getLocalState();
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(anim);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
