package com.galsaza.view.custom_view.threebounceview.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;

/**
 * Builds the endless animation of a sprite from keyframes: scale(fractions, values) gives the scale
 * at each fraction of the cycle, duration the cycle length, easeInOut eases between the keyframes.
 */
public class SpriteAnimatorBuilder {

    private final Sprite sprite;
    private float[] fractions;
    private Float[] scales;
    private long duration = 2000;
    private Interpolator interpolator = new LinearInterpolator();

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /**
     * fractions and scales pair by index, one keyframe per pair.
     */
    public SpriteAnimatorBuilder scale(float[] fractions, Float... scales) {
        this.fractions = fractions;
        this.scales = scales;
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        interpolator = new AccelerateDecelerateInterpolator();
        return this;
    }

    public ValueAnimator build() {
        // A longer array's extra entries are dropped. With fractions {0, 0.4, 0.8, 1} and duration
        // 1400, the second keyframe is reached at 560 ms.
        int n = Math.min(fractions == null ? 0 : fractions.length, scales == null ? 0 : scales.length);
        Keyframe[] frames = new Keyframe[n];
        for (int i = 0; i < n; i++) {
            frames[i] = Keyframe.ofFloat(fractions[i], scales[i]);
            // A keyframe's interpolator shapes the segment that ends at it, so the first keyframe
            // needs none.
            if (i > 0)
                frames[i].setInterpolator(interpolator);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite,
                PropertyValuesHolder.ofKeyframe(Sprite.SCALE, frames));
        animator.setDuration(duration);
        // Repeats forever; only stop ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // A linear overall timing leaves all easing to the keyframe interpolators, instead of
        // easing the whole cycle again.
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
}
