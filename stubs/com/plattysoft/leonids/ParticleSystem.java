// Stand-in for Leonids' com.plattysoft.leonids.ParticleSystem (not served by a registry): the members the app calls; it draws no particles.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ParticleSystem {
    /**
     * Keeps no argument; the setters below store nothing either and only return this for chaining.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive, ViewGroup parentView) {
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
    }

    public void cancel() {
    }
}
