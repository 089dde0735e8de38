/*
 * Product variants checked by MessageResponse, each with a short string key.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    MAINMUZO("muzoplaer-easylink"), ALIBABA("alibaba-easylink"), LOCAL_TESTER("tester");

    private String key;

    ProductType(String key) {
        this.key = key;
    }
}
