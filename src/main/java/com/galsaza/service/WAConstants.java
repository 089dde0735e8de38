/*
 * Holds service constants; the nested IStorageMediumType interface declares no members.
 */
package com.galsaza.service;

public class WAConstants {

    public interface IStorageMediumType {
    }
    
}
