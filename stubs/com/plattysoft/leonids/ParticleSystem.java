// Stand-in for the Leonids particle library (com.plattysoft.leonids), which no Maven repository here
// serves: the members the match-3 game calls, described below.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * emit() shows the drawable once, centred on the given point over the activity's content, and
 * fades it out over the time to live given to the constructor. The scale, speed, acceleration
 * and rotation settings are accepted and not used.
 */
public class ParticleSystem {
    private final Activity activity;
    private final int drawableResId;
    private final long timeToLive;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity a, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = a;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public void setScaleRange(float minScale, float maxScale) {
    }

    public void setSpeedRange(float speedMin, float speedMax) {
    }

    public void setAcceleration(float acceleration, int angle) {
    }

    public void setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
    }

    public void setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        fadeOutInterpolator = interpolator;
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond, int emittingTime) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableResId);
        root.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        particle.setX(emitterX - particle.getDrawable().getIntrinsicWidth() / 2f);
        particle.setY(emitterY - particle.getDrawable().getIntrinsicHeight() / 2f);
        particle.animate().alpha(0).setDuration(timeToLive).setInterpolator(fadeOutInterpolator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(particle);
                    }
                });
    }
}
