package com.galsaza.view.custom_view.threebounceview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;

/**
 * Starts, stops and asks about animators and sprites, null-safe.
 */
public class AnimationUtils {

    private AnimationUtils() {
    }

    public static void start(Animator animator) {
        // isStarted is already true during a start delay, so a delayed animator is not restarted.
        if (animator != null && !animator.isStarted())
            animator.start();
    }

    public static void stop(Animator animator) {
        // An animator that was never started is left alone; otherwise end() jumps it to its final
        // values.
        if (animator != null && !animator.isRunning() && !animator.isStarted())
            return;
        if (animator != null)
            animator.end();
    }

    public static boolean isRunning(ValueAnimator animator) {
        return animator != null && animator.isRunning();
    }

    public static void start(Sprite... sprites) {
        if (sprites != null)
            for (Sprite s : sprites)
                s.start();
    }

    public static void stop(Sprite... sprites) {
        if (sprites != null)
            for (Sprite s : sprites)
                s.stop();
    }

    /**
     * True if any sprite is running; a null array counts as none running.
     */
    public static boolean isRunning(Sprite... sprites) {
        if (sprites != null)
            for (Sprite s : sprites)
                if (s.isRunning())
                    return true;
        return false;
    }
}
