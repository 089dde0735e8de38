// Stands in for the Android-Skin-Loader library (cn.feng.skin.manager): a small replacement for what AbsSkinActivity uses.
package cn.feng.skin.manager.listener;

/**
 * Told when the skin changes.
 */
public interface ISkinUpdate {
    void onThemeUpdate();
}
