package com.galsaza.view.custom_view.threebounceview.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.galsaza.view.custom_view.threebounceview.animation.AnimationUtils;

/**
 * An animated drawable part: it draws itself (onDraw) inside its draw bounds, scaled about their
 * centre, and its animation (createAnimation) changes the scale; an animation delay staggers it.
 */
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable, Drawable.Callback {

    /**
     * Lets ObjectAnimator drive setScale and getScale directly.
     */
    public static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.getScale();
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScale(value);
        }
    };

    private float scale = 1f;
    private int alpha = 255;
    private int animationDelay;
    private ValueAnimator animator;
    /**
     * Starts empty, so draw uses getBounds until bounds are set.
     */
    protected Rect drawBounds = new Rect();

    public abstract ValueAnimator createAnimation();

    protected abstract void onDraw(Canvas canvas);

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSpriteAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getSpriteAlpha() {
        return alpha;
    }

    public int getAnimationDelay() {
        return animationDelay;
    }

    public Sprite setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
        return this;
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds = new Rect(left, top, right, bottom);
    }

    public Rect getDrawBounds() {
        return drawBounds;
    }

    /** The largest square centred in rect. */
    public Rect clipSquare(Rect rect) {
        // An odd side loses a pixel: min 7 gives r 3 and a 6-pixel square.
        int w = rect.width(), h = rect.height();
        int min = Math.min(w, h);
        int cx = rect.centerX(), cy = rect.centerY();
        int r = min / 2;
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    public void setAlpha(int alpha) {
        // Drawable alpha is routed to the sprite alpha, which onDraw implementations read.
        setSpriteAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = drawBounds.isEmpty() ? getBounds() : drawBounds;
        // Save and restore keep the scale from reaching anything drawn after this sprite.
        int count = canvas.save();
        // Scaling about the centre makes the sprite grow and shrink in place.
        canvas.scale(scale, scale, b.exactCenterX(), b.exactCenterY());
        onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every bounds change replaces any draw bounds set earlier with setDrawBounds.
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Created once, on first start. The delay is read at creation, so setAnimationDelay after the
     * first start has no effect.
     */
    private ValueAnimator obtainAnimation() {
        if (animator == null) {
            animator = createAnimation();
            if (animator != null) {
                // Each animation frame invalidates, so the new scale gets drawn.
                animator.addUpdateListener(this);
                animator.setStartDelay(animationDelay);
            }
        }
        return animator;
    }

    @Override
    public void start() {
        AnimationUtils.start(obtainAnimation());
    }

    @Override
    public void stop() {
        // The animator is kept, so a later start reuses it; the invalidate draws the end state.
        AnimationUtils.stop(animator);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return AnimationUtils.isRunning(animator);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // A child drawable's invalidation is passed on to this drawable's own callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
