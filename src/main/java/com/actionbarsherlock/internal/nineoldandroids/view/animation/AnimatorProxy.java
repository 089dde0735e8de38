package com.actionbarsherlock.internal.nineoldandroids.view.animation;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Sets pivot and translation of a view. Every platform this app runs on has these View properties,
 * so NEEDS_PROXY is false and the proxy sets them on the view itself.
 */
public final class AnimatorProxy {

	public static final boolean NEEDS_PROXY = false;

	/**
	 * Weak keys let a view's entry go once the view is collected.
	 */
	private static final WeakHashMap<View, AnimatorProxy> PROXIES = new WeakHashMap<View, AnimatorProxy>();

	private final WeakReference<View> view;

	private AnimatorProxy(View view) {
		// The value holds the view only weakly; a strong reference from the value would keep the
		// key alive and the map entry would never clear.
		this.view = new WeakReference<View>(view);
	}

	/**
	 * Returns the same proxy for the same view on every call.
	 */
	public static AnimatorProxy wrap(View view) {
		AnimatorProxy proxy = PROXIES.get(view);
		if (proxy == null) {
			proxy = new AnimatorProxy(view);
			PROXIES.put(view, proxy);
		}
		return proxy;
	}

	public void setPivotX(float pivotX) {
		// Once the view is collected, the setters do nothing.
		View v = view.get();
		if (v != null)
			v.setPivotX(pivotX);
	}

	public void setPivotY(float pivotY) {
		View v = view.get();
		if (v != null)
			v.setPivotY(pivotY);
	}

	public void setTranslationY(float translationY) {
		View v = view.get();
		if (v != null)
			v.setTranslationY(translationY);
	}
}
