/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package com.galsaza.model;

public interface IUpdateUIAction {
}
