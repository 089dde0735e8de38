// Stands in for the Android-Skin-Loader library (cn.feng.skin.manager): a small replacement for what AbsSkinActivity uses.
package cn.feng.skin.manager.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflater factory that leaves view creation to the framework (returns null); the flag says
 * whether skinnable attributes are looked for and is kept for callers.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory {
    final boolean enabled;

    public SkinInflaterFactory(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Always null in this stub, so no view is tracked for skinning, unlike the library's
        // factory, which builds skin-enabled views and records their attributes.
        return null;
    }
}
