/*
 * Android passes time from 0 to 1. The curve starts at 0 and settles toward 1.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.view.animation.Interpolator;

/**
 * Damped bounce: -e^(-t/amplitude) * cos(frequency * t) + 1.
 */
public class BounceInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 20, t = 1 gives 1 - e^-5 · cos 20 ≈ 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
