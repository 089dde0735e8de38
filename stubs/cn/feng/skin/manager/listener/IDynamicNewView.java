// Stands in for the Android-Skin-Loader library (cn.feng.skin.manager): a small replacement for what AbsSkinActivity uses.
package cn.feng.skin.manager.listener;

import android.view.View;

/**
 * Views made in code register here so that their attributes follow the skin.
 */
public interface IDynamicNewView {
    void dynamicAddView(View view, String attrName, int attrValueResId);
}
