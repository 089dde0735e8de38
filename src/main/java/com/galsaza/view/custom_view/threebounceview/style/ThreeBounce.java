/*
 * Draws a three-dot loading indicator. The container creates three bouncing circles, staggers when
 * each one starts, and lays them out side by side across the middle of the bounds. Each circle
 * pulses its scale in a repeating cycle.
 */
package com.galsaza.view.custom_view.threebounceview.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.galsaza.view.custom_view.threebounceview.animation.SpriteAnimatorBuilder;
import com.galsaza.view.custom_view.threebounceview.sprite.CircleSprite;
import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;
import com.galsaza.view.custom_view.threebounceview.sprite.SpriteContainer;

/**
 * ThreeBounce
 */
public class ThreeBounce extends SpriteContainer {

    @Override
    public Sprite[] createSprites() {
        Sprite[] balls = new Sprite[3];

        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Bounce();
        }

        return balls;
    }

    @Override
    public void initSprites(Sprite... sprites) {
        super.initSprites(sprites);
        // Start delays of 0, 160 and 320 ms make the dots pulse one after another instead of
        // together.
        sprites[1].setAnimationDelay(160);
        sprites[2].setAnimationDelay(320);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        bounds = clipSquare(bounds);

        // width is half of one ball's size. For a 240-pixel square, width is 30, so each ball gets
        // a 60 by 60 box centred vertically, with left edges at 0, 80 and 160 from the square's
        // left.
        int width = bounds.width() / 8;
        int top = bounds.centerY() - width;
        int bottom = bounds.centerY() + width;

        for (int i = 0; i < getSpriteCount(); i++) {
            int left = bounds.left + bounds.width() * i / 3;
            getSprite(i).setDrawBounds(left, top, left + width * 2, bottom);
        }
    }

    /**
     * Bouncing ball
     */
    private class Bounce extends CircleSprite {
        {
            // Balls start invisible at scale zero until their animation grows them.
            setScale(0f);
        }

        @Override
        public ValueAnimator createAnimation() {
            // Over the 1400 ms cycle the scale rises from 0 to 1 by 40%, falls back to 0 by 80%,
            // and stays at 0 for the rest of the cycle.
            float fractions[] = new float[]{0f, 0.4f, 0.8f, 1f};
            return new SpriteAnimatorBuilder(this).
                    scale(
                            fractions,
                            new Float[]{0f, 1f, 0f, 0f}).
                    duration(1400).
                    easeInOut(fractions).
                    build();
        }
    }
}
