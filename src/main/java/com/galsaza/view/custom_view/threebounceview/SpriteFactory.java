package com.galsaza.view.custom_view.threebounceview;

import com.galsaza.view.custom_view.threebounceview.sprite.Sprite;
import com.galsaza.view.custom_view.threebounceview.style.ThreeBounce;

/**
 * Sprite factory
 */
public class SpriteFactory {

  /**
   * Creates the sprite for the given style.
   *
   * @param style the style
   * @return the sprite, or null if the style is not supported
   */
  public static Sprite createSprite(Style style) {
    // Styles that are not handled in the switch fall through and return null, so callers must
    // check for null.
    Sprite sprite = null;
    switch (style) {
      case THREE_BOUNCE:
        sprite = new ThreeBounce();
        break;
    }
    return sprite;
  }
}
