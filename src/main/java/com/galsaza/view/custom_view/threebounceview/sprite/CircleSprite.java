package com.galsaza.view.custom_view.threebounceview.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled circle in its draw bounds, white unless given another colour.
 */
public abstract class CircleSprite extends Sprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the drawable bounds while no draw bounds are set.
        Rect b = getDrawBounds().isEmpty() ? getBounds() : getDrawBounds();
        paint.setColor(color);
        // Combines the colour's own alpha with the sprite alpha. A colour alpha of 128 with a
        // sprite alpha of 100 gives 128*100/255 = 50.
        paint.setAlpha(color >>> 24 == 0xFF ? getSpriteAlpha() : (color >>> 24) * getSpriteAlpha() / 255);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
    }
}
