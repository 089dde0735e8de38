package com.galsaza.view.custom_view.threebounceview.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galsaza.view.custom_view.threebounceview.animation.AnimationUtils;

/**
 * Base class for all container object
 */
public abstract class SpriteContainer extends Sprite {

    private int alpha;

    private Sprite[] sprites;

    /**
     * Children are created before callbacks and init run, so subclasses can reach every sprite in
     * initSprites, but fields of the subclass are not yet set when createSprites runs.
     */
    public SpriteContainer() {
        sprites = createSprites();
        attachCallbacks();
        initSprites(sprites);
    }

    private void attachCallbacks() {
        if (sprites != null) {
            for (Sprite s : sprites) {
                s.setCallback(this);
            }
        }
    }

    /**
     * Return the children of this sprite container
     */
    abstract public Sprite[] createSprites();

    /**
     * Hook called once from the constructor with the created children; the default does nothing.
     */
    public void initSprites(Sprite... sprites) { }

    /**
     * Get the sprite count in the container
     *
     * @return count
     */
    public int getSpriteCount() {
        return sprites == null ? 0 : sprites.length;
    }

    /**
     * Get a sprite child in the container
     *
     * @param index index
     * @return sprite
     */
    public Sprite getSprite(int index) {
        // Throws for an out-of-range index when children exist; returns null only when there are
        // no children.
        return sprites == null ? null : sprites[index];
    }

    /**
     * The alpha is stored here and also pushed to every child, so children always draw with the
     * container's alpha.
     */
    @Override
    public void setSpriteAlpha(int alpha) {
        this.alpha = alpha;
        for (int i = 0; i < getSpriteCount(); i++) {
            getSprite(i).setSpriteAlpha(alpha);
        }
    }

    @Override
    public int getSpriteAlpha() {
        return alpha;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawSprites(canvas);
    }

    /**
     * Draw the sprites
     *
     * @param canvas canvas
     */
    public void drawSprites(Canvas canvas) {
        if (sprites != null) {
            for (Sprite s : sprites) {
                // Each child draws between its own save and restore, so a transform set by one
                // child never leaks into the next.
                int count = canvas.save();
                s.draw(canvas);
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) { }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every child gets the full container bounds; subclasses then narrow each child's draw
        // bounds.
        for (Sprite sprite : sprites) {
            sprite.setBounds(bounds);
        }
    }

    @Override
    public void start() {
        super.start();
        AnimationUtils.start(sprites);
    }

    @Override
    public void stop() {
        super.stop();
        AnimationUtils.stop(sprites);
    }

    @Override
    public boolean isRunning() {
        // Running if any child animates, even when the container's own animation is absent.
        return AnimationUtils.isRunning(sprites) || super.isRunning();
    }

    /**
     * The container has no animation of its own; start and stop are passed to the children.
     */
    @Override
    public ValueAnimator createAnimation() {
        // Give null, will create animation for each children by construction.
        return null;
    }
}
