package com.solvavio.app;

/**
 * Marker interface with no members; implementing it adds no methods.
 */
public interface SwipeBackActivityBase {
}
