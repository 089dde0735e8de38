/*
 * Declares an empty interface that CircleRotateImageView implements.
 */
package com.views.view;

public interface Rotatable{
}
