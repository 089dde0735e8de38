/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package me.imid.swipebacklayout.lib.app;

public interface SwipeBackActivityBase {
}
